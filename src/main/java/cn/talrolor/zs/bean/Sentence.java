/*
 * Sentence data object whose nine fields travel through a Parcel in one fixed order. The parcel
 * constructor and writeToParcel must stay in step field by field, or every later value lands in
 * the wrong field. The only boolean, like, is sent as a byte.
 */
package cn.talrolor.zs.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sentence of a list page. Parcelable, so it can ride in intents and the widget broadcast.
 */
public class Sentence implements Parcelable {
    private String context;     // 句子内容
    private String uid;         // 句子页面地址
    /**
     * Stored beside the like flag; nothing here changes it when the flag changes.
     */
    private String likeUrl;
    private boolean like;       // 已喜欢
    /**
     * Like count kept as text, so no arithmetic happens on it here.
     */
    private String likeNum;
    /**
     * Writer name and address, and the article name and address below, are independent and may be
     * null.
     */
    private String writer;
    private String writerUrl;
    private String article;
    private String articleUrl;

    public Sentence() {
    }

    protected Sentence(Parcel in) {
        context = in.readString();
        uid = in.readString();
        likeUrl = in.readString();
        // Any non-zero byte counts as liked; writeToParcel only writes 1 or 0.
        like = in.readByte() != 0;
        likeNum = in.readString();
        writer = in.readString();
        writerUrl = in.readString();
        article = in.readString();
        articleUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(context);
        dest.writeString(uid);
        dest.writeString(likeUrl);
        // The flag goes as one byte, 1 for true and 0 for false, in the fourth place of the order.
        dest.writeByte((byte) (like ? 1 : 0));
        dest.writeString(likeNum);
        dest.writeString(writer);
        dest.writeString(writerUrl);
        dest.writeString(article);
        dest.writeString(articleUrl);
    }

    @Override
    public int describeContents() {
        // 0, because no field is a file descriptor.
        return 0;
    }

    public static final Creator<Sentence> CREATOR = new Creator<Sentence>() {
        @Override
        public Sentence createFromParcel(Parcel in) {
            return new Sentence(in);
        }

        @Override
        public Sentence[] newArray(int size) {
            // Array of nulls of the requested size, for the framework to fill.
            return new Sentence[size];
        }
    };

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLikeUrl() {
        return likeUrl;
    }

    public void setLikeUrl(String likeUrl) {
        this.likeUrl = likeUrl;
    }

    /**
     * Boolean getter uses the "is" prefix, so the property reads as like.
     */
    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public String getWriterUrl() {
        return writerUrl;
    }

    public void setWriterUrl(String writerUrl) {
        this.writerUrl = writerUrl;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }
}
