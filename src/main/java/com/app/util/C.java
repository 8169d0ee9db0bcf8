/*
 * Shared constants: request codes, the photo file name, two server reply markers and cache file
 * locations.
 */
package com.app.util;

import com.app.app.MyApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 常用常量，静态类
 */
public class C {
    public static final int TAKE_PICTURE=1;
    public static final int PICK_PICTURE=2;
    public static final int PHOTO_REQUEST=3;
    public static final String JPG_NAME="photo";
    public static final String SERVER_RESPONE_FAIL ="failure";//请求失败
    public static final String SERVER_RESPONE_LOGIN ="single_login_fail";//在其他手机登陆
    /**
     图片缓存的位置
     */
    public static File cacheDir = StorageUtils.getOwnCacheDirectory(MyApplication.getInstance(), "zzyl/Image/Cache");
    /**
     * 头像路径
     */
    public static File tempFile = new File(cacheDir, JPG_NAME);
}
