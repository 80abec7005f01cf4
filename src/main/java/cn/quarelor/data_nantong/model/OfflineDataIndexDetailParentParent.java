package cn.quarelor.data_nantong.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 分组所属的类别(第一级)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineDataIndexDetailParentParent {

    private String id;

    private String name;

    private int order;

    private int type;

    private OfflineDataIndexDetailParentTop parent;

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

    public OfflineDataIndexDetailParentTop getParent() {
        return parent;
    }

    public void setParent(OfflineDataIndexDetailParentTop parent) {
        this.parent = parent;
    }
}
