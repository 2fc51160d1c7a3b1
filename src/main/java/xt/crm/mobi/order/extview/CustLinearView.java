/*
 * One row of the customer list. CustLiear's adapter calls setText for each position. That call
 * stores the customer for the call and SMS buttons and fills the texts from the customer and from
 * its custlit entry. The two button listeners are set once in the constructor and read whichever
 * customer was set last, so after recycling they act on the row's current customer.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Map;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.TimeUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.FildFunc;
import xt.crm.mobi.order.tool.PhotoCompress;
import xt.crm.mobi.v.extview.CircleImageView;

/**
 * 客户列表（CustLiear）的一行：头像、姓名、公司职务、星标、待办与最近往来，可直接拨号、发短信。
 */
public class CustLinearView extends LinearLayout {
	private Ctrler ctrler;
	private CircleImageView photoIv;
	private TextView nameTv;
	private TextView comTv;
	private TextView jobTv;
	private TextView starTv;
	private TextView actionTv;
	private TextView actionTimeTv;
	private TextView hisTv;
	private TextView hisTimeTv;
	private ImageView phoneIv;
	private ImageView smsIv;
	/**
	 * Set by setText; the buttons read it, so setText must run before they can be tapped.
	 */
	private Customer customer;

	public CustLinearView(Context context) {
		this(context, null);
	}

	public CustLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctrler = Ctrler.getInstance(context);
		LayoutInflater.from(context).inflate(R.layout.custlinearlv, this, true);
		photoIv = (CircleImageView) findViewById(R.id.custLvPhotoIv);
		nameTv = (TextView) findViewById(R.id.custLvNameTv);
		comTv = (TextView) findViewById(R.id.custLvComTv);
		jobTv = (TextView) findViewById(R.id.custLvJobTv);
		starTv = (TextView) findViewById(R.id.custLvStarTv);
		actionTv = (TextView) findViewById(R.id.custLvActionTv);
		actionTimeTv = (TextView) findViewById(R.id.custLvActionTimeTv);
		hisTv = (TextView) findViewById(R.id.custLvHisTv);
		hisTimeTv = (TextView) findViewById(R.id.custvLvHisTimeTv);
		phoneIv = (ImageView) findViewById(R.id.custLvPhoneIv);
		smsIv = (ImageView) findViewById(R.id.custLvSmsIv);

		phoneIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = getPhone();
				// With no number in any field nothing is dialled.
				if (!tel.equals("")) {
					ctrler.doAction("order.action.doCallPhone", tel);
				}
			}
		});
		smsIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = getPhone();
				if (!tel.equals("")) {
					// Sends the SMS template saved under "mb_sms" in preferences, or an empty text
					// if none was saved.
					ctrler.doAction("order.action.doSendSms", tel,
							ctrler.sp.getString("mb_sms", ""));
				}
			}
		});
	}

	/** 第一个不为空的号码：mphone1、mphone2、tel */
	private String getPhone() {
		// Each lookup goes through FildFunc.showFilter; an empty result falls through to the next
		// field.
		String tel = FildFunc.showFilter(customer, "mphone1", 0);
		if (tel.length() == 0)
			tel = FildFunc.showFilter(customer, "mphone2", 0);
		if (tel.length() == 0)
			tel = FildFunc.showFilter(customer, "tel", 0);
		return tel;
	}

	/**
	 * map 是 custlit 中该客户的一项（ActionService.querycu_idlimt）："action" 为最新的待办，
	 * "history" 为最近一条已完成的往来，二者都可能为 null。
	 */
	public void setText(Customer cust, Map<String, Object> map) {
		customer = cust;
		nameTv.setText(FildFunc.showFilter(cust, "name", 0));
		comTv.setText(FildFunc.showFilter(cust, "com", 0));
		jobTv.setText(FildFunc.showFilter(cust, "headship", 0));
		// Any non-zero star value shows the star mark.
		starTv.setText(cust.star == 0 ? "" : "★");
		PhotoCompress.setPhoto(cust.af, photoIv);

		// Cleared first because the row is reused; a customer without action or history would
		// otherwise show the previous customer's lines.
		actionTv.setText("");
		actionTimeTv.setText("");
		hisTv.setText("");
		hisTimeTv.setText("");
		if (map == null) {
			return;
		}
		Action act = (Action) map.get("action");
		if (act != null) {
			actionTv.setText(act.title
					+ (act.memo != null && !act.memo.equals("") ? "/" + act.memo : ""));
			actionTimeTv.setText(getDay(act.st1));
		}
		Action his = (Action) map.get("history");
		if (his != null) {
			// 通话类（type 1-5）显示号码，其余显示内容
			if (his.type <= 5) {
				hisTv.setText(his.title + "/" + his.telnum);
			} else {
				hisTv.setText(his.title
						+ (his.memo != null && !his.memo.equals("") ? "/" + his.memo : ""));
			}
			hisTimeTv.setText(getDay(his.st1));
		}
	}

	/** st1 为秒，显示为 "今天"、"N天前" 之类 */
	private String getDay(String st1) {
		if (st1 == null || st1.equals("")) {
			return "";
		}
		// st1 in seconds is multiplied by 1000 for DateFormat. The yyyy-MM-dd result is then cut
		// at fixed offsets: 0-4 is the year, 5-7 the month and 8 to the end the day.
		String time = TimeUtil.DateFormat("yyyy-MM-dd", (Long.parseLong(st1) * 1000) + "");
		try {
			return TimeUtil.getBwttunDay(Integer.parseInt(time.substring(0, 4)),
					Integer.parseInt(time.substring(5, 7)),
					Integer.parseInt(time.substring(8)), 1, 0);
		} catch (ParseException e) {
			// On a ParseException from getBwttunDay the time text is left empty.
			e.printStackTrace();
		}
		return "";
	}
}
