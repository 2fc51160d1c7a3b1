/*
 * Shows a dialog where the user picks a level from 1 to 10 and one of five type buttons for a
 * customer. On confirmation it writes the type's text to customer.targ2 and the level times ten to
 * customer.hold, then dispatches an update_targ action through Ctrler with the caller's handler.
 * dialog() inflates the layout and has findView bind every button and the shared click listener.
 * It then sizes and shows the window and attaches the level listeners. Level taps go to setcheck,
 * while type, confirm and cancel taps go to onClick, which uses setTarg to highlight the chosen
 * type.
 */
package xt.crm.mobi.order.extview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;

public class StarDg implements View.OnClickListener {
	private Context context;
	private Dialog dialog;

	private Button radioTvDg1;
	private Button radioTvDg2;
	private Button radioTvDg3;
	private Button radioTvDg4;
	private Button radioTvDg5;
	private Button radioTvDg6;
	private Button radioTvDg7;
	private Button radioTvDg8;
	private Button radioTvDg9;
	private Button radioTvDg10;
	private Button[] tv;
	private Button qyBt;
	private Button rmBt;
	private Button xsBt;
	private Button cmBt;
	private Button qtBt;
	private Button[] typeBts;
	private Button yesBt;
	private Button noBt;
	private Button closeBt;

	private Customer customer;
	private Handler handler;
	private boolean[] typeChosen;
	/**
	 * Selected level, 1 to 10; it starts at 1, so confirming without tapping a level stores hold
	 * 10.
	 */
	private int bt = 1;
	private int tg = 0;
	/**
	 * Trimmed text of the chosen type button; it stays empty until a type is tapped, and the
	 * confirm branch will not save while it is blank.
	 */
	private String targ = "";

	public StarDg(Context context, Customer customer, Handler handler) {
		this.context = context;
		this.customer = customer;
		this.handler = handler;
	}

	public void dialog() {
		View DialogView = LayoutInflater.from(context).inflate(
				R.layout.stardialog, null);
		findView(DialogView);
		dialog = new Dialog(context, R.style.bklistDialog);
		dialog.setContentView(DialogView);

		// Casts context to Activity, so the constructor must receive an Activity context or this
		// line throws ClassCastException; the dialog takes 90% of the display width, e.g. 1080 px
		// gives 972.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		p.width = (int) (d.getWidth() * 0.9);
		p.alpha = 1.0f;
		p.dimAmount = 0.8f;
		dialog.getWindow().setAttributes(p);
		dialog.show();

		// Each level button sets bt to its 1-based position and repaints all ten through setcheck;
		// no level is highlighted before the first tap.
		radioTvDg1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt = 1;
				setcheck(bt, tv);
			}
		});

		radioTvDg2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt = 2;
				setcheck(bt, tv);
			}
		});

		radioTvDg3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt = 3;
				setcheck(bt, tv);
			}
		});

		radioTvDg4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt = 4;
				setcheck(bt, tv);
			}
		});

		radioTvDg5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt = 5;
				setcheck(bt, tv);
			}
		});

		radioTvDg6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt = 6;
				setcheck(bt, tv);
			}
		});

		radioTvDg7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt = 7;
				setcheck(bt, tv);
			}
		});

		radioTvDg8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt = 8;
				setcheck(bt, tv);
			}
		});

		radioTvDg9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt = 9;
				setcheck(bt, tv);
			}
		});

		radioTvDg10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt = 10;
				setcheck(bt, tv);
			}
		});
		System.out.println("--------------   " + bt);
	}

	/**
	 * Must run before dialog() attaches listeners, since it fills the button fields they use. The
	 * order of tv defines level positions 1 to 10, and the order of typeBts must match the 0 to 4
	 * indices that onClick passes to setTarg.
	 */
	public void findView(View DialogView) {
		radioTvDg1 = (Button) DialogView.findViewById(R.id.xingbiaodialog1);
		radioTvDg2 = (Button) DialogView.findViewById(R.id.xingbiaodialog2);
		radioTvDg3 = (Button) DialogView.findViewById(R.id.xingbiaodialog3);
		radioTvDg4 = (Button) DialogView.findViewById(R.id.xingbiaodialog4);
		radioTvDg5 = (Button) DialogView.findViewById(R.id.xingbiaodialog5);
		radioTvDg6 = (Button) DialogView.findViewById(R.id.xingbiaodialog6);
		radioTvDg7 = (Button) DialogView.findViewById(R.id.xingbiaodialog7);
		radioTvDg8 = (Button) DialogView.findViewById(R.id.xingbiaodialog8);
		radioTvDg9 = (Button) DialogView.findViewById(R.id.xingbiaodialog9);
		radioTvDg10 = (Button) DialogView.findViewById(R.id.xingbiaodialog10);
		tv = new Button[] { radioTvDg1, radioTvDg2, radioTvDg3, radioTvDg4,
				radioTvDg5, radioTvDg6, radioTvDg7, radioTvDg8, radioTvDg9,
				radioTvDg10 };
		qyBt = (Button) DialogView.findViewById(R.id.dgStarQyBt);
		qtBt = (Button) DialogView.findViewById(R.id.dgStarQtBt);
		cmBt = (Button) DialogView.findViewById(R.id.dgStarCmBt);
		rmBt = (Button) DialogView.findViewById(R.id.dgStarRmBt);
		xsBt = (Button) DialogView.findViewById(R.id.dgStarXsBt);
		typeBts = new Button[] { qyBt, rmBt, xsBt, cmBt, qtBt };
		// One flag per entry in typeBts, same indices; true marks the type currently highlighted.
		typeChosen = new boolean[5];
		yesBt = (Button) DialogView.findViewById(R.id.dgStarYes);
		noBt = (Button) DialogView.findViewById(R.id.dgStarNo);
		closeBt = (Button) DialogView.findViewById(R.id.stDgCloseBt);
		qyBt.setOnClickListener(this);
		qtBt.setOnClickListener(this);
		cmBt.setOnClickListener(this);
		rmBt.setOnClickListener(this);
		xsBt.setOnClickListener(this);
		rmBt.setOnClickListener(this);
		yesBt.setOnClickListener(this);
		noBt.setOnClickListener(this);
		closeBt.setOnClickListener(this);

	}

	/**
	 * index is 1-based: button i is highlighted when i equals index minus 1, and every other
	 * button gets the normal style; an index outside 1 to 10 leaves all ten unhighlighted.
	 */
	public void setcheck(int index, Button[] tv) {
		for (int i = 0; i < tv.length; i++) {
			if (i == index - 1) {
				tv[i].setTextColor(context.getResources().getColor(
						R.color.contactview));
				tv[i].setBackgroundResource(R.drawable.mubiao_bg_hover);
			} else {
				tv[i].setBackgroundResource(R.drawable.mubiao_bg);
				tv[i].setTextColor(context.getResources().getColor(
						R.color.stdgbttv));

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The five type cases map to typeBts positions 0 to 4 in the same order as the array built
		// in findView.
		case R.id.dgStarQyBt:
			setTarg(0);

			break;

		case R.id.dgStarRmBt:
			setTarg(1);

			break;

		case R.id.dgStarXsBt:
			setTarg(2);

			break;

		case R.id.dgStarCmBt:
			setTarg(3);

			break;
		case R.id.dgStarQtBt:
			setTarg(4);

			break;
		// 目标确认
		case R.id.dgStarYes:
			// A blank targ means no type was chosen, so only a prompt is shown and the dialog
			// stays open. hold is the level times ten, e.g. level 7 stores 70.
			if (!targ.trim().equals("")) {
				customer.targ2 = targ;
				customer.hold=bt*10;
				Ctrler.getInstance(null).doAction("order.action.doCustomer",
						"update_targ", customer, handler);
				Toast.makeText(context, "设置成功", 3000).show();
				dialog.dismiss();
			} else {
				Toast.makeText(context, "请选择类型", 3000).show();
			}

			break;

		// Cancel and the close button share one branch and dismiss without touching the customer.
		case R.id.dgStarNo:
		case R.id.stDgCloseBt:
			dialog.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * Single selection: when pos is not already chosen, the loop marks it true with the highlight
	 * colors and clears the flag and style on every other index. Tapping the chosen type again
	 * skips the restyle, but either way targ is reread from that button's trimmed text.
	 */
	public void setTarg(int pos) {
		if (!typeChosen[pos]) {

			for (int i = 0; i < typeChosen.length; i++) {
				if (i == pos) {
					typeChosen[pos] = true;
					typeBts[pos].setTextColor(context.getResources().getColor(
							R.color.contactviewname));
					typeBts[pos].setBackgroundColor(context.getResources()
							.getColor(R.color.stdgbtbg));
				} else {
					typeBts[i].setTextColor(context.getResources().getColor(
							R.color.stdgbttv));
					typeBts[i].setBackgroundColor(context.getResources().getColor(
							R.color.contactview));
					typeChosen[i] = false;
				}
			}

		}
		targ = typeBts[pos].getText().toString().trim();
	}
}
