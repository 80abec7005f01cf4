/*
 * Manages folders in FOLDER_INFORMATION through the shared DatabaseHelper. It creates, renames,
 * marks deleted or restored through delete_status, removes a folder together with its file rows,
 * lists folders with file counts, and seeds initial folders. Like the favorites class, it is a
 * single lazily created instance whose helper field needs the application context. Inserts go
 * through the helper's generic insertData, while updates and deletes call SQLiteDatabase directly
 * with the id bound as a string.
 */
package cn.com.quarelor.word.database.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.quarelor.word.database.CreateDbConstants;
import cn.com.quarelor.word.database.DatabaseHelper;
import cn.com.quarelor.word.database.intf.FolderDatabaseInterf;
import cn.com.quarelor.word.model.FolderObject;

import java.util.ArrayList;
import java.util.List;

public class FolderDatebaseImpl implements FolderDatabaseInterf{
	
	private static FolderDatebaseImpl INSTANCE = null;
	private DatabaseHelper dbHelper = DatabaseHelper.getInstance();
    
    public static FolderDatebaseImpl getInstance(){
    	if (INSTANCE == null)
		{
			INSTANCE = new FolderDatebaseImpl();
		}
		return INSTANCE;
    }
    
    private FolderDatebaseImpl(){
    	
    }
	
    /**
     *	插入文件夹
     */
	@Override
	public long insertFolder(String name) {
		
		ContentValues values = new ContentValues();
		values.put(CreateDbConstants.NAME, name);
		return dbHelper.insertData(CreateDbConstants.FOLDER_INFORMATION_TABLE_NAME, values);
		
	}
	
	/**
	 *	更新文件夹名字
	 */

	@Override
	public void updateFolderName(long id, String name) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CreateDbConstants.NAME, name);
        // Updates only the name of the row whose id matches; an unknown id changes nothing.
        db.update(CreateDbConstants.FOLDER_INFORMATION_TABLE_NAME, values, CreateDbConstants.ID + " = ? ", new String[] { String.valueOf(id) });
		
	}
	
	/**
	 * 删除文件夹,同时删除其中的文件信息
	 */

	@Override
	public void deleteFoler(long id) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes the folder row, then every FILE_INFORMATION row whose folder_id equals the id,
		// whatever its delete_status.
		db.delete(CreateDbConstants.FOLDER_INFORMATION_TABLE_NAME, CreateDbConstants.ID + " = ? ", new String[] { String.valueOf(id) });
		db.delete(CreateDbConstants.FILE_INFORMATION_TABLE_NAME, CreateDbConstants.FOLDERID + " = ?", new String[] { String.valueOf(id) });
		
	}
	
	/**
	 * 更新文件夹的状态,删除／恢复
	 */

	@Override
	public void updateFolder(long id, int flag) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
        // findAll(flag) lists folders whose delete_status equals flag, so the value written here
        // decides which list a folder appears in.
        values.put(CreateDbConstants.DELETESTATUS, flag);
        db.update(CreateDbConstants.FOLDER_INFORMATION_TABLE_NAME, values, CreateDbConstants.ID + " = ? ", new String[] { String.valueOf(id) });
		
	}
	
	/**
	 *	返回文件夹列表
	 */
	@Override
	public List<FolderObject> findAll(int flag) {
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		/**
		 select a.id 文件夹id, a.name 文件夹名字, b.total 文件数量 from 文件夹表 a
		 left join
		 (select count(id) as total,folder_id from 文件信息表 where delete_status = 0 group by folder_id)   <---这里是一个子查询，让b为文件夹各文件的数量。
		 b
		 on a.id = b.folder_id where a.delete_status = ?  <--这个是指是否查询出被删除的文件的信息。
		*/
		String sql = CreateDbConstants.QUERY_TABLE_FOLDER_SQL;
		// The single argument binds t1.delete_status in QUERY_TABLE_FOLDER_SQL.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(flag)});
		List<FolderObject> folders = new ArrayList<FolderObject>();
        while(cursor.moveToNext()){
        	FolderObject folderObject = new FolderObject();
        	// Columns are read by position: 0 is the folder id, 1 the name, 2 the total from the
        	// joined count.
        	folderObject.setFolderId(cursor.getLong(0));
        	folderObject.setFolderTitle(cursor.getString(1));
        	// Because of the left join, total is NULL for a folder that has no undeleted files.
        	folderObject.setCount(cursor.getInt(2));
        	folders.add(folderObject);
        }
        
        cursor.close();
		return folders;
	}

    /**
     * 插入初始文件夹,返回第一个文件夹的id
     */
    @Override
    public long init(String... FolderName){
        // Returns the id of the first name's row: 0 when no names are passed, or -1 if that first
        // insert fails. Example: init("A", "B") inserts both rows and returns A's id.
        long id = 0;
        int i =0;
        for(String s :FolderName){
            ContentValues values = new ContentValues();
            values.put(CreateDbConstants.NAME, s);
            if (i ==0){
                id =dbHelper.insertData(CreateDbConstants.FOLDER_INFORMATION_TABLE_NAME, values);
            } else {
                dbHelper.insertData(CreateDbConstants.FOLDER_INFORMATION_TABLE_NAME, values);
            }
            i++;
        }

        return id;
    }

}
