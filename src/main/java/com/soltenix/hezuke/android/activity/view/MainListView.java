/*
 * Extends ListView with a collapsible header and a footer that both follow the finger.
 * dispatchTouchEvent divides each vertical move by PULL_RATIO. It feeds the result to the header
 * wrapper's height while the first row is showing, or to the footer content's bottom margin while
 * the last row is showing. On release, a header opened past its content height starts a refresh,
 * and a footer pulled past mPullLoadMoreDelta starts a load; each sets mRefreshing or mLoading and
 * calls ListViewListener if one is set. Those flags stay set until the owner calls stopRefresh or
 * stopLoadMore, and setHeaderHeight and setFooterState redraw the hints from them.
 */
package com.soltenix.hezuke.android.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltenix.hezuke.android.R;

/**
 * List with a pull-down header that asks for a refresh and a footer (tap or pull up) that asks for more.
 */
public class MainListView extends ListView {

	public interface ListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Damping factor: a 90 px finger move changes the header height or footer pull by 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;
	/**
	 * Footer pull, in dp, that must be exceeded on release to start a load; it is converted to
	 * pixels once in initMainListView.
	 */
	private static final int PULL_LOAD_MORE_DP = 50;

	private ListViewListener mListener;

	private View mHeaderWrapper;
	private View mHeaderContent;
	/**
	 * Read from the inflated layout's params, so the content needs a fixed height there. It is
	 * both the release threshold for a refresh and the height the header rests at while
	 * refreshing.
	 */
	private int mHeaderContentHeight;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;

	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private int mPullLoadMoreDelta;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means there is no gesture baseline; it is reset on release or cancel.
	 */
	private float mLastY = -1;

	public MainListView(Context context) {
		super(context);
		initMainListView(context);
	}

	public MainListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMainListView(context);
	}

	private void initMainListView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header's wrapper sits in a holder so that its height can be set down to 0.
		LinearLayout headerHolder = new LinearLayout(context);
		// Inflated against the holder only for its layout params, then added with height 0 so the
		// header starts closed.
		mHeaderWrapper = inflater.inflate(R.layout.main_listview_header, headerHolder, false);
		headerHolder.addView(mHeaderWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderWrapper.findViewById(R.id.listview_header_content);
		mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
		mHeaderHint = (TextView) mHeaderWrapper.findViewById(R.id.listview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderWrapper.findViewById(R.id.listview_header_time);
		mHeaderArrow = (ImageView) mHeaderWrapper.findViewById(R.id.listview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderWrapper.findViewById(R.id.listview_header_progressbar);
		// Added as not selectable, so the header never takes item clicks; the footer is added the
		// same way.
		addHeaderView(headerHolder, null, false);

		View footer = inflater.inflate(R.layout.main_listview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.listview_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.listview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.listview_footer_hint_textview);
		// A tap passes the same guard in startLoadMore as a pull does, so it cannot start a second
		// load.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);

		// Example: at density 2.0 the threshold is 100 px.
		mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setListViewListener(ListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Hides the content but keeps the wrapper. Disabling also drops an active refresh and closes
	 * the header, while enabling leaves the header closed until the next pull.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
		if (!enable) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * Clears mLoading in both cases, so a load still under way no longer blocks a new one once
	 * loading is enabled again.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mLoading = false;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		setFooterState(false, false);
		setFooterPull(0);
	}

	/**
	 * The flag is cleared before closing so that setHeaderHeight shows the normal hint rather than
	 * the loading one.
	 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterState(false, false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no baseline yields a zero delta instead of a jump measured from -1.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Example: a 36 px downward move gives deltaY 20.
			float deltaY = (ev.getRawY() - mLastY) / PULL_RATIO;
			mLastY = ev.getRawY();
			int headerHeight = getHeaderHeight();
			int footerPull = getFooterPull();
			// The header has priority: with the first row showing, it grows on downward moves and,
			// once open, shrinks on upward ones, clamped at 0 by setHeaderHeight.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
				setHeaderHeight((int) (headerHeight + deltaY));
			} else if (mEnablePullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || deltaY < 0)) {
				// Reached only at the bottom and when no load is running; deltaY is negative on
				// upward moves, so subtracting it grows the pull.
				setFooterPull((int) (footerPull - deltaY));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// mRefreshing is set before the height so the header shows the loading hint and
			// progress.
			if (mEnablePullRefresh && !mRefreshing && getHeaderHeight() > mHeaderContentHeight) {
				mRefreshing = true;
				setHeaderHeight(mHeaderContentHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				// Snaps back: to the content height during a refresh, otherwise to closed.
				setHeaderHeight(mRefreshing ? mHeaderContentHeight : 0);
			}
			// Read before the reset below clears the margin. At density 2.0 a 120 px pull starts a
			// load and a 100 px pull does not.
			boolean loadMore = getFooterPull() > mPullLoadMoreDelta;
			setFooterPull(0);
			if (loadMore) {
				startLoadMore();
			}
			break;
		}
		// Always passed on, so the list still scrolls and children still get their touches.
		return super.dispatchTouchEvent(ev);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		setFooterState(false, true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderWrapper.getLayoutParams().height;
	}

	/**
	 * Negative heights clamp to 0. The hint says loading while refreshing, otherwise it says ready
	 * once the height is past the content height.
	 */
	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderWrapper.getLayoutParams();
		lp.height = height;
		mHeaderWrapper.setLayoutParams(lp);

		if (mRefreshing) {
			mHeaderHint.setText(R.string.listview_header_hint_loading);
			mHeaderArrow.setVisibility(INVISIBLE);
			mHeaderProgress.setVisibility(VISIBLE);
		} else {
			mHeaderHint.setText(height > mHeaderContentHeight
					? R.string.listview_header_hint_ready : R.string.listview_header_hint_normal);
			mHeaderArrow.setVisibility(VISIBLE);
			mHeaderProgress.setVisibility(INVISIBLE);
		}
	}

	private int getFooterPull() {
		// The pull is kept as the footer content's bottom margin, which assumes the content sits
		// in a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		if (pull < 0) {
			pull = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = pull;
		mFooterContent.setLayoutParams(lp);
		// Skipped while loading so the loading hint stays in place.
		if (!mLoading) {
			setFooterState(pull > mPullLoadMoreDelta, false);
		}
	}

	private void setFooterState(boolean ready, boolean loading) {
		mFooterProgress.setVisibility(loading ? VISIBLE : GONE);
		if (loading) {
			// The footer reuses the header's loading string.
			mFooterHint.setText(R.string.listview_header_hint_loading);
		} else {
			mFooterHint.setText(ready ? R.string.listview_footer_hint_ready : R.string.listview_footer_hint_normal);
		}
	}
}
