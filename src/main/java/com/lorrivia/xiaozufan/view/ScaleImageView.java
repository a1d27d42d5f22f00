/*
 * An ImageView that sizes itself from its drawable's aspect ratio. When the width is bounded it
 * fills that width and derives the height, capped by the available height; otherwise it takes the
 * height and derives the width. It tells an optional ImageChangeListener whether a newly set
 * bitmap or drawable is null; setImageResource passes straight through without telling it.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
    /**
     * Set on each measure pass from the measure spec modes.
     */
    private boolean widthGiven = false;
    private ImageChangeListener changeListener;

    public ScaleImageView(Context context) {
        super(context);
        initScale();
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScale();
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScale();

    }

    private void initScale() {
        // The starting scale type; onMeasure switches to CENTER_CROP in the width-driven case.
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (changeListener != null) {
            // The listener gets true when the image was cleared with null.
            changeListener.onEmptyChanged(bm == null);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call this before the listener is set; the null check skips
        // the callback then.
        if (changeListener != null) {
            changeListener.onEmptyChanged(drawable == null);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    public void setImageChangeListener(ImageChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public ImageChangeListener getImageChangeListener() {
        return changeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A bounded width wins; otherwise a bounded height drives the size; if both are
        // UNSPECIFIED an IllegalStateException is thrown.
        if (modeWidth == MeasureSpec.EXACTLY || modeWidth == MeasureSpec.AT_MOST) {
            widthGiven = true;
        } else if (modeHeight == MeasureSpec.EXACTLY || modeHeight == MeasureSpec.AT_MOST) {
            widthGiven = false;
        } else {
            throw new IllegalStateException(
                    "width or height needs to be set to match_parent or a specific dimension");
        }

        // With no drawable or a zero intrinsic width, default measuring is used, which also keeps
        // the ratio math from dividing by zero.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            if (widthGiven) { // 如果指定宽度
                int originWidth = getDrawable().getIntrinsicWidth();
                int originHeight = getDrawable().getIntrinsicHeight();

                // Measure spec sizes are treated as content size and padding is added afterwards.
                // Example: width 300 with a 600×400 image gives height 200; if heightSize is 150
                // the height is capped to 150 and the width becomes 150*600/400 = 225.
                int resultHeight = widthSize * originHeight / originWidth;
                int resultWidth = widthSize;
                if (heightSize > 0 && resultHeight > heightSize) {
                    resultHeight = heightSize;
                    resultWidth = heightSize * originWidth / originHeight;
                }
                int width = resultWidth + paddingLeft + paddingRight;
                int height = resultHeight + paddingTop + paddingBottom;
                setScaleType(ScaleType.CENTER_CROP);
                setMeasuredDimension(width, height);
            } else {
                // The height is taken as given and the width follows the image ratio, for example
                // height 200 with a 600×400 image gives width 300.
                int height = heightSize;
                int imageviewHeight = heightSize;
                if (getParent() != null && getParent().getParent() != null) {
                    int parentPadding = ((View) getParent().getParent()).getPaddingTop();
                    parentPadding += ((View) getParent().getParent()).getPaddingBottom();
                }
                int originWidth = getDrawable().getIntrinsicWidth();
                int originHeight = getDrawable().getIntrinsicHeight();

                int resultWidth = originWidth * imageviewHeight / originHeight;

                setMeasuredDimension(resultWidth + paddingLeft + paddingRight, height + paddingTop + paddingBottom);
            }
        }
    }

    public interface ImageChangeListener {
        public void onEmptyChanged(boolean isEmpty);
    }
}
