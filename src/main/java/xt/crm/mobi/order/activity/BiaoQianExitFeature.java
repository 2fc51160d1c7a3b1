/*
 * Edits the feature part of the shared tag JSON BiaoQianExit.jsonM: two sex tags toggled by
 * tapping, and age, figure, height and complexion chosen with 0-100 seek bars. setContent binds
 * views and listeners in getById before init reads jsonM back into the controls, so restored
 * values pass through the same listeners. Each change is written into jsonM and announced to
 * BiaoQianExit.handler with message what=2. A sex tag is stored under its own label text with the
 * value of sexInd, and at most one of the two is selected at a time, tracked in list.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.tool.Anim;

// 标签弹出框之特征
public class BiaoQianExitFeature extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/* 控件的id变量定义区 */
	private TextView maleTv, femaleTv, ageTv, scTv, sgTv, fsTv;
	private SeekBar ageSb, figureSb, heightSb, complexionSb;
	/* 局部应用变量定义区 */
	static String[] name = new String[] {};
	/**
	 * Selected sex TextViews; init seeds it from jsonM and onClickBt keeps it at zero or one
	 * entry.
	 */
	private List<TextView> list = new ArrayList<TextView>();
	private String[] figureArr = { "骨感", "偏瘦", "适中", "偏胖", "富态" };
	private String[] heightArr = { "矮", "较矮", "适中", "较高", "高" };
	private String[] complexionArr = { "黑", "较黑", "黄", "较白", "白" };
	/**
	 * Value written into jsonM for a selected sex tag, keyed by that tag's label text.
	 */
	private int sexInd = 15;

	@SuppressLint("HandlerLeak")
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.biaoqianexitfeature);
		// Views and seek bar listeners must exist before init, because init sets progress and text
		// on them.
		getById();
		init();
		ctrler.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	/*
	 * ************************************************* 进入时的初始化方法
	 * *************************************************
	 */
	private void init() {
		// A sex tag counts as selected when jsonM holds a non-null entry under its displayed
		// label.
		if (!BiaoQianExit.jsonM.isNull(maleTv.getText().toString())) {
			maleTv.setBackgroundResource(R.drawable.biaoqiantextyes);
			list.add(maleTv);
		}
		if (!BiaoQianExit.jsonM.isNull(femaleTv.getText().toString())) {
			femaleTv.setBackgroundResource(R.drawable.biaoqiantextyes);
			list.add(femaleTv);
		}
		if (!BiaoQianExit.jsonM.isNull("年龄")) {
			try {
				String str[] = BiaoQianExit.jsonM.getString("年龄").split("-");
				// Turns a stored range back into the slider position that produced it: "30-40"
				// gives 30+5 = 35; a range clipped at zero has no from+5 centre, so "0-8" uses 8-5
				// = 3 instead.
				int index = Integer.parseInt(str[0])+5;
				if (Integer.parseInt(str[0]) < 5) {
					index = Integer.parseInt(str[1]) - 5 ;
				}
				// When the value differs, setProgress fires onProgressChanged, which rebuilds the
				// same range text and saves it again.
				ageSb.setProgress(index);
				ageTv.setText(BiaoQianExit.jsonM.getString("年龄"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!BiaoQianExit.jsonM.isNull("年龄")) {
			try {
				String str[] = BiaoQianExit.jsonM.getString("年龄").split("-");
				int index = Integer.parseInt(str[0])+5;
				if (Integer.parseInt(str[0]) < 5) {
					index = Integer.parseInt(str[1]) - 5 ;
				}
				ageSb.setProgress(index);
				ageTv.setText(BiaoQianExit.jsonM.getString("年龄"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setInit(scTv, figureSb, "身材", figureArr);
		setInit(sgTv, heightSb, "身高", heightArr);
		setInit(fsTv, complexionSb, "肤色", complexionArr);
	}

	/*
	 * ************************************************* TextView赋值
	 * *************************************************
	 */
	public void setInit(TextView tv, SeekBar sb, String info, String arr[]) {
		if (!BiaoQianExit.jsonM.isNull(info)) {
			try {
				String str = BiaoQianExit.jsonM.getString(info);
				List<String> arrList = Arrays.asList(arr);
				// Maps a word's position 0-4 to progress 20, 40, 60, 80 or 100, which falls in
				// that word's band in onProgressChanged: "适中" at position 2 gives 60, and 60/25 =
				// 2; a word not in the array gives progress 0.
				int index = (arrList.indexOf(str) + 1) * 20;
				sb.setProgress(index);
				tv.setText(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * ************************************************* 根据id获取控件方法
	 * *************************************************
	 */
	public void getById() {
		/*
		 * 根据R文件的分类根据控件ID获取控件
		 */
		maleTv = (TextView) findViewById(R.id.bqFeBody);
		femaleTv = (TextView) findViewById(R.id.bqFeGriy);
		ageTv = (TextView) findViewById(R.id.bqFeAgeTv);
		scTv = (TextView) findViewById(R.id.bqFeScTv);
		sgTv = (TextView) findViewById(R.id.bqFeSgTv);
		fsTv = (TextView) findViewById(R.id.bqFeFsTv);
		ageSb = (SeekBar) findViewById(R.id.ageSb);
		figureSb = (SeekBar) findViewById(R.id.scSb);
		heightSb = (SeekBar) findViewById(R.id.heightSb);
		complexionSb = (SeekBar) findViewById(R.id.complexionSb);
		/*
		 * 控件的初始化
		 */
		maleTv.setOnClickListener(this);
		femaleTv.setOnClickListener(this);
		setSeekBar(ageSb);
		setSeekBar(figureSb);
		setSeekBar(heightSb);
		setSeekBar(complexionSb);
	}

	/*
	 * ************************************************* SeekBar的初始化方法
	 * *************************************************
	 */
	public void setSeekBar(SeekBar seekBar) {
		// All four bars share the 0-100 scale that init and onProgressChanged rely on.
		seekBar.setMax(100);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(this);
	}

	/*
	 * ************************************************* OnClick事件
	 * *************************************************
	 */

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bqFeBody:
			onClickBt(maleTv);
			break;
		case R.id.bqFeGriy:
			onClickBt(femaleTv);
			break;
		default:
			break;
		}
	}

	/*
	 * ************************************************* 按钮点击
	 * *************************************************
	 */
	public void onClickBt(TextView tv) {
		// With nothing selected the tapped tag is added; tapping the selected tag clears it, and
		// tapping the other one swaps the selection, so both sex keys are never in jsonM together.
		if (list.size() == 0) {
			addJson(tv);
		} else {
			if (list.contains(tv)) {
				delJson(tv);
			} else {
				delJson(list.get(0));
				addJson(tv);
			}
		}
		// The parent is notified after every tap, including one that only deselects.
		sendMess();
	}

	/*
	 * ************************************************* 发送消息通知BiaoQianExit
	 * *************************************************
	 */
	public void sendMess() {
		Message message = new Message();
		message.what = 2;
		// Goes through the static handler of BiaoQianExit, with code 2 for feature changes.
		BiaoQianExit.handler.sendMessage(message);
	}

	/*
	 * ************************************************* Json添加方法
	 * *************************************************
	 */
	public void addJson(TextView tv) {
		System.out.println(BiaoQianExit.jsonM.toString() + " " + list.toString());
		try {
			// The tag joins list before the JSON put.
			list.add(tv);
			tv.setBackgroundResource(R.drawable.biaoqiantextyes);
			BiaoQianExit.jsonM.put(tv.getText().toString(),sexInd+"");
			System.out.println(BiaoQianExit.jsonM.toString() + " " + list.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * ************************************************* Json删除方法
	 * *************************************************
	 */
	public void delJson(TextView tv) {
		System.out.println(BiaoQianExit.jsonM.toString() + " " + list.toString());
		list.remove(tv);
		tv.setBackgroundResource(R.drawable.biaoqiantext);
		// Removing by label undoes the key that addJson put.
		BiaoQianExit.jsonM.remove(tv.getText().toString());
		System.out.println(BiaoQianExit.jsonM.toString() + " " + list.toString());
	}

	// 返回按钮事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Plays the finish animation through Anim, then still passes the key on to the base
			// class.
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 以下是SeekBar的监听器回调
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.ageSb:
			// 年龄=progress-5|progress+5
			int ageFrom= 0;
			// The range is progress ±5 clamped to 0..100: progress 3 gives "0-8", 50 gives
			// "45-55", 98 gives "93-100".
			if(progress - 5 < 0){
			}else{
				ageFrom = progress - 5;
			}
			int ageTo = 100;
			if(progress + 5 > 100){
			}else{
				ageTo = progress + 5;
			}
			ageTv.setText(ageFrom + "-"+ageTo );
			save("年龄", ageFrom + "-"+ageTo );
			break;
		case R.id.scSb:
			// Buckets of 25 map 0-100 to indices 0-4: 0-24 picks the first word, and only 100
			// reaches the fifth.
			int index = (int) (progress / 25.0);
			System.out.println(progress / 25.0 + "  " + index);
			scTv.setText(figureArr[index]);
			save("身材", figureArr[index]);
			break;
		case R.id.heightSb:
			sgTv.setText(heightArr[progress / 25]);
			save("身高", heightArr[progress / 25]);
			break;
		case R.id.complexionSb:
			fsTv.setText(complexionArr[progress / 25]);
			save("肤色", complexionArr[progress / 25]);
			break;

		default:
			break;
		}
	}

	private void save(String key,String value) {
		try {
			// Overwrites any earlier value for the key, then notifies the parent the same way a
			// tag tap does.
			BiaoQianExit.jsonM.put(key,value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendMess();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
