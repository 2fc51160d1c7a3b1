/*
 * Binds list rows that each hold up to two customers, with ids in R.id.id and R.id.id2, and
 * attaches star, name and row click handlers for each slot. Star labels start from the stored star
 * flag and are toggled through CustDAO. Name and row taps open CustView via dropCustviewListener.
 * One CustDAO instance serves both slots, so each star handler reloads its own id before reading
 * vo. An empty id2 marks a row with only one customer, and that slot's handlers and background are
 * cleared.
 */
package xt.crm.mobi.order.tool;

import android.content.Context;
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

public class CustlistBlAdapter extends SimpleAdapter {

	Ctrler ctrler = Ctrler.getInstance(null);

	public CustlistBlAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tid = (TextView) view.findViewById(R.id.id);
		// Parses the first slot's id; text that is not an integer throws NumberFormatException.
		final int loadId = Integer.valueOf(tid.getText().toString());
		final CustDAO cudao = new CustDAO(ctrler.getCurrentActivity());
		cudao.loadData(loadId);
		Customer customer1 = (Customer) cudao.vo;
		final TextView star = (TextView) view.findViewById(R.id.star1);
		// ☆ marks star 0 and ★ any other value.
		star.setText(customer1.star == 0 ? "☆" : "★");

		System.out.println("--------1------------  " + customer1.star);
		View.OnClickListener starLaListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reload is needed because the shared cudao.vo may hold the second customer
				// after getView or after another click.
				cudao.loadData(loadId);
				Customer stored1 = (Customer) cudao.vo;
				System.out.println("---------tt-----------  " + stored1.star);
				// Flips 0 to 1 and anything else to 0. The label changes only if CustDAO.wars is
				// empty after modi; otherwise its first message is toasted.
				stored1.star = stored1.star == 0 ? 1 : 0;
				cudao.modi(stored1);
				if (CustDAO.wars.size() == 0) {
					star.setText(stored1.star == 0 ? "☆" : "★");
					System.out.println("-------jj-------------  " + stored1.star);
				} else {
					Toast.makeText(ctrler.getCurrentActivity(),
							CustDAO.wars.get(0), Toast.LENGTH_LONG).show();
				}
			}
		};
		TextView tname1 = (TextView) view.findViewById(R.id.tvxing);
		tname1.setOnClickListener(dropCustviewListener(loadId));
		star.setOnClickListener(starLaListener);
		LinearLayout starla1 = (LinearLayout) view.findViewById(R.id.starla1);
		starla1.setOnClickListener(starLaListener);
		LinearLayout custlist1 = (LinearLayout) view
				.findViewById(R.id.custlistLa1);
		custlist1.setOnClickListener(dropCustviewListener(loadId));
		TextView tid2 = (TextView) view.findViewById(R.id.id2);
		// An empty id2 means this row has no second customer.
		if (tid2.getText().toString() != null
				&& !tid2.getText().toString().equals("")) {
			final int loadId2 = Integer.valueOf(tid2.getText().toString());
			cudao.loadData(loadId2);
			Customer customer2 = (Customer) cudao.vo;
			final TextView star2 = (TextView) view.findViewById(R.id.star2);
			star2.setText(customer2.star == 0 ? "☆" : "★");
			System.out.println("-----------2---------  " + customer2.star);
			View.OnClickListener starLaListener2 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same reload as the first slot, here with loadId2, since the first slot's
					// handlers share cudao.
					cudao.loadData(loadId2);
					Customer stored2 = (Customer) cudao.vo;
					System.out.println("-----33---------------  " + stored2.star);
					stored2.star = stored2.star == 0 ? 1 : 0;
					cudao.modi(stored2);
					if (CustDAO.wars.size() == 0) {
						star2.setText(stored2.star == 0 ? "☆" : "★");
						System.out.println("-----ww---------------  " + stored2.star);
					} else {
						Toast.makeText(ctrler.getCurrentActivity(),
								CustDAO.wars.get(0), Toast.LENGTH_LONG).show();
					}
				}
			};
			star2.setOnClickListener(starLaListener2);
			LinearLayout starla2 = (LinearLayout) view
					.findViewById(R.id.starla2);
			starla2.setOnClickListener(starLaListener2);
			TextView tname2 = (TextView) view.findViewById(R.id.tvxing2);
			tname2.setOnClickListener(dropCustviewListener(loadId2));
			LinearLayout custlist2 = (LinearLayout) view
					.findViewById(R.id.custlistLa2);
			custlist2.setOnClickListener(dropCustviewListener(loadId2));
			// The background marks the second slot as filled; the else branch resets it to none
			// for reused rows.
			custlist2.setBackgroundResource(R.drawable.momorialdrabg);
		} else {
			// A reused row may still carry the previous second customer's listeners and style.
			view.findViewById(R.id.star2).setOnClickListener(null);
			view.findViewById(R.id.starla2).setOnClickListener(null);
			view.findViewById(R.id.tvxing2).setOnClickListener(null);
			view.findViewById(R.id.custlistLa2).setOnClickListener(null);
			view.findViewById(R.id.custlistLa2).setBackgroundResource(0);
		}
		return view;
	}

	/**
	 * Loads the customer at click time with Ctrler.currentContext and passes it to dropTo for
	 * CustView.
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
