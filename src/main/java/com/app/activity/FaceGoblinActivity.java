/*
 * Lets the user pick a photo by camera or gallery, uploads it as a multipart form to a remote
 * service and draws the parsed answer onto the photo in a custom view. The response arrives
 * through getHttpData and is parsed into faceMode. Message 3 then renders it on the main thread.
 * The rendered bitmap is written to a file; its path is stored in page and appended to a JSON
 * history list under "lisi5". The "save" title action later decodes that page file on a worker
 * thread and reports the outcome through messages 4 to 6. Worker threads reach the views only
 * through the handler or runOnUiThread.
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
import com.app.widget.faceView.FaceAgeView;
import com.app.widget.faceView.FaceGoblinView;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 妖精探测器
 */

public class FaceGoblinActivity extends ShareBaseAcetivity implements FaceGetDate.OnHttpDataListener, View.OnClickListener {
	FaceGoblinView mFaceGoblinView;
	LinearLayout mAgeSelPic,mAgeShare;
	FaceGetDate mFaceGetDate = FaceGetDate.getInstance();
	String titleName = "妖精探测器";
	ImageLoader mImageLoader = ImageLoader.getInstance();
	HttpClientTool mHttpClientTool;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startPhotoZoom(Uri.fromFile(C.tempFile), 0);
				break;
			case 2:
				startPhotoZoom(Uri.fromFile(C.tempFile), 1);
				break;
			case 3:
				setmFaceMode(faceMode);
				break;
			case 4:
				L.showToast("生成成功,请到图库查看",getActivity());
				break;

			case 5:
				L.showToast("生成失败",getActivity());
				break;
			case 6:
				L.showToast("生成失败",getActivity());
				break;
			}
		}

	};
	 /**
	  * Path of the last rendered result file. The history thread in setmFaceMode writes it and the
	  * save thread reads it, so it is null until a result has been rendered once.
	  */
	 String page;
	@Override
	public void setContent() {
		setContentView(R.layout.activity_goblin_detector);
		setTitle(titleName);
		// The title bar's edit slot is reused as the save action.
		getId(R.id.tvedit).setVisibility(View.VISIBLE);
		((TextView) getId(R.id.tvedit)).setText("保存");
		((TextView) getId(R.id.tvedit)).setTextColor(0xff9BB9E4);
		mHttpClientTool = new HttpClientTool();
		getId(R.id.tvedit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// The progress dialog goes up first, and the worker below always posts its
				// dismissal to the main thread, whether the save succeeds or throws.
				Progreess.DislogBar(getActivity(), "生成中...");
				new Thread(new Runnable(){

					@Override
					public void run() {
						try{
							BitmapFactory.Options options = new BitmapFactory.Options();
							// With inJustDecodeBounds false the pixels are fully loaded, so a
							// large file can raise OutOfMemoryError; the Error branch catches that
							// and reports it as message 6.
							options.inJustDecodeBounds = false;
							Bitmap bitmap = BitmapFactory.decodeFile(page,options);
							saveImage(bitmap);
							mHandler.sendEmptyMessage(4);

						}catch(Exception e){
							e.printStackTrace();
							mHandler.sendEmptyMessage(5);
						}catch(Error e){
							e.printStackTrace();
							mHandler.sendEmptyMessage(6);
						}
						// This runs after either branch, so the progress dialog is closed in every
						// case.
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								Progreess.dismDialog();
							}});
					}}).start();
			}
		});
	}

	LinearLayout shareLinLayout;
	ImageView shareImage;
	@Override
	public void initDate() { 
		shareLinLayout=(LinearLayout) getId(R.id.shareLinLayout);
		shareImage=(ImageView) getId(R.id.shareImage);
		// selectAlbum and slelectCamera are bound here and given listeners in initEvent, so this
		// must run before initEvent.
		selectAlbum = (TextView) getId(R.id.selectAlbum);
		slelectCamera = (TextView) getId(R.id.slelectCamera);
		selectPhotobg = (LinearLayout) getId(R.id.selectPhotobg);
		selectPhotobg.setBackgroundResource(R.drawable.yaoguai_layout); 
		selectAlbum.setBackgroundResource(R.drawable.red_but_4);
		slelectCamera.setBackgroundResource(R.drawable.red_but_2);
		// Both picker buttons start hidden and appear 200 ms later, sliding in together because
		// they share one animation instance.
		selectAlbum.setVisibility(View.GONE);
		slelectCamera.setVisibility(View.GONE);
		selectAlbum.postDelayed(new Runnable() {
			@Override
			public void run() {
				selectAlbum.setVisibility(View.VISIBLE);
				slelectCamera.setVisibility(View.VISIBLE);
				TranslateAnimation Animation = (TranslateAnimation) AnimationUtils
						.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom2);
				selectAlbum.startAnimation(Animation);
				slelectCamera.startAnimation(Animation);
			}
		}, 200);
	}

	@Override
	public void initUI() {
		mFaceGoblinView = (FaceGoblinView) getId(R.id.mFaceImgView);
		mFaceGoblinView.setStatusBarHeight(getStatusBarHeight());

		mAgeSelPic = (LinearLayout) getId(R.id.mAgeSelPic);
		mAgeShare = (LinearLayout) getId(R.id.mAgeShare);

		// The bottom bars stay hidden until a result, a failure or a rejected photo brings them
		// back.
		getId(R.id.face_bottom_Layoutceo).setVisibility(View.GONE);
		getId(R.id.face_bottom_Layout).setVisibility(View.GONE);

	}

	@Override
	public void initEvent() {
		mAgeSelPic.setOnClickListener(this);
		mAgeShare.setOnClickListener(this);
		selectAlbum.setOnClickListener(this);
		slelectCamera.setOnClickListener(this); 
	}

	/**
	 * Last parsed response. getHttpData sets it and message 3 reads it, so the handler always
	 * renders the most recent parse.
	 */
	FaceMode faceMode;

	@Override
	public void getHttpData(int state, Object obj, String tag) {
		// Only responses whose tag is titleName are handled here; startPhotoZoom sends its request
		// with that tag.
		if (tag.equals(titleName)) { 
			try {
				faceMode = JSON.parseObject(obj.toString(), FaceMode.class);
				// The width reaches the view before rendering is scheduled, so it is in place when
				// message 3 draws.
				mFaceGoblinView.setImgWidth(faceMode.img_width);
				System.out.println("默默"+faceMode.img_width);
				// Rendering is posted through the handler and the failure path uses runOnUiThread,
				// so this callback changes no view directly.
				mHandler.sendEmptyMessage(3);
				 
			} catch (Exception e) {
				// Any parse failure, including a null obj whose toString throws, shows the network
				// error text, hides share and restores the bottom bars.
				e.printStackTrace();
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((TextView) getId(R.id.face_text)).setText("网络连接失败，重新试试吧");
						((TextView) getId(R.id.face_text)).setBackgroundResource(R.drawable.face_frame2);
						getId(R.id.mAgeShare).setVisibility(View.GONE);
						Progreess.dismDialog();
						getId(R.id.face_bottom_Layoutceo).setVisibility(View.VISIBLE);
						getId(R.id.face_bottom_Layout).setVisibility(View.VISIBLE);
					}
				});

			}

		}
	}

	/**
	 * Renders the server result into the view, then records it in history. hasFace false means no
	 * match was found. In both cases the share entry stays hidden and the bottom bars return. The
	 * history key "lisi5" is the one HistoryActivity reads when its extra id is 5.
	 */
	public void setmFaceMode(FaceMode mFaceMode) { 
		mFaceGoblinView.setmFaceMode(mFaceMode, null, new FaceAgeView.OnSetImage() { 

			@Override
			public void OnImage(final Bitmap bitmap, boolean hasFace) { 
				// The same bitmap fills the share image and is saved to history below.
				shareImage.setImageBitmap(bitmap);
				if(!hasFace){
					((TextView) getId(R.id.face_text)).setText("咦~？没有找到妖精，换一张试试");
					((TextView) getId(R.id.face_text)).setBackgroundResource(R.drawable.face_frame2);
					getId(R.id.mAgeShare).setVisibility(View.GONE);
				}else{

					((TextView) getId(R.id.face_text)).setText("再来一次吧");
					getId(R.id.mAgeShare).setVisibility(View.GONE);
				}
				Progreess.dismDialog();
				getId(R.id.face_bottom_Layoutceo).setVisibility(View.VISIBLE);
				getId(R.id.face_bottom_Layout).setVisibility(View.VISIBLE);

				// This is a read-modify-write of the history on a worker thread. An empty or
				// missing "lisi5" starts a new array, and each rendered result appends one object,
				// so two runs leave [{"img":a},{"img":b}].
				new Thread(new Runnable(){

					@Override
					public void run() {
						try{
							String json=SP.getInstance(getActivity()).getString("lisi5", "");
							JSONArray jsonArray;
							if(!TextUtils.isEmpty(json)){
								jsonArray=JSON.parseArray(json);
							}else{
								jsonArray=new JSONArray();
							}

							// The returned path becomes both the history entry and the file the
							// save action decodes.
							page = saveImage(bitmap,false);
							JSONObject j=new JSONObject();
							j.put("img", page);
							jsonArray.add(j);

							SP.getInstance(getActivity()).putString("lisi5",jsonArray.toJSONString());
						}catch(Exception e){
							// Failures here are only printed; the result stays on screen with no
							// history entry.
							e.printStackTrace();
						}
					}}).start();
			}
		});
	}
	private void startPhotoZoom(Uri uri, int state) {
		// ImageUtils.photoSize decides whether the picked image is accepted. On rejection the
		// progress dialog closes and the bottom bars return so the user can pick again.
		if (ImageUtils.photoSize(uri, getActivity())) { 
			// shown before the upload: the answer is drawn on the photo the view holds
			mFaceGoblinView.setImageBitmap(BitmapFactory.decodeFile(C.tempFile.getAbsolutePath()));
				try { 
					// The photo goes up as the single form field "image_file", named image.jpg
					// with type image/jpg. The titleName tag lets getHttpData recognise the reply.
					MultipartBody.Builder builder = new MultipartBody.Builder();
					 builder.setType(MultipartBody.FORM);
					 RequestBody body=RequestBody.create(MediaType.parse("image/jpg"), C.tempFile);
					 builder.addFormDataPart("image_file","image.jpg",body);
					mFaceGetDate.request(builder,  this,
							titleName); 
				} catch (Exception e) { 
				} 
		} else {
			Progreess.dismDialog();
			getId(R.id.face_bottom_Layoutceo).setVisibility(View.VISIBLE);
			getId(R.id.face_bottom_Layout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled camera or gallery screens do nothing.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case C.TAKE_PICTURE:
				if (C.tempFile.exists()) {
					// The camera was told to write into C.tempFile, so its result is read from
					// that file and not from data.
					uri = Uri.fromFile(C.tempFile);
					startPhotoZoom(uri);
				}

				break;
			case C.PICK_PICTURE:
				// Gallery results carry the picked image's uri in data; a null data is ignored.
				if (data != null) {
					uri = data.getData();
					startPhotoZoom(uri);
				}
				break;
			// C.PHOTO_REQUEST hides the picker and bottom bars, shows progress, then uploads
			// C.tempFile through message 1.
			case C.PHOTO_REQUEST:
				Progreess.showProg(getActivity(), "...");
				selectPhotobg.setVisibility(View.GONE); 
				getId(R.id.face_bottom_Layoutceo).setVisibility(View.GONE);
				getId(R.id.face_bottom_Layout).setVisibility(View.GONE);
				mHandler.sendEmptyMessage(1);
				break;
			}
		}
		// The superclass still receives every result, cancelled ones included.
		super.onActivityResult(requestCode, resultCode, data);
	}

	Uri uri = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mAgeSelPic:
			showPhotoDialog();
			break;
		case R.id.mAgeShare: 

			break;
		// Popup choices close the dialog before launching the camera or gallery.
		case R.id.item_popupwindows_camera:
			mDialogphoto.dismiss();
			try {
				Intent camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image into C.tempFile, which the
				// TAKE_PICTURE branch then checks for.
				camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(C.tempFile));
				startActivityForResult(camera_Intent, C.TAKE_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相机出错！请检查是否存在相机", getActivity());
			} catch (Exception e) {
				L.showToast("调用相机出错!", getActivity());
			}
			break;

		case R.id.item_popupwindows_Photo:
			mDialogphoto.dismiss();
			try {
				Intent picture_Intent = new Intent(Intent.ACTION_PICK);
				picture_Intent.setType("image/*");
				startActivityForResult(picture_Intent, C.PICK_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相册出错！请检查是否存在相册", getActivity());
			} catch (Exception e) {
				L.showToast("调用相册出错!", getActivity());
			}
			break;
		case R.id.slelectCamera:
			// The in-page buttons first make sure the cache directory exists, as showPhotoDialog
			// does for the popup path.
			createNewFile();
			try {
				Intent camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(C.tempFile));
				startActivityForResult(camera_Intent, C.TAKE_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相机出错！请检查是否存在相机", getActivity());
			} catch (Exception e) {
				L.showToast("调用相机出错!", getActivity());
			}
			break;

		case R.id.selectAlbum:
			createNewFile();
			try {
				Intent picture_Intent = new Intent(Intent.ACTION_PICK);
				picture_Intent.setType("image/*");
				startActivityForResult(picture_Intent, C.PICK_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相册出错！请检查是否存在相册", getActivity());
			} catch (Exception e) {
				L.showToast("调用相册出错!", getActivity());
			}
			break;
		default:
			break;
		}
	}

	public void showPhotoDialog() {
		createNewFile();
		// The dialog and its view are built once and reused on later calls until onDestroy drops
		// them.
		if (mDialogphoto == null || mPhotoView == null) {
			mPhotoView = getActivity().getLayoutInflater().inflate(R.layout.item_showphoto, null);
			mDialogphoto = new Dialog(getActivity(), R.style.alert_dialog);
			mDialogphoto.setContentView(mPhotoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = mDialogphoto.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// wl.y is set to the display height, offsetting the window downward.
			wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mDialogphoto.onWindowAttributesChanged(wl);
			mDialogphoto.setCanceledOnTouchOutside(true);
			btn_take_photo = (Button) mPhotoView.findViewById(R.id.item_popupwindows_camera);
			btn_pick_photo = (Button) mPhotoView.findViewById(R.id.item_popupwindows_Photo);
			// Both popup buttons route back into onClick, which tells them apart by id.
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

	public void createNewFile() {
		try {
			// C.cacheDir is created only when missing. Because mkdirs runs first, createNewFile
			// then finds the path already present. Any failure is printed and ignored.
			if (!C.cacheDir.exists()) {
				C.cacheDir.mkdirs();
				C.cacheDir.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Dialog mDialogphoto;
	View mPhotoView;
	TextView slelectCamera, selectAlbum;
	LinearLayout selectPhotobg;
	Button btn_take_photo, btn_pick_photo;

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		try {
			// Dismissing a showing dialog keeps its window from outliving the activity. Dropping
			// the reference means a later showPhotoDialog would rebuild it.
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
