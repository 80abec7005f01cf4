/*
 * Plain bean describing one field of an index: its field name, display name, show type, an int
 * range and a second set of fh-prefixed names and type. Getters and setters only copy values, with
 * no validation.
 */
package cn.quarelor.data_nantong.model;

//指标内容
public class OfflineDataIndexDetailIndexDataType {

	private String fieldName;
	private String explainName;
	private String showType;
	/**
	 * Both default to 0 when never set, and nothing here keeps minNum at or below maxNum.
	 */
	private int minNum;
	private int maxNum;
	
	/**
	 * showLX and the fh-prefixed fields use synchronized accessors, while the five fields above
	 * use plain ones.
	 */
	private String showLX;
	private String fhShowfieldName;
	private String fhShowexplainName;
	private String fhShowLX;

	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getExplainName() {
		return explainName;
	}
	public void setExplainName(String explainName) {
		this.explainName = explainName;
	}
	public String getShowType() {
		return showType;
	}
	public void setShowType(String showType) {
		this.showType = showType;
	}
	public int getMinNum() {
		return minNum;
	}
	public void setMinNum(int minNum) {
		this.minNum = minNum;
	}
	public int getMaxNum() {
		return maxNum;
	}
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}
	/**
	 * Synchronized on the instance, like the other fh-prefixed and showLX accessors.
	 */
	public synchronized String getFhShowfieldName() {
		return fhShowfieldName;
	}
	public synchronized void setFhShowfieldName(String fhShowfieldName) {
		this.fhShowfieldName = fhShowfieldName;
	}
	public synchronized String getFhShowexplainName() {
		return fhShowexplainName;
	}
	public synchronized void setFhShowexplainName(String fhShowexplainName) {
		this.fhShowexplainName = fhShowexplainName;
	}
	public synchronized String getFhShowLX() {
		return fhShowLX;
	}
	public synchronized void setFhShowLX(String fhShowLX) {
		this.fhShowLX = fhShowLX;
	}

	public synchronized String getShowLX() {
		return showLX;
	}

	public synchronized void setShowLX(String showLX) {
		this.showLX = showLX;
	}
}
