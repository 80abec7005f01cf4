/*
 * Reads and writes file records through the shared DatabaseHelper, turning each cursor row into a
 * FileObject. Dates are stored as text in the yyyy-MM-dd HH:mm:ss pattern and parsed back on read.
 * Ids are ints in the table but strings on FileObject. getInstance hands out one lazily created
 * instance.
 */
package cn.com.quarelor.word.database.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.quarelor.word.database.CreateDbConstants;
import cn.com.quarelor.word.database.DatabaseHelper;
import cn.com.quarelor.word.database.intf.FileDatabaseInterf;
import cn.com.quarelor.word.model.FileObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件信息表(FILE_INFORMATION)的读写
 */
public class FileDatabaseImpl implements FileDatabaseInterf {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static FileDatabaseImpl INSTANCE = null;
    /**
     * Taken once when the instance is built; every query and update goes through it.
     */
    private DatabaseHelper dbHelper = DatabaseHelper.getInstance();

    public static FileDatabaseImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FileDatabaseImpl();
        }
        return INSTANCE;
    }

    private FileDatabaseImpl() {
    }

    /**
     * 文件夹中某一模式的文件
     */
    @Override
    public List<FileObject> getAllFilesByFolderId(long folderId, int mode) {
        // The query text comes from CreateDbConstants. The folder id and the mode fill its two
        // placeholders, in that order. An empty result gives an empty list, never null.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(CreateDbConstants.QUERY_FOLDER_SQL,
                new String[]{String.valueOf(folderId), String.valueOf(mode)});
        List<FileObject> files = new ArrayList<FileObject>();
        while (cursor.moveToNext()) {
            files.add(getFileObject(cursor));
        }
        cursor.close();
        return files;
    }

    /**
     * 按文件名和模式查找文件，没有时返回 null
     */
    @Override
    public FileObject getFileByFolderId(String name, int mode) {
        Cursor cursor = dbHelper.quertMutData(CreateDbConstants.FILE_INFORMATION_TABLE_NAME,
                CreateDbConstants.NAME, name, CreateDbConstants.MODE, String.valueOf(mode));
        // Only the first matching row is used; any further matches are ignored.
        FileObject file = cursor.moveToNext() ? getFileObject(cursor) : null;
        cursor.close();
        return file;
    }

    @Override
    public long insertOneFileToDatabase(FileObject file) {
        // A new formatter is made on every call, because SimpleDateFormat keeps mutable parsing
        // state and is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        ContentValues values = new ContentValues();
        values.put(CreateDbConstants.TITLE, file.getFileTitle());
        values.put(CreateDbConstants.NAME, file.getTrueName());
        values.put(CreateDbConstants.MODE, file.getMode());
        // 没有文件夹的文件其 folder_id 为空串，按原样保存
        values.put(CreateDbConstants.FOLDERID, file.getFolderId());
        // A missing create date becomes the current time, and a missing last-modify date falls
        // back to the create date. Both columns are therefore always filled.
        Date created = file.getCreateDate() != null ? file.getCreateDate() : new Date();
        values.put(CreateDbConstants.CREATETIME, format.format(created));
        values.put(CreateDbConstants.LASTMODIFYTIME, format.format(
                file.getLastModifyDate() != null ? file.getLastModifyDate() : created));
        return dbHelper.insertData(CreateDbConstants.FILE_INFORMATION_TABLE_NAME, values);
    }

    @Override
    public void updateFileName(int pos, String name) {
        // Writes the new name into the title column of the row whose id equals pos.
        dbHelper.updateData(CreateDbConstants.FILE_INFORMATION_TABLE_NAME, CreateDbConstants.TITLE, name,
                CreateDbConstants.ID, String.valueOf(pos));
    }

    /**
     * 标记删除(1)或恢复(0)
     */
    @Override
    public void updateByFlag(int fileId, int flag) {
        dbHelper.updateData(CreateDbConstants.FILE_INFORMATION_TABLE_NAME, CreateDbConstants.DELETESTATUS,
                String.valueOf(flag), CreateDbConstants.ID, String.valueOf(fileId));
    }

    @Override
    public void deleteFile(int fileId) {
        dbHelper.deleteFromTable(CreateDbConstants.FILE_INFORMATION_TABLE_NAME, CreateDbConstants.ID,
                String.valueOf(fileId));
    }

    private FileObject getFileObject(Cursor cursor) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        // Columns are looked up by name, so their order in the query does not matter.
        FileObject file = new FileObject(cursor.getInt(cursor.getColumnIndex(CreateDbConstants.MODE)),
                cursor.getString(cursor.getColumnIndex(CreateDbConstants.FOLDERID)),
                cursor.getString(cursor.getColumnIndex(CreateDbConstants.TITLE)));
        file.setFileId(String.valueOf(cursor.getInt(cursor.getColumnIndex(CreateDbConstants.ID))));
        // Any nonzero status reads as deleted, not just 1.
        file.setDelete(cursor.getInt(cursor.getColumnIndex(CreateDbConstants.DELETESTATUS)) != 0);
        try {
            String created = cursor.getString(cursor.getColumnIndex(CreateDbConstants.CREATETIME));
            String modified = cursor.getString(cursor.getColumnIndex(CreateDbConstants.LASTMODIFYTIME));
            // A null column leaves that date null. If the create date fails to parse, the
            // last-modify date is skipped as well. A bad last-modify date still keeps the create
            // date that was already set.
            file.setCreateDate(created == null ? null : format.parse(created));
            file.setLastModifyDate(modified == null ? null : format.parse(modified));
        } catch (ParseException e) {
            // the dates stay unset
        }
        return file;
    }
}
