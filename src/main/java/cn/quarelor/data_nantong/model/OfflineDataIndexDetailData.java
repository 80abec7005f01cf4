/*
 * Plain bean for an index's detail: descriptive text fields (name, area group, explanation, scope,
 * research method, basis), a data type kept as a String, a list of
 * OfflineDataIndexDetailIndexDataType entries and a list of data values. It has no database
 * annotations, so nothing here is stored in a table. Getters and setters only copy the fields.
 */
package cn.quarelor.data_nantong.model;

import java.util.List;

public class OfflineDataIndexDetailData {

	private String indexName;
	private String areaGroup;
	private String indexExp;
	private String totalScope;
	private String researchMeathod;
	private String buildAccord;

	/**
	 * Held as a String here, unlike the int data_type used by the database models.
	 */
	private String dataType;
	
	/**
	 * Each entry describes one field of the index data; the list stays null until set.
	 */
	private List<OfflineDataIndexDetailIndexDataType> indexDataType;

	/**
	 * Typed as List<Object>, so elements can be of any type and each must be checked or cast
	 * before use.
	 */
	private List<Object> indexData;

	public String getIndexName() {
		return indexName;
	}
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	public String getAreaGroup() {
		return areaGroup;
	}
	public void setAreaGroup(String areaGroup) {
		this.areaGroup = areaGroup;
	}
	public String getIndexExp() {
		return indexExp;
	}
	public void setIndexExp(String indexExp) {
		this.indexExp = indexExp;
	}
	public String getTotalScope() {
		return totalScope;
	}
	public void setTotalScope(String totalScope) {
		this.totalScope = totalScope;
	}
	public String getResearchMeathod() {
		return researchMeathod;
	}
	public void setResearchMeathod(String researchMeathod) {
		this.researchMeathod = researchMeathod;
	}
	public String getBuildAccord() {
		return buildAccord;
	}
	public void setBuildAccord(String buildAccord) {
		this.buildAccord = buildAccord;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public List<OfflineDataIndexDetailIndexDataType> getIndexDataType() {
		return indexDataType;
	}
	public void setIndexDataType(List<OfflineDataIndexDetailIndexDataType> indexDataType) {
		this.indexDataType = indexDataType;
	}
	public List<Object> getIndexData() {
		return indexData;
	}
	public void setIndexData(List<Object> indexData) {
		this.indexData = indexData;
	}	
	
}
