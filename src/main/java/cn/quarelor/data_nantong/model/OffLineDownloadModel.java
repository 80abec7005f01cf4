/*
 * Binds the top level of the offline data file for Jackson: SUCCESS goes to success and DATA to a
 * list of indicators. The class-level setting skips unknown keys instead of failing the whole
 * parse.
 */
package cn.quarelor.data_nantong.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.util.List;

/**
 * 离线数据文件：是否成功和指标列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OffLineDownloadModel {

    /**
     * Upper-case JSON names do not match the field names, so both the field and its setter carry
     * the mapping.
     */
    @JsonProperty("SUCCESS")
    private String success;

    @JsonProperty("DATA")
    private List<OfflineDataIndexDetailObject> data;

    public String getSuccess() {
        return success;
    }

    @JsonProperty("SUCCESS")
    public void setSuccess(String success) {
        this.success = success;
    }

    public List<OfflineDataIndexDetailObject> getData() {
        return data;
    }

    @JsonProperty("DATA")
    public void setData(List<OfflineDataIndexDetailObject> data) {
        this.data = data;
    }
}
