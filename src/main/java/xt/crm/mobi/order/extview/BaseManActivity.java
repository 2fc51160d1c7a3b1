/*
 * Never stays on screen: setContent sets its layout, stores once = 1 if it is still 0, jumps to
 * SerachCustPage with the start animation, and finishes itself.
 */
package xt.crm.mobi.order.extview;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.SerachCustPage;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.BaseSP;

/**
 * 首次使用（once==0）添加客户之后的返回落脚页：与待建客户页的返回相同，
 * 置 once=1 后进入首页。
 */
public class BaseManActivity extends BaseActivity {

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.baseman);
		BaseSP Bsp = new BaseSP(ctrler);
		if (Bsp.once == 0) {
			// The flag is written only while it is 0, so later visits leave the stored value
			// untouched.
			Bsp.set("once", 1);
		}
		ctrler.jumpTo(SerachCustPage.class);
		Anim.activityStar(ctrler);
		finish();
	}
}
