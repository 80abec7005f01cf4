/*
 * Names the SQLite file that DatabaseHelper opens, and also lists further table names.
 */
package cn.com.quarelor.word.database;

/**
 * 数据库常量类，记录数据库的名称、表名
 *
 */
public class DBConstants {
	/**
	 * 当前数据库名称
	 */
	public static final String Database_Name = "MobileWork.sqlite3";
	/**
	 * 记录当前用户的各表名称
	 */
	public static final String TABLE_USER_INFO = "USER_INFO";

    public static final String TABLE_SCHEDULE_MANAGE = "SCHEDULE_MANAGE";
    public static final String TABLE_SELF_DIARY = "SELF_DIARY";

}
