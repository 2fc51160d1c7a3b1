/*
 * Lets the user pick phone contacts and save them as customers. setContent loads the layout, wires
 * the views and asks ctrler.doAction for the full contact list. Replies go to handler: what 1
 * carries a string list under "contact" that becomes the ListView's data through
 * ContactCustBaseAdapter, and what 2 reports one save result. Typing in the search box sets search
 * and requests a filtered list, so later what-1 replies fill searchList instead of list. relectMap
 * holds the selected entries and is emptied whenever the list is rebuilt. The add button sends it
 * for saving, and once the number of what-2 replies equals the number of selected entries, a
 * dialog reports how many were added and how many were duplicates.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.dao.BaseDAO;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.ContactCustBaseAdapter;

/**
 * 添加联系人类
 */
public class contactCust extends BaseActivity implements View.OnClickListener, TextWatcher {
    private ListView listView;
    private Button reelctBt, addBt, searchBt, returnBt;
    private EditText searchEt;
    private ProgressDialog pdialog, pdialogAdd;
    /**
     * False until the first text change, and nothing shown here sets it back.
     */
    private boolean search = false;
    private Map<String, List<String>> map = null;
    /**
     * Contact strings keyed by Integer; the add button reads its values as the selection. It is
     * replaced by a new empty map on every rebuild, search edit and finished save.
     */
    public static Map<Integer, String> relectMap = new HashMap<Integer, String>();
    /**
     * The full contact list. Selected entries are removed from it before saving, so later rebuilds
     * leave them out.
     */
    private static List<String> list = new ArrayList<String>();
    private static List<String> searchList = new ArrayList<String>();

    @SuppressLint("HandlerLeak")
    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.contactcust);
        getById();
        inintViewData();

    }

    /**
     * war collects the BaseDAO.wars text of each save result that reported duplicates. count
     * counts results with none. Both are reset once the last result of a save has arrived.
     */
    private static List<String> war = new ArrayList<String>();
    private static int count = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            switch (msg.what) {
                case 1:
                    bundle = msg.getData();
                    // pdialog is dismissed on every what-1 reply, including search replies that
                    // come after the first load has closed it.
                    pdialog.dismiss();
                    // search tells a filter reply from the full load. Once the user has typed, it
                    // stays set, so every later reply, however many are pending, is a filter reply.
                    if (!search) {
                        System.out.println(list.size() + " @@@ " + list.toString());
                        list = bundle.getStringArrayList("contact");
                        adapter(list);
                    } else {
                        searchList = bundle.getStringArrayList("contact");
                        adapter(searchList);
                    }
                    break;
                case 2:
                    // Each what-2 reply is classified by whether BaseDAO.wars is empty at that
                    // moment: empty counts as added, and non-empty stores its text as a duplicate.
                    if (BaseDAO.wars.size() == 0) {
                        count++;
                    } else {
                        war.add(BaseDAO.wars.toString());
                    }
                    System.out.println(BaseDAO.wars.toString());
                    System.out.println(war.toString());
                    // The save is complete when added plus duplicates equals the number of
                    // selected entries. For example, with 3 selected, 2 added and 1 duplicate, the
                    // third reply opens "加入客户2个,排除1个重复". This relies on relectMap keeping its size
                    // until all replies arrive.
                    if (count + war.size() == relectMap.size()) {
                        pdialogAdd.dismiss();
                        dialog(" 加入客户" + count + "个,排除" + war.size() + "个重复");
                        relectMap = new HashMap<Integer, String>();
                        // When nothing was added the list is redrawn right away; otherwise it is
                        // redrawn from the dialog's 继续添加 button.
                        if (count == 0) {
                            adapter(list);
                        }
                        count = 0;
                        war = new ArrayList<String>();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void adapter(List<String> list) {

        // An empty list still gets an adapter, so the view is emptied as well as a toast shown.
        if (list.size() == 0) {
            Toast.makeText(this, "没有查到相应的联系人!", 3000).show();
        }
        // The selection is cleared because a new adapter starts with no rows chosen.
        relectMap = new HashMap<Integer, String>();
        listView.setAdapter(new ContactCustBaseAdapter(this, list));
    }

    /**
     * id查找
     */
    public void getById() {
        listView = (ListView) findViewById(R.id.contactCustLv);
        reelctBt = (Button) findViewById(R.id.contactCustBtReelct);
        addBt = (Button) findViewById(R.id.contactCustBtAdd);
        searchEt = (EditText) findViewById(R.id.contactCustsearchet);
        // Registers this activity so every edit reaches onTextChanged.
        searchEt.addTextChangedListener(this);
        searchBt = (Button) findViewById(R.id.contactCustsearchbtn);
        returnBt = (Button) findViewById(R.id.myBtCancelcontact);
        returnBt.setOnClickListener(this);
        reelctBt.setOnClickListener(this);
        addBt.setOnClickListener(this);
        searchBt.setOnClickListener(this);
    }

    public void inintViewData() {
        // The progress dialog opened after the request is closed by the first what-1 reply in
        // handler.
        ctrler.doAction("order.action.doContact", "", handler);
        pdialog = ProgressDialog.show(this, "获取联系人", "正在获取联系人,请稍候...", true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myBtCancelcontact:
                Anim.activityFinish(ctrler);
                break;
            case R.id.contactCustBtReelct:
                // Clears the selection and rebuilds the list from list.
                relectMap = new HashMap<Integer, String>();
                listView.setAdapter(new ContactCustBaseAdapter(this, list));
                break;
            case R.id.contactCustBtAdd:
                for (String s : list) {
                    System.out.println(s);
                }
                // 选中的联系人从列表中移除后再保存
                List<String> selected = new ArrayList<String>();
                if (relectMap.size() != 0) {
                    for (Integer key : relectMap.keySet()) {
                        selected.add(relectMap.get(key));
                    }
                    if (selected.size() != 0) {
                        // removeAll drops every element of list equal to a selected string, so
                        // repeated copies go too.
                        list.removeAll(selected);
                    }
                    // relectMap itself is passed, and handler compares reply counts against its
                    // size, so it must not be replaced while the save is running.
                    ctrler.doAction("order.action.doContactCustSave", relectMap, handler);
                    // pdialogAdd stays open until handler sees the last save result.
                    pdialogAdd = ProgressDialog.show(contactCust.this, "", "", true);
                } else {
                    Toast.makeText(this, "请选择联系人。", 3000).show();
                }
                break;
        }
    }

    protected void dialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("完成");
        // Rebuilds from list, which no longer holds the saved contacts, and clears the selection.
        builder.setPositiveButton("继续添加", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter(list);
                dialog.dismiss();
            }
        });
        // Opens Cust with an empty parameter map and closes this screen.
        builder.setNegativeButton("去看客户", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, String> parm = new HashMap<String, String>();
                ctrler.dropTo(Cust.class, parm);
                finish();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back runs the finishing animation, then the event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Anim.activityFinish(ctrler);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Once set, search stays on for the rest of this activity's life. Every edit also clears
        // the selection, since the list is about to change.
        search = true;
        relectMap = new HashMap<Integer, String>();
        String search = searchEt.getText().toString().trim();
        // The text is trimmed, so input of only spaces redraws the full list locally without a
        // request; any other text asks doAction for a filtered list.
        if (!search.equals("")) {
            ctrler.doAction("order.action.doContact", search, handler);
        } else {
            adapter(list);
        }
    }
}
