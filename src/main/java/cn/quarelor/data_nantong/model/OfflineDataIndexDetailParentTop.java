/*
 * The last typed level: its parent is kept as a plain string, so the chain of objects stops here.
 */
package cn.quarelor.data_nantong.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 类别所属的地区(第零级)，parent 为地区的上级编号
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineDataIndexDetailParentTop extends OfflineDataIndexDetailLevel {

    private String parent;

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
