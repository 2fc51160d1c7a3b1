/*
 * Shows a dialog to add or edit a Memday for the customer held in CustView.customer. dialog() must
 * run first: it inflates and wires the views, sizes the window, seeds the date with today, then
 * calls init, which starts blank or loads the passed Memday. The name comes either from one of two
 * preset NewButtons, tracked by tag, or from free text in memEt, and setNewButton and the text
 * watcher keep the two exclusive. Saving sends add with a fresh Memday from getDate, or update of
 * the passed one after updateMemD, through Ctrler with the given handler.
 */
package xt.crm.mobi.order.extview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.TimeUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.v.extview.NewButton;

public class MemDg implements View.OnClickListener {
	private Dialog dialog;
	private Context context;
	private NewButton callEdNb;
	private NewButton callIngNb;
	private NewButton[] arrNb;
	private Button saveBt;
	private ImageView closeIv;
	private EditText memEt;
	private RadioGroup reRg;
	private RadioButton yearRb;
	private RadioButton monthRb;
	private TextView dateTv;
	private int mYear;
	private int mMonth;
	private int mDay;
	private Calendar c = null;
	/**
	 * -1 means no preset is chosen and memEt supplies the name; 0 selects arrNb[0] (callIngNb) and
	 * 1 selects arrNb[1] (callEdNb).
	 */
	private int tag = -1;// 标示按下按钮值
	private Handler handler;
	/**
	 * Null means a new record is added; non-null means this object is changed in place and sent
	 * with the update action.
	 */
	private Memday mem;// 在用户界面传过来进行修改

	public MemDg(Context context, Handler handler, Memday mem) {
		this.context = context;
		this.handler = handler;
		this.mem = mem;
	}

	public void dialog() {
		// 获取memadddg布局用来转换成view添加到dialog当中去
		View DialogView = LayoutInflater.from(context).inflate(
				R.layout.memadddg, null);
		findView(DialogView);
		dialog = new Dialog(context, R.style.bklistDialog);
		dialog.setContentView(DialogView);
		// 设置宽度
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		// Window width is 90% of the display width, e.g. 720 px gives 648 after the int cast.
		p.width = (int) (d.getWidth() * 0.90);
		p.alpha = 1f;
		p.dimAmount = 0.8f;
		dialog.getWindow().setAttributes(p);
		dialog.show();
		// Today's date fills the fields that setTime and the picker need; init then replaces it
		// with the record's date when editing.
		c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		init();
	}

	public void init() {
		// 用户从新建日期界面来
		if (mem == null) {
			setTime();
			yearRb.setChecked(true);
			arrNb[0].setBackg(R.color.stdgdragb);
			arrNb[1].setBackg(R.color.stdgdragb);
		} else {
			mYear = mem.y;
			mMonth = mem.m;
			mDay = mem.d;
			setTime();
			if (mem.ftype == 1) {
				yearRb.setChecked(true);
			} else {
				monthRb.setChecked(true);
			}
			// A name equal to one of the two preset labels selects that button; any other name
			// goes into the text box with tag left at -1.
			if (mem.mdname.equals("生日")) {
				setNewButton(1);
			} else if (mem.mdname.equals("结婚")) {
				setNewButton(0);
			} else {
				tag = -1;
				memEt.setText(mem.mdname);
			}

		}
		listener();
	}

	// 监听类型编辑框
	public void listener() {
		memEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				System.out.println(str);
				if (str.length() != 0) {
					tag = -1;
					setNewButton(tag);
				}
			}
		});

	}

	public void findView(View DialogView) {

		callEdNb = (NewButton) DialogView.findViewById(R.id.actDgCallEd);
		callIngNb = (NewButton) DialogView.findViewById(R.id.actDgCallIng);
		// This order fixes the tag mapping that onClick and init rely on: index 0 is callIngNb and
		// index 1 is callEdNb.
		arrNb = new NewButton[] { callIngNb, callEdNb };
		saveBt = (Button) DialogView.findViewById(R.id.actDgSaveBt);
		closeIv = (ImageView) DialogView.findViewById(R.id.actDgCloseIv);
		memEt = (EditText) DialogView.findViewById(R.id.memdgEt);
		closeIv = (ImageView) DialogView.findViewById(R.id.actDgCloseIv);

		reRg = (RadioGroup) DialogView.findViewById(R.id.reMeRg);
		yearRb = (RadioButton) DialogView.findViewById(R.id.yearMeRb);
		monthRb = (RadioButton) DialogView.findViewById(R.id.monthMeRb);

		dateTv = (TextView) DialogView.findViewById(R.id.showdateMeEt);
		closeIv.setOnClickListener(this);

		callEdNb.setOnClickListener(this);
		callIngNb.setOnClickListener(this);
		saveBt.setOnClickListener(this);
		closeIv.setOnClickListener(this);

		dateTv.setOnClickListener(this);

		callEdNb.setInfo("生日", R.drawable.jinianri_sr);
		callIngNb.setInfo("结婚", R.drawable.jinianri_zs);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actDgCloseIv:
			dialog.dismiss();
			break;
		case R.id.actDgCallIng:
			setNewButton(0);
			break;
		case R.id.actDgCallEd:
			setNewButton(1);
			break;
		case R.id.showdateMeEt:
			setDate();
			break;
		case R.id.actDgSaveBt:
			// 用这个类是从新建界面过来的
			if (mem == null) {
				if (tag == -1) {
					if (!memEt.getText().toString().equals("")) {
						Ctrler.getInstance(null)
								.doAction(
										"order.action.doMemoday",
										"add",
										getDate(memEt.getText().toString()
												.trim()), handler,
										CustView.customer.id);
						dialog.dismiss();
						Toast.makeText(context, "保存成功", 3000).show();
					} else {
						Toast.makeText(context, "请选择，或者输入", 3000).show();
					}
				} else {
					System.out.println(tag + "  ");
					System.out.println(arrNb[tag].getText());
					Ctrler.getInstance(null).doAction("order.action.doMemoday",
							"add", getDate(arrNb[tag].getText()), handler,
							CustView.customer.id);
					Toast.makeText(context, "保存成功", 3000).show();
					dialog.dismiss();
				}
			} else {// 在修改
				// Editing writes the new values into mem before sending update, so the caller's
				// Memday object changes as well.
				if (tag == -1) {
					if (!memEt.getText().toString().equals("")) {
						updateMemD(memEt.getText().toString().trim());
						Ctrler.getInstance(null).doAction(
								"order.action.doMemoday", "update", mem,
								handler, CustView.customer.id);
						Toast.makeText(context, "保存成功", 3000).show();
						dialog.dismiss();
					} else {
						Toast.makeText(context, "请选择，或者输入", 3000).show();
					}
				} else {
					updateMemD(arrNb[tag].getText());
					Ctrler.getInstance(null).doAction("order.action.doMemoday",
							"update", mem, handler, CustView.customer.id);
					Toast.makeText(context, "保存成功", 3000).show();
					dialog.dismiss();
				}
			}

			break;

		}

	}

	// 更新纪念日
	public void updateMemD(String mdname) {
		mem.mdname = mdname;
		mem.y = mYear;
		mem.m = mMonth;
		mem.d = mDay;
		// memst is year-month-day with a one-based, zero-padded month and day: mMonth 8 and mDay 3
		// give Y-09-03 for year Y.
		mem.memst = mYear
				+ "-"
				+ ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				+ "-" + (mDay < 10 ? "0" + mDay : mDay);
		// ftype is 1 when yearRb is checked and 2 otherwise; init reads it back the same way to
		// pick the radio button.
		if (yearRb.isChecked()) {
			mem.ftype = 1;
		} else {
			mem.ftype = 2;
		}
	}

	private void setDate() {
		// The picker opens at the current fields. Only its set callback stores new values and
		// refreshes dateTv, so a cancelled picker changes nothing.
		Dialog dialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						mYear = year;
						mMonth = month;
						mDay = dayOfMonth;
						setTime();
					}
				}, mYear, mMonth, mDay);
		dialog.show();
	}

	public void setTime() {

		// Uses the same padded format as memst, followed by the weekday text TimeUtil.getWeek
		// returns for that string.
		String date = mYear
				+ "-"
				+ ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				+ "-" + (mDay < 10 ? "0" + mDay : mDay);
		String week = TimeUtil.getWeek(date);

		dateTv.setText(date + "  " + week);
	}

	/**
	 * Toggles the preset choice: picking the already selected button deselects it and sets
	 * this.tag to -1, while picking the other highlights it, stores its index and empties memEt.
	 * Every other button is reset. Example: with tag 0, setNewButton(1) resets button 0,
	 * highlights 1 and makes tag 1; calling it again resets button 1 and makes tag -1.
	 */
	public void setNewButton(int tag) {

		System.out.println("---------" + tag);

		for (int i = 0; i < arrNb.length; i++) {
			if (i == tag) {
				if (this.tag == tag) {
					arrNb[i].setView(R.color.actdgbttv, 14);
					arrNb[i].setBackg(R.color.stdgdragb);
					this.tag = -1;
				} else {
					arrNb[tag].setView(R.color.contactview, 14);
					arrNb[i].setBackg(R.color.actdgbtbg);
					this.tag = tag;
					memEt.setText("");
				}
			} else {
				System.out.println(tag);
				arrNb[i].setView(R.color.actdgbttv, 14);

				arrNb[i].setBackg(R.color.stdgdragb);
			}
		}
	}

	/**
	 * Builds a fresh record for the add action from the date fields, the radio choice and
	 * CustView.customer, with status 1 and the remaining numbers and strings at zero or empty.
	 * memst uses the same padded format as updateMemD.
	 */
	public Memday getDate(String text) {
		Memday memoday = new Memday();
		memoday.y = mYear;
		memoday.m = mMonth;
		memoday.d = mDay;
		memoday.mdname = text;
		if (yearRb.isChecked()) {
			memoday.ftype = 1;
		} else {
			memoday.ftype = 2;
		}
		memoday.mtype = 0;
		System.out.println(CustView.customer.id);
		memoday.cu_id = CustView.customer.id;
		// 表示有效状态
		memoday.status = 1;
		memoday.scolevel = 0;
		memoday.memst = mYear
				+ "-"
				+ ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				+ "-" + (mDay < 10 ? "0" + mDay : mDay);
		System.out.println(memoday.memst);
		memoday.af = "";
		memoday.log = "";
		memoday.mst = 0;
		memoday.mstat = 0;
		memoday.df = 0;
		memoday.sid = 0;
		memoday.astat = 0;
		return memoday;
	}
}
