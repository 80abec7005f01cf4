/*
 * Carries attachment metadata as a Shape that draws nothing and never matches a hit test, so it
 * exists to be serialized. It can be built fresh with the current time, from a MoveImage (type
 * jpg, name taken from the last path segment), or restored from JSON. Both obj2Json variants write
 * the same seven string fields plus fileurl. When no URL is set, fileurl falls back to
 * TrueManager.getMd5Url(server, filetime, userid). The flag, filepath and time fields are local
 * only and are never written.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;

import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.TrueManager;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachObject extends Shape {
	private String filename; // 文件名
	private String filetype; // 文件类型
	private String filesize; // 文件大小
	private String filepage; // 文件页数
	private String userid; // 用户id
	private String filetime; // 文件创建时间
	/**
	 * Stored as the string "true", not a boolean, and serialized the same way.
	 */
	private String newfile; // 新格式,默认true
	private String fileurl; // 附件下载路径

	private FLAG_TYPE flag; // 图片标记类型
	private String filepath; // 图片本地路径
	private String time; // 图片创建时间
	/**
	 * Used only for the fallback URL in obj2Json; the JSON constructor leaves it null.
	 */
	private String server;
	public enum FLAG_TYPE {
		NOT_DOWN, DOWNING, DOWNED, LOCAL
	};

	/**
	 * Only filetime, newfile and server are set; every other field stays null until its setter is
	 * called.
	 */
	public AttachObject(String server) {
		this.filetime = DisplayUtil.formatDateString(DisplayUtil
				.getCurrentDate())
				+ "";
		this.newfile = "true";
		this.server = server;
	}

	public AttachObject(MoveImage image, String user, String server) {
		this.filetime = DisplayUtil.formatDateString(image.getTime())
				+ "";
		this.newfile = "true";
		this.filetype = "jpg";
		this.userid = user;
		this.filepath = image.getLocalPath();
		// For example, "/sdcard/pic/a.jpg" gives "a.jpg", and a path with no "/" is kept whole.
		String[] names = this.filepath.split("/");
		this.filename = names[names.length - 1];
		this.server = server;
	}

	/**
	 * getString throws when a key is missing, so the fields after the failing key stay null and
	 * the error is only printed. filepage is optional because isNull is true both for a missing
	 * key and for a JSON null.
	 */
	public AttachObject(JSONObject jsonObject) {
		try {
			this.filename = jsonObject.getString("filename");
			this.filetype = jsonObject.getString("filetype");
			this.filesize = jsonObject.getString("filesize");
			if (!jsonObject.isNull("filepage")) {
				this.filepage = jsonObject.getString("filepage");
			}
			this.userid = jsonObject.getString("userid");
			this.filetime = jsonObject.getString("filetime");
			this.newfile = jsonObject.getString("newfile");
			this.fileurl = jsonObject.getString("fileurl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** setter、getter **/

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFilepage() {
		return filepage;
	}

	public void setFilepage(String filepage) {
		this.filepage = filepage;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFiletime() {
		return filetime;
	}

	public void setFiletime(String filetime) {
		this.filetime = filetime;
	}

	public String getNewfile() {
		return newfile;
	}

	public void setNewfile(String newfile) {
		this.newfile = newfile;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public FLAG_TYPE getFlagType() {
		return flag;
	}

	public void setFlagType(FLAG_TYPE flag) {
		this.flag = flag;
	}

	/**
	 * The drawing, moving and scaling overrides are empty, so an attachment has no visible or
	 * movable form.
	 */
	@Override
	public void draw(Canvas canvas, float scaleRatio) {

	}

	@Override
	public void moveTo(float distanceX, float distanceY) {

	}

	@Override
	public void scaleTo(float scaleRatio, RectF fixedRect) {

	}

	@Override
	public void scaleEnd() {

	}

	/**
	 * Returning false here and in the circle test keeps attachments out of any point or area
	 * selection.
	 */
	@Override
	public boolean isContainPoints(float x, float y, float width, float height) {

		return false;
	}

	@Override
	public boolean isContainPointsInCircle(float circleX, float circleY,
			float radius) {

		return false;
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		// org.json's put with a null value removes the key, so null fields such as filepage are
		// left out of this object.
		JSONObject objattr = new JSONObject();
		objattr.put("filename", this.filename);
		objattr.put("filetype", this.filetype);
		objattr.put("filesize", this.filesize);
		objattr.put("filepage", this.filepage);
		objattr.put("userid", this.userid);
		objattr.put("filetime", this.filetime);
		objattr.put("newfile", this.newfile);
		String url;
		// isEmpty is true for both null and "", so either one triggers the fallback URL.
		if (TextUtils.isEmpty(this.fileurl)) {
			url = TrueManager.getMd5Url(this.server, this.filetime,
					this.userid);
		} else {
			url = this.fileurl;
		}
		objattr.put("fileurl", url);
		return objattr;
	}

	@Override
	public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
		// Unlike the JSONObject variant, writeStringField with a null value writes a JSON null, so
		// null fields appear here as null rather than being omitted.
		jsonGenerator.writeStartObject();
		jsonGenerator.writeStringField("filename", this.filename);
		jsonGenerator.writeStringField("filetype", this.filetype);
		jsonGenerator.writeStringField("filesize", this.filesize);
		jsonGenerator.writeStringField("filepage", this.filepage);
		jsonGenerator.writeStringField("userid", this.userid);
		jsonGenerator.writeStringField("filetime", this.filetime);
		jsonGenerator.writeStringField("newfile", this.newfile);
		String url;
		if (TextUtils.isEmpty(this.fileurl)) {
			url = TrueManager.getMd5Url(this.server, this.filetime,
					this.userid);
		} else {
			url = this.fileurl;
		}
		jsonGenerator.writeStringField("fileurl", url);
		jsonGenerator.writeEndObject();
	}

	/**
	 * Empty; restoring from JSON is done by the JSONObject constructor.
	 */
	@Override
	public void json2Obj() {

	}
}
