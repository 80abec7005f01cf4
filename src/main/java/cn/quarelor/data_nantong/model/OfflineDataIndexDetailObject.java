/*
 * Binds one indicator of the offline file: its id, name, order, data type, parent chain and data
 * rows. The chain runs from the indicator to its group, then to the category, then to the region.
 * Each level is its own typed class so that Jackson knows what to build, and the region's parent
 * ends the chain as a plain string id. Underscore names such as index_id match the JSON keys
 * through the getters and setters.
 */
package cn.quarelor.data_nantong.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

/**
 * 离线数据中的指标(第三级)及其详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineDataIndexDetailObject {

    private String index_id;

    private String name;

    private int order;

    private int data_type;

    /**
     * First link of the parent chain, null when the JSON has no parent.
     */
    private OfflineDataIndexDetailParent parent;

    /**
     * Null rather than an empty list when index_data is missing from the JSON.
     */
    private List<OfflineDataIndexDetailData> index_data;

    public String getIndex_id() {
        return index_id;
    }

    public void setIndex_id(String index_id) {
        this.index_id = index_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public OfflineDataIndexDetailParent getParent() {
        return parent;
    }

    public void setParent(OfflineDataIndexDetailParent parent) {
        this.parent = parent;
    }

    public List<OfflineDataIndexDetailData> getIndex_data() {
        return index_data;
    }

    public void setIndex_data(List<OfflineDataIndexDetailData> index_data) {
        this.index_data = index_data;
    }
}
