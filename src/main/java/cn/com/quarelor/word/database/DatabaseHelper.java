/*
 * Provides one SQLiteOpenHelper instance, created lazily from the application context, that
 * creates the three tables on first open and offers generic insert, update, query, count and
 * delete helpers. Most helpers fill table and column names into String.format templates and bind
 * only the values as ? arguments, so names go into the SQL text exactly as passed. The query
 * methods return open cursors, which the caller must close. The impl classes get the instance
 * through getInstance and either call these helpers or use the readable or writable database
 * directly.
 */
package cn.com.quarelor.word.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper{
	//更新数据sql
	private static final String UPDATE_SQL = "update %s set %s=? where %s=?";
	//批量更新sql语句
	private static final String UPDATE_MULTI_SQL = "update %s set %s where %s=?";
	//查询数据无序
	private static final String QUERY_SQL_WITHOUTORDER = "select %s from %s";
	//查询数据排序
	private static final String QUERY_SQL = "select %s from %s ORDER BY %s DESC";
	//查询数据字符串无序
	private static final String QUERY_STRING_ID_SQL_NO_DESC = "select %s from %s where %s=?";
	//查询条件不为数值
	private static final String QUERY_String_ID_SQL = "select %s from %s where %s=? ORDER BY %s DESC";
	//查询id字段不为唯一key时的批量查询
	private static final String QUERY_Muti_ID_SQL = "select %s from %s where %s=? and %s=?";
	//删除数据语句
	private static final String DELETE_SQL = "delete from %s where %s=?";
	//删除数据语句
	private static final String DELETE_ALL_SQL = "delete from %s";
	//查询表中数据总数
	private static final String QUERY_COUNT_SQL = "select count(*) from %s";
	//按字符串查询表中数据总数
	private static final String QUERY_COUNT_SQL_BY_KEY = "select count(*) from %s where %s=?";

	//数据库操作帮助类
	private static DatabaseHelper INSTANCE = null;
	private static String TAG = DatabaseHelper.class.getSimpleName();


	/**
	 * Opens the file named by DBConstants.Database_Name with the default cursor factory and schema
	 * version 1.
	 */
	private DatabaseHelper(Context context){
		super(context, DBConstants.Database_Name, null, 1);
	}
	
	/**
	 * Created on the first call, which needs MyApplication.getContext() to be non-null; otherwise
	 * it throws RuntimeException. Later calls return the same object.
	 */
	public static DatabaseHelper getInstance(){	
		if (INSTANCE == null){
			if (MyApplication.getContext() == null){
				throw new RuntimeException("Application not initialized");
			}
			INSTANCE = new DatabaseHelper(MyApplication.getContext());
		}
		return INSTANCE;
	}
	
	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, so the tables
	 * are created once.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		initTable(db);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}

	/**
	 * 数据表初始化
	 * @param db
	 */
	private void initTable(SQLiteDatabase db){
		LogUtil.d(TAG, "Create Database");
		// The three statements reference no other table, so they can run in any order.
		db.execSQL(CreateDbConstants.FAVORITE);
		db.execSQL(CreateDbConstants.FILE_INFORMATION);
		db.execSQL(CreateDbConstants.FOLDER_INFORMATION);

	}

    /**
     * 执行sql语句
     * @param sql
     */
    public void executeSql(String sql){
    	LogUtil.d(TAG, "executeSql");
    	// The first getWritableDatabase call opens the file and triggers onCreate if needed.
    	SQLiteDatabase mDB = this.getWritableDatabase();
    	mDB.execSQL(sql);
    }

    /**
     * 执行带参数的sql语句
     * @param sql
     * @param bindArgs
     */
    private void executeSql(String sql, Object[] bindArgs){
    	LogUtil.d(TAG, "executeSql");
    	SQLiteDatabase mDB = this.getWritableDatabase();
    	mDB.execSQL(sql, bindArgs);
    }
	
	/**
	 * 向数据库中插入数据
	 * @param tabName
	 * @param values
	 */
	public long insertData(String tabName,ContentValues values){
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long insertIndex = this.getWritableDatabase().insert(tabName, null, values);
		return insertIndex;
	}
	
	/**
	 * 更新数据库中数据字段
	 * @param tabName
	 * 	表名
	 * @param columnName
	 * 	要更新字段
	 * @param newValue
	 *  要更新值
	 * @param condiName
	 * 	更新条件字段
	 * @param condi
	 * 	条件值
	 */
	public void updateData(String tabName,String columnName,String newValue,String condiName,String condi){
		// Only the table, target column and condition column are formatted into the SQL. The new
		// value and the condition are bound. A null String passed to String.valueOf becomes the
		// text "null", not SQL NULL.
		String sql = String.format(UPDATE_SQL, tabName,columnName,condiName);
		executeSql(sql, new Object[] { String.valueOf(newValue), String.valueOf(condi) });
	}
	
	/**
	 * 批量更新数据库
	 * @param tabName
	 * 	表名
	 * @param columnNames
	 * 	字段名
	 * @param newValues
	 * 	新数值
	 * @param condiName
	 * 	更新条件字段
	 * @param condi
	 * 	条件值
	 */
	public void updateData(String tabName,String[] columnNames,Object[] newValues,String condiName,String condi){
		// Leaves the table unchanged when either array is null or the two lengths differ.
		if (columnNames == null || newValues == null || columnNames.length != newValues.length){
			LogUtil.d(TAG, "columns does not pair with values");
			return ;
		}
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (int i = 0,len = columnNames.length;i < len;i ++){
			// Skips a pair whose name or value is null. Example: columns {title, name} with values
			// {"a", null} produce "title=?" with args ["a", condi].
			if(columnNames[i] != null && newValues[i] != null) {
				sb.append(columnNames[i]);
				sb.append("=").append("?").append(",");
				args.add(String.valueOf(newValues[i]));
			}
		}
		// Removes the trailing comma. At least one pair must survive the filter; otherwise sb is
		// empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		sb.deleteCharAt(sb.length() - 1);
		// The condition value is added last so that it binds to the final ? in "where %s=?".
		args.add(String.valueOf(condi));
		String sql = String.format(UPDATE_MULTI_SQL, tabName,sb.toString(),condiName);
		executeSql(sql, args.toArray());
	}

	/**
	 * 从数据库中读取数据
	 * @param tabName
	 * @param columns
	 * @param idName
	 * 	字段
	 * @param id 
	 * 	字段条件
	 * @param DESC
	 * 	降序排序字段
	 */
	public Cursor queryData(String tabName,String[] columns,String idName,String id,String DESC){
		// Selects every column when columns is null or empty; otherwise the names are joined with
		// commas.
		String column = "*";
		if (columns != null && columns.length > 0){
			StringBuilder sb = new StringBuilder();
			for (String tmp : columns){
				sb.append(tmp).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);		//删掉最后的","
			column = sb.toString();
		}
		String sql = null;
		String[] args = null;
		// A where clause is built only when both idName and id are given; otherwise the whole
		// table is read. DESC names the column to sort descending. Example: ("FAVORITE", null,
		// "file_id", "3", "create_time") gives "select * from FAVORITE where file_id=? ORDER BY
		// create_time DESC" with args ["3"].
		if (id != null && idName != null)

		{
			args = new String[] { id };
			if (DESC == null){
				sql = String.format(QUERY_STRING_ID_SQL_NO_DESC, column,tabName,idName);
			}else{

				sql = String.format(QUERY_String_ID_SQL, column,tabName,idName,DESC);
			}
		}else{
			if (DESC == null){
				sql = String.format(QUERY_SQL_WITHOUTORDER, column,tabName);
			}else{
				sql = String.format(QUERY_SQL, column,tabName,DESC);
			}
		}
		LogUtil.d(TAG, "query sql = [" + sql);
		return this.getReadableDatabase().rawQuery(sql, args);
	}
	
	/**
	 * Reads all columns of rows matching both column=value conditions, joined with AND, with id1
	 * and id2 bound in that order.
	 */
	public Cursor quertMutData(String tabName,String idName1,String id1,String idName2,String id2){
		String column = "*";
		String sql = String.format(QUERY_Muti_ID_SQL, column,tabName,idName1, idName2);
		LogUtil.d(TAG, "query sql = [" + sql);
		return this.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(id1), String.valueOf(id2) });
		
	}

	/**
	 * The cursor holds a single row whose column 0 is the row count.
	 */
	public Cursor queDataCountsFromTable(String tabName){
		String sql = String.format(QUERY_COUNT_SQL, tabName);
		return this.getReadableDatabase().rawQuery(sql, null);
	}

	/**
	 * Counts only the rows whose idString column equals id.
	 */
	public Cursor queDataCountsFromTable(String tabName, String idString, String id){
		String sql = String.format(QUERY_COUNT_SQL_BY_KEY, tabName, idString);
		return this.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(id) });
	}

	/**
	 * Deletes every row whose named column equals value, which is bound as text.
	 */
	public void deleteFromTable(String tabName, String id, String value){
		String sql = String.format(DELETE_SQL, tabName, id);
		this.executeSql(sql, new Object[] { String.valueOf(value) });
	}

	/**
	 * Removes all rows but keeps the table itself.
	 */
	public void deleteTable(String tabName){
		String sql = String.format(DELETE_ALL_SQL, tabName);
		this.executeSql(sql);
	}
}
