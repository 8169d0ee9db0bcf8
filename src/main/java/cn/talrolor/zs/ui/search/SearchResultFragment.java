/*
 * A sentence list used for search results whose URL is set from outside instead of being fixed.
 * The base class fetches through the two postToWorkThread overrides, which attach the current
 * user's cookie when one is logged in and route responses to a SearchHandler. After the base
 * handling of each message, SearchHandler notifies the listener, which lets the activity close its
 * progress dialog. The handler exists from onCreate until onDestroy.
 */
package cn.talrolor.zs.ui.search;

import android.os.Bundle;
import android.os.Message;

import cn.talrolor.zs.bean.Sentence;
import cn.talrolor.zs.bean.User;
import cn.talrolor.zs.fragment.BaseSentenceFragment;
import cn.talrolor.zs.ui.settings.Settings;
import cn.talrolor.zs.util.net.NetRequestFactory;

public class SearchResultFragment extends BaseSentenceFragment {
    private String url;
    private OnSearchFinishListener listener;

    private SearchHandler handler;

    public static SearchResultFragment newInstance(String query, String url) {
        SearchResultFragment fragment = new SearchResultFragment();
        // The URL goes straight into the field, and getRefreshUrl returns it for the first load.
        fragment.url = url;
        return fragment;
    }

    @Override
    protected void postToWorkThread(int id, String url) {
        NetRequestFactory.NetRequest request = NetRequestFactory.
                newGetRequest(id, url, handler);
        User user = Settings.getInstance(getContext()).getCurrentUser();
        // With no logged-in user the request goes out without a Cookie header.
        if (user != null) {
            request.head("Cookie", user.getCookie());
        }
        request.request();
    }

    @Override
    protected void postToWorkThread(int id, String url, String code, Sentence sentence) {
        NetRequestFactory.NetRequest request = NetRequestFactory.
                newPostRequest(id, url, code, handler);
        User user = Settings.getInstance(getContext()).getCurrentUser();
        if (user != null) {
            request.head("Cookie", user.getCookie());
        }
        // The sentence rides along with the POST request as its tag.
        request.tag(sentence);
        request.request();
    }

    public void refresh(String url) {
        // Replacing the field before onRefresh makes the base class read the new URL through
        // getRefreshUrl.
        this.url = url;
        onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new SearchHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending responses are dropped and the handler cleared, so no message reaches the
        // fragment or its listener after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    protected String getRefreshUrl() {
        return url;
    }

    public void setOnSearchFinishListener(OnSearchFinishListener listener) {
        this.listener = listener;
    }

    public interface OnSearchFinishListener {
        void onSearchFinish();
    }

    private static class SearchHandler extends SentenceHandler {

        SearchHandler(SearchResultFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The base SentenceHandler processes the response first, and the finish callback fires
            // afterwards for every message whatever its id.
            super.handleMessage(msg);
            SearchResultFragment fragment = (SearchResultFragment) getFragment();
            // Nothing is notified when getFragment returns null.
            if (fragment != null) {
                fragment.listener.onSearchFinish();
            }
        }
    }
}
