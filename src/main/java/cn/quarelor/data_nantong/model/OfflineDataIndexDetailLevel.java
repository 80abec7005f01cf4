/*
 * Base for an indicator's parent levels: the group, category and region classes add only their own
 * parent link to these shared fields. Jackson fills them by property name, skips unknown keys, and
 * leaves order and type at 0 when they are missing.
 */
package cn.quarelor.data_nantong.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 离线数据中指标的上级(分组、类别、地区)：编号、名称、顺序和数据类型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineDataIndexDetailLevel {

    private String id;

    private String name;

    private int order;

    private int type;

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
}
