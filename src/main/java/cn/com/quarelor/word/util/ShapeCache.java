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

    public SparseArray<ShapesHistory> findAll() {
        return pages;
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
