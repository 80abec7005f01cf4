/*
 * Stores and reads page bookmarks in the FAVORITE table through the shared DatabaseHelper. It
 * turns a FavFileObject into ContentValues on insert and turns cursor rows back into FavFileObject
 * on read. A single lazily created instance holds the helper, so the application context must be
 * available before the first getInstance call here.
 */
package cn.com.quarelor.word.database.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.quarelor.word.database.CreateDbConstants;
import cn.com.quarelor.word.database.DatabaseHelper;
import cn.com.quarelor.word.database.intf.FavDatabaseInterf;
import cn.com.quarelor.word.model.FavFileObject;

import java.util.ArrayList;
import java.util.List;

public class FavDatabaseImpl implements FavDatabaseInterf {

    private static FavDatabaseImpl INSTANCE = null;
    /**
     * Set when the instance is built; DatabaseHelper.getInstance throws if the application context
     * is not ready.
     */
    private DatabaseHelper dbHelper = DatabaseHelper.getInstance();

    /**
     * 获得单例对象
     *
     * @return
     */
    public static FavDatabaseImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FavDatabaseImpl();
        }
        return INSTANCE;
    }

    private FavDatabaseImpl() {
    }

    @Override
    public long insertOneFavInfoToDatabase(FavFileObject favInfo) {
        ContentValues values = new ContentValues();
        // The forder column is not set, so it stays NULL, and id is generated by AUTOINCREMENT.
        values.put(CreateDbConstants.FILEID, favInfo.getFileId());
        values.put(CreateDbConstants.FPAGE, favInfo.getPage());
        values.put(CreateDbConstants.TITLE, favInfo.getTitle());
        values.put(CreateDbConstants.CREATETIME, favInfo.getCreateDate());
        return dbHelper.insertData(CreateDbConstants.FAVORITE_TABLE_NAME, values);
    }

    @Override
    public List<FavFileObject> getAllFavInfoByFileId(int fileId) {
        List<FavFileObject> list = new ArrayList<FavFileObject>();
        // Selects every column, because columns is null, for rows whose file_id equals the given
        // id, ordered by the create_time text descending.
        Cursor cursor = dbHelper.queryData(CreateDbConstants.FAVORITE_TABLE_NAME, null,
                CreateDbConstants.FILEID, fileId + "", CreateDbConstants.CREATETIME);
        while (cursor.moveToNext()) {
            list.add(getFavFileObject(cursor));
        }
        // Closed only after every row has been copied into the list; an unknown file id yields an
        // empty list.
        cursor.close();
        return list;
    }

    @Override
    public void deleteOneFavInfoFromDatabaseByFid(int fid) {
        // Matches the favorite's own row id (fid), not the file id.
        dbHelper.deleteFromTable(CreateDbConstants.FAVORITE_TABLE_NAME,
                CreateDbConstants.ID, fid + "");
    }

    @Override
    public void updateOneFavTitleByFavObj(FavFileObject newFavInfo) {
        // Changes only the title of the row whose id equals the object's fid.
        dbHelper.updateData(CreateDbConstants.FAVORITE_TABLE_NAME, CreateDbConstants.TITLE,
                newFavInfo.getTitle(), CreateDbConstants.ID, newFavInfo.getFid() + "");
    }

    /**
     * 根据游标对象获取收藏对象
     *
     * @param cursor
     * @return
     */
    private FavFileObject getFavFileObject(Cursor cursor) {
        FavFileObject favFileObject = new FavFileObject();
        // Columns are looked up by name, which works because queryData selects "*".
        favFileObject.setFid(cursor.getInt(cursor.getColumnIndex(CreateDbConstants.ID)));
        favFileObject.setFileId(cursor.getInt(cursor
                .getColumnIndex(CreateDbConstants.FILEID)));
        favFileObject.setPage(cursor.getInt(cursor
                .getColumnIndex(CreateDbConstants.FPAGE)));
        favFileObject.setCreateDate(cursor.getString(cursor.getColumnIndex(CreateDbConstants.CREATETIME)));
        favFileObject.setTitle(cursor.getString(cursor.getColumnIndex(CreateDbConstants.TITLE)));
        return favFileObject;

    }

    @Override
    public boolean isFaved(int fileId, int page) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] params = {String.valueOf(fileId), String.valueOf(page)};
        // A count query returns exactly one row, so the loop runs once. The result is true when at
        // least one bookmark exists for that file and page.
        Cursor cursor = db.rawQuery("select count(id) from FAVORITE where file_id =? and f_page = ?", params);
        boolean flag = false;
        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count >= 1) {
                flag = true;
            }
        }

        cursor.close();
        return flag;
    }

}
