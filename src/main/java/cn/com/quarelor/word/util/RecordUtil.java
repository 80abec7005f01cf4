package cn.com.quarelor.word.util;

import cn.com.quarelor.word.activity.MyApplication;

import java.io.File;

/**
 * 录音和图片文件的存放路径
 */
public class RecordUtil {

    /** 文件夹 folder 下存放录音和图片的目录；没有存储卡时用应用的私有目录 */
    public static File getRecordBasePath(String folder) {
        String path = TrueManager.getFolderPath(folder);
        File dir = new File(path != null ? path : MyApplication.getContext().getFilesDir()
                + File.separator + folder, "record");
        dir.mkdirs();
        return dir;
    }

    /** 拍照的临时图片路径；没有存储卡时为 null */
    public static String tempPicPath() {
        String dir = TrueManager.getAttachTempPath();
        return dir == null ? null : dir + File.separator + "temp_pic.jpg";
    }
}
