/*
 * Category record that LitePal stores through LitePalSupport and that Parcelable lets pass between
 * components. The parcel constructor reads the six fields in exactly the order writeToParcel
 * writes them: label, title, url, imageUri, description, order. Adding or moving a field means
 * changing both in step, or the values shift into the wrong fields.
 */
package cn.talrolor.zs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/**
 * A category (article or writer) of the site. Stored by LitePal; order keeps the user's sorting.
 */
public class Category extends LitePalSupport implements Parcelable {
    /**
     * Expected to hold one of the two strings in the trailing comment; the setter does not enforce
     * this.
     */
    private String label;       // "article" 或 "writer"
    private String title;
    private String url;
    private String imageUri;
    private String description;
    /**
     * Sort position, written to a parcel as an int.
     */
    private int order;

    /**
     * Empty category whose fields are filled later through the setters.
     */
    public Category() {
    }

    /**
     * Each read must match the type and position of the matching write below.
     */
    protected Category(Parcel in) {
        label = in.readString();
        title = in.readString();
        url = in.readString();
        imageUri = in.readString();
        description = in.readString();
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(imageUri);
        dest.writeString(description);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        // 0, because no field is a file descriptor.
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            // Array of nulls of the requested size, for the framework to fill.
            return new Category[size];
        }
    };

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
