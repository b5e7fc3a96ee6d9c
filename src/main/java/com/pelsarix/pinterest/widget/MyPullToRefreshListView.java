package com.pelsarix.pinterest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarix.pinterest.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A pull-to-refresh header above a list. Pulling the list down at its top moves through the
 * states 1 (pulling) and 2 (release to refresh); letting go in state 2 enters 3 (refreshing)
 * until onRefreshComplete, which returns to 0. Each change is reported to the listener.
 */
public class MyPullToRefreshListView extends LinearLayout {
	private ListView list;
	private Header header;
	private OnChangeStateListener listener;

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new Header(this) {
			void onState(int state) {
				if (listener != null) {
					listener.onChangeState(MyPullToRefreshListView.this, state);
				}
			}
		};
		list = new ListView(context);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getList() {
		return list;
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		header.complete();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean atTop = list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		return header.onTouch(ev, atTop) || super.dispatchTouchEvent(ev);
	}

	public interface OnChangeStateListener {
		public void onChangeState(MyPullToRefreshListView container, int state);
	}

	/**
	 * The pull_to_refresh_view header, first in a vertical LinearLayout and hidden above it by a
	 * negative top margin; a pull shows half the finger's way of it.
	 */
	static abstract class Header {
		private View view;
		private int height;
		private int state = 0;
		private float startY;

		Header(ViewGroup parent) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pull_to_refresh_view,
					parent, false);
			height = view.getLayoutParams().height;
			parent.addView(view);
			move(0);
		}

		abstract void onState(int state);

		/** Whether the event went to the pull rather than to the content. */
		boolean onTouch(MotionEvent ev, boolean atTop) {
			if (state == 3) {
				return false;
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int pull = (int) (ev.getY() - startY) / 2;
				if (state != 0 || (pull > 0 && atTop)) {
					move(Math.max(pull, 0));
					setState(pull > height ? 2 : pull > 0 ? 1 : 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state != 0) {
					setState(state == 2 ? 3 : 0);
					return true;
				}
				break;
			}
			return false;
		}

		void complete() {
			((TextView) view.findViewById(R.id.pull_to_refresh_time)).setText("更新于："
					+ new SimpleDateFormat("MM-dd HH：mm").format(new Date()));
			setState(0);
		}

		private void setState(int newState) {
			if (newState == state) {
				return;
			}
			state = newState;
			((TextView) view.findViewById(R.id.pull_to_refresh_text))
					.setText(state == 3 ? "正在刷新..." : state == 2 ? "松开即可刷新" : "下拉可以刷新");
			view.findViewById(R.id.pull_to_refresh_image).setVisibility(state == 3 ? GONE : VISIBLE);
			view.findViewById(R.id.pull_to_refresh_progress).setVisibility(state == 3 ? VISIBLE : GONE);
			if (state == 0 || state == 3) {
				move(state == 3 ? height : 0);
			}
			onState(state);
		}

		private void move(int pull) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			lp.topMargin = pull - height;
			view.setLayoutParams(lp);
		}
	}
}
