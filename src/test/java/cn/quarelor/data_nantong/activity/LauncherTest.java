/*
 * Runs the launch intent through InitActivity against the stub data server, then builds the
 * MainTabActivity it started and compares the five tab labels with string resources. The next
 * activity is read only after the main looper has been advanced, because InitActivity starts it
 * from posted work. The optional part waits for four rows on the first tab and walks the window's
 * views for visible text. It then draws the window into a 480 by 800 bitmap and saves it as a PNG.
 */
package cn.quarelor.data_nantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.quarelor.data_yancheng.R;
import cn.quarelor.host.AppHost;
import cn.quarelor.stub.DataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's welcome screen goes on to the main screen with its five tabs. With
 * -Dapp.start=true it also prints what the main screen shows and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherOpensTheFiveTabMainScreen() throws Exception {
        DataServer.startOnce();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class, launch).setup();
        // Advancing the main looper by two seconds lets delayed posted work run. After that the
        // test expects InitActivity to have started the next screen and to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(init.get()).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(init.get().isFinishing());

        // The intent captured from InitActivity builds the main screen, and idle runs its pending
        // main-thread work before the tabs are read.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabWidget tabs = main.getTabWidget();
        assertEquals(5, tabs.getTabCount());
        String[] titles = new String[5];
        for (int i = 0; i < 5; i++) {
            // Each tab indicator keeps its label in a TextView with the id title.
            titles[i] = ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString();
        }
        assertEquals(main.getString(R.string.year_data), titles[0]);
        assertEquals(main.getString(R.string.schedule_data), titles[1]);
        assertEquals(main.getString(R.string.my_rss), titles[2]);
        assertEquals(main.getString(R.string.my_count), titles[3]);
        assertEquals(main.getString(R.string.set), titles[4]);

        // Boolean.getBoolean reads the system property app.start, so an absent value or any value
        // other than true skips this block.
        if (Boolean.getBoolean("app.start")) {
            // the year data tab's areas from the data server stand-in
            AppHost.waitForRows((android.widget.ListView) AppHost.view(AppHost.screen(AppHost.tab(main)),
                    android.R.id.list), 4);
            View root = main.getWindow().getDecorView();
            List<String> texts = new ArrayList<String>();
            collectTexts(root, texts);
            System.out.println("Main screen shows: " + texts);
            // The decor view is measured and laid out at exactly the bitmap's 480 by 800 so that
            // draw fills the whole bitmap. The class's NATIVE graphics mode makes the drawing
            // produce real pixels.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and mkdirs creates target/screens on
            // the first run.
            File out = new File("target/screens/main_tabs.png");
            out.getParentFile().mkdirs();
            FileOutputStream stream = new FileOutputStream(out);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            System.out.println("Screenshot: " + out.getAbsolutePath());
        }
    }

    /**
     * Walks the view tree depth first and collects the non-empty text of every visible TextView,
     * buttons included. A view that is not VISIBLE is skipped along with its whole subtree.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
