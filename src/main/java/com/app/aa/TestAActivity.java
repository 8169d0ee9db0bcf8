/*
 * Opens one of five face games from the games list. initEvent attaches this listener to each row,
 * and onClick finds the clicked row's index in ROWS and starts the activity at the same index in
 * GAMES.
 */
package com.app.aa;

import android.view.View;

import cn.renmeto.app.ActivityUtil;

import com.app.activity.CeoDetectorActivity;
import com.app.activity.ClassActivity;
import com.app.activity.FaceAgeActivity;
import com.app.activity.FaceGoblinActivity;
import com.app.activity.RedPocketActivity;
import com.app.app.BaseFragment;
import com.app.app.R;

/**
 * 游戏列表（娱乐一下的第一个标签），点一行打开对应的测试
 */
public class TestAActivity extends BaseFragment implements View.OnClickListener {
    // Same order as the history ids 1..5 in QuickFaceAdapter.
    private static final int[] ROWS = {R.id.games_age, R.id.games_ceo, R.id.games_red,
            R.id.games_class, R.id.games_goblin};
    /**
     * Must stay parallel to ROWS. A shorter array would throw when a later row is clicked.
     */
    private static final Class<?>[] GAMES = {FaceAgeActivity.class, CeoDetectorActivity.class,
            RedPocketActivity.class, ClassActivity.class, FaceGoblinActivity.class};

    @Override
    public void setContent() {
        setContentView(R.layout.games_list);
    }

    @Override
    public void initDate() {
    }

    @Override
    public void initUI() {
    }

    @Override
    public void initEvent() {
        for (int id : ROWS) {
            getId(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A view whose id is not in ROWS starts nothing.
        for (int i = 0; i < ROWS.length; i++) {
            if (v.getId() == ROWS[i]) {
                ActivityUtil.next(getActivity(), GAMES[i]);
            }
        }
    }
}
