/*
 * Wraps the inflated footer layout and uses its inner content view's bottom margin as the pull
 * distance, which XListView grows while dragging and animates back to 0. setState switches between
 * hint text and the progress bar. hide and show set the content height to 0 or wrap-content and
 * leave the margin unchanged.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import xt.crm.mobi.order.R;

/**
 * XListView 的上拉尾（R.layout.xlistview_footer）：上拉时底边距随手指增大，
 * 依状态显示"查看更多"、"松开载入更多"或正在加载。
 */
public class XListViewFooter extends LinearLayout {
	/**
	 * These constants match what XListView passes in; any other value displays as normal.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private View content;
	private ProgressBar progressBar;
	private TextView hintTv;

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, null);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content = findViewById(R.id.xlistview_footer_content);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		hintTv = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		switch (state) {
		case STATE_READY:
			progressBar.setVisibility(View.GONE);
			hintTv.setVisibility(View.VISIBLE);
			hintTv.setText("松开载入更多");
			break;
		case STATE_LOADING:
			progressBar.setVisibility(View.VISIBLE);
			hintTv.setVisibility(View.GONE);
			break;
		// Handles STATE_NORMAL and any unknown value the same way.
		default:
			progressBar.setVisibility(View.GONE);
			hintTv.setVisibility(View.VISIBLE);
			hintTv.setText("查看更多");
			break;
		}
	}

	public void setBottomMargin(int height) {
		// Negative heights are clamped: a margin of 10 moved by -15 ends at 0.
		if (height < 0)
			height = 0;
		// The cast requires content's parent in the layout to be a LinearLayout, because
		// LayoutParams here means LinearLayout.LayoutParams.
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.bottomMargin = height;
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) content.getLayoutParams()).bottomMargin;
	}

	/** 不能上拉加载时收起 */
	public void hide() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		// Only the inner content collapses; the footer view stays in the list and is still counted
		// by getCount().
		lp.height = 0;
		content.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(lp);
	}
}
