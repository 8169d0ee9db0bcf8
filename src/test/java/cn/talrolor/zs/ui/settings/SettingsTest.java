/*
 * Robolectric tests for the settings screen and how the rest of the app acts on its choices. Each
 * test first rebinds the Settings singleton to fresh preferences, because the singleton keeps
 * whatever preferences it was first given. The helpers open the settings fragment and tap a
 * preference's list row the way a user would. One helper sets the widget interval through its
 * SeekBar dialog. Two more helpers walk the view tree to find a sentence row or the visible texts.
 * The tests cover the toolbar, the share style, the widget interval and sources, the long-press
 * share chooser, the drawer entry, and clearing the log.
 */
package cn.talrolor.zs.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.talrolor.zs.R;
import cn.talrolor.zs.bean.Sentence;
import cn.talrolor.zs.service.WidgetUpdateService;
import cn.talrolor.zs.ui.log.LogUtils;
import cn.talrolor.zs.ui.main.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Settings keeps the first preferences it is given: bind it to this test's (test-only). */
    @Before
    public void bindSettings() throws Exception {
        // The user agent is read before the preferences field is cleared and written back
        // afterwards, so this value carries over into the new binding.
        String agent = Settings.getInstance(app).getUserAgent();
        unbindSettings();
        Settings.getInstance(app).setUserAgent(agent);
    }

    @After
    public void unbindSettings() throws Exception {
        // Setting the private preferences field to null after each test leaves the singleton
        // unbound, ready for the next test's @Before step.
        Field field = Settings.class.getDeclaredField("preferences");
        field.setAccessible(true);
        field.set(Settings.getInstance(app), null);
    }

    private static SettingsFragment open() {
        // The main looper is idled after setup so that the fragment transaction has run before the
        // fragment is looked up in the container.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.activity_base_view);
    }

    /** Taps the row of the preference with this key, as the user does. */
    private static void tap(SettingsFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Finds the adapter position whose item is the Preference object itself, then clicks that
        // row. It idles the main looper so that the dialog or toggle the click causes exists on
        // return. If no row holds the preference, the test fails.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row for " + key);
    }

    private static void setLoop(SettingsFragment fragment, int progress, String title) {
        tap(fragment, Settings.KEY_WIDGET_LOOP);
        // Takes the dialog the tap just opened. Its custom view is the SeekBar, and its title
        // shows the minutes for the chosen progress.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) shadowOf(dialog).getView()).setProgress(progress);
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first view that is shown, accepts long clicks and carries a
     * Sentence tag. Returns null if there is none, so callers can poll.
     */
    private static View sentenceRow(View view) {
        if (view.isShown() && view.isLongClickable() && view.getTag() instanceof Sentence) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = sentenceRow(((ViewGroup) view).getChildAt(i));
                if (row != null) return row;
            }
        }
        return null;
    }

    @Test
    public void theBarShowsOnlyBackAndTheTitle() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        shownText((View) activity.findViewById(R.id.activity_base_toolbar).getParent(), shown);
        // Texts are gathered in child order, so the list must be exactly these two, in this order,
        // with nothing else visible.
        assertEquals(Arrays.asList("返回", "设置"), shown);
    }

    /** The texts under {@code view} that can be seen: shown, not empty, not transparent. */
    private static void shownText(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0
                && Color.alpha(((TextView) view).getCurrentTextColor()) > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void whatIsChosenIsWhatSettingsReturnsAndTheAppActsOnIt() throws Exception {
        SettingsFragment fragment = open();
        Settings settings = Settings.getInstance(app);

        tap(fragment, Settings.KEY_SHARE_STYLE);
        // Item 1 in the share-style list maps to the "other" value.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Settings.VALUE_SHARE_OTHER, settings.getShareStyle());

        // the bar runs from 5 minutes, and stops at 30
        setLoop(fragment, 7, "12分钟");
        assertEquals(12, settings.getWidgetLoopTime());
        assertEquals("12分钟", fragment.findPreference(Settings.KEY_WIDGET_LOOP).getSummary());
        setLoop(fragment, 100, "30分钟");
        assertEquals(30, settings.getWidgetLoopTime());

        tap(fragment, Settings.KEY_WIDGET_SOURCE);
        AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
        // In the multi-choice source dialog, items 1 and 3 are ticked. Only the positive button
        // stores them, and item 2 is left out.
        shadowOf(sources).clickOnItem(1);
        shadowOf(sources).clickOnItem(3);
        sources.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> chosen = settings.getWidgetSource();
        assertTrue(chosen.contains("https://m.juzimi.com/recommend"));
        assertTrue(chosen.contains("https://m.juzimi.com/new"));
        assertFalse(chosen.contains("https://m.juzimi.com/totallike"));

        // the widget's service waits the chosen minutes for its next sentence
        long now = SystemClock.uptimeMillis();
        Robolectric.buildService(WidgetUpdateService.class).create();
        // Creating the service schedules the next update on the main looper 30 × 60 × 1000 =
        // 1,800,000 ms after now, matching the 30 minutes chosen above.
        assertEquals(Duration.ofMillis(now + 30 * 60 * 1000),
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // a long press on a sentence now opens the chooser; the drawer's item opens this screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = null;
        // Sentences arrive off the main thread, so the loop sleeps 50 ms and idles the looper up
        // to 200 times (about 10 s) until a row appears.
        for (int i = 0; row == null && i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            row = sentenceRow(main.getWindow().getDecorView());
        }
        assertTrue("no sentence shown", row != null);
        row.performLongClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose text begins with the pressed sentence's content.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(((Sentence) row.getTag()).getContext()));
        ((NavigationView) main.findViewById(R.id.activity_main_nav)).getMenu()
                .performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningLoggingOffClearsTheRecord() {
        LogUtils.d("Probe", "kept while on");
        // The probe line is written while logging is on, so the read-back contains it.
        assertTrue(LogUtils.read().contains("D/Probe: kept while on"));
        SettingsFragment fragment = open();
        tap(fragment, Settings.KEY_LOG);
        assertFalse(Settings.getInstance(app).isLogEnabled());
        tap(fragment, Settings.KEY_LOG);
        assertTrue(Settings.getInstance(app).isLogEnabled());
        // The first tap turns logging off and the second turns it back on. An empty record
        // afterwards shows that turning it off cleared what was logged before.
        assertEquals("", LogUtils.read());
    }
}
