package com.allevio.findjob;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a "loading" footer and no header: scrolled to its end, it shows the footer and
 * calls onLoadingMore; hideFooterView hides it and lets it load more again.
 */
public class PullUpRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onLoadingMore();
	}

	private TextView footer;
	private boolean loadingMore;
	private OnRefreshListener onRefreshListener;

	public PullUpRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 20, 0, 20);
		footer.setText("正在加载...");
		footer.setVisibility(View.GONE);
		// a gone footer still takes its height in a list: its wrapper measures to nothing
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addFooterView(wrapper, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !loadingMore && onRefreshListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			loadingMore = true;
			footer.setVisibility(View.VISIBLE);
			setSelection(getCount() - 1);
			// only after the footer's layout pass, which must not meet rows the adapter wasn't told of
			post(new Runnable() {
				@Override
				public void run() {
					onRefreshListener.onLoadingMore();
				}
			});
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void hideFooterView() {
		footer.setVisibility(View.GONE);
		loadingMore = false;
	}
}
