/*
 * Draws face-detection results over a photo: the view keeps the last bitmap passed to
 * setImageBitmap, and setmFaceMode paints a box around each face and a gender-and-age label on a
 * copy of that bitmap. For each face, getCoordinate stores four candidate label positions in
 * cashModes, keyed by face index. drawTag then picks one side per face through getcheck, which
 * tests the view bounds and overlap with other labels and heads, and draws the label bitmaps that
 * buildAgeBitmap renders from one reused TextView. setImageBitmap must run before setmFaceMode, or
 * nothing is drawn. The composed bitmap is shown and also handed to an optional OnSetImage
 * callback.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FaceAgeView extends AppCompatImageView{
    /**
     * The inflated layout has no parent and is never attached, so ageTag is only used offscreen to
     * render label bitmaps.
     */
    View viewRoot;
    TextView ageTag;
    /**
     * Drawn in place of labels when the result carries an empty face list.
     */
    private String NoTag= "啊！没有找到脸，换一张试试";
    /**
     * Keys run from 0 to n-1 in face order, and setmFaceMode clears the map before filling it
     * again.
     */
    Map<Integer,FaceCashMode> cashModes;
    public FaceAgeView(Context context) {
        super(context);
        // Each constructor creates the map before initUI, so the map exists before any face result
        // arrives.
        cashModes=new ArrayMap<>();
        initUI(context);
    }
    public FaceAgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cashModes=new ArrayMap<>();
        initUI(context);
    }
    public FaceAgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cashModes=new ArrayMap<>();
        initUI(context);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Read when getCoordinate runs: the default 0 places labels around the face box, and any other
     * value uses the alternate formulas.
     */
    int type=0;
    public void initUI(Context context) {
        // A null root means the layout's own layout params are ignored; buildAgeBitmap sizes
        // ageTag by hand instead.
        viewRoot=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_face_age,null);
        ageTag=getId(R.id.ageTag,viewRoot);
    }

    protected <T extends View> T getId(int id, View rootView) {
        return rootView.findViewById(id);
    }
    /**
     * mX and mY are the face centre, mH and mW are half its height and width, and bitmap only
     * supplies the label size; a repeated index replaces the earlier entry, and selection starts
     * at 0, the position above the face.
     */
    public void getCoordinate(float mX, float mY, float mH, float mW,Bitmap bitmap,int index,String tag,float oldX,float oldY) {
        FaceCashMode cahModel=new FaceCashMode();
        cahModel.mX= (int) mX;
        cahModel.mY= (int) mY;
        cahModel.mH= (int) mH;
        cahModel.mW= (int) mW;
        cahModel.oldX=oldX;
        cahModel.oldY=oldY;
        cahModel.tag=tag;
        cahModel.selecttion=0;
        cahModel.h=bitmap.getHeight();
        cahModel.w=bitmap.getWidth();
        // Example: box left 100, top 200, 80x60 with a 50x20 label gives mX 140, mY 230, so up
        // (115,180), down (115,260), left (50,220), right (180,220), each touching the box edge.
        if (type==0) {
            cahModel.up.x= (int) (mX-bitmap.getWidth()/2);
            cahModel.up.y= (int) (mY-mH-bitmap.getHeight());
            cahModel.down.x= (int) (mX-bitmap.getWidth()/2);
            cahModel.down.y= (int) (mY+mH);
            cahModel.left.x= (int) (mX-mW-bitmap.getWidth());
            cahModel.left.y= (int) (mY-bitmap.getHeight()/2);
            cahModel.right.x= (int) (mX+mW);
            cahModel.right.y= (int) (mY-bitmap.getHeight()/2);
        }else{
            // This branch also subtracts half of oldX or all of oldY, and setmFaceMode passes the
            // box's left and top as those values.
            cahModel.up.x= (int) ((mX+mW/2)-bitmap.getWidth()/2-cahModel.oldX/2);
            cahModel.up.y= (int) (mY-bitmap.getHeight());

            cahModel.down.x= (int) ((mX+mW/2)-bitmap.getWidth()/2-cahModel.oldX/2);
            cahModel.down.y= (int) (mH-cahModel.oldY+mY-bitmap.getHeight());

            cahModel.left.x= (int) (mX-bitmap.getWidth());
            cahModel.left.y= (int) (mH/2+bitmap.getHeight()/2);

            cahModel.right.x= (int) (mX+mW-cahModel.oldX-bitmap.getWidth()/2);
            cahModel.right.y= (int) (mH/2+bitmap.getHeight()/2);
        }
        cashModes.put(index,cahModel);
    }
    /**
     * Returns true only when rect lies within 0..getWidth() and 0..getHeight(); an edge exactly on
     * the bound passes. It logs only the first side it finds crossed.
     */
    public boolean isChaochu(Rect rect){
        if (rect.left<0){
            System.out.println("左边界超出");
            return false;
        }else if (rect.right>getWidth()){
            System.out.println("右边界超出");
            return false;
        }else if (rect.top<0){
            System.out.println("上边界超出");
            return false;
        }else if (rect.bottom>getHeight()){
            System.out.println("下边界超出");
            return false;
        }
        return true;
    }
    /**
     * Returns false if the tag at index leaves the view, or if it overlaps any other face's tag or
     * head rectangle. Tags later in the list are still at their starting selection when compared.
     */
    public boolean getcheck(List<FaceCashMode> cahModels, int index) {
        //chaochu
        Rect rect=cahModels.get(index).getSelecttionRect();
        if (!isChaochu(rect)){
            return false;
        }
        if (cahModels.size() > 1) {
            for (int i = 0; i < cahModels.size(); i++) {
                if (index != i) {
                    Rect cr=cahModels.get(i).getSelecttionRect();
                    Rect hr=cahModels.get(i).getheadRect();
                    // A label is rejected if it overlaps either another face's current label
                    // rectangle or that face's head rectangle.
                    if (isCollsionWithRect(rect.left, rect.top, rect.width(), rect.height(), cr.left, cr.top, cr.width(), cr.height()) || isCollsionWithRect(rect.left, rect.top, rect.width(), rect.height(), hr.left, hr.top, hr.width(), hr.height())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the height is measured under the same
        // constraint as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
    /**
     * The last bitmap given through setImageBitmap; each setmFaceMode call starts from it.
     */
    private Bitmap img=null;
    public void setmFaceMode(FaceMode mFaceMode,OnSetImage mOnSetImage) {
        try {
            cashModes.clear();
            if (mFaceMode!=null&&mFaceMode.faces!=null) {
                // With no stored image, or a null result or face list, the method returns without
                // changing the view or calling the callback.
                if (img != null) {
                    Paint p = new Paint();
                    p.setColor(Color.argb(255, 231, 206, 62));
                    p.setStrokeWidth(2f);
                    p.setStyle(Paint.Style.STROKE);

                    // Boxes and tags go onto a copy of img. The copy is shown past setImageBitmap,
                    // so img stays the photo and the next call starts from it again.
                    Bitmap bm = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
                    Canvas c = new Canvas(bm);
                    c.drawBitmap(img, new Matrix(), null);
                    Iterator<FaceValue> it = mFaceMode.faces.iterator();
                    String str = "";
                    int index = 0;
                    while (it.hasNext()) {
                        FaceValue f = it.next();
                        float left=f.face_rectangle.left;
                        float top=f.face_rectangle.top;
                        float width=f.face_rectangle.width;
                        float height=f.face_rectangle.height;
                        // The box is drawn in image pixel coordinates with the 2px yellow stroke.
                        c.drawRect(left, top, left+width, top+height, p);//矩形
                        float mW=f.face_rectangle.width/2f;
                        float mH=f.face_rectangle.height/2f;
                        float mx=left+mW;
                        float my=top+mH;
                        // Example: gender "male" in any case and age 25 give "男 25岁"; any other
                        // gender value takes the other prefix.
                        str = f.attributes.gender.value.equalsIgnoreCase("Male") ? "男" : "女";
                        str = str + " " + f.attributes.age.value + "岁";
                        System.out.println("title:"+str);
                        // This label is rendered only so getCoordinate can size the offsets;
                        // drawTag renders it again for the chosen side.
                        getCoordinate(mx, my, mH, mW, buildAgeBitmap(str,0),index,str,left,top);
                        index++;
                    }
                    boolean hasFace=false;
                    // get(i) works because the keys are 0..n-1; the two branches together pass
                    // every label to drawTag in index order, and none when the face list is empty.
                    if (cashModes.size() == 1) {
                        List<FaceCashMode> cahmodel = new ArrayList<>();
                        cahmodel.add(cashModes.get(0));
                        drawTag(cahmodel, c, p);
                    }
                    if (cashModes.size() > 1) {
                        List<FaceCashMode> cahmodel = new ArrayList<>();
                        for (int i = 0; i < cashModes.size(); i++) {
                            cahmodel.add(cashModes.get(i));
                        }
                        drawTag(cahmodel, c, p);
                    }
                    if (mFaceMode!=null&&mFaceMode.faces!=null&&mFaceMode.faces.size()>0) {
                        hasFace=true;
                    }
                    // Only an empty list gets here, since a null result returned earlier. The
                    // message is drawn at a quarter of the width and half of the height, with
                    // whatever background ageTag last had.
                    if (mFaceMode==null||mFaceMode.faces==null||mFaceMode.faces.size()<=0){
                        //no face
                        c.drawBitmap(buildAgeBitmap(NoTag),img.getWidth()/4,img.getHeight()/2,null);
                    }
                    // The super call keeps img pointing at the plain photo rather than the
                    // composed copy.
                    super.setImageBitmap(bm);
                    if (mOnSetImage!=null){
                        mOnSetImage.OnImage(bm,hasFace);
                    }
                }
            }
        }catch (Exception o){
            o.printStackTrace();
        }
    }
    public interface OnSetImage{
        void OnImage(Bitmap bm,boolean hasFace);
    }
    /**
     * Copies the top-left w by h area of bitmap to (x, y) without scaling. bx and by are not read.
     */
    public static void drawImage(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int bx, int by) {
        Rect src = new Rect();// 图片 >>原矩形
        Rect dst = new Rect();// 图片 >>目标矩形
        src.left = 0;
        src.top = 0;
        src.right = w;
        src.bottom = h;
        dst.left = x; // 横向/起点点x轴坐标
        dst.top = y; // 竖向/起点点y轴坐标
        dst.right = x + w;// /项目的宽
        dst.bottom = y + h;// /项目的高
        canvas.drawBitmap(bitmap, src, dst, null);
    }

    /**
     * 创建年龄标签图片
     *
     * @param strTag
     */

    private Bitmap buildAgeBitmap(String strTag,int type) {
        // Values outside 0..3 leave the background from the previous call.
        ageTag.setText(strTag);
        switch (type){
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
        // UNSPECIFIED specs give the TextView its natural size, and the manual layout is needed
        // because the detached view has no size for the drawing cache otherwise.
        ageTag.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ageTag.layout(0, 0, ageTag.getMeasuredWidth(),
                ageTag.getMeasuredHeight());
        // The bitmap is created from the cache before destroyDrawingCache releases it.
        Bitmap tempBitmap = Bitmap.createBitmap(ageTag.getDrawingCache());
        ageTag.destroyDrawingCache();
        return tempBitmap;
    }
    /**
     * Same rendering without touching the background.
     */
    private Bitmap buildAgeBitmap(String strTag) {

        ageTag.setText(strTag);
        ageTag.setDrawingCacheEnabled(true);
        ageTag.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ageTag.layout(0, 0, ageTag.getMeasuredWidth(),
                ageTag.getMeasuredHeight());
        Bitmap tempBitmap = Bitmap.createBitmap(ageTag.getDrawingCache());
        ageTag.destroyDrawingCache();
        return tempBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        img=bm;
        super.setImageBitmap(bm);
    }

    /**
     * 绘制标签
     * @param list 标签model
     * @param c 画布
     * @param p 画笔
     */
    public void drawTag(List<FaceCashMode> list , Canvas c , Paint p){
        // Selection 0 is up, 1 right, 2 down and 3 left. Labels are settled in order, so each
        // check sees earlier labels at their chosen side and later ones still at 0.
        for (int i=0;i<list.size();i++){
            if (!getcheck(list,i)){
                // The first label tries up, left, down, right in turn. Each later label starts at
                // 0 and tries up, right, down, left. If every side fails, it goes back to up even
                // though that overlaps.
                if (i==0){
                    list.get(i).selecttion=3;
                }else{
                    list.get(i).selecttion++;
                }
                if (!getcheck(list,i)){
                    if (i==0){
                        list.get(i).selecttion=2;
                    }else{
                        list.get(i).selecttion++;
                    }
                    if (!getcheck(list,i)){
                        if (i==0){
                            list.get(i).selecttion=1;
                        }else{
                            list.get(i).selecttion++;
                        }
                        if (!getcheck(list,i)){
                            System.out.println("最后复位");
                            list.get(i).selecttion=0;
                        }
                    }
                }
            }
        }
        for (int i=0;i<list.size();i++){
            FaceCashMode mFaceCashMode=list.get(i);
            // The label is rendered again with its selection as the background type, then drawn at
            // the stored position for that side.
            Bitmap bt=buildAgeBitmap(mFaceCashMode.tag,mFaceCashMode.selecttion);
            switch (mFaceCashMode.selecttion){
                case 0:
                    c.drawBitmap(bt, mFaceCashMode.up.x, mFaceCashMode.up.y, null);
                    break;
                case 1:
                    c.drawBitmap(bt,mFaceCashMode.right.x,mFaceCashMode.right.y,null);
                    break;
                case 2:
                    c.drawBitmap(bt,mFaceCashMode.down.x,mFaceCashMode.down.y,null);
                    break;
                case 3:
                    c.drawBitmap(bt,mFaceCashMode.left.x,mFaceCashMode.left.y,null);
                    break;
            }
            if (type==0){
                type=0;
            }
        }
    }
    public boolean isCollsionWithRect(int x, int y, int w, int h,
                                      int x2, int y2, int w2, int h2) {
        // Standard box overlap test where touching edges do not count: boxes (0,0,10,10) and
        // (10,0,10,10) hit the second branch because 0+10<=10, so this returns false.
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
