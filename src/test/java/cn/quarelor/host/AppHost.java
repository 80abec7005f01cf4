/*
 * Static helpers shared by the Robolectric tests: they build activities through their lifecycle,
 * run tasks posted to the main looper, find the fragment shown in a tab's layout_container_main
 * and click list rows. waitFor is the common wait: it runs the main looper, checks a condition and
 * sleeps between tries, so replies from network threads that post to the main thread get handled.
 * browseToYearIndicator joins these steps to walk three list screens and returns the intent of the
 * indicator page.
 */
package cn.quarelor.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.quarelor.data_nantong.activity.DataDetailActivity;
import cn.quarelor.data_nantong.activity.MainTabActivity;
import cn.quarelor.data_nantong.fragment.SecondListFragment;
import cn.quarelor.data_nantong.fragment.ThreeListFragment;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_yancheng.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Test helpers: start the app's screens as the program joins them and wait for replies. */
public final class AppHost {

    private AppHost() {
    }

    public static MainTabActivity mainTabs() {
        // setup moves the activity through create, start, postCreate, resume and visible, and idle
        // then runs whatever those steps posted to the main looper.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        return main;
    }

    /** The activity of the current tab. */
    public static FragmentActivity tab(MainTabActivity main) {
        // With the RealTabHost shadows this is the activity last started for a tab, or null before
        // any tab has started.
        return (FragmentActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    public static Fragment screen(FragmentActivity activity) {
        // Runs transactions that a tap committed but that have not run yet, so the fragment found
        // is the new screen and not the one it replaces.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_container_main);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // Gives up to 15 seconds of tries, each an idle, a check and a 20 ms sleep, which makes
        // about 750 checks at most.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupted sleep, ends the wait at once as a
            // failure named by what.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    public static void waitForRows(final AdapterView<?> list, final int rows) {
        waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = (ListAdapter) list.getAdapter();
                // A missing adapter counts as not ready, and more rows than asked for also pass.
                return adapter != null && adapter.getCount() >= rows;
            }
        });
    }

    /** Taps row position of a list as a user would. */
    public static void tap(AdapterView<?> list, int position) {
        // getChildAt counts only laid-out children, so the first visible position is subtracted:
        // position 3 with position 1 first on screen is child 2. A row that is not laid out is
        // built by the adapter instead, so performItemClick still gets a view.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = ((ListAdapter) list.getAdapter()).getView(position, null, list);
        }
        // The position is passed as the row id as well.
        list.performItemClick(row, position, position);
        idle();
    }

    public static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    public static Intent nextStarted() {
        // Takes the oldest intent started through the application and removes it, so each started
        // intent is seen once; it returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Tab 0 of a new main screen: 连云港市, 工业, then the first indicator of its first group;
     * returns the intent that opens the indicator's page.
     */
    public static Intent browseToYearIndicator(FragmentActivity tab) {
        ListView areas = (ListView) view(screen(tab), android.R.id.list);
        // Rows load from the server, so the test waits for the list before reading row 3.
        waitForRows(areas, 4);
        assertEquals("连云港市", ((DataObject) areas.getItemAtPosition(3)).getChild_name());
        tap(areas, 3);
        assertTrue(screen(tab) instanceof SecondListFragment);
        ListView categories = (ListView) view(screen(tab), android.R.id.list);
        waitForRows(categories, 3);
        assertEquals("工业", ((DataObject) categories.getItemAtPosition(2)).getChild_name());
        tap(categories, 2);
        assertTrue(screen(tab) instanceof ThreeListFragment);
        ExpandableListView groups = (ExpandableListView) view(screen(tab), android.R.id.list);
        waitForRows(groups, 1);
        groups.expandGroup(0);
        idle();
        // With group 0 expanded, flat position 0 is the group's header and position 1 is its first
        // child, which is the indicator clicked; the view passed is null.
        groups.performItemClick(null, 1, 1);
        idle();
        // Robolectric records the started detail activity instead of launching it, so the intent
        // is taken from that record.
        Intent intent = nextStarted();
        assertEquals(DataDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online reports a connected Wi-Fi network; offline sets no active network, so
        // getActiveNetworkInfo gives null.
        shadowOf(manager).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }
}

