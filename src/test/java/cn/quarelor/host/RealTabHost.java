/*
 * Shadows that let the platform's TabHost code run under Robolectric. EmbeddedActivities keeps one
 * activity controller per tab id and remembers the current one, so moving to another tab pauses
 * the old activity and creates or resumes the new one. An activity, once started, is kept for the
 * whole run and reused when its tab comes back.
 */
package cn.quarelor.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Host setup for the tab screen. Robolectric's own shadows of TabHost, TabSpec and TabActivity keep
 * the tabs in a list and start no tab activity; these empty shadows take their place so the
 * platform's tab code runs. A tab's activity is embedded by LocalActivityManager through
 * ActivityThread, which Robolectric cannot run, so that one step goes through Robolectric's
 * activity controller: the activity is created and resumed, and its window's decor view is handed
 * to the tab host as the platform would.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * An empty shadow class overrides nothing, so TabSpec's own platform methods run.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(LocalActivityManager.class)
    public static class EmbeddedActivities {
        private final Map<String, ActivityController<? extends Activity>> started =
                new HashMap<String, ActivityController<? extends Activity>>();
        private ActivityController<? extends Activity> current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> controller = started.get(id);
            // Starting the tab that is already current leaves its activity running; only a
            // different tab's activity is paused.
            if (current != null && current != controller) {
                current.pause();
            }
            if (controller == null) {
                // The intent must name a component, whose class is loaded by name and must be an
                // Activity subclass, or Class.forName and asSubclass throw.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
                started.put(id, controller);
            } else if (current != controller) {
                controller.resume();
            }
            current = controller;
            return controller.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // Null until the first startActivity.
            return current == null ? null : current.get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = started.get(id);
            return controller == null ? null : controller.get();
        }
    }
}
