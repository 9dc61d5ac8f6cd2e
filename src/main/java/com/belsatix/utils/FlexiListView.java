/*
 * A ListView whose vertical over-scroll is raised to a fixed 200 dp. Each constructor converts
 * that value to pixels through init. overScrollBy passes the pixel value in place of the
 * framework's vertical maximum and leaves the horizontal one unchanged.
 */
package com.belsatix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @Name:FlexiListView
 * @说明: 可以弹性拉动的ListView
 */
public class FlexiListView extends ListView {

	private static final int MAX_OVERSCROLL = 200;	// 最大弹性距离(dp)
	private int maxOverScroll;

	public FlexiListView(Context context) {
		super(context);
		init(context);
	}

	public FlexiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlexiListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		maxOverScroll = (int) (context.getResources().getDisplayMetrics().density * MAX_OVERSCROLL);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Only maxOverScrollY is replaced; every other argument passes through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
				scrollRangeY, maxOverScrollX, maxOverScroll, isTouchEvent);
	}
}
