/*
 * Linear layout manager that, when its RecyclerView is not given an exact size on both axes,
 * measures items one after another until their summed size along the scroll axis reaches the
 * available size, or all of them when the spec sets no limit. When they fall short, it reports
 * that smaller content size instead of the parent's. The last item size is kept in childSizes,
 * which is seeded with a default guess before measuring. Once sizeLocked is true, items are no
 * longer measured and that stored size counts for every position. setOrientation clears the
 * stored size whenever the axis changes.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LinearLayoutManager that measures its children so it can wrap its content.
 */
public class FixedSizeLinearLayoutManager extends LinearLayoutManager {

    /**
     * Zero in both childSizes slots marks the size as unset; it also serves as the size of the
     * unspecified spec.
     */
    private static final int UNSET_SIZE = 0;
    private static final int FLAG_SET = 1;

    /**
     * Measured in pixels, as are all measure spec sizes here.
     */
    private static final int DEFAULT_CHILD_SIZE = 100;

    /**
     * Width in slot 0 and height in slot 1 of the last measured item, including margins and
     * decorations.
     */
    private final int[] childSizes = new int[2];
    private boolean sizeLocked;
    private int defaultChildSize = DEFAULT_CHILD_SIZE;

    public FixedSizeLinearLayoutManager(Context context) {
        super(context);
    }

    public FixedSizeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * An unspecified spec lets a child take whatever size it asks for along that axis.
     */
    public static int unspecifiedMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(UNSET_SIZE, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
                          int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int width = View.MeasureSpec.getSize(widthSpec);
        final int height = View.MeasureSpec.getSize(heightSpec);
        final boolean hasExactWidth = widthMode == View.MeasureSpec.EXACTLY;
        final boolean hasExactHeight = heightMode == View.MeasureSpec.EXACTLY;
        // An UNSPECIFIED spec sets no limit: its size of 0 is not the available size
        final boolean hasWidthLimit = widthMode != View.MeasureSpec.UNSPECIFIED;
        final boolean hasHeightLimit = heightMode != View.MeasureSpec.UNSPECIFIED;

        // Keep a copy of unspecified measure spec for use with child views
        final int unspecSpec = unspecifiedMeasureSpec();

        // Measurement only needs to happen if either measure spec is not EXACTLY
        if (!hasExactWidth || !hasExactHeight) {
            final boolean isVertical = getOrientation() == VERTICAL;

            // Seeds childSizes before the loop so that, when the size is locked, the sums still
            // have a value to add.
            applyDefaultSize(width, height, isVertical);

            int measuredWidth = 0;
            int measuredHeight = 0;

            recycler.clear();

            // Positions at or beyond the state's item count are not measured, and the stored
            // childSizes is reused for them.
            final int stateItemCount = state.getItemCount();
            final int adapterCount = getItemCount();

            // Items are added and measured until the view port is filled
            for (int i = 0; i < adapterCount; i++) {
                if (isVertical) {
                    if (!sizeLocked) {
                        if (i < stateItemCount) {
                            // Measure child view to take up all width but only height required
                            measureChild(recycler, i, widthSpec, unspecSpec, childSizes);
                        } else {
                            skipItem(i);
                        }
                    }

                    // E.g. a height limit of 500 and 200 px rows give 200, 400, then 600, which
                    // stops the loop after the third row.
                    measuredHeight += childSizes[1];

                    // Store the initial width as the minimal width
                    if (i == 0) {
                        // The first item's width alone sets the width; later items do not widen
                        // it.
                        measuredWidth = childSizes[0];
                    }

                    // Check for filling the view port; with no height limit every row is summed.
                    if (hasHeightLimit && measuredHeight >= height) {
                        break;
                    }
                } else {
                    if (!sizeLocked) {
                        if (i < stateItemCount) {
                            // Measure child view to take up all height but only width required
                            measureChild(recycler, i, unspecSpec, heightSpec, childSizes);
                        } else {
                            skipItem(i);
                        }
                    }

                    measuredWidth += childSizes[0];

                    // Store the initial height as the minimal height
                    if (i == 0) {
                        measuredHeight = childSizes[1];
                    }

                    // Check for filling the view port.
                    if (hasWidthLimit && measuredWidth >= width) {
                        break;
                    }
                }
            }

            // Using the 500 px example, two rows sum to 400 < 500, so the reported height is
            // padding plus 400; three rows sum to 600 and go to the superclass. With no limit the
            // summed size is always used.
            if ((isVertical && (!hasHeightLimit || measuredHeight < height))
                    || (!isVertical && (!hasWidthLimit || measuredWidth < width))) {
                // Use measured values rather than the parent values
                setMeasuredDimension((hasExactWidth) ? width : getPaddingLeft() + getPaddingRight() + measuredWidth,
                        (hasExactHeight) ? height : getPaddingTop() + getPaddingBottom() + measuredHeight);
            } else {
                // Otherwise hand over the measurement to the default handler
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            }
        } else {
            // Exact measurements where specified use the default handler
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    private void skipItem(int i) {

    }

    private void applyDefaultSize(int width, int height, boolean isVertical) {
        // Only apply default size if none have previously been set.
        if (childSizes[0] == UNSET_SIZE && childSizes[1] == UNSET_SIZE) {
            if (isVertical) {
                // If vertical use the full width of the parent and the height of the
                // default child size.
                childSizes[0] = width;
                childSizes[1] = defaultChildSize;
            } else {
                // If horizontal use the full height of the parent and the width of the
                // default child size.
                childSizes[0] = defaultChildSize;
                childSizes[1] = height;
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // childSizes can be null when the superclass constructor calls this override, because
        // field initializers have not run yet at that point.
        if (childSizes != null) {
            // Check if the orientation has changed. If it has reset the array to have default
            // values.
            if (getOrientation() != orientation) {
                childSizes[0] = UNSET_SIZE;
                childSizes[1] = UNSET_SIZE;
            }
        }
        super.setOrientation(orientation);
    }

    public void resetSizeLock() {
        // setDefaultChildSize sets sizeLocked, so the lock is cleared after it: the default of 100
        // is restored and items are measured again.
        setDefaultChildSize(DEFAULT_CHILD_SIZE);
        sizeLocked = false;
    }

    public void setDefaultChildSize(int defaultChildSize) {
        sizeLocked = true;
        // Locking happens even when the value is unchanged; a new layout is requested only when
        // the size actually differs.
        if (this.defaultChildSize != defaultChildSize) {
            this.defaultChildSize = defaultChildSize;
            requestLayout();
        }
    }

    /**
     * Gets a view for the position, measures it against the parent spec minus padding, margins and
     * decoration insets, and writes its full size into dimensions before handing it back to the
     * recycler.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {
        final View child = recycler.getViewForPosition(position);

        final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();

        // Along an axis that can scroll, a wrap-content child gets an unspecified spec, so its
        // size is not capped by the parent.
        int childWidthSpec = getChildMeasureSpec(
                widthSpec,
                getPaddingLeft() + getPaddingRight() + p.leftMargin + p.rightMargin +
                        getRightDecorationWidth(child) + getLeftDecorationWidth(child), p.width, canScrollHorizontally());
        int childHeightSpec = getChildMeasureSpec(
                heightSpec,
                getPaddingTop() + getPaddingBottom() + p.topMargin + p.bottomMargin +
                        getTopDecorationHeight(child) + getBottomDecorationHeight(child), p.height, canScrollVertically());

        child.measure(childWidthSpec, childHeightSpec);

        // Add the margins onto the calculated size to find the full width and height
        dimensions[0] = getDecoratedMeasuredWidth(child) + p.leftMargin + p.rightMargin;
        dimensions[1] = getDecoratedMeasuredHeight(child) + p.bottomMargin + p.topMargin;

        // Recycle the view as its size has been calculated
        recycler.recycleView(child);
    }
}
