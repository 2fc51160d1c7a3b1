/*
 * Wraps the inflated header layout in a container whose height XListView sets directly, so the
 * header shows only as much as has been pulled. setState switches between arrow-with-hint and the
 * progress bar, and remembers the last state so the arrow animates only when moving into or out of
 * READY. getContentHeight gives the full height of the inner content, which XListView uses as its
 * refresh threshold.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import xt.crm.mobi.order.R;

/**
 * XListView 的下拉头（R.layout.xlistview_header）：露出的高度随手指变化，
 * 依状态显示"下拉刷新"、"松开刷新"或正在加载。
 */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private LinearLayout container;
	private View content;
	private ImageView arrowIv;
	private ProgressBar progressBar;
	private TextView hintTv;
	private TextView timeTv;
	/**
	 * The previous state, which setState reads to decide whether to animate the arrow.
	 */
	private int state = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header,
				null);
		// 外层高度从 0 开始，内容靠底，下拉时从下往上露出
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		content = findViewById(R.id.xlistview_header_content);
		arrowIv = (ImageView) findViewById(R.id.xlistview_header_arrow);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		hintTv = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		timeTv = (TextView) findViewById(R.id.xlistview_header_time);
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		switch (state) {
		case STATE_NORMAL:
			arrowIv.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			// Coming back from READY, the arrow turns from 180 to 0 over 180 ms; from any other
			// state it snaps to 0, for example after a refresh.
			if (this.state == STATE_READY) {
				arrowIv.animate().rotation(0).setDuration(180).start();
			} else {
				arrowIv.setRotation(0);
			}
			hintTv.setText("下拉刷新");
			break;
		case STATE_READY:
			arrowIv.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			// updateHeaderHeight calls setState on every move, so only the first READY call starts
			// the rotation and later calls leave it alone.
			if (this.state != STATE_READY) {
				arrowIv.animate().rotation(180).setDuration(180).start();
			}
			hintTv.setText("松开刷新数据");
			break;
		case STATE_REFRESHING:
			arrowIv.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			hintTv.setText("正在加载...");
			break;
		}
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setVisibleHeight(int height) {
		// Negative heights are clamped, so a fast upward drag stops at 0 instead of producing an
		// invalid height.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the height set in the layout params, not a measured height, so it is 0 from
		// construction until a pull sets it.
		return container.getLayoutParams().height;
	}

	/** 内容全部露出所需的高度 */
	public int getContentHeight() {
		// This is a measured height, so it is 0 until the content has been through a layout pass.
		return content.getHeight();
	}

	public void setRefreshTime(String time) {
		timeTv.setText(time);
	}
}
