/*
 * Image view that draws caption bubbles beside detected faces on a photo. setImageBitmap records
 * the photo; setmFaceMode copies it, sorts the faces by smile value, picks which faces get a
 * caption, and stores each face's geometry and four candidate caption positions in cashModes via
 * getCoordinate. At most three of those entries, ordered left, middle, right, go to drawTag.
 * drawTag moves each caption around its face until getcheck finds it inside the view and clear of
 * other captions and faces, then draws face outlines and captions rendered by buildAgeBitmap from
 * one shared TextView. The result is displayed and handed to the OnSetImage callback, while img
 * keeps the undecorated photo; initUI, run by every constructor, must precede any caption
 * rendering.
 */
package com.app.widget.faceView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FaceGoblinView extends AppCompatImageView {
    /**
     * The undecorated photo recorded by setImageBitmap; setmFaceMode returns without drawing while
     * it is null.
     */
    private Bitmap img = null;
    /**
     * Caption pool for faces whose gender value is "Male"; one entry is picked at random per face.
     */
    String[] goblinMale =  {"“俺老孙来也~！”\n齐天大圣孙悟空","“别叫我猪妖T··T”\n天蓬元帅猪八戒","“不准再吃牛肉干！”\n牛魔王","“那都不是事儿~”\n混世魔王","“摩的~摩的~走不走”\n白龙马"," “叫我老公”\n土地公公"," “我叫你帅哥你敢答应吗”\n不愿意透露姓名的金角大王","“好想咬自己一口…”\n唐僧","“没有存在感的我…”\n沙和尚"," “我叫你逗比你敢答应吗”\n不愿意透露姓名的银角大王","“大王派我来巡山~”\n某只山妖"};
    /**
     * Caption pool for every other face, picked the same way.
     */
    String[] goblinwoman =  {"“芭蕉扇五元一把”\n铁扇公主","“犹抱琵琶半遮面”\n琵琶精","“我和万圣节没关系的”\n万圣公主","“想看我的尾巴吗~”\n九尾狐狸","“现在是女总统了”\n女儿国国王","“又瘦又美怪我咯？”\n白骨精","“叫人家大龙女~”\n西海龙女","“听名字就知道我多美”\n百花羞","“嫁给本宝宝~”\n女儿国国王","“本宝宝是网红”\n玉面公主"};
    /**
     * Caption drawn when the face list is empty.
     */
    String NoTag = "妖精跑了~再来一张照片";
    int type = 0;
    /**
     * 类型
     *
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Inflates the caption layout with no parent and keeps its ageTag TextView; buildAgeBitmap
     * renders every caption through this one view, so it must exist before setmFaceMode runs.
     */
    public void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewRoot = inflater.inflate(R.layout.item_face_age, null);
        ageTag = getId(R.id.ageTag, viewRoot);
    }

    public FaceGoblinView(Context context) {
        super(context);
        initUI(context);
    }

    public FaceGoblinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public FaceGoblinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    TextView ageTag;
    View viewRoot;
    /**
     * imagewidth sets the proximity mark that setmFaceMode uses for photos with more than three
     * faces.
     */
    int imagewidth, statusBarHeight;

    public void setImgWidth(int mScreenWidth) {
        this.imagewidth = mScreenWidth;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * Unchecked cast: a wrong view type fails with ClassCastException where the result is
     * assigned, not here.
     */
    protected <T extends View> T getId(int id, View v) {
        return (T) (v.findViewById(id));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec for both dimensions, so the height is measured under the width's
        // constraints.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * 产生不重复的随机数
     */
    public void randomSet(int min, int max, int n, HashSet<Integer> set) {
        // Stops when more distinct values are asked for than [min, max-1] holds, or when the
        // range is inverted.
        if (n > (max - min) || max < min) {
            return;
        }
        // Counts only values added by this call, so values already in set do not count toward n.
        // Example: min 0, max 5, n 2; draws 3 and 3 add one value, so the call recurses for one
        // more.
        int start = set.size();
        for (int i = 0; i < n; i++) {
            // Draws from [min, max-1]; the int cast truncates the fraction.
            int num = (int) (Math.random() * (max - min)) + min;
            set.add(num);// 将不同的数存入HashSet中
        }
        int setSize = set.size() - start;
        // 如果存入的数小于指定生成的个数，则调用递归再生成剩余个数的随机数，如此循环，直到达到指定大小
        if (setSize < n) {
            randomSet(min, max, n - setSize, set);
        }
    }

    /**
     * 产生1个随机数
     */
    public int randOne(int min, int max, int size) {
        // Returns -1 when size exceeds the count of [min, max], when the range is inverted, or
        // when size is 0 or less. Otherwise one value from [min, max-1]: randOne(2, 5, 1) yields
        // 2, 3 or 4.
        if (size > (max - min + 1) || max < min) {
            return -1;
        }
        int is = -1;
        if (size > 0) {
            is = (int) (Math.random() * (max - min)) + min;
        }
        return is;
    }

    /**
     * Candidate caption layouts keyed by slot; the drawing code reads keys 0 to size-1, so
     * setmFaceMode fills them by face index or consecutively.
     */
    Map<Integer, FaceCashMode> cashModes = new ArrayMap<Integer, FaceCashMode>();

    public void getCoordinate(float mX, float mY, float mH, float mW, Bitmap bit, int pos, float ftx, float fty, String tag, int sex) {
        // (mX, mY) is the face centre and mW, mH its half-width and half-height; bit is read only
        // for its size. Each candidate is the caption's top-left corner: up just above the face
        // and down just below, both centred horizontally; left and right beside it, centred
        // vertically. Example: centre (100,100), halves 40 and 50, caption 60x30 gives up (70,20),
        // down (70,150), left (0,85), right (140,85).
        FaceCashMode cashMode = new FaceCashMode();
        cashMode.mX = (int) mX;
        cashMode.mY = (int) mY;
        cashMode.mH = (int) mH;
        cashMode.mW = (int) mW;
        cashMode.tag = tag;
        cashMode.sex = sex;
        // Every caption starts above its face; drawTag moves it from here.
        cashMode.selecttion = 0;
        cashMode.h = bit.getHeight();
        cashMode.w = bit.getWidth();
        //上
        cashMode.up.x = (int) (mX - bit.getWidth() / 2);
        cashMode.up.y = (int) ((mY - mH) - bit.getHeight());
        //下
        cashMode.down.x = (int) (mX - bit.getWidth() / 2);
        cashMode.down.y = (int) (mH + mY);
        //左
        cashMode.left.x = (int) ((mX - mW) - bit.getWidth());
        cashMode.left.y = (int) (mY - bit.getHeight() / 2);
        //右
        cashMode.right.x = (int) (mX + mW);
        cashMode.right.y = (int) (mY - bit.getHeight() / 2);
        // A second call with the same pos replaces the earlier entry.
        cashModes.put(pos, cashMode);
    }

    /**
     * 检测是否可以贴上
     *
     * @param r
     * @return 超出则为false
     */
    public boolean isChaochu(Rect r) {
        // True only if r lies fully within the view's current width and height; edges exactly on
        // the border pass. Before layout both sizes are 0, so a rect with positive right or bottom
        // fails.
        if (r.left < 0) {
            return false;
        }
        if (r.right > getWidth()) {
            return false;
        }

        if (r.top < 0) {
            return false;
        }

        if (r.bottom > getHeight()) {
            return false;
        }

        return true;
    }

    /**
     * 判断文字是否与其他矩形重叠
     */
    public boolean getcheck(List<FaceCashMode> faceCashModes, int i) {
        //文字没有完全显示
        FaceCashMode faceCashMode = faceCashModes.get(i);
        // Entry i's caption rectangle as FaceCashMode reports it; drawTag changes selecttion
        // between calls and checks again.
        Rect rect = faceCashMode.getSelecttionRect();
        if (!isChaochu(rect)) {
            return false;
        }
        //文字跟其他人脸位置重叠
        for (int q = 0; q < faceCashModes.size(); q++) {
            FaceCashMode mode = faceCashModes.get(q);
            // Each other entry is tested twice, against its caption and its face rectangle; entry
            // i's own face is not compared. Shared edges do not count as overlap.
            if (i != q) {
                Rect tagRect = mode.getSelecttionRect();
                Rect headRect = mode.getheadRect();
                if (isCollsionWithRect(rect.left, rect.top, rect.width(), rect.height(), tagRect.left, tagRect.top, tagRect.width(), tagRect.height()) || isCollsionWithRect(rect.left, rect.top, rect.width(), rect.height(), headRect.left, headRect.top, headRect.width(), headRect.height())) {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * 设置图片
     */
    public void setmFaceMode(FaceMode mode,Map<String, String> maps,FaceAgeView.OnSetImage mOnSetImage) {
        try {
            // Cleared first so entries from the previous photo never mix in; the early returns
            // below leave it empty and skip the callback.
            cashModes.clear();
            if (mode == null) {
                return;
            }

            List<FaceValue> faceValues = mode.faces;
            if (faceValues == null) {
                return;
            }
            if (img == null) {
                return;
            }
            // Outline paint for the face rectangles: a 2px opaque stroke.
            Paint paint = new Paint();
            paint.setColor(Color.argb(255, 231, 206, 62));
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            // Drawing goes onto a copy with img's size and config, so img itself is not drawn on.
            Bitmap bitmap = Bitmap.createBitmap(img.getWidth(), img
                    .getHeight(), img.getConfig());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(img, new Matrix(), null);
            // Sorts highest smile value first. The int cast truncates the difference, so values
            // less than 1 apart compare equal (80.5 vs 80.2 gives 0) and keep their order; a face
            // whose attributes throw also compares as 0.
            Collections.sort(faceValues, new Comparator<FaceValue>() {
                @Override
                public int compare(FaceValue lhs, FaceValue rhs) {
                    try {
                        return (int) (rhs.attributes.smile.value - lhs.attributes.smile.value);
                    } catch (Exception e) {

                    }
                    return 0;
                }
            });


            HashSet<Integer> set = new HashSet();
            // Picks two distinct face indices in [0, size-1]. With fewer than two faces randomSet
            // returns at once, the set stays empty and num and secondNum stay 0.
            randomSet(0, faceValues.size(), 2, set);
            int dex = 0;
            int num = 0;
            int secondNum = 0;
            // HashSet iteration order is not insertion order; the first value iterated becomes num
            // and the second secondNum.
            for (Integer setnum : set) {
                if (dex == 0) {
                    num = setnum;
                } else {
                    secondNum = setnum;
                }
                dex++;
            }

            // lastKey is the last consecutive key used in the more-than-three branch; keptFace is
            // the index of the most recent face kept by the proximity test.
            int lastKey = -1;
            int keptFace = -1;
            for (int i = 0; i < faceValues.size(); i++) {
                FaceValue face = faceValues.get(i);
                float ftx = face.face_rectangle.left;
                float fty = face.face_rectangle.top;
                float width = face.face_rectangle.width;
                float height = face.face_rectangle.height;
                // Converts the face box to centre and half-sizes: left 10, top 20, width 100,
                // height 80 gives mW 50, mH 40, centre (60, 60).
                float mW = width / 2;
                float mH = height / 2;
                float mX = ftx + mW;
                float mY = fty + mH;

                String tag = "";
                Bitmap cashTag = null;
                // The caption is built with selecttion 0 here only to size the four candidate
                // positions; drawTag rebuilds it once the side is known. Sex is coded 1 for Male
                // and 2 otherwise.
                if (face.attributes.gender.value.equals("Male")){
                    tag = goblinMale[new Random().nextInt(goblinMale.length)];
                    cashTag = buildAgeBitmap(tag, 0,1);
                }else {
                    tag = goblinwoman[new Random().nextInt(goblinwoman.length)];
                    cashTag = buildAgeBitmap(tag, 0,2);
                }

                // With two or three faces every face is keyed by its own index. With more, only
                // num, secondNum and faces near imagewidth/20 are kept, under consecutive keys from
                // 0 via lastKey.
                if (faceValues.size() > 1) {
                    if (faceValues.size() <= 3) {
                        getCoordinate(mX, mY, mH, mW, cashTag, i, mX - mW, mY - mH, tag, (face.attributes.gender.value.equalsIgnoreCase("Male") ? 1 : 2));
                    } else if (faceValues.size() > 3) {

                        // imagewidth / 20 is integer division before the float subtraction: with
                        // imagewidth 1080 the mark is 54, so a face centred at mX 60 (distance 6)
                        // is kept, while one at exactly 54 (distance 0) is not.
                        if (Math.abs(mX - imagewidth / 20) >= 1 && Math.abs(mX - imagewidth / 20) <= 10) {
                            getCoordinate(mX, mY, mH, mW, cashTag, lastKey + 1, mX - mW, mY - mH, tag, (face.attributes.gender.value.equalsIgnoreCase("Male") ? 1 : 2));
                            lastKey = lastKey + 1;
                            keptFace = i;
                        }
                        // If the face just kept is one of the random picks, that pick is redrawn
                        // from indices i to size-1 so a later face can be chosen instead.
                        if (keptFace == num) {
                            num = randOne(i, faceValues.size(), 1);
                        }
                        if (keptFace == secondNum) {
                            secondNum = randOne(i, faceValues.size(), 1);
                        }
                        // The else-if means a face matching both num and secondNum takes only one
                        // key.
                        if (i == num) {
                            getCoordinate(mX, mY, mH, mW, cashTag, lastKey + 1, mX - mW, mY - mH, tag, ((face.attributes.gender.value.equalsIgnoreCase("Male") ? 1 : 2)));
                            lastKey = lastKey + 1;
                        } else if (i == secondNum) {
                            getCoordinate(mX, mY, mH, mW, cashTag, lastKey + 1, mX - mW, mY - mH, tag, (face.attributes.gender.value.equalsIgnoreCase("Male") ? 1 : 2));
                            lastKey = lastKey + 1;
                        }
                    }
                } else if (faceValues.size() == 1) {//当照片上只有一张脸时候就这一张脸找坑位
                    getCoordinate(mX, mY, mH, mW, cashTag, i, mX - mW, mY - mH, tag, (face.attributes.gender.value.equalsIgnoreCase("Male") ? 1 : 2));
                }
            }
            // A single entry is drawn alone; keys start at 0 in every branch above, so it sits
            // under key 0.
            if (cashModes.size() == 1) {
                List<FaceCashMode> faceCashModes = new ArrayList<>();
                faceCashModes.add(cashModes.get(0));
                drawTag(faceCashModes, canvas, paint);
            }
            if (cashModes.size() > 1) {
                List<FaceCashMode> faceCashModes = new ArrayList<>();

                System.out.println("长度" + cashModes.size());
                // leftX starts above any expected coordinate and rightX at 0 so the first entry
                // sets both.
                int leftX = 1000000;
                int lm = 0;
                int rm = 0;
                int mid = 0;
                int rightX = 0;
                // Assumes keys 0..size-1. leftX ends holding the smallest mX (lm) and rightX the
                // largest (rm).
                for (int s = 0; s < cashModes.size(); s++) {
                    if (cashModes.get(s).mX < leftX) {
                        leftX = cashModes.get(s).mX;
                        lm = s;
                    }
                    if (cashModes.get(s).mX > rightX) {
                        rightX = cashModes.get(s).mX;
                        rm = s;
                    }
                }
                // mid is the last key that is neither lm nor rm. With exactly two entries mid stays
                // 0, which is lm or rm, so it is not listed again.
                for (int v = 0; v < cashModes.size(); v++) {
                    if (rm != v && lm != v) {
                        mid = v;
                    }
                }
                // Draws at most three captions in left, middle, right order; with four or more
                // entries, inner ones other than mid are dropped. Example: mX 50, 400, 200 under
                // keys 0, 1, 2 gives lm 0, rm 1, mid 2, order [0, 2, 1]. Order matters because
                // drawTag gives index 0 its own fallback sequence.
                faceCashModes.add(cashModes.get(lm));
                if (mid != lm && mid != rm) {
                    faceCashModes.add(cashModes.get(mid));
                }
                faceCashModes.add(cashModes.get(rm));
                drawTag(faceCashModes, canvas, paint);
            }

            // 如果没有检测到人脸
            if (faceValues == null || faceValues.size() <= 0) {
                // The notice's top-left corner goes a third of the way across and halfway down the
                // photo.
                Bitmap cashTag = buildAgeBitmap(NoTag, 0,1);
                canvas.drawBitmap(cashTag, img.getWidth() / 3, img.getHeight() / 2, null);
            }
            // Shown past the override, so img stays the photo and the next setmFaceMode starts from
            // it again.
            super.setImageBitmap(bitmap);

            //返回图片
            if(mOnSetImage!=null) {
                mOnSetImage.OnImage(bitmap,((faceValues != null && faceValues.size() > 0) ? true : false));
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed; if it happens before the display step, the
            // view keeps its previous image and the callback is not called.
            e.printStackTrace();
        }
    }
    ///旋转图片
    Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
        // Rotates about the bitmap centre, then shifts so the source top-left lands on the target
        // corner of a height-by-width bitmap. Example at 90 for a 400x300 bitmap: the rotation
        // maps the origin to (350, -50), the target is (300, 0), so the post-translate is (-50,
        // 50).
        Matrix m = new Matrix();
        m.setRotate(orientationDegree , (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        float targetX, targetY;
        // 270 uses target (0, width), any other angle but 90 (height, width). The output swaps
        // width and height, so only quarter turns fill it.
        if (orientationDegree == 90) {
            targetX = bm.getHeight();
            targetY = 0;
        } else {
            targetX = orientationDegree == 270 ? 0 : bm.getHeight();
            targetY = bm.getWidth();
        }
        final float[] values = new float[9];
        m.getValues(values);
        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];
        m.postTranslate(targetX - x1, targetY - y1);

        // ARGB_8888 whatever the source's config.
        Bitmap canvasBitmap = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bm, m, paint);

        return canvasBitmap;
    }

    /**
     * 画标签
     *
     * @param faceCashModes
     * @param canvas
     * @param paint
     */
    public void drawTag(List<FaceCashMode> faceCashModes, Canvas canvas, Paint paint) {
        //排除与其他标签或人脸重叠的位置
        for (int i = 0; i < faceCashModes.size(); i++) {
            if (!getcheck(faceCashModes, i)) {//位置重叠就找下一个位置
                if (i == 0) {
                    faceCashModes.get(i).selecttion = 3;
                } else {
                    faceCashModes.get(i).selecttion++;
                }
                if (!getcheck(faceCashModes, i)) {
                    if (i == 0) {
                        faceCashModes.get(i).selecttion = 2;
                    } else {
                        faceCashModes.get(i).selecttion++;
                    }
                    if (!getcheck(faceCashModes, i)) {
                        if (i == 0) {
                            faceCashModes.get(i).selecttion = 1;
                        } else {
                            faceCashModes.get(i).selecttion++;
                        }
                        if (!getcheck(faceCashModes, i)) {
                            System.out.println("最后复位");
                            faceCashModes.get(i).selecttion = 0;
                        }

                    }

                }
            }

        }

        //设置好位置画图, selecttion == 0 在脸上方, 1 在脸右面, 2 在脸下方, 3 在脸左面
        for (int i = 0; i < faceCashModes.size(); i++) {

            FaceCashMode m = faceCashModes.get(i);
            // Rebuilt with the final selecttion so the bubble background matches the chosen side;
            // the outline drawn next comes from the face centre and half-sizes.
            Bitmap cashTag = buildAgeBitmap(m.tag, m.selecttion,m.sex);
            RectF rect = new RectF(m.mX - m.mW, m.mY - m.mH,
                    m.mX + m.mW, m.mY + m.mH);
            canvas.drawRoundRect(rect, 12, 12, paint);

            switch (m.selecttion) {
                case 0:
                    canvas.drawBitmap(cashTag, m.up.x, m.up.y, null);
                    break;
                case 1:
                    canvas.drawBitmap(cashTag, m.right.x, m.right.y, null);
                    break;
                case 2:
                    canvas.drawBitmap(cashTag, m.down.x, m.down.y, null);
                    break;
                case 3:
                    canvas.drawBitmap(cashTag, m.left.x, m.left.y, null);
                    break;
            }
        }
    }

    /**
     * 用TextView生成标签图片，气泡背景按方位和性别选择
     *
     * @param text
     * @return
     */
    private Bitmap buildAgeBitmap(String text, int selecttion, int sex) {
        // Reuses the single ageTag view, so calls must not overlap; its text and background are
        // overwritten each time.
        ageTag.setText(text);
        // Sex 1 takes the plain drawables and any other value the _n ones; a selecttion outside 0
        // to 3 leaves the previous background in place.
        switch (selecttion) {
            case 0:
                if (sex==1){
                    ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_bubble_down));
                }else {
                    ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_bubble_down_n));
                }
                break;
            case 1:
                if ((sex==1)){
                    ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_bubble_left));
                }else {
                    ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_bubble_left_n));
                }
                break;
            case 2:
                if ((sex==1)){
                    ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_bubble_up));
                }else {
                    ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_bubble_up_n));
                }
                break;
            case 3:
                if (sex==1){
                    ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_bubble_right));
                }else {
                    ageTag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.face_bubble_right_n));
                }
                break;
        }
        ageTag.setDrawingCacheEnabled(true);
        // Unspecified specs let the text take its natural size; layout at the origin with that
        // size is needed before the drawing cache holds anything.
        ageTag.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        ageTag.layout(0, 0, ageTag.getMeasuredWidth(), ageTag.getMeasuredHeight());
        // A bitmap is made from the cache before the cache is destroyed, so the next call renders
        // afresh.
        Bitmap bitmap = Bitmap.createBitmap(ageTag.getDrawingCache());
        ageTag.destroyDrawingCache();
        return bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Keeps img as the photo that setmFaceMode draws on.
        img = bm;
        super.setImageBitmap(bm);
    }
    /**
     * 判断两个矩形是否干涉
     *
     * @param x1 矩形1左上角横坐标
     * @param y1 矩形1左上角纵坐标
     * @param w1 矩形1宽度
     * @param h1 矩形1高度
     * @param x2 矩形2左上角横坐标
     * @param y2 矩形2左上角纵坐标
     * @param w2 矩形2宽度
     * @param h2 矩形2高度
     * @return ture - 干涉 false - 不干涉
     */
    public boolean isCollsionWithRect(int x1, int y1, int w1, int h1,
                                      int x2, int y2, int w2, int h2) {
        // Reports no overlap when one rectangle lies wholly left, right, above or below the other;
        // touching edges count as apart. Example: x1 0, w1 10 and x2 10 give x1 + w1 = 10 <= x2,
        // so false.
        if (x1 >= x2 && x1 >= x2 + w2) {
            return false;
        } else if (x1 <= x2 && x1 + w1 <= x2) {
            return false;
        } else if (y1 >= y2 && y1 >= y2 + h2) {
            return false;
        } else if (y1 <= y2 && y1 + h1 <= y2) {
            return false;
        }
        return true;
    }

}
