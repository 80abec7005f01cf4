package cn.com.quarelor.word;

import static cn.quarelor.host.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.quarelor.data_nantong.activity.PdfViewerTest;
import cn.quarelor.data_nantong.activity.SimplePdfActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Content put on a page: pictures, stamps, recordings, attachments, form fields. */
@RunWith(RobolectricTestRunner.class)
public class PageContentTest {

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void pictureFromTheAlbumLandsOnANewPage() throws Exception {
        SimplePdfActivity viewer = PdfViewerTest.open(1);
        File picture = File.createTempFile("album", ".png");
        Files.copy(new File("src/main/res/drawable/icon.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);

        ReflectionHelpers.callInstanceMethod(viewer, "doPickPhotoFromGallery");
        Intent pick = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///" + picture.getAbsolutePath().substring(1))));
        idle();

        MuPDFReaderView reader = ReflectionHelpers.getField(viewer, "readerView");
        assertEquals(1, reader.getDisplayedViewIndex());
        ShapesHistory page = reader.getCurrentShapes();
        MoveImage image = (MoveImage) page.getShapes().get(0);
        assertTrue(new File(image.getLocalPath()).isFile());
        assertTrue(image.getLocalPath().startsWith(RecordUtil.getRecordBasePath(
                cn.com.quarelor.word.tools.ToolBox.getInstance().getCurrentFolder()).getAbsolutePath()));
    }
}
