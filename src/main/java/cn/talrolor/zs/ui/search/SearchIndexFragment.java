/*
 * Shows search history as clickable text items in a flow layout, alongside a fixed set of
 * recommended tags; tapping either kind of entry asks the host activity to run the search. The
 * history lives in historyList, which is loaded from Settings when the view is created and written
 * back when the view is destroyed or after a confirmed clear. onAttach requires the host to
 * implement OnSearchStartListener. addToHistory is called by the activity and needs the view to
 * exist, because it touches both the list and the views.
 */
package cn.talrolor.zs.ui.search;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talrolor.zs.R;
import cn.talrolor.zs.ui.settings.Settings;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class SearchIndexFragment extends Fragment implements View.OnClickListener {
    private FlowLayout historyView;
    private TextView clearHistoryView;
    private TagGroup search_recommend_tags;
    private OnSearchStartListener searchStartListener;
    private List<String> historyList;

    @Override
    public Context getContext() {
        // The activity is returned while attached, and the framework context is used otherwise.
        if (getActivity() != null) {
            return getActivity();
        } else {
            return super.getContext();
        }
    }

    public void addToHistory(String query) {
        // Duplicates are skipped by an equals match, so each query appears once and keeps its
        // original position.
        if (!historyList.contains(query)) {
            historyList.add(query);
            clearHistoryView.setVisibility(View.VISIBLE);
            addFlowItem(historyView, query);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at once with a RuntimeException rather
        // than later on a click.
        if (context instanceof OnSearchStartListener) {
            searchStartListener = (OnSearchStartListener) context;
        } else {
            throw new RuntimeException("Activity must implement OnSearchStartListener");
        }
    }

    @Override
    public void onDetach() {
        searchStartListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_index, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        historyView = (FlowLayout) view.findViewById(R.id.fragment_search_index_history);
        clearHistoryView = (TextView) view.findViewById(R.id.fg_search_clean);
        search_recommend_tags = (TagGroup) view.findViewById(R.id.search_recommend_tags);
        clearHistoryView.setOnClickListener(this);

        // Saved entries are rebuilt into both the list and the flow views in stored order.
        String[] save = Settings.getInstance(getContext()).getSearchHistory();
        search_recommend_tags.setTags("大话西游","三体","爆裂鼓手","海贼王","爱情公寓","海上钢琴师");
        historyList = new ArrayList<>();
        for (String str : save) {
            historyList.add(str);
            addFlowItem(historyView, str);
        }
        // historyList was just created, so the clear button shows only when at least one saved
        // entry was loaded.
        clearHistoryView.setVisibility(historyList == null || historyList.size() <= 0 ? View.INVISIBLE : View.VISIBLE);
        search_recommend_tags.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                searchStartListener.startSearch(tag);
            }
        });
    }

    private void addFlowItem(FlowLayout layout, String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        // setTextAppearance(int) exists only from API 23, so older devices keep the default
        // TextView style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.SearchIndexItemStyle);
        }
        // History items share the fragment's click handler, which tells them apart from the clear
        // button by view id.
        textView.setOnClickListener(this);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        lp.setMargins(10, 5, 10, 5);
        layout.addView(textView, lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fg_search_clean) {
            clearHistory(getView());
        } else {
            // Any clicked view other than the clear button is a history TextView, and its text
            // becomes the query.
            searchStartListener.startSearch(((TextView) v).getText());
        }
    }

    private void clearHistory(View parent) {
        // The views go immediately, but the list and the stored history are cleared only when the
        // snackbar closes for a reason other than its action, which puts the views back.
        historyView.removeAllViews();
        // The long snackbar gives the undo window.
        Snackbar.make(parent, "已清空搜索历史", Snackbar.LENGTH_LONG).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Timeout, swipe or replacement by another snackbar confirms the clear; only a tap
                // on the undo action skips it.
                if (event != DISMISS_EVENT_ACTION) {
                    historyList.clear();
                    Settings.getInstance(getContext()).setSearchHistory(historyList);
                    clearHistoryView.setVisibility(View.INVISIBLE);
                }
            }
        }).setAction("撤销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list still holds every entry because clearing is deferred, so undo rebuilds
                // the views from it.
                for (String str : historyList) {
                    addFlowItem(historyView, str);
                }
            }
        }).show();
    }

    @Override
    public void onDestroyView() {
        // Saving here keeps queries added through addToHistory during the session.
        Settings.getInstance(getContext()).setSearchHistory(historyList);
        super.onDestroyView();
    }

    /**
     * Implemented by SearchActivity; called for tag taps and history item taps.
     */
    interface OnSearchStartListener {
        void startSearch(CharSequence query);
    }
}
