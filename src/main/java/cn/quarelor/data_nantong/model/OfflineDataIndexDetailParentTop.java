package cn.quarelor.data_nantong.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 类别所属的地区(第零级)，parent 为地区的上级编号
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineDataIndexDetailParentTop {

    private String id;

    private String name;

    private int order;

    private int type;

    private String parent;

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

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
