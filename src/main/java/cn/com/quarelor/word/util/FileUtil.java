/*
 * Adds helpers on top of the inherited file utilities. downFile and the one-path writeStringToFile
 * come from the parent class.
 */
package cn.com.quarelor.word.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SDK 的文件工具：在应用的文件工具上加上资源复制、按文件下载和删除
 */
public class FileUtil extends cn.quarelor.data_nantong.util.FileUtil {

    /** 把 assets 中的文件复制到目录 dir 下 */
    public static File getFileFromAsset(Context context, String dir, String assetName) {
        // A null dir falls back to the app's private files directory. An existing file of that
        // name is overwritten.
        File target = new File(dir != null ? dir : context.getFilesDir().getAbsolutePath(), assetName);
        target.getParentFile().mkdirs();
        try {
            InputStream in = context.getAssets().open(assetName);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            LogUtil.e("FileUtil", e.toString());
        }
        // The file is returned even when the copy failed, so it may be missing or partial.
        return target;
    }

    public static boolean downFile(String url, File target) {
        // Splits the target into its directory and name for the parent's three-argument downFile.
        return downFile(url, target.getParent(), target.getName());
    }

    public static void writeStringToFile(String dir, String fileName, String content) throws IOException {
        // The folder is created first so the write does not fail on a missing directory.
        createFolder(dir);
        writeStringToFile(new File(dir, fileName).getAbsolutePath(), content);
    }

    public static void deleteFile(String path) {
        // A null path is ignored, and the result of delete is not checked.
        if (path != null) {
            new File(path).delete();
        }
    }
}
