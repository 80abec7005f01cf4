/*
 * Builds a PDF of pageCount pages. Leading pages are imported from the source file as far as it
 * has them. The rest are blank pages sized like the source's first page, or A4 when there is no
 * source. Each page then gets the shapes stored under its index in ToolBox's shape cache, laid
 * over it as one transparent image. Any exception is logged and makes generatePdf return false.
 */
package cn.com.quarelor.word.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.tools.ToolBox;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * 导出 PDF：文档的页和新增的空白页，每页画上该页的笔迹
 */
public class ExpertUtil {

    /**
     * @param source    原 PDF 文件，可以不存在(全部为新增页)
     * @param target    导出的 PDF 文件
     * @param pageCount 总页数(包括新增页)
     * @return 是否导出成功
     */
    public static boolean generatePdf(String source, String target, int pageCount) {
        PDDocument src = null;
        PDDocument out = new PDDocument();
        try {
            if (source != null && new File(source).exists()) {
                src = PDDocument.load(new File(source));
            }
            int srcPages = src == null ? 0 : src.getNumberOfPages();
            // For example, a 3-page source with pageCount 5 imports pages 0 to 2 and adds blank
            // pages 3 and 4. With pageCount 2, the third source page is left out.
            PDRectangle blankSize = srcPages > 0 ? src.getPage(0).getMediaBox() : PDRectangle.A4;
            for (int i = 0; i < pageCount; i++) {
                PDPage page;
                if (i < srcPages) {
                    page = out.importPage(src.getPage(i));
                } else {
                    page = new PDPage(blankSize);
                    out.addPage(page);
                }
                // Drawn after the page is in the output document, because the image and the
                // content stream are created in out.
                drawAnnotations(out, page, i);
            }
            new File(target).getParentFile().mkdirs();
            out.save(target);
            return true;
        } catch (Exception e) {
            LogUtil.e("ExpertUtil", e.toString());
            return false;
        } finally {
            // out is closed before src. Imported pages can share resources with src, so src stays
            // open until out has been saved.
            close(out);
            close(src);
        }
    }

    /** 把某页未擦除的笔迹画成透明图片，铺满该页 */
    private static void drawAnnotations(PDDocument out, PDPage page, int index) throws Exception {
        ShapeCache cache = ToolBox.getInstance().getShapeCache();
        Point size = ToolBox.getInstance().getSize();
        // Pages with no cache entry, or with no page size set yet, keep their original content.
        if (cache == null || size == null || cache.findAll().get(index) == null) {
            return;
        }
        ShapesHistory history = cache.findAll().get(index);
        // The overlay is drawn at the on-screen page size with scale 1 and is later stretched to
        // the page's media box.
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        boolean drawn = false;
        for (Shape shape : history.getShapes()) {
            // Erased shapes are skipped; the text shape and the stamps are always drawn.
            if (!shape.isErased()) {
                shape.draw(canvas, 1f);
                drawn = true;
            }
        }
        if (history.getTextShape() != null) {
            history.getTextShape().draw(canvas, 1f);
            drawn = true;
        }
        for (StampShape stamp : history.getStamps()) {
            stamp.draw(canvas, 1f);
            drawn = true;
        }
        // With nothing drawn, no image is added, so the page carries no empty overlay.
        if (!drawn) {
            return;
        }
        int[] pixels = new int[size.x * size.y];
        bitmap.getPixels(pixels, 0, size.x, 0, 0, size.x, size.y);
        BufferedImage image = new BufferedImage(size.x, size.y, BufferedImage.TYPE_INT_ARGB);
        // Both sides hold packed ARGB ints, so the pixels copy across without conversion.
        image.setRGB(0, 0, size.x, size.y, pixels, 0, size.x);
        PDImageXObject xObject = LosslessFactory.createFromImage(out, image);
        PDRectangle box = page.getMediaBox();
        // APPEND places the overlay above the existing content. The last flag resets the graphics
        // state so the source page's transforms do not shift the image.
        PDPageContentStream stream = new PDPageContentStream(out, page, PDPageContentStream.AppendMode.APPEND, true, true);
        stream.drawImage(xObject, box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
        stream.close();
    }

    private static void close(PDDocument document) {
        try {
            if (document != null) {
                document.close();
            }
        } catch (Exception e) {
            LogUtil.e("ExpertUtil", e.toString());
        }
    }
}
