/*
 * Process-wide holder for drawing state. A single lazily created instance owns the current Tool
 * and the shared Paint objects that tools draw with. It also holds per-document state: the shape
 * cache, the PDF core, the page size and the mode. createTool gives every tool a reference back to
 * this instance, and close replaces the document state when a document ends. The static drawRectf
 * is shared by all callers and grows through compareRect.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.artifex.mupdflib.MuPDFCore;

import org.json.JSONObject;

import cn.com.quarelor.word.util.ShapeCache;

/**
 * 工具箱：当前工具、共享的画笔和当前文档的状态
 */
public class ToolBox {

    /**
     * ERASER has no tool class of its own; LineTool serves it.
     */
    public enum ToolName {
        LINE, TEXT, RECT, TEXT_RECT, ERASER
    }

    /** 当前笔迹的范围框 */
    public static RectF drawRectf = new RectF();

    private static ToolBox instance;

    private Tool currentTool;
    private final Paint drawPaint = new Paint();
    private final Paint drawSelectedPaint = new Paint();
    private final Paint eraserPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint prePaint = new Paint();
    private final Paint selectPaint = new Paint();
    private final Paint selectContentPaint = new Paint();
    private final Paint dottedLinePaint = new Paint();
    /**
     * Read only in initPaints, so a later change through the setter does not resize drawPaint or
     * drawSelectedPaint.
     */
    private int superPenWidth = 4;

    private ShapeCache shapeCache;
    private int mode;
    private String currentFolder;
    private String currentFolername;
    private String errorPicPath;
    private MuPDFCore pdfCore;
    private Point size;
    private JSONObject pagesTrueJson;

    private ToolBox() {
        // Paints are configured before the first tool is created, since each tool receives this
        // instance.
        initPaints();
        currentTool = createTool(ToolName.LINE);
    }

    /**
     * Synchronized so that two threads asking at once cannot build two instances.
     */
    public static synchronized ToolBox getInstance() {
        if (instance == null) {
            instance = new ToolBox();
        }
        return instance;
    }

    private void initPaints() {
        // Common stroke settings for the line-drawing paints. textPaint and the filled
        // selectContentPaint are set up separately below.
        for (Paint paint : new Paint[] {drawPaint, drawSelectedPaint, eraserPaint, prePaint,
                selectPaint, dottedLinePaint}) {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        drawPaint.setColor(Color.BLACK);
        drawPaint.setStrokeWidth(superPenWidth);
        drawSelectedPaint.setColor(Color.argb(90, 30, 111, 217));
        // The selection highlight is 6 px wider than the pen, which makes it 10 px with the
        // default pen width of 4, so it extends past the stroke on both sides.
        drawSelectedPaint.setStrokeWidth(superPenWidth + 6);
        eraserPaint.setColor(Color.argb(120, 160, 160, 160));
        eraserPaint.setStrokeWidth(20);
        prePaint.setColor(Color.GRAY);
        prePaint.setStrokeWidth(2);
        selectPaint.setColor(Color.rgb(30, 111, 217));
        selectPaint.setStrokeWidth(2);
        // Dashes of 10 px with 6 px gaps mark the selection outline.
        selectPaint.setPathEffect(new DashPathEffect(new float[] {10, 6}, 0));
        selectContentPaint.setColor(Color.argb(40, 30, 111, 217));
        selectContentPaint.setStyle(Paint.Style.FILL);
        dottedLinePaint.setColor(Color.rgb(229, 57, 53));
        dottedLinePaint.setStrokeWidth(2);
        // Shorter dashes, 6 on and 4 off, set this red line apart from the blue selection outline.
        dottedLinePaint.setPathEffect(new DashPathEffect(new float[] {6, 4}, 0));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(28);
    }

    private Tool createTool(ToolName name) {
        switch (name) {
            case TEXT:
                return new TextTool(this, name);
            case RECT:
                return new RectangleTool(this, name);
            case TEXT_RECT:
                return new TextRectangleTool(this, name);
            default:
                // 橡皮擦与画笔一样记录手势的点
                return new LineTool(this, name);
        }
    }

    public Tool getCurrentTool() {
        return currentTool;
    }

    public void changeTool(ToolName name) {
        // Every switch builds a new tool, so any state held by the previous tool instance is
        // dropped.
        currentTool = createTool(name);
    }

    /** 扩大当前笔迹的范围框 */
    public static void compareRect(float x, float y) {
        // While the box has no area, isEmpty is true and the point reseeds the box. Once it has
        // both width and height, union stretches it to take in the point.
        if (drawRectf.isEmpty()) {
            drawRectf.set(x, y, x, y);
        } else {
            drawRectf.union(x, y);
        }
    }

    public Paint getDrawPaint() {
        return drawPaint;
    }

    public Paint getDrawSelectedPaint() {
        return drawSelectedPaint;
    }

    public Paint getEraserPaint() {
        return eraserPaint;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getPrePaint() {
        return prePaint;
    }

    public Paint getSelectPaint() {
        return selectPaint;
    }

    public Paint getSelectContentPaint() {
        return selectContentPaint;
    }

    public Paint getDottedLinePaint() {
        return dottedLinePaint;
    }

    public void setStrokeColor(int color) {
        // Only the pen paint changes; the eraser and selection paints keep their colors.
        drawPaint.setColor(color);
    }

    public void setStrokeWidth(int width) {
        // Touches only drawPaint and leaves superPenWidth unchanged.
        drawPaint.setStrokeWidth(width);
    }

    public int getSuperPenWidth() {
        return superPenWidth;
    }

    public void setSuperPenWidth(int superPenWidth) {
        this.superPenWidth = superPenWidth;
    }

    public ShapeCache getShapeCache() {
        return shapeCache;
    }

    public void setShapeCache(ShapeCache shapeCache) {
        this.shapeCache = shapeCache;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getCurrentFolder() {
        return currentFolder;
    }

    public void setCurrentFolder(String currentFolder) {
        this.currentFolder = currentFolder;
    }

    public void setCurrentFolername(String currentFolername) {
        this.currentFolername = currentFolername;
    }

    public String getErrorPicPath() {
        return errorPicPath;
    }

    public void setErrorPicPath(String errorPicPath) {
        this.errorPicPath = errorPicPath;
    }

    public MuPDFCore getPdfCore() {
        return pdfCore;
    }

    public void setPdfCore(MuPDFCore pdfCore) {
        this.pdfCore = pdfCore;
    }

    /**
     * Both accessors share the instance lock, so a size set on one thread is seen by readers on
     * another, such as the PDF export.
     */
    public synchronized Point getSize() {
        return size;
    }

    public synchronized void setSize(Point size) {
        this.size = size;
    }

    public void setPagesTrueJson(JSONObject pagesTrueJson) {
        this.pagesTrueJson = pagesTrueJson;
    }

    /** 关闭文档：释放文档相关的状态；仍在绘制的页面读到的是空的笔迹缓存 */
    public void close() {
        // Mode, errorPicPath and the paint settings are not reset here and carry over to the next
        // document.
        shapeCache = new ShapeCache();
        pdfCore = null;
        pagesTrueJson = null;
        currentFolder = null;
        currentFolername = null;
        size = null;
        // The tool goes back to LINE so the next document starts with the pen.
        currentTool = createTool(ToolName.LINE);
    }
}
