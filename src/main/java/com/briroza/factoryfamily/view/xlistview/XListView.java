/*
 * ListView whose header grows as the user drags down from the top row and whose footer starts a
 * load of more rows. onTouchEvent resizes the header by the drag, and releasing past
 * mRefreshHeight starts a refresh through onRefresh. A load starts from a click on the footer hint
 * or when scrolling stops on the last row. mRefreshing and mLoading stay set until the owner calls
 * stopRefresh or stopLoadMore: a running refresh blocks new refreshes and loads, and a running
 * load blocks only new loads.
 */
package com.briroza.factoryfamily.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.factoryfamily.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。头部占一行，点击位置需减一
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	/**
	 * Header height in pixels that a release must pass to start a refresh. The header is also held
	 * at this height while refreshing.
	 */
	private int mRefreshHeight;
	/**
	 * -1 means no drag point is recorded yet. The first MOVE records one if this view never
	 * received the DOWN.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true, mEnablePullLoad, mRefreshing, mLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added as not selectable, so taps on the footer row do not reach item clicks. Only the
		// hint's own click loads more.
		addFooterView(footer, null, false);
		// 60dp in pixels, for example 120 at density 2.0.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header starts collapsed.
		setHeaderHeight(0);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		setShowfooter(enable);
	}

	/** 显示或隐藏底部“查看更多” **/
	public void setShowfooter(boolean show) {
		mFooterHint.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped at zero, because dragging up past collapse would otherwise give a negative
		// height, and -1 or -2 mean MATCH_PARENT or WRAP_CONTENT to LayoutParams.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mLoading && !mRefreshing && mListener != null) {
			mLoading = true;
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderContent.getLayoutParams().height;
			// The header resizes only when pull-to-refresh is enabled, no refresh is running, the
			// list is at its first row, and either the header is already open or the finger is
			// moving down. An upward swipe with a closed header scrolls the list normally.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// Damped by 1.8, so a 90px finger move grows the header by 50px.
				setHeaderHeight(height + (int) (deltaY / 1.8f));
				// The hint is picked by comparing the height read before this move against
				// mRefreshHeight.
				mHeaderHint.setText(height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list at its top row while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// With mRefreshHeight at 120, releasing at 150 snaps the header to 120 and refreshes,
			// while releasing at 100 collapses it to 0. Without a listener the header always
			// collapses.
			if (!mRefreshing && mHeaderContent.getLayoutParams().height > mRefreshHeight && mListener != null) {
				mRefreshing = true;
				setHeaderHeight(mRefreshHeight);
				mHeaderHint.setText("正在刷新...");
				mListener.onRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// Passing every event on keeps normal scrolling and item clicks working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
