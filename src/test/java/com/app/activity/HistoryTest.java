package com.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.renmeto.io.SP;

import com.app.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The history tab of 娱乐一下: each game's row opens HistoryActivity on what that game stored. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Test
    public void historyTabOpensEachGamesResults() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // what a game keeps after two results (the 霸道总裁探测器 game, lisi2)
        SP.getInstance(home).putString("lisi2", "[{\"img\":\"/sdcard/zzyl/history/yanzhi1\"},"
                + "{\"img\":\"/sdcard/zzyl/history/yanzhi2\"}]");
        home.findViewById(R.id.tab_rb_pk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        HistoryActivity ceo = open(home, 1);
        ListView list = ceo.findViewById(R.id.history_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, ceo.findViewById(R.id.nodata).getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        HistoryActivity age = open(home, 0);
        assertEquals(View.VISIBLE, age.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, age.findViewById(R.id.history_list).getVisibility());
    }

    /** Taps the history tab's row {@code row} and starts the screen it asks for. */
    private static HistoryActivity open(HomeTabActivity home, int row) {
        ListView games = home.findViewById(R.id.QuickFacelist);
        games.getChildAt(row).findViewById(R.id.quickfLayout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(row + 1, intent.getIntExtra("id", 0));
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }
}
