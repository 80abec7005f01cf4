/*
 * ActiveAndroid model for rows of category_data_table, a tree of nodes where father_id points at
 * another row's child_id, with level, order, data type and a favourite flag. Besides the persisted
 * columns it carries an in-memory child list, Drawable and Bitmap. The three static queries open
 * the database through Cache and self-join the table up to three parent levels. Each returns new
 * DataObject instances whose child_name is the node's name followed by its ancestors' names,
 * joined by commas. Those results are never saved; they only carry values for display.
 */
package cn.quarelor.data_nantong.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The static SQL below names these columns directly, so renaming a column in an annotation also
 * needs the matching change in those query strings.
 */
@Table(name = "category_data_table")
public class DataObject extends Model {

    /**
     * 子节点id
     **/
    @Column(name = "child_id")
    private String child_id;
    /**
     * 子节点名称
     **/
    @Column(name = "child_name")
    private String child_name;
    /**
     * '子节点排列属性'
     **/
    @Column(name = "child_order")
    private int child_order;
    /**
     * '子节点对应小图标'
     **/
    @Column(name = "child_icon_url")
    private String child_icon_url;
    /**
     * '子节点级别'
     **/
    @Column(name = "child_level")
    private int child_level;
    /**
     * '数据类型'
     **/
    @Column(name = "data_type")
    private int data_type;
    /**
     * '子节点父节点ID'
     **/
    @Column(name = "father_id")
    private String father_id;
    /**
     * 是否收藏
     **/
    @Column(name = "is_fav")
    private String is_fav;

    /**
     * 绘制Drawable
     */
    private Drawable drawable;

    private Bitmap bitmap;
    
    /**
     * 子节点
     **/
    private List<DataObject> childDataObjectList;

    /**
     * No-argument constructor, which the static queries below use to build each result object
     * before filling it through the setters.
     */
    public DataObject() {
        super();
    }

    /**
     * Sets the tree fields only; child_icon_url and is_fav stay null until set separately.
     */
    public DataObject(String child_id, String child_name, int child_order, int child_level, int data_type,
                      String father_id) {
        super();
        this.child_id = child_id;
        this.child_name = child_name;
        this.child_order = child_order;
        this.child_level = child_level;
        this.data_type = data_type;
        this.father_id = father_id;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    /**
     * The persisted tree accessors from here on are synchronized on this instance, while the
     * drawable, bitmap and is_fav accessors are not.
     */
    public synchronized String getChild_id() {
        return child_id;
    }

    public synchronized void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public synchronized String getChild_name() {
        return child_name;
    }

    public synchronized void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public synchronized int getChild_order() {
        return child_order;
    }

    public synchronized void setChild_order(int child_order) {
        this.child_order = child_order;
    }

    public synchronized String getChild_icon_url() {
        return child_icon_url;
    }

    public synchronized void setChild_icon_url(String child_icon_url) {
        this.child_icon_url = child_icon_url;
    }

    public synchronized int getChild_level() {
        return child_level;
    }

    public synchronized void setChild_level(int child_level) {
        this.child_level = child_level;
    }

    public synchronized int getData_type() {
        return data_type;
    }

    public synchronized void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public synchronized String getFather_id() {
        return father_id;
    }

    public synchronized void setFather_id(String father_id) {
        this.father_id = father_id;
    }

    public synchronized List<DataObject> getChildDataObjectList() {
        return childDataObjectList;
    }

    public synchronized void setChildDataObjectList(List<DataObject> childDataObjectList) {
        this.childDataObjectList = childDataObjectList;
    }

    /**
     * 根据搜索条件查找第三级内容SQL
     */
    public static List<DataObject> serachIndex(String searchStr, int dataType) {
        // Walks up from each matching node t4 through its parent t3, grandparent t2 and
        // great-grandparent t1. The LEFT JOINs would give nulls for a missing ancestor, but the
        // data_type tests on t3, t2 and t1 reject such rows, so only nodes with three ancestors
        // all of the requested type come back.
        String sql = "SELECT t4.father_id t4f, t4.child_name t4n,t4.child_id t4nn,t3.child_name t3n,t2.child_name t2n,t1.child_name t1n " +
                "FROM " +
                "(((category_data_table t4 LEFT JOIN category_data_table t3 ON t4.father_id = t3.child_id) " +
                "LEFT JOIN category_data_table t2 ON t3.father_id = t2.child_id)" +
                "LEFT JOIN category_data_table t1 ON t2.father_id=t1.child_id) " +
                "WHERE t4.child_name like ? AND t4.data_type = ? AND t3.data_type=? AND t2.data_type=? AND t1.data_type=?";

        // Uses the database connection held by ActiveAndroid's Cache rather than opening a new
        // helper.
        SQLiteDatabase database = Cache.openReadableDatabase();
        Cursor cursor = null;
        try {
            // The search text is wrapped in % on both sides for a substring LIKE match, and
            // dataType is bound as a string to all four data_type placeholders. Example: searchStr
            // "abc" with dataType 2 binds "%abc%", "2", "2", "2", "2"; a null searchStr becomes
            // the pattern "%null%".
            cursor = database.rawQuery(sql, new String[]{"%" + searchStr + "%", String.valueOf(dataType), String.valueOf(dataType), String.valueOf(dataType), String.valueOf(dataType)});

        } catch (Exception e) {
            e.printStackTrace();
        }

        List<DataObject> messages = new ArrayList<>();
        while (cursor.moveToNext()) {
            DataObject dataObject = new DataObject();
            dataObject.setChild_id(cursor.getString(cursor.getColumnIndex("t4nn")));
            // Builds the label node first, then parent, grandparent and great-grandparent; names
            // a, b, c and d give "a,b,c,d".
            dataObject.setChild_name(cursor.getString(cursor.getColumnIndex("t4n")) +
                    "," + cursor.getString(cursor.getColumnIndex("t3n")) +
                    "," + cursor.getString(cursor.getColumnIndex("t2n")) +
                    "," +cursor.getString(cursor.getColumnIndex("t1n")));
            // Only this search sets father_id on its results; the two favourite queries leave it
            // null.
            dataObject.setFather_id(cursor.getString(cursor.getColumnIndex("t4f")));
            messages.add(dataObject);
        }
        // Only the cursor is closed; the database handle from Cache is not closed here.
        cursor.close();

        return messages;
    }

    /**
     * 根据搜索条件查找我的收藏第三级内容SQL
     */
    public static List<DataObject> queryMyFav(String searchStr , Map<String, DataObject> conversationRow) {
        // Same three-level walk, limited to level-3 nodes with is_fav = 1. With no data_type test
        // on the ancestors, a favourite missing an ancestor still comes back, and the missing
        // names appear as the text null in its label. DISTINCT drops repeated result rows.
        String sql = "SELECT DISTINCT t4.child_name t4n,t4.child_id t4nn,t3.child_name t3n,t2.child_name t2n,t1.child_name t1n " +
                "FROM " +
                "(((category_data_table t4 LEFT JOIN category_data_table t3 ON t4.father_id = t3.child_id) " +
                "LEFT JOIN category_data_table t2 ON t3.father_id = t2.child_id)" +
                "LEFT JOIN category_data_table t1 ON t2.father_id=t1.child_id) " +
                "WHERE t4.child_name like ?  AND t4.is_fav = 1 AND t4.child_level = 3";

        SQLiteDatabase database = Cache.openReadableDatabase();
        Cursor cursor = null;
        try {
            // Only the search text is bound, wrapped as %text% for a substring match.
            cursor = database.rawQuery(sql, new String[]{"%" + searchStr + "%"});

        } catch (Exception e) {
            e.printStackTrace();
        }

        List<DataObject> messages = new ArrayList<>();
        while (cursor.moveToNext()) {
            DataObject dataObject = new DataObject();
            dataObject.setChild_id(cursor.getString(cursor.getColumnIndex("t4nn")));
            // Same comma-joined label as in serachIndex, node name first.
            dataObject.setChild_name(cursor.getString(cursor.getColumnIndex("t4n")) +
                    "," + cursor.getString(cursor.getColumnIndex("t3n")) +
                    "," + cursor.getString(cursor.getColumnIndex("t2n")) +
                    "," +cursor.getString(cursor.getColumnIndex("t1n")));
            messages.add(dataObject);
        }
        cursor.close();

        return messages;
    }
    
    /**
     * 查找所有收藏的第三级内容SQL
     */
    public static List<DataObject> queryALLFav( Map<String, DataObject> conversationRow) {
        // Same as queryMyFav without the name filter, so it returns every level-3 favourite.
        String sql = "SELECT DISTINCT t4.child_name t4n,t4.child_id t4nn,t3.child_name t3n,t2.child_name t2n,t1.child_name t1n " +
                "FROM " +
                "(((category_data_table t4 LEFT JOIN category_data_table t3 ON t4.father_id = t3.child_id) " +
                "LEFT JOIN category_data_table t2 ON t3.father_id = t2.child_id)" +
                "LEFT JOIN category_data_table t1 ON t2.father_id=t1.child_id) " +
                "WHERE t4.is_fav = 1 AND t4.child_level = 3";

        SQLiteDatabase database = Cache.openReadableDatabase();
        Cursor cursor = null;
        try {
            // Passes null for the arguments because this statement has no placeholders to bind.
            cursor = database.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<DataObject> messages = new ArrayList<>();
        // Logs the row count at verbose level before the rows are read.
        Log.v("cursor>>>>>>>",cursor.getCount() + "");
        while (cursor.moveToNext()) {
            DataObject dataObject = new DataObject();
            dataObject.setChild_id(cursor.getString(cursor.getColumnIndex("t4nn")));
            dataObject.setChild_name(cursor.getString(cursor.getColumnIndex("t4n")) +
                    "," + cursor.getString(cursor.getColumnIndex("t3n")) +
                    "," + cursor.getString(cursor.getColumnIndex("t2n")) +
                    "," +cursor.getString(cursor.getColumnIndex("t1n")));
            messages.add(dataObject);
        }
        cursor.close();
        
        return messages;
    }

	/**
	 * Kept only in memory beside drawable; not written to the table.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
