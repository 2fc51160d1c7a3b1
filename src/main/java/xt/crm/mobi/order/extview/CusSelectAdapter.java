/*
 * Shows a multi-select list of customers to send to by SMS or by email. The constructor keeps only
 * the customers that have something to send to. Each row's selected state is kept in the static
 * CusSelect.relectMap, not in the adapter, so selections survive row recycling and CusSelect can
 * read them.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.CusSelect;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.v.extview.UserSetCustView;

/**
 * 名片短信/邮件的客户多选列表：每行一个客户，短信时显示两个手机号，邮件时显示邮箱；
 * 点一下选中（记入 CusSelect.relectMap，键为客户 id），再点取消。
 */
public class CusSelectAdapter extends BaseAdapter {
	private Context context;
	private List<Customer> list;
	private boolean isSms;
	/**
	 * Six avatar drawables, given to rows by position in turn.
	 */
	private int[] image;

	public CusSelectAdapter(Context context, List<Customer> list, boolean isSms) {
		this.context = context;
		// 短信列出有手机号的客户，邮件列出有邮箱的
		this.list = new ArrayList<Customer>();
		for (Customer c : list) {
			// For SMS either mobile number is enough; for email only the email field counts. The
			// list passed in is not modified.
			if (isSms ? !TextUtils.isEmpty(c.mphone1) || !TextUtils.isEmpty(c.mphone2) : !TextUtils.isEmpty(c.email)) {
				this.list.add(c);
			}
		}
		this.isSms = isSms;
		image = new int[] { R.drawable.tx_01, R.drawable.tx_02,
				R.drawable.tx_03, R.drawable.tx_04, R.drawable.tx_05,
				R.drawable.tx_06 };
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the filtered list, not the customer id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.usersetcustviewlist, null);
		}
		// The same row view is reused for other customers, so every field below is set on each
		// call, including clearing the second line for email.
		final UserSetCustView cv = (UserSetCustView) convertView
				.findViewById(R.id.myContactView1);
		final Customer c = list.get(position);
		cv.getNameTv().setText(c.name);
		cv.getComTv().setText(c.com);
		if (isSms) {
			cv.getPhoneTv().setText(c.mphone1);
			cv.getTelTv().setText(c.mphone2);
		} else {
			cv.getPhoneTv().setText(c.email);
			cv.getTelTv().setText("");
		}
		// Cycles through the six avatars: position 7 gives 7 % 6 = 1, the second drawable.
		cv.getPhotoIv().setBackgroundResource(image[position % 6]);
		// 选中状态存在 CusSelect.relectMap 里，复用的行按它恢复
		cv.setBackgroundResource(CusSelect.relectMap.get(c.id) != null ? R.drawable.contactselectdra
				: R.drawable.contactselectdrafalse);
		// A new listener is set on each call so it captures this row's current customer c. The
		// background is changed on v directly because updating the map alone does not redraw the
		// row.
		cv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CusSelect.relectMap.get(c.id) == null) {
					CusSelect.relectMap.put(c.id, c);
					v.setBackgroundResource(R.drawable.contactselectdra);
				} else {
					CusSelect.relectMap.remove(c.id);
					v.setBackgroundResource(R.drawable.contactselectdrafalse);
				}
			}
		});
		return convertView;
	}
}
