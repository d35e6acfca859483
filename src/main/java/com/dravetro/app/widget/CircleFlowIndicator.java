package com.dravetro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of its ViewFlow; the current page's dot is filled.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	protected ViewFlow viewFlow;
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected float radius;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		requestLayout();
		invalidate();
	}

	private int count() {
		return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (count() * 4 * radius), widthMeasureSpec),
				resolveSize((int) (4 * radius), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float left = (getWidth() - count * 4 * radius) / 2 + 2 * radius;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == viewFlow.getSelectedItemPosition() ? 0xFF2E9AFE : 0xFFBDBDBD);
			drawMark(canvas, left + i * 4 * radius, getHeight() / 2f);
		}
	}

	protected void drawMark(Canvas canvas, float x, float y) {
		canvas.drawCircle(x, y, radius, paint);
	}
}
