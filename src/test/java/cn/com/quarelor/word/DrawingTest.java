/*
 * Robolectric tests that draw on a reader page with synthetic touch events and then inspect the
 * current page's shape history. Most tests open the viewer through openInDrawingMode, pick a tool
 * on the ToolBox singleton and feed strokes through stroke or press. The strokes cover ink,
 * eraser, text, box selection and the magnifier pad. Two tests build Line and SuperLine shapes
 * directly, with no activity, to check hit testing and per-point widths. Because ToolBox is shared
 * across calls, each test sets its tool before drawing.
 */
package cn.com.quarelor.word;

import static cn.quarelor.host.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import cn.com.quarelor.word.model.LinePointF;
import cn.com.quarelor.word.shapes.Line;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.RemovedShape;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.view.BigerView;
import cn.com.quarelor.word.view.DistinctView;
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.view.PageView;
import cn.com.quarelor.word.view.ReaderView;
import cn.com.quarelor.word.widget.TwPickDialogBuilder;
import cn.quarelor.data_nantong.activity.PdfViewerTest;
import cn.quarelor.data_nantong.activity.SimplePdfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drawing on a page of the reader view with touch events, in drawing mode. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    /**
     * Set by openInDrawingMode; tests that never call it leave it null.
     */
    private MuPDFReaderView reader;

    private SimplePdfActivity viewer;

    private void openInDrawingMode() throws Exception {
        // Reads the viewer's private readerView field by reflection and switches it to Drawing
        // mode, which every touch test relies on.
        viewer = PdfViewerTest.open(1);
        reader = ReflectionHelpers.getField(viewer, "readerView");
        reader.changeViewModel(ReaderView.Mode.Drawing);
    }

    /** A touch stroke through the given points, as the finger draws it. */
    private void stroke(float... xy) {
        // Takes a flat x, y list that must have an even length of at least two. The final UP lands
        // at the last point; with eight values, the moves come at 20, 40 and 60 ms and UP at 80
        // ms.
        long down = press(xy);
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down + xy.length * 10, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
        // Runs the main looper's pending work so the finished stroke is in the history before the
        // caller checks it.
        idle();
    }

    /** The finger goes down at the first point and moves through the others. */
    private long press(float... xy) {
        long down = SystemClock.uptimeMillis();
        // The event time grows with the array index i, so each point comes 20 ms after the
        // previous one.
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            reader.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // Returns the down time so a caller can end the gesture later with a matching UP, as the
        // ink test does.
        return down;
    }

    private ShapesHistory page() {
        // The shapes of the page now shown; a fresh call is needed after the page changes.
        return reader.getCurrentShapes();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inkStrokeLandsWithThePensColourAndWidth() throws Exception {
        openInDrawingMode();
        ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
        // the pen settings dialog: the palette's second colour (#E53935) and width 6
        Dialog pen = new TwPickDialogBuilder(viewer).createPaintDialog();
        pen.show();
        idle();
        // The palette is the first child of the dialog's list, and the colour to pick is its
        // second child.
        ViewGroup palette = (ViewGroup) ((ViewGroup) pen.findViewById(android.R.id.list)).getChildAt(0);
        assertEquals(5, palette.getChildCount());
        assertEquals(View.GONE, pen.findViewById(R.id.button2).getVisibility());
        assertEquals(View.GONE, pen.findViewById(R.id.button3).getVisibility());
        // a builder that made the eraser dialog first still shows the colours
        TwPickDialogBuilder both = new TwPickDialogBuilder(viewer);
        // The eraser dialog is built first on the same builder to check that it does not hide the
        // colour picker of a later paint dialog.
        both.createEarseDialog();
        assertEquals(View.VISIBLE, both.createPaintDialog().findViewById(R.id.color_pick).getVisibility());
        // a tap on the colour where it shows
        View colour = palette.getChildAt(1);
        int[] at = new int[2];
        colour.getLocationInWindow(at);
        // Window coordinates of the swatch's centre: a swatch at 100 with width 40 gives cx 120,
        // and the tap is sent there through the decor view.
        float cx = at[0] + colour.getWidth() / 2f, cy = at[1] + colour.getHeight() / 2f;
        long tap = SystemClock.uptimeMillis();
        View window = pen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, cx, cy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, cx, cy, 0));
        idle();
        ((SeekBar) pen.findViewById(R.id.paint).findViewById(R.id.brush)).setProgress(6);
        View page = reader.getDisplayedView();
        // The stroke starts 40 and 60 pixels in from the page's top-left corner, which the
        // sampling below reads back as layer pixels.
        float x = page.getLeft() + 40, y = page.getTop() + 60;
        // the stroke shows while the finger is still down
        long down = press(x, y, x + 20, y + 10, x + 40, y + 20);
        DistinctView layer = ((PageView) page).getDrawView();
        Bitmap shown = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(shown));
        int inked = 0;
        for (int px = 40; px <= 80; px++) {
            // Samples along the stroke's line y = 60 + (x - 40) / 2, for example x 60 gives y 70,
            // the pressed point (x + 20, y + 10). At least 11 of the 41 samples must have some
            // alpha.
            inked += Color.alpha(shown.getPixel(px, 60 + (px - 40) / 2)) > 0 ? 1 : 0;
        }
        assertTrue(inked > 10);
        // Only the UP turns the live stroke into a shape in the history.
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + 60, y + 25, 0));
        assertEquals(1, page().getShapes().size());
        SuperLine line = (SuperLine) page().getShapes().get(0);
        assertEquals(0xE5, line.obj2Json().getInt("red"));
        assertEquals(0x39, line.obj2Json().getInt("green"));
        // The stored width is the brush width multiplied by the local-to-web scale, so it does not
        // depend on screen size.
        assertEquals(6 * cn.com.quarelor.word.util.DisplayUtil.getScaleXLocalToWeb(), line.obj2Json().getDouble("width"), 0.01);
    }

    @Test
    public void eraserRemovesAStrokeUndoAndRedoStepThroughIt() throws Exception {
        openInDrawingMode();
        ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
        View page = reader.getDisplayedView();
        float x = page.getLeft() + 40, y = page.getTop() + 60;
        // A horizontal stroke from x + 40 to x + 130 at height y.
        stroke(x, y, x + 30, y, x + 60, y, x + 90, y);
        Shape line = page().getShapes().get(0);

        ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
        // A vertical eraser pass at x + 45 that crosses the stroke between its second and third
        // points.
        stroke(x + 45, y - 30, x + 45, y - 10, x + 45, y + 10, x + 45, y + 30);
        // Erasing appends a RemovedShape record instead of dropping the line, and it flags the
        // original line as erased.
        assertTrue(page().getShapes().get(page().getShapes().size() - 1) instanceof RemovedShape);
        assertTrue(line.isErased());

        // Undo and redo only toggle the erased flag of the same shape object.
        reader.undo();
        assertFalse(line.isErased());
        reader.reDo();
        assertTrue(line.isErased());
    }

    /** A stroke along y = 100 from x = 0 to 200, two wide. */
    private static List<LinePointF> straightStroke() {
        // Wrapped in an ArrayList so each shape gets its own resizable list.
        return new ArrayList<>(Arrays.asList(new LinePointF(0, 100, 2), new LinePointF(200, 100, 2)));
    }

    @Test
    public void eraserCrossingAStrokeOnALaterSegmentHitsIt() throws Exception {
        // the first eraser segment passes beside the stroke, the second crosses its centre only
        List<LinePointF> eraser = Arrays.asList(new LinePointF(300, 99.5f, 0), new LinePointF(210, 99.5f, 0),
                new LinePointF(100, 100.5f, 0));
        // Both line classes are checked with the same eraser points and the argument 1.
        assertTrue(new SuperLine(straightStroke(), Color.BLACK, 2).isContainLines(eraser, 1));
        assertTrue(new Line(straightStroke(), Color.BLACK, 2).isContainLines(eraser, 1));
    }

    @Test
    public void strokeTaperIsTheSameAtEveryZoomAndInEveryRegion() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // One row of per-point widths for each of the three draw calls.
        float[][] widths = new float[3][];
        for (int zoom = 0; zoom < 3; zoom++) {
            // A new Line is built each round, so no widths computed earlier carry over into the
            // next draw.
            List<LinePointF> points = new ArrayList<>();
            float[] xs = {10, 14, 40, 90, 95, 150};
            for (float x : xs) {
                // Points are mapped to (x + 20, x / 2 + 20), for example 10 gives (30, 25). The
                // gaps range from 4 to 55, so the points get different widths.
                points.add(new LinePointF(x + 20, x / 2 + 20, 0));
            }
            Line line = new Line(points, Color.BLACK, 4);
            if (zoom == 0) {
                // Scale 1 gives the reference row; scale 3 and scale 2 with a clip rectangle must
                // compute the same widths.
                line.draw(canvas, 1);
            } else if (zoom == 1) {
                line.draw(canvas, 3);
            } else {
                line.draw(canvas, 2, new RectF(15, 15, 200, 200));
            }
            widths[zoom] = new float[points.size()];
            for (int i = 0; i < points.size(); i++) {
                // The widths are read back from the points after draw, which stores them on each
                // point.
                widths[zoom][i] = points.get(i).getStrokeWidth();
            }
        }
        org.junit.Assert.assertArrayEquals(widths[0], widths[1], 0.001f);
        org.junit.Assert.assertArrayEquals(widths[0], widths[2], 0.001f);
    }

    @Test
    public void cleanEmptiesThePage() throws Exception {
        openInDrawingMode();
        ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
        View page = reader.getDisplayedView();
        stroke(page.getLeft() + 40, page.getTop() + 60, page.getLeft() + 80, page.getTop() + 90);
        assertEquals(1, page().getShapes().size());
        // cleanDraw empties the page's history, unlike the eraser, which appends records.
        reader.cleanDraw();
        assertTrue(page().getShapes().isEmpty());
        // a page view cleared on leaving takes later layouts, and its layers draw again once sized
        PageView shown = (PageView) page;
        shown.clear();
        shown.removeHq();
        // The draw layer and the private history layer are cleared and then given a 100 by 100
        // patch area, the steps a page goes through when it is left and shown again.
        shown.getDrawView().clear();
        shown.getDrawView().setPatchArea(100, 100);
        cn.com.quarelor.word.view.HistoryDistinctView history = ReflectionHelpers.getField(shown, "historyView");
        history.clear();
        history.setPatchArea(100, 100);
        // A 30-pixel segment must get a positive width once the layer has a size again.
        assertTrue(history.getLineWidth(0, 0, 30, 0) > 0);
    }

    @Test
    public void textIsPlacedInTheDraggedBoxAndPickedForEditing() throws Exception {
        openInDrawingMode();
        ToolBox.getInstance().changeTool(ToolBox.ToolName.TEXT);
        ToolBox.getInstance().getTextPaint().setColor(Color.BLUE);
        View page = reader.getDisplayedView();
        float x = page.getLeft() + 30, y = page.getTop() + 40;
        // With the text tool, the drag from (x, y) to (x + 120, y + 40) marks the text box and
        // opens the editor dialog.
        stroke(x, y, x + 60, y + 20, x + 120, y + 40);
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's input is found by a search instead of by id.
        firstEditText(editor.getWindow().getDecorView()).setText("同比增长");
        // Only the positive button commits the text as a MoveText shape.
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        MoveText text = (MoveText) page().getShapes().get(0);
        assertEquals("同比增长", text.getText());

        ToolBox.getInstance().changeTool(ToolBox.ToolName.TEXT_RECT);
        // This box encloses the text box on all sides by at least 10 pixels.
        stroke(x - 10, y - 10, x + 60, y + 30, x + 130, y + 50);
        // Picking the text for editing takes it out of the history list and holds it as the draw
        // view's selected text shape.
        assertTrue(page().getShapes().isEmpty());
        assertEquals(text, ((cn.com.quarelor.word.view.PageView) page).getDrawView().getSelectedTextShape());
    }

    @Test
    public void boxSelectionIsMovedByADrag() throws Exception {
        openInDrawingMode();
        ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
        View page = reader.getDisplayedView();
        float x = page.getLeft() + 40, y = page.getTop() + 60;
        // A line from (x, y) to (x + 60, y + 20), with its bounds saved before the selection.
        stroke(x, y, x + 30, y + 10, x + 60, y + 20);
        Shape line = page().getShapes().get(0);
        RectF before = new RectF(line.getShapeSize());

        ToolBox.getInstance().changeTool(ToolBox.ToolName.RECT);
        // A rectangle from (x - 20, y - 20) to (x + 90, y + 50) encloses the whole line, so it
        // gets selected.
        stroke(x - 20, y - 20, x + 40, y + 20, x + 90, y + 50);
        assertTrue(line.isSelected());

        // a drag from inside the box moves the selection; the move shows on the next frame
        float scale = ((PageView) page).getScale();
        long down = SystemClock.uptimeMillis();
        Canvas frame = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        // The drag starts inside the selection box, which makes it a move instead of a new box.
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x + 30, y + 10, 0));
        for (int step = 1; step <= 2; step++) {
            reader.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x + 30 + step * 15, y + 10 + step * 10, 0));
            page.draw(frame);
        }
        // Two moves of 15 by 10 make a total shift of 30 by 20; at scale 2 the bounds should move
        // by 15 and 10.
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x + 60, y + 30, 0));
        idle();
        RectF after = line.getShapeSize();
        assertEquals(before.left + 30 / scale, after.left, 0.5);
        assertEquals(before.top + 20 / scale, after.top, 0.5);
    }

    @Test
    public void writingInTheMagnifierLandsOnThePageAtAFifth() throws Exception {
        openInDrawingMode();
        ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
        final PageView page = (PageView) reader.getDisplayedView();
        // The pad copies from the page images, so the test waits until the first one exists.
        cn.quarelor.host.AppHost.waitFor("page images", () -> page.backgroundBitmap()[0] != null);
        MagnifiterViewGroup pad = new MagnifiterViewGroup(reader.getContext(), null);
        pad.setReaderView(reader);
        pad.setShapesHistory(reader.getCurrentShapes());
        pad.initView(0);
        ((android.view.ViewGroup) reader.getRootView()).addView(pad);
        // Pad size 500 by 120, five times the 100 by 24 page area given to readyDraw below.
        pad.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 500, 120);
        // the pad shows the page from (40, 60) at five times its size
        pad.readyDraw(new RectF(40, 60, 140, 84));
        // The writing surface is the pad's last child.
        View writing = pad.getChildAt(pad.getChildCount() - 1);
        // Drawn once before any touch so the surface has a bitmap for the stroke.
        writing.draw(new Canvas(Bitmap.createBitmap(500, 120, Bitmap.Config.ARGB_8888)));
        long down = SystemClock.uptimeMillis();
        writing.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        writing.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 100, 60, 0));
        writing.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, 150, 70, 0));
        writing.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 200, 80, 0));

        assertEquals(1, page().getShapes().size());
        RectF size = page().getShapes().get(0).getShapeSize();
        // Pad x 50 maps to page x 40 + 50 / 5 = 50, and the lowest point, y 80, maps to 60 + 80 /
        // 5 = 76. The tolerance of 2 covers the stroke width.
        assertEquals(40 + 50 / 5f, size.left, 2);
        assertEquals(60 + 80 / 5f, size.bottom, 2);

        // writing that reaches the right fifth moves the frame on by itself
        BigerView frame = new BigerView(reader.getContext(), 0, 800);
        frame.setManfiterView(pad);
        frame.layout(100, 100, 200, 124);
        // This stroke reaches x 460 of the 500-wide pad, past 400, where the right fifth begins.
        writing.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_DOWN, 380, 50, 0));
        writing.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_MOVE, 420, 60, 0));
        writing.dispatchTouchEvent(MotionEvent.obtain(down, down + 140, MotionEvent.ACTION_UP, 460, 70, 0));
        // A second of looper time lets any delayed move of the frame run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(frame.getLeft() > 100);
        // a carriage return takes it to the start of the next line
        frame.moveEnter();
        // moveEnter puts the frame at left 0 and one frame height lower: 100 + 24 = 124.
        assertEquals(0, frame.getLeft());
        assertEquals(124, frame.getTop());
        // a hidden magnifier, never laid out, takes a drawing request without failing
        MagnifiterViewGroup hidden = new MagnifiterViewGroup(reader.getContext(), null);
        hidden.setReaderView(reader);
        hidden.setShapesHistory(reader.getCurrentShapes());
        hidden.initView(0);
        hidden.setVisibility(View.GONE);
        ((android.view.ViewGroup) reader.getRootView()).addView(hidden);
        // The check passes if this call and the three seconds of looper time after it throw
        // nothing.
        hidden.readyDraw(new RectF(40, 60, 140, 84));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // stepping back from the left edge goes up a row, but not above the visible top
        BigerView lower = new BigerView(reader.getContext(), 100, 800);
        lower.setManfiterView(pad);
        lower.layout(0, 0, 100, 24);
        // Dragging from (150, 110) to (50, 120) moves the frame to top 110.
        lower.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_DOWN, 150, 110, 0));
        lower.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_MOVE, 50, 120, 0));
        assertEquals(110, lower.getTop());
        lower.moveLeft();
        // A full row up would give 110 - 24 = 86, but the frame stops at 100, the second
        // constructor argument.
        assertEquals(100, lower.getTop());
    }

    private static EditText firstEditText(View view) {
        // Depth-first search in child order that returns the first EditText found, or null when
        // the tree has none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
