/*
 * Draws face-detection results onto the photo held by this image view, framing each face and
 * placing a red-envelope label next to it. setImageBitmap must run before setmFaceMode, because
 * setmFaceMode draws only when a photo is held. setmFaceMode sorts the faces and picks each
 * label's text. getCoordinate records four candidate label corners per face in cashModes. drawTag
 * then chooses, for each label in index order, the first corner that stays inside the view without
 * overlapping other labels or face boxes, and paints it onto a copy of the photo. A single
 * inflated TextView is reused to render every label into a bitmap.
 */
package com.app.widget.faceView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.app.R;
import com.app.mode.face.FaceCashMode;
import com.app.mode.face.FaceMode;
import com.app.mode.face.FaceValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FaceRedPocketView extends AppCompatImageView {
	public FaceRedPocketView(Context context) {
		super(context);
		initUI(context);
	}

	public FaceRedPocketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public FaceRedPocketView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	/**
	 * The photo last given to setImageBitmap; each setmFaceMode call draws on a fresh copy of it.
	 */
	private Bitmap img = null;
	View viewRoot;

	TextView ageTag;
	/**
	 * Amounts for the "best luck" label; one is picked at random on each call.
	 */
	int[]  LuckKingValue={33333,55555,66666,88888,99999};
	String[] Tag1={"这么大还想收\n到红包？做梦"};
	/**
	 * Amounts indexed by age bracket in getStringValue, e.g. ages 11 to 14 use index 3, giving
	 * 12000.
	 */
	int Tag[]={30000,20000,10000,12000,7000,15000,9000,5000};
	String NoTag="人呢？";//当图检测不出人的时候,给用户的一个提示
	/**
	 * Offsets that floatValue adds at random.
	 */
	int[]  mFloatValue = {1000,2000 ,-1000,-2000};
	/**
	 * 0 selects the first corner geometry in getCoordinate; any other value selects the second.
	 */
	int type=0;
	/**
	 * Keyed by face index 0..n-1 in the sorted order, so drawTag can read entries back with
	 * get(0)..get(size-1).
	 */
	Map<Integer, FaceCashMode> cashModes = new ArrayMap<>();

	/**
	 * The inflated layout is never attached to a window, so buildAgeBitmap measures and lays out
	 * ageTag itself before capturing it.
	 */
	public void initUI(final Context context) {
		viewRoot = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_face_age, null);
		ageTag = getId(R.id.ageTag, viewRoot);
	}
	public void setType(int type){
		this.type=type;
	}
	protected <T extends View> T getId(int id, View v) {
		return (T) v.findViewById(id);
	}
	/**
	 * faceX and faceY are the face centre and faceH and faceW are half the box height and width,
	 * as setmFaceMode passes them. selecttion starts at 0, the corner above the face. Storing an
	 * entry under index i replaces any earlier entry with that index.
	 */
	public void getCoordinate(float faceX,float faceY,float faceH,float faceW,Bitmap bitmap,int i,String tag,float oldX,float oldY){
		FaceCashMode faceCashMode=new FaceCashMode();
		faceCashMode.mX= (int) faceX;
		faceCashMode.mY= (int) faceY;
		faceCashMode.mH= (int) faceH;
		faceCashMode.mW= (int) faceW;
		faceCashMode.oldX=oldX;
		faceCashMode.oldY=oldY;
		faceCashMode.tag=tag;
		faceCashMode.selecttion=0;
		faceCashMode.h=bitmap.getHeight();
		faceCashMode.w=bitmap.getWidth();
		// Example: centre (100,100), half sizes h=40 and w=30, and a 60x20 label give up (70,40),
		// down (70,140), left (10,90) and right (130,90), so each label sits flush against the
		// box.
		if (type==0){
			faceCashMode.up.x= (int) (faceX-(bitmap.getWidth()/2));
			faceCashMode.up.y= (int) (faceY-faceH-(bitmap.getHeight()));
			faceCashMode.down.x= (int) (faceX-(bitmap.getWidth()/2));
			faceCashMode.down.y= (int) (faceH+faceY);
			faceCashMode.left.x= (int) (faceX-faceW-(bitmap.getWidth()));
			faceCashMode.left.y= (int) (faceY-(bitmap.getHeight()/2));
			faceCashMode.right.x= (int) (faceX+faceW);
			faceCashMode.right.y= (int) (faceY-(bitmap.getHeight()/2));
		}else {
			// This geometry also mixes in the box's left and top (oldX, oldY), and it places left
			// and right vertically from the half-height alone rather than from faceY.
			faceCashMode.up.x= (int) (faceX+(faceW/2)-(bitmap.getWidth()/2)-(faceCashMode.oldX/2));
			faceCashMode.up.y= (int) (faceY-(bitmap.getHeight()));
			faceCashMode.down.x= (int) (faceX+(faceW/2)-(bitmap.getWidth()/2)-(faceCashMode.oldX/2));
			faceCashMode.down.y= (int) (faceH-faceCashMode.oldY+faceY-(bitmap.getHeight()));
			faceCashMode.left.x= (int) (faceX-(bitmap.getWidth()));
			faceCashMode.left.y= (int) ((faceH/2)+(bitmap.getHeight()/2));
			faceCashMode.right.x= (int) (faceX+faceW-(faceCashMode.oldX)-(bitmap.getWidth()/2));
			faceCashMode.right.y= (int) (faceH/2+(bitmap.getHeight()/2));
		}

		cashModes.put(i, faceCashMode);
	}
	/**
	 * Returns true only when the rect lies fully within 0..getWidth() and 0..getHeight(). It stops
	 * at the first side that leaves the view and logs which side.
	 */
	public boolean isChaochu(Rect rect){
		if (rect.left<0){
			System.out.println("左边界超出");
			return false;
		}
		if (rect.right>getWidth()){
			System.out.println("右边界超出");
			return false;
		}
		if (rect.top<0){
			System.out.println("上边界超出");
			return false;
		}
		if (rect.bottom>getHeight()){
			System.out.println("下边界超出");
			return false;
		}
		return true;
	}
	/**
	 * The label of entry i passes only if it stays in the view and, when there are other entries,
	 * overlaps neither their current label rects nor their face rects. Its own face box is not
	 * tested, so other entries' current selecttion values decide the result.
	 */
	public boolean getcheck(List<FaceCashMode> faceCashModes,int i){
		boolean is=true;
		Rect rect=faceCashModes.get(i).getSelecttionRect();
		is=isChaochu(rect);
		if (!is){
			return false;
		}else {
			if (faceCashModes.size()>1){
				for (int j=0;j<faceCashModes.size();j++){
					if (i!=j){
						FaceCashMode faceCashMode=faceCashModes.get(j);
						Rect tagRect = faceCashMode.getSelecttionRect();
						Rect face = faceCashMode.getheadRect();
						if (isCollsionWithRect(rect.left,rect.top,rect.width(),rect.height(),tagRect.left,tagRect.top,tagRect.width(),tagRect.height())){
							return false;
						}
						if (isCollsionWithRect(rect.left,rect.top,rect.width(),rect.height(),face.left,face.top,face.width(),face.height())){
							return false;
						}
					}
				}
			}
		}
		return is;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is measured under the same constraint as width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	/**
	 * Any exception is caught and printed, and the view keeps whatever image it showed before.
	 */
	public void setmFaceMode(final FaceMode mFaceMode, Map<String, String> maps, final FaceAgeView.OnSetImage onSetImage) {
		try {
			// Cleared first so entries from an earlier photo cannot be drawn again.
			cashModes.clear();
			if (mFaceMode != null) {
				if (mFaceMode.faces != null) {
					// Without a photo from setImageBitmap nothing is drawn and onSetImage is not
					// called.
					if (img != null) {
						Paint paint = new Paint();
						paint.setColor(Color.argb(255, 231, 206, 62));
						paint.setStrokeWidth(2);
						paint.setStyle(Paint.Style.STROKE);
						// Draws onto a copy and shows it past setImageBitmap, so img stays the photo
						// and a later call starts from it again.
						Bitmap tmpBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
						Canvas canvas = new Canvas(tmpBitmap);
						canvas.drawBitmap(img, new Matrix(), null);
						List<FaceValue> mFaceValues = mFaceMode.faces;
						// Sorts by smile value, highest first. The difference is cast to int, so
						// smiles less than 1 apart compare equal, and any exception while reading
						// the attributes also compares equal.
						Collections.sort(mFaceValues, new Comparator<FaceValue>() {
							public int compare(FaceValue o1, FaceValue o2) {
								try {
									return (int) (o2.attributes.smile.value-o1.attributes.smile.value);
								} catch (Exception e) {
								}
								return 0;
							}
						});
						boolean isAdult=false;
						// isAdult is only ever set with three or more faces, and then if any face
						// is older than 26.
						if (mFaceValues.size()>2){
							for (int j=0;j<mFaceValues.size();j++){
								FaceValue mFaceValue = mFaceValues.get(j);
								if (mFaceValue.attributes.age.value>26){
									isAdult=true;
								}
							}
						}

						for (int i = 0; i < mFaceValues.size(); i++) {
							FaceValue mFaceValue = mFaceValues.get(i);
							float leftF = (mFaceValue.face_rectangle.left);
							float topF = (mFaceValue.face_rectangle.top);
							float widthF = (mFaceValue.face_rectangle.width);
							float heightF = (mFaceValue.face_rectangle.height);
							canvas.drawRect(leftF, topF, (leftF + widthF), (topF + heightF), paint);
							// Half sizes give the centre (X, Y) and are passed on as
							// getCoordinate's faceH and faceW.
							float cw = widthF / 2;
							float ch = heightF / 2;

							float X = leftF + cw;
							float Y = topF + ch;
							Bitmap bm = null;
							if (mFaceValues.size() == 1) {//1张脸的情况
								String age = getStringValue(mFaceValue.attributes.age.value);
								// This style-0 bitmap only supplies the label size for the corner
								// maths. drawTag renders the label again with the style of the
								// chosen corner.
								bm = buildAgeBitmap(age, 0);
								getCoordinate(X, Y, ch, cw, bm, i,age,leftF,topF);
							} else if (mFaceValues.size()==2){//两张脸的情况
								if (maps!= null) {
									// The face whose id matches the "face_id2" entry gets the
									// best-luck label. With two or more faces and no map, index 0,
									// the biggest smile after sorting, gets it.
									if (mFaceValue.face_id.equals(maps.get("face_id2"))){
										String age="手气最佳！\n将收到$"+LuckKingValue[new Random().nextInt(LuckKingValue.length)];
										bm = buildAgeBitmap(age, 0);
										getCoordinate(X, Y, ch, cw, bm, i,age,leftF,topF);
									}else {
										String age = getStringValue(mFaceValue.attributes.age.value);
										bm = buildAgeBitmap(age, 0);
										getCoordinate(X, Y, ch, cw, bm, i,age,leftF,topF);
									}
								} else {
									if (i == 0) {
										String age="手气最佳！\n将收到$"+LuckKingValue[new Random().nextInt(LuckKingValue.length)];
										bm = buildAgeBitmap(age, 0);
										getCoordinate(X, Y, ch, cw, bm, i,age,leftF,topF);
									} else {
										String age = getStringValue(mFaceValue.attributes.age.value);
										bm = buildAgeBitmap(age, 0);
										getCoordinate(X, Y, ch, cw, bm, i,age,leftF,topF);
									}
								}
							}else {//超过2个人
								if (maps!= null) {
									if (mFaceValue.face_id.equals(maps.get("face_id2"))){
										String age="手气最佳！\n将收到$"+LuckKingValue[new Random().nextInt(LuckKingValue.length)];
										bm = buildAgeBitmap(age, 0);
										getCoordinate(X, Y, ch, cw, bm, i,age,leftF,topF);
									} else {
										if (isAdult) {
											String age = getStringValue(mFaceValue.attributes.age.value);
											bm = buildAgeBitmap(age, 0);
											getCoordinate(X, Y, ch, cw, bm, i, age,leftF,topF);
										} else {
											// With no one over 26 among three or more faces, index
											// 1 gets a random tycoon label of 1000 to 19000.
											if (i == 1) {
												String age = "土豪发红包" + "\n$" + nextInt(1, 20) * 1000;
												bm = buildAgeBitmap(age, 0);
												getCoordinate(X, Y, ch, cw, bm, i, age,leftF,topF);

											} else {
												String age = getStringValue(mFaceValue.attributes.age.value);
												bm = buildAgeBitmap(age, 0);
												getCoordinate(X, Y, ch, cw, bm, i, age,leftF,topF);
											}
										}
									}
								} else {
									if (i == 0) {
										String age="手气最佳！\n将收到$"+LuckKingValue[new Random().nextInt(LuckKingValue.length)];
										bm = buildAgeBitmap(age, 0);
										getCoordinate(X, Y, ch, cw, bm, i,age,leftF,topF);
									} else {
										if (isAdult) {
											String age = getStringValue(mFaceValue.attributes.age.value);
											bm = buildAgeBitmap(age, 0);
											getCoordinate(X, Y, ch, cw, bm, i, age,leftF,topF);
										} else {
											if (i == 1) {
												String age = "土豪发红包" + "\n$" + nextInt(1, 20) * 1000;
												bm = buildAgeBitmap(age, 0);
												getCoordinate(X, Y, ch, cw, bm, i, age,leftF,topF);

											} else {
												String age = getStringValue(mFaceValue.attributes.age.value);
												bm = buildAgeBitmap(age, 0);
												getCoordinate(X, Y, ch, cw, bm, i, age,leftF,topF);
											}
										}
									}
								}
							}


						}
						// Both branches collect the entries for keys 0..size-1. With no faces,
						// drawTag is never called.
						if (cashModes.size()==1){
							List<FaceCashMode> faceCashModes=new ArrayList<>();
							faceCashModes.add(cashModes.get(0));
							drawTag(faceCashModes,canvas,paint);
						}
						if (cashModes.size()>1){
							List<FaceCashMode> faceCashModes=new ArrayList<>();
							for (int i=0;i<cashModes.size();i++){
								faceCashModes.add(cashModes.get(i));
							}
							drawTag(faceCashModes,canvas,paint);
						}

						// With no faces, the no-person hint is drawn at 1/2.5 of the photo width
						// and half its height.
						if (mFaceValues ==null||mFaceValues.size()<=0) {
							Bitmap bm = buildAgeBitmap(NoTag, 0);
							canvas.drawBitmap(bm, (int) (img.getWidth() / 2.5), (img.getHeight() / 2), null);
						}


						super.setImageBitmap(tmpBitmap);
						// The second argument tells the listener whether any face was found.
						if (onSetImage != null) {
							onSetImage.OnImage(tmpBitmap, (mFaceValues != null && mFaceValues.size() > 0));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the age into brackets. Ages 25 to 26 get the fixed text in Tag1, and ages of 0 or less
	 * or above 26 fall through to a random amount. Example: age 12 is in (10,14], giving
	 * "将收到红包\n$12000".
	 */
	public String getStringValue(int age) {
		if (age > 0 && age <= 3) {
			return  ("将收到红包\n$" + Tag[0]);
		} else if (age > 3 && age <= 6) {
			return  ("将收到红包\n$" + Tag[1]);
		} else if (age > 6 && age <= 10) {
			return  ("将收到红包\n$" + Tag[2]);
		} else if (age > 10 && age <= 14) {
			return  ("将收到红包\n$" + Tag[3]);
		} else if (age > 14 && age <= 16) {
			return  ("将收到红包\n$" + Tag[4]);
		} else if (age > 16 && age <= 18) {
			return  ("将收到红包\n$" + Tag[5]);
		} else if (age > 18 && age <= 21) {
			return  ("将收到红包\n$" + Tag[6]);
		} else if (age > 21 && age <= 24) {
			return  ("将收到红包\n$" + Tag[7]);
		} else if (age > 24 && age <= 26) {
			return Tag1[0];
		} else {
			// nextInt(1,20) yields 1..19, so the amount is 1000 to 19000 in steps of 1000.
			return "土豪发红包" + "\n$" + nextInt(1, 20) * 1000;
		}
	}
	/**加随机数
	 */
	public int floatValue(int value) {
        // Example: 5000 becomes 3000, 4000, 6000 or 7000.
        return value+mFloatValue[new Random().nextInt(mFloatValue.length)];
	}

	public int nextInt(final int min, final int max) {
		if (min >= max) {
			throw new IllegalArgumentException();
		}
		// Yields min inclusive up to max exclusive. min >= max throws, because Random.nextInt
		// needs a positive bound.
		return new Random().nextInt(max - min) + min;
	}

	/**
	 * style uses the same numbers as selecttion: 0 up, 1 right, 2 down, 3 left. Any other style
	 * keeps the previous background.
	 */
	private Bitmap buildAgeBitmap(String tag,int style){
		ageTag.setText(tag);
		switch (style) {
			case 0:
				ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_normal_down));
				break;
			case 1:
				ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_normal_left));
				break;
			case 2:
				ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_normal_top));
				break;
			case 3:
				ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_normal_right));
				break;
			default:
				break;

		}
		ageTag.setDrawingCacheEnabled(true);
		// UNSPECIFIED lets the TextView take its natural size for the current text and background.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		ageTag.measure(width, height);
		ageTag.layout(0, 0, ageTag.getMeasuredWidth(),
				ageTag.getMeasuredHeight());
		// The cache is copied and then destroyed so the next call renders fresh text into the
		// shared ageTag.
		Bitmap cacheBmp = Bitmap.createBitmap(ageTag.getDrawingCache());
		ageTag.destroyDrawingCache();
		return cacheBmp;
	}

	@Override
	public void setImageBitmap(Bitmap img) {
		// Keeping the photo here lets setmFaceMode redraw from it.
		this.img = img;
		super.setImageBitmap(img);
	}

	public void drawTag(List<FaceCashMode> faceCashModes,Canvas canvas,Paint paint){
		// Tries corners in order until one passes getcheck. Entry 0 goes 0, 3, 2, 1 (up, left,
		// down, right), while later entries step up from 0 through 1, 2 and 3. Later entries are
		// checked against earlier entries' settled corners and later entries' initial up corner.
		for (int i=0;i<faceCashModes.size();i++){
			if (!getcheck(faceCashModes,i)){
				if (i==0){
					faceCashModes.get(i).selecttion=3;
				}else {
					faceCashModes.get(i).selecttion+=1;
				}
				if (!getcheck(faceCashModes,i)){
					if (i==0){
						faceCashModes.get(i).selecttion=2;
					}else {
						faceCashModes.get(i).selecttion+=1;
					}
					if (!getcheck(faceCashModes,i)){
						if (i==0){
							faceCashModes.get(i).selecttion=1;
						}else {
							faceCashModes.get(i).selecttion+=1;
						}
						if (!getcheck(faceCashModes,i)){
							// When all four corners fail, the label falls back to the corner above
							// the face and is drawn there even if it overlaps.
							System.out.println("最后复位");
							faceCashModes.get(i).selecttion=0;
						}
					}
				}
			}

		}

		// Each label is rebuilt with the background for its chosen corner and drawn at that
		// corner's stored top-left point.
		for (int i=0;i<faceCashModes.size();i++){
			FaceCashMode faceCashMode=faceCashModes.get(i);
			Bitmap bitmap=buildAgeBitmap(faceCashMode.tag,faceCashMode.selecttion);
			switch (faceCashMode.selecttion){

				case 0:
					canvas.drawBitmap(bitmap,faceCashMode.up.x,faceCashMode.up.y,null);
					break;
				case 1:
					canvas.drawBitmap(bitmap,faceCashMode.right.x,faceCashMode.right.y,null);
					break;
				case 2:
					canvas.drawBitmap(bitmap,faceCashMode.down.x,faceCashMode.down.y,null);
					break;
				case 3:
					canvas.drawBitmap(bitmap,faceCashMode.left.x,faceCashMode.left.y,null);
					break;
			}
			if (type==0){
				type=0;
			}
		}
	}
	/**
	 * 碰撞检测
	 */
	public boolean isCollsionWithRect(int rec1X,int rec1Y,int rec1Wdith,int rec1Height,int rec2X,int rec2Y,int rec2Width,int rec2Height){
		// Returns false when the first rect lies wholly to the right of, to the left of, or below
		// the second. Touching edges do not count: (0,0,10,10) against (10,0,10,10) stops at the
		// second test.
		if(rec1X >= rec2X && rec1X >= rec2X+rec2Width){//如果小的左矩形参考点X 是大于一个大矩阵的X参考点+他的宽度
			return false;
		}
		if(rec1X <= rec2X && rec1X+rec1Wdith <= rec2X){//如果大的左矩形参考点X 是大于一个小矩阵的X参考点+他的宽度
			return false;
		}
		if(rec1Y >= rec2Y && rec1Y >= rec2Y+rec2Height){//如果小的左矩形Y参考点 是大于大矩形+大矩阵的高度就不碰撞
			return false;
		}
		// Otherwise they collide unless the first rect ends at or above the second's top.
		return rec1Y > rec2Y || rec1Y+rec1Height > rec2Y;
	}
}
