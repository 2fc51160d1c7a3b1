/*
 * Shows a chain of dialogs for getting a business-card image and hands the image to an external
 * card-recognition app through its open-API intent. The constructor reads the "mp_dialog_ts" flag
 * from the "UserInfo" preferences and shows either a one-time intro dialog or the selection dialog
 * straight away. The selection dialog either lets the external app capture the image itself
 * (request 101) or opens the system image picker (request 102). If no activity answers the API
 * action, an install prompt appears instead. The host activity must pass its onActivityResult
 * calls to onResult, which sends a returned VCF on to ShowResultActivity or turns a picked image
 * into a file URI for recognition.
 */
package xt.crm.mobi.vcard.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import java.util.List;

import xt.crm.mobi.order.R;
import xt.crm.mobi.vcard.m.remoapi.Util;

/**
 * 点击拍摄名片后弹出的对话框，选择如何获取图片
 * 
 */
public class Choose {
	
	/**
	 * Kept as a field because the intro dialog's click handler writes the flag back after the
	 * constructor has returned.
	 */
	SharedPreferences prefs;
	public Choose(final Activity context)
	{
		prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		
		// The default is true, so the intro shows until its button has been pressed once.
		if(prefs.getBoolean("mp_dialog_ts", true)){
			showDialogLJ(context);
		}else{
			showDialogSelect(context);
		}
	}
	
	public void showDialogLJ(final Activity context)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.camera_dialog_lj, null);
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle("了解").setView(view).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				showDialogSelect(context);
				
				// The flag is cleared only from the positive button, so closing the intro any
				// other way makes it appear again next time.
				prefs.edit().putBoolean("mp_dialog_ts", false).commit();
				
			}
		});
    	alertDialog.show();
	}
	
	public void showDialogSelect(final Activity activity)
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.camera_dialog_select, null);
    	final AlertDialog dialog = new AlertDialog.Builder(activity).create();
    	dialog.setTitle("请选择");
    	dialog.setView(view);
    	dialog.show();
    	ImageButton pmp = (ImageButton)view.findViewById(R.id.pmp);
    	ImageButton xmp = (ImageButton)view.findViewById(R.id.xmp);
    	pmp.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Both buttons check for the recognition app first, and when it is missing
					// they show the install prompt instead of launching anything.
					if (isinstall(activity)) {
						recognizeImage(activity,null);
					} else {
						showDialogXZ(activity);
					}
					// Cancel runs in both branches, so the selection dialog closes whether
					// recognition started or the prompt opened.
					dialog.cancel();
				}
			});
    	xmp.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				if (isinstall(activity)) {
					Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
					getImage.addCategory(Intent.CATEGORY_OPENABLE);
					getImage.setType("image/*");
					
					// onResult treats request code 102 as a picked image that still needs
					// recognition.
					activity.startActivityForResult(getImage,
							102);
				} else {
					showDialogXZ(activity);
				}
				dialog.cancel();
			}
		});
	}
	

    /**
     * Queries for a bare intent that carries only the API action, so extras play no part in the
     * match, and counts only default-category handlers. One or more matches returns true.
     */
    public boolean isinstall(Context context) {
        Intent intent = Util.createOpenApiIntent();

        //判断是否安装了提供该api服务的应用
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(new Intent(intent.getAction()),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
    
	 /**
	  * A null url lets the external app capture the image itself; otherwise the url becomes the
	  * intent data. saveCard is sent as the int 1 or 0, defaulting to 0, and the language extra is
	  * the 19-character mask from Util. Request code 101 tells onResult to expect a VCF back.
	  */
	 public static void recognizeImage(Activity activity,String url) {
	        Intent intent = Util.createOpenApiIntent();
	        if(url != null){
	        	System.out.println("url   " + Uri.parse(url));
	        	intent.setData(Uri.parse(url));
	        }
	        
	        // pass whether to save card.
	        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
	        intent.putExtra("saveCard",sp.getBoolean("saveCard", false) ? 1 : 0);
	        intent.putExtra("language", Util.getLanguageSetting(sp));
	        System.out.println(sp.getBoolean("saveCard", false) ? 1 : "0" + "   sssssss");
	        System.out.println("language  " + Util.getLanguageSetting(sp));
	        activity.startActivityForResult(intent, 101);
	    }
	 
	/**
	 * 名片识别结果（以 101、102 启动的界面的 onActivityResult 交到这里）
	 */
	public static void onResult(Activity activity, int requestCode, Intent intent) {
		// A null intent (for example after the user cancels) is ignored, and a missing or empty
		// VCF extra starts nothing.
		if (requestCode == 101 && intent != null) { // 执行名片识别
			String vcfStr = "";
			if (intent.hasExtra(Util.EXTRA_VCF_RESULT)) {
				vcfStr = intent.getStringExtra(Util.EXTRA_VCF_RESULT);
			}
			System.out.println("调用名片全能王" + vcfStr);
			if (vcfStr.length() > 0) {
				// The returned intent is reused, so ShowResultActivity reads the trimmed-image and
				// VCF extras directly from it.
				intent.setClass(activity, ShowResultActivity.class);
				activity.startActivityForResult(intent, 103);
			}
		}else if (requestCode == 102 && intent != null) { // 从系统选择图片回来，调用名片识别接口
			Uri uri = intent.getData();
			String path = uri.toString();
			Log.i("调通名片全能王---", path);
			System.out.println("调通名片全能王---" + path);
			String imgPath = "";
			// Only file: and content: URIs are resolved; any other scheme leaves imgPath empty.
			if (path.startsWith("file:")) { // 图片文件直接可以读取，
				imgPath = path;
			}else if (path.startsWith("content:")) { // 读取多媒体库，根据id获取路径地址
				ContentResolver cr = activity.getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				cursor.moveToFirst();
				imgPath = "file://"+cursor.getString(1); // _data
			}
			System.out.println("调通名片全能王-图片路劲--" + imgPath);
			recognizeImage(activity, imgPath);
		}
	}

	 /**
	  * The positive button opens the download address with ACTION_VIEW, and the negative button
	  * only closes the prompt.
	  */
	 @SuppressWarnings("deprecation")
	public void showDialogXZ(final Activity context)
	 {
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("请安装”名片全能王“最新版本。").setPositiveButton("官方下载", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
		            intent.setAction(Intent.ACTION_VIEW);
		            Uri content_url =Uri.parse("http://static.intsig.net/r/software/CamCard_Lite_for_OpenApi.apk");
		            intent.setData(content_url);
		            context.startActivity(intent);
				}
			}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {}
			});
	    	alertDialog.show();
	 }
	 
	
}
