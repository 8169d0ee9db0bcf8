/*
 * Drives the feedback screen and checks what it saves into the static map that AVObject keeps.
 * Before each test that map is emptied; submit builds the screen from an intent, types the text,
 * presses send and runs the main looper, and feedback collects the saved objects whose key starts
 * with "Feedback/". One test reaches the screen from the main menu and sees blank text refused and
 * trimmed text saved with no log; the other starts it with the flag set and finds the LogUtils
 * lines attached.
 */
package cn.talrolor.zs.ui.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import cn.talrolor.zs.R;
import cn.talrolor.zs.ui.main.MainActivity;

import com.avos.avoscloud.AVObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    private Map<String, AVObject> store;

    /** The stand-in's saved objects, read only here (test-only). */
    @Before
    @SuppressWarnings("unchecked")
    public void emptyStore() throws Exception {
        Field field = AVObject.class.getDeclaredField("store");
        field.setAccessible(true);
        store = (Map<String, AVObject>) field.get(null);
        // Cleared while holding the map's own lock, the same lock feedback takes when it reads.
        synchronized (store) {
            store.clear();
        }
    }

    private List<AVObject> feedback() {
        List<AVObject> found = new ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, AVObject> entry : store.entrySet()) {
                if (entry.getKey().startsWith("Feedback/")) found.add(entry.getValue());
            }
        }
        return found;
    }

    private static LogActivity submit(Intent intent, String text) {
        LogActivity log = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        ((EditText) log.findViewById(R.id.log_content)).setText(text);
        log.findViewById(R.id.log_submit).performClick();
        // Runs what the click queued on the main thread, so the toast and the finishing state are
        // in place when the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return log;
    }

    @Test
    public void feedbackIsRefusedEmptyThenSavedAndTheScreenCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.activity_main_nav)).getMenu()
                .performIdentifierAction(R.id.nav_feedback, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), intent.getComponent().getClassName());

        // Three spaces count as empty: a toast shows, the screen stays open and nothing is stored.
        LogActivity log = submit(intent, "   ");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(log.isFinishing());
        assertTrue(feedback().isEmpty());

        // Surrounding spaces are dropped, " 希望能收藏句子 " being stored as "希望能收藏句子", and without the
        // flag the "log" field stays unset.
        log = submit(intent, " 希望能收藏句子 ");
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(log.isFinishing());
        assertEquals(1, feedback().size());
        assertEquals("希望能收藏句子", feedback().get(0).get("content"));
        assertNull(feedback().get(0).get("log"));
    }

    @Test
    public void theFlagAttachesTheRecordedLines() {
        LogUtils.d("Probe", "first line");
        LogUtils.e("Probe", "failed", new IllegalStateException("boom"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With the flag true, the lines logged above are attached as "log", each written as
        // level/tag: message, with the exception's text after the error line.
        LogActivity.startLogActivity(host, true);
        submit(shadowOf(host).getNextStartedActivity(), "附上日志");
        String log = (String) feedback().get(0).get("log");
        assertTrue(log, log.contains("D/Probe: first line\n"));
        assertTrue(log, log.contains("E/Probe: failed\n"));
        assertTrue(log, log.contains("IllegalStateException: boom"));
    }
}
