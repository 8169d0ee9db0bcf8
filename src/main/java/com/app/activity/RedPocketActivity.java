/*
 * Runs a photo-based red-pocket test screen: the user takes or picks a photo, the image in
 * C.tempFile is uploaded as a multipart form through FaceGetDate, and the JSON reply is parsed
 * into a FaceMode that FaceRedPocketView draws. Replies come back through getHttpData, which
 * stores the model in faceMode and posts message 3 so that mHandler calls setmFaceMode.
 * setmFaceMode then saves the rendered bitmap on a worker thread, keeps its path in page and
 * appends that path to a JSON list in SP. The save button decodes page again and saves it on
 * another thread, reporting through handler messages 4 to 6.
 */
package com.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.app.widget.faceView.FaceRedPocketView;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Implements both listener interfaces so the activity itself receives the upload reply
 * (getHttpData) and every click from its buttons and the photo dialog.
 */
public class RedPocketActivity extends ShareBaseAcetivity implements FaceGetDate.OnHttpDataListener,View.OnClickListener{

	FaceRedPocketView mFaceRedPocketView;
	LinearLayout mAgeSelPic,mAgeShare,selectPhotobg;
	LinearLayout shareLinLayout;
	ImageView shareImage;
	HttpClientTool mHttpClientTool;
	/**
	 * Path of the last rendered result; it is assigned only by the worker thread in setmFaceMode
	 * and read by the save button, so it stays null until one result has been stored.
	 */
	String page;
	FaceGetDate mFaceGetDate = FaceGetDate.getInstance();
	/**
	 * Also used as the request tag: startPhotoZoom sends it with the upload and getHttpData
	 * accepts only replies carrying the same tag.
	 */
	String titleName="新年红包测试";
	Button btn_take_photo,btn_pick_photo;
	Dialog mDialogphoto;
	View mPhotoView;
	ImageLoader mImageLoader=ImageLoader.getInstance();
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
			default:
				break;
			}
		}
	};
	TextView selectAlbum,slelectCamera;
	Uri uri=null;
	@Override
	public void setContent() {
		setContentView(R.layout.activity_redpocket);
		setTitle(titleName);
		getId(R.id.tvedit).setVisibility(View.VISIBLE);
		mHttpClientTool=new HttpClientTool();
		((TextView)getId(R.id.tvedit)).setText("保存");
		((TextView)getId(R.id.tvedit)).setTextColor(0xff9bb9e4);
		getId(R.id.tvedit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Progreess.DislogBar(getActivity(), "生成中...");
				// Decoding and saving run off the UI thread; results reach the UI only through
				// mHandler messages and runOnUiThread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							BitmapFactory.Options option = new BitmapFactory.Options();
							option.inJustDecodeBounds = false;
							Bitmap bmp=BitmapFactory.decodeFile(page, option);
							saveImage(bmp);
							mHandler.sendEmptyMessage(4);
						}catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(5);
						}catch (Error e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(6);
						}
						// Runs after either outcome, so the progress bar opened above is always
						// dismissed on the UI thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Progreess.dismDialog();
							}
						});
					}
				}).start();
			}
		});	
	}

	@Override
	public void initDate() {
		shareLinLayout=(LinearLayout)getId(R.id.shareLinLayout);
		shareImage=(ImageView)getId(R.id.shareImage);
	}

	@Override
	public void initUI() {
		mFaceRedPocketView=(FaceRedPocketView)getId(R.id.mFaceRedPocketView);
		mAgeSelPic=(LinearLayout)getId(R.id.mAgeSelPic);
		mAgeShare=(LinearLayout)getId(R.id.mAgeShare);
		selectAlbum=(TextView)getId(R.id.selectAlbum);
		slelectCamera=(TextView)getId(R.id.slelectCamera);
		selectPhotobg=(LinearLayout)getId(R.id.selectPhotobg);
		selectPhotobg.setBackgroundResource(R.drawable.hongbao_layout);
		selectAlbum.setBackgroundResource(R.drawable.red_but_3);
		slelectCamera.setBackgroundResource(R.drawable.red_but_2);
		slelectCamera.setTextColor(getResources().getColor(R.drawable.white));
		getId(R.id.face_bottom_Layoutred).setVisibility(View.GONE);
		getId(R.id.face_bottom_Layout).setVisibility(View.GONE);
		selectAlbum.setVisibility(View.GONE);
		slelectCamera.setVisibility(View.GONE);
		// Both choice buttons start hidden and appear 200 ms after setup, sliding in with one
		// shared animation.
		selectAlbum.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				selectAlbum.setVisibility(View.VISIBLE);
				slelectCamera.setVisibility(View.VISIBLE);
				TranslateAnimation ani=(TranslateAnimation)AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom2);
				selectAlbum.startAnimation(ani);
				slelectCamera.startAnimation(ani);
			}
		}, 200);
	}

	@Override
	public void initEvent() {
		mAgeSelPic.setOnClickListener(this);
		mAgeShare.setOnClickListener(this);
		selectAlbum.setOnClickListener(this);
		slelectCamera.setOnClickListener(this);
	}

	/**
	 * Set by getHttpData and read when message 3 is handled, so the parsed model crosses from the
	 * reply callback to the handler through this field.
	 */
	FaceMode faceMode;
	@Override
	public void getHttpData(int code, Object presult,String tag) {
		// Any reply whose tag differs from titleName is ignored, and so is its payload.
		if(tag.equals(titleName)){
			try{
				faceMode=JSON.parseObject(presult.toString(),FaceMode.class);				
				mFaceRedPocketView.setType(0);
				// Rendering is not done here; message 3 makes mHandler call setmFaceMode with the
				// faceMode stored just above.
				mHandler.sendEmptyMessage(3);
			}catch (Exception e) {
				e.printStackTrace();
				// A reply that cannot be parsed into FaceMode is shown as a network failure, and
				// the bottom layouts reappear so another photo can be chosen.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						((TextView)getId(R.id.face_text)).setText("网络连接失败，重新试试吧");
						((TextView)getId(R.id.face_text)).setBackgroundResource(R.drawable.face_frame2);
						getId(R.id.mAgeShare).setVisibility(View.GONE);
						Progreess.dismDialog();
						getId(R.id.face_bottom_Layoutred).setVisibility(View.VISIBLE);
						getId(R.id.face_bottom_Layout).setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}
	public void setmFaceMode(FaceMode faceMode){
		mFaceRedPocketView.setmFaceMode(faceMode,null, new FaceAgeView.OnSetImage() {
			
			@Override
			public void OnImage(final Bitmap bitmap, boolean success) {
				shareImage.setImageBitmap(bitmap);
				if(success==false){
					((TextView)getId(R.id.face_text)).setText("咦~？没找到人，换一张试试");
					((TextView)getId(R.id.face_text)).setBackgroundResource(R.drawable.face_frame2);
					getId(R.id.mAgeShare).setVisibility(View.GONE);
				}else{
					((TextView)getId(R.id.face_text)).setText("再来一次吧");
					getId(R.id.mAgeShare).setVisibility(View.GONE);
				}
				Progreess.dismDialog();
				getId(R.id.face_bottom_Layoutred).setVisibility(View.VISIBLE);
				getId(R.id.face_bottom_Layout).setVisibility(View.VISIBLE);
				
				// Keep a record of the saved image path in preferences
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONArray array;
							// Reads the stored list under "lisi3"; an empty value starts a new
							// array. For example, a stored [{"img":"a"}] becomes
							// [{"img":"a"},{"img":"b"}] after saving path b.
							String data=SP.getInstance(getActivity()).getString("lisi3", "");
							if(!TextUtils.isEmpty(data)){
								array=JSON.parseArray(data);
							}else{
								array=new JSONArray();
							}
							// saveImage writes the bitmap and returns the path, which is also kept
							// in page so the save button can decode the same file later.
							page=saveImage(bitmap, false);
							JSONObject obj=new JSONObject();
							obj.put("img", page);
							array.add(obj);
							SP.getInstance(getActivity()).putString("lisi3", array.toJSONString());
						} catch (Exception e) {
				    		e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}
	private void startPhotoZoom(Uri uri, int flag) {
		// ImageUtils.photoSize decides whether the photo can be used; if not, the else branch
		// restores the picker UI without uploading.
		if(ImageUtils.photoSize(uri, getActivity())){
			// shown before the upload: the answer is drawn on the photo the view holds
			mFaceRedPocketView.setImageBitmap(BitmapFactory.decodeFile(C.tempFile.getAbsolutePath()));
			try{
				MultipartBody.Builder builder = new MultipartBody.Builder();
		        builder.setType(MultipartBody.FORM);	
		        // The part named image_file carries C.tempFile as image/jpg, and the reply is sent
		        // back to this activity under the titleName tag.
		        RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), C.tempFile);
				builder.addFormDataPart("image_file", "image.jpg", body);
				mFaceGetDate.request(builder,this,titleName);
			}catch (Exception e) {
			}
		}else{
			// Undoes what the PHOTO_REQUEST branch of onActivityResult set up: the progress bar
			// closes and the bottom layouts come back.
			Progreess.dismDialog();
			getId(R.id.face_bottom_Layoutred).setVisibility(View.VISIBLE);
			getId(R.id.face_bottom_Layout).setVisibility(View.VISIBLE);
		}
	}	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// C.TAKE_PICTURE is the camera, which writes to C.tempFile; C.PICK_PICTURE is the album,
		// whose picked uri comes in data; C.PHOTO_REQUEST hides the picker UI and uploads C.tempFile
		// through message 1.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case C.TAKE_PICTURE:
				if (C.tempFile.exists()) {
					uri = Uri.fromFile(C.tempFile);
					startPhotoZoom(uri);
				}
				break;
			case C.PICK_PICTURE:
				if(data!=null){
					uri = data.getData();			
					startPhotoZoom(uri);
				}
				break;
			case C.PHOTO_REQUEST:
				Progreess.showProg(getActivity(), "...");
				selectPhotobg.setVisibility(View.GONE);
				getId(R.id.face_bottom_Layoutred).setVisibility(View.GONE);
				getId(R.id.face_bottom_Layout).setVisibility(View.GONE);
				mHandler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mAgeSelPic:
			showPhotoDialog();
			break;
		case R.id.mAgeShare:
			break;
		// The dialog's camera and album buttons dismiss the dialog first; the inline slelectCamera
		// and selectAlbum buttons below call createNewFile instead and start the same intents.
		case R.id.item_popupwindows_camera:
			mDialogphoto.dismiss();
			try{
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(C.tempFile));
				startActivityForResult(openCameraIntent,	C.TAKE_PICTURE);
			}catch (ActivityNotFoundException e) {
				L.showToast("调用相机出错！请检查是否存在相机", getActivity());
			}catch (Exception e) {
				L.showToast("调用相机出错!", getActivity());
			}
			break;
		case R.id.item_popupwindows_Photo:
			mDialogphoto.dismiss();
			try{
				Intent getImage = new Intent(Intent.ACTION_PICK);
				getImage.setType("image/*");
				startActivityForResult(getImage, C.PICK_PICTURE);
			}catch (ActivityNotFoundException e) {
				L.showToast("调用相册出错！请检查是否存在相册", getActivity());
			}catch (Exception e) {
				L.showToast("调用相册出错!", getActivity());
			}
			break;
		case R.id.slelectCamera:
			createNewFile();
			try{
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(C.tempFile));
				startActivityForResult(openCameraIntent,	C.TAKE_PICTURE);
			}catch (ActivityNotFoundException e) {
				L.showToast("调用相机出错！请检查是否存在相机", getActivity());
			}catch (Exception e) {
				L.showToast("调用相机出错!", getActivity());
			}
			break;
		case R.id.selectAlbum:
			createNewFile();
			try{
				Intent getImage = new Intent(Intent.ACTION_PICK);
				getImage.setType("image/*");
				startActivityForResult(getImage, C.PICK_PICTURE);
			}catch (ActivityNotFoundException e) {
				L.showToast("调用相册出错！请检查是否存在相册", getActivity());
			}catch (Exception e) {
				L.showToast("调用相册出错!", getActivity());
			}
			break;
		}
	}
	public void showPhotoDialog() {
		createNewFile();
		// The dialog is inflated and wired up once, then reused on later calls; createNewFile
		// still runs on every call.
		if (mDialogphoto == null||mPhotoView==null) {
			mPhotoView = getActivity().getLayoutInflater().inflate(R.layout.item_showphoto, null);
			mDialogphoto = new Dialog(getActivity(),R.style.alert_dialog);
			mDialogphoto.setContentView(mPhotoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

			Window window = mDialogphoto.getWindow();
			// 设置显示动画
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Setting y to the display height moves the dialog to the bottom edge of the screen.
			wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			// 设置显示位置
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mDialogphoto.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			mDialogphoto.setCanceledOnTouchOutside(true);
			btn_take_photo = (Button) mPhotoView.findViewById(R.id.item_popupwindows_camera);
			btn_pick_photo = (Button) mPhotoView.findViewById(R.id.item_popupwindows_Photo);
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
			// The directory is created only when it is missing, so later calls do nothing.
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
		try{
			// A dialog that is still showing is dismissed so it does not stay attached to the
			// destroyed activity's window, and the field is cleared.
			if(mDialogphoto!=null){
				if(mDialogphoto.isShowing()){
					mDialogphoto.dismiss();
				}
				mDialogphoto=null;
			}
		}catch (Exception e) {
		}
		
	}
}
