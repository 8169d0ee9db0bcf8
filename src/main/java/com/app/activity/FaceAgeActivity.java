/*
 * Lets the user pick a photo from the camera or gallery and uploads it as a multipart form through
 * the shared FaceGetDate instance, tagged with titleName. getHttpData parses the reply into
 * faceMode and sends message 3, so mHandler runs setmFaceMode on the main thread. There the result
 * goes to FaceAgeView, whose callback shows the returned bitmap. A worker thread then saves that
 * bitmap and appends its path to a JSON list in SP under "lisi1". The saved path is kept in page,
 * which the Save button later decodes and writes out again.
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
import com.app.mode.face.FaceMode;
import com.app.util.C;
import com.app.util.ImageUtils;
import com.app.util.Progreess;
import com.app.widget.faceView.FaceAgeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FaceAgeActivity extends ShareBaseAcetivity implements
		FaceGetDate.OnHttpDataListener, View.OnClickListener {

	LinearLayout selectPhotobg;
	TextView selectAlbum;
	TextView slelectCamera;
	LinearLayout mAgeSelPic, mAgeShare;
	FaceAgeView mFaceImgView;
	/**
	 * Shared singleton; every request it sends back through getHttpData carries the titleName tag.
	 */
	FaceGetDate mFaceGetDate = FaceGetDate.getInstance();
	FaceMode faceMode;
	/**
	 * Used both as the screen title and as the request tag that getHttpData matches, so changing
	 * it changes both.
	 */
	String titleName = "年龄测试";
	ImageLoader mImageLoader = ImageLoader.getInstance();
	Dialog mDialogphoto;
	View mPhotoView;
	Button btn_pick_photo;
	Button btn_take_photo;
	LinearLayout shareLinLayout;
	ImageView shareImage;
	/**
	 * Path of the most recently saved result bitmap; written by the worker thread in setmFaceMode
	 * and read by the Save button's thread.
	 */
	String page;

	@Override
	public void setContent() {
		setContentView(R.layout.activity_face_age);
		setTitle(titleName);
		getId(R.id.tvedit).setVisibility(View.VISIBLE);
		((TextView) getId(R.id.tvedit)).setText("保存");
		((TextView) getId(R.id.tvedit)).setTextColor(0xff9bb9e4);
		// Save button: the decode and save run off the main thread, and the outcome comes back to
		// the UI as handler message 4, 5 or 6.
		getId(R.id.tvedit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Progreess.DislogBar(getActivity(), "生成中...");
				new Thread(new Runnable() {
					public void run() {
						try {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// With inJustDecodeBounds false the full pixel data is decoded, not
							// just the size, so large results can run out of memory.
							opts.inJustDecodeBounds = false;
							Bitmap bitmap = BitmapFactory.decodeFile(page,opts);
							saveImage(bitmap);
							mHandler.sendEmptyMessage(4);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(5);
						} catch (Error e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(6);
						}
						// Runs after the success or failure message, so the progress dialog is
						// dismissed in every case.
						runOnUiThread(new Runnable() {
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
		shareLinLayout = (LinearLayout) getId(R.id.shareLinLayout);
		shareImage = (ImageView) getId(R.id.shareImage);
	}

	@Override
	public void initUI() {
		mFaceImgView = (FaceAgeView) getId(R.id.mFaceImgView);
		mAgeSelPic = (LinearLayout) getId(R.id.mAgeSelPic);
		mAgeShare = (LinearLayout) getId(R.id.mAgeShare);
		selectAlbum = (TextView) getId(R.id.selectAlbum);
		slelectCamera = (TextView) getId(R.id.slelectCamera);
		selectAlbum.setBackgroundResource(R.drawable.red_but_4);
		slelectCamera.setBackgroundResource(R.drawable.red_but_3); 
		selectPhotobg = (LinearLayout) getId(R.id.selectPhotobg);
		selectPhotobg.setBackgroundResource(R.drawable.xiaoren_layout);
		// Result controls and picker buttons start hidden.
		getId(R.id.face_bottom_Layoutface).setVisibility(View.GONE);
		getId(R.id.face_bottom_Layout).setVisibility(View.GONE);
		selectAlbum.setVisibility(View.GONE);
		slelectCamera.setVisibility(View.GONE);
		
		// After 200 ms the two picker buttons appear and slide in; both start the same animation
		// instance, so they move in step.
		selectAlbum.postDelayed(new Runnable() {
			public void run() {
				selectAlbum.setVisibility(View.VISIBLE);
				slelectCamera.setVisibility(View.VISIBLE);
				
				TranslateAnimation mTranslateAnim;
				mTranslateAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getActivity(),R.anim.abc_slide_in_bottom2);
				selectAlbum.startAnimation(mTranslateAnim);
				slelectCamera.startAnimation(mTranslateAnim);
			}
		},200); 
	}

	@Override
	public void initEvent() {
		mAgeSelPic.setOnClickListener(this);
		mAgeShare.setOnClickListener(this);
		selectAlbum.setOnClickListener(this);
		slelectCamera.setOnClickListener(this);
	}

	@Override
	public void getHttpData(int code, Object object, String tag) {
		// Reset on every reply, including replies whose tag does not match.
		mFaceImgView.setType(0);
		// Only replies tagged with titleName (the tag passed at upload) are handled; others are
		// dropped.
		if (tag.equals(titleName)) {
			try {
				faceMode = JSON.parseObject(object.toString(), FaceMode.class);
				// Success goes through the handler and the failure branch uses runOnUiThread, so
				// both reach the main thread whatever thread calls this.
				mHandler.sendEmptyMessage(3);
			} catch (Exception e) {
				e.printStackTrace();
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						((TextView) (getId(R.id.face_text)))
								.setText("网络连接失败，重新试试吧");
						((TextView) (getId(R.id.face_text)))
								.setBackgroundResource(R.drawable.face_frame2);
						getId(R.id.mAgeShare).setVisibility(View.GONE);
						Progreess.dismDialog();
						getId(R.id.face_bottom_Layoutface).setVisibility(
								View.VISIBLE);
						getId(R.id.face_bottom_Layout).setVisibility(
								View.VISIBLE);
					}
				});
			}
		}
	}

	public void setmFaceMode() {
		try {
			// faceMode must already be set by getHttpData; this is reached only through handler
			// message 3.
			mFaceImgView.setmFaceMode(faceMode, new FaceAgeView.OnSetImage() {
				@Override
				public void OnImage(final Bitmap bitmap, boolean state) {
					shareImage.setImageBitmap(bitmap);
					// state false means no person was found: show the retry-with-another-photo
					// message in the alternate frame; both branches hide mAgeShare.
					if (!state) {
						((TextView) (getId(R.id.face_text)))
								.setText("咦~？没找到人，换一张试试");
						((TextView) (getId(R.id.face_text)))
								.setBackgroundResource(R.drawable.face_frame2);
						getId(R.id.mAgeShare).setVisibility(View.GONE);
					} else {
						((TextView) (getId(R.id.face_text))).setText("再来一次吧");
						getId(R.id.mAgeShare).setVisibility(View.GONE);
					}
					Progreess.dismDialog();
					getId(R.id.face_bottom_Layoutface).setVisibility(
							View.VISIBLE);
					getId(R.id.face_bottom_Layout).setVisibility(View.VISIBLE);
					// Read-modify-write of the stored history: an empty or missing value starts a
					// new array. For example "" becomes [{"img":path}], and a one-entry list grows
					// to two. Each result adds an entry, even a repeat of the same image.
					new Thread(new Runnable() {
						public void run() {
							try {
								String lisi1 = SP.getInstance(getActivity())
										.getString("lisi1", "");
								L.e("asdasdas", lisi1);
								JSONArray array;
								if (!TextUtils.isEmpty(lisi1)) {
									array = JSON.parseArray(lisi1);
								} else {
									array = new JSONArray();
								}
								// page is assigned here, so the Save button works on the latest
								// result only after this thread has run.
								page = saveImage(bitmap, false);
								JSONObject object = new JSONObject();
								object.put("img", page);
								array.add(object);
								SP.getInstance(getActivity()).putString("lisi1",
										array.toJSONString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 is sent by the C.PHOTO_REQUEST result branch.
				startPhotoZoom(Uri.fromFile(C.tempFile), 0);
				break;
			case 2:
				startPhotoZoom(Uri.fromFile(C.tempFile), 1);
				break;
			case 3:
				setmFaceMode();
				break;
			case 4:
				L.showToast("生成成功,请到图库查看", getActivity());
				break;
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
	 * Last image uri picked from the camera or gallery.
	 */
	Uri uri = null;

	private void startPhotoZoom(Uri uri, int type) {
		// If the size check fails, nothing is uploaded: the progress dialog is dismissed and the
		// bottom controls come back so the user can choose again.
		if (ImageUtils.photoSize(uri, getActivity())) {
			// shown before the upload: the answer is drawn on the photo the view holds
			mFaceImgView.setImageBitmap(BitmapFactory.decodeFile(C.tempFile.getAbsolutePath()));
			try {
				// One form part named "image_file" with file name "image.jpg", streamed from
				// C.tempFile; the reply arrives later through getHttpData.
				MultipartBody.Builder requesBody = new MultipartBody.Builder();
				requesBody.setType(MultipartBody.FORM);
				requesBody.addFormDataPart(
						"image_file",
						"image.jpg",
						RequestBody.create(MediaType.parse("image/jpg"),
								C.tempFile));
				mFaceGetDate.request(requesBody, this, titleName);
			} catch (Exception e) {
			}
		} else {
			Progreess.dismDialog();
			getId(R.id.face_bottom_Layoutface).setVisibility(View.VISIBLE);
			getId(R.id.face_bottom_Layout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled camera or gallery returns are ignored.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// C.TAKE_PICTURE is the camera, which writes into C.tempFile through EXTRA_OUTPUT.
			// C.PICK_PICTURE is the gallery, which returns the picked uri in the intent.
			case C.TAKE_PICTURE:
				if (C.tempFile.exists()) {
					uri = Uri.fromFile(C.tempFile); // 裁减相机拍照的返回照片
					startPhotoZoom(uri);
				}
				break;
			case C.PICK_PICTURE:
				if (intent != null) { // 裁减相册获取的返回照片
					uri = intent.getData();
					startPhotoZoom(uri);
				}
				break;
			// C.PHOTO_REQUEST hides the selection UI and sends C.tempFile through message 1.
			case C.PHOTO_REQUEST:
				// Progress stays up until setmFaceMode's callback, the upload error branch or a
				// failed size check dismisses it.
				Progreess.showProg(getActivity(), "...");
				selectPhotobg.setVisibility(View.GONE);
				getId(R.id.face_bottom_Layoutface).setVisibility(View.GONE);
				getId(R.id.face_bottom_Layout).setVisibility(View.GONE);
				mHandler.sendEmptyMessage(1);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mAgeSelPic) {
			showPhotoDialog();
		} else if (id == R.id.item_popupwindows_camera) {
			// Dialog buttons close the dialog before starting the picker, so it is not left open
			// behind the camera or gallery.
			mDialogphoto.dismiss();
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is told to write into C.tempFile, which the C.TAKE_PICTURE branch of
				// onActivityResult checks for.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(C.tempFile));
				startActivityForResult(intent, C.TAKE_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相机出错！请检查是否存在相机", getActivity());
				return;
			} catch (Exception e) {
				L.showToast("调用相机出错!", getActivity());
				return;
			}
		} else if (id == R.id.item_popupwindows_Photo) {
			mDialogphoto.dismiss();
			try {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, C.PICK_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相册出错！请检查是否存在相册", getActivity());
				return;
			} catch (Exception e) {
				L.showToast("调用相册出错!", getActivity());
				return;
			}
		} else if (id == R.id.slelectCamera) {
			// The on-screen buttons skip the dialog, so they make sure the cache directory exists
			// here instead.
			createNewFile();
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(C.tempFile));
				startActivityForResult(intent, C.TAKE_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相机出错！请检查是否存在相机", getActivity());
				return;
			} catch (Exception e) {
				L.showToast("调用相机出错!", getActivity());
				return;
			}
		} else if (id == R.id.selectAlbum) {
			createNewFile();
			try {
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("image/*");
				startActivityForResult(i, C.PICK_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相册出错！请检查是否存在相册", getActivity());
				return;
			} catch (Exception e) {
				L.showToast("调用相册出错!", getActivity());
				return;
			}
		}
	}

	/**
	 * 选择图片的弹出框
	 */
	public void showPhotoDialog() {
		createNewFile();
		// Built once and reused; onDestroy clears mDialogphoto so a later call would rebuild it.
		if (mDialogphoto == null || mPhotoView == null) {
			mPhotoView = getActivity().getLayoutInflater().inflate(
					R.layout.item_showphoto, null);
			mDialogphoto = new Dialog(getActivity(), R.style.alert_dialog);
			mDialogphoto.setContentView(mPhotoView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window w = mDialogphoto.getWindow();
			w.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;
			// Setting y to the full display height pushes the dialog window to the bottom of the
			// screen.
			lp.y = getActivity().getWindowManager()
					.getDefaultDisplay().getHeight();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mDialogphoto.onWindowAttributesChanged(lp);
			mDialogphoto.setCanceledOnTouchOutside(true);
			btn_take_photo = (Button) mPhotoView.findViewById(R.id.item_popupwindows_camera);
			btn_pick_photo = (Button) mPhotoView.findViewById(R.id.item_popupwindows_Photo);
			// Both dialog buttons route to this activity's onClick, which tells them apart by view
			// id.
			btn_pick_photo.setOnClickListener(this);
			btn_take_photo.setOnClickListener(this);
			mPhotoView.findViewById(R.id.login_cancel).setOnClickListener(
					new View.OnClickListener() {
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
			// Only creates the directory when it is missing; failures are printed and swallowed,
			// so callers go on to start the picker regardless.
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
			// Dismissing a showing dialog before the activity goes away keeps its window from
			// outliving the activity.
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
