/*
 * Checks three parts of the SDK: its folder, file and favourites tables, its embedded HTTP upload
 * server, and its floating menu button. The database test builds a folder holding two files and
 * follows the folder's count as one file is flagged and the folder is hidden and restored. It then
 * saves and removes a favourite, and finally deletes the folder and expects no files left under
 * it. The upload test finds a free port, fetches the form, posts a multipart PDF body, and checks
 * both the listener callback and the bytes written to temp/temp.pdf. The menu test clicks the
 * button twice and reads the open state reported to the BarListener after each click.
 */
package cn.com.quarelor.word;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.Button;
import android.view.View;

import cn.com.quarelor.word.database.impl.FavDatabaseImpl;
import cn.com.quarelor.word.database.impl.FileDatabaseImpl;
import cn.com.quarelor.word.database.impl.FolderDatebaseImpl;
import cn.com.quarelor.word.listener.BarListener;
import cn.com.quarelor.word.listener.UpLoadListener;
import cn.com.quarelor.word.model.FavFileObject;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.model.FolderObject;
import cn.com.quarelor.word.server.UploadServer;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.widget.MoveButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/** The SDK's local database, its Wi-Fi upload server and its floating menu. */
@RunWith(RobolectricTestRunner.class)
public class WordStorageTest {

    /**
     * Searches findAll(0) for the folder with this id and returns null when it is not listed. The
     * tests use that null to tell that a folder was hidden by updateFolder or removed by
     * deleteFoler.
     */
    private static FolderObject folder(long id) {
        for (FolderObject folder : FolderDatebaseImpl.getInstance().findAll(0)) {
            if (folder.getFolderId() == id) {
                return folder;
            }
        }
        return null;
    }

    @Test
    public void favouritesFoldersAndFiles() {
        FolderDatebaseImpl folders = FolderDatebaseImpl.getInstance();
        // insertFolder returns the new row id, which serves below as the folder's key and, turned
        // into text, as each file's folder id.
        long id = folders.insertFolder("月报");
        folders.updateFolderName(id, "统计月报");
        FileDatabaseImpl files = FileDatabaseImpl.getInstance();
        // The first constructor argument is the same number later passed to getFileByFolderId: 0
        // for these two files and 4 for the file without a folder.
        long fileId = files.insertOneFileToDatabase(new FileObject(0, String.valueOf(id), "六月"));
        files.insertOneFileToDatabase(new FileObject(0, String.valueOf(id), "五月"));
        assertEquals("统计月报", folder(id).getFolderTitle());
        assertEquals(2, folder(id).getCount());
        // Setting flag 1 on 六月 drops the folder's count from 2 to 1.
        files.updateByFlag((int) fileId, 1);
        assertEquals(1, folder(id).getCount());
        // get(1) returning 五月 shows that this listing still includes the flagged 六月 ahead of it.
        assertEquals("五月", files.getAllFilesByFolderId(id, 0).get(1).getFileTitle());
        // a file without a folder, as the document screen builds it
        files.insertOneFileToDatabase(new FileObject(4, "", "统计公报"));
        // A file stored with an empty folder id is found by its title and its number 4, and it
        // keeps the empty folder id.
        assertEquals("", files.getFileByFolderId("统计公报", 4).getFolderId());
        assertEquals(String.valueOf(id), files.getFileByFolderId("六月", 0).getFolderId());

        // Flag 1 hides the folder from findAll(0), and flag 0 brings it back with its renamed
        // title.
        folders.updateFolder(id, 1);
        assertEquals(null, folder(id));
        folders.updateFolder(id, 0);
        assertEquals("统计月报", folder(id).getFolderTitle());

        FavDatabaseImpl favs = FavDatabaseImpl.getInstance();
        FavFileObject fav = new FavFileObject();
        fav.setFileId((int) fileId);
        fav.setPage(3);
        fav.setCreateDate("2016-07-01 10:00:00");
        fav.setTitle("第三页");
        favs.insertOneFavInfoToDatabase(fav);
        // A favourite ties a file id to one page, and isFaved matches both, so page 4 of the same
        // file does not count as faved.
        assertTrue(favs.isFaved((int) fileId, 3));
        assertFalse(favs.isFaved((int) fileId, 4));
        List<FavFileObject> list = favs.getAllFavInfoByFileId((int) fileId);
        assertEquals(1, list.size());
        assertEquals("第三页", list.get(0).getTitle());
        // Deletion goes by the fid read back from the stored row.
        favs.deleteOneFavInfoFromDatabaseByFid(list.get(0).getFid());
        assertFalse(favs.isFaved((int) fileId, 3));

        // Deleting the folder also leaves nothing listed under its id, so its two files go with
        // it.
        folders.deleteFoler(id);
        assertEquals(null, folder(id));
        assertTrue(files.getAllFilesByFolderId(id, 0).isEmpty());
    }

    @Test
    public void uploadServerSavesThePostedFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Binding to port 0 lets the system choose a free port. The socket is closed again so the
        // upload server can bind that same number.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        final boolean[] uploaded = new boolean[1];
        UploadServer server = new UploadServer(port, new UpLoadListener() {
            @Override
            public void onSuccess() {
                uploaded[0] = true;
            }
        });
        server.serverStart();
        try {
            HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
            // The \A delimiter makes Scanner return the whole response body as one string. The
            // form must name a field filepath, which is the name the POST below uses.
            String form = new Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            assertTrue(form.contains("name=\"filepath\""));

            byte[] pdf = "%PDF-1.4 uploaded".getBytes(StandardCharsets.UTF_8);
            HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
            post.setDoOutput(true);
            post.setRequestMethod("POST");
            // The body is built by hand with boundary XyZ: one part header, the raw file bytes,
            // then the closing boundary ending in two dashes.
            post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
            OutputStream out = post.getOutputStream();
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"filepath\"; filename=\"doc.pdf\"\r\n"
                    + "Content-Type: application/pdf\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(pdf);
            out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
            out.close();
            // Opening and closing the response stream completes the request before the flag and
            // the saved file are checked.
            InputStream in = post.getInputStream();
            in.close();
            assertTrue(uploaded[0]);
            File saved = new File(TrueManager.getBasePath(), "temp/temp.pdf");
            // The uploaded part must be written byte for byte to temp/temp.pdf under TrueManager's
            // base path.
            assertArrayEquals(pdf, java.nio.file.Files.readAllBytes(saved.toPath()));
        } finally {
            // Stopping in finally releases the port even when an assertion above fails.
            server.serverStop();
        }
    }

    @Test
    public void floatingMenuReportsItsStateToTheBarListener() {
        // The flag starts as null, so a listener that was never called fails both equality checks
        // below.
        final Boolean[] opened = new Boolean[1];
        MoveButton menu = new MoveButton(RuntimeEnvironment.getApplication());
        Button button = new Button(RuntimeEnvironment.getApplication());
        button.setId(R.id.button1);
        menu.addView(button);
        menu.init();
        menu.setBarListener(new BarListener() {
            @Override
            public void showBar(boolean open) {
                opened[0] = open;
            }

            @Override
            public void onToolBarClick(View v) {
            }
        });
        // Each click flips the menu: the first reports open as true, the second as false.
        menu.onClick();
        assertEquals(Boolean.TRUE, opened[0]);
        menu.onClick();
        assertEquals(Boolean.FALSE, opened[0]);
    }
}
