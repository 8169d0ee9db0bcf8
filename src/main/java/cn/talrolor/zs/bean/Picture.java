package cn.talrolor.zs.bean;

/**
 * One picture of a picture page; url is the full image address.
 */
public class Picture {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
