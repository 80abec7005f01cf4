/*
 * A group level: the shared id, name, order and type, plus the category it belongs to, typed so
 * Jackson builds the next level of the chain.
 */
package cn.quarelor.data_nantong.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 指标所属的分组(第二级)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineDataIndexDetailParent extends OfflineDataIndexDetailLevel {

    private OfflineDataIndexDetailParentParent parent;

    public OfflineDataIndexDetailParentParent getParent() {
        return parent;
    }

    public void setParent(OfflineDataIndexDetailParentParent parent) {
        this.parent = parent;
    }
}
