package com.dravetro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.app.R;

/**
 * A list that refreshes when pulled down past its header and asks for more when its last row is
 * reached. The pull header is drawn in the list's top padding, not added as a header view, so it
 * takes no position and getHeaderViewsCount() does not count it.
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadData();
	}

	private OnRefreshListener onRefreshListener;
	private View header;
	private View arrow;
	private View progress;
	private TextView text;
	private float downY = -1;
	private boolean refreshing;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.refreshable_list_header, null);
		arrow = header.findViewById(R.id.refreshable_list_arrow);
		progress = header.findViewById(R.id.refreshable_list_progress);
		text = (TextView) header.findViewById(R.id.refreshable_list_text);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Ends a refresh; does nothing when none is running. */
	public void completeRefreshing() {
		if (refreshing) {
			refreshing = false;
			showHeader(0);
		}
	}

	// 下拉的高度：0 收起，达到头部高度时松开即刷新
	private void showHeader(int pull) {
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, getWidth(), header.getMeasuredHeight());
		boolean ready = pull >= header.getMeasuredHeight();
		text.setText(refreshing ? "正在刷新..." : ready ? "松开刷新" : "下拉刷新");
		arrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		arrow.setRotation(ready ? 180 : 0);
		progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		setPadding(getPaddingLeft(), pull, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshing) {
				break;
			}
			if (downY < 0 && isAtTop()) {
				downY = ev.getY();
			}
			int pull = downY < 0 ? 0 : (int) (ev.getY() - downY) / 2;
			if (pull > 0) {
				if (getPaddingTop() == 0) {
					// 开始下拉：列表自身的按下状态作废
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				showHeader(pull);
				return true;
			}
			downY = -1;
			if (getPaddingTop() > 0) {
				showHeader(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (!refreshing && getPaddingTop() > 0) {
				refreshing = getPaddingTop() >= header.getMeasuredHeight();
				showHeader(refreshing ? header.getMeasuredHeight() : 0);
				ev.setAction(MotionEvent.ACTION_CANCEL);
				if (refreshing && onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getPaddingTop() > 0) {
			canvas.save();
			canvas.translate(0, getPaddingTop() - header.getHeight());
			header.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到最后一行时加载更多
		if (scrollState == SCROLL_STATE_IDLE && onRefreshListener != null
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			onRefreshListener.onLoadData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
