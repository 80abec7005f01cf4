/*
 * Maps the first object of a pushed JSON array to a result object holding its id, message and type
 * strings.
 */
package cn.quarelor.data_lishui.push;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cn.quarelor.data_nantong.push.RemoteResultObj;

public class RemoteJsonParser {
	/**
	 * A null array gives null; an empty array or a missing key still returns the object, with only
	 * the fields set before the failure filled in.
	 */
	public static RemoteResultObj parserRemoteJson(JSONArray jsonArr) {
		RemoteResultObj resultObj = null;

		if (jsonArr != null) {
			resultObj = new RemoteResultObj();
			JSONObject jsonObj;
			try {
				jsonObj = jsonArr.getJSONObject(0);
				resultObj.setPushId(jsonObj.getString("id"));
				resultObj.setMsgTitle(jsonObj.getString("message"));
				resultObj.setType(jsonObj.getString("type"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultObj;
	}

}
