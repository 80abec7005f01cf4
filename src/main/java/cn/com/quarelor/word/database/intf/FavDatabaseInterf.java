/*
 * Declares storage operations for favourites tied to a file: insert, retitle, delete by id, list
 * per file id, and a check by file id and page.
 */
package cn.com.quarelor.word.database.intf;

import cn.com.quarelor.word.model.FavFileObject;

import java.util.List;

public interface FavDatabaseInterf {
	
	public long insertOneFavInfoToDatabase(FavFileObject favFileObject); 
	
	public void updateOneFavTitleByFavObj(FavFileObject favFileObject);
	
	public void deleteOneFavInfoFromDatabaseByFid(int fid);
	
	public List<FavFileObject> getAllFavInfoByFileId(int fileId);
	
	public boolean isFaved(int fileId, int page);
}
