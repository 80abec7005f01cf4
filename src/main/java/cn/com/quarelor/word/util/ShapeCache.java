package cn.com.quarelor.word.util;

import android.util.SparseArray;

import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.ShapesHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前文档每一页的笔迹历史和文档的附件
 */
public class ShapeCache {

    private final SparseArray<ShapesHistory> pages = new SparseArray<ShapesHistory>();
    private final List<AttachObject> attachs = new ArrayList<AttachObject>();

    public void put(int page, ShapesHistory history) {
        pages.put(page, history);
    }

    /** 某页的历史；没有时新建一个空的 */
    public ShapesHistory get(int page) {
        ShapesHistory history = pages.get(page);
        if (history == null) {
            history = new ShapesHistory();
            pages.put(page, history);
        }
        return history;
    }

    /** 所有页的历史，页码从 0 起连续：未显示过的页是空的历史 */
    public SparseArray<ShapesHistory> findAll() {
        int last = pages.size() == 0 ? -1 : pages.keyAt(pages.size() - 1);
        for (int page = 0; page < last; page++) {
            get(page);
        }
        return pages;
    }

    /** 删除一页：其后各页的历史前移一页 */
    public void remove(int page) {
        pages.remove(page);
        SparseArray<ShapesHistory> kept = pages.clone();
        pages.clear();
        for (int i = 0; i < kept.size(); i++) {
            int key = kept.keyAt(i);
            pages.put(key > page ? key - 1 : key, kept.valueAt(i));
        }
    }

    public void addResource(AttachObject attach) {
        attachs.add(attach);
    }

    public void delResource(AttachObject attach) {
        attachs.remove(attach);
    }

    public List<AttachObject> getAttachs() {
        return attachs;
    }
}
