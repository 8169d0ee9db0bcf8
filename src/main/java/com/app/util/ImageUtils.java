/*
 * Checks a picked image by reading only its dimensions through the content resolver, and rejects
 * images that are too large or too small. photoSize calls getThumbnail, compares the result with
 * maxsize and a 200 px minimum, and reports each rejection or read failure through a DialogTools
 * message before returning false. A fixed Universal Image Loader option set is also provided.
 */
package com.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.app.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Pixel budget: 80*1024*1024 = 83,886,080 pixels, which fits in an int, so abs changes
     * nothing.
     */
    static long maxsize = Math.abs(80*1024*1024);
    
    
	/**
	 * One drawable serves as the loading, empty-URI and failure image; RGB_565 uses 2 bytes per
	 * pixel and IN_SAMPLE_INT subsamples by an integer factor.
	 */
	public static DisplayImageOptions getFaceBigcarYjlmOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.male_szj)
                .showImageForEmptyUri(R.drawable.male_szj)
                .showImageOnFail(R.drawable.male_szj)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        return options;
	}

	/***
	 * 只解码边界，读取Uri对应图片的尺寸信息
	 * @param uri
	 * @param c
	 * @return
	 * @throws IOException
	 */
	public static BitmapFactory.Options getThumbnail(Uri uri, Context c)
		    throws IOException {
		    InputStream input = c.getContentResolver().openInputStream(uri);

		    BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		    onlyBoundsOptions.inJustDecodeBounds = true;
		    onlyBoundsOptions.inDither = true;//optional

		    // In bounds-only mode this returns null and fills only outWidth and outHeight; if the
		    // data cannot be decoded both stay -1, which photoSize then rejects through the 200 px
		    // check.
		    BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		    input.close();

		    return onlyBoundsOptions;
	}
    
	/**
	 * Returns true only if the bounds can be read, the photo has at most maxsize pixels and both
	 * sides are at least 200 px. Otherwise it shows a dialog and returns false.
	 */
	public static boolean photoSize(Uri uri, Context context){
    	try {
    		
			BitmapFactory.Options options = getThumbnail(uri, context);
    		
    		// The long cast keeps the product from overflowing int; for example, 12000x8000 =
    		// 96,000,000 exceeds 83,886,080 and is rejected.
    		if((long) options.outWidth * options.outHeight > maxsize ){
    			DialogTools.showInfoDlg(context, "提示","您的照片过大，建议采用手机自拍照片！");
				return false;
    		}
    		
    		if(options.outHeight<200 || options.outWidth<200 ){
    			// Closes any loading dialog from Progreess so it does not cover the message.
    			Progreess.dismDialog();//去除进度条
    			DialogTools.showInfoDlg(context, "提示","您的照片还不够清晰，请再上传一张");
				return false;
    		}
		} catch (Exception e) {
			e.printStackTrace();
			DialogTools.showInfoDlg(context, "提示","读取照片失败，建议采用手机自拍照片");
			return false;
		}catch (Error e) {
			e.printStackTrace();
			DialogTools.showInfoDlg(context, "提示","读取照片失败，建议采用手机自拍照片");
			return false;
		}
    	
		return true;
    	
    }
    
}
