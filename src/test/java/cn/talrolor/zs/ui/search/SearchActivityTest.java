/*
 * Runs the search screen and checks its results and saved history. History lives in the Settings
 * singleton, so it is read before each test and written back after. search types a query and
 * presses the search button; results waits for the list, then for the expected count plus the
 * load-more row with the latest dialog closed, and then binds each row to read its sentence. The
 * test searches twice, checks the history on return and after the screen is destroyed, clears it
 * with and without undo, and searches from a recommended tag.
 */
package cn.talrolor.zs.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrolor.zs.R;
import cn.talrolor.zs.Waits;
import cn.talrolor.zs.ui.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search screen, its results and its history, against the site stand-in (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private String[] history;

    @Before
    public void keepHistory() {
        history = Settings.getInstance(RuntimeEnvironment.getApplication()).getSearchHistory();
    }

    @After
    public void restoreHistory() {
        // Arrays.asList wraps the array read before the test, so the same entries go back in the
        // same order.
        Settings.getInstance(RuntimeEnvironment.getApplication()).setSearchHistory(Arrays.asList(history));
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child is cast to TextView, so this only fits groups made of text views, like
            // the history and the tags.
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** the sentences listed once the search has finished */
    private static List<String> results(Activity search, int count) {
        Waits.until("results", () -> Waits.shown(search.getWindow().getDecorView(), R.id.fragment_content_recycler) != null);
        RecyclerView list = Waits.shown(search.getWindow().getDecorView(), R.id.fragment_content_recycler);
        // The item count less one leaves out the load-more row, so 4 items mean 3 results; the
        // wait also lasts while a dialog is still showing.
        Waits.until(count + " results", () -> list.getAdapter().getItemCount() - 1 == count
                && !ShadowDialog.getLatestDialog().isShowing());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            // Scrolling and then idling lays out row i so that its view holder exists; rows off
            // the screen have none.
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            texts.add(((TextView) row.findViewById(R.id.fragment_sentence_item_content)).getText().toString());
        }
        return texts;
    }

    private static void search(Activity activity, String query) {
        ((EditText) activity.findViewById(R.id.activity_search_edit)).setText(query);
        activity.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void searchListsSentencesHoldingTheQueryAndHistoryOutlivesTheScreen() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        search(search, "三体");
        List<String> found = results(search, 3);
        for (String text : found) {
            assertTrue(text, text.contains("三体"));
        }
        // a search from the results reuses them
        search(search, "三人行");
        assertEquals(Arrays.asList("三人行，必有我师焉。择其善者而从之，其不善者而改之。"), results(search, 1));

        // Going back from the results shows the index page, where the history now holds both
        // queries.
        search.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup historyView = search.findViewById(R.id.fragment_search_index_history);
        assertTrue(historyView.isShown());
        assertTrue(texts(historyView).containsAll(Arrays.asList("三体", "三人行")));

        // The first screen is destroyed before a second is built, so the history seen there has
        // outlived the screen.
        controller.pause().stop().destroy();
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        historyView = again.findViewById(R.id.fragment_search_index_history);
        assertTrue(texts(historyView).contains("三体"));
        // a clear is undone from its snackbar; left alone, it empties the saved history
        View clear = again.findViewById(R.id.fg_search_clean);
        clear.performClick();
        // The rows go at once, but the saved history is emptied only when the snackbar is left to
        // time out: after undo the rows and the saved entry return, and after five idle seconds
        // with no undo both are empty and the clear button hides.
        assertEquals(0, historyView.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        View undo = again.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("撤销", ((TextView) undo).getText().toString());
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(texts(historyView).contains("三体"));
        assertTrue(Arrays.asList(Settings.getInstance(again).getSearchHistory()).contains("三体"));
        clear.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, historyView.getChildCount());
        assertEquals(0, Settings.getInstance(again).getSearchHistory().length);
        assertFalse(clear.isShown());

        // a recommended tag searches for itself
        ViewGroup tags = again.findViewById(R.id.search_recommend_tags);
        tags.getChildAt(texts(tags).indexOf("海上钢琴师")).performClick();
        assertEquals(Arrays.asList("看了三遍《海上钢琴师》，每一遍都在他不肯下船的那一刻掉眼泪。"), results(again, 1));
    }
}
