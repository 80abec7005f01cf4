/*
 * Turns JSON arrays from the server into DataObject, CountInfo, CountSecondInfo and UserInfoObj
 * models, saving most of them to the local ActiveAndroid database. It also drives two network
 * requests built on AsyncHttpClient. Categories form a tree by child_level: 0 for areas, 1 for
 * types whose icons are downloaded on background threads, 2 for programs and 3 for their indexes.
 * getData and searchListView use local queries when UtilsHelper reports no connection; otherwise
 * they post a JSON body and parse the reply in the handler. Results land in static fields shared
 * by every caller, so a later call overwrites an earlier one's output.
 */
package cn.quarelor.data_nantong.connect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import cn.quarelor.data_nantong.model.CountInfo;
import cn.quarelor.data_nantong.model.CountSecondInfo;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.model.UserInfoObj;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.quarelor.data_yancheng.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtil {
	/**
	 * Holds the latest level-0 category list from getData, whether it was read locally or parsed
	 * from the server.
	 */
	private static List<DataObject> result = new ArrayList<DataObject>();
	/**
	 * Search results from searchListView: an offline search replaces this list, and an online
	 * search appends to it.
	 */
	private static List<DataObject> searchList = new ArrayList<DataObject>();
	/**
	 * Progress dialog shown by searchListView and dismissed by its handlers; getData's parameter
	 * of the same name shadows it.
	 */
	private static Dialog netDialog;

	/**
	 * 保存用户信息
	 * 
	 * @param jsonObject
	 * @param userInfoName
	 * @param passWd
	 * @return
	 */
	public static UserInfoObj getUserInfo(JSONObject jsonObject,
			String userInfoName, String passWd) {
		// Fields are set in order and save() runs last. A missing SUCCESS, ID or REALNAME key
		// therefore skips the save and returns the partly filled object after printing the
		// exception.
		UserInfoObj userInfoObj = new UserInfoObj();
		try {
			String isSuccess = jsonObject.getString("SUCCESS");
			userInfoObj.setIsSucess(isSuccess);
			userInfoObj.setUserId(jsonObject.getString("ID"));
			userInfoObj.setRealName(jsonObject.getString("REALNAME"));
			userInfoObj.setUserName(userInfoName);
			userInfoObj.setPassWd(passWd);
			userInfoObj.save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfoObj;
	}

	/**
	 * 获取指标大类数据(child_level为0)并保存到本地数据库
	 * 
	 * @param jsonArray
	 * @param dataType
	 * @return
	 * @throws JSONException
	 */
	public static List<DataObject> getCategoryData(JSONArray jsonArray,
			int dataType) throws JSONException {
		// Each element needs areaId, areaName and areaOrder, and areaOrder must parse as an int.
		// An empty array gives an empty list, not null. Every element is saved as a new level-0
		// row; getData deletes the type's old level-0 rows before calling this.
		List<DataObject> dataList = new ArrayList<>();
		int length = jsonArray.length();
		if (length == 0) {
			return dataList;
		}
		for (int i = 0; i < length; i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			DataObject dataObject = new DataObject();
			String child_id = object.getString("areaId");
			String child_name = object.getString("areaName");
			String child_order = object.getString("areaOrder");
			dataObject.setChild_id(child_id);
			dataObject.setChild_name(child_name);
			dataObject.setChild_order(Integer.parseInt(child_order));
			dataObject.setChild_level(0);
			dataObject.setData_type(dataType);
			dataObject.save();
			dataList.add(dataObject);
		}
		return dataList;
	}

	/**
	 * Target directory for icon files, set by getSecondCategoryData and read later by saveFile and
	 * isInSaveDir on the download threads. The file path is FILEPATH plus the name, so FILEPATH
	 * needs a trailing separator for files to land inside the directory.
	 */
	static String FILEPATH;

	/**
	 * 获取二级分类数据(child_level为1)并保存，图标在后台线程中下载到filePath目录
	 * 
	 * @param jsonArray
	 * @param dataType
	 * @param filePath
	 * @return
	 * @throws JSONException
	 */
	public static List<DataObject> getSecondCategoryData(JSONArray jsonArray,
			int dataType, String filePath) throws JSONException {
		List<DataObject> dataList = new ArrayList<>();
		int length = jsonArray.length();
		// This is set before the empty check, so even an empty call changes where icons from
		// still-running downloads are written.
		FILEPATH = filePath;
		if (length == 0) {
			// Unlike getCategoryData, an empty array yields null here.
			return null;
		}
		for (int i = 0; i < length; i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			DataObject dataObject = new DataObject();
			String father_id = object.getString("fatherId");
			final String child_id = object.getString("typeId");
			final String typeName = object.getString("typeName");
			String child_order = object.getString("typeOrder");
			// The icon URL comes from the icon.url system property, with a built-in default, not
			// from the JSON element. Every type therefore uses the same icon source unless the
			// property is set.
			final String child_icon_url = System.getProperty("icon.url", "http://ico.ooopic.com/iconset01/summer-blue-icons/gif/84921.gif");
			if (!TextUtils.isEmpty(child_icon_url)) {
				// Backslashes become slashes only in the stored URL; the download below uses the
				// string as read.
				dataObject.setChild_icon_url(child_icon_url.replaceAll("\\\\",
						"/"));
				// One thread is started per element. The download and the file write finish after
				// this method has returned, and all threads pass the bitmap through the shared
				// mBitmap field.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							byte[] data = getImage(child_icon_url);
							if (data != null) {
								mBitmap = BitmapFactory.decodeByteArray(data, 0,
										data.length);
							}
							// The file is named after typeName, so two types with the same name
							// write to the same file.
							saveFile(mBitmap, typeName + ".jpg");
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			dataObject.setChild_id(child_id);
			dataObject.setChild_name(typeName);
			dataObject.setChild_order(Integer.parseInt(child_order));
			dataObject.setFather_id(father_id);
			dataObject.setChild_level(1);
			dataObject.setData_type(dataType);
			dataObject.save();
			dataList.add(dataObject);
		}
		return dataList;
	}

	private static Bitmap mBitmap;

	/**
	 * Returns the body only for HTTP 200 and null for any other response code; the connect timeout
	 * is 5000 ms.
	 */
	public static byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		if (conn.getResponseCode() == 200) {
			byte[] data = readStream(inStream);
			return data;
		}
		return null;
	}

	/**
	 * 读取输入流为字节数组
	 * */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams,
		// including the caller's input stream.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	private static void saveFile(Bitmap bm, String fileName) throws IOException {
		// mkdir creates only the last level of FILEPATH, so its parent directory must already
		// exist.
		File dirFile = new File(FILEPATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(FILEPATH + fileName);
		// Rejects names that resolve outside the directory, such as a typeName containing ../,
		// before any file is opened.
		if (!isInSaveDir(myCaptureFile)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * Finds the canonical directory by resolving FILEPATH plus a dummy "x" and taking its parent,
	 * then checks that the file's canonical path starts with that directory plus a separator.
	 * Example: FILEPATH /data/icons/ gives base /data/icons/. /data/icons/Tax.jpg passes, while
	 * /data/icons/../Tax.jpg resolves to /data/Tax.jpg and fails. The appended separator stops a
	 * sibling such as /data/icons2 from matching.
	 */
	private static boolean isInSaveDir(File file) throws IOException {
		File baseDir = new File(FILEPATH + "x").getCanonicalFile()
				.getParentFile();
		if (baseDir == null) {
			return false;
		}
		String base = baseDir.getPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 获取指标
	 * 
	 * @param jsonArray
	 * @param dataType
	 * @return
	 * @throws JSONException
	 */
	public static List<DataObject> getColumnCategoryData(JSONArray jsonArray,
			int dataType) throws JSONException {
		// Each element is a program, saved as a new level-2 row. Its indexContent entries become
		// level-3 rows keyed by indexId and are attached to the program as its child list. Empty
		// input yields null.
		List<DataObject> dataList = null;
		int length = jsonArray.length();
		if (length == 0) {
			return null;
		} else {
			dataList = new ArrayList<>();
			for (int i = 0; i < length; i++) {
				List<DataObject> childDataObjectList = new ArrayList<>();
				JSONObject object = jsonArray.getJSONObject(i);
				DataObject dataObject = new DataObject();
				String fatherId = object.getString("fatherId");
				String indexColumnId = object.getString("programId");
				String indexColumnTitle = object.getString("programName");
				String programOrder = object.getString("programOrder");
				JSONArray iJSONArray = object.getJSONArray("indexContent");
				if (iJSONArray.length() > 0) {
					// 遍历所有的子节点添加到本地数据库中
					for (int j = 0; j < iJSONArray.length(); j++) {
						// datas holds only the current object on each pass, so addAll adds exactly
						// dObj to the child list.
						List<DataObject> datas = new ArrayList<DataObject>();
						datas.clear();
						JSONObject obj = iJSONArray.getJSONObject(j);
						String indexFatherId = obj.getString("fatherId");
						String child_id = obj.getString("indexId");
						String child_name = obj.getString("indexName");
						String child_order = obj.getString("indexOrder");
						int data_type = dataType;
						// An existing row with this child_id is updated instead of inserted, so
						// repeated loads reuse index rows. The lookup is not filtered by
						// data_type, so a row with the same child_id under another type is taken
						// over. The program row is always inserted new.
						DataObject dObj = new Select().from(DataObject.class)
								.where("child_id=?", child_id).executeSingle();
						if (dObj == null) {
							dObj = new DataObject();
						}
						dObj.setChild_id(child_id);
						dObj.setChild_name(child_name);
						dObj.setChild_order(Integer.parseInt(child_order));
						dObj.setFather_id(indexFatherId);
						dObj.setChild_level(3);
						dObj.setData_type(data_type);
						dObj.save();
						datas.add(dObj);
						childDataObjectList.addAll(datas);
					}
				}
				dataObject.setChild_id(indexColumnId);
				dataObject.setChild_name(indexColumnTitle);
				dataObject.setChild_order(Integer.parseInt(programOrder));
				dataObject.setData_type(dataType);
				dataObject.setFather_id(fatherId);
				dataObject.setChild_level(2);
				dataObject.save();
				dataObject.setChildDataObjectList(childDataObjectList);
				dataList.add(dataObject);
			}
		}
		return dataList;
	}

	/**
	 * 获取指标
	 * 
	 * @param jsonArray
	 *            用来存特殊指标数据
	 * @param dataType
	 * @param indexName
	 * @return
	 * @throws JSONException
	 */
	public static List<DataObject> getColumnCategoryData_XS(
			JSONArray jsonArray, int dataType, String indexName)
			throws JSONException {
		// Treats the whole array as the children of one level-2 program titled indexName, whose
		// id, father id and order are fixed literals. Children take mbid and mbmc, order 1 and the
		// same fixed father id. They are upserted by child_id as in getColumnCategoryData.
		List<DataObject> dataList = null;
		int length = jsonArray.length();
		if (length == 0) {
			return null;
		} else {
			dataList = new ArrayList<>();
			List<DataObject> childDataObjectList = new ArrayList<>();
			DataObject dataObject = new DataObject();
			String fatherId = "123456";
			String indexColumnId = "123456";
			String indexColumnTitle = indexName;
			String programOrder = "1";
			JSONArray iJSONArray = jsonArray;
			if (iJSONArray.length() > 0) {
				// 遍历所有的子节点添加到本地数据库中
				for (int j = 0; j < iJSONArray.length(); j++) {
					List<DataObject> datas = new ArrayList<DataObject>();
					datas.clear();
					JSONObject obj = iJSONArray.getJSONObject(j);
					String indexFatherId = "123456";
					String child_id = obj.getString("mbid");
					String child_name = obj.getString("mbmc");
					String child_order = "1";
					int data_type = dataType;
					DataObject dObj = new Select().from(DataObject.class)
							.where("child_id=?", child_id).executeSingle();
					if (dObj == null) {
						dObj = new DataObject();
					}
					dObj.setChild_id(child_id);
					dObj.setChild_name(child_name);
					dObj.setChild_order(Integer.parseInt(child_order));
					dObj.setFather_id(indexFatherId);
					dObj.setChild_level(3);
					dObj.setData_type(data_type);
					dObj.save();
					datas.add(dObj);
					childDataObjectList.addAll(datas);
				}
			}
			dataObject.setChild_id(indexColumnId);
			dataObject.setChild_name(indexColumnTitle);
			dataObject.setChild_order(Integer.parseInt(programOrder));
			dataObject.setData_type(dataType);
			dataObject.setFather_id(fatherId);
			dataObject.setChild_level(2);
			dataObject.save();
			dataObject.setChildDataObjectList(childDataObjectList);
			dataList.add(dataObject);
		}
		return dataList;
	}

	/**
	 * 查询所有指标，无网络时读取本地数据库
	 * 
	 * @param client
	 * @param context
	 * @param dataType
	 * @param userId
	 * @param netDialog
	 */
	public static void getData(final AsyncHttpClient client,
			final Context context, final int dataType, String userId,
			final Dialog netDialog) {
		// Offline, the level-0 rows of this dataType are read into result and no broadcast is
		// sent. The toast appears only when the query returns null.
		if (!UtilsHelper.haveInternet()) {
			List<DataObject> list = new Select().from(DataObject.class)
					.where("data_type=? and child_level=?", dataType, 0).execute();
			result = list;
			if (result == null) {
				Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
			}
		} else {
			try { // 联网查询数据
				// The request body is JSON with dataType and userid, posted to GETDQ_URL.
				JSONObject jsonParms = new JSONObject();
				jsonParms.put("dataType", dataType);
				jsonParms.put("userid", userId);
				StringEntity entity;
				entity = new StringEntity(jsonParms.toString());
				client.post(context, URLConstants.GETDQ_URL, entity, null,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(JSONArray response) {
								// 数据返回，关闭对话框
								if (netDialog != null && netDialog.isShowing()) {
									netDialog.dismiss();
								}
								try {

									// 保存数据到本地数据库
									new Delete().from(DataObject.class)
											.where("data_type =? and child_level =?", dataType, 0).execute();
									result = getCategoryData(response, dataType);
									// getCategoryData either adds every element or throws, so this
									// check holds whenever it returns. The setView broadcast
									// carries dataType as an extra.
									if (result.size() == response.length()) {
										Intent intent = new Intent("setView");
										intent.putExtra("dataType", dataType);
										context.sendBroadcast(intent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error) {
								if (netDialog != null && netDialog.isShowing()) {
									netDialog.dismiss();
								}
								if (context != null) {
									Toast.makeText(context, "连接服务器异常",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 搜索指标 */
	public void searchListView(final AsyncHttpClient client,
			String serachStr, final Context context, final int dataType) {
		// Unlike the other methods this is an instance method, though it touches only static
		// state. A null or empty search string shows a toast and stops here.
		if (serachStr == null || "".equals(serachStr)) {
			Toast.makeText(context, "请输入搜索名称", Toast.LENGTH_LONG).show();
			return;
		}
		// 判断网络是否可用
		if (!UtilsHelper.haveInternet()) {
			// Offline, the local search result replaces searchList and nothing is shown or
			// broadcast.
			searchList = DataObject.serachIndex(serachStr, dataType);
			return;
		} else {
			// The dialog is kept in the static netDialog so that both handlers can dismiss it.
			netDialog = new TwDialogBuilder(context)
					.setTitle(R.string.attention).setMessage(R.string.searching)
					.setRotate().create();
			netDialog.show();
			// 联网查询数据
			JSONObject jsonParms = new JSONObject();
			try {
				jsonParms.put("searchStr", serachStr);
				jsonParms.put("dataType", dataType);
				StringEntity entity = new StringEntity(jsonParms.toString());
				client.post(context, URLConstants.SERACH_URL, entity, null,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JSONArray response) {
								super.onSuccess(statusCode, response);
								if (netDialog.isShowing()) {
									netDialog.dismiss();
								}
								// Each match is built in memory from its father id, id, name and
								// order, then appended to searchList without being saved. An entry
								// with a missing key is skipped, and the list is not cleared
								// first.
								if (response.length() > 0) {
									for (int i = 0; i < response.length(); i++) {
										try {
											JSONObject jsonObj = response
													.getJSONObject(i);
											DataObject dataObj = new DataObject();
											String fatherId = jsonObj
													.getString("fatherId");
											String indexId = jsonObj
													.getString("indexId");
											String indexName = jsonObj
													.getString("indexName");
											String indexOrder = jsonObj
													.getString("indexOrder");
											dataObj.setFather_id(fatherId);
											dataObj.setChild_id(indexId);
											dataObj.setChild_name(indexName);
											dataObj.setChild_order(Integer
													.parseInt(indexOrder));
											searchList.add(dataObj);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								} else {
									Toast.makeText(context, "无匹配指标内容",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								if (netDialog.isShowing()) {
									netDialog.dismiss();
								}
								Toast.makeText(context, "连接服务器异常",
										Toast.LENGTH_SHORT).show();
							}
						});
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析统计分类数据
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<CountInfo> getCategoryData(JSONArray jsonArray)
			throws JSONException {
		// Parses without saving. isAudit, isImageInfo and isLogRequired are read with getInt, so
		// they must be numbers or numeric strings. Empty input gives an empty list.
		List<CountInfo> dataList = new ArrayList<>();
		int length = jsonArray.length();
		if (length == 0) {
			return dataList;
		}
		for (int i = 0; i < length; i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			CountInfo dataObject = new CountInfo();
			String e_name = object.getString("e_name");
			String id = object.getString("id");
			int isAudit = object.getInt("isAudit");
			int isImageInfo = object.getInt("isImageInfo");
			int isLogRequired = object.getInt("isLogRequired");
			String name = object.getString("name");
			String type_describe = object.getString("type_describe");
			String type_index = object.getString("type_index");
			dataObject.setE_name(e_name);
			dataObject.setId(id);
			dataObject.setIsAudit(isAudit);
			dataObject.setIsImageInfo(isImageInfo);
			dataObject.setIsLogRequired(isLogRequired);
			dataObject.setName(name);
			dataObject.setType_describe(type_describe);
			dataObject.setType_index(type_index);
			dataList.add(dataObject);
		}
		return dataList;
	}

	/**
	 * 公告通知数据
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<CountSecondInfo> getCountSecondData(JSONArray jsonArray)
			throws JSONException {
		// Follows the same pattern for notices: every field, including fjlj, is read as a string
		// and nothing is saved to the database.
		List<CountSecondInfo> dataList = new ArrayList<>();
		int length = jsonArray.length();
		if (length == 0) {
			return dataList;
		}
		for (int i = 0; i < length; i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			CountSecondInfo dataObject = new CountSecondInfo();
			String content = object.getString("content");
			String id = object.getString("id");
			String noticeType_id = object.getString("noticeType_id");
			String title = object.getString("title");
			String fjlj = object.getString("fjlj");
			dataObject.setContent(content);
			dataObject.setId(id);
			dataObject.setFjlj(fjlj);
			dataObject.setNoticeType_id(noticeType_id);
			dataObject.setTitle(title);
			dataList.add(dataObject);
		}
		return dataList;
	}
}
