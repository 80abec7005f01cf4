package cn.quarelor.data_nantong.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 指标所属的分组(第二级)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineDataIndexDetailParent {

    private String id;

    private String name;

    private int order;

    private int type;

    private OfflineDataIndexDetailParentParent parent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public OfflineDataIndexDetailParentParent getParent() {
        return parent;
    }

    public void setParent(OfflineDataIndexDetailParentParent parent) {
        this.parent = parent;
    }
}
