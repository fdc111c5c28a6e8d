package com.allevio.findjob;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one pull-down header: pulled down past the header's height and let go, it
 * calls onRefresh; onRefreshComplete hides the header again. The header takes position 0, so the
 * adapter's rows sit one position further down.
 */
public class PullDownRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;

	private TextView header;
	private int headerHeight;
	private int state = PULL;
	/** Where the pull began, or -1 when no pull is under way. */
	private float startY = -1;
	private OnRefreshListener onRefreshListener;

	public PullDownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("下拉刷新");
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING && onRefreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0)
					startY = ev.getY();
				if (startY >= 0) {
					// the header follows half the finger's way
					int top = (int) (ev.getY() - startY) / 2 - headerHeight;
					header.setPadding(0, Math.max(top, -headerHeight), 0, 0);
					state = top > 0 ? RELEASE : PULL;
					header.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE) {
					state = REFRESHING;
					header.setPadding(0, 0, 0, 0);
					header.setText("正在刷新...");
					onRefreshListener.onRefresh();
				} else {
					header.setPadding(0, -headerHeight, 0, 0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		state = PULL;
		header.setText("下拉刷新");
		header.setPadding(0, -headerHeight, 0, 0);
	}
}
