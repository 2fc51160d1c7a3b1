/*
 * A row of a family-members editor with a number label, a close icon and three LineEditText
 * fields, inflated from a layout. Rows share a parent LinearLayout given through init(lt, tag),
 * where tag is the row's index there. In the AttributeSet constructor each field's edits call
 * save, which rebuilds BiaoQianExit.jsonT from every sibling row and posts a refresh message.
 * Closing a row removes it, then renumbers and re-indexes the rest. init must run before a close
 * click or an edit, since both read lt.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.BiaoQianExit;
import xt.crm.mobi.order.activity.BiaoQianExitFamily;
import xt.crm.mobi.order.extview.LineEditText;
import xt.crm.mobi.order.tool.Msg;

public class EditLinear extends LinearLayout {
	private TextView xuHaoTv;
	private ImageView closeIv;
	private LineEditText chenHuLtt, nameLtt, memoLtt;
	private LinearLayout lt;
	/**
	 * Index of this row inside lt, used by removeViewAt; the renumber loop keeps it equal to the
	 * row's position.
	 */
	private int tag;

	/**
	 * Only the AttributeSet constructor inflates the layout and wires listeners; here the view
	 * fields stay null.
	 */
	public EditLinear(Context context) {
		super(context);
	}
	public EditLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.biaoqianfamilytext, this,
				true);
		xuHaoTv = (TextView) findViewById(R.id.bqftextXuHao);
		closeIv = (ImageView) findViewById(R.id.bqftextClose);
		chenHuLtt = (LineEditText) findViewById(R.id.bqftextChenHu);
		nameLtt = (LineEditText) findViewById(R.id.bqftextName);
		memoLtt = (LineEditText) findViewById(R.id.bqftextMemo);
		this.addTextListeners();
		closeIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int size=lt.getChildCount();
				System.out.println(tag+"   "+size);
				// Works only while tag matches the current position. Example: rows "1." to "4.",
				// closing index 2 leaves three rows relabelled "1.", "2.", "3." with tags 0 to 2.
				lt.removeViewAt(tag);
				System.out.println();
				// renumber the remaining rows; the first two cannot be closed
				for(int i=0;i<lt.getChildCount();i++){
					EditLinear eLr=(EditLinear)lt.getChildAt(i);
					// setText hides the close icon; the visibility call below shows it again for
					// index 2 and up.
					eLr.setText((i+1)+".");

					eLr.init(lt, i);
					if(i<2){
						eLr.setVisibility(View.INVISIBLE);
					}else{
						eLr.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	/**
	 * Each watcher passes the field's full text and a code, 1, 2 or 3, to save; only
	 * afterTextChanged does any work.
	 */
	private void addTextListeners(){
		chenHuLtt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println(s.toString());

				EditLinear.this.save(s.toString(),1);
			}
		});
		nameLtt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println(s.toString());

				EditLinear.this.save(s.toString(),2);
			}
		});
		memoLtt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("四个是不是---"+s.toString());
				EditLinear.this.save(s.toString(),3);
			}
		});
	}
	/**
	 * Writes every row of lt back into BiaoQianExit.jsonT under its row number ("2." gives "2") as
	 * the JSON string {"1":称呼,"2":name,"3":memo}, empty fields left out and empty rows dropped;
	 * key "-1" (禁忌) is kept. Then tells BiaoQianExit.handler to refresh the family line (what 1).
	 * Nothing is written while BiaoQianExitFamily fills saved rows (isInitDate false). text and tag
	 * are not read: all rows are rewritten, so renumbered rows keep their keys in step.
	 */
	public void save(String text,int tag){
		// Filling saved rows through setText fires the watchers, so without this guard loading
		// would rewrite jsonT midway.
		if (!BiaoQianExitFamily.isInitDate)
			return;
		try {
			// names() is null for an empty object, hence the check; clearing every key but "-1"
			// first lets keys of removed rows disappear.
			JSONArray names = BiaoQianExit.jsonT.names();
			if (names != null) {
				for (int i = 0; i < names.length(); i++) {
					if (!names.getString(i).equals("-1"))
						BiaoQianExit.jsonT.remove(names.getString(i));
				}
			}
			for (int i = 0; i < lt.getChildCount(); i++) {
				EditLinear eLr = (EditLinear) lt.getChildAt(i);
				// Label "3." becomes key "3".
				String idp = eLr.xuHaoTv.getText().toString().replace(".", "");
				JSONObject row = new JSONObject();
				String[] vals = { eLr.chenHuLtt.getText().toString().trim(),
						eLr.nameLtt.getText().toString().trim(),
						eLr.memoLtt.getText().toString().trim() };
				for (int j = 0; j < vals.length; j++) {
					if (!vals[j].equals(""))
						row.put((j + 1) + "", vals[j]);
				}
				if (row.length() != 0)
					BiaoQianExit.jsonT.put(idp, row.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even when a JSONException stopped the rebuild partway.
		Message m=new Message();
		m.what = Msg.BQ_FAMILY;
		BiaoQianExit.handler.sendMessage(m);

		System.out.println(BiaoQianExit.jsonT.toString()+"wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");

	}
	public void init(LinearLayout lt,int tag){
		this.lt=lt;
		this.tag=tag;
	}

	/**
	 * Loads a saved row; filling the fields triggers the watchers and so save.
	 */
	public void setText(String xuhao,String chenghu,String name,String memo){
		xuHaoTv.setText(xuhao);
		closeIv.setVisibility(View.INVISIBLE);
		chenHuLtt.setText(chenghu);
		nameLtt.setText(name);
		memoLtt.setText(memo);
	}

	public void setText(String xuhao){
		xuHaoTv.setText(xuhao);
		closeIv.setVisibility(View.INVISIBLE);
	}
	@Override
	public void setVisibility(int visib){
		closeIv.setVisibility(visib);
	}

	public void setInfo(String text, int resid) {
	}

	public void setView(int colorId, int textSize) {
	}

	/**
	 * Sets the first field, which triggers its watcher and save; getEdit returns that same field.
	 */
	public void setEdit(String text){

		chenHuLtt.setText(text);
	}
	public LineEditText getEdit(){
		return chenHuLtt;
	}

}
