/*
 * Declares storage operations for file records: list by folder id and mode, look up by name and
 * mode, insert, rename, flag update and delete.
 */
package cn.com.quarelor.word.database.intf;

import cn.com.quarelor.word.model.FileObject;

import java.util.List;

public interface FileDatabaseInterf {

	public List<FileObject> getAllFilesByFolderId(long folderId, int mode);

	public FileObject getFileByFolderId(String name, int mode);
	
	public long insertOneFileToDatabase(FileObject file);

	public void updateFileName(int pos, String name);
	
    public void updateByFlag(int fileId, int flag);
    
    public void deleteFile(int fileId);
}
