/*
 * Turns the first element of a push-message JSON array into a RemoteResultObj holding its "id",
 * "message" and "type" strings.
 */
package cn.quarelor.data_nantong.push;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *解析服务器返回的推送消息json
 *
 */
public class RemoteJsonParser {

	@SuppressWarnings("unused")
	public static RemoteResultObj parserRemoteJson(JSONArray jsonData){
		
		RemoteResultObj remoteResultObj = null;
		if(jsonData!=null){
			remoteResultObj = new RemoteResultObj();
			String id = null;
			String title = null;
			String type = null;
			try {
				// Setters run only after all three reads succeed, so an empty array or a missing
				// key leaves a non-null object with no fields set; null input returns null.
				JSONObject jsonObj = jsonData.getJSONObject(0);
				id = jsonObj.getString("id");
				title  = jsonObj.getString("message");
				type = jsonObj.getString("type");
				
				remoteResultObj.setPushId(id);
				remoteResultObj.setMsgTitle(title);
				remoteResultObj.setType(type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return remoteResultObj;
	}
	
}
