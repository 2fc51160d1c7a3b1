/*
 * Starts phone calls and text messages to a customer's numbers from Android dialogs and toasts.
 * clicktel puts the non-empty numbers among mphone1, mphone2 and tel into a pick list whose choice
 * goes to CallPhone. clicksms offers only the two mobile numbers and hands the chosen one to
 * sendSms. sendSms lets a number through only if isPhoneNumberValid accepts its eleven-digit shape
 * and isMobileNO accepts its mobile prefix.
 */
package xt.crm.mobi.order.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xt.crm.mobi.order.bean.Customer;

public class CallAndSms {

	public static void clicktel(final Customer c, final Context context) {
		System.out.println(c.mphone1 + "   " + c.mphone2);
		String mp1 = c.mphone1;
		String mp2 = c.mphone2;
		// A null tel is replaced by an empty string and written back to the customer so the equals
		// checks below can run; mphone1 and mphone2 are used as they are.
		c.tel = c.tel == null ? "" : c.tel;
		String t = c.tel;
		if (mp1.equals("") && mp2.equals("") && t.equals("")) {
			Toast.makeText(context, "没有电话号码,请编辑", 3000).show();
		} else {
			// Keeps the order mobile 1, mobile 2, tel and drops empty ones, so dialog rows line up
			// with array indexes; for example an empty mphone1 with both others set gives { mp2, t
			// }.
			final String[] phones = mp1
					.equals("") ? (mp2.equals("") ? (t.equals("") ? new String[] {}
					: new String[] { t })
					: (t.equals("") ? new String[] { mp2 } : new String[] {
							mp2, t }))
					: (mp2.equals("") ? (t.equals("") ? new String[] { mp1 }
							: new String[] { mp1, t })
							: (t.equals("") ? new String[] { mp1, mp2 }
									: new String[] { mp1, mp2, t }));
			AlertDialog.Builder builder= new AlertDialog.Builder(context)   
	        .setTitle("拨号")   
	        .setItems(phones, new DialogInterface.OnClickListener() {
	        	@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which==0){
						CallPhone(context, phones[0]);							
					}else if(which==1){
						CallPhone(context, phones[1]);
						
					}else if(which==2){
						CallPhone(context, phones[2]);
					}
				}
	        });
			Dialog dialog =builder.create();
			dialog.show();
		}
	}

	public static void clicksms(final Customer c, final Context context,final String sms) {
		System.out.println("发短息");
		String mp1 = c.mphone1;
		String mp2 = c.mphone2;
		// A chooser appears only when both mobiles are set; with just one, sendSms runs directly,
		// and tel is never offered for SMS.
		if (!mp1.equals("") && !mp2.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setTitle("发短信");
			builder.setItems(new String[] { c.mphone1, c.mphone2 },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								sendSms(context, c.mphone1, "");
							} else if (which == 1) {
								sendSms(context, c.mphone2, "");
							}
						}
					});
			Dialog dialog = builder.create();
			dialog.show();
		} else {
			if (!mp1.equals("") && mp2.equals("")) {
				sendSms(context, c.mphone1, "");
			} else {
				if (c.mphone2 != null && !c.mphone2.equals("")) {
					sendSms(context, c.mphone2, "");
				} else {
					Toast.makeText(context, "没有电话号码,请编辑", 3000).show();
				}
			}
		}
	}

	public static boolean isMobileNO(String mobiles) {
		boolean flag = false;
		try {
			// Wants 13 followed by any digit, 15 followed by a digit other than 4, or 18, then
			// eight digits; for example 13812345678 passes and 15412345678 fails.
			Pattern p = Pattern
					.compile("^((13[0-9])|(15[^4,\\D])|(18[0,1-9]))\\d{8}$");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	public static void sendSms(Context context,String number,String sms){
		// A number must pass both checks; a landline such as 01012345678 fits the 3-4-4 shape but
		// fails the mobile test, so the not-a-mobile toast appears.
		if (isPhoneNumberValid(number)) {
			if (isMobileNO(number)) {
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.putExtra("address", number);
				mIntent.putExtra("sms_body", sms);
				mIntent.setType("vnd.android-dir/mms-sms");
				context.startActivity(mIntent);
			} else {
				Toast.makeText(context, "不是手机号", 3000).show();
			}
		} else {
			Toast.makeText(context, "电话号码不正确", 3000).show();
		}
	}

	public static void CallPhone(Context context, String number) {
		// ACTION_CALL places the call without a dialer confirmation step, which needs the
		// CALL_PHONE permission.
		Intent myIntentDial = new Intent("android.intent.action.CALL", Uri
				.parse("tel:" + number));
		context.startActivity(myIntentDial);
	}

	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;
		// Both patterns want eleven digits, optionally with the first three in brackets and a
		// space or dash between groups: 3-3-5 here and 3-4-4 in expression2, so (138) 1234-5678
		// matches the second.
		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(phoneNumber);
		Pattern pattern2 = Pattern.compile(expression2);
		Matcher matcher2 = pattern2.matcher(phoneNumber);
		if (matcher.matches() || matcher2.matches()) {
			isValid = true;
		}
		return isValid;
	}
}
