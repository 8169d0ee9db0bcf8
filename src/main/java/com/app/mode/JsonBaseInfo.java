/*
 * Base server reply carrying a Result status string, with Parcel support and a success check based
 * on that string.
 */
package com.app.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.util.C;
import com.app.util.StringUtils;

public class JsonBaseInfo implements Parcelable {
    public static final Creator<JsonBaseInfo> CREATOR = new Creator<JsonBaseInfo>() {
        // Only Result crosses a Parcel, and a plain JsonBaseInfo is rebuilt, so fields added by
        // subclasses are not carried.
        public JsonBaseInfo createFromParcel(Parcel in) {
            JsonBaseInfo result = new JsonBaseInfo();
            result.Result=in.readString();
            return result;
        }

        public JsonBaseInfo[] newArray(int size) {
            return new JsonBaseInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public String Result;

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Result);
    }

    public boolean isSuccessful() {
        // Result counts as failure when it is empty or equals either server marker in C, ignoring
        // case; any other text counts as success.
        if (StringUtils.isEmpty(Result))
            return false;
        if (Result.equalsIgnoreCase(C.SERVER_RESPONE_FAIL))
            return false;
        if (Result.equalsIgnoreCase(C.SERVER_RESPONE_LOGIN))
            return false;

        return true;
    }

}
