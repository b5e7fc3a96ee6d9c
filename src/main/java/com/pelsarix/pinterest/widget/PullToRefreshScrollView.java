/*
 * A ScrollView that puts all content in one vertical LinearLayout whose first child is the header
 * from MyPullToRefreshListView. Callers add rows through addChild. Each touch goes to the header
 * first, which takes it only while the scroll position is 0; the header entering state 3 triggers
 * onRefresh. onScrollChanged passes top, bottom, scroll and no-finger scrolls to an optional
 * listener. It raises load-more at most once, until onLoadingMoreComplete clears the flag.
 */
package com.pelsarix.pinterest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView whose one child is a vertical layout led by a pull-to-refresh header. Pulling down
 * at the top past the header's height and letting go calls onRefresh, and the header shows as
 * refreshing until onRefreshComplete. Reaching the bottom calls onLoadingMore once, until
 * onLoadingMoreComplete.
 */
public class PullToRefreshScrollView extends ScrollView {
	private LinearLayout mView;
	private MyPullToRefreshListView.Header header;
	private OnRefreshListener refreshListener;
	private OnLoadingMoreListener loadingMoreListener;
	private OnScrollListener scrollListener;
	private boolean isLoadingMore = false;
	private boolean isTouching = false;

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mView = new LinearLayout(context);
		mView.setOrientation(LinearLayout.VERTICAL);
		// The Header constructor adds its view to mView, so it stays first, ahead of anything
		// added later with addChild. Because setState ignores repeats, onRefresh fires once each
		// time state 3 is entered.
		header = new MyPullToRefreshListView.Header(mView) {
			void onState(int state) {
				if (state == 3 && refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
		};
		// A ScrollView takes a single child, so all content has to live under mView.
		addView(mView);
	}

	public LinearLayout getView() {
		return mView;
	}

	public void addChild(View child) {
		mView.addView(child);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setonLoadingMoreListener(OnLoadingMoreListener listener) {
		loadingMoreListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public void onRefreshComplete() {
		header.complete();
	}

	public void onLoadingMoreComplete() {
		isLoadingMore = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// isTouching becomes false on up or cancel, so scroll changes from a fling after release
		// count as automatic scrolls.
		isTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		// While the header takes a move during a pull, ScrollView never sees it, so the content
		// does not scroll under the finger.
		return header.onTouch(ev, getScrollY() == 0) || super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Example: a scroll of 1400 with a 600 px viewport over 2000 px of content gives 1400 +
		// 600 >= 2000, which counts as the bottom.
		boolean bottom = t + getHeight() >= mView.getHeight();
		if (scrollListener != null) {
			scrollListener.onScroll();
			if (t == 0) {
				scrollListener.onTop();
			}
			if (bottom) {
				scrollListener.onBottom();
			}
			// Fires on every change while no finger is down, including programmatic scrollTo
			// calls.
			if (!isTouching) {
				scrollListener.onAutoScroll();
			}
		}
		// The flag is set before the callback, so a scroll during loading cannot start a second
		// load. onBottom still reaches the scroll listener each time.
		if (bottom && !isLoadingMore && loadingMoreListener != null) {
			isLoadingMore = true;
			loadingMoreListener.onLoadingMore();
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadingMoreListener {
		public void onLoadingMore();
	}

	public interface OnScrollListener {
		public void onTop();

		public void onBottom();

		public void onAutoScroll();

		public void onScroll();
	}
}
