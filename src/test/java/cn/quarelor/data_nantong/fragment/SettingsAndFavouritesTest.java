/*
 * Tests the settings tab (tab 4): the menu items and their order, and the support screen opened
 * from it. It also tests favourites: one is added on an indicator page, listed, then deleted in
 * edit mode after a search. main must be set before settings() or item() is called.
 */
package cn.quarelor.data_nantong.fragment;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.quarelor.data_nantong.activity.DataDetailActivity;
import cn.quarelor.data_nantong.activity.MainTabActivity;
import cn.quarelor.data_nantong.model.MyFavObj;
import cn.quarelor.data_nantong.model.SimpleMenuItem;
import cn.quarelor.data_yancheng.R;
import cn.quarelor.stub.DataServer;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndFavouritesTest {

    private MainTabActivity main;

    @Before
    public void server() throws Exception {
        DataServer.startOnce();
    }

    /**
     * Only switches to tab 4 and returns the settings list on screen; it reads main, so main must
     * already be set.
     */
    private ListView settings() {
        main.getTabWidget().getChildTabViewAt(4).performClick();
        idle();
        return ((AppSettingFragment) screen(tab(main))).getListView();
    }

    /**
     * Menu items hold string resource ids, so the item is compared by its resolved text.
     */
    private String item(ListView list, int position) {
        return main.getString(((SimpleMenuItem) list.getItemAtPosition(position)).getStringId());
    }

    @Test
    public void settingsListsItsItemsAndOpensSupport() {
        main = mainTabs();
        ListView list = settings();
        assertEquals(main.getString(R.string.support), item(list, 0));
        assertEquals(main.getString(R.string.my_fav), item(list, 1));
        assertEquals(main.getString(R.string.downoutline), item(list, 2));
        assertEquals(main.getString(R.string.code), item(list, 3));
        assertEquals(main.getString(R.string.check_update), item(list, 4));

        // Support opens AboutUsFragement inside the same tab, and the tab's title becomes the
        // support text.
        tap(list, 0);
        FragmentActivity tab = tab(main);
        assertTrue(screen(tab) instanceof AboutUsFragement);
        assertEquals(main.getString(R.string.support),
                ((TextView) tab.findViewById(R.id.action_bar_textview_title)).getText().toString());
    }

    @Test
    public void favouriteAddedOnAnIndicatorPageIsListedAndDeleted() {
        main = mainTabs();
        DataDetailActivity page = start(DataDetailActivity.class, browseToYearIndicator(tab(main)));
        // The favourite button on the indicator page stores a MyFavObj and confirms it with a
        // toast.
        page.findViewById(R.id.isFavBut).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        ListView list = settings();
        tap(list, 1);
        FragmentActivity tab = tab(main);
        MyFavFragment favourites = (MyFavFragment) screen(tab);
        ListView favs = favourites.getListView();
        // row 0 is the list's pull-to-refresh header
        assertEquals(2, favs.getAdapter().getCount());
        MyFavObj fav = (MyFavObj) favs.getItemAtPosition(1);
        assertEquals("规模以上工业增加值", fav.getColumn_zb());
        assertEquals("连云港市", fav.getColumn_areaname());

        // the bar's edit button; after leaving the tab and coming back, a search typed in edit
        // mode runs once and keeps the rows checkable; a row tapped, then delete
        tab.findViewById(R.id.action_bar_iv_right).performClick();
        idle();
        main.getTabWidget().getChildTabViewAt(0).performClick();
        idle();
        main.getTabWidget().getChildTabViewAt(4).performClick();
        idle();
        // Dialogs are counted before typing, so exactly one new dialog shows the search ran once.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((EditText) view(favourites, R.id.edit)).setText("工业");
        idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // A visible img in row 1 shows the rows are still checkable after the search.
        assertEquals(View.VISIBLE, favs.getAdapter().getView(1, null, favs).findViewById(R.id.img).getVisibility());
        tap(favs, 1);
        view(favourites, R.id.delete).performClick();
        idle();
        // After delete the table is empty, and only the header row is left in the adapter.
        assertTrue(new Select().from(MyFavObj.class).execute().isEmpty());
        assertEquals(1, favs.getAdapter().getCount());
    }
}
