/*
 * Horizontal row of tab views that paints a thick underline beneath the selected tab and a
 * full-width border along the bottom. The pager reports the current position and scroll fraction
 * through onViewPagerPageChanged. onDraw then slides the underline's bounds and blends its color
 * between the current and next tab. Colors come from a custom colorizer when one is set. Otherwise
 * they come from the built-in colorizer, which cycles through a color array by position.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS = 0;
    /**
     * Alpha out of 255 applied to the theme foreground color for the bottom border.
     */
    private static final byte DEFAULT_BORDER_ALPHA = 0x26;
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int DEFAULT_INDICATOR_THICKNESS = 3;

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int indicatorThickness;
    private final Paint indicatorPaint;

    private final SimpleTabColorizer defaultColorizer;
    private SlidingTabLayout.TabColorizer customColorizer;

    private final int defaultBottomBorderColor;

    private int selectedPosition;
    private float positionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A LinearLayout skips onDraw by default; without this neither the underline nor the
        // border would be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // The theme's foreground color with low alpha, used only for the bottom border paint.
        defaultBottomBorderColor = withAlpha(themeForegroundColor, DEFAULT_BORDER_ALPHA);

        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setIndicatorColors(DEFAULT_INDICATOR_COLOR);

        // Zero thickness makes the border rect run from height to height, so it covers no pixels.
        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        // Converts dp to pixels, e.g. 3 dp at density 2.0 gives 6 px.
        indicatorThickness = (int) (DEFAULT_INDICATOR_THICKNESS * density);
        indicatorPaint = new Paint();
    }

    void setCustomColorizer(SlidingTabLayout.TabColorizer customColorizer) {
        this.customColorizer = customColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null
                ? customColorizer : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must be a valid child index here, or getChildAt returns null.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolation happens only mid-scroll and when a next tab exists; on the last tab
            // the underline stays put.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // Argument order makes offset 0 give the current tab's color and offset 1 give
                    // the next tab's.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation, e.g. left 0, next left 200, offset 0.25 gives 0.25*200 +
                // 0.75*0 = 50.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            canvas.drawRect(left, height - indicatorThickness, right,
                    height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        // The byte 0x26 widens to 38, so the result is the same RGB at about 15% opacity.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // For ratio 0.25, red 200 in color1 and red 0 in color2 give 200*0.25 + 0*0.75 = 50.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Channels are truncated toward zero, and the result is always fully opaque because any
        // input alpha is dropped.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Cycles the colors by position, e.g. with two colors, position 3 uses index 1.
            return colors[position % colors.length];
        }

        void setIndicatorColors(int... colors) {
            this.colors = colors;
        }
    }

}
