/*
 * Test screen that times bulk inserts run inside one ORMLite transaction. Each of the two click
 * handlers opens the UserInfo Dao only to get its connection source. Inside callInTransaction it
 * then creates, on each pass, a Customer, a Memday and an Action, the last two linked to the
 * customer's id. The textView2 handler loops 701 times; the textView1 handler loops twice and also
 * attaches a photo file to each customer. Start and end times are logged around the transaction,
 * and the screen then moves to SyncPage.
 */
package xt.crm.mobi.order.test;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.SyncPage;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.dao.BaseDAO;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.dao.MemdDAO;

public class daoTestActivity extends BaseActivity {

	public static Dao DAO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		TextView tview = (TextView) findViewById(R.id.textView1);
		TextView textView2 = (TextView) findViewById(R.id.textView2);
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(daoTestActivity.this, "begin", Toast.LENGTH_LONG).show();
				// This log and the one after the transaction bracket the whole call, so the
				// difference between their values is its running time in milliseconds.
				Log.d("when TransactionManager begin used",
						String.valueOf(System.currentTimeMillis()));
				try {
					final Dao udao = BaseDAO.instanseDao(
							daoTestActivity.this, UserInfo.class);
					// callInTransaction runs call() in one transaction on this connection source
					// and commits when it returns; an exception rolls it back.
					TransactionManager.callInTransaction(
							udao.getConnectionSource(), new Callable<Void>() {
								@Override
								public Void call() {
									// i runs from 0 to 700 inclusive, so 701 customers, memdays
									// and actions are written.
									for (int i = 0; i <= 700; i++) {
										CustDAO cdao = new CustDAO(
												daoTestActivity.this);
										Customer c = new Customer();
										c.name = "name" + i;
										c.tel = "111111" + i;
										cdao.add(c);
										MemdDAO mdao = new MemdDAO(
												daoTestActivity.this);
										Memday m = new Memday();
										// Must follow cdao.add(c), so the memday takes the id that
										// c has after it has been added.
										m.cu_id = c.id;
										m.mdname = "m" + i;
										m.y = 2013;
										m.m = 7;
										m.d = 13;
										mdao.add(m);
										ActiDAO adao = new ActiDAO(
												daoTestActivity.this);
										Action a = new Action();
										a.cu_id = c.id;
										a.title = "title" + i;
										a.memo = "act" + i;
										// Current time in whole seconds, as a decimal string.
										a.st1 = Long
												.toString((new Date()).getTime() / 1000L);
										// This is string concatenation, not addition: the number
										// is appended to the st1 text, so "100" would give
										// "100889032704".
										a.st2 = a.st1 + 889032704
												+ "";
										a.type = 8;
										a.status = 2;
										adao.add(a);
									}
									return null;
								}
							});
				} catch (SQLException e) {
					// On SQLException the trace is printed, and the handler still logs, shows the
					// toast and jumps to SyncPage.
					e.printStackTrace();
				}
				Log.d("when TransactionManager end used",
						String.valueOf(System.currentTimeMillis()));
				Toast.makeText(daoTestActivity.this, "end", Toast.LENGTH_LONG).show();
				ctrler.jumpTo(SyncPage.class);
			}
		});
		tview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(daoTestActivity.this, "begin", Toast.LENGTH_LONG).show();
				Log.d("when TransactionManager begin used",
						String.valueOf(System.currentTimeMillis()));
				try {
					final Dao udao = BaseDAO.instanseDao(
							daoTestActivity.this, UserInfo.class);
					TransactionManager.callInTransaction(
							udao.getConnectionSource(), new Callable<Void>() {
								@Override
								public Void call() {
									// 0 to 1 inclusive gives two passes.
									for (int i = 0; i <= 1; i++) {
										CustDAO cdao = new CustDAO(
												daoTestActivity.this);
										Customer c = new Customer();
										c.name = "name" + i;
										c.tel = "111111" + i;
										cdao.add(c);
										// The path is the SD root, then the configured photopath
										// property, then xt.jpg. It is attached only after the
										// customer has been added.
										String file = FileUtil.sdPath
												+ ctrler.getSystemProperty("photopath")
												+ "xt.jpg";
										cdao.addAttachment(c, file, "图片");
										// Concatenating "" turns a null af into the text "null".
										Log.d("af", c.af + "");
										MemdDAO mdao = new MemdDAO(
												daoTestActivity.this);
										Memday m = new Memday();
										m.cu_id = c.id;
										m.mdname = "m" + i;
										m.y = 2013;
										m.m = 7;
										m.d = 13;
										mdao.add(m);
										ActiDAO adao = new ActiDAO(
												daoTestActivity.this);
										Action a = new Action();
										a.cu_id = c.id;
										a.title = "title" + i;
										a.memo = "act" + i;
										a.st1 = Long
												.toString((new Date()).getTime() / 1000L);
										a.st2 = a.st1 + 889032704
												+ "";
										a.type = 8;
										a.status = 2;
										adao.add(a);
									}
									return null;
								}
							});
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Log.d("when TransactionManager end used",
						String.valueOf(System.currentTimeMillis()));
				Toast.makeText(daoTestActivity.this, "begin", Toast.LENGTH_LONG).show();
				ctrler.jumpTo(SyncPage.class);
			}
		});
	}
}
