/*
 * Persists the logged-in user as a row of user_info_table through ActiveAndroid. Each annotated
 * field becomes a column, and the Model base class provides saving and loading of the row.
 */
package cn.quarelor.data_nantong.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 登录用户信息
 */
@Table(name = "user_info_table")
public class UserInfoObj extends Model {

    /**
     * The field name differs from its column is_success, and the column name is what the table
     * stores.
     */
    @Column(name = "is_success")
    private String isSucess;
    @Column(name = "user_id")
    private String userId;
    @Column(name = "real_name")
    private String realName;
    @Column(name = "user_name")
    private String userName;
    @Column(name = "pass_wd")
    private String passWd;

    /**
     * ActiveAndroid needs the no-argument constructor to build objects from rows.
     */
    public UserInfoObj() {
        super();
    }

    public void setIsSucess(String isSucess) {
        this.isSucess = isSucess;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWd() {
        return passWd;
    }

    public void setPassWd(String passWd) {
        this.passWd = passWd;
    }
}
