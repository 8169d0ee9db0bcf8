/*
 * Annotates a photo with its detected faces. setImageBitmap stores the source bitmap; setmFaceMode
 * then copies it, sorts the faces by smile value, outlines each face rectangle and picks a text
 * label for each face. getCoordinate works out four candidate anchor points around a face and
 * stores them in cashModes under the face's index. drawTag then tries those anchors for each face
 * in turn, using getcheck to keep the label inside the view and clear of the other faces' labels
 * and head rectangles, falling back to the upper anchor when none fits. It draws each label as a
 * bitmap rendered by buildAgeBitmap; the finished copy becomes the displayed image, while img
 * keeps the unmarked photo.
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

/**
 * Works as an image view whose displayed bitmap is replaced by the annotated copy; the label
 * TextView is used only offscreen to render label bitmaps.
 */
public class ClassView extends AppCompatImageView {

    /**
     * Inflated with no parent, so it is never laid out by this view and serves only as the holder
     * of ageTag.
     */
    View viewRoot;
    TextView ageTag;

    /**
     * Every constructor runs initUI, so ageTag exists before buildAgeBitmap first needs it.
     */
    public ClassView(Context context) {
        super(context);
        initUI(context);
    }

    public ClassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public ClassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    private Bitmap img = null;

    public void initUI(Context context) {

        viewRoot = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_face_age, null);
        ageTag = getId(R.id.ageTag, viewRoot);

    }

    /**
     * The label draws pick from these arrays by gender. The last two entries of Tag_nv and Tag_nan
     * are the same labels as Tag[0] and Tag[1], which some draws deliberately exclude.
     */
    String[] Tag_nv = new String[]{"吉祥物", "吉祥物", "睡神", "睡神", "班高冷", "班高冷", "学霸", "班花", "班花"};
    String[] Tag_nan = new String[]{"班逗", "班逗", "迟到达人", "迟到达人", "透明", "透明", "学渣", "学渣", "学霸", "班草", "班草"};
    String[] Tag = new String[]{"班花", "班草"};
    String NoTag = "班里的人呢？";
    /**
     * Chooses which of the two anchor formulas getCoordinate uses; 0 takes the face centre and
     * half-sizes, and any other value mixes in the face's left and top.
     */
    int type = 0;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The cast is unchecked, so assigning the result to a different view type fails with
     * ClassCastException at the caller, not here.
     */
    protected <T extends View> T getId(int id, View containerView) {
        return (T) containerView.findViewById(id);
    }

    /**
     * Keys are face indices 0..n-1 from the sorted list, which lets setmFaceMode read the entries
     * back in order with get(i).
     */
    Map<Integer, FaceCashMode> cashModes = new ArrayMap<>();

    /**
     * x and y are the face centre and h and w are half the face height and width; the label
     * bitmap's size is stored so the anchors can be offset by it. With type 0, centre (100,100),
     * half-sizes 20, and a 40x30 label: up = (80,50), which ends exactly at the face top 80; down
     * = (80,120); left = (40,85), which ends at the face's left edge 80; right = (120,85).
     */
    public void getCoordinate(float x, float y, float h, float w, Bitmap bitmap, int position, String tag, float left, float top) {
        FaceCashMode mode = new FaceCashMode();
        mode.mX = (int) x;
        mode.mY = (int) y;
        mode.mH = (int) h;
        mode.mW = (int) w;
        mode.oldX = left;
        mode.oldY = top;
        mode.tag = tag;
        // Every face starts on placement 0, the up anchor; drawTag only moves it when a check
        // fails.
        mode.selecttion = 0;
        mode.h = bitmap.getHeight();
        mode.w = bitmap.getWidth();
        if (type == 0) {
            mode.up.x = (int) (x - bitmap.getWidth() / 2);
            mode.up.y = (int) (y - h - bitmap.getHeight());

            mode.down.x = (int) (x - bitmap.getWidth() / 2);
            mode.down.y = (int) (h + y);

            mode.left.x = (int) (x - w - bitmap.getWidth());
            mode.left.y = (int) (y - bitmap.getHeight() / 2);

            mode.right.x = (int) (x + w);
            mode.right.y = (int) (y - bitmap.getHeight() / 2);
        } else {
            mode.up.x = (int) (x + w / 2 - bitmap.getWidth() / 2 - mode.oldX / 2);
            mode.up.y = (int) (y - bitmap.getHeight());

            mode.down.x = (int) (x + w / 2 - bitmap.getWidth() / 2 - mode.oldX / 2);
            mode.down.y = (int) (h - mode.oldY + y - bitmap.getHeight());

            mode.left.x = (int) (x - bitmap.getWidth());
            mode.left.y = (int) (h / 2 + bitmap.getHeight() / 2);

            mode.right.x = (int) (x + w - mode.oldX - bitmap.getWidth() / 2);
            mode.right.y = (int) (h / 2 + bitmap.getHeight() / 2);
        }


        cashModes.put(position, mode);
    }

    /**
     * Returns true only when the rect lies wholly inside 0..getWidth() by 0..getHeight() of this
     * view. The first edge that sticks out is printed and short-circuits the test.
     */
    public boolean isChaochu(Rect rect) {

        if (rect.left < 0) {
            System.out.println("左边界超出");
            return false;
        }
        if (rect.right > getWidth()) {
            System.out.println("右边界超出");
            return false;
        }

        if (rect.top < 0) {
            System.out.println("上边界超出");
            return false;
        }

        if (rect.bottom > getHeight()) {
            System.out.println("下边界超出");
            return false;
        }
        return true;
    }

    /**
     * Returns false if the label rect of modes[positon] leaves the view, or if it overlaps either
     * the label rect or the head rect of any other entry. With a single entry, only the bounds
     * test applies. Entries later in the list still hold their current placement when they are
     * compared.
     */
    public boolean getcheck(List<FaceCashMode> modes, int positon) {
        boolean is = true;
        Rect localRect = modes.get(positon).getSelecttionRect();
        // 标签超出父容器
        if (!isChaochu(localRect)) {
            return false;
        } else {
            // 重叠超出
            if (modes.size() > 1) {
                for (int i = 0; i < modes.size(); i++) {
                    if (positon == i) {
                    } else {
                        FaceCashMode mode = modes.get(i);
                        Rect mSelection = mode.getSelecttionRect();
                        Rect mRect = mode.getheadRect();
                        // 标签
                        int left = localRect.left;
                        int top = localRect.top;
                        int right = localRect.right;
                        int bottom = localRect.bottom;

                        if (isCollsionWithRect(left, top, right - left, bottom - top, mSelection.left, mSelection.top,
                                mSelection.width(), mSelection.height())) {
                            return false;
                        }

                        if (isCollsionWithRect(left, top, right - left, bottom - top, mRect.left, mRect.top,
                                mRect.width(), mRect.height())) {
                            return false;
                        }

                    }
                }
            } else {
                return is;
            }
        }
        return is;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // keeps the view square: the height follows the width spec
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    boolean faceTag = false;

    /**
     * The whole body runs only when the face data, its face list and a stored img are all present;
     * otherwise nothing is drawn and the callback is not called. Any exception is printed and
     * swallowed; because the new bitmap is only shown at the end, the view keeps its previous
     * image.
     */
    public void setmFaceMode(final FaceMode mFaceMode, Map<String, String> ps, FaceAgeView.OnSetImage onSetImage) {
        try {
            // Clearing first stops entries from an earlier call, with more faces, from being read
            // back below.
            cashModes.clear();

            if (mFaceMode != null && mFaceMode.faces != null && img != null) {
                Paint rPaint = new Paint();
                rPaint.setColor(Color.argb(255, 231, 206, 62));
                rPaint.setStrokeWidth(2f);
                rPaint.setStyle(Paint.Style.STROKE);

                // The labels are drawn onto a copy, so img stays unmarked and repeated calls do
                // not stack annotations.
                Bitmap bmp = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(img, new Matrix(), null);
                List<FaceValue> faces = mFaceMode.faces;
                // Sorts in place, highest smile value first. The float difference is truncated to
                // int, so smiles less than 1 apart compare as equal; a face missing its smile
                // attribute also compares equal.
                Collections.sort(faces, new Comparator<FaceValue>() {

                    @Override
                    public int compare(FaceValue lhs, FaceValue rhs) {
                        try {
                            float smile_r = rhs.attributes.smile.value;
                            float smile_l = lhs.attributes.smile.value;
                            return (int) (smile_r - smile_l);
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
                // Allows one special label per call for the getStr path below.
                faceTag = false;
                for (int i = 0; i < faces.size(); i++) {
                    FaceValue face = faces.get(i);
                    float left = face.face_rectangle.left;
                    float top = face.face_rectangle.top;
                    float width = face.face_rectangle.width;
                    float height = face.face_rectangle.height;
                    canvas.drawRect(left, top, left + width, top + height, rPaint);
                    float h = height / 2;
                    float w = width / 2;
                    float x = left + w;
                    float y = top + h;
                    // With at most four faces, the face whose id equals ps's face_id2 gets the Tag
                    // label for its gender, and the others get random ones. Without ps, getStr
                    // draws the labels. With more than four faces, the first face after sorting,
                    // the top smile, gets the Tag label.
                    if (faces.size() <= 4) {
                        if (ps != null) {
                            if (face.face_id.equals(ps.get("face_id2"))) {
                                // Any gender value other than "Male", ignoring case, takes the
                                // female branch.
                                if (face.attributes.gender.value.equalsIgnoreCase("Male")) {
                                    String str = Tag[1];
                                    getCoordinate(x, y, h, w, buildAgeBitmap(str, 0), i, str, left, top);
                                } else {
                                    String str = Tag[0];
                                    getCoordinate(x, y, h, w, buildAgeBitmap(str, 0), i, str, left, top);
                                }
                            } else {
                                if (face.attributes.gender.value.equalsIgnoreCase("Male")) {
                                    // nextInt(length - 2) never reaches the last two indices; for
                                    // Tag_nan (11 entries) it yields 0..8, so indices 9 and 10,
                                    // which repeat Tag[1], are skipped.
                                    String str = Tag_nan[new Random().nextInt(Tag_nan.length - 2)];
                                    getCoordinate(x, y, h, w, buildAgeBitmap(str, 0), i, str, left, top);
                                } else {
                                    String str = Tag_nv[new Random().nextInt(Tag_nv.length - 2)];
                                    getCoordinate(x, y, h, w, buildAgeBitmap(str, 0), i, str, left, top);
                                }
                            }
                        } else {

                            if (face.attributes.gender.value.equalsIgnoreCase("Male")) {
                                String str = getStr(0);
                                getCoordinate(x, y, h, w, buildAgeBitmap(str, 0), i, str, left, top);
                            } else {
                                String str = getStr(1);
                                getCoordinate(x, y, h, w, buildAgeBitmap(str, 0), i, str, left, top);
                            }
                        }
                    } else {
                        if (i == 0) {
                            if (face.attributes.gender.value.equalsIgnoreCase("Male")) {
                                String str = Tag[1];
                                getCoordinate(x, y, h, w, buildAgeBitmap(str, 0), i, str, left, top);
                            } else {
                                String str = Tag[0];
                                getCoordinate(x, y, h, w, buildAgeBitmap(str, 0), i, str, left, top);
                            }
                        } else {
                            if (face.attributes.gender.value.equalsIgnoreCase("Male")) {
                                String str = Tag_nan[new Random().nextInt(Tag_nan.length - 2)];
                                getCoordinate(x, y, h, w, buildAgeBitmap(str, 0), i, str, left, top);
                            } else {
                                String str = Tag_nv[new Random().nextInt(Tag_nv.length - 2)];
                                getCoordinate(x, y, h, w, buildAgeBitmap(str, 0), i, str, left, top);
                            }
                        }
                    }

                }
                boolean have = false;
                // The one-entry branch and the many-entry branch build the same ordered list;
                // drawTag then fixes the placement of each entry and draws it.
                if (cashModes.size() == 1) {
                    List<FaceCashMode> modes = new ArrayList<>();
                    modes.add(cashModes.get(0));
                    drawTag(modes, canvas, rPaint);
                }
                if (cashModes.size() > 1) {
                    List<FaceCashMode> modes = new ArrayList<>();
                    for (int i = 0; i < cashModes.size(); i++) {
                        modes.add(cashModes.get(i));
                    }
                    drawTag(modes, canvas, rPaint);
                }
                if (faces == null || faces.size() <= 0) {
                    // With an empty face list, a placeholder label is drawn at one third of the
                    // width and half the height of the photo.
                    canvas.drawBitmap(buildAgeBitmap(NoTag, 0), img.getWidth() / 3, img.getHeight() / 2, null);
                }
                // Calls super so img keeps the source photo rather than this annotated copy.
                super.setImageBitmap(bmp);
                if (onSetImage != null) {
                    // The flag is true exactly when at least one face was found, since have is
                    // never set.
                    onSetImage.OnImage(bmp, faces != null && faces.size() > 0 ? true : have);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Picks a random label from the full array for the gender, so the special last-two labels can
     * come up. Only the first special draw in a call is kept, via faceTag; a later special draw
     * recurses until a plain label comes up. Both genders share the flag, so at most one of the
     * two special labels comes from here per call.
     */
    public String getStr(int type) {
        if (type == 0) {
            String str = Tag_nan[new Random().nextInt(Tag_nan.length)];
            if (str.equals("班草")) {
                if (!faceTag) {
                    faceTag = true;
                } else {
                    str = getStr(type);
                }
            }
            return str;
        } else {
            String str = Tag_nv[new Random().nextInt(Tag_nv.length)];
            if (str.equals("班花")) {
                if (!faceTag) {
                    faceTag = true;
                } else {
                    str = getStr(type);
                }
            }
            return str;
        }
    }

    /**
     * Returns a value in [min, max); nextInt(3, 5) yields 3 or 4. Throws when the range is empty.
     */
    public int nextInt(final int min, final int max) {
        if (min >= max) {
            throw new IllegalArgumentException();
        }
        return new Random().nextInt(max - min) + min;
    }

    /**
     * Reuses the one shared ageTag, so calls must not interleave. mselecttion 0..3 picks the
     * background; any other value keeps whichever background was set last.
     */
    private Bitmap buildAgeBitmap(String text, int mselecttion) {
        ageTag.setText(text);
        switch (mselecttion) {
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
        }


        ageTag.setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED lets the label take its natural size, and layout applies that
        // size so the drawing cache has real dimensions.
        ageTag.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ageTag.layout(0, 0, ageTag.getMeasuredWidth(), ageTag.getMeasuredHeight());

        // The cache is copied before destroyDrawingCache, so the returned bitmap outlives the
        // shared cache.
        Bitmap ViewBitmap = Bitmap.createBitmap(ageTag.getDrawingCache());
        ageTag.destroyDrawingCache();
        return ViewBitmap;
    }

    /**
     * Keeps img as the photo to draw on. setmFaceMode shows its annotated copy past this, so a
     * later call starts again from the photo.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        this.img = bm;
        super.setImageBitmap(bm);
    }

    /**
     * Entry 0 tries placements in the order 0, 3, 2, 1; any other entry steps up from its current
     * value by one each time (0, 1, 2, 3). If all four fail, the entry is reset to 0 and drawn at
     * the up anchor anyway. Entries are settled in list order, so earlier entries' final
     * placements constrain the later ones.
     */
    public void drawTag(List<FaceCashMode> mModes, Canvas canvas, Paint rPaint) {
        for (int i = 0; i < mModes.size(); i++) {
            if (!getcheck(mModes, i)) {
                if (i == 0) {
                    mModes.get(i).selecttion = 3;
                } else {
                    mModes.get(i).selecttion++;
                }
                if (!getcheck(mModes, i)) {
                    if (i == 0) {
                        mModes.get(i).selecttion = 2;
                    } else {
                        mModes.get(i).selecttion++;
                    }
                    if (!getcheck(mModes, i)) {

                        if (i == 0) {
                            mModes.get(i).selecttion = 1;
                        } else {
                            mModes.get(i).selecttion++;
                        }
                        if (!getcheck(mModes, i)) {
                            System.out.println("最后复位");
                            mModes.get(i).selecttion = 0;
                        }
                    }
                }
            }
        }
        for (int i = 0; i < mModes.size(); i++) {
            FaceCashMode mode = mModes.get(i);
            Bitmap tagImg = buildAgeBitmap(mode.tag, mode.selecttion);
            // Placement 3 draws at the left anchor, 2 at down, 1 at right and 0 at up; the
            // background chosen in buildAgeBitmap uses the same numbers.
            switch (mode.selecttion) {
                case 3:
                    canvas.drawBitmap(tagImg, mode.left.x, mode.left.y, null);
                    break;
                case 2:
                    canvas.drawBitmap(tagImg, mode.down.x, mode.down.y, null);
                    break;
                case 1:
                    canvas.drawBitmap(tagImg, mode.right.x, mode.right.y, null);
                    break;
                case 0:
                    canvas.drawBitmap(tagImg, mode.up.x, mode.up.y, null);
                    break;
            }
            if (type == 0) {
                type = 0;
            }

        }

    }

    /**
     * The first rect is (x,y,w,h) and the second (mx,my,mw,mh). It reports no collision when the
     * first lies wholly to the right of, to the left of, or below the second. Otherwise the final
     * test is true once the first rect's top or bottom passes the second's top. For (0,0,10,10)
     * against (5,5,10,10): 0 < 15, 10 > 5, 0 < 15, then 10 > 5, which gives true.
     */
    public boolean isCollsionWithRect(int x, int y, int w, int h, int mx, int my, int mw, int mh) {
        if (x >= mx && x >= mx + mw) {
            return false;
        } else if (x <= mx && x + w <= mx) {
            return false;
        } else if (y >= my && y >= my + mh) {
            return false;
        }
        return y > my || y + h > my;

    }

}
