/*
 * Lists DataObject rows by child name, with an icon chosen from the item's level and then from its
 * order or its name. The constructor builds fade-in, cached display options and initialises the
 * ImageLoader singleton with a default configuration. The nested listener fades in each image URI
 * only on its first completed load. Unlike adapters that adopt the caller's list, initData copies
 * the rows into the existing dataList.
 */
package cn.quarelor.data_nantong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_yancheng.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CategoryDataAdapter extends EnhancedAdapter<DataObject> {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	public CategoryDataAdapter(Context context) {
		super(context);
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new FadeInBitmapDisplayer(200))
		 .build();
		// ImageLoader.getInstance returns one process-wide instance, so this configuration applies
		// to every user of it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public void initData(List<DataObject> list) {
		// A null list leaves the current rows untouched. Any other list, even an empty one,
		// replaces all of them, and no refresh is triggered here.
		if (list != null) {
			dataList.clear();
			dataList.addAll(list);
		}
	}

	@Override
	protected void bindView(View view, Context context, int position) {

		ViewHolder holder = (ViewHolder) view.getTag();
		DataObject item = getItem(position);
		holder.titleView.setText(item.getChild_name());
		setItemIcon(item,holder.iconImage);
	}

	private void setItemIcon(DataObject item,ImageView iconImage) {
		// At level 0, child orders 1 to 5 pick ic_country through ic_town. Any other order, and
		// any level other than 0 or 1, sets nothing, so the view keeps whatever image it already
		// held.
		if (item.getChild_level() == 0) {
			switch (item.getChild_order()) {
			case 1:
				iconImage.setImageResource(R.drawable.ic_country);
				break;
			case 2:
				iconImage.setImageResource(R.drawable.ic_province);
				break;
			case 3:
				iconImage.setImageResource(R.drawable.ic_city);
				break;
			case 4:
				iconImage.setImageResource(R.drawable.ic_district);
				break;
			case 5:
				iconImage.setImageResource(R.drawable.ic_town);
				break;
			default:
				break;
			}
		} else if (item.getChild_level() == 1) {
			// A switch on a String needs Java 7 and throws NullPointerException on a null name.
			// Fixed names map to icon_1 through icon_14, two of them share icon_12, and any other
			// name falls back to icon_15.
			switch (item.getChild_name()) {
			case "人口":
				iconImage.setImageResource(R.drawable.icon_1);
				break;
			case "宏观经济":
				iconImage.setImageResource(R.drawable.icon_2);
				break;
			case "工业":
				iconImage.setImageResource(R.drawable.icon_3);
				break;
			case "投资":
				iconImage.setImageResource(R.drawable.icon_4);
				break;
			case "房地产":
				iconImage.setImageResource(R.drawable.icon_5);
				break;
			case "贸易":
				iconImage.setImageResource(R.drawable.icon_6);
				break;
			case "财政":
				iconImage.setImageResource(R.drawable.icon_7);
				break;
			case "外资":
				iconImage.setImageResource(R.drawable.icon_8);
				break;
			case "物价":
				iconImage.setImageResource(R.drawable.icon_9);
				break;
			case "工资":
				iconImage.setImageResource(R.drawable.icon_10);
				break;
			case "金融":
				iconImage.setImageResource(R.drawable.icon_11);
				break;
			case "居民收入水平":
				iconImage.setImageResource(R.drawable.icon_12);
				break;
			case "居民收支水平":
				iconImage.setImageResource(R.drawable.icon_12);
				break;
			case "农业":
				iconImage.setImageResource(R.drawable.icon_13);
				break;
			case "指数":
				iconImage.setImageResource(R.drawable.icon_14);
				break;
			default:
				iconImage.setImageResource(R.drawable.icon_15);
				break;
			}
		}

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.category_item, null);
		ViewHolder holder = new ViewHolder();
		holder.iconImage = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		public ImageView iconImage;
		public TextView titleView;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static and synchronized, so every listener instance and every thread shares
		 * one record of shown URIs, and that record grows for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing was loaded, so there is no animation and the URI is not
			// recorded, and a later successful load can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first completion for URI u animates for 500 ms and records u; a
				// second completion for u shows the image without this fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
