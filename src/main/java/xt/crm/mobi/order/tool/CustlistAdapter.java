/*
 * Binds customer list rows with SimpleAdapter, then attaches click behaviour using the customer id
 * shown in each row. The star label toggles the customer's star flag through CustDAO. Tapping the
 * name or the row opens CustView for that customer through the controller. Tapping the phone
 * offers a call or an SMS through controller actions. The star and open handlers load the customer
 * from CustDAO at click time, so they act on stored data rather than on the row's bound values.
 */
package xt.crm.mobi.order.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.CustDAO;

public class CustlistAdapter extends SimpleAdapter{

	Ctrler ctrler = Ctrler.getInstance(null);
	
	public CustlistAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tid = (TextView) view.findViewById(R.id.id);
		// The id view must hold an integer, or valueOf throws NumberFormatException.
		final int id = Integer.valueOf(tid.getText().toString());
		final CustDAO cudao = new CustDAO(ctrler.getCurrentActivity());
		cudao.loadData(id);
		final TextView star = (TextView) view.findViewById(R.id.star);
		View.OnClickListener starLaListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Flips 0 to 1 and anything else to 0 on a freshly loaded copy, then saves it;
				 // for example star 0 becomes 1 and the label shows ★.
				 cudao.loadData(id);
				 Customer stored = (Customer) cudao.vo;
				 stored.star = stored.star == 0 ? 1 : 0;
				 cudao.modi(stored);
				 // The static CustDAO.wars is read as the outcome of modi: when it is empty the
				 // label is updated, otherwise its first message is shown and the label stays.
				 if (CustDAO.wars.size() == 0) {
					 star.setText(stored.star == 0 ? "☆" : "★");
				 } else {
					 Toast.makeText(ctrler.getCurrentActivity(), CustDAO.wars.get(0), Toast.LENGTH_LONG).show();
				 }
			}
		};
		star.setOnClickListener(starLaListener);
		LinearLayout starla = (LinearLayout) view.findViewById(R.id.starla);
		starla.setOnClickListener(starLaListener);
		TextView tname1 = (TextView) view.findViewById(R.id.tvxing);
		tname1.setOnClickListener(dropCustviewListener(id));
		final TextView ttel = (TextView) view.findViewById(R.id.tel);
		// The tel view is optional in row layouts, so the listener is attached only when it is
		// present.
		if (ttel != null) {
			ttel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(Ctrler.currentActivity)
					.setIcon(null)
					.setTitle("请选择")
					.setPositiveButton("拔号",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ctrler.doAction(
											"order.action.doCallPhone",
											ttel.getText().toString().trim());
								}
							})
					.setNegativeButton("短信",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The SMS body comes from the mb_sms preference, defaulting to
									// empty.
									ctrler.doAction(
											"order.action.doSendSms",
											ttel.getText().toString().trim(),
											ctrler.sp.getString("mb_sms",
													""));
								}
							}).create().show();
				}
			});
		}
		view.setOnClickListener(dropCustviewListener(id));
		return view;
	}

	/**
	 * Loads the customer when the tap happens, using Ctrler.currentContext, and hands the Customer
	 * to dropTo so CustView opens for it.
	 */
	public View.OnClickListener dropCustviewListener(final int id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustDAO cudao = new CustDAO(Ctrler.currentContext);
				cudao.loadData(id);
				Customer cu = (Customer) cudao.vo;
				ctrler.dropTo(CustView.class, cu);
			}
		};
	}
	
}
