/*
 * Resolves an attachment to a local file. Missing attachment data and an existing file are both
 * answered at once on the calling thread. Otherwise the download runs on the app executor, and the
 * result is posted back to the main thread.
 */
package cn.com.quarelor.word.util;

import android.os.Handler;
import android.os.Looper;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.AttachObject;

import java.io.File;

/**
 * 附件下载：本地已有时直接返回，否则从附件地址下载到目录中
 */
public class AttachDowner {

    public interface AttachDownerListener {
        void attachDownBegin();

        void attachDownFinish(boolean isSucessed, String attachPath);
    }

    public static void downloadAttach(final AttachDownerListener listener, final AttachObject attach,
                                      final String dir) {
        // These early returns send no begin callback; only a real download reports attachDownBegin
        // first.
        if (attach == null || attach.getFilename() == null) {
            listener.attachDownFinish(false, null);
            return;
        }
        final File target = new File(dir, attach.getFilename());
        if (target.exists()) {
            listener.attachDownFinish(true, target.getAbsolutePath());
            return;
        }
        listener.attachDownBegin();
        final Handler handler = new Handler(Looper.getMainLooper());
        MyApplication.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // An empty file counts as a failure even when downFile reports success. The path
                // is passed back in either case.
                final boolean ok = FileUtil.downFile(attach.getFileurl(), target) && target.length() > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.attachDownFinish(ok, target.getAbsolutePath());
                    }
                });
            }
        });
    }
}
