/*
 * Checks that search history is saved in settings as one string with a "/" after every keyword,
 * and that the search screen reads it back in order. Two helpers reach into the shared Settings
 * singleton: one reads its private preferences, and one lists the keyword views in a FlowLayout.
 * The test then seeds the history, rotates the screen, and searches once by tapping an old keyword
 * and once by typing a new one. It ends the activity and reads the stored string back. The @After
 * step removes the key so that each test starts with no history.
 */
package cn.talrolor.zs.ui.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrolor.zs.R;
import cn.talrolor.zs.ui.settings.Settings;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The search history: one "/"-joined string in the settings, read back in order, no repeats. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    /**
     * Reads the private preferences field of the Settings singleton by reflection, so a test can
     * check the raw stored string rather than only what the getters return.
     */
    private static SharedPreferences preferences() throws Exception {
        Field field = Settings.class.getDeclaredField("preferences");
        field.setAccessible(true);
        return (SharedPreferences) field.get(Settings.getInstance(RuntimeEnvironment.getApplication()));
    }

    @After
    public void forgetHistory() throws Exception {
        // commit() writes at once rather than in the background, so the removal is done before the
        // next test reads the history.
        preferences().edit().remove(Settings.KEY_SEARCH_HISTORY).commit();
    }

    /**
     * Joins the text of every child view with single spaces and trims the trailing one, so two
     * keywords read as "海贼王 三体".
     */
    private static String texts(FlowLayout layout) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            builder.append(((TextView) layout.getChildAt(i)).getText()).append(' ');
        }
        return builder.toString().trim();
    }

    @Test
    public void historyKeepsOrderSkipsRepeatsAndIsSavedOnLeaving() throws Exception {
        Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, settings.getSearchHistory().length);
        settings.setSearchHistory(Arrays.asList("海贼王", "三体"));
        // Every keyword is followed by "/", including the last one, so two keywords give the
        // string with a trailing slash.
        assertEquals("海贼王/三体/", preferences().getString(Settings.KEY_SEARCH_HISTORY, null));

        // turned, the screen keeps one index, and the fields name it
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup().recreate();
        // recreate() rebuilds the activity as a rotation does, so the checks below run on the
        // rebuilt screen, not the first one.
        SearchActivity activity = controller.get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.activity_search_view)).getChildCount());
        FlowLayout history = (FlowLayout) activity.findViewById(R.id.fragment_search_index_history);
        assertEquals("海贼王 三体", texts(history));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fg_search_clean).getVisibility());

        // a query already in the history is searched but not added again
        history.getChildAt(1).performClick();
        // The click's effects are posted to the main looper, so it must be idled before the query
        // field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("三体", ((EditText) activity.findViewById(R.id.activity_search_edit)).getText().toString());
        assertEquals("海贼王 三体", texts(history));

        activity.onBackPressed();
        // Going back returns to the index, whose history view is the same one the test already
        // holds.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.activity_search_edit)).setText("爱情公寓");
        activity.findViewById(R.id.search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new query is added at the end, after the keywords that are already there.
        assertEquals("海贼王 三体 爱情公寓", texts(history));

        // Destroying the activity triggers the save, so the stored string is read only after this
        // call.
        controller.pause().stop().destroy();
        assertEquals("海贼王/三体/爱情公寓/", preferences().getString(Settings.KEY_SEARCH_HISTORY, null));
        assertArrayEquals(new String[]{"海贼王", "三体", "爱情公寓"}, settings.getSearchHistory());

        // a cleared history reads back empty, not as one empty keyword
        settings.setSearchHistory(Collections.<String>emptyList());
        // An empty list must read back as zero keywords, not as one empty string.
        assertEquals(0, settings.getSearchHistory().length);
    }
}
