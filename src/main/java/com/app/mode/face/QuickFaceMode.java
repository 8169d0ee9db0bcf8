/*
 * Plain holder for one entry's id, name, text, join count and four int display values.
 */
package com.app.mode.face;

public class QuickFaceMode {
    public int id;
    public String Name;
    public String Text;
    public int JoinNum;
    public int bg_image;
    public int image;
    public int color;
    public int TextColor;
}
