/*
 * Holds one document record as a Serializable bean: string ids, a title and a copy of it, a
 * temp-file path, creation and modification dates, a mode and a deletion mark. Each field is read
 * and set through plain accessors, except the title copy, which has no setter.
 */
package cn.com.quarelor.word.model;

import java.io.Serializable;
import java.util.Date;

public class FileObject extends IconModel implements Serializable {
	
	/**
	 * Fixed so that serialized objects still match this class after compatible edits; changing it
	 * makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 3640988791017453640L;
	/**
	 * Mode codes meant for mode; neither constructor checks a value against them.
	 */
	public static final int MODE_MAIL=2; 
	public static final int WEBVIEW_MODE = 3;
    public static final int MODE_TODO = 4;
    public static final int MODE_ELECTRONICMEETING = 5;
    public static final int MODE_WORK_DIARY = 6;   
	private String fileId;			//文件ＩＤ　
	private String fileTitle;		//	文件名称
	private String trueName;
	private String tempFile;
	private Date createDate;		//	创建日期
	private Date lastModifyDate;		//	最后一次修改时间
	private int mode;             //邮件 待办 电子会议
	private String folderId;      //文件夹统计的fid
	/**
	 * trueName is copied from the title only here, so later setFileTitle calls leave it unchanged;
	 * a null name gives the string "null".
	 */
	public FileObject(int mode,String folderId,String name){
		this.mode = mode;
		this.folderId = folderId;
		this.fileTitle = name;
		trueName = fileTitle+"";
		
	}
	/**
	 * Leaves trueName null, since nothing else sets it.
	 */
	public FileObject() {
	}
	
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileTitle() {
		return fileTitle;
	}
	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}
	public Date  getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date  createDate) {
		this.createDate = createDate;
	}
	public Date  getLastModifyDate() {
		return lastModifyDate;
	}
	
	public void setLastModifyDate(Date  lastModifyDate1) {
		this.lastModifyDate = lastModifyDate1;
	}
	
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public String getTrueName() {
		return trueName;
	}
	public String getFolderId() {
		return folderId;
	}
	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}
	private boolean isDelete;

	public boolean isDelete() {
		return isDelete;
	}
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	public String getTempFile() {
		return tempFile;
	}
	public void setTempFile(String tempFile) {
		this.tempFile = tempFile;
	}
	
	
}
