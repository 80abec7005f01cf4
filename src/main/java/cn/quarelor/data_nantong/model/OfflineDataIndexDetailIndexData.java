/*
 * Bean for one row of index data read from JSON with Jackson 1.x, holding four string values. The
 * @JsonProperty annotations bind the upper-case JSON keys YEAR, TOTALYEAR, TBZZ and DN to the
 * lower-case fields.
 */
package cn.quarelor.data_nantong.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 指标JSON格式数据
 */
public class OfflineDataIndexDetailIndexData {

    /**
     * Each of the four values is held as a String, with no parsing done here.
     */
    @JsonProperty("YEAR")
    private String year;
    @JsonProperty("TOTALYEAR")
    private String totalYear;
    @JsonProperty("TBZZ")
    private String tbzz;
    @JsonProperty("DN")
    private String dn;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTotalYear() {
        return totalYear;
    }

    public void setTotalYear(String totalYear) {
        this.totalYear = totalYear;
    }

    public String getTbzz() {
        return tbzz;
    }

    public void setTbzz(String tbzz) {
        this.tbzz = tbzz;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

}
