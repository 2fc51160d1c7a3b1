/*
 * Renders one row of four tappable tag labels and keeps the shared selection in
 * BiaoQianExit.jsonM, which maps a tag's text to its template position as a string. The parent
 * layout lt stacks these rows, so a row's position in lt plus a label's column picks the entry in
 * list. A tap either opens BiaoQianDgActivity for an entry with a non-empty "city" list or toggles
 * the tag in jsonM. Every add or remove then posts a page-specific message to
 * BiaoQianExit.handler. A long press on a custom label opens a dialog that renames it and re-keys
 * it in jsonM.
 */
package xt.crm.mobi.order.extview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.BiaoQianDgActivity;
import xt.crm.mobi.order.activity.BiaoQianExit;
import xt.crm.mobi.order.activity.BiaoQianExitPrice;
import xt.crm.mobi.order.tool.Msg;
import xt.crm.mobi.v.extview.MyView;

public class TextLinear extends LinearLayout  implements View.OnClickListener,View.OnLongClickListener{
	/**
	 * Entries are maps with a "shen" label and a "city" list; index row*4+column addresses them,
	 * so it holds four entries per row of lt.
	 */
	private List<Map<String, Object>> list;
	private LinearLayout lt;//父布局【加载bq1】
	/**
	 * Tab number: 0, 1 or 2 chooses the message sent by sendMsg, and page also shifts the template
	 * index computed on click and long press.
	 */
	private int page;
	private Context context;
	private TextView bq1;
	private TextView bq2;
	private TextView bq3;
	private TextView bq4;
	/**
	 * Indicators shown beside a label whose entry has a non-empty "city" list.
	 */
	private MyView sjV1;
	private MyView sjV2;
	private MyView sjV3;
	private MyView sjV4;
	/**
	 * Leaves every field null; only the five-argument constructor inflates the layout and wires
	 * the labels, so click handling needs that one.
	 */
	public TextLinear(Context context) {
		super(context);
	}
	public TextLinear(Context context,AttributeSet attrs,LinearLayout lt,int page,List<Map<String, Object>> list) {
		super(context,attrs);
		this.list=list;
		this.context = context;
		this.lt=lt;
		this.page=page;
		// Inflating with attachToRoot true makes the four labels children of this row, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.biaoqianftext, this, true);
		bq1 = (TextView) findViewById(R.id.bqText1);
		bq2 = (TextView) findViewById(R.id.bqText2);
		bq3 = (TextView) findViewById(R.id.bqText3);
		bq4 = (TextView) findViewById(R.id.bqText4);
		sjV1 = (MyView) findViewById(R.id.bqView1);
		sjV2 = (MyView) findViewById(R.id.bqView2);
		sjV3 = (MyView) findViewById(R.id.bqView3);
		sjV4 = (MyView) findViewById(R.id.bqView4);
		bq1.setOnClickListener(this);
		bq2.setOnClickListener(this);
		bq3.setOnClickListener(this);
		bq4.setOnClickListener(this);
		bq1.setOnLongClickListener(this);
		bq2.setOnLongClickListener(this);
		bq3.setOnLongClickListener(this);
		bq4.setOnLongClickListener(this);
	}
	public  void init(LinearLayout lt,int tag){
		
	}
	/**
	 * 自定义默认设置
	 * @param tv1
	 * @param tv2
	 * @param tv3
	 * @param tv4
	 */
	public void setText(String tv1,String tv2,String tv3,String tv4){
		bq1.setText(tv1);
		bq2.setText(tv2);
		bq3.setText(tv3);
		bq4.setText(tv4);
	}
	/**
	 *  默认标签和设置的自定义都为标签保存在本地的自定标签
	 */
	public void setTextDra(String tv1,String tv2,String tv3,String tv4){
		// Each non-empty argument replaces its label and marks it selected; an empty argument
		// leaves that label's text and background untouched.
		if(!tv1.equals("")){bq1.setText(tv1);bq1.setBackgroundResource(R.drawable.biaoqiantextyes);}
		if(!tv2.equals("")){bq2.setText(tv2);bq2.setBackgroundResource(R.drawable.biaoqiantextyes);}
		if(!tv3.equals("")){bq3.setText(tv3);bq3.setBackgroundResource(R.drawable.biaoqiantextyes);}
		if(!tv4.equals("")){bq4.setText(tv4);bq4.setBackgroundResource(R.drawable.biaoqiantextyes);}
	}
	/**
	 * 加载省
	 */
	public void setText(int idx1,int idx2,int idx3,int idx4){
		// Each column repeats one pattern: show the entry's "shen" text and reveal the indicator
		// when it has cities. Otherwise the label is highlighted if jsonM already holds its text,
		// and a label reading "自定义" is instead swapped for the saved custom text from
		// BiaoQianExitPrice.getInit, using slot 3, 4, 5 or 6 by column.
		bq1.setText((String)list.get(idx1).get("shen"));//--省
		if(((List<Map<String, Object>>)list.get(idx1).get("city")).size()!=0)//判断该省是否有市
			sjV1.setVisibility(View.VISIBLE);
		else{
			if(bq1.getText().toString().equals("自定义")){
				if(!BiaoQianExitPrice.getInit(3).equals("")){bq1.setText(BiaoQianExitPrice.getInit(3));bq1.setBackgroundResource(R.drawable.biaoqiantextyes);}
			}
			else if(!BiaoQianExit.jsonM.isNull(bq1.getText().toString()))bq1.setBackgroundResource(R.drawable.biaoqiantextyes);
		}
		bq2.setText((String)list.get(idx2).get("shen"));//--省
		if(((List<Map<String, Object>>)list.get(idx2).get("city")).size()!=0)
			sjV2.setVisibility(View.VISIBLE);
		else{//系统为保存的标签
			if(bq2.getText().toString().equals("自定义")){
				if(!BiaoQianExitPrice.getInit(4).equals("")){bq2.setText(BiaoQianExitPrice.getInit(4));bq2.setBackgroundResource(R.drawable.biaoqiantextyes);}
			}
			else if(!BiaoQianExit.jsonM.isNull(bq2.getText().toString()))bq2.setBackgroundResource(R.drawable.biaoqiantextyes);
		}
		
		bq3.setText((String)list.get(idx3).get("shen"));//--省
		if(((List<Map<String, Object>>)list.get(idx3).get("city")).size()!=0)
			sjV3.setVisibility(View.VISIBLE);
		else{
			if(bq3.getText().toString().equals("自定义")){
				if(!BiaoQianExitPrice.getInit(5).equals("")){bq3.setText(BiaoQianExitPrice.getInit(5));bq3.setBackgroundResource(R.drawable.biaoqiantextyes);}
			}
			else if(!BiaoQianExit.jsonM.isNull(bq3.getText().toString())){bq3.setBackgroundResource(R.drawable.biaoqiantextyes);}
		}
		bq4.setText((String)list.get(idx4).get("shen"));//--省
		if(((List<Map<String, Object>>)list.get(idx4).get("city")).size()!=0)
			sjV4.setVisibility(View.VISIBLE);
		else{
			if(bq4.getText().toString().equals("自定义")){
				int index =6;
				// On page 0, entry 15 in the fourth column reads its custom text from slot 2
				// instead of 6.
				if(idx4==15&&page==0)index=2;
				if(!BiaoQianExitPrice.getInit(index).equals("")){bq4.setText(BiaoQianExitPrice.getInit(index));bq4.setBackgroundResource(R.drawable.biaoqiantextyes);}
			}
			else if(!BiaoQianExit.jsonM.isNull(bq4.getText().toString())){bq4.setBackgroundResource(R.drawable.biaoqiantextyes);}
		}
	}
	@Override
	public void onClick(View v) {
		// Maps each label to its column, 0 to 3, and hands the rest to initOnClick.
		switch (v.getId()) {
			case R.id.bqText1:
				System.out.println(bq1.getText().toString()+"  "+lt.indexOfChild(this));
				initOnClick(bq1,0);
				break;
			case R.id.bqText2:
				System.out.println(bq2.getText().toString());
				initOnClick(bq2,1);
				break;
			case R.id.bqText3:
				System.out.println(bq3.getText().toString());
				initOnClick(bq3,2);
				break;
			case R.id.bqText4:
				System.out.println(bq4.getText().toString()+"  "+lt.indexOfChild(this));
				initOnClick(bq4,3);
				break;
		}
	}
	/**
	 * @param text 控件
	 * @param pos 控件在本行中的位置
	 */
	public void initOnClick(TextView text,int pos){
		// The row number comes from this view's position among lt's children, so the row must
		// already be a child of lt.
		int row = lt.indexOfChild(this);//如果没有省会报错  没有省 已经没有市容器了
		// An entry with cities opens BiaoQianDgActivity with the whole entry map as the
		// Serializable payload instead of toggling.
		if(list!=null&&((List<Map<String, Object>>)list.get(row*4+pos).get("city")).size()!=0){
			Ctrler.getInstance(null).dropTo(BiaoQianDgActivity.class,(Serializable)list.get(row*4+pos));
		}else{
			// Template index: page 0 gives column+3, so column 1 gives 4. Other pages give
			// page*4+column+7+(page-1)*4, so page 1, column 2 gives 4+2+7+0=13, and page 2, column
			// 0 gives 8+0+7+4=19.
			setOnClick(text,row,(page==0)?pos+3:page*4+pos+7+(page-1)*4);//一级显示
		}
		
	}
	public void setOnClick(TextView text,int row,int index){
		System.out.println("添加--"+index+"  "+row);
		// Row 0, and row 3 unless index is 7, store the position the tag text has in
		// BiaoQianExit.list rather than the computed index; position 2 there is treated as the
		// custom slot and opens setCustom.
		if(row==0||(row==3&&index!=7)){
			if(BiaoQianExit.jsonM.isNull(text.getText().toString())){
				 int ind = BiaoQianExit.list.indexOf(text.getText().toString()) ;
				if(ind!=2){
					System.out.println(ind+"  "+BiaoQianExit.list);
					addMarkList(text, ind);
				}else
					setCustom(text,ind);
			}
			else removeMarkList(text);
		}else{
		// Other rows send a "自定义" label to setCustom; any other text toggles between being added
		// under index and being removed.
		if(text.getText().toString().trim().equals("自定义")){
			setCustom(text,index);
		}else{
			if(BiaoQianExit.jsonM.isNull(text.getText().toString())){
				addMarkList(text,index);//添加 
			}else removeMarkList(text);
		}
		}
	}
	/**
	 * Stores the index as a string, so initOnLongClick parses it back with Integer.parseInt; an
	 * existing key with the same text is overwritten.
	 */
	public void addMarkList(TextView text,int index){
		try {
			BiaoQianExit.jsonM.put(text.getText().toString(), index+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		text.setBackgroundResource(R.drawable.biaoqiantextyes);
		sendMsg();
	}
	/**
	 * A page outside 0 to 2 still sends a message, with what left at Message's default of 0.
	 */
	public void sendMsg(){
		Message message = new Message();
		switch(page){
		case 0:message.what=Msg.BQ_LOVE;break;
		case 1:message.what=Msg.BQ_PRICE;break;
		case 2:message.what=Msg.BQ_JINJI;break;
		default:
			break;
		}
		BiaoQianExit.handler.sendMessage(message);
	}
	/**
	 * Keys on the label's current text, so callers must remove before renaming the label.
	 */
	public void removeMarkList(TextView text){
		System.out.println("标签删除前-"+BiaoQianExit.jsonM.toString());
		BiaoQianExit.jsonM.remove(text.getText().toString());
		text.setBackgroundResource(R.drawable.biaoqiantext);
		sendMsg();
		System.out.println("标签删除后-"+BiaoQianExit.jsonM.toString());
	}
	/**
	 * Asks for the custom tag text; str is the current custom text, or empty when the slot has
	 * none yet. The button labelled "取消" only closes the dialog.
	 */
	public void show(final TextView textView,final int index,final String str) {
	    final EditText input = new EditText(context);
	   if(str.equals(""))input.setHint("自定义标签,请输入，四个字内");
	   else input.setText(str);
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle("自定义").setView(input).setPositiveButton("取消",new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    });
	    builder.setNegativeButton("保存",
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) { 
	                String st=input.getText().toString();
	                if(!st.equals("")){
	                	// Input longer than four characters is cut to its first four, with a
	                	// toast, so six typed characters keep only the first four.
	                	if(st.length()>4){st= st.substring(0, 4);Toast.makeText(context, "字数超过四个", 3000).show();}
	            		// The old key must be removed while the label still shows the old text,
	            		// before setText renames it; the new text is then added under the same
	            		// index.
	            		if(!str.equals(""))removeMarkList(textView);
	            		textView.setText(st);
	            		addMarkList(textView, index);
                	}else{//输入为空
                		// Saving an empty input drops any old custom key and resets the label to
                		// "自定义" without re-adding it.
                		if(!str.equals(""))removeMarkList(textView);
                		textView.setText("自定义");
                	}
	            }
	        });
	    builder.show();
	}
	/**
	 * 设置自定义标签
	 * @param text  点击的View
	 * @param index  值在模板中的位置
	 */
	public void setCustom(final TextView text,final int index){
    	// Shows a hint to use a long press; the "继续" button opens the edit dialog directly with an
    	// empty starting text.
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setMessage("请\"长按\"自定义标签，编辑文字");
    	builder.setTitle("自定义");
    	builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
    	  public void onClick(DialogInterface dialog, int which) {
    	     dialog.dismiss();
    	  }
    	});
    	builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
    	  public void onClick(DialogInterface dialog, int which) {
    		show(text,index,"");
    	    dialog.dismiss();
    	  }
    	});
    	builder.create().show();
	}
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.bqText1:
			System.out.println(bq1.getText().toString()+"  "+lt.indexOfChild(this));
			initOnLongClick(bq1, 0);
			break;
		case R.id.bqText2:
			System.out.println(bq2.getText().toString());
			initOnLongClick(bq2, 1);
			break;
		case R.id.bqText3:
			System.out.println(bq3.getText().toString());
			initOnLongClick(bq3, 2);
			break;
		case R.id.bqText4:
			System.out.println(bq4.getText().toString()+"  "+lt.indexOfChild(this));
			initOnLongClick(bq4, 3);
			break;
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
	/**
	 * An unfilled "自定义" label opens the editor with the same index formula as initOnClick. A
	 * filled label is editable only if its stored index points at "自定义" in BiaoQianExit.list, so
	 * preset tags ignore long presses.
	 */
	private void initOnLongClick(TextView text,int pos) {
		if(text.getText().toString().equals("自定义")){
			show(text,(page==0)?pos+3:page*4+pos+7+(page-1)*4,"");
		}else{//长按标签
			if(!BiaoQianExit.jsonM.isNull(text.getText().toString().trim())){//编辑已保存的自定义标签
				try {
					// Stored values are the index strings written by addMarkList.
					int index = Integer.parseInt(BiaoQianExit.jsonM.getString(text.getText().toString().trim()));
					if(index>=0)if(BiaoQianExit.list.get(index).equals("自定义"))show(text,index,text.getText().toString().trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
