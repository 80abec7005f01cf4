/*
 * Robolectric tests of content placed on reader pages: album and camera pictures, stamps and ink
 * parsed from a page JSON, attachments, sound recordings and form fields. Each test opens the
 * viewer through PdfViewerTest.open and reaches private fields and methods by reflection. Results
 * are checked through the shape history, the shape cache of the ToolBox singleton, or pixel counts
 * of the drawn page. Files the tests write sit under RecordUtil's base path for the current
 * folder.
 */
package cn.com.quarelor.word;

import static cn.quarelor.host.AppHost.idle;
import static cn.quarelor.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;

import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.view.MuPDFView;
import cn.com.quarelor.word.widget.RecordListener;
import cn.com.quarelor.word.widget.RecordWidget;
import cn.quarelor.data_nantong.activity.PdfViewerTest;
import cn.quarelor.data_nantong.activity.SimplePdfActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Content put on a page: pictures, stamps, recordings, attachments, form fields. */
@RunWith(RobolectricTestRunner.class)
public class PageContentTest {

    @Before
    public void storage() {
        // Runs before each test, so every one starts with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void pictureFromTheAlbumLandsOnANewPage() throws Exception {
        SimplePdfActivity viewer = PdfViewerTest.open(1);
        File picture = File.createTempFile("album", ".png");
        // The app's own icon serves as the picture, copied to a temporary file.
        Files.copy(new File("src/main/res/drawable/icon.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // The private picker method is called directly, and the intent it starts is captured
        // instead of opening a gallery.
        ReflectionHelpers.callInstanceMethod(viewer, "doPickPhotoFromGallery");
        Intent pick = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///" + picture.getAbsolutePath().substring(1))));
        idle();

        MuPDFReaderView reader = ReflectionHelpers.getField(viewer, "readerView");
        // The picture goes onto a new page, so the shown index moves from 0 to 1.
        assertEquals(1, reader.getDisplayedViewIndex());
        ShapesHistory page = reader.getCurrentShapes();
        MoveImage image = (MoveImage) page.getShapes().get(0);
        assertTrue(new File(image.getLocalPath()).isFile());
        // The image file is copied under the record base path instead of being kept at the picked
        // location.
        assertTrue(image.getLocalPath().startsWith(RecordUtil.getRecordBasePath(
                cn.com.quarelor.word.tools.ToolBox.getInstance().getCurrentFolder()).getAbsolutePath()));

        // in select mode a tap picks the picture; dragging its overlay moves it
        reader.changeViewModel(cn.com.quarelor.word.view.ReaderView.Mode.SELECT);
        long down = android.os.SystemClock.uptimeMillis();
        // In select mode, a tap on the picture's corner area shows the move overlay.
        reader.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 40, 30, 0));
        android.view.View overlay = viewer.findViewById(R.id.move_image);
        assertEquals(android.view.View.VISIBLE, overlay.getVisibility());
        float left = image.getShapeSize().left;
        overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 40, 30, 0));
        overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 20, android.view.MotionEvent.ACTION_MOVE, 70, 50, 0));
        overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 40, android.view.MotionEvent.ACTION_UP, 70, 50, 0));
        // A 30-pixel drag to the right moves the image's left edge by 30; the UP then hides the
        // overlay.
        assertEquals(left + 30, image.getShapeSize().left, 0.5);
        assertEquals(android.view.View.GONE, overlay.getVisibility());
    }

    /** The shown page as the screen draws it, once its image is there. */
    private static Bitmap shownPage(MuPDFReaderView reader) {
        final MuPDFView page = (MuPDFView) reader.getDisplayedView();
        // Index 1 of the background bitmaps must exist before the page view is drawn, or the page
        // draws without its image.
        waitFor("page image", () -> page.backgroundBitmap()[1] != null);
        android.view.View view = (android.view.View) page;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    /** How many pixels of the picture are far more red (or blue) than the other two channels. */
    private static int pixels(Bitmap picture, boolean red) {
        int count = 0;
        // Only every second column and row is sampled, so the count covers about a quarter of the
        // pixels.
        for (int x = 0; x < picture.getWidth(); x += 2) {
            for (int y = 0; y < picture.getHeight(); y += 2) {
                int pixel = picture.getPixel(x, y);
                int main = red ? Color.red(pixel) : Color.blue(pixel);
                // Counted when the chosen channel beats each of the other two by more than 40. For
                // red, (200, 100, 90) counts and (200, 170, 90) does not.
                count += main - Color.green(pixel) > 40 && main - (red ? Color.blue(pixel) : Color.red(pixel)) > 40 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stampsFromThePageJsonAndACameraPictureShowOnThePage() throws Exception {
        SimplePdfActivity viewer = PdfViewerTest.open(2);
        MuPDFReaderView reader = ReflectionHelpers.getField(viewer, "readerView");
        // Page size that the page JSON below uses for its width and height.
        PointF page = cn.com.quarelor.word.activity.MyApplication.getPointF();
        String data = java.util.Base64.getEncoder().encodeToString(
                Files.readAllBytes(new File("src/main/res/drawable/bg_checkbox_checked.png").toPath()));
        // The stamp image is the checkbox drawable, Base64-encoded as a stamp_data string.
        JSONObject stamp = new JSONObject().put("assign_id", "a1").put("stamp_color", 1)
                .put("stamp_creator", "统计局").put("stamp_data", data).put("stamp_id", "s1")
                .put("stamp_name", "审核章").put("stamp_owner", "统计局").put("stamp_sn", "001")
                .put("stamp_time", "2016-07-01 10:00:00").put("stamp_x", 20).put("stamp_y", 30)
                .put("stamp_width", 1).put("stamp_height", 1);
        // a workflow entry of another type than line, image, text or sound adds no shape
        JSONObject ink = new cn.com.quarelor.word.shapes.SuperLine(new java.util.ArrayList<>(java.util.Arrays.asList(
                new cn.com.quarelor.word.model.LinePointF(5, 5, 2), new cn.com.quarelor.word.model.LinePointF(9, 9, 2))),
                Color.BLACK, 2).obj2Json();
        // One workflow entry holds two datas: the ink line built above and an entry of type
        // alltext.
        JSONObject process = new JSONObject().put("datas", new JSONArray().put(ink).put(new JSONObject().put("type", "alltext")));
        JSONObject trueJson = new JSONObject().put("resources", new JSONArray()).put("pages", new JSONArray()
                .put(new JSONObject().put("page", 1).put("width", (int) page.x).put("height", (int) page.y)
                        .put("stamps", new JSONArray().put(stamp)).put("processes", new JSONArray().put(process))));
        // The last argument 1 selects the page this history is parsed for; one stamp and only the
        // ink line come out.
        ShapesHistory history = TrueManager.shapeHistoryParser(viewer, trueJson.toString(), null, 1);
        assertEquals(1, history.getStamps().size());
        assertEquals(1, history.getShapes().size());
        // Cached under key 1, so the next page picks it up when it is shown.
        cn.com.quarelor.word.tools.ToolBox.getInstance().getShapeCache().put(1, history);
        // The first page has nothing cached and must show no strongly red samples.
        assertEquals(0, pixels(shownPage(reader), true));
        viewer.findViewById(R.id.page_right).performClick();
        idle();
        // After paging right, the page drawn with the stamp and ink must show more than 20
        // strongly red samples.
        assertTrue(pixels(shownPage(reader), true) > 20);

        // the camera writes its picture to the path that doTakePhoto hands it and returns no data
        // (the host has no media store to start the camera through); the picture lands on a new page
        Files.copy(new File("src/main/res/drawable/icon.png").toPath(), new File(RecordUtil.tempPicPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The request code 3023 with null data takes the branch that reads the picture from the
        // temporary path.
        viewer.onActivityResult(3023, Activity.RESULT_OK, null);
        idle();
        // Every accepted picture adds a page, so the shown index climbs by one with each result:
        // 2, 3, 4 and 5.
        assertEquals(2, reader.getDisplayedViewIndex());
        assertTrue(pixels(shownPage(reader), false) > 20);

        // so do an album picture given as a file URI and a camera answer that holds no URI; a
        // picture that can't be read leaves its new page empty
        viewer.onActivityResult(3021, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(RecordUtil.tempPicPath()))));
        idle();
        assertEquals(3, reader.getDisplayedViewIndex());
        assertTrue(pixels(shownPage(reader), false) > 20);
        // The request code 3023 with an Intent that carries no URI also falls back to the
        // temporary path.
        viewer.onActivityResult(3023, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(4, reader.getDisplayedViewIndex());
        assertTrue(pixels(shownPage(reader), false) > 20);
        // With the temporary file deleted, the last result still adds a page, and it shows no
        // strongly blue samples.
        new File(RecordUtil.tempPicPath()).delete();
        viewer.onActivityResult(3023, Activity.RESULT_OK, null);
        idle();
        assertEquals(5, reader.getDisplayedViewIndex());
        assertEquals(0, pixels(shownPage(reader), false));
    }

    private static JSONObject attachment(String name, String type, String page) throws Exception {
        // A resource entry with fixed size, user, time and URL fields. Because put with a null
        // value leaves the key out, note.mp3 gets no filepage at all.
        return new JSONObject().put("filename", name).put("filetype", type).put("filesize", "10")
                .put("filepage", page).put("userid", "u-001").put("filetime", "1467338400000")
                .put("newfile", "false").put("fileurl", "http://127.0.0.1/gcdata/files/" + name);
    }

    @Test
    public void attachmentsAreCountedOpenedAndDeleted() throws Exception {
        SimplePdfActivity viewer = PdfViewerTest.open(2);
        String folder = cn.com.quarelor.word.tools.ToolBox.getInstance().getCurrentFolder();
        // Only scan.jpg is written to disk, three bytes under the record base path.
        Files.write(new File(RecordUtil.getRecordBasePath(folder), "scan.jpg").toPath(), new byte[]{1, 2, 3});
        JSONObject trueJson = new JSONObject().put("pages", new JSONArray()).put("resources", new JSONArray()
                .put(attachment("note.mp3", "mp3", null)).put(attachment("scan.jpg", "jpg", "1")));
        // With an empty pages array and the last argument 0, only the resources are parsed into
        // attachments.
        TrueManager.shapeHistoryParser(viewer, trueJson.toString(), null, 0);
        idle();
        android.widget.TextView pictures = (android.widget.TextView) viewer.findViewById(R.id.pic_num);
        android.widget.TextView voices = (android.widget.TextView) viewer.findViewById(R.id.voice_num);
        // One jpg and one mp3 give a count of 1 in each badge.
        assertEquals("1", pictures.getText().toString());
        assertEquals("1", voices.getText().toString());

        java.util.List<cn.com.quarelor.word.shapes.AttachObject> attachs =
                cn.com.quarelor.word.tools.ToolBox.getInstance().getShapeCache().getAttachs();
        // Picking the jpg, whose filepage is "1", moves the reader to index 1.
        viewer.attachSetected(attachs.get(1));
        MuPDFReaderView reader = ReflectionHelpers.getField(viewer, "readerView");
        assertEquals(1, reader.getDisplayedViewIndex());

        // Deleting the mp3 clears the voice badge to empty text instead of 0, and the list from
        // getAttachs shrinks in place to one entry.
        viewer.deleteAttach(attachs.get(0));
        assertEquals("", voices.getText().toString());
        assertEquals(1, attachs.size());
    }

    @Test
    public void recordingPlaysPausesContinuesStopsAndIsDeleted() throws Exception {
        SimplePdfActivity viewer = PdfViewerTest.open(1);
        MuPDFReaderView reader = ReflectionHelpers.getField(viewer, "readerView");
        String folder = cn.com.quarelor.word.tools.ToolBox.getInstance().getCurrentFolder();
        File sound = new File(RecordUtil.getRecordBasePath(folder), "memo.amr");
        // A few bytes with an AMR header stand in for a recording on disk.
        Files.write(sound.toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        // Any source the shadow player opens reports a duration of 5000 ms and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));

        RecordListener recorder = viewer.recordListener;
        // finishRecord adds a MoveRecord for the file as the page's first shape.
        recorder.finishRecord(sound.getParent(), "memo.amr", "5");
        MoveRecord record = (MoveRecord) reader.getCurrentShapes().getShapes().get(0);
        RecordWidget marker = new RecordWidget(viewer);
        marker.setTag(record);
        // The widget tagged with the record is what the listener plays and deletes.
        recorder.setCurrentRecord(marker);

        recorder.startPaly();
        assertTrue(recorder.isPalying());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the clock's ticks move the bar, not the sound's place
        android.media.MediaPlayer player = ReflectionHelpers.getField(viewer, "player");
        // Real time passes here; after 2.3 seconds and an idle, the bar shows 2 whole seconds.
        Thread.sleep(2300);
        idle();
        assertEquals(2, ((android.widget.SeekBar) dialog.findViewById(R.id.record_length)).getProgress());
        // The shadow player's position does not follow the wall clock, so it stays under one
        // second while the bar has moved on.
        assertTrue(player.getCurrentPosition() < 1000);
        // The record button toggles between pause and resume.
        dialog.findViewById(R.id.record).performClick();
        assertTrue(recorder.isPause());
        dialog.findViewById(R.id.record).performClick();
        assertTrue(!recorder.isPause() && recorder.isPalying());
        // button1 ends playback and leaves the listener in its finished state.
        dialog.findViewById(R.id.button1).performClick();
        assertTrue(recorder.isFinish());

        // delete removes both the file on disk and the shape from the page.
        recorder.delete();
        assertTrue(!sound.exists());
        assertTrue(reader.getCurrentShapes().getShapes().isEmpty());
    }

    @Test
    public void textFieldValueSetInItsEditorComesBackInTheFormJson() throws Exception {
        SimplePdfActivity viewer = PdfViewerTest.open(1);
        MuPDFReaderView reader = ReflectionHelpers.getField(viewer, "readerView");
        // A text field at (100, 100), 400 by 80, and a checkbox at (100, 300) whose options have
        // values 1 and 11, with 11 chosen.
        JSONArray form = new JSONArray().put(new JSONObject().put("id", "f1").put("name", "remark")
                .put("type", "text").put("x", 100).put("y", 100).put("width", 400).put("height", 80)
                .put("value", "").put("values", new JSONArray()).put("nodeId", "n1").put("nodeName", "审核")
                .put("urlHeight", 0).put("urlWidth", 0).put("val", "").put("key", "remark").put("collumnName", "备注"))
                .put(new JSONObject().put("id", "f2").put("name", "grade").put("type", "checkbox").put("x", 100)
                .put("y", 300).put("width", 400).put("height", 80).put("value", "11").put("values", new JSONArray()
                        .put(new JSONObject().put("key", "一档").put("val", "1")).put(new JSONObject().put("key", "十一档").put("val", "11")))
                .put("nodeId", "n1").put("nodeName", "审核").put("urlHeight", 0).put("urlWidth", 0).put("val", "")
                .put("key", "grade").put("collumnName", "档次"));
        // Only the form string is given; the page JSON is null and the last argument is 0.
        ShapesHistory history = TrueManager.shapeHistoryParser(viewer, null, form.toString(), 0);
        // Cached under key 0, so the first page, the one shown, carries the fields.
        cn.com.quarelor.word.tools.ToolBox.getInstance().getShapeCache().put(0, history);
        cn.com.quarelor.word.shapes.NativeComponent field = history.getComponentShapes().get(0);
        reader.changeViewModel(cn.com.quarelor.word.view.ReaderView.Mode.FORM_EDIT);

        // a tap inside the field, on the displayed page
        android.view.View page = reader.getDisplayedView();
        // the form's coordinates are on a 1024-wide page
        float ratio = cn.com.quarelor.word.activity.MyApplication.getPointF().x / 1024f;
        // The tap goes to the text field's centre, (300, 140) in form units. With a page 512 wide
        // the ratio is 0.5, so the tap lands 150 by 70 pixels in from the page's corner.
        float x = page.getLeft() + (100 + 200) * ratio, y = page.getTop() + (100 + 40) * ratio;
        long down = android.os.SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Half a second of looper time lets the tap open the field's editor popup.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        android.widget.PopupWindow editor = ReflectionHelpers.getField(field, "selectValueWindow");
        assertTrue(editor.isShowing());
        ((android.widget.EditText) ReflectionHelpers.getField(field, "inputEdit")).setText("同意");
        // The value typed into the private input is saved when the popup is dismissed.
        editor.dismiss();
        idle();
        // saveTrueFlowJson lists the fields in the same order as the form, so index 0 is the text
        // field.
        JSONObject saved = new TrueManager().saveTrueFlowJson().getJSONObject(0);
        assertEquals("remark", saved.getString("name"));
        assertEquals("同意", saved.getString("value"));

        // a checkbox field shows checked only the options its value names whole
        cn.com.quarelor.word.shapes.NativeComponent grade = history.getComponentShapes().get(1);
        // The checkbox dialog opens and closes with no change. Since "1" is contained in "11", an
        // option matched by substring would have altered the saved value, so the value must stay
        // 11.
        grade.showOperateDialog(viewer, reader);
        ((android.widget.PopupWindow) ReflectionHelpers.getField(grade, "selectValueWindow")).dismiss();
        idle();
        assertEquals("11", new TrueManager().saveTrueFlowJson().getJSONObject(1).getString("value"));
    }
}

