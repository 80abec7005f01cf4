/*
 * Downloads one category of offline statistics data, chosen by an index, then parses the file and
 * imports it into the local database off the UI thread. downLoadData starts an AsyncTask whose
 * background step fetches the file with FileUtil and parses it into offLineDownloadModel. Then,
 * inside one SQLite transaction, it saves each indicator's detail as JSON through insertModel and
 * upserts that indicator's four-level category chain into category_data_table. The fragment's
 * downloading state is checked before and during the import so the fragment can stop it.
 * onPostExecute reports the outcome and always dismisses the fragment's dialog.
 */
package cn.quarelor.data_nantong.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;

import cn.quarelor.data_nantong.fragment.AppSettingFragment;
import cn.quarelor.data_nantong.model.IndexDetailObject;
import cn.quarelor.data_nantong.model.OffLineDownloadModel;
import cn.quarelor.data_nantong.model.OfflineDataIndexDetailData;
import cn.quarelor.data_nantong.model.OfflineDataIndexDetailIndexDataType;
import cn.quarelor.data_nantong.model.OfflineDataIndexDetailObject;
import cn.quarelor.data_nantong.model.OfflineDataIndexDetailParent;
import cn.quarelor.data_nantong.model.OfflineDataIndexDetailParentParent;
import cn.quarelor.data_nantong.model.OfflineDataIndexDetailParentTop;
import cn.quarelor.data_nantong.util.FileUtil;
import cn.quarelor.data_nantong.util.LogUtil;
import cn.quarelor.data_nantong.util.URLConstants;

import com.activeandroid.Cache;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutLineDownLoad {
	/**
	 * Selects both the file name in URLConstants.URL_DOWNLOAD_NAMES and the label in names, so it
	 * must be a valid position in both arrays.
	 */
	private int index;
	private String url;
	private String dirPath;
	private String fileName;
	/**
	 * Evaluated once when the class loads, from the external storage root at that moment.
	 */
	private final static String PROGRAM_PATH = Environment
			.getExternalStorageDirectory().toString() + "/data_nantong";
	private static String DATA_OFFLINE_DIR = PROGRAM_PATH + "/download_offLine";
	private AppSettingFragment fragment;
	/**
	 * 下载文件解析得到的model
	 */
	private OffLineDownloadModel offLineDownloadModel;

	/**
	 * 各离线数据类别的名称，与 index 对应
	 */
	private String[] names = { "国家年度数据", "江苏年度数据", "南通年度数据", "县市区年度数据", "国家进度数据",
			"江苏进度数据", "南通进度数据", "县市区进度数据" };

	public OutLineDownLoad(AppSettingFragment appSettingFragment, int data_type) {
		this.fragment = appSettingFragment;
		this.index = data_type;
		// The same per-index name is used remotely and locally, so index i is saved as
		// DATA_OFFLINE_DIR/URL_DOWNLOAD_NAMES[i].
		url = URLConstants.URL_DOWNLOAD_PATH
				+ URLConstants.URL_DOWNLOAD_NAMES[index];
		dirPath = DATA_OFFLINE_DIR;
		fileName = URLConstants.URL_DOWNLOAD_NAMES[index];
	}

	/**
	 * 下载离线数据
	 * 
	 */
	public void downLoadData() {
		// Cleared so that a failed run never leaves the previous run's parsed model in place; the
		// background thread assigns it again.
		offLineDownloadModel = null;
		// 在非UI线程中下载，下载完后回到UI线程
		AsyncTask<Void, Integer, Boolean> downloadTask = new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				// If the download fails, the task ends with false without parsing anything.
				boolean downFlag = FileUtil.downFile(url, dirPath, fileName);

				if (downFlag) {
					try {
						offLineDownloadModel = FileUtil
								.getOfflineDataFromFile(dirPath + "/" + fileName);

						publishProgress(3);

						// A null model means the file could not be parsed. A false downloading
						// state means the fragment has stopped the download. Both count as
						// failure.
						if (offLineDownloadModel == null
								|| !fragment.getDownloadingState()) {
							return false;
						}

						String startString = offLineDownloadModel.getSuccess();
						// Only the exact string "TRUE" passes; null or any other spelling fails.
						boolean isSuccess = "TRUE".equals(startString);

						// onPostExecute counts the file and reports the failure on the UI thread
						if (!isSuccess) {
							return false;
						}

						if (fragment.getDownloadingState()) {

							try {
								SQLiteDatabase dataBase = Cache.openDatabase();
								// Every category_data_table write below is made inside this
								// transaction, so those rows are kept only if the loop finishes
								// for every item.
								dataBase.beginTransaction();
								try {
									for (int i = 0; i < offLineDownloadModel.getData()
											.size(); i++) {
										// Returning here skips setTransactionSuccessful, so
										// endTransaction in the finally block discards the
										// category rows already written for earlier items.
										if (!fragment.getDownloadingState()) {
											return false;
										}

										OfflineDataIndexDetailObject third = offLineDownloadModel
												.getData().get(i);
										insertModel(third);

										// Rows are upserted child first, then parent, grandparent
										// and top. A parent shared by many indicators is inserted
										// on its first indicator and only rewritten on later ones.
										updateOffline3(third, dataBase);

										OfflineDataIndexDetailParent second = third
												.getParent();
										updateOffline2(second, dataBase);

										OfflineDataIndexDetailParentParent first = second
												.getParent();
										updateOffline1(first, dataBase);

										OfflineDataIndexDetailParentTop forth = first
												.getParent();
										updateOffline0(forth, dataBase);
									}
									dataBase.setTransactionSuccessful();
								} finally {
									dataBase.endTransaction();
								}
							} catch (Exception ioE) {
								ioE.printStackTrace();
								// the import was rolled back
								return false;
							}

						} else {
							return false;
						}

						return true;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				if (isSuccess) {
					LogUtil.showToast(names[index] + "离线下载完成");
				} else {
					// On failure the fragment is told before the dialog is dismissed.
					fragment.downIsFail();
					LogUtil.showToast(names[index] + "离线下载失败,请检查网络状态。");
				}
				// Runs on both paths, so the dialog closes whatever the outcome.
				fragment.dismissDownloadDialog();

			}
		};

		downloadTask.execute();
	}

	/**
	 * Rebuilds the JSON shape {"SUCCESS":"TRUE","DATA":[...]} from the parsed object and saves it
	 * as an IndexDetailObject keyed by the indicator's id and data type.
	 */
	private void insertModel(OfflineDataIndexDetailObject third) {
		List<OfflineDataIndexDetailData> index_data = third.getIndex_data();

		JSONObject mobile_data = new JSONObject();
		try {
			mobile_data.put("SUCCESS", "TRUE");
			JSONArray dataArray = new JSONArray();
			for (int j = 0; j < index_data.size(); j++) {
				OfflineDataIndexDetailData detailData = new OfflineDataIndexDetailData();
				JSONObject jsonObject = new JSONObject();

				detailData = index_data.get(j);

				jsonObject.put("totalScope", detailData.getTotalScope());
				jsonObject.put("indexExp", detailData.getIndexExp());
				jsonObject.put("dataType", detailData.getDataType());
				jsonObject.put("buildAccord", detailData.getBuildAccord());

				JSONArray indexDataArray = new JSONArray();
				for (int k = 0; k < detailData.getIndexData().size(); k++) {
					// Each indexData entry is rebuilt from its toString text. Outer braces are
					// removed when present, the text is split on commas, and each key=value part
					// becomes a field. Example: "{year=2015, value=null}" gives {"year":"2015"},
					// because putting null removes the key. Parts that do not split into exactly
					// two pieces on "=" are dropped.
					String item = detailData.getIndexData().get(k).toString();
					if (item.contains("{")) {
						item = (String) item.subSequence(1, item.length() - 1);
					}
					JSONObject jsonObject2 = new JSONObject();
					String[] strings = item.split(",");
					for (int l = 0; l < strings.length; l++) {
						if (strings[l].trim().split("=").length == 2) {
							jsonObject2.put(strings[l].trim().split("=")[0]
									.trim(), strings[l].trim().split("=")[1]
									.trim().equals("null") ? null : strings[l]
									.trim().split("=")[1].trim());
						}
					}

					indexDataArray.put(k, jsonObject2);
				}
				jsonObject.put("indexData", indexDataArray);

				jsonObject.put("indexName", detailData.getIndexName());

				JSONArray jsonArray = new JSONArray();
				for (int m = 0; m < detailData.getIndexDataType().size(); m++) {
					OfflineDataIndexDetailIndexDataType it = detailData
							.getIndexDataType().get(m);
					JSONObject jObject = new JSONObject();
					jObject.put("explainName", it.getExplainName());
					jObject.put("fieldName", it.getFieldName());
					jObject.put("showType", it.getShowType());
					jObject.put("minNum", it.getMinNum());
					jObject.put("maxNum", it.getMaxNum());
					jObject.put("showLX", it.getShowLX());
					jObject.put("fhShowfieldName", it.getFhShowfieldName());
					jObject.put("fhShowexplainName",
							it.getFhShowexplainName());
					jObject.put("fhShowLX", it.getFhShowLX());
					jsonArray.put(m, jObject);
				}

				jsonObject.put("indexDataType", jsonArray);

				jsonObject.put("areaGroup", detailData.getAreaGroup());
				jsonObject.put("researchMeathod",
						detailData.getResearchMeathod());
				dataArray.put(j, jsonObject);
			}
			mobile_data.put("DATA", dataArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new IndexDetailObject(third.getIndex_id(), mobile_data.toString(),
				third.getData_type()).save();
	}

	/**
	 * Upserts the indicator as a level-3 row under its parent's id. It first updates any row
	 * matching child_id, father_id and data_type, and inserts only when no row matched. The level
	 * 2, 1 and 0 methods below follow the same pattern for each ancestor.
	 */
	private void updateOffline3(OfflineDataIndexDetailObject third,
			SQLiteDatabase dataBase) {
		ContentValues values = new ContentValues();
		values.put("child_id", third.getIndex_id());
		values.put("child_name", third.getName());
		values.put("child_order", third.getOrder());
		values.put("child_level", 3);
		values.put("data_type", third.getData_type());

		values.put("father_id", third.getParent().getId());

		// The match arguments are read back from values as strings, so they always equal the
		// values being written.
		int count = dataBase.update("category_data_table", values,
				"child_id = ? and father_id = ? and data_type = ?",
				new String[] { values.getAsString("child_id"),
						values.getAsString("father_id"),
						values.getAsString("data_type") });
		if (count == 0) {
			LogUtil.showDebugLog("***********************插入指标数据");
			dataBase.insert("category_data_table", null, values);
		}
		values.clear();
	}

	private void updateOffline2(OfflineDataIndexDetailParent second,
			SQLiteDatabase dataBase) {
		ContentValues values = new ContentValues();
		values.put("child_id", second.getId());
		values.put("child_name", second.getName());
		values.put("child_order", second.getOrder());
		values.put("child_level", 2);
		values.put("data_type", second.getType());

		values.put("father_id", second.getParent().getId());

		int count = dataBase.update("category_data_table", values,
				"child_id = ? and father_id = ? and data_type = ?",
				new String[] { values.getAsString("child_id"),
						values.getAsString("father_id"),
						values.getAsString("data_type") });
		if (count == 0) {
			LogUtil.showDebugLog("***********************插入三级数据");
			dataBase.insert("category_data_table", null, values);
		}
		values.clear();
	}

	private void updateOffline1(OfflineDataIndexDetailParentParent first,
			SQLiteDatabase dataBase) {

		ContentValues values = new ContentValues();
		values.put("child_id", first.getId());
		values.put("child_name", first.getName());
		values.put("child_order", first.getOrder());
		values.put("child_level", 1);
		values.put("data_type", first.getType());

		values.put("father_id", first.getParent().getId());

		int count = dataBase.update("category_data_table", values,
				"child_id = ? and father_id = ? and data_type = ?",
				new String[] { values.getAsString("child_id"),
						values.getAsString("father_id"),
						values.getAsString("data_type") });
		if (count == 0) {
			LogUtil.showDebugLog("***********************插入二级数据");
			dataBase.insert("category_data_table", null, values);
		}
		values.clear();
	}

	private void updateOffline0(OfflineDataIndexDetailParentTop forth,
			SQLiteDatabase dataBase) {
		ContentValues values = new ContentValues();
		values.put("child_id", forth.getId());
		values.put("child_name", forth.getName());
		values.put("child_order", forth.getOrder());
		values.put("child_level", 0);
		values.put("data_type", forth.getType());

		// At the top level, getParent() itself is stored as father_id, rather than an id read from
		// a parent object.
		values.put("father_id", forth.getParent());

		int count = dataBase.update("category_data_table", values,
				"child_id = ? and father_id = ? and data_type = ?",
				new String[] { values.getAsString("child_id"),
						values.getAsString("father_id"),
						values.getAsString("data_type") });
		if (count == 0) {
			LogUtil.showDebugLog("***********************插入一级数据");
			dataBase.insert("category_data_table", null, values);
		}
		values.clear();
	}
}
