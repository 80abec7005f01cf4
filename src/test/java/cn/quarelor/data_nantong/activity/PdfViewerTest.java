/*
 * Drives SimplePdfActivity under Robolectric against PDF files built on the fly with PDFBox. The
 * tests check page navigation and the page label, failure on a missing file, blank pages added and
 * deleted together with their shapes, and closing while page work is still pending. startViewer
 * writes a temporary PDF of empty pages and launches the viewer with its path and a display name.
 * open also waits until the displayed PageView has a draw view. Two tests queue AsyncTask work in
 * a list so the test decides when, and in what order, page work finishes.
 */
package cn.quarelor.data_nantong.activity;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.view.MuPDFView;
import cn.com.quarelor.word.view.PageView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    /**
     * Returns only once the displayed page has a draw view, so callers can read the label and page
     * views at once.
     */
    public static SimplePdfActivity open(int pages) throws Exception {
        final SimplePdfActivity viewer = startViewer(pages);
        // the first page is shown once its size is known
        waitFor("first page", () -> ((PageView) viewer.readerView.getDisplayedView()).getDrawView() != null);
        return viewer;
    }

    private static SimplePdfActivity startViewer(int pages) throws Exception {
        // Every call writes a new temporary file, and each PDPage is empty, so every page renders
        // blank.
        File pdf = File.createTempFile("doc", ".pdf");
        PDDocument document = new PDDocument();
        for (int i = 0; i < pages; i++) {
            document.addPage(new PDPage());
        }
        // The document is saved and closed before the activity starts, so the viewer always reads
        // a complete file.
        document.save(pdf);
        document.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimplePdfActivity.class);
        // The viewer takes the file from localPath and the title from pdfName; the missing-file
        // test sets only localPath.
        intent.putExtra("localPath", pdf.getAbsolutePath());
        intent.putExtra("pdfName", "月报");
        return start(SimplePdfActivity.class, intent);
    }

    /**
     * The page title reads as current page over total, for example "1/2" on the first of two
     * pages.
     */
    private static String label(SimplePdfActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.page_title)).getText().toString();
    }

    @Test
    public void pagesThroughATwoPageDocument() throws Exception {
        SimplePdfActivity viewer = open(2);
        assertEquals("1/2", label(viewer));
        assertEquals("月报", ((TextView) viewer.findViewById(R.id.file_name)).getText().toString());
        // no temp save, delete or eraser for a file without a folder or an upload address
        for (int id : new int[] {R.id.btn_temp_save, R.id.btn_recycle, cn.quarelor.data_yancheng.R.id.earse}) {
            assertEquals(View.GONE, viewer.findViewById(id).getVisibility());
        }

        // Each arrow moves one page, and idle lets the posted work run before the label is read.
        viewer.findViewById(R.id.page_right).performClick();
        idle();
        assertEquals("2/2", label(viewer));
        viewer.findViewById(R.id.page_left).performClick();
        idle();
        assertEquals("1/2", label(viewer));

        // the user drags the seek bar to page 2
        SeekBar seek = (SeekBar) viewer.findViewById(R.id.seekBar);
        // The listener is called directly with fromUser true, as a drag would call it; progress 2
        // selects page 2 of 2, so the label becomes "2/2".
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2, true);
        idle();
        assertEquals("2/2", label(viewer));
        assertEquals(2, seek.getProgress());

        // the page is drawn from the document
        final MuPDFView page = (MuPDFView) viewer.readerView.getDisplayedView();
        // The page bitmap at index 1 is filled in later, so the test waits for it; its width must
        // then equal the displayed view's width.
        waitFor("page image", () -> page.backgroundBitmap()[1] != null);
        assertEquals(viewer.readerView.getDisplayedView().getWidth(), page.backgroundBitmap()[1].getWidth());

        // back closes the viewer
        viewer.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void missingFileIsToldAndClosesTheViewer() {
        // The path names a file that does not exist, so start must return an activity that is
        // already finishing and has shown the failure toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimplePdfActivity.class);
        intent.putExtra("localPath", new File("missing.pdf").getAbsolutePath());
        SimplePdfActivity viewer = start(SimplePdfActivity.class, intent);
        assertTrue(viewer.isFinishing());
        assertEquals("打开文件失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedBlankPageShowsLastAndOnlyItCanBeDeleted() throws Exception {
        SimplePdfActivity viewer = open(2);
        // Two blank pages added after two document pages give four pages in all, and the viewer
        // shows the last one, "4/4".
        viewer.addNewFile();
        viewer.addNewFile();
        idle();
        assertEquals("4/4", label(viewer));
        // The shape cache is indexed by page position, so indexes 2 and 3 are the two added blank
        // pages.
        ShapeCache cache = ToolBox.getInstance().getShapeCache();
        cache.get(2).addShape(new MoveText(Color.BLUE, 28));
        MoveText last = new MoveText(Color.RED, 28);
        cache.get(3).addShape(last);
        // Deleting page 0, which comes from the document, leaves the count at 4; only added pages
        // can be deleted.
        viewer.readerView.deletePage(0);
        assertEquals(4, viewer.readerView.getAdapter().getCount());
        // Deleting page 2, the first blank page, drops the count to 3. The blue shape is dropped,
        // and the red shape from page 3 moves down to index 2.
        viewer.readerView.deletePage(2);
        idle();
        assertEquals(3, viewer.readerView.getAdapter().getCount());
        assertEquals("3/3", label(viewer));
        // the deleted page's shapes go, the later page's move down with it, a new page is blank
        assertEquals(Arrays.asList(last), cache.get(2).getShapes());
        viewer.addNewFile();
        idle();
        // A page added after the deletion must not pick up shapes left at its index.
        assertTrue(viewer.readerView.getCurrentShapes().getShapes().isEmpty());
    }

    @Test
    public void backWhileThePageIsDrawnClosesWithoutAnError() throws Exception {
        // the page tasks wait until the test runs them: the first page's drawing runs after back
        final List<Runnable> tasks = new ArrayList<>();
        // The executor is replaced before the viewer starts, so the first page's tasks are queued
        // too.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        final SimplePdfActivity viewer = startViewer(60);
        // Queued tasks run only while the first page is not yet shown, so any tasks queued after
        // that stay pending until after back.
        waitFor("first page", () -> {
            boolean shown = ((PageView) viewer.readerView.getDisplayedView()).getDrawView() != null;
            if (!shown) {
                runAll(tasks);
            }
            return shown;
        });
        viewer.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(viewer.isFinishing());
        // The pending work runs after the activity is finishing; the test passes only if none of
        // it throws.
        runAll(tasks);
        idle();
    }

    @Test
    public void pageViewReusedBeforeItsSizeIsKnownShowsTheNewerPage() throws Exception {
        SimplePdfActivity viewer = open(6);
        final List<Runnable> tasks = new ArrayList<>();
        // The executor is replaced after open, so only the tasks from the two getView calls below
        // are captured.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        cn.com.quarelor.word.adapter.MuPDFPageAdapter adapter =
                (cn.com.quarelor.word.adapter.MuPDFPageAdapter) viewer.readerView.getAdapter();
        // The view built for page 4 is passed back as the convertView for page 5 before its size
        // is known, which queues two size tasks: index 0 for page 4 and index 1 for page 5.
        View view = adapter.getView(4, null, viewer.readerView);
        adapter.getView(5, view, viewer.readerView);
        assertEquals(2, tasks.size());
        // the newer page's size is known first
        tasks.remove(1).run();
        idle();
        tasks.remove(0).run();
        idle();
        assertEquals(5, ((PageView) view).getPage());
    }

    /**
     * Runs tasks in queue order until the list is empty, including any tasks queued by tasks
     * already run.
     */
    private static void runAll(List<Runnable> tasks) {
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
    }
}
