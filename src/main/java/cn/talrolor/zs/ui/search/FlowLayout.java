/*
 * Lays children out left to right and wraps to a new line when the next one would pass the right
 * padding, counting each child's margins. onMeasure measures every child, then runs flow without
 * placing anything to get the size. onLayout runs the same flow again with placement on, so the
 * measured size and the final positions come from the same walk.
 */
package cn.talrolor.zs.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下时换行，支持子View的margin
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        // A width of 0, as from an UNSPECIFIED spec, puts each child after the first on a line of
        // its own.
        int[] size = flow(MeasureSpec.getSize(widthMeasureSpec), false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec),
                resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    /**
     * 按行排列已测量的子View
     * @param width 可用宽度（含padding）
     * @param layout 是否同时摆放子View
     * @return 最宽行的宽度和总高度（含padding）
     */
    private int[] flow(int width, boolean layout) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop();
        // maxWidth starts at the left padding, so with no visible children the result is just the
        // padding on each side.
        int lineHeight = 0, maxWidth = x;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The cast holds because the layout-params overrides below only accept or create
            // MarginLayoutParams.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // 本行放不下，换行（行首的View总是放下）
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                // The next line starts below the tallest child of the finished line, margins
                // included.
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                int left = x + lp.leftMargin, top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
            maxWidth = Math.max(maxWidth, x);
        }
        // Example: width 300, padding 10 all round, children 120 by 50 including margins. The
        // first two children end at x 250. The third would reach 370, past 290, so it wraps to y
        // 60. The result is 260 by 120.
        return new int[]{maxWidth + getPaddingRight(), y + lineHeight + getPaddingBottom()};
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
