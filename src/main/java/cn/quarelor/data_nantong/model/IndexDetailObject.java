/*
 * ActiveAndroid model for index_detail_table, storing one string payload per index id together
 * with a data type. Its accessors are synchronized on the instance, and the inherited Model
 * methods save and load the row.
 */
package cn.quarelor.data_nantong.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 指标详情数据
 */
@Table(name = "index_detail_table")
public class IndexDetailObject extends Model {

    @Column(name = "index_id")
    private String index_id;
    @Column(name = "index_data")
    private String index_data;
    @Column(name = "data_type")
    private int data_type;

    public IndexDetailObject() {
        super();
    }

    /**
     * Fills all three mapped columns; nothing reaches the table until save is called on the model.
     */
    public IndexDetailObject(String index_id, String index_data, int data_type) {
        super();
        this.index_id = index_id;
        this.index_data = index_data;
        this.data_type = data_type;
    }

    public synchronized String getIndex_id() {
        return index_id;
    }

    public synchronized void setIndex_id(String index_id) {
        this.index_id = index_id;
    }

    public synchronized String getIndex_data() {
        return index_data;
    }

    public synchronized void setIndex_data(String index_data) {
        this.index_data = index_data;
    }

    public synchronized int getData_type() {
        return data_type;
    }

    public synchronized void setData_type(int data_type) {
        this.data_type = data_type;
    }
}
