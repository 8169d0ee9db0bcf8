/*
 * Holds a face box and the placement of a tag beside it, and turns both into Rects. The face is
 * stored as a centre with half sizes. The tag has four candidate corners, up, right, down and
 * left, and selecttion picks the one to combine with the size w by h.
 */
package com.app.mode.face;

import android.graphics.Rect;

public class FaceCashMode {
    /**
     * 头像的信息
     */
    public int mX,mY,mW,mH;
    /**
     * 窗口的信息
     */
    public int w;
    public int h;
    public float  oldX;
    public float  oldY;
    public int selecttion;
    public int sex;
    public String tag;

    public class Up{
        public boolean collision=false;
        public int x;
        public int y;
    }
    public class Down{
        public boolean collision=false;
        public int x;
        public int y;
    }
    public class Left{
        public boolean collision=false;
        public int x;
        public int y;
    }
    public class Right{
        public boolean collision=false;
        public int x;
        public int y;
    }
    /**
     * Each side object is created along with the holder, so reading its x and y never meets null,
     * and unset coordinates are 0.
     */
    public Up up = new Up();
    public Down down = new Down();
    public Left left = new Left();
    public Right right = new Right();
    /**
     * The face box: mX, mY is its centre and mW, mH its half width and half height.
     */
    public Rect getheadRect(){
        Rect rect = new Rect();
        // With mX=50, mY=60, mW=10, mH=20 the box is Rect(40,40,60,80).
        rect.left=mX-mW;
        rect.top=mY-mH;
        rect.right=mX+mW;
        rect.bottom=mY+mH;
        return rect;
    }

    public Rect getSelecttionRect(){
        Rect rect = new Rect();
        // Values 0 to 3 choose up, right, down and left in that order; any other value returns an
        // empty Rect(0,0,0,0).
        switch (selecttion){
            case 0:
                System.out.println("进来取值了"+up.x);
                System.out.println("进来取值了"+up.y);
                System.out.println("进来取值了"+w);
                System.out.println("进来取值了"+h);
                // The tag's size w by h is added to its corner: up=(10,20), w=100, h=200 gives
                // Rect(10,20,110,220).
                rect.left=up.x;
                rect.top=up.y;
                rect.right=up.x+w;
                rect.bottom=up.y+h;
                break;
            case 1:
                rect.left=right.x;
                rect.top=right.y;
                rect.right=right.x+w;
                rect.bottom=right.y+h;
                break;
            case 2:
                rect.left=down.x;
                rect.top=down.y;
                rect.right=down.x+w;
                rect.bottom=down.y+h;
                break;
            case 3:
                rect.left=left.x;
                rect.top=left.y;
                rect.right=left.x+w;
                rect.bottom=left.y+h;
                break;
        }


        return rect;
    }

}
