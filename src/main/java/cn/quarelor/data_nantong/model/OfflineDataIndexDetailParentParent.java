/*
 * A category level: the shared fields plus its region, typed so Jackson builds the last object
 * level of the chain.
 */
package cn.quarelor.data_nantong.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 分组所属的类别(第一级)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineDataIndexDetailParentParent extends OfflineDataIndexDetailLevel {

    private OfflineDataIndexDetailParentTop parent;

    public OfflineDataIndexDetailParentTop getParent() {
        return parent;
    }

    public void setParent(OfflineDataIndexDetailParentTop parent) {
        this.parent = parent;
    }
}
