/*
 * Base list fragment that downloads pages of sentences, shows each one in a list row, and lets the
 * user share or copy a sentence. Refresh and load-more send GET requests through postToWorkThread,
 * with the logged-in user's cookie attached. The static SentenceHandler receives each network
 * callback and parses the page. It stores the next-page url on the fragment, then posts a message
 * so that handleMessage updates the adapter. Subclasses supply only the first-page url through
 * getRefreshUrl.
 */
package cn.talrolor.zs.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrolor.zs.R;
import cn.talrolor.zs.adapter.BaseLoadMoreAdapter;
import cn.talrolor.zs.adapter.BaseViewHolder;
import cn.talrolor.zs.bean.Sentence;
import cn.talrolor.zs.bean.User;
import cn.talrolor.zs.ui.settings.Settings;
import cn.talrolor.zs.ui.share.ShareActivity;
import cn.talrolor.zs.util.html.SentenceParser;
import cn.talrolor.zs.util.net.NetRequestFactory;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseSentenceFragment extends
        BaseLoadMoreFragment<Sentence> implements
        View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Request ids and message codes share these values; ID_SENTENCE_NULL is only sent after a
     * failure, so the handler just clears the loading state.
     */
    public static final int ID_SENTENCE_NULL = 0;
    public static final int ID_SENTENCE_REFRESH = 1;
    public static final int ID_SENTENCE_LOADMORE = 2;
    public static final int ID_SENTENCE_LIKE = 3;

    /**
     * Next-page url taken from the last parsed page; null means there are no more pages, so
     * load-more shows a toast instead of sending a request.
     */
    private String nextUrl;

    private SentenceHandler handler;

    /**
     * Sends a GET whose response goes to the handler's onNetResponse under this id; the handler
     * field must already exist, so call this only after onCreate.
     */
    @SuppressWarnings("unchecked")
    protected void postToWorkThread(int id, String url) {
        NetRequestFactory.NetRequest request = NetRequestFactory.newGetRequest(id,
                url, handler);
        User user = Settings.getInstance(getContext()).getCurrentUser();
        if (user != null) {
            request.head("Cookie", user.getCookie());
        }
        request.request();
    }

    /**
     * POST variant; the sentence is stored as the request tag so onLikeResponse can write the
     * parsed like url back into that same object.
     */
    protected void postToWorkThread(int id, String url, String data,
                                    Sentence sentence) {
        NetRequestFactory.NetRequest request = NetRequestFactory.newPostRequest(
                id, url, data, handler);
        User user = Settings.getInstance(getContext()).getCurrentUser();
        if (user != null) {
            request.head("Cookie", user.getCookie());
        }
        request.tag(sentence);
        request.request();
    }

    @Override
    protected int getItemLayoutResource() {
        return R.layout.fragment_sentence_item;
    }

    @Override
    protected void onRefresh(LoadMoreAdapter<Sentence> adapter) {
        postToWorkThread(ID_SENTENCE_REFRESH, getRefreshUrl());
    }

    @Override
    public void onLoadMore(BaseLoadMoreAdapter adapter) {
        if (nextUrl == null) {
            Toast.makeText(getContext(), "没有更多了", Toast.LENGTH_LONG).show();
        } else {
            postToWorkThread(ID_SENTENCE_LOADMORE, nextUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new SentenceHandler(this);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    /**
     * The content view carries the sentence as its tag.
     */
    private void handleContentView(BaseViewHolder holder, int resId,
                                   Sentence sentence) {
        TextView content = (TextView) holder.getView(resId);
        content.setText(sentence.getContext());
        content.setTag(sentence);
    }

    private void handleLikeView(BaseViewHolder holder, int resId,
                                Sentence sentence) {
        TextView like = (TextView) holder.getView(resId);
        like.setTag(sentence);
        like.setText(sentence.getLikeNum());
    }

    /**
     * A missing writer shows a fixed "unknown" label; the writer url is only set as the tag when a
     * writer exists.
     */
    private void handleWriterView(BaseViewHolder holder, int resId,
                                  Sentence sentence) {
        TextView writer = (TextView) holder.getView(resId);
        if (sentence.getWriter() == null) {
            writer.setText("未知");
        } else {
            writer.setText(sentence.getWriter());
            writer.setTag(sentence.getWriterUrl());
        }
    }

    /**
     * The "original" label is used only when both article and writer are null; with a writer but
     * no article, the text is set to null.
     */
    private void handleArticleView(BaseViewHolder holder, int resId,
                                   Sentence sentence) {
        TextView article = (TextView) holder.getView(resId);
        if (sentence.getArticle() == null && sentence.getWriter() == null) {
            article.setText("原创");
        } else {
            article.setText(sentence.getArticle());
            article.setTag(sentence.getArticleUrl());
        }
    }

    /**
     * The row's tag holds the sentence, which onClick and onLongClick read back, and this fragment
     * handles both presses for every row.
     */
    @Override
    protected void handleItemView(Context context, BaseViewHolder holder,
                                  Sentence sentence) {

        holder.itemView.setTag(sentence);
        holder.itemView.setOnLongClickListener(this);
        holder.itemView.setOnClickListener(this);
        handleContentView(holder, R.id.fragment_sentence_item_content, sentence);
        handleLikeView(holder, R.id.fragment_sentence_item_like, sentence);
        handleWriterView(holder, R.id.fragment_sentence_item_writer, sentence);
        handleArticleView(holder, R.id.fragment_sentence_item_article, sentence);
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            // Builds the shared text from content, writer and article; the separator line is added
            // only when both writer and article exist. For example, content "A", writer "W" and
            // article "B" give "A\n——WB", while writer "W" alone gives "AW".
            Sentence sentence = (Sentence) view.getTag();
            StringBuilder builder = new StringBuilder(sentence.getContext());
            String writer = sentence.getWriter();
            String article = sentence.getArticle();
            if (!(writer == null || article == null)) {
                builder.append("\n——");
            }
            if (writer != null) {
                builder.append(writer);
            }
            if (article != null) {
                builder.append(article);
            }

            Context context = getContext();
            Settings settings = Settings.getInstance(context);

            // Only the copy and send-to-other-app styles act; any other setting value leaves the
            // long press doing nothing beyond consuming it.
            switch (settings.getShareStyle()) {
                case Settings.VALUE_SHARE_COPY:
                    ClipboardManager clip = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setPrimaryClip(ClipData.newPlainText(
                            settings.getAppName(),
                            builder.toString()));
                    Toast.makeText(context, "句子已复制到剪贴板",
                            Toast.LENGTH_SHORT).show();
                    break;
                case Settings.VALUE_SHARE_OTHER:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                    startActivity(Intent.createChooser(shareIntent, "分享"));
                    break;
            }

        } catch (Exception e) {
        }
        // The long press is consumed, so releasing it does not also open the share screen.
        return true;
    }

    @Override
    public void onClick(View view) {
        ShareActivity.startShareActivity(getContext(), (Sentence) view.getTag());
    }

    abstract protected String getRefreshUrl();

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    /**
     * Static handler holding the fragment weakly, so pending network callbacks and messages don't
     * keep a destroyed fragment alive.
     */
    public static class SentenceHandler extends Handler implements NetRequestFactory.NetResponseCallback {

        private WeakReference<BaseSentenceFragment> fragmentWeakReference;

        protected SentenceHandler(BaseSentenceFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        /**
         * Returns null when the fragment has been collected or is no longer attached (no context).
         * Every callback checks this before touching the fragment.
         */
        protected BaseSentenceFragment getFragment() {
            BaseSentenceFragment fragment = fragmentWeakReference.get();
            if (fragment == null || fragment.getContext() == null) {
                return null;
            }
            return fragment;
        }

        /**
         * Parses before checking the fragment, then stores nextUrl directly. The sentence list
         * travels in a message, so the adapter is changed in handleMessage on this handler's
         * looper.
         */
        protected void onSentenceResponse(int id, Reader reader) throws Exception {

            SentenceParser parser = SentenceParser.parse(reader);
            List<Sentence> sentences = parser.getSentences();
            String nextUrl = parser.getNextUrl();

            BaseSentenceFragment target = getFragment();
            if (target == null) {
                return;
            }

            target.setNextUrl(nextUrl);

            Message msg = Message.obtain();
            msg.what = id;
            msg.obj = sentences;
            sendMessage(msg);
        }

        // Extracts the escaped like url from the response and unescapes its "&"
        protected void onLikeResponse(int id, String response, Sentence sentence) {
            // Trace: from a response containing `href=\"/flag/7?a\x26amp;b\"`, the first delete
            // keeps text from "/flag/", the second cuts at the first `\"`, and the replace turns
            // the first `\x26amp;` into "&", leaving "/flag/7?a&b".
            StringBuilder builder = new StringBuilder(response);
            builder.delete(0, builder.indexOf("/flag/"));
            builder.delete(builder.indexOf("\\\""), builder.length());
            int index = builder.indexOf("\\x26amp;");
            builder.replace(index, index + "\\x26amp;".length(), "&");
            sentence.setLikeUrl(builder.toString());
        }

        @Override
        public void onNetResponse(NetRequestFactory.NetRequest request) {
            try {
                // Both page ids parse the body as a stream and close the reader afterwards. Any
                // exception is passed to onNetFailed, and the finally block closes the request in
                // every case.
                switch (request.requestId()) {
                    case ID_SENTENCE_LOADMORE: {
                        Reader reader = request.reader();
                        onSentenceResponse(ID_SENTENCE_LOADMORE, reader);
                        reader.close();
                    }
                    break;
                    case ID_SENTENCE_REFRESH: {
                        Reader reader = request.reader();
                        onSentenceResponse(ID_SENTENCE_REFRESH, reader);
                        reader.close();
                    }
                    break;
                    case ID_SENTENCE_LIKE:
                        onLikeResponse(ID_SENTENCE_LIKE, request.string(),
                                (Sentence) request.tag());
                        break;
                }
            } catch (Exception e) {
                onNetFailed(request, e);
            } finally {
                request.close();
            }
        }

        @Override
        public void onNetFailed(NetRequestFactory.NetRequest request, Exception e) {
            if (getFragment() == null) {
                return;
            }
            // Sending an empty message sets msg.obj to null; the ID_SENTENCE_NULL branch never
            // reads it.
            sendEmptyMessage(ID_SENTENCE_NULL);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BaseSentenceFragment target = getFragment();

            if (target == null) {
                return;
            }

            // A refresh replaces the adapter's items and a load-more appends to them.
            BaseLoadMoreAdapter adapter = target.getLoadMoreAdapter();
            List<Sentence> sentences = (List<Sentence>) msg.obj;

            switch (msg.what) {
                case ID_SENTENCE_NULL:
                    break;
                case ID_SENTENCE_REFRESH:
                    adapter.update(sentences);
                    break;
                case ID_SENTENCE_LOADMORE:
                    adapter.addAll(sentences);
                    break;
            }
            // The loading flag is cleared for every message that reaches an attached fragment,
            // failures included.
            adapter.setLoading(false);
        }
    }

}
