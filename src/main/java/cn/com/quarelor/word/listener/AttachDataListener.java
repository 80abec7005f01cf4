/*
 * Callbacks for attachment work: attachments being added, one file finishing its download, and the
 * attachment list arriving.
 */
package cn.com.quarelor.word.listener;

import cn.com.quarelor.word.shapes.AttachObject;

import java.util.List;

/**
 * 附件数据的监听
 */
public interface AttachDataListener {
    void addAttachs();

    void attachFileDownLoaded(AttachObject attach, boolean success);

    void attachDataDownloaded(List<AttachObject> attachs);
}
