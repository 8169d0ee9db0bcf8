/*
 * Shrinks the button to 90% while pressed and returns it to full size on release, rescaling on
 * every pressed-state change.
 */
package com.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * 按下时缩小，松开后恢复原大小的按钮
 */
public class ScaleButton extends AppCompatButton {

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        float scale = pressed ? 0.9f : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
