/*
 * Profile record of the signed-in user, kept by LitePal through LitePalSupport. Its fields follow
 * Author's but without city and its link, and with uid and cookie added. Every field is a String;
 * apart from cookie each has both a getter and a setter.
 */
package cn.talrolor.zs.bean;

import org.litepal.crud.LitePalSupport;

/**
 * The signed-in user of the site, read from the profile page. Stored by LitePal; the cookie is
 * sent with the requests made for this user.
 */
public class User extends LitePalSupport {
    /**
     * Identifier kept with the row; nothing here derives it from other fields.
     */
    private String uid;
    /**
     * Image address as text; nothing here loads or checks it.
     */
    private String image; // 头像
    private String name;
    private String url; // 个人主页
    private String edit; // 编辑资料的地址
    private String sign; // 签名
    /**
     * Counts such as this one are held as Strings, so callers parse them if they need numbers.
     */
    private String follow; // 关注
    private String followUrl;
    private String fans; // 粉丝
    private String fansUrl;
    /**
     * Like the other counts, this is a String and is not checked for being numeric.
     */
    private String like; // 喜欢的句子
    private String likeUrl;
    private String origin; // 原创
    private String originUrl;
    /**
     * Persisted with the other fields of the row by LitePal.
     */
    private String cookie;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEdit() {
        return edit;
    }

    public void setEdit(String edit) {
        this.edit = edit;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getFollowUrl() {
        return followUrl;
    }

    public void setFollowUrl(String followUrl) {
        this.followUrl = followUrl;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getFansUrl() {
        return fansUrl;
    }

    public void setFansUrl(String fansUrl) {
        this.fansUrl = fansUrl;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getLikeUrl() {
        return likeUrl;
    }

    public void setLikeUrl(String likeUrl) {
        this.likeUrl = likeUrl;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    /**
     * Returns null while no cookie value is held.
     */
    public String getCookie() {
        return cookie;
    }
}
