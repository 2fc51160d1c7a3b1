/*
 * Builds a customer detail header by inflating the custview layout, filling its labels and
 * pictures from a Customer plus a map holding the latest action and history, and wiring click
 * handlers. setText stores the customer that every handler reads at click time, so the handlers
 * act on whichever customer was set last. setonclick chooses between view mode (0), whose handlers
 * navigate, dial or text, email, toggle the star or open pictures, and edit mode, whose handlers
 * open a field-edit dialog. In edit mode the handlers also install a handler on the shared Ctrler
 * that refreshes the label when message 93 arrives.
 */
package xt.crm.mobi.order.extview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.TimeUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.activity.TuPianDgActivity;
import xt.crm.mobi.order.activity.editTarg;
import xt.crm.mobi.order.activity.setTarg;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.tool.FildFunc;
import xt.crm.mobi.order.tool.Msg;
import xt.crm.mobi.order.tool.PhotoCompress;

//处理客戶详细资料 的view 
public class custViewHead extends LinearLayout {
	public custViewHead(Context context) {
		super(context);
		this.context = context;
		ctrler = Ctrler.getInstance(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children to this view, so the
		// findViewById calls below search them.
		inflater.inflate(R.layout.custview, this);
		tvXing = (TextView) findViewById(R.id.tvxing);
		tvTel = (TextView) findViewById(R.id.tvtel);
		tvEmail = (TextView) findViewById(R.id.tvemail);
		tvCom = (TextView) findViewById(R.id.tvcom);
		tvHeadship = (TextView) findViewById(R.id.tvheadship);
		tvtarg = (TextView) findViewById(R.id.targ);
		actionTv = (TextView) findViewById(R.id.custviewact);
		historyTv = (TextView) findViewById(R.id.custviewhis);
		memoTv = (TextView) findViewById(R.id.custviewmemo);
		bawoTv = (TextView) findViewById(R.id.custviewxbSp);
		starTv = (TextView) findViewById(R.id.custviewxbIv);
		actionTvTime = (TextView) findViewById(R.id.custviewacttime);
		historyTvTime = (TextView) findViewById(R.id.custviewhistime);
		cvheadRel = (RelativeLayout)findViewById(R.id.cvheadRel);
		tupIv1=(ImageView)findViewById(R.id.custviewtuIv1);
		tupIv2=(ImageView)findViewById(R.id.custviewtuIv2);
	}

	/**
	 * Unlike the one-argument constructor, this one neither inflates the layout nor looks up child
	 * views, so the view fields stay null here.
	 */
	public custViewHead(Context context,AttributeSet attr) {
		super(context,attr);
		this.context = context;
		ctrler = Ctrler.getInstance(context);
	
	}

	Ctrler ctrler;
    Context context;
	public TextView tvXing;
	public TextView tvTel;
	public TextView tvEmail;
	public TextView tvCom;
	public TextView tvDepartment;
	public TextView tvHeadship;
	public TextView tvtarg;
	private TextView actionTv;
	private TextView historyTv;
	private TextView memoTv;
	private TextView bawoTv;
	private TextView starTv;
	private TextView actionTvTime;
	private TextView historyTvTime;
	private RelativeLayout cvheadRel;
	private ImageView tupIv1;
	private ImageView tupIv2;
	/**
	 * Starts as a blank Customer until setText replaces it.
	 */
	public Customer customer = new Customer();
    @SuppressWarnings({ "unused", "deprecation" })
	public void setonclick(final int isEdit) {
    	if (isEdit == 0) {
	    	tvXing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ctrler.dropTo(CustView.class, customer);
				}
			});
	    	tvtarg.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// 查看时，目标为空，就设置目标 否则 修改目标
					if (tvtarg.getText().equals("目标：点此设定")) {
						ctrler.dropTo(setTarg.class,customer);
					}
					else {
						ctrler.dropTo(editTarg.class,customer);
					}
				}
			});
	    	tvTel.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The number is reread from the label at click time and trimmed; an empty
					// label opens no dialog.
					if (tvTel.getText().toString().trim().equals("")) {
						return;
					}
					//对话框
					new AlertDialog.Builder(Ctrler.currentActivity).setIcon(null)
					.setTitle("请选择")
					.setPositiveButton("拔号",new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface dialog,int which) {
						ctrler.doAction("order.action.doCallPhone",tvTel.getText().toString().trim());
					  }
					})
					.setNegativeButton("短信",new DialogInterface.OnClickListener() {							
						public void onClick(DialogInterface dialog,int which) {
							ctrler.doAction("order.action.doSendSms",tvTel.getText().toString().trim(),
							ctrler.sp.getString("mb_sms",""));
						}
					}).create().show();					
				}
			});
	    	tvEmail.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Tests the customer's stored email rather than the label text, then passes
					// the whole customer and the "mb_email" template.
					if (customer.email.equals("")) {
						return;
					}
					ctrler.doAction("order.action.doSendEmail", customer, ctrler.sp.getString("mb_email", ""));					
				}
			});
	    	cvheadRel.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					ctrler.dropTo(CustView.class, customer);
					
				}
			});
	    	starTv.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The star is toggled on a freshly loaded copy from CustDAO, not on the
					// customer field, and the label follows that copy; for example, stored star 0
					// becomes 1 and the label shows ★.
					CustDAO cudao = new CustDAO(ctrler.getCurrentActivity());
					cudao.loadData(customer.id);
					Customer stored = (Customer)cudao.vo;
					stored.star = stored.star == 0 ? 1 : 0;
					ctrler.doAction("order.action.doRenWu", "update",
							customer.id);
					starTv.setText(stored.star == 0 ? "☆" : "★");
				}
			});
	    	tupIv1.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					// The picture viewer opens only when the static path is non-empty; "CV" is
					// appended to the path, and the result returns under Msg.TUPIAN_PIC_RESULT.
					if (!PhotoCompress.picDir1.equals("")) {
						ctrler.dropToForResult(TuPianDgActivity.class,PhotoCompress.picDir1+"CV",Msg.TUPIAN_PIC_RESULT);
					}						
				}
			});
	    	tupIv2.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					if (!PhotoCompress.picDir2.equals("")) {
						ctrler.dropToForResult(TuPianDgActivity.class,PhotoCompress.picDir2+"CV",Msg.TUPIAN_PIC_RESULT);
					}
				}
			});
    	}
    	else {
    	  tvXing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// upView swaps in a new handler on the shared Ctrler, so the next message 93
					// refreshes this label for the "name" field.
					FildEditDialog.show(context, customer, "name");
					upView(tvXing,"name");
				}
			});
    	  tvCom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FildEditDialog.show(context, customer, "com");
				upView(tvCom,"com");				
			}
		      });
    	  tvHeadship.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				FildEditDialog.show(context, customer, "headship");	
				upView(tvHeadship,"headship");				
			}
		 });
    	tvtarg.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 查看时，目标为空，就设置目标 否则 修改目标
				if (tvtarg.getText().equals("目标：点此设定")) {
					ctrler.dropTo(setTarg.class,customer);
				}
				else {
					ctrler.dropTo(editTarg.class,customer);							
				}
			}
		});
    	}
    }
	
	
	
	/**
	 * Both flags are always true, so every action overwrites a label: the last action whose status
	 * is not 2 fills actionTv, and the last with status 2 fills historyTv. For example, statuses
	 * [1, 2, 0] show the third action and the second as history.
	 */
	public void setAction(List<Action> l) {		
			for (Action e : l) {
				boolean isAction = true;
				boolean isRecord = true;
				if (e.status != 2 && isAction) {
					actionTv.setText(e.title + ":"
							+ (e.memo == null ? "" : e.memo));
				}
				else if (e.status == 2 && isRecord) {
					historyTv.setText(e.title + ":"
							+ (e.memo == null ? "" : e.memo));
				}
						
			}
	}
	
	public void setText(Customer cust, Map<String, Object> map) {
		customer = cust;
		String name = FildFunc.showFilter(cust, "name", 0);
		tvXing.setText(name);
		// The phone shown falls back from mphone1 to mphone2 to tel, then to "暂无"; if mphone1 is
		// empty and mphone2 is not, mphone2 is shown.
		String tel = FildFunc.showFilter(cust, "mphone1", 2);
		if (tel.length() == 0)
			tel = FildFunc.showFilter(cust, "mphone2", 2);
		if (tel.length() == 0)
			tel = FildFunc.showFilter(cust, "tel", 2);
		if (tel.length() == 0)
			tel = "暂无";
		tvTel.setText(tel);
		tvEmail.setText(FildFunc.showFilter(cust, "email", 0));
		tvCom.setText(FildFunc.showFilter(cust, "com", 0));
		String headship = FildFunc.showFilter(cust, "headship", 0);
		tvHeadship.setText(headship.equals("") ? "" :FildFunc.showFilter(cust, "headship", 0));
		String targ1=FildFunc.showFilter(cust, "targ1", 0);
		starTv.setText(cust.star == 0 ? "☆" : "★");
		if (cust.memo!=null && !cust.memo.equals("")) {
			memoTv.setText(cust.memo);
		}
		// Both branches yield the same format, so a hold of 0 shows "0%" and 40 shows "40%".
		if (cust.hold==0) {
			bawoTv.setText("0%");
		}
		else {
			bawoTv.setText(cust.hold+"%");
		}
		if (cust.af!=null && !cust.af.equals("")) {
			PhotoCompress.resolutionJson(cust.af, tupIv1, tupIv2, ctrler);
		}
		String targ2 = FildFunc.showFilter(cust, "targ2", 0);
		String targ = "";
		// For example, targ1 "A" with an empty targ2 gives "目标：A", both set give "A/B", and both
		// empty give the placeholder that the target click handler checks for.
		if (targ1.length() == 0 && targ2.length() == 0) {
			targ = "点此设定";
		} else
			targ = targ1 + (targ1.length() > 0 && targ2.length() > 0 ? "/" : "") + targ2;
		tvtarg.setText("目标：" + targ);
		Action act = (Action)map.get("action");
		if (act!=null) {
			actionTv.setText(act.title+(act.memo!=null&&!act.memo.equals("")?"/"+act.memo + ".":""));
			// st1 holds seconds as text and is scaled to milliseconds before formatting as
			// yyyy-MM-dd. The year, month and day are then cut out at offsets 0-4, 5-7 and 8
			// onward. A parse failure inside the try is only printed and leaves the time label
			// unchanged, while the Long.parseLong here runs outside it.
			String time = TimeUtil.DateFormat("yyyy-MM-dd",(Long.parseLong(act.st1)*1000)+"");		
				try {
					String date = TimeUtil.getBwttunDay(Integer.parseInt(time.substring(0, 4)),
							Integer.parseInt(time.substring(5,7)),Integer.parseInt(time.substring(8)),1,0);
					actionTvTime.setText(date);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
		}
		Action his = (Action)map.get("history");
		if (his!=null) {
			String time = TimeUtil.DateFormat("yyyy-MM-dd",(Long.parseLong(his.st1)*1000)+"");
			
			// History types up to 5 show the phone number; higher types show the memo, if any.
			if (his.type<=5) {
				historyTv.setText(his.title+"/"+his.telnum+".");
			}
			else {
				historyTv.setText(his.title+(his.memo!=null&&!his.memo.equals("")?"/"+his.memo	+ ".":""));
			}
			historyTvTime.setText(time);
		}
	}
	private void upView(final TextView v,final String fild) {
		// Only one handler is held on Ctrler, so each edit click replaces the previous one, and
		// only the most recently clicked field reacts to message 93.
		ctrler.handler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
	    		if (msg.what == 93) {	    			
	    			// On message 93 the name label shows only the first character of the filtered
	    			// name, and headship is prefixed with "."; any other field copies the text
	    			// straight from FildEditDialog.edit.
	    			if(fild.equals("name")){
	    				String name = FildFunc.showFilter(customer, "name", 0);
	    			    tvXing.setText(name.substring(0, 1));
	    			}else if (fild.equals("headship")) {
	    				tvHeadship.setText(FildFunc.showFilter(customer, "headship", 0).equals("") ? ""
	                    : ("."+FildFunc.showFilter(customer, "headship", 0)));
	    			}else{
	    				v.setText(FildEditDialog.edit.getText().toString());
	    			}
	    		}
    		}
		};
	}

}
