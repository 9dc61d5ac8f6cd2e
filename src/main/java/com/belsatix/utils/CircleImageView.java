/*
 * Draws an ImageView's content clipped to a circle. Each onDraw rebuilds one reused Path and clips
 * to it around the parent's drawing.
 */
package com.belsatix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @Name:CircleImageView
 * @说明: 圆形显示的ImageView，用于头像
 */
public class CircleImageView extends ImageView {

	private Path path = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 以控件中心为圆心、短边的一半为半径裁剪
		float w = getWidth(), h = getHeight();
		path.reset();
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore limit the clip to this draw, so later drawing on the same canvas is not
		// clipped. Example: a 100×60 view gets a circle of radius 30 centred at (50, 30).
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
