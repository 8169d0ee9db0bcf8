/*
 * Opens the update check from the main screen's drawer menu twice: first with the queried key
 * absent from AVObject's static map, then with an empty object stored under it. Each time a
 * LoadingDialog shows at once. Once the main looper runs, the loader is gone and an alert reports
 * the latest version, and its positive button closes that alert.
 */
package cn.talrolor.zs.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import cn.talrolor.zs.R;
import cn.talrolor.zs.util.LoadingDialog;

import com.avos.avoscloud.AVObject;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Test
    public void loaderThenLatestVersionWhetherTheQueryFindsTheObjectOrNot() throws Exception {
        // the stand-in's objects, reached only here (test-only)
        Field field = AVObject.class.getDeclaredField("store");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, AVObject> store = (Map<String, AVObject>) field.get(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.activity_main_nav)).getMenu();
        for (boolean found : new boolean[]{false, true}) {
            synchronized (store) {
                // Removing first gives each pass a known start, and only the second pass puts an
                // object back.
                store.remove("switch/5c121db4303f39005fc0c9ac");
                if (found) store.put("switch/5c121db4303f39005fc0c9ac", new AVObject("switch"));
            }
            menu.performIdentifierAction(R.id.nav_update, 0);
            Dialog loader = ShadowDialog.getLatestDialog();
            assertTrue(loader instanceof LoadingDialog);
            assertTrue(loader.isShowing());

            // Until queued main-thread work runs only the loader is up, and idling lets the result
            // replace it with the answer.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(answer.isShowing());
            assertEquals("已是最新版本", shadowOf(answer).getMessage().toString());
            assertFalse(loader.isShowing());
            answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(answer.isShowing());
        }
    }
}
