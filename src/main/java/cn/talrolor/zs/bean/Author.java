/*
 * Plain holder of an author profile with fifteen String fields, each with a getter and a setter
 * and no other logic. Five display values (city, follow, fans, like and origin) each have a
 * matching ...Url field stored next to them. Every field stays null until its setter runs.
 */
package cn.talrolor.zs.bean;

/**
 * A user's profile as shown on the site's author page.
 */
public class Author {
    /**
     * Image address as text; nothing here loads or checks it.
     */
    private String image; // 头像
    private String name;
    private String url; // 个人主页
    private String edit; // 编辑资料的地址
    private String sign; // 签名
    private String city; // 地点/城市
    /**
     * Set separately from city, so one can be present without the other.
     */
    private String cityUrl;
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
     * Getters return the stored reference as is, null included.
     */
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityUrl() {
        return cityUrl;
    }

    public void setCityUrl(String cityUrl) {
        this.cityUrl = cityUrl;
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
}
