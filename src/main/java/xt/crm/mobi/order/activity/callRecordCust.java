/*
 * Shows up to five contacts taken from call records and lets the user open addCust with one of
 * them. The layout depends on the integer stored under "once" in ctrler.sp. When it is 1, a short
 * layout lists each contact by name or number with buttons cbt1..cbt5. Otherwise a full layout
 * shows each contact's name with counts of incoming and outgoing calls, and buttons bt1..bt5.
 * setContent installs ctrler.mHandler before inintViewData calls ctrler.doAction. The reply
 * arrives there as a list of maps whose values are lists of JSON strings. The isfirst flag tells
 * the handler which layout to fill and whether to keep the data in list or nocontactList, and
 * onClick later passes the map at the clicked row's index to addCust.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.extview.BaseManActivity;

/**
 * 最近联系客户类
 */
public class callRecordCust extends BaseActivity implements View.OnClickListener {

    private TableRow tr1, tr2, tr3, tr4, tr5;
    /**
     * bt1..bt5 and returnbt exist only in the full layout, and cbt1..cbt5 and returnbtonce only in
     * the short layout; the other layout's buttons stay null.
     */
    private Button returnbt, bt1, bt2, bt3, bt4, bt5, cbt1, cbt3,
            cbt4, cbt5, cbt2, returnbtonce;
    private TextView title1, title2, tv1_name, tv1_in, tv1_out, tv2_name,
            tv2_in, tv2_out, tv3_name, tv3_in, tv3_out, tv4_name, tv4_in,
            tv4_out, tv5_name, tv5_in, tv5_out, titleName, record_name1,
            record_name2, record_name3, record_name4, record_name5;
    /**
     * The handler fills these and onClick reads them by row index. They are static, so every
     * instance of this activity shares them.
     */
    public static List<Map<String, List<String>>> list, nocontactList;
    /**
     * True when the full layout is shown. inintViewData sets it before its request, and the
     * handler reads it to decide which views a reply fills.
     */
    private boolean isfirst = false;

    @SuppressLint("HandlerLeak")
    @Override
    protected void setContent() {
        super.setContent();
        // Only the value 1 selects the short layout; any other value, including a missing key
        // (default 0), selects the full one. The find calls must follow setContentView because
        // findViewById searches the current content view.
        if (ctrler.sp.getInt("once", 0) == 1) {
            setContentView(R.layout.callrecordcustonce);
            findByIdonce();
        } else {
            setContentView(R.layout.callrecordcust);
            findById();
        }
        // Assigned before inintViewData runs, so ctrler.mHandler already refers to this handler
        // when the requests there are made.
        ctrler.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // getClass is called on msg.obj, so a message must carry a non-null object. An
                // Integer payload is skipped in both branches; only other objects are treated as
                // contact lists.
                if (isfirst && !(msg.obj.getClass() == Integer.class)) {
                    list = (List<Map<String, List<String>>>) msg.obj;
                    // The element index picks the row: element 0 fills row 1, element 4 fills row
                    // 5, and later elements fall to default and are ignored. Every entry of one
                    // map rewrites the same row, so if a map has several entries the last one
                    // iterated is shown.
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, List<String>> m = list.get(i);
                        Set<Map.Entry<String, List<String>>> set = m.entrySet();
                        Iterator<Map.Entry<String, List<String>>> it = set
                                .iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, List<String>> entry = it.next();
                            switch (i) {
                                case 0:
                                    setFirstRecord(tv1_name, tv1_in, tv1_out, entry
                                            .getValue(), bt1);
                                    break;
                                case 1:
                                    setFirstRecord(tv2_name, tv2_in, tv2_out, entry
                                            .getValue(), bt2);
                                    break;
                                case 2:
                                    setFirstRecord(tv3_name, tv3_in, tv3_out, entry
                                            .getValue(), bt3);
                                    break;
                                case 3:
                                    setFirstRecord(tv4_name, tv4_in, tv4_out, entry
                                            .getValue(), bt4);
                                    break;
                                case 4:
                                    setFirstRecord(tv5_name, tv5_in, tv5_out, entry
                                            .getValue(), bt5);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else if (!isfirst && !(msg.obj.getClass() == Integer.class) && msg.obj instanceof List) {
                    // Same row mapping as above for the short layout, but the map key is also
                    // passed so it can be shown as the contact's number.
                    nocontactList = (List<Map<String, List<String>>>) msg.obj;
                    for (int i = 0; i < nocontactList.size(); i++) {
                        Map<String, List<String>> m = nocontactList.get(i);
                        Set<Map.Entry<String, List<String>>> set = m.entrySet();
                        Iterator<Map.Entry<String, List<String>>> it = set
                                .iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, List<String>> entry = it.next();
                            switch (i) {
                                case 0:
                                    setRecord(entry.getValue(), cbt1, record_name1, entry.getKey());
                                    break;
                                case 1:
                                    setRecord(entry.getValue(), cbt2, record_name2, entry.getKey());
                                    break;
                                case 2:
                                    setRecord(entry.getValue(), cbt3, record_name3, entry.getKey());
                                    break;
                                case 3:
                                    setRecord(entry.getValue(), cbt4, record_name4, entry.getKey());
                                    break;
                                case 4:
                                    setRecord(entry.getValue(), cbt5, record_name5, entry.getKey());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        };
        // Runs last, after the layout, views and handler are all in place.
        inintViewData();
    }

    /**
     * 联系人的赋值
     *
     * @param list
     * @param bt
     * @param tv
     */
    public void setRecord(List<String> list, Button bt, TextView tv, String number) {
        // Stays empty unless some record has a non-empty "time". Records that fail to parse, or
        // that lack "time" or "name", throw JSONException and are skipped.
        String name = "";

        // Takes the name from the first record in order whose "time" is non-empty. For example,
        // records with time "" and name A, then time t and name B, give "B(number)".
        for (int j = 0; j < list.size(); j++) {
            JSONObject object;
            try {
                object = new JSONObject(list.get(j));
                if (object.getString("time") != null && !object.getString("time").equals("")) {
                    name = object.getString("name");
                    break;
                }

            } catch (JSONException e) {
            }
        }
        // Enables this row's button, which findByIdonce left disabled, so only rows that received
        // data can be clicked.
        bt.setEnabled(true);
        if (!name.equals("") && name != null) {
            tv.setText(name + "(" + number + ")");
        } else {
            tv.setText(number);
        }
    }

    /**
     * @param tv1 未跟进联系人的名字
     * @param tv2 接入电话的数量
     * @param tv3 拨出电话的数量
     * @param list
     * @param bt
     */
    public void setFirstRecord(TextView tv1, TextView tv2, TextView tv3,
                               List<String> list, Button bt) {
        // Counters and name are gathered over all records of one contact. For example, records
        // with types 1, 2 and 3 give in=2 and out=1.
        String name = "";
        int phone_in = 0;
        int phone_out = 0;
        for (int j = 0; j < list.size(); j++) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(list.get(j));
                // The "type" string is parsed as an integer. Any value other than 1, 2 or 3 is
                // counted in neither total.
                int type = Integer.parseInt(jsonObject.getString("type"));
                // 获取拨入跟拨出的总数(1、3：接入，2：拨出)
                if (type == 1 || type == 3) {
                    phone_in++;
                } else if (type == 2) {
                    phone_out++;
                }
                // 获取联系人的名字
                if (name.equals("")) {
                    // Keeps the first non-empty name. A record whose name lookup throws has
                    // already been added to the totals, because the counters rise before the
                    // lookup.
                    name = jsonObject.getString("name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The row button becomes clickable only once the row has been filled.
        bt.setEnabled(true);
        tv1.setText(name);
        tv2.setText(phone_in + "");
        tv3.setText(phone_out + "");
    }

    /**
     * 未备注id查找
     */
    private void findByIdonce() {
        // The five contact buttons start disabled. setRecord enables each one when the handler
        // fills its row.
        cbt1 = (Button) findViewById(R.id.contactbt);
        cbt2 = (Button) findViewById(R.id.contactbt1);
        cbt3 = (Button) findViewById(R.id.contactbt2);
        cbt4 = (Button) findViewById(R.id.contactbt3);
        cbt5 = (Button) findViewById(R.id.contactbt4);
        cbt5.setOnClickListener(this);
        cbt1.setOnClickListener(this);
        cbt2.setOnClickListener(this);
        cbt3.setOnClickListener(this);
        cbt4.setOnClickListener(this);
        cbt5.setEnabled(false);
        cbt1.setEnabled(false);
        cbt2.setEnabled(false);
        cbt3.setEnabled(false);
        cbt4.setEnabled(false);

        record_name1 = (TextView) findViewById(R.id.recordName1);
        record_name2 = (TextView) findViewById(R.id.recordName2);
        record_name3 = (TextView) findViewById(R.id.recordName3);
        record_name4 = (TextView) findViewById(R.id.recordName4);
        record_name5 = (TextView) findViewById(R.id.recordName5);

        returnbtonce = (Button) findViewById(R.id.myBtCancelcallonce);
        returnbtonce.setOnClickListener(this);
    }

    /**
     * 添加备注id查找
     */
    private void findById() {
        // titleName exists only in this layout, which is why inintViewData sets its text only on
        // the full-layout path.
        titleName = (TextView) findViewById(R.id.recordTitleNameTv);
        tv1_name = (TextView) findViewById(R.id.tv1_name);

        tv1_in = (TextView) findViewById(R.id.tv1_in);

        tv1_out = (TextView) findViewById(R.id.tv1_out);

        tv2_name = (TextView) findViewById(R.id.tv2_name);

        tv2_in = (TextView) findViewById(R.id.tv2_in);

        tv2_out = (TextView) findViewById(R.id.tv2_out);

        tv3_name = (TextView) findViewById(R.id.tv3_name);

        tv3_in = (TextView) findViewById(R.id.tv3_in);

        tv3_out = (TextView) findViewById(R.id.tv3_out);

        tv4_name = (TextView) findViewById(R.id.tv4_name);

        tv4_in = (TextView) findViewById(R.id.tv4_in);

        tv4_out = (TextView) findViewById(R.id.tv4_out);

        tv5_name = (TextView) findViewById(R.id.tv5_name);

        tv5_in = (TextView) findViewById(R.id.tv5_in);

        tv5_out = (TextView) findViewById(R.id.tv5_out);

        tr1 = (TableRow) findViewById(R.id.row5);

        // Like the short layout, the row buttons start disabled until setFirstRecord fills their
        // rows.
        bt1 = (Button) findViewById(R.id.bt1);
        bt2 = (Button) findViewById(R.id.bt2);
        bt3 = (Button) findViewById(R.id.bt3);
        bt4 = (Button) findViewById(R.id.bt4);
        bt5 = (Button) findViewById(R.id.bt5);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt3.setOnClickListener(this);
        bt4.setOnClickListener(this);
        bt5.setOnClickListener(this);
        bt1.setEnabled(false);
        bt2.setEnabled(false);
        bt3.setEnabled(false);
        bt4.setEnabled(false);
        bt5.setEnabled(false);

        returnbt = (Button) findViewById(R.id.myBtCancelcall);
        returnbt.setOnClickListener(this);

        title1 = (TextView) findViewById(R.id.recordTitle1);


    }

    public void inintViewData() {

        // isfirst is set before doAction because the handler reads it to route the reply;
        // reversing these steps could let a reply be handled under the wrong flag.
        if (ctrler.sp.getInt("once", 0) == 1) {
            isfirst = false;
            ctrler.doAction("order.action.doGetNoContentLog", 5, 14, ctrler.mHandler);
        } else {
            // The full layout gets a heading, and its request is made without passing a handler.
            titleName.setText("我猜这些人可能是你的客户");
            isfirst = true;
            ctrler.doAction("order.action.doGetTopContentLog", 5, 14);
        }


    }

    @Override
    public void onClick(View v) {
        // Both return buttons act the same way. With "once" equal to 1 they finish; otherwise they
        // jump to BaseManActivity.
        switch (v.getId()) {
            case R.id.myBtCancelcall:
                if (ctrler.sp.getInt("once", 0) == 1) {

                    finish();
                } else {
                    ctrler.jumpTo(BaseManActivity.class);
                }
                break;
            // A row button becomes enabled only after the handler filled that row from element
            // n-1, so list.get(n-1) exists when row n is clickable. The activity finishes, then
            // that element's map is passed to addCust.
            case R.id.bt1:
                finish();
                ctrler.dropTo(addCust.class, (Serializable) list.get(0));
                break;
            case R.id.bt2:
                finish();
                ctrler.dropTo(addCust.class, (Serializable) list.get(1));
                break;
            case R.id.bt3:
                finish();
                ctrler.dropTo(addCust.class, (Serializable) list.get(2));
                break;
            case R.id.bt4:
                finish();
                ctrler.dropTo(addCust.class, (Serializable) list.get(3));
                break;
            case R.id.bt5:
                finish();
                ctrler.dropTo(addCust.class, (Serializable) list.get(4));
                break;
            case R.id.myBtCancelcallonce:
                if (ctrler.sp.getInt("once", 0) == 1) {

                    finish();
                } else {
                    ctrler.jumpTo(BaseManActivity.class);
                }
                break;
            // Same as the bt cases, but the map comes from nocontactList, which the short layout's
            // handler branch fills.
            case R.id.contactbt:
                finish();
                ctrler.dropTo(addCust.class, (Serializable) nocontactList.get(0));
                break;
            case R.id.contactbt1:
                finish();
                ctrler.dropTo(addCust.class, (Serializable) nocontactList.get(1));
                break;
            case R.id.contactbt2:
                finish();
                ctrler.dropTo(addCust.class, (Serializable) nocontactList.get(2));
                break;
            case R.id.contactbt3:
                finish();
                ctrler.dropTo(addCust.class, (Serializable) nocontactList.get(3));
                break;
            case R.id.contactbt4:
                finish();
                ctrler.dropTo(addCust.class, (Serializable) nocontactList.get(4));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and Home both leave the screen. In the full-layout case the app jumps to
        // BaseManActivity first. The event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (ctrler.sp.getInt("once", 0) == 1) {
                finish();
            } else {
                ctrler.jumpTo(BaseManActivity.class);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
