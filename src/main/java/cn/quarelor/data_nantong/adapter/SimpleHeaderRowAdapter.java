/*
 * Builds a plain empty View for a GroupingHeader and binds nothing to it, since Holder has no
 * fields and bindView has an empty body.
 */
package cn.quarelor.data_nantong.adapter;

import android.content.Context;
import android.view.View;

import cn.quarelor.data_nantong.model.GroupingHeader;

public class SimpleHeaderRowAdapter {
	public static View newView(Context ctx, GroupingHeader header){
		return new View(ctx);
	}
	public static class Holder{}
	public static void bindView(Holder holder,GroupingHeader header){
		
	}
	
}
