/*
 * Runs a photo analysis screen. The user takes or picks a photo, and startPhotoZoom shows it in
 * the FaceCeoView and uploads C.tempFile as the multipart field image_file through FaceGetDate.
 * getHttpData then parses the reply into a FaceMode. Results pass through mHandler: message 3
 * makes setmFaceMode draw the result, and its callback shows the image and, on a worker thread,
 * saves it, keeps the path in page and appends it to the JSON list under SP key lisi2. The save
 * button later decodes the file at page and writes it again, reporting through messages 4 to 6.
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
import com.app.widget.faceView.FaceCeoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 总裁检测器
 */

public class CeoDetectorActivity extends ShareBaseAcetivity implements
		FaceGetDate.OnHttpDataListener, View.OnClickListener {

	FaceCeoView mFaceCeoView;
	LinearLayout mAgeSelPic, mAgeShare;
	/**
	 * Shared singleton; replies to requests made through it come back in getHttpData together with
	 * the tag passed to request.
	 */
	FaceGetDate mFaceGetDate = FaceGetDate.getInstance();
	FaceMode faceMode;
	/**
	 * Serves both as the screen title and as the request tag that getHttpData matches, so editing
	 * the text changes both.
	 */
	String titleName = "霸道总裁探测器";
	LinearLayout shareLinLayout;
	ImageView shareImage;
	TextView selectAlbum, slelectCamera;
	Button btn_pick_photo, btn_take_photo;
	/**
	 * Path returned by saveImage(mBitmap, false) in setmFaceMode's worker thread, and read by the
	 * save button; it stays null until a result has been saved.
	 */
	String page;

	ImageLoader mImageLoader = ImageLoader.getInstance();
	HttpClientTool mHttpClientTool;
	LinearLayout selectPhotobg;

	/**
	 * Built with the no-argument constructor during field setup, so it runs on the looper of the
	 * thread that constructs the activity. Messages 1 and 2 upload from C.tempFile, 3 renders
	 * faceMode, 4 reports success, and 5 and 6 report failure from an Exception or an Error.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startPhotoZoom(Uri.fromFile(C.tempFile), 0);
				break;
			case 2:
				startPhotoZoom(Uri.fromFile(C.tempFile), 1);
				break;
			case 3:
				// Reads the field that getHttpData filled just before it sent message 3.
				setmFaceMode(faceMode);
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
	 * Last photo Uri received in onActivityResult.
	 */
	Uri uri = null;

	@Override
	public void setContent() {
		setContentView(R.layout.activity_ceo_detector);
		setTitle(titleName);

		// tvedit acts as the save button for the most recently stored result image.
		getId(R.id.tvedit).setVisibility(View.VISIBLE);
		mHttpClientTool = new HttpClientTool();
		((TextView) getId(R.id.tvedit)).setText("保存");
		((TextView) getId(R.id.tvedit)).setTextColor(0xff9bb9e4);

		getId(R.id.tvedit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Progreess.DislogBar(getActivity(), "生成中...");
				// Decoding and writing run off the UI thread; afterwards the progress dialog is
				// closed on the UI thread whatever the outcome.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// false asks for the full pixel data, not just the dimensions.
							options.inJustDecodeBounds = false;
							Bitmap bitmap = BitmapFactory.decodeFile(page,
									options);
							saveImage(bitmap);
							mHandler.sendEmptyMessage(4);

						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(5);
						} catch (Error e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(6);
						}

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
		shareLinLayout = (LinearLayout) getId(R.id.shareLinLayout);
		shareImage = (ImageView) getId(R.id.shareImage);
		selectAlbum = (TextView) getId(R.id.selectAlbum);
		slelectCamera = (TextView) getId(R.id.slelectCamera);
		selectPhotobg = (LinearLayout) getId(R.id.selectPhotobg);

		selectPhotobg.setBackgroundResource(R.drawable.zongcai_layout);
		selectAlbum.setBackgroundResource(R.drawable.red_but_1);
		slelectCamera.setBackgroundResource(R.drawable.red_but_3);

		// Both buttons start hidden and appear 200 ms later, sliding in; one Animation instance
		// drives both, so they move together.
		selectAlbum.setVisibility(View.GONE);
		slelectCamera.setVisibility(View.GONE);
		selectAlbum.postDelayed(new Runnable() {

			@Override
			public void run() {
				selectAlbum.setVisibility(View.VISIBLE);
				slelectCamera.setVisibility(View.VISIBLE);
				TranslateAnimation animation = (TranslateAnimation) AnimationUtils
						.loadAnimation(getActivity(),
								R.anim.abc_slide_in_bottom2);
				selectAlbum.startAnimation(animation);
				slelectCamera.startAnimation(animation);
			}
		}, 200);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Dismisses the dialog before the activity goes away and nulls it, so a later
			// showPhotoDialog would build a fresh one; any exception here is ignored.
			if (mDialogphoto != null) {
				if (mDialogphoto.isShowing())
					mDialogphoto.dismiss();
				mDialogphoto = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void initUI() {
		mFaceCeoView = (FaceCeoView) getId(R.id.mFaceImgView);
		mAgeSelPic = (LinearLayout) getId(R.id.mAgeSelPic);
		mAgeShare = (LinearLayout) getId(R.id.mAgeShare);

		// The bottom layouts stay hidden until a result or a failure; both of those paths set them
		// back to VISIBLE.
		getId(R.id.face_bottom_Layoutceo).setVisibility(View.GONE);
		getId(R.id.face_bottom_Layout).setVisibility(View.GONE);

	}

	@Override
	public void initEvent() {
		// Relies on initUI and initDate having filled these fields; if either has not run, these
		// calls throw NullPointerException.
		mAgeSelPic.setOnClickListener(this);
		mAgeShare.setOnClickListener(this);
		selectAlbum.setOnClickListener(this);
		slelectCamera.setOnClickListener(this);
	}

	@Override
	public void getHttpData(int requestType, Object data, String tag) {
		// Ignores replies whose tag is not titleName.
		if (tag.equals(titleName)) {
			try {
				faceMode = JSON.parseObject(data.toString(), FaceMode.class);
				// The size comes from the drawable startPhotoZoom put in mFaceCeoView; if that
				// drawable is null, the exception lands in the catch below and shows the
				// network-failure text.
				faceMode.img_width = mFaceCeoView.getDrawable()
						.getIntrinsicWidth();
				faceMode.img_height = mFaceCeoView.getDrawable()
						.getIntrinsicHeight();
				// The view type is set before message 3 makes setmFaceMode draw the result.
				mFaceCeoView.setType(0);
				mHandler.sendEmptyMessage(3);

			} catch (Exception e) {
				e.printStackTrace();
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((TextView) getId(R.id.face_text)).setText("网络连接失败，重新试试吧");
						((TextView) getId(R.id.face_text))
								.setBackgroundResource(R.drawable.face_frame2);
						getId(R.id.mAgeShare).setVisibility(View.GONE);
						Progreess.dismDialog();
						getId(R.id.face_bottom_Layoutceo).setVisibility(
								View.VISIBLE);
						getId(R.id.face_bottom_Layout).setVisibility(
								View.VISIBLE);

					}
				});
			}
		}

	}

	public void setmFaceMode(FaceMode mFaceMode) {
		mFaceCeoView.setmFaceMode(mFaceMode, null,
				new FaceAgeView.OnSetImage() {

					@Override
					public void OnImage(final Bitmap mBitmap,boolean is) {
						shareImage.setImageBitmap(mBitmap);
						// When is is false, the no-face text is shown; otherwise the retry text is
						// shown. Both branches hide mAgeShare.
						if (!is) {
							((TextView) getId(R.id.face_text))
									.setText("咦~？没有找到总裁，换一张试试");
							((TextView) getId(R.id.face_text))
									.setBackgroundResource(R.drawable.face_frame2);
							getId(R.id.mAgeShare).setVisibility(View.GONE);
						} else {
							((TextView) getId(R.id.face_text)).setText("再来一次吧");
							getId(R.id.mAgeShare).setVisibility(View.GONE);
						}
						Progreess.dismDialog();
						getId(R.id.face_bottom_Layoutceo).setVisibility(
								View.VISIBLE);
						getId(R.id.face_bottom_Layout).setVisibility(
								View.VISIBLE);

						// Read-modify-write of the lisi2 list. For example, a stored value of
						// [{"img":"a"}] becomes a two-element array once the new path is appended.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									String json =  SP
											.getInstance(getActivity()).getString("lisi2",
													"");
									JSONArray mJsonArray;
									// A missing or empty value starts a new array instead of
									// parsing.
									if (!TextUtils.isEmpty(json)) {
										mJsonArray = JSON.parseArray(json);
									} else {
										mJsonArray = new JSONArray();
									}
									// page is set here, off the UI thread; the save button reads
									// it later.
									page = saveImage(mBitmap, false);
									JSONObject mJSOnObject = new JSONObject();
									mJSOnObject.put("img", page);
									mJsonArray.add(mJSOnObject);
									SP.getInstance(getActivity()).putString(
											"lisi2", mJsonArray.toJSONString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});

	}

	// 显示图片并上传识别
	private void startPhotoZoom(Uri uri, int k) {
		// If photoSize rejects the photo, the progress dialog closes and the bottom layouts
		// return, so the user can pick again.
		if (ImageUtils.photoSize(uri, getActivity())) {

			// shown before the upload: the answer is drawn on the photo the view holds
			mFaceCeoView.setImageBitmap(BitmapFactory.decodeFile(C.tempFile.getAbsolutePath()));
			try {
				MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
				multipartBodyBuilder.setType(MultipartBody.FORM);
				multipartBodyBuilder.addFormDataPart(
						"image_file",
						"image.jpg",
						RequestBody.create(MediaType.parse("image/jpg"),
								C.tempFile));

				// Passes this as the listener and titleName as the tag, so the reply reaches
				// getHttpData and passes its tag check; exceptions while building or sending are
				// swallowed.
				mFaceGetDate.request(multipartBodyBuilder, this, titleName);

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
		// RESULT_CANCELED skips every branch, but super is still called below.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case C.TAKE_PICTURE:// 拍照
				// The camera intent writes to C.tempFile through EXTRA_OUTPUT, so checking that
				// the file exists confirms a capture happened.
				if (C.tempFile.exists()) {
					uri = Uri.fromFile(C.tempFile);
					// This calls a one-argument startPhotoZoom, not the private two-argument
					// method in this class that uploads.
					startPhotoZoom(uri);
				}
				break;
			case C.PICK_PICTURE:
				if (data != null) {
					uri = data.getData();
					startPhotoZoom(uri);
				}
				break;
			// Shows progress, hides the chooser and the bottom layouts, then message 1 uploads
			// C.tempFile.
			case C.PHOTO_REQUEST:
				Progreess.showProg(getActivity(), "...");
				selectPhotobg.setVisibility(View.GONE);
				getId(R.id.face_bottom_Layoutceo).setVisibility(View.GONE);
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
		// The popup buttons and the on-screen chooser buttons launch the same camera and album
		// intents; the popup buttons dismiss the dialog first, and the chooser buttons call
		// createNewFile first. mAgeShare has no action.
		switch (v.getId()) {

		case R.id.mAgeSelPic:
			showPhotoDialog();
			break;

		case R.id.mAgeShare:

			break;

		case R.id.item_popupwindows_camera:// 相机
			// mDialogphoto is non-null here because these two button ids exist only in the
			// dialog's view.
			mDialogphoto.dismiss();
			try {
				Intent camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(C.tempFile));
				startActivityForResult(camera, C.TAKE_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相机出错！请检查是否存在相机", getActivity());
			} catch (Exception e) {
				L.showToast("调用相机出错!", getActivity());
			}
			break;

		case R.id.item_popupwindows_Photo:// 相册

			mDialogphoto.dismiss();
			try {
				Intent getalbum = new Intent(Intent.ACTION_PICK);
				getalbum.setType("image/*");
				startActivityForResult(getalbum, C.PICK_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相册出错！请检查是否存在相册", getActivity());
			} catch (Exception e) {
				L.showToast("调用相册出错!", getActivity());
			}

			break;

		case R.id.slelectCamera:// 相机

			createNewFile();
			try {
				Intent camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(C.tempFile));
				startActivityForResult(camera, C.TAKE_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相机出错！请检查是否存在相机", getActivity());
			} catch (Exception e) {
				L.showToast("调用相机出错!", getActivity());
			}
			break;

		case R.id.selectAlbum:// 相册

			createNewFile();
			try {
				Intent getalbum = new Intent(Intent.ACTION_PICK);
				getalbum.setType("image/*");
				startActivityForResult(getalbum, C.PICK_PICTURE);
			} catch (ActivityNotFoundException e) {
				L.showToast("调用相册出错！请检查是否存在相册", getActivity());
			} catch (Exception e) {
				L.showToast("调用相册出错!", getActivity());
			}

			break;

		}
	}

	Dialog mDialogphoto;
	View mPhotoView;

	public void showPhotoDialog() {

		createNewFile();
		// The dialog is built once and reused; it is rebuilt only when a field is null, for
		// example after onDestroy.
		if (mDialogphoto == null || mPhotoView == null) {
			mPhotoView = getActivity().getLayoutInflater().inflate(
					R.layout.item_showphoto, null);
			mDialogphoto = new Dialog(getActivity(), R.style.alert_dialog);
			mDialogphoto.setContentView(mPhotoView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Window window = mDialogphoto.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Setting y to the display height pushes the dialog to the bottom edge of the screen.
			wl.y = getActivity().getWindowManager().getDefaultDisplay()
					.getHeight();
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			mDialogphoto.onWindowAttributesChanged(wl);
			mDialogphoto.setCanceledOnTouchOutside(true);

			btn_take_photo = (Button) mPhotoView
					.findViewById(R.id.item_popupwindows_camera);
			btn_pick_photo = (Button) mPhotoView
					.findViewById(R.id.item_popupwindows_Photo);
			btn_pick_photo.setOnClickListener(this);
			btn_take_photo.setOnClickListener(this);
			((Button) mPhotoView.findViewById(R.id.login_cancel))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialogphoto.dismiss();
						}
					});
		}
		mDialogphoto.show();
	}

	/**
	 * Creates the cache directory and its parents when missing; createNewFile on the now-existing
	 * directory returns false and changes nothing. Failures are only printed.
	 */
	public void createNewFile() {
		try {
			// 缓存文件夹不存在时创建
			if (!C.cacheDir.exists()) {
				C.cacheDir.mkdirs();
				C.cacheDir.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
