/*
 * Places children left to right and wraps to a new row when the next child would cross the right
 * padding, with fixed horizontal and vertical gaps. onMeasure and onLayout run the same placement
 * walk: the first totals the height, the second positions the children. A change to the wrapping
 * rule has to be made in both.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lorrivia.xiaozufan.common.FormatUtils;

/**
 * 流水布局
 */
public class FlowLayout extends ViewGroup {
	private int horizontalSpacing;
	private int verticalSpacing;

	public FlowLayout(Context context) {
		super(context);
		initSpacing();
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSpacing();
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initSpacing() {
		horizontalSpacing = FormatUtils.dpToPx(10.0F);
		verticalSpacing = FormatUtils.dpToPx(10.0F);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int selfWidth, selfHeight;
		// This is the width used for wrapping. With an EXACTLY spec it is the spec size, with
		// AT_MOST it is the smaller of 100 and the size, and with UNSPECIFIED it is 100.
		int widthSize = resolveSize(100, widthMeasureSpec);

		int lineHeight = 0;
		int posX = getPaddingLeft();
		int posY = getPaddingTop();
		selfWidth = widthSize;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			child.measure(getChildMeasureSpec(widthMeasureSpec, 0,
					child.getLayoutParams().width),
					getChildMeasureSpec(heightMeasureSpec, 0,
							child.getLayoutParams().height));

			int childw = child.getMeasuredWidth();
			int childh = child.getMeasuredHeight();

			// With a width of 300, no padding, spacing 10 and children 120 wide, the first ends at
			// posX 130 and the second at 260. The third would reach 380, over 300, so it wraps to
			// a new row. posY then grows by the tallest height of the row above, plus vertical
			// spacing; this child counts only for its own row.
			if (posX + childw + getPaddingRight() > selfWidth) {
				posX = getPaddingLeft();
				posY += lineHeight + verticalSpacing;
				lineHeight = childh;
			}
			lineHeight = Math.max(childh, lineHeight);
			posX += childw + horizontalSpacing;
		}

		// The height is the top of the last row plus that row's tallest child plus bottom padding.
		// With no visible children it is just the vertical padding.
		selfHeight = posY + lineHeight + getPaddingBottom();

		setMeasuredDimension(resolveSize(selfWidth, widthMeasureSpec),
				resolveSize(selfHeight, heightMeasureSpec));

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int lineHeight = 0;
		int curX = getPaddingLeft();
		int curY = getPaddingTop();

		// Wrapping here uses the real laid-out width, which may differ from the width assumed
		// during onMeasure.
		int layoutWidth = r - l;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int childW = child.getMeasuredWidth();
			int childH = child.getMeasuredHeight();

			if (curX + childW + getPaddingRight() > layoutWidth) {
				curX = getPaddingLeft();
				curY += lineHeight + verticalSpacing;
				lineHeight = childH;
			}
			lineHeight = Math.max(lineHeight, childH);
			child.layout(curX, curY, curX + childW, curY + childH);
			curX += childW + horizontalSpacing;
		}
	}

}
