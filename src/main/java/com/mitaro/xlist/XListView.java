/*
 * Extends ListView with a pull-down header and a pull-up footer whose sizes follow the finger in
 * onTouchEvent(). The header grows through its container's layout height and the footer through
 * its content's bottom margin. On release, crossing a threshold starts a refresh or a load. One
 * Scroller, stepped from computeScroll(), animates the header or footer back. The caller ends each
 * operation with stopRefresh() or stopLoadMore().
 */
package com.mitaro.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.mitaro.kangfulu.R;

/**
 * 下拉刷新、上拉加载的 ListView。自带的下拉头是第 0 行（构造时加入），加载更多的尾部在 setAdapter 时加在最后，
 * 点击尾部由调用者的 OnItemClickListener 处理（位置为 getCount()+头数）。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Drag damping: the header or footer moves one pixel for every 1.8 pixels of finger travel.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_DURATION = 400;

	private IXListViewListener listener;
	private Scroller scroller;
	/**
	 * Tells computeScroll() whether the shared scroller is animating the header height (true) or
	 * the footer margin (false).
	 */
	private boolean scrollBackHeader;
	private float lastY = -1;
	/** What the finger pulls now: 1 the header, 2 the footer, 0 neither. */
	private int pulling;

	private View headerContainer, headerArrow, headerProgress;
	private TextView headerHint, headerTime;
	/**
	 * Height of the header content, read from its layout params rather than measured. It serves
	 * both as the pull threshold and as the height held while refreshing.
	 */
	private int headerHeight;
	private boolean refreshing;

	private View footerView, footerContent, footerProgress;
	private TextView footerHint;
	private boolean pullLoadEnable, pullLoading, footerAdded;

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
		scroller = new Scroller(context, new DecelerateInterpolator());
		LinearLayout header = new LinearLayout(context);
		headerContainer = View.inflate(context, R.layout.xlistview_header, null);
		// The container starts at height 0 inside a wrapper row, so the header takes no space
		// until it is pulled.
		header.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		View content = headerContainer.findViewById(R.id.xlistview_header_content);
		headerHeight = content.getLayoutParams().height;
		headerArrow = headerContainer.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerContainer.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);

		footerView = View.inflate(context, R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the adapter is set, so later setAdapter calls don't add
		// it again.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(false, false);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderState(false);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(false, false);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private int getVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContainer.setLayoutParams(lp);
	}

	private void setHeaderState(boolean ready) {
		headerArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(boolean ready, boolean loading) {
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		footerHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		footerContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!refreshing) {
			setHeaderState(getVisibleHeight() > headerHeight);
		}
		// Keeps the header row at the top of the list while it grows, instead of letting it scroll
		// away.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		// While refreshing, a header at or below its content height is left alone. Only an
		// overpulled header is brought back to that height.
		if (height == 0 || (refreshing && height <= headerHeight)) {
			return;
		}
		int finalHeight = refreshing ? headerHeight : 0;
		scrollBackHeader = true;
		// Example: with headerHeight 60, refreshing, released at 150, the scroller runs from 150
		// by -90 to 60 over 400 ms.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterMargin() + (int) delta;
		if (pullLoadEnable && !pullLoading) {
			setFooterState(margin > PULL_LOAD_MORE_DELTA, false);
		}
		setFooterMargin(margin);
	}

	private void resetFooterHeight() {
		int margin = getFooterMargin();
		if (margin > 0) {
			scrollBackHeader = false;
			scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		pullLoading = true;
		setFooterState(false, true);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN never reached this view, so the first move still has
		// a start point.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Header branch: the header row is on screen and is either already open or being
			// pulled down. For example, 36 px of downward travel grows it by 20 px.
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				pulling = 1;
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && (getFooterMargin() > 0 || deltaY < 0)) {
				pulling = 2;
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Any other action, such as up or cancel, ends the drag and decides what the release
		// triggers.
		default:
			lastY = -1;
			if (pulling == 1) {
				// A refresh starts only if the header was pulled past its content height and no
				// refresh is running. resetHeaderHeight() then settles the header at that height
				// or closes it.
				if (!refreshing && getVisibleHeight() > headerHeight) {
					refreshing = true;
					setHeaderState(false);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (pulling == 2) {
				if (pullLoadEnable && !pullLoading && getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			pulling = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollBackHeader) {
				// Each frame applies the scroller's current value to whichever target
				// scrollBackHeader names, then requests another frame until the scroller finishes.
				setVisibleHeight(scroller.getCurrY());
			} else {
				setFooterMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
