/*
 * Draws a face-detection result onto a copy of the image held by this view: a rectangle around
 * each face and a text label beside it. setImageBitmap must be called first to store the source
 * image in img. setmFaceMode then sorts the faces, picks a label for each, and has getCoordinate
 * compute four candidate label positions per face into cashModes. drawTag uses getcheck, isChaochu
 * and isCollsionWithRect to pick for each label a side that stays inside the view and clear of
 * other labels and faces, then renders each label through buildAgeBitmap.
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

import cn.renmeto.utils.L;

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

public class FaceCeoView extends AppCompatImageView {
    /**
     * Inflated with no parent and never attached to this view, so buildAgeBitmap has to measure
     * and lay out ageTag by hand before it can capture it.
     */
    View viewRoot;
    /**
     * One shared TextView reused for every label; each buildAgeBitmap call overwrites its text and
     * background.
     */
    TextView ageTag;
    private Bitmap img = null;
    /**
     * Random picks for a lone face when no String_Id map is given; the same text sits at indexes 0
     * and 2, so it comes up with odds 2 in 4.
     */
    String[] ceoMale = new String[]{"霸道总裁", "霸道总裁的司机", "霸道总裁", "霸道总裁的男友"};
    String[] ceowoman = new String[]{"霸道女总裁", "霸道总裁的秘书", "霸道女总裁", "霸道总裁的女友"};
    /**
     * Only indexes 0 and 1 are read below, chosen by gender.
     */
    String[] ceo = new String[]{"霸道总裁", "霸道女总裁", "未来的总裁", "年迈的董事长"};
    /**
     * With 2 or 3 faces the draw uses Tag.length - 2, so nextInt(5) reaches only the first five
     * entries; with 4 or more faces all seven can appear.
     */
    String[] Tag = new String[]{"秘书", "保姆", "司机", "管家", "厨师", "商业间谍","乞丐"};
    /**
     * Drawn instead of any label when the face list is empty.
     */
    String NoTag = "总裁去哪儿了？";
    /**
     * 0 selects the first formula in getCoordinate, any other value the second; it is read at call
     * time, so setType must come before setmFaceMode.
     */
    int type = 0;

    public FaceCeoView(Context context) {
        super(context);
        initUI(context);
    }

    public FaceCeoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public FaceCeoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    /**
     * 设置标签坐标的计算方式
     */
    public void setType(int type) {
        this.type = type;
    }

    public void initUI(Context context) {
        viewRoot = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_face_age, null);
        ageTag = getId(R.id.ageTag, viewRoot);
    }

    protected <T extends View> T getId(int resourceId, View view) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // assigned, not here.
        return (T) view.findViewById(resourceId);
    }

    /**
     * Keyed by face index 0..n-1 in sorted order and cleared at the start of each setmFaceMode;
     * drawTag's parameter of the same name shadows this map.
     */
    Map<Integer, FaceCashMode> cashModes = new ArrayMap<>();

    /**
     * centerX and centerY are the face centre, halfHeight and halfWidth the half height and half
     * width; oldx and oldtop are the box's left and top. For type 0 and a face at left 100, top
     * 50, 80x60 with a 40x20 tag: centre (140,80), up (120,30), down (120,110), left (60,70),
     * right (180,70).
     */
    public void getCoordinate(float centerX, float centerY, float halfHeight, float halfWidth, Bitmap bitmap, int index, String tag, float oldx, float oldtop) {
        FaceCashMode cashMode = new FaceCashMode();
        cashMode.mX = (int) centerX;
        cashMode.mY = (int) centerY;
        cashMode.mH = (int) halfHeight;
        cashMode.mW = (int) halfWidth;

        cashMode.oldX = oldx;
        cashMode.oldY = oldtop;

        cashMode.tag = tag;
        // Slot 0 is the up position; drawTag starts every label from here and moves it only if
        // that slot fails getcheck.
        cashMode.selecttion = 0;

        // The label bitmap's size is kept with the positions so the label's area can be worked out
        // later for any slot.
        cashMode.h = bitmap.getHeight();
        cashMode.w = bitmap.getWidth();


        if (type == 0) {
            // bitmap.getWidth() / 2 is integer division, so an odd width of 41 centres on 20, not
            // 20.5.
            cashMode.up.x = (int) (centerX - bitmap.getWidth() / 2);
            cashMode.up.y = (int) (centerY - halfHeight - bitmap.getHeight());

            cashMode.down.x = (int) (centerX - bitmap.getWidth() / 2);
            cashMode.down.y = (int) (halfHeight + centerY);

            cashMode.left.x = (int) (centerX - halfWidth - bitmap.getWidth());
            cashMode.left.y = (int) (centerY - bitmap.getHeight() / 2);

            cashMode.right.x = (int) (centerX + halfWidth);
            cashMode.right.y = (int) (centerY - bitmap.getHeight() / 2);

        } else {
            // This branch builds positions from the box's left and top (oldX, oldtop) as well as
            // the centre, giving different placements from type 0.
            cashMode.up.x = (int) (centerX + halfWidth / 2 - bitmap.getWidth() / 2 - cashMode.oldX / 2);
            cashMode.up.y = (int) (centerY - bitmap.getHeight());
            cashMode.down.x = (int) (centerX + halfWidth / 2 - bitmap.getWidth() / 2 - cashMode.oldX / 2);
            cashMode.down.y = (int) (halfHeight - oldtop + centerY - bitmap.getHeight());
            cashMode.left.x = (int) (centerX - bitmap.getWidth());
            cashMode.left.y = (int) (halfHeight / 2 + bitmap.getHeight() / 2);
            cashMode.right.x = (int) (centerX + halfWidth - cashMode.oldX - bitmap.getWidth() / 2);
            cashMode.right.y = (int) (halfHeight / 2 + bitmap.getHeight() / 2);
        }
        // put replaces any earlier entry with the same index.
        cashModes.put(index, cashMode);
    }


    /**
     * 判断是否越界
     */
    public boolean isChaochu(Rect selecttionRect) {
        // Returns false at the first edge outside the view's own width and height, not the
        // image's; a rect with right 510 in a 500-wide view fails.
        if (selecttionRect.left < 0) {
            System.out.println("左边界超出");
            return false;
        } else if (selecttionRect.right > FaceCeoView.this.getWidth()) {
            System.out.println("右边界超出");
            return false;
        } else if (selecttionRect.top < 0) {
            System.out.println("上边界超出");
            return false;
        } else if (selecttionRect.bottom > FaceCeoView.this.getHeight()) {
            System.out.println("下边界超出");
            return false;
        }
        return true;
    }


    public boolean getcheck(List<FaceCashMode> cashModes, int index) {
        // A label passes only if it lies inside the view and overlaps neither another label at
        // that label's current slot nor another face's rect.
        Rect selecttionRect = cashModes.get(index).getSelecttionRect();
        if (!isChaochu(selecttionRect)) {
            return false;
        }
        // With one mode there is nothing to collide with, so the bounds test alone decides.
        if (cashModes.size() > 1) {
            for (int i = 0; i < cashModes.size(); i++) {
                if (index != i) {
                    FaceCashMode other = cashModes.get(i);
                    Rect otherRect = other.getSelecttionRect();
                    Rect headrect = other.getheadRect();
                    if (isCollsionWithRect(selecttionRect.left, selecttionRect.top, selecttionRect.width(),
                            selecttionRect.height(), otherRect.left, otherRect.top, otherRect.width(),
                            otherRect.height())) {
                        return false;
                    } else if (isCollsionWithRect(selecttionRect.left, selecttionRect.top, selecttionRect.width(),
                            selecttionRect.height(), headrect.left, headrect.top, headrect.width(),
                            headrect.height())) {
                        return false;
                    }
                }
            }

        }
        return true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }


    public void setmFaceMode(FaceMode mFaceMode, final Map<String, String> String_Id, FaceAgeView.OnSetImage setImage) {
        try {
            // Cleared so entries from an earlier image are never drawn onto this one.
            cashModes.clear();

            if (mFaceMode != null && mFaceMode.faces != null) {
                // Without an image stored through setImageBitmap nothing is drawn and the callback
                // is not called.
                if (img != null) {
                    //画笔
                    Paint pt = new Paint();
                    pt.setColor(Color.argb(255, 231, 206, 62));
                    pt.setStrokeWidth(2);
                    pt.setStyle(Paint.Style.STROKE);
                    //画布
                    final Bitmap bitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
                    Canvas canvas = new Canvas(bitmap);
                    //首先在画布上画上人像
                    canvas.drawBitmap(img, new Matrix(), null);
                    //利用矩形画笔将人脸的边缘进行画线操作
                    List<FaceValue> faces = mFaceMode.faces;

                    // Sorts the caller's list in place, highest smile first. The int cast
                    // truncates, so smiles 30.5 and 30.2 give (int) -0.3 = 0 and count as equal;
                    // any exception, such as missing attributes, also counts as equal.
                    Collections.sort(faces, new Comparator<FaceValue>() {
                        @Override
                        public int compare(FaceValue o1, FaceValue o2) {
                            try {
                                return (int) (o2.attributes.smile.value - o1.attributes.smile.value);
                            } catch (Exception e) {
                                return 0;
                            }
                        }
                    });
                    for (int i = 0; i < faces.size(); i++) {
                        FaceValue faceValue = faces.get(i);
                        float top = faceValue.face_rectangle.top;
                        float height = faceValue.face_rectangle.height;
                        float left = faceValue.face_rectangle.left;
                        float width = faceValue.face_rectangle.width;

                        canvas.drawRect(left, top, left + width, top + height, pt);

                        // A box with left 100 and width 80 gives halfWidth 40 and centre x 140.
                        float halfWidth = width / 2;
                        float halfHeight = height / 2;

                        float fx = left + halfWidth;
                        float fY = top + halfHeight;

                        // The label depends on face count, on whether String_Id was given and on
                        // gender; every branch calls getCoordinate with index i, so cashModes ends
                        // up with keys 0..n-1.
                        if (faces.size() == 1) {
                            if (String_Id != null) {
                                L.out("similarityMax1", String_Id.get("similarity"));
                                // Any gender value other than exactly "Male" takes the female
                                // branch.
                                if (faceValue.attributes.gender.value.equals("Male")) {
                                    String txt = ceo[0];
                                    getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                } else {
                                    String txt = ceo[1];
                                    getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                }
                            } else {
                                if (faceValue.attributes.gender.value.equals("Male")) {
                                    Random r = new Random();
                                    String txt = ceoMale[r.nextInt(ceoMale.length)];
                                    getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                } else {
                                    Random r = new Random();
                                    String txt = ceowoman[r.nextInt(ceowoman.length)];
                                    getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                }

                            }
                        } else if (faces.size() > 1 && faces.size() < 4) {
                            if (String_Id != null) {
                                L.out("similarityMax1", String_Id.get("similarity"));
                                // Only the face whose face_id equals the "face_id2" entry gets a
                                // ceo label; every other face gets a random Tag.
                                if (faceValue.face_id.equals(String_Id.get("face_id2"))) {
                                    if (faceValue.attributes.gender.value.equals("Male")) {
                                        String txt = ceo[0];
                                        getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                    } else {
                                        String txt = ceo[1];
                                        getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                    }

                                } else {
                                    Random r = new Random();
                                    String txt = Tag[r.nextInt(Tag.length - 2)];
                                    getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                }
                            } else {
                                // Without the map, the last face after sorting, the one with the
                                // lowest smile value, gets the ceo label.
                                if (i == faces.size() - 1) {
                                    if (faceValue.attributes.gender.value.equals("Male")) {
                                        String txt = ceo[0];
                                        getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                    } else {
                                        String txt = ceo[1];
                                        getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                    }
                                } else {
                                    Random r = new Random();
                                    String txt = Tag[r.nextInt(Tag.length - 2)];
                                    getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                }

                            }
                        } else if (faces.size() >= 4) {

                            if (String_Id != null) {
                                L.out("similarityMax1", String_Id.get("similarity"));
                                if (faceValue.face_id.equals(String_Id.get("face_id2"))) {
                                    if (faceValue.attributes.gender.value.equals("Male")) {
                                        String txt = ceo[0];
                                        getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                    } else {
                                        String txt = ceo[1];
                                        getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                    }

                                } else {
                                    Random r = new Random();
                                    String txt = Tag[r.nextInt(Tag.length)];
                                    getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                }
                            } else {
                                if (i == faces.size() - 1) {
                                    if (faceValue.attributes.gender.value.equals("Male")) {
                                        String txt = ceo[0];
                                        getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                    } else {
                                        String txt = ceo[1];
                                        getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                    }
                                } else {
                                    Random r = new Random();
                                    String txt = Tag[r.nextInt(Tag.length)];
                                    getCoordinate(fx, fY, halfHeight, halfWidth, buildAgeBitmap(txt, 0), i, txt, left, top);
                                }
                            }

                        }
                    }
                    // Copies the labels into a list in key order 0..n-1; the one-entry and
                    // many-entry branches build the same list, and zero entries skip drawTag.
                    if (cashModes.size() == 1) {
                        List<FaceCashMode> cashModeList = new ArrayList<>();
                        cashModeList.add(cashModes.get(0));
                        drawTag(cashModeList, canvas, pt);
                    }
                    if (cashModes.size() > 1) {
                        List<FaceCashMode> cashModeList = new ArrayList<>();
                        for (int i = 0; i < cashModes.size(); i++) {
                            cashModeList.add(cashModes.get(i));
                        }
                        drawTag(cashModeList, canvas, pt);
                    }

                    // An empty face list leaves no labels, so NoTag is drawn at a third of the
                    // width and half the height.
                    if (faces == null || faces.size() <= 0) {
                        canvas.drawBitmap(buildAgeBitmap(NoTag, 0), img.getWidth() / 3, img.getHeight() / 2, null);
                    }
                    // Calls super so img keeps the original image instead of the annotated copy.
                    super.setImageBitmap(bitmap);
                    // The second argument tells the listener whether any face was found.
                    if (setImage != null)
                        setImage.OnImage(bitmap, faces.size() > 0);
                }
            }
        } catch (Exception e) {
            // An exception anywhere above skips super.setImageBitmap, so the view keeps its
            // previous image and the callback is not made.
            e.printStackTrace();
        }

    }


    /**
     * The type parameter shadows the field. Values 0 to 3 pick the down, left, top and right
     * backgrounds for drawTag's up, right, down and left slots; any other value keeps the last
     * background.
     */
    private Bitmap buildAgeBitmap(String age, int type) {
        ageTag.setText(age);
        switch (type) {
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
        // UNSPECIFIED lets the TextView take its natural size; layout then gives it bounds so the
        // drawing cache has content.
        ageTag.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ageTag.layout(0, 0, ageTag.getMeasuredWidth(),
                ageTag.getMeasuredHeight());
        // The label bitmap is taken from the cache before the cache is destroyed.
        Bitmap bitmap = Bitmap.createBitmap(ageTag.getDrawingCache());
        ageTag.destroyDrawingCache();
        return bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Stores the source image that setmFaceMode draws from.
        img = bm;
        super.setImageBitmap(bm);
    }

    /**
     * First pass picks a slot per label. Index 0 tries up, left, down, right (0, 3, 2, 1); the
     * others step 0, 1, 2, 3 (up, right, down, left); if none passes, the label goes back to up.
     * Labels are checked against the others' current slots, so earlier labels have already settled
     * while later ones are still at up.
     */
    public void drawTag(List<FaceCashMode> cashModes, Canvas canvas, Paint paint) {
        for (int i = 0; i < cashModes.size(); i++) {
            if (!getcheck(cashModes, i)) {
                if (i == 0) {
                    cashModes.get(i).selecttion = 3;
                } else {
                    // Incrementing works because getCoordinate set every selecttion to 0.
                    cashModes.get(i).selecttion++;
                }

                if (!getcheck(cashModes, i)) {
                    if (i == 0) {
                        cashModes.get(i).selecttion = 2;
                    } else {
                        cashModes.get(i).selecttion++;
                    }

                    if (!getcheck(cashModes, i)) {
                        if (i == 0) {
                            cashModes.get(i).selecttion = 1;
                        } else {
                            cashModes.get(i).selecttion++;
                        }

                        if (!getcheck(cashModes, i)) {
                            System.out.println("最后复位");
                            // After four failures the label is drawn at up even if it overlaps or
                            // leaves the view.
                            cashModes.get(i).selecttion = 0;
                        }

                    }

                }
            }
        }
        // 画布
        for (int i = 0; i < cashModes.size(); i++) {
            // Drawn only after every slot is settled, with the slot also choosing the background
            // in buildAgeBitmap.
            FaceCashMode mode = cashModes.get(i);
            Bitmap build = buildAgeBitmap(mode.tag, mode.selecttion);
            switch (mode.selecttion) {
                case 0:
                    canvas.drawBitmap(build, mode.up.x, mode.up.y, null);
                    break;
                case 1:
                    canvas.drawBitmap(build, mode.right.x, mode.right.y, null);
                    break;
                case 2:
                    canvas.drawBitmap(build, mode.down.x, mode.down.y, null);
                    break;
                case 3:
                    canvas.drawBitmap(build, mode.left.x, mode.left.y, null);
                    break;
            }

        }
    }

    /**
     * Returns false as soon as the rects are apart on either axis; a shared edge counts as apart,
     * so (0,0,10,10) and (10,0,5,5) give x + w = 10 <= 10 and return false.
     */
    public boolean isCollsionWithRect(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        if (x >= x2 && x >= x2 + w2) {
            return false;
        } else if (x <= x2 && x + w <= x2) {
            return false;
        } else if (y >= y2 && y >= y2 + h2) {
            return false;
        } else if (y <= y2 && y + h <= y2) {
            return false;
        }
        return true;
    }

}
