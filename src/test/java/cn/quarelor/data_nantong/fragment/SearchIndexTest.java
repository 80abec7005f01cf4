/*
 * Tests the search box on tab 0's area list. An online search lists named results from DataServer
 * and opens an indicator, and clearing the text brings the area list back. An offline search finds
 * only indicators that an earlier browse stored. yearTab must run before search, because it sets
 * the tab field that search uses.
 */
package cn.quarelor.data_nantong.fragment;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quarelor.data_nantong.activity.DataDetailActivity;
import cn.quarelor.data_yancheng.R;
import cn.quarelor.stub.DataServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchIndexTest {

    private FragmentActivity tab;

    @Before
    public void server() throws Exception {
        DataServer.startOnce();
    }

    /**
     * Tab 0 is shown first, so no tab click is needed; the list must reach four areas before
     * searching.
     */
    private ListView yearTab() {
        tab = tab(mainTabs());
        ListView areas = (ListView) view(screen(tab), android.R.id.list);
        waitForRows(areas, 4);
        return areas;
    }

    private ListView search(String text) {
        ((EditText) view(screen(tab), R.id.edit)).setText(text);
        view(screen(tab), R.id.search).performClick();
        ListView results = (ListView) view(screen(tab), R.id.serachList);
        // The search counts as done once the results list is visible and has an adapter.
        waitFor("search results", () -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null);
        return results;
    }

    /**
     * Builds the row straight from the adapter, so the text can be read even if the list has not
     * laid out that row.
     */
    private static String shown(ListView results, int position, int id) {
        View row = results.getAdapter().getView(position, null, results);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void onlineSearchListsNamedResultsAndOpensOne() {
        ListView areas = yearTab();
        ListView results = search("生产总值");
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("地区生产总值", shown(results, 0, R.id.search_index_name));
        assertEquals("人均地区生产总值", shown(results, 1, R.id.search_index_name));

        tap(results, 1);
        assertEquals(DataDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        ((EditText) view(screen(tab), R.id.edit)).setText("");
        idle();
        assertEquals(View.VISIBLE, areas.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void offlineSearchFindsIndicatorsSavedByAnEarlierBrowse() {
        ListView areas = yearTab();
        // Browsing area 3, then category 1, stores that category's indicators locally; the offline
        // search below can only find what was stored this way.
        tap(areas, 3);
        ListView categories = (ListView) view(screen(tab), android.R.id.list);
        waitForRows(categories, 2);
        tap(categories, 1);
        waitForRows((ExpandableListView) view(screen(tab), android.R.id.list), 1);

        setOnline(false);
        yearTab();
        ListView results = search("生产总值");
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("地区生产总值", shown(results, 0, R.id.search_index_name));
        // Offline results carry the path of levels above the indicator, joined by ">>".
        assertEquals("连云港市>>宏观经济>>地区生产总值", shown(results, 0, R.id.search_father_name));
    }
}
