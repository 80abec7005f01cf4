/*
 * Plain bean with string identity fields (id, name, e_name, type index and description) and three
 * int flags. It has no annotations, so nothing here persists or parses it. Values go in and out
 * only through the setters and getters.
 */
package cn.quarelor.data_nantong.model;

public class CountInfo {
	private String type_describe;
	private String id;
	private String name;
	private String e_name;
	private String type_index;

	/**
	 * These flags are stored as int, not boolean, and the getters return the raw number as set;
	 * all three default to 0.
	 */
	private int isImageInfo;
	private int isLogRequired;
	private int isAudit;

	public String getE_name() {
		return e_name;
	}

	public void setE_name(String e_name) {
		this.e_name = e_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsAudit() {
		return isAudit;
	}

	public void setIsAudit(int isAudit) {
		this.isAudit = isAudit;
	}

	public int getIsImageInfo() {
		return isImageInfo;
	}

	public void setIsImageInfo(int isImageInfo) {
		this.isImageInfo = isImageInfo;
	}

	public int getIsLogRequired() {
		return isLogRequired;
	}

	public void setIsLogRequired(int isLogRequired) {
		this.isLogRequired = isLogRequired;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType_describe() {
		return type_describe;
	}

	public void setType_describe(String type_describe) {
		this.type_describe = type_describe;
	}

	public String getType_index() {
		return type_index;
	}

	public void setType_index(String type_index) {
		this.type_index = type_index;
	}

}
