/*
 * Decides from the parsed version map whether a newer build exists and, if so, offers the update
 * in a dialog. The map needs a numeric version and a url. Only the positive button starts the
 * download through DownloadUpdateButtonListener; the negative button just closes the dialog.
 */
package cn.quarelor.data_nantong.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import cn.quarelor.data_nantong.update.DownloadUpdateButtonListener;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.quarelor.data_yancheng.R;

import java.util.HashMap;

/**
 * 比较服务器的版本和已安装的版本，有新版本时询问用户，同意后下载并安装
 */
public class UpdateManager {

    private final Context mContext;
    /**
     * Keys read here are version and url, in the form ParseXmlService produces.
     */
    private final HashMap<String, String> mHashMap;

    public UpdateManager(Context context, HashMap<String, String> hashMap) {
        mContext = context;
        mHashMap = hashMap;
    }

    /** 有新版本时显示更新对话框，返回是否有新版本 */
    public boolean checkUpdate() {
        if (!isUpdate()) {
            return false;
        }
        new TwDialogBuilder(mContext).setTitle(R.string.app_update)
                .setMessage(R.string.soft_update_info)
                .setPositiveButton(R.string.now_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The url is read when the button is pressed, so it comes from the map at
                        // that moment.
                        new DownloadUpdateButtonListener(mContext, mHashMap.get("url")).update();
                    }
                })
                .setNegativeButton(R.string.next_update, null).create().show();
        // True means only that the dialog was shown, not that the user accepted.
        return true;
    }

    private boolean isUpdate() {
        // A null map or a missing version or url means no update.
        if (mHashMap == null || mHashMap.get("version") == null || mHashMap.get("url") == null) {
            return false;
        }
        try {
            int versionCode = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionCode;
            // Whole numbers are compared with the installed versionCode: a version of 12 against
            // 11 offers the update, and 11 does not. A value like 1.2 fails to parse and counts as
            // no update.
            return Integer.parseInt(mHashMap.get("version")) > versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
