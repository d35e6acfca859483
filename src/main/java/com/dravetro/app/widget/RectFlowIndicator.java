package com.dravetro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A row of short bars, one per page of its ViewFlow; the current page's bar is lit.
 */
public class RectFlowIndicator extends CircleFlowIndicator {

	public RectFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawMark(Canvas canvas, float x, float y) {
		canvas.drawRect(x - 1.5f * radius, y - radius / 2, x + 1.5f * radius, y + radius / 2, paint);
	}
}
