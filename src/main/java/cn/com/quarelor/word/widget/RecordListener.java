package cn.com.quarelor.word.widget;

import java.io.File;

/**
 * 录音的播放和管理
 */
public interface RecordListener {

    void finishRecord(String path, String fileName, String time);

    void startPaly();

    void delete();

    void setCurrentRecord(RecordWidget record);

    boolean isPalying();

    boolean isFinish();

    boolean isPause();

    void pause();

    void continuePlay();

    void stop();

    File currentPath();
}
