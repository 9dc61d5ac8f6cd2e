/*
 * A ScrollView that allows vertical over-scroll of up to 200 dp and passes every scroll change to
 * an optional ScrollViewListener. Each constructor calls init, which converts the dp limit to
 * pixels once. overScrollBy then uses that pixel limit in place of the vertical maximum the
 * framework passes in.
 */
package com.belsatix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.belsatix.myinterface.ScrollViewListener;

/**
 * @Name:ElasticityScrollView
 * @说明: 可以弹性拉动的ScrollView，并把滚动位置通知给ScrollViewListener
 */
public class ElasticityScrollView extends ScrollView {

	private static final int MAX_OVERSCROLL = 200;	// 最大弹性距离(dp)
	private int maxOverScroll;
	private ScrollViewListener scrollViewListener = null;

	public ElasticityScrollView(Context context) {
		super(context);
		init(context);
	}

	public ElasticityScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ElasticityScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Example: density 2.0 gives 400 px, and density 1.33 gives 266 px after the cast
		// truncates.
		maxOverScroll = (int) (context.getResources().getDisplayMetrics().density * MAX_OVERSCROLL);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// The listener is optional; with none set, scrolling behaves as in a plain ScrollView.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
				scrollRangeY, maxOverScrollX, maxOverScroll, isTouchEvent);
	}
}
