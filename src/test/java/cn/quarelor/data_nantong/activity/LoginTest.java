/*
 * Checks the login screen reached from the subscriptions tab, against a stub data server started
 * before each test. A good login finishes the login activity, stores the user id returned by the
 * server and fills the tab with area rows. Bad input is refused with a toast. A wrong password
 * leaves the activity open and stores no user. Logging out from the settings footer empties the
 * stored user id and turns the button's label back to login.
 */
package cn.quarelor.data_nantong.activity;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.quarelor.data_nantong.fragment.AppSettingFragment;
import cn.quarelor.data_nantong.fragment.MyRssFragment;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.model.UserInfoObj;
import cn.quarelor.data_yancheng.R;
import cn.quarelor.stub.DataServer;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set by openLogin or by the test itself, and read afterwards to reach the tabs of the main
     * screen.
     */
    private MainTabActivity main;

    @Before
    public void server() throws Exception {
        DataServer.startOnce();
    }

    /** Switches to the subscriptions tab, which asks for a login when nobody is logged in. */
    private LoginActivity openLogin() {
        main = mainTabs();
        // Tab index 2 is the subscriptions tab. With no user row stored, clicking it starts
        // LoginActivity, whose intent is captured and then started.
        main.getTabWidget().getChildTabViewAt(2).performClick();
        idle();
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return start(LoginActivity.class, intent);
    }

    /**
     * Fills in both fields, presses login and idles so that toasts and posted work run before the
     * caller checks them.
     */
    private static void login(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.text_username)).setText(user);
        ((EditText) login.findViewById(R.id.text_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idle();
    }

    @Test
    public void goodLoginShowsTheUsersAreas() {
        final LoginActivity login = openLogin();
        // & and + must reach the server as they are typed
        login(login, "tongji", "lyg&2016+");
        // The activity finishes only after the server's reply arrives, so the test waits for it.
        // u-001 is the id then stored for tongji.
        waitFor("login", login::isFinishing);
        List<UserInfoObj> users = new Select().from(UserInfoObj.class).execute();
        assertEquals("u-001", users.get(0).getUserId());

        FragmentActivity tab = tab(main);
        assertTrue(screen(tab) instanceof MyRssFragment);
        ListView areas = (ListView) view(screen(tab), android.R.id.list);
        // Three rows are awaited, and positions 1 and 2 are checked for the two areas.
        waitForRows(areas, 3);
        assertEquals("江苏省", ((DataObject) areas.getItemAtPosition(1)).getChild_name());
        assertEquals("连云港市", ((DataObject) areas.getItemAtPosition(2)).getChild_name());
    }

    @Test
    public void badInputAndWrongPasswordAreRefused() {
        final LoginActivity login = openLogin();
        // Each bad input gets its own toast: empty fields, Chinese characters in the account, and
        // a space in the password.
        login(login, "", "lyg2016");
        assertEquals("账号或密码不能为空!", ShadowToast.getTextOfLatestToast());
        login(login, "统计", "lyg2016");
        assertEquals("账号不可输入中文字符!", ShadowToast.getTextOfLatestToast());
        login(login, "tongji", "a b");
        assertEquals("账号或密码不能包含空格!", ShadowToast.getTextOfLatestToast());

        login(login, "tongji", "wrong");
        // A refused password shows the network error toast. The activity stays open and no user
        // row is saved.
        waitFor("refusal", () -> "网络异常，请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
        assertTrue(new Select().from(UserInfoObj.class).execute().isEmpty());
    }

    @Test
    public void settingsFooterLogsOut() {
        UserInfoObj user = new UserInfoObj();
        user.setUserId("u-001");
        user.setUserName("tongji");
        // A stored user row makes the settings footer offer logout instead of login.
        user.save();
        main = mainTabs();
        main.getTabWidget().getChildTabViewAt(4).performClick();
        idle();
        AppSettingFragment settings = (AppSettingFragment) screen(tab(main));
        ListView list = settings.getListView();
        // The footer is the adapter's last entry, and its first child is the login button.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        Button loginButton = (Button) footer.getChildAt(0);
        assertEquals(main.getString(R.string.loginout), loginButton.getText().toString());

        loginButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Logout asks for confirmation first, and button1 on the latest dialog confirms it.
        confirm.findViewById(R.id.button1).performClick();
        idle();
        // Logging out keeps the user row but empties its user id, and the same button then reads
        // login.
        assertEquals("", ((UserInfoObj) new Select().from(UserInfoObj.class).execute().get(0)).getUserId());
        assertEquals(main.getString(R.string.login), loginButton.getText().toString());
    }
}
