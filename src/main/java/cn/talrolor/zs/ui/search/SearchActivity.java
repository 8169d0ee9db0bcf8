/*
 * Search screen that swaps an index fragment (history and recommended tags) and a result fragment
 * within one container. A search starts from the keyboard action, the search button or a tap in
 * the index fragment, and each path ends in startSearch. startSearch shows a progress dialog,
 * records the query in history, and then either refreshes the existing result fragment or hides
 * the index and adds a new one. The result fragment calls back through onSearchFinish, which
 * closes the dialog. Whether the index is hidden is the state that marks results as showing, and
 * the back action uses it to return to the index.
 */
package cn.talrolor.zs.ui.search;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrolor.zs.R;

import com.githang.statusbar.StatusBarCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchActivity extends AppCompatActivity implements
        SearchIndexFragment.OnSearchStartListener, SearchResultFragment.OnSearchFinishListener {
    private SearchIndexFragment indexFragment;
    private SearchResultFragment resultFragment;

    private EditText searchView;
    private TextView search_btn;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        StatusBarCompat.setStatusBarColor(getActivity(),getResources().getColor(R.color.colorPrimary),false);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_search_toolbar));
        findViewById(R.id.activity_search_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchView = (EditText) findViewById(R.id.activity_search_edit);
        search_btn = (TextView) findViewById(R.id.search_btn);

        // On touch-down the caret moves to the end and the cursor reappears after startSearch hid
        // it; returning false lets the EditText still handle the touch normally.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchView.setSelection(searchView.getText().length());
                    searchView.setCursorVisible(true);
                }
                return false;
            }
        });
        // Every editor action starts a search whatever its actionId, and returning true consumes
        // it.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                startSearch(v.getText().toString());
                return true;
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(searchView.getText().toString());
            }
        });

        // replace drops the fragments restored after recreation, so the fields name the shown ones
        indexFragment = new SearchIndexFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.activity_search_view, indexFragment)
                .commit();
    }

    @Override
    public void startSearch(CharSequence query) {
        String searchContent = query.toString();

        // Writing the query back keeps the field in step when the search came from a history item
        // or tag rather than from typing.
        searchView.setText(searchContent);
        searchView.setCursorVisible(false);
        closeInputMethod();
        showDialog("搜索中 ...");

        // The index fragment keeps the history even while hidden, so it is updated on every
        // search.
        indexFragment.addToHistory(searchContent);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // A hidden index means a result fragment is already added, so it is reused with the new
        // URL instead of adding a second one; in that branch the committed transaction is empty.
        if (indexFragment.isHidden()) {
            resultFragment.refresh(encodeSearchUrl(searchContent));
        } else {
            transaction.hide(indexFragment);

            resultFragment = SearchResultFragment.newInstance(searchContent, encodeSearchUrl(searchContent));
            resultFragment.setLazyLoad(true);
            // The activity listens for results so it can dismiss the dialog opened above.
            resultFragment.setOnSearchFinishListener(this);
            transaction.add(R.id.activity_search_view, resultFragment);
        }
        transaction.commit();
    }

    @Override
    public void onSearchFinish() {
        // The dialog exists here because a result fragment is only created by startSearch, after
        // showDialog has run.
        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the results: the result fragment is removed, the index is shown again,
        // and the null field makes the next search create a fresh result fragment.
        if (indexFragment.isHidden()) {
            resultFragment.setOnSearchFinishListener(null);
            getFragmentManager().beginTransaction()
                    .remove(resultFragment).show(indexFragment).commit();
            resultFragment = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is created lazily, so it is still null if no search ever ran.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    private void closeInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Builds the search page URL. The query is encoded twice, so a space becomes "+" after the
     * first pass and "%2B" after the second; the "%20type:sentence" suffix is appended unencoded.
     */
    private String encodeSearchUrl(String query) {
        try {
            // the query is URL-encoded twice
            query = URLEncoder.encode(URLEncoder.encode(query, "utf-8"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            //action-ignore
        }
        return "https://m.juzimi.com/search/node/" + query + "%20type:sentence";
    }

    private void showDialog(CharSequence msg) {
        // One dialog is created and then reused. It cannot be cancelled, so it closes only through
        // onSearchFinish or onDestroy.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("提示");
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }
}
