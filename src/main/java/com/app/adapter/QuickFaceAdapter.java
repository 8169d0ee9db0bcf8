/*
 * Builds a fixed list of five quick-face entries and shows each one as a row whose background is
 * the entry's drawable. setModes rebuilds the list from addDefaultData and refreshes the list.
 * getView recycles rows through a ViewHolder and adjusts padding so only the first and last rows
 * get extra space. Tapping a row opens HistoryActivity and passes the entry's id in a Bundle.
 */
package com.app.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.renmeto.app.ActivityUtil;

import com.app.activity.HistoryActivity;
import com.app.app.R;
import com.app.mode.face.QuickFaceMode;
import com.app.util.utils;

import java.util.ArrayList;
import java.util.List;

public class QuickFaceAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Holds the entries the list shows; getModes returns this same list, not a copy.
     */
    List<QuickFaceMode> modes = new ArrayList<QuickFaceMode>();

    public QuickFaceAdapter(Activity activity) {
        this.activity = activity;
        setModes();
    }

    public Activity getActivity() {
        return activity;
    }

    public List<QuickFaceMode> getModes() {
        return modes;
    }

    public void setModes() {
        // Clearing first means repeated calls rebuild the same five entries instead of adding
        // duplicates.
        modes.clear();
        addDefaultData();
        notifyDataSetChanged();
    }

    public void addDefaultData() {
        // The five entries get ids 1 to 5 in order; the color field holds a drawable resource id,
        // not a color value, and is later used as the row background.
        QuickFaceMode ageMode = new QuickFaceMode();
        ageMode.id = 1;
        ageMode.JoinNum = 3156;
        ageMode.color = R.drawable.xiaoren;
        modes.add(ageMode);

        QuickFaceMode ceoMode = new QuickFaceMode();
        ceoMode.id = 2;
        ceoMode.JoinNum = 5214;
        ceoMode.color = R.drawable.zongcai;
        modes.add(ceoMode);

        QuickFaceMode redPocketMode = new QuickFaceMode();
        redPocketMode.id = 3;
        redPocketMode.JoinNum = 2525;
        redPocketMode.color = R.drawable.hongbao;
        modes.add(redPocketMode);

        QuickFaceMode classMode = new QuickFaceMode();
        classMode.id = 4;
        classMode.JoinNum = 2525;
        classMode.color = R.drawable.banji;
        modes.add(classMode);

        QuickFaceMode goblinMode = new QuickFaceMode();
        goblinMode.id = 5;
        goblinMode.JoinNum = 2152;
        goblinMode.color = R.drawable.yaojin;
        modes.add(goblinMode);
    }

    @Override
    public int getCount() {
        return modes == null ? 0 : modes.size();
    }

    @Override
    public Object getItem(int i) {
        try {
            // A position outside 0 to size-1 makes modes.get throw, which is caught and turned
            // into null.
            return modes.get(i);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, since entries have no other stable key here.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup contentGroup) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(contentGroup.getContext()).inflate(R.layout.item_quickface, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Padding is set on every branch because a recycled row keeps the padding of its last
        // position. The first row gets 10dp on top and the last row 20dp at the bottom; with a
        // single row, only the top branch runs.
        if (i == 0) {
            convertView.setPadding(0, utils.dp2px(10, contentGroup.getContext()), 0, 0);
        } else if (i == getCount() - 1) {
            convertView.setPadding(0, 0, 0, utils.dp2px(20, contentGroup.getContext()));
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        QuickFaceMode mode = (QuickFaceMode) getItem(i);
        // getItem can return null, in which case the row keeps whatever entry it showed before.
        if (mode != null) {
            vh.bindData(mode);
        }

        return convertView;
    }


    public final class ViewHolder implements View.OnClickListener {
        public QuickFaceMode mode;
        public View quickfLayout;

        public ViewHolder(View view) {
            quickfLayout = view.findViewById(R.id.quickfLayout);
            quickfLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // mode stays null until bindData runs, so a tap on an unbound row does nothing.
            if (mode != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", mode.id);
                ActivityUtil.next(getActivity(), HistoryActivity.class, bundle);

            }
        }

        public void bindData(QuickFaceMode mode) {
            this.mode = mode;
            quickfLayout.setBackgroundResource(mode.color);
        }

    }
}
