/*
 * Holds the column names, table names, CREATE TABLE statements and query strings for three tables:
 * file information, folder information and favorites. DatabaseHelper.initTable runs the CREATE
 * strings when the database is first created. The query strings take positional ? arguments that
 * callers bind in order. The CREATE strings spell their column names out literally, so each name
 * constant must stay equal to the matching column text in those statements.
 */
package cn.com.quarelor.word.database;

public class CreateDbConstants {

    /******************************************************
     *
     *  Define File info table column names
     * 
     ******************************************************/

    public static final String ID = "id";
    public static final String FOLDERID = "folder_id";
    public static final String TITLE = "title";
    public static final String CREATETIME = "create_time";
    public static final String LASTMODIFYTIME = "last_modify_time";
    public static final String MODE = "mode";
    public static final String NAME = "name";
    public static final String DELETESTATUS = "delete_status";
    
    public static final String FILEID = "file_id";
    public static final String FPAGE = "f_page";
    /**
     * Matches the forder column declared in the FAVORITE statement below.
     */
    public static final String FPOSITION = "forder";

    /**********************************************************
     *
     *  Create and query sql defines
     * 
     **********************************************************/
    public static final String FILE_INFORMATION_TABLE_NAME = "FILE_INFORMATION";
    public static final String FOLDER_INFORMATION_TABLE_NAME = "FOLDER_INFORMATION";
    public static final String FAVORITE_TABLE_NAME = "FAVORITE";

    /**
     * delete_status defaults to 0, so a row inserted without it is treated as not deleted by the
     * queries that filter on 0.
     */
    public static final String FILE_INFORMATION = 
    		"CREATE TABLE " + FILE_INFORMATION_TABLE_NAME + " ( " +
    		"id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
    		"title text NOT NULL," +
    		"create_time text," +
    		"last_modify_time text," +
    		"mode integer," +
    		"name text," +
    		"folder_id integer NOT NULL," +
    		"delete_status integer DEFAULT 0)";
    
    public static final String FOLDER_INFORMATION = 
    		"CREATE TABLE " + FOLDER_INFORMATION_TABLE_NAME + " ( " +
    		"id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
    		"name text NOT NULL," +
    		"create_time text," +
    		"delete_status integer DEFAULT 0)";
    
    /**
     * The bookmarked page goes in f_page and the owning file's id in file_id; both are required,
     * as is title.
     */
    public static final String FAVORITE = 
    		"CREATE TABLE " + FAVORITE_TABLE_NAME + " ( " +
    		"id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
    		"file_id integer NOT NULL," +
    		"f_page integer NOT NULL," +
    		"create_time text," +
    		"title text NOT NULL," +
    		"forder integer)";
    
    /**
     * Binds two arguments in order: folder id, then delete status. It keeps only rows whose mode
     * is 0 or 1 and returns the newest create_time text first.
     */
    public static final String QUERY_FILE_SQL = 
    		"SELECT * FROM " + FILE_INFORMATION_TABLE_NAME + " WHERE "+ FOLDERID+ "=? AND"
    		+ " ("+MODE+" = 0 OR "+MODE+"=1) AND "+ DELETESTATUS +" = ? order by create_time desc";
    
    /**
     * Reads FILE_INFORMATION rows, not folder rows, and binds folder id, then mode.
     */
    public static final String QUERY_FOLDER_SQL = 
    		"SELECT * FROM " + FILE_INFORMATION_TABLE_NAME + " WHERE "+ FOLDERID+ "=? AND "+MODE+"=?";
    
    /**
     * The subquery counts only files with delete_status 0 per folder_id. The left join keeps
     * folders that have no such files, with a NULL total. The single argument filters on the
     * folder's own delete_status.
     */
    public static final String QUERY_TABLE_FOLDER_SQL =
    		"SELECT t1.id,t1.name,t3.total from " +
    		FOLDER_INFORMATION_TABLE_NAME +" t1 left join (" +
    		"Select count(t2.id) as total,t2."+FOLDERID+" from " +
    		FILE_INFORMATION_TABLE_NAME +" t2 where t2."+DELETESTATUS+"=0 group by t2."+FOLDERID+") t3 on "
    		+" t1.id=t3."+FOLDERID+" where t1."+DELETESTATUS+"=?";

}
