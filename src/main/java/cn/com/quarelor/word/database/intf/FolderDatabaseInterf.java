/*
 * Declares folder storage operations: list by mode, insert by name, a varargs init, flag and name
 * updates, and delete.
 */
package cn.com.quarelor.word.database.intf;

import cn.com.quarelor.word.model.FolderObject;

import java.util.List;

public interface FolderDatabaseInterf {
	
	public List<FolderObject> findAll(int mode);

	public long insertFolder(String folderName);
	
	public long init(String... source);

	public void updateFolder(long id, int flag);
	
	public void updateFolderName(long id, String name);

	public void deleteFoler(long id);

}
