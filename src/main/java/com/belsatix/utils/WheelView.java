/*
 * Vertical scrolling picker: setItems pads the list with offset blank rows at each end and builds
 * one TextView per entry, and onMeasure fixes the height to 2*offset+1 rows. Scrolling recolours
 * the row nearest the middle. When a touch lifts, scrollerTask polls the scroll position every 50
 * ms until it stops moving, then snaps to the nearest row and tells the listener. selectedIndex
 * counts the leading blank rows, so it stays within offset..items.size()-offset-1, and setOffset
 * only takes effect on the next setItems.
 */
package com.belsatix.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Name:WheelView
 * @说明: 竖直滚轮选择器。上下各有offset个空行，停下时对齐到最近的一项；
 *       回调里的selectedIndex = 所选项的下标 + offset
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;			// 上下空行数
	private int itemHeight;
	private int selectedIndex = 1;
	/**
	 * Scroll position seen at the last poll; an unchanged value means the scroll has stopped.
	 */
	private int initialY;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items.clear();
		for (int i = 0; i < offset; i++) items.add("");
		items.addAll(list);
		for (int i = 0; i < offset; i++) items.add("");
		views.removeAllViews();
		for (String item : items) {
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(20);
			tv.setText(item);
			views.addView(tv);
		}
		// Starts on the first real item; for example, offset 1 and three entries make five rows,
		// and the selection starts at index 1.
		setSelectedIndex(offset);
	}

	/** 选中第k项并滚动过去 */
	public void setSeletion(int k) {
		setSelectedIndex(k + offset);
		// Row k sits k*itemHeight from the top, which puts it in the middle of the window, below
		// offset blank rows; the listener is called although nothing was touched.
		scrollTo(0, k * itemHeight);
		onSelected();
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 只显示 2*offset+1 行
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 布局前的scrollTo无效，布局后再滚到选中项
		if (changed) scrollTo(0, (selectedIndex - offset) * itemHeight);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Rounds to the nearest row: with itemHeight 80 px, t 130 gives (130+40)/80 = 2, so the
		// index is 2+offset; only the colours change here, and the listener waits for the scroll
		// to stop.
		setSelectedIndex((t + itemHeight / 2) / itemHeight + offset);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			initialY = getScrollY();
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	// 滚动停止后对齐到最近的一项并回调
	private Runnable scrollerTask = new Runnable() {
		public void run() {
			int y = getScrollY();
			// Still moving, for example a fling after the finger lifted, so check again in 50 ms.
			if (y != initialY) {
				initialY = y;
				postDelayed(scrollerTask, 50);
				return;
			}
			int row = (y + itemHeight / 2) / itemHeight;
			smoothScrollTo(0, row * itemHeight);
			setSelectedIndex(row + offset);
			onSelected();
		}
	};

	private void setSelectedIndex(int index) {
		// Clamps to the real items; with an empty list the only rows are the 2*offset blanks, so
		// the clamp lands on index offset, whose text is empty.
		selectedIndex = Math.max(offset, Math.min(index, items.size() - offset - 1));
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
		}
	}

	private void onSelected() {
		if (onWheelViewListener != null) {
			onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}
}
