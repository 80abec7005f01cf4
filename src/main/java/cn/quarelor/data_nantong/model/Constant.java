/*
 * String keys shared across the app; all but KEY_REMOTEVALUE are non-final, so code can reassign
 * them at run time.
 */
package cn.quarelor.data_nantong.model;

public class Constant {

	public static String User_id = "user_id";

	public static final String KEY_REMOTEVALUE = "key_remotevaleu";
	public static String typeId = "typeId";
	public static String Child_id = "child_id";
	public static String Child_name = "child_name";
	public static String Fav_classname = "Fav_classname";
	public static String Fav_areaname = "Fav_areaname";
	public static String Fav_projectname = "Fav_projectname";
	public static String Child_type = "child_type";

}
