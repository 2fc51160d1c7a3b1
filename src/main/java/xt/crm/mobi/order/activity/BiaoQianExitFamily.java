/*
 * Builds the family tab of the tag editor as a column of EditLinear rows, filled from the shared
 * BiaoQianExit.jsonT object. Each saved entry is a JSON object whose "1", "2" and "3" fields fill
 * one row. There are always at least two rows, and the add button appends more. The static tag
 * counter numbers the rows, and the hidden spinner, when its selection changes, writes a preset
 * value into the focused row or the first blank one.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.v.extview.EditLinear;

public class BiaoQianExitFamily extends BaseActivity {
	private LinearLayout lt;
	private Button addBt;
	/**
	 * Static and shared by the loading code and AddRowListener; each new row takes the next value.
	 */
	public static int tag = 1;
	private Spinner spinner;
	private List<String> list;
	/**
	 * Cleared while rows are built from saved data and set back to true once they are all added.
	 */
	public static boolean isInitDate = true;

	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.biaoqianexitfamily);
		getById();
		ctrler.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	public void getById() {
		lt = (LinearLayout) findViewById(R.id.biaoqFyLt);
		addBt = (Button) findViewById(R.id.biaoqFyBt);
		spinner = (Spinner) findViewById(R.id.biaoqFySp);
		spinner.setVisibility(View.GONE);
		list = Arrays.asList(getResources().getStringArray(R.array.family));
		ArrayAdapter<String> spada = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		spada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spada);
		// Passing false selects the first entry without animating the change.
		spinner.setSelection(0, false);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The cast assumes every child of lt is an EditLinear; with no row focused, the
				// value goes into the first row whose text is blank, and nothing is written if no
				// row is blank.
				EditLinear focused = (EditLinear) lt.getFocusedChild();
				System.out.println("是否为空---" + focused);
				if (focused == null) {
					for (int i = 0; i < lt.getChildCount(); i++) {
						EditLinear eLt = (EditLinear) lt.getChildAt(i);
						if (eLt.getEdit().getText().toString().trim()
								.equals("")) {
							eLt.setEdit(list.get(position));
							break;
						}
					}
				} else {
					focused.setEdit(list.get(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// When jsonT is empty, or holds only the "-1" entry, two blank rows labelled "1." and "2."
		// are made, and tag ends at 1.
		if (BiaoQianExit.jsonT.length() == 0
				|| (BiaoQianExit.jsonT.length() == 1 && !BiaoQianExit.jsonT.isNull("-1"))) {
			for (int i = 0; i < 2; i++) {
				EditLinear eLr = new EditLinear(this, null);
				eLr.setText((i + 1) + ".");
				tag = i;
				eLr.init(lt, tag);
				eLr.setVisibility(View.INVISIBLE);
				lt.addView(eLr);
			}
		} else {
			try {
				JSONObject json = BiaoQianExit.jsonT;
				String jinj = "";
				// The "-1" entry is taken out so that names() lists only row entries, and it is
				// put back afterwards so jsonT still carries it for saving.
				if (!BiaoQianExit.jsonT.isNull("-1")) {
					jinj = BiaoQianExit.jsonT.getString("-1");
					BiaoQianExit.jsonT.remove("-1");
				}
				JSONArray prnames = json.names();
				if (prnames != null) {
					isInitDate = false;
					for (int j = 0; j < prnames.length(); j++) {
						String key = prnames.getString(j);
						String value = json.getString(key);
						System.out.println(key + " ---=00000==----  " + value);
						// Each row value is itself a JSON object string; fields that are missing
						// become empty strings.
						JSONObject js = new JSONObject(value);
						EditLinear eLr = new EditLinear(this, null);
						eLr.setText((j + 1) + ".", (js.isNull("1") ? ""
								: js.getString("1")),
								(js.isNull("2") ? "" : js.getString("2")),
								(js.isNull("3") ? "" : js.getString("3")));
						tag = j;
						eLr.init(lt, tag);
						eLr.setVisibility(View.INVISIBLE);
						lt.addView(eLr);
					}
					isInitDate = true;
					// A single saved row gets a blank second row, so the two-row minimum also
					// holds here; with one entry, tag ends at 1.
					if (prnames.length() == 1) {
						EditLinear eLr = new EditLinear(this, null);
						tag++;
						eLr.setText((tag + 1) + ".");
						eLr.init(lt, tag);
						eLr.setVisibility(View.INVISIBLE);
						lt.addView(eLr);
					}
				}
				System.out.println("禁忌---" + jinj);
				if (!jinj.equals("")) {
					BiaoQianExit.jsonT.put("-1", jinj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		addBt = (Button) findViewById(R.id.biaoqFyBt);
		addBt.setOnClickListener(new AddRowListener());
	}

	private class AddRowListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			EditLinear eLr = new EditLinear(BiaoQianExitFamily.this, null);
			// tag holds the last row's index, set when the rows were made
			tag++;
			// With tag at 1 before the click, the new row gets index 2 and the label "3.".
			eLr.setText((tag + 1) + ".");
			eLr.init(lt, tag);
			eLr.setVisibility(View.VISIBLE);
			lt.addView(eLr);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}

}
