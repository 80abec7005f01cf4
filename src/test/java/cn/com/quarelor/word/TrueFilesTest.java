/*
 * Checks that annotation shapes put into the shared shape cache survive a save and a read through
 * TrueManager, and that exporting from the PDF viewer writes an added page together with its ink.
 * The first test fills cache pages 0 and 5 and saves everything under one document key. It then
 * reads each page back and compares shapes by their JSON form. The second test opens the viewer,
 * adds a page, draws on it and loads the exported file with PDFBox. Both tests reach the cache
 * through the ToolBox singleton and need external storage to report as mounted.
 */
package cn.com.quarelor.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;

import cn.com.quarelor.word.model.LinePointF;
import cn.com.quarelor.word.model.Page;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.RemovedShape;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.util.TrueManager;
import cn.quarelor.data_nantong.activity.PdfViewerTest;
import cn.quarelor.data_nantong.activity.SimplePdfActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Annotations saved to .true files and read back, and the document exported as a PDF. */
@RunWith(RobolectricTestRunner.class)
public class TrueFilesTest {

    /**
     * Runs before every test, because both tests write their files under the storage folders.
     */
    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds a SuperLine from flat x,y pairs, giving every point and the line a width of 4, so
     * line(RED, 10,20, 50,60, 90,40) yields three points. The values must come in an even count.
     */
    private static SuperLine line(int color, float... xy) {
        List<LinePointF> points = new ArrayList<LinePointF>();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new LinePointF(xy[i], xy[i + 1], 4));
        }
        return new SuperLine(points, color, 4);
    }

    /**
     * Builds a blue MoveText of size 28 placed at x,y in a 200 by 40 box, with the remaining
     * setText arguments left empty or zero.
     */
    private static MoveText text(String value, float x, float y) {
        MoveText text = new MoveText(Color.BLUE, 28);
        text.setText(value, x, y, 200, 40, "", 0, 0);
        return text;
    }

    @Test
    public void shapesOfTheShownPagesComeBackEqual() throws Exception {
        ShapeCache cache = new ShapeCache();
        // saveAllPage takes only a document key, so the shapes reach it through this cache
        // installed in the ToolBox singleton.
        ToolBox.getInstance().setShapeCache(cache);
        SuperLine ink = line(Color.RED, 10, 20, 50, 60, 90, 40);
        cache.get(0).addShape(ink);
        cache.get(0).addShape(text("增长较快", 100, 200));
        // pages 1 and 6 of six were shown, pages 2 to 5 never
        SuperLine erased = line(Color.BLACK, 5, 5, 30, 30);
        cache.get(5).addShape(erased);
        // The RemovedShape records that `erased` was wiped, which is why page index 5 is expected
        // to come back holding only `kept`.
        cache.get(5).addShape(new RemovedShape(Arrays.<Shape>asList(erased)));
        SuperLine kept = line(Color.GREEN, 70, 80, 120, 160);
        cache.get(5).addShape(kept);

        new TrueManager().saveAllPage("doc-1");

        // Read shapes are new objects, so the checks below compare their obj2Json strings instead
        // of references.
        ShapesHistory first = TrueManager.readTurePage("doc-1", 0);
        // Page 0 comes back with both shapes in the order they were added: the ink line first,
        // then the text.
        assertEquals(2, first.getShapes().size());
        assertEquals(ink.obj2Json().toString(), first.getShapes().get(0).obj2Json().toString());
        assertEquals("增长较快", ((MoveText) first.getShapes().get(1)).getText());
        // read for a view of the display's size, the same shapes come back
        android.util.DisplayMetrics display = cn.com.quarelor.word.activity.MyApplication.getDispalyMetrics();
        ShapesHistory sized = TrueManager.readTurePage("doc-1", 0, new android.graphics.Point(display.widthPixels, display.heightPixels));
        assertEquals(ink.obj2Json().toString(), sized.getShapes().get(0).obj2Json().toString());
        ShapesHistory sixth = TrueManager.readTurePage("doc-1", 5);
        // The cache held three entries here, but the erased line and its removal record drop out,
        // leaving one.
        assertEquals(1, sixth.getShapes().size());
        assertEquals(kept.obj2Json().toString(), sixth.getShapes().get(0).obj2Json().toString());
    }

    @Test
    public void exportWritesTheDocumentAndAddedPagesWithTheirInk() throws Exception {
        // With three pages expected after one is added, the document opened here has two, and
        // addNewFile puts the new page at index 2.
        SimplePdfActivity viewer = PdfViewerTest.open(2);
        viewer.addNewFile();
        ToolBox.getInstance().getShapeCache().get(2).addShape(line(Color.RED, 10, 10, 100, 100));
        File dir = new File(TrueManager.getFolderPath("temp"));
        String exported = viewer.toExpert(dir.getAbsolutePath(), true);
        PDDocument pdf = PDDocument.load(new File(exported));
        assertEquals(3, pdf.getNumberOfPages());
        // The added page must list at least one named XObject in its resources, which the test
        // takes as the sign that its ink was drawn in.
        assertTrue(pdf.getPage(2).getResources().getXObjectNames().iterator().hasNext());
        pdf.close();
    }
}
