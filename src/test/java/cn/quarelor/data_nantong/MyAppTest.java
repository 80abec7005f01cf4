/*
 * Checks that Robolectric's application is MyApp, that it has set up the SDK's shared context and
 * copied its fallback picture, and that the ActiveAndroid database can save, query and delete user
 * rows.
 */
package cn.quarelor.data_nantong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.tools.ToolBox;
import cn.quarelor.data_nantong.model.UserInfoObj;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void applicationStartsWithDatabaseAndSdk() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        // The SDK's stored context must share the application context of the app under test.
        assertSame(app.getApplicationContext(), MyApplication.getContext().getApplicationContext());
        // the SDK's fallback picture is copied out of the assets
        assertTrue(new File(ToolBox.getInstance().getErrorPicPath()).length() > 0);

        UserInfoObj user = new UserInfoObj();
        user.setUserId("42");
        user.setUserName("tester");
        user.save();
        List<UserInfoObj> users = new Select().from(UserInfoObj.class).where("user_name = ?", "tester").execute();
        assertEquals(1, users.size());
        assertEquals("42", users.get(0).getUserId());
        // Rows are matched by the column names user_name and user_id. An empty table after
        // deleting id 42 means no other user row exists when the app starts.
        new Delete().from(UserInfoObj.class).where("user_id = ?", "42").execute();
        assertTrue(new Select().from(UserInfoObj.class).execute().isEmpty());
    }
}
