/*
 * Lets the user take or pick a photo, uploads it as a multipart form through FaceGetDate, draws
 * the parsed result onto a ClassView, saves the rendered bitmap and records its path in shared
 * preferences. Control runs from the source buttons or dialog to a camera or gallery intent, then
 * onActivityResult, then startPhotoZoom, whose request is tagged with titleName. The reply reaches
 * getHttpData, which parses a FaceMode and sends handler message 3, and setmFaceMode then renders
 * it. C.tempFile is shared by the camera, the preview and the upload, and mHandler carries work
 * from other threads to the UI.
 */
package com.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renmeto.io.SP;
import cn.renmeto.utils.L;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.app.R;
import com.app.app.ShareBaseAcetivity;
import com.app.http.FaceGetDate;
import com.app.http.HttpClientTool;
import com.app.mode.face.FaceMode;
import com.app.util.C;
import com.app.util.ImageUtils;
import com.app.util.Progreess;
import com.app.widget.faceView.ClassView;
import com.app.widget.faceView.FaceAgeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Implements both listener interfaces, so network replies arrive in getHttpData and every
 * registered click arrives in onClick.
 */
public class ClassActivity extends ShareBaseAcetivity implements FaceGetDate.OnHttpDataListener, View.OnClickListener {
    /**
     * Shared instance that sends the upload; its replies come back through getHttpData with the
     * tag given to request.
     */
    FaceGetDate mFaceGetDate = FaceGetDate.getInstance();
    /**
     * Serves both as the screen title and as the request tag; getHttpData ignores replies with any
     * other tag.
     */
    String titleName = "学霸测试";
    ImageLoader mImageLoader =  ImageLoader.getInstance();
    /**
     * Created by a field initializer while the activity is built, so the no-argument constructor
     * binds it to that thread's looper. Overriding dispatchMessage rather than handleMessage means
     * only what codes are acted on, and Runnables posted here are not run.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Codes 1 and 2 both reopen the shared temp file and differ only in the jump
                    // value; code 1 is sent for a PHOTO_REQUEST result.
                    startPhotoZoom(Uri.fromFile(C.tempFile), 0);
                    break;
                case 2:
                    startPhotoZoom(Uri.fromFile(C.tempFile), 1);
                    break;
                case 3:
                    // Code 3 follows getHttpData storing faceMode, so rendering happens on this
                    // handler's thread.
                    setmFaceMode(faceMode);
                    break;
                case 4:
                    L.showToast("生成成功,请到图库查看", getActivity());
                    break;
                // Code 5 comes from an Exception and code 6 from an Error during saving; both show
                // the same toast.
                case 5:
                    L.showToast("生成失败", getActivity());
                    break;
                case 6:
                    L.showToast("生成失败", getActivity());
                    break;
            }
        }

    };
    /**
     * Last image URI taken from a camera or gallery result.
     */
    Uri uri = null;
    /**
     * Path of the last rendered result image, set by the background thread in setmFaceMode; the
     * save button decodes from it, so it stays null until a result has been rendered.
     */
    String page;
    HttpClientTool mHttpClientTool;
    TextView selectAlbum;
    TextView slelectCamera;
    ClassView mFaceRedPocketView;
    LinearLayout mAgeSelPic;
    LinearLayout mAgeShare;
    /**
     * Written in getHttpData and read when message 3 is handled.
     */
    FaceMode faceMode;
    LinearLayout selectPhotobg;

    public void setContent() {
        setContentView(R.layout.activity_class);
        setTitle(titleName);
        // The title bar's edit slot is reused as the save button.
        getId(R.id.tvedit).setVisibility(View.VISIBLE);
        ((TextView) getId(R.id.tvedit)).setText("保存");
        ((TextView) getId(R.id.tvedit)).setTextColor(0xFF9BB9E4);
        mHttpClientTool = new HttpClientTool();
        getId(R.id.tvedit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opened here is closed by the UI-thread Runnable at the end of the
                // worker, whichever branch ran.
                Progreess.DislogBar(getActivity(), "生成中...");
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // With false, full pixels are decoded rather than just the bounds; a
                            // very large image can throw OutOfMemoryError, which the Error branch
                            // turns into message 6.
                            opts.inJustDecodeBounds = false;
                            Bitmap bitmap = BitmapFactory.decodeFile(page, opts);
                            saveImage(bitmap);

                            // Reached only when decoding and saving threw nothing; the toast goes
                            // through mHandler because this is a worker thread.
                            mHandler.sendEmptyMessage(4);
                        } catch (java.lang.Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(5);
                        } catch (Error e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(6);
                        }
                        // Runs after success or either failure, so the progress dialog is closed
                        // once the worker finishes.
                        ClassActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Progreess.dismDialog();
                            }
                        });

                    }
                }).start();
            }
        });
    }

    LinearLayout shareLinLayout;
    ImageView shareImage;

    /**
     * shareImage later receives each rendered bitmap in setmFaceMode.
     */
    public void initDate() {
        shareLinLayout = (LinearLayout) getId(R.id.shareLinLayout);
        shareImage = (ImageView) getId(R.id.shareImage);
    }

    public void initUI() {
        mFaceRedPocketView = (ClassView) getId(R.id.mFaceRedPocketView);
        mAgeSelPic = (LinearLayout) getId(R.id.mAgeSelPic);
        mAgeShare = (LinearLayout) getId(R.id.mAgeShare);
        selectAlbum = (TextView) getId(R.id.selectAlbum);
        slelectCamera = (TextView) getId(R.id.slelectCamera);
        selectPhotobg = (LinearLayout) getId(R.id.selectPhotobg);
        selectPhotobg.setBackgroundResource(R.drawable.class_layout);
        selectAlbum.setBackgroundResource(R.drawable.red_but_3);
        slelectCamera.setBackgroundResource(R.drawable.red_but_2);
        slelectCamera.setTextColor(getResources().getColor(R.drawable.white));
        // Both bottom bars stay hidden until a result or a rejected photo brings them back.
        getId(R.id.face_bottom_Layoutred).setVisibility(View.GONE);
        getId(R.id.face_bottom_Layout).setVisibility(View.GONE);
        selectAlbum.setVisibility(View.GONE);
        slelectCamera.setVisibility(View.GONE);
        // After 200 ms the two source buttons appear and slide in from the bottom; one animation
        // instance drives both, so they move together.
        selectAlbum.postDelayed(new Runnable() {

            @Override
            public void run() {
                selectAlbum.setVisibility(View.VISIBLE);
                slelectCamera.setVisibility(View.VISIBLE);
                TranslateAnimation translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom2);
                selectAlbum.startAnimation(translateAnimation);
                slelectCamera.startAnimation(translateAnimation);
            }
        }, 200);
    }

    public void initEvent() {
        // All four views route to onClick, which dispatches by view id.
        mAgeSelPic.setOnClickListener(this);
        mAgeShare.setOnClickListener(this);
        selectAlbum.setOnClickListener(this);
        slelectCamera.setOnClickListener(this);
    }

    /**
     * Parsing and setType run here, then message 3 hands rendering to mHandler. A parse failure
     * shows the retry text instead. A null object also throws inside the try and leads to the same
     * failure text.
     */
    public void getHttpData(int code, Object object, String requesTag) {
        if (requesTag.equals(titleName)) {
            try {
                faceMode = JSON.parseObject(object.toString(), FaceMode.class);
                mFaceRedPocketView.setType(0);
                mHandler.sendEmptyMessage(3);
            } catch (Exception e) {
                e.printStackTrace();
                // View changes from this callback are posted to the UI thread, and the progress
                // dialog and bottom bars are restored so the user can try again.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((TextView) getId(R.id.face_text)).setText("网络连接失败，重新试试吧");
                        ((TextView) getId(R.id.face_text)).setBackgroundResource(R.drawable.face_frame2);
                        getId(R.id.mAgeShare).setVisibility(View.GONE);
                        Progreess.dismDialog();
                        getId(R.id.face_bottom_Layoutred).setVisibility(View.VISIBLE);
                        getId(R.id.face_bottom_Layout).setVisibility(View.VISIBLE);
                    }
                });

            }

        }
    }

    /**
     * The view renders the result and calls OnImage with the bitmap and whether a face was found.
     */
    public void setmFaceMode(final FaceMode mFaceMode) {
        mFaceRedPocketView.setmFaceMode(mFaceMode, null, new FaceAgeView.OnSetImage() {
            @Override
            public void OnImage(final Bitmap bitmap, boolean isFace) {
                shareImage.setImageBitmap(bitmap);
                // Either way the share button stays hidden; only the caption differs. With no face
                // the user is asked for another photo; with a face the user is invited to try
                // again.
                if (!isFace) {
                    ((TextView) getId(R.id.face_text)).setText("咦~？没找到人，换一张试试");
                    ((TextView) getId(R.id.face_text)).setBackgroundResource(R.drawable.face_frame2);
                    getId(R.id.mAgeShare).setVisibility(View.GONE);
                } else {
                    ((TextView) getId(R.id.face_text)).setText("再来一次吧");
                    getId(R.id.mAgeShare).setVisibility(View.GONE);
                }
                // Ends the progress dialog shown during the upload and brings back the bottom bars
                // so a new photo can be chosen.
                Progreess.dismDialog();
                getId(R.id.face_bottom_Layoutred).setVisibility(View.VISIBLE);
                getId(R.id.face_bottom_Layout).setVisibility(View.VISIBLE);
                // Saving runs off the UI thread, and failures are only printed, so page keeps its
                // previous value if saveImage throws.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Key lisi4 holds a JSON array of objects with an img path; an empty
                            // or absent value starts a new array.
                            String string = SP.getInstance(getActivity()).getString("lisi4","");
                            JSONArray array =null;
                            if(!TextUtils.isEmpty(string)){
                                array = JSON.parseArray(string);
                            }else {
                                array = new JSONArray();
                            }
                            // The returned path goes into page so the save button decodes this
                            // same image.
                            page = saveImage(bitmap,false);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("img",page);
                            // Each result appends one entry, repeats included; after two results
                            // the stored text is [{"img":pathA},{"img":pathB}], and the whole
                            // array is rewritten each time.
                            array.add(jsonObject);
                            SP.getInstance(getActivity()).putString("lisi4",array.toJSONString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * 显示所选图片并上传识别
     *
     */
    private void startPhotoZoom(Uri uri, int jump) {
        // The image is shown and uploaded only when ImageUtils.photoSize accepts it; otherwise
        // the progress dialog goes and the bottom bars come back.
        if (ImageUtils.photoSize(uri, getActivity())) {
            // shown before the upload: the answer is drawn on the photo the view holds
            mFaceRedPocketView.setImageBitmap(BitmapFactory.decodeFile(C.tempFile.getAbsolutePath()));
            try {
                // Both the preview and this upload read C.tempFile, not uri itself; the file is
                // sent as form part image_file with the name image.jpg.
                MultipartBody.Builder mbody = new MultipartBody.Builder();
                mbody.setType(MultipartBody.FORM);
                mbody.addFormDataPart("image_file", "image.jpg", RequestBody.create(MediaType.parse("image/jpg"),
                        C.tempFile));
                // Tagging with titleName is what lets getHttpData accept the reply.
                mFaceGetDate.request(mbody, this, titleName);
            } catch (Exception e) {
                // A failure while building the request is only printed.
                e.printStackTrace();
            }
        } else {
            Progreess.dismDialog();
            getId(R.id.face_bottom_Layoutred).setVisibility(View.VISIBLE);
            getId(R.id.face_bottom_Layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result skips the switch but still reaches super below.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // 拍照返回
                case C.TAKE_PICTURE:
                    // C.TAKE_PICTURE comes back from the camera, which wrote its image to
                    // C.tempFile through MediaStore.EXTRA_OUTPUT. There is nothing to show if the file
                    // is absent.
                    if (C.tempFile.exists()) {
                        uri = Uri.fromFile(C.tempFile);
                        startPhotoZoom(uri);
                    }
                    break;
                case C.PICK_PICTURE:
                    // C.PICK_PICTURE comes back from the gallery picker, and the picked image arrives
                    // as the Intent data URI.
                    if (data != null) {
                        uri = data.getData();
                        startPhotoZoom(uri);
                    }
                    break;
                // Hides the chooser and both bottom bars, shows a progress dialog, then sends
                // message 1 so the temp file is reopened and uploaded.
                case C.PHOTO_REQUEST:
                    Progreess.showProg(getActivity(), "...");
                    selectPhotobg.setVisibility(View.GONE);
                    getId(R.id.face_bottom_Layoutred).setVisibility(View.GONE);
                    getId(R.id.face_bottom_Layout).setVisibility(View.GONE);
                    mHandler.sendEmptyMessage(1);
                    break;
            }
        }
        // Called for every result, handled or not, so the base class sees it too.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mAgeSelPic:
                showPhotoDialog();
                break;
            case R.id.mAgeShare:
                break;
            // Dialog buttons close the dialog before launching; showPhotoDialog has already called
            // createNewFile.
            case R.id.item_popupwindows_camera:
                mDialogphoto.dismiss();
                try {
                    Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image to C.tempFile and returns no data Intent.
                    in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(C.tempFile));
                    startActivityForResult(in, C.TAKE_PICTURE);
                } catch (ActivityNotFoundException e) {
                    L.showToast("调用相机出错！请检查是否存在相机", getActivity());
                } catch (Exception e) {
                    L.showToast("调用相机出错!", getActivity());
                }
                break;
            case R.id.item_popupwindows_Photo:
                mDialogphoto.dismiss();
                try {
                    Intent album = new Intent(Intent.ACTION_PICK);
                    album.setType("image/*");
                    startActivityForResult(album, C.PICK_PICTURE);
                } catch (ActivityNotFoundException e) {
                    L.showToast("调用相册出错！请检查是否存在相册", getActivity());
                } catch (Exception e) {
                    L.showToast("调用相册出错!", getActivity());
                }
                break;
            // These on-screen buttons bypass the dialog, so they call createNewFile themselves
            // before launching.
            case R.id.slelectCamera:
                createNewFile();
                try {
                    Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(C.tempFile));
                    startActivityForResult(in, C.TAKE_PICTURE);
                } catch (ActivityNotFoundException e) {
                    L.showToast("调用相机出错！请检查是否存在相机", getActivity());
                } catch (Exception e) {
                    L.showToast("调用相机出错!", getActivity());
                }
                break;
            case R.id.selectAlbum:
                createNewFile();
                try {
                    Intent album = new Intent(Intent.ACTION_PICK);
                    album.setType("image/*");
                    startActivityForResult(album, C.PICK_PICTURE);
                } catch (ActivityNotFoundException e) {
                    L.showToast("调用相册出错！请检查是否存在相册", getActivity());
                } catch (Exception e) {
                    L.showToast("调用相册出错!", getActivity());
                }
                break;
        }
    }

    /**
     * Built once by showPhotoDialog and reused; onDestroy clears it.
     */
    Dialog mDialogphoto;
    View mPhotoView;
    Button btn_take_photo;
    Button btn_pick_photo;

    /**
     * The dialog is inflated only on first use or when either field is null, and it is shown on
     * every call.
     */
    public void showPhotoDialog() {
        createNewFile();
        if (mDialogphoto == null || mPhotoView == null) {
            mPhotoView = getActivity().getLayoutInflater().inflate(R.layout.item_showphoto, null);
            mDialogphoto = new Dialog(getActivity(), R.style.alert_dialog);
            mDialogphoto.setContentView(mPhotoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = mDialogphoto.getWindow();
            window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // Setting y to the display height pushes the window to the bottom edge.
            wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            // 以下这两句是为了保证按钮可以水平满屏
            wl.width = ViewGroup.LayoutParams.FILL_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // 将属性设置给窗体
            mDialogphoto.onWindowAttributesChanged(wl);
            mDialogphoto.setCanceledOnTouchOutside(true);// 点击外部可消除
            btn_take_photo = (Button) mPhotoView.findViewById(R.id.item_popupwindows_camera);
            btn_pick_photo = (Button) mPhotoView.findViewById(R.id.item_popupwindows_Photo);
            // Both dialog buttons route into this class's onClick under their own ids, while
            // cancel only dismisses.
            btn_pick_photo.setOnClickListener(this);
            btn_take_photo.setOnClickListener(this);
            ((Button) mPhotoView.findViewById(R.id.login_cancel)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialogphoto.dismiss();
                }
            });
        }
        mDialogphoto.show();
    }

    /**
     * Makes sure the cache directory exists before a camera or gallery launch; any error is
     * printed and ignored, so the launch still goes ahead.
     */
    public void createNewFile() {
        try {
            if (!C.cacheDir.exists()) {
                C.cacheDir.mkdirs();
                C.cacheDir.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A dialog still showing when the activity goes away is dismissed so its window is not
            // leaked, and nulling the field makes showPhotoDialog build a fresh one; exceptions
            // here are dropped.
            if (mDialogphoto != null) {
                if (mDialogphoto.isShowing()) {
                    mDialogphoto.dismiss();
                }
                mDialogphoto = null;
            }
        } catch (Exception e) {

        }
    }

}
