/*
 * Watches the SMS content provider and reports new messages to a Handler. On each change, onChange
 * queries every SMS row with an id above the static MAX_ID and a type of 1 or 2, and advances
 * MAX_ID past each row it reads. It posts the first row that has a body to the handler as a
 * MessageItem in Message.obj. MAX_ID is static, so all instances share one high-water mark; it
 * starts at 0, so the first change scans from the start of the table. onChange needs the resolver
 * and handler from the two-argument constructor.
 */
package xt.crm.mobi.order.tool;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SMSObserver extends ContentObserver {
	public static final String TAG = "SMSObserver";
	private ContentResolver mResolver;
	private Handler mHandler;

	final static String SMS_URI_ALL = "content://sms/";
	final static String SMS_URI_INBOX = "content://sms/inbox";
	final static String SMS_URI_SEND = "content://sms/sent";
	final static String SMS_URI_DRAFT = "content://sms/draft";

	// 常量保存
	final static String SMS_ADDRESS = "address"; // 短信地址
	final static String SMS_DATE = "date"; // 日期
	final static String SMS_READ = "read"; // 阅读状态
	final static String SMS_ID = "_id";
	final static String SMS_THREAD_ID = "thread_id";
	static final String SMS_TYPE = "type";
	static final String SMS_BODY = "BODY";
	static final String SMS_PROTOCOL = "protocol"; // 协议

	/**
	 * The COLUMN_INDEX constants point into this array by position, so reordering it means
	 * changing them too.
	 */
	private static final String[] PROJECTION = new String[] {
			SMS_ID, // 0
			SMS_TYPE, // 1
			SMS_ADDRESS, // 2
			SMS_BODY, // 3
			SMS_DATE, // 4
			SMS_THREAD_ID, // 5
			SMS_READ, // 6
			SMS_PROTOCOL // 7
	};

	private static final int COLUMN_INDEX_ID = 0;
	private static final int COLUMN_INDEX_TYPE = 1;
	private static final int COLUMN_INDEX_PHONE = 2;
	private static final int COLUMN_INDEX_BODY = 3;
	private static final int COLUMN_INDEX_PROTOCOL = 7;

	private static final String SELECTION = "_id > %s and (type = 1 or type = 2)";
	private static final int MAX_NUMS = 10;
	private static int MAX_ID = 0;

	public SMSObserver(ContentResolver contentResolver, Handler handler) {
		super(handler);
		mResolver = contentResolver;
		mHandler = handler;
	}

	public SMSObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Log.i(TAG, "onChange : " + selfChange + "; " + MAX_ID + "; "
				+ SELECTION);

		 // For MAX_ID 57 the selection becomes "_id > 57 and (type = 1 or type = 2)".
		 Cursor cursor = mResolver.query(Uri.parse(SMS_URI_ALL), PROJECTION, String.format(SELECTION, ""+MAX_ID), null, null);


		int i = 0;
		boolean hasDone = false;
		while (cursor.moveToNext()) {
			int id = cursor.getInt(COLUMN_INDEX_ID);
			int type = cursor.getInt(COLUMN_INDEX_TYPE);
			String phone = cursor.getString(COLUMN_INDEX_PHONE);
			String body = cursor.getString(COLUMN_INDEX_BODY);
			int protocol = cursor.getInt(COLUMN_INDEX_PROTOCOL);
			// After sending one message the loop stops at the next row; MAX_ID has already been
			// advanced past every row read, the sent one included.
			if (hasDone) {
				break;
			}
			if (body != null) {
				hasDone = true;
				MessageItem item = new MessageItem();
				item.setId(id);
				item.setType(type);
				item.setPhone(phone);
				item.setBody(body);
				item.setProtocol(protocol);
				Message message = new Message();
				message.obj = item;
				mHandler.sendMessage(message);
			}
			if (id > MAX_ID) {
				MAX_ID = id;
			}
			// The count test runs before i++, so one call reads at most 12 rows: on the twelfth
			// row i is 11, and the loop breaks after that row is handled.
			if (i > MAX_NUMS) {
				break;
			}
			i++;
		}
		cursor.close();
	}
}
