/*
 * Turns vertical drags on a ListView into pull-to-refresh at the top and pull-to-load at the
 * bottom. onTouchEvent measures each move since the previous event, divides it by OFFSET_RADIO,
 * and grows the header's visible height or the footer's bottom margin. On release it decides
 * whether to call the listener, then starts a Scroller animation that computeScroll plays back
 * frame by frame to shrink the header or footer. mPullRefreshing and mPullLoading block repeat
 * callbacks until stopRefresh or stopLoadMore clears them. Every touch event is still passed on to
 * ListView.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 下拉刷新、上拉加载更多的 ListView。下拉头是第一个 header（所以条目位置要减 1），
 * 上拉尾在第一次 setAdapter 时加为 footer。拉过头部高度或尾部上拉超过 PULL_LOAD_MORE_DELTA
 * 松手时分别回调 IXListViewListener.onRefresh / onLoadMore，加载完后调用 stopRefresh /
 * stopLoadMore 收回。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 手指移动距离与头尾变化的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过这个距离松手就加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_DURATION = 400;
	/**
	 * mScrollBack takes one of these two values and tells computeScroll whether the running
	 * Scroller animation drives the header height or the footer margin.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	private IXListViewListener mListener;
	private XListViewHeader mHeader;
	private XListViewFooter mFooter;
	private Scroller mScroller;
	private int mScrollBack;
	/**
	 * -1 means no gesture is being tracked; it is reset on every release.
	 */
	private float mLastY = -1;

	private boolean mPullRefreshing = false;
	private boolean mPullLoadEnable = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mHeader = new XListViewHeader(context);
		// 头尾都不可选，点到它们不会触发 OnItemClickListener
		addHeaderView(mHeader, null, false);
		mFooter = new XListViewFooter(context);
		// The footer content starts collapsed and only opens when setPullLoadEnable(true) is
		// called.
		mFooter.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，History 每次刷新都会重新 setAdapter
		if (!mFooterAdded) {
			mFooterAdded = true;
			// The footer is added before super.setAdapter so ListView wraps the new adapter
			// together with its header and footer.
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (enable) {
			// Clears any loading flag, so enabling again always starts from the normal state.
			mPullLoading = false;
			mFooter.show();
			mFooter.setState(XListViewFooter.STATE_NORMAL);
			mFooter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooter.hide();
			mFooter.setOnClickListener(null);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeader.setState(XListViewHeader.STATE_NORMAL);
			// mPullRefreshing is already false here, so resetHeaderHeight collapses the header to
			// 0 rather than holding it at content height.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooter.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeader.setRefreshTime(time);
	}

	private void startLoadMore() {
		if (mPullLoading || !mPullLoadEnable)
			return;
		mPullLoading = true;
		mFooter.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// Example: visible height 40 plus delta 30 gives 70; with a content height of 60 the
		// header switches to READY.
		mHeader.setVisibleHeight((int) delta + mHeader.getVisibleHeight());
		if (!mPullRefreshing) {
			if (mHeader.getVisibleHeight() > mHeader.getContentHeight()) {
				mHeader.setState(XListViewHeader.STATE_READY);
			} else {
				mHeader.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Pins the list to its first position while the header grows, so the pull pushes items
		// down instead of scrolling them.
		setSelection(0);
	}

	/** 收回头部：刷新中停在内容高度，否则收到 0 */
	private void resetHeaderHeight() {
		int height = mHeader.getVisibleHeight();
		// If nothing is showing, there is nothing to animate. If a refresh is running and the
		// header is at or below content height, it stays put. Otherwise the target is content
		// height during a refresh and 0 otherwise; for example, refreshing with a visible 150 and
		// content 60 scrolls by -90 down to 60.
		if (height == 0)
			return;
		if (mPullRefreshing && height <= mHeader.getContentHeight())
			return;
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeader.getContentHeight()) {
			finalHeight = mHeader.getContentHeight();
		}
		mScrollBack = SCROLLBACK_HEADER;
		// The Scroller's y value stands in for the header height; computeScroll copies getCurrY()
		// into setVisibleHeight.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// Example: margin 30 plus delta 25 gives 55, which exceeds 50, so the footer shows READY
		// while loading is enabled and idle.
		int height = mFooter.getBottomMargin() + (int) delta;
		if (mPullLoadEnable && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooter.setState(XListViewFooter.STATE_READY);
			} else {
				mFooter.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooter.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooter.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If ACTION_DOWN never arrived here, the first event seeds mLastY, so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY means the finger moved down since the last event.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Position 0 is the header view, so this branch runs only while the list is scrolled
			// to the very top. A 90-pixel finger move adds 50 pixels of header.
			if (getFirstVisiblePosition() == 0
					&& (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉或头部已露出
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (mFooter.getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉或尾部已拉起
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// 松手
			mLastY = -1;
			// The default case catches ACTION_UP, ACTION_CANCEL and any other action, and treats
			// each as a release.
			if (getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing
						&& mHeader.getVisibleHeight() > mHeader.getContentHeight()) {
					// The flag is set before onRefresh, so a stopRefresh called from inside the
					// callback takes effect. The resetHeaderHeight call below then parks the
					// header at content height.
					mPullRefreshing = true;
					mHeader.setState(XListViewHeader.STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Loading depends on the margin at release exceeding 50, not on the footer's
				// displayed state.
				if (mPullLoadEnable && mFooter.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs; postInvalidate asks for another
		// frame, which calls computeScroll again until it finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeader.setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooter.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
