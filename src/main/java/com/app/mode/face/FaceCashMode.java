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
    public Up up = new Up();
    public Down down = new Down();
    public Left left = new Left();
    public Right right = new Right();
    /**
     * mW and mH go straight into right and bottom, so they hold edge coordinates rather than
     * sizes.
     */
    public Rect getheadRect(){
        Rect rect = new Rect();
        rect.left=mX;
        rect.top=mY;
        rect.right=mW;
        rect.bottom=mH;
        return rect;
    }

    /**
     * selecttion 0..3 picks up, right, down, left; any other value returns an all-zero Rect.
     */
    public Rect getSelecttionRect(){
        Rect rect = new Rect();
        switch (selecttion){
            case 0:
                System.out.println("进来取值了"+up.x);
                System.out.println("进来取值了"+up.y);
                System.out.println("进来取值了"+w);
                System.out.println("进来取值了"+h);
                // Right and bottom always come from the window size: up=(10,20), w=100, h=200
                // gives Rect(10,20,100,200).
                rect.left=up.x;
                rect.top=up.y;
                rect.right=w;
                rect.bottom=h;
                break;
            case 1:
                rect.left=right.x;
                rect.top=right.y;
                rect.right=w;
                rect.bottom=h;
                break;
            case 2:
                rect.left=down.x;
                rect.top=down.y;
                rect.right=w;
                rect.bottom=h;
                break;
            case 3:
                rect.left=left.x;
                rect.top=left.y;
                rect.right=w;
                rect.bottom=h;
                break;
        }


        return rect;
    }

}
