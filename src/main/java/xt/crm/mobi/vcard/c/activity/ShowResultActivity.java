/*
 * Shows the recognition result returned by the external app and forwards the parsed contact fields
 * to the new-customer screen. onCreate reads the trimmed image path and the VCF text from the
 * launching intent, shows the image, and pulls the name and company out of the VCF lines for a
 * header. The button handler scans the same lines for mobile, work number, email and address, adds
 * them to the map that already holds name and company, and passes a one-element list to newCust
 * through ctrler.dropTo. The back key asks for confirmation before the activity finishes.
 */
package xt.crm.mobi.vcard.c.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.newCust;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.vcard.m.remoapi.Util;

/** 
 * Shows the result of bcr.
 */
public class ShowResultActivity extends BaseActivity {

    /**
     * data is the launching intent, vcf is the raw VCF text or a placeholder, and trim is the
     * trimmed image path.
     */
    Intent data;
    String vcf,trim;
    int tag;


    
	Handler handler;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_result);
		trim = null;
		data = getIntent();
		// The image is shown only when the extra is present and non-empty, and the file is decoded
		// on the UI thread.
		if(data.hasExtra(Util.EXTRA_TRIM_PATH)){
			trim = data.getStringExtra(Util.EXTRA_TRIM_PATH);
			if (!TextUtils.isEmpty(trim)) {
	            ImageView imageView = (ImageView) findViewById(R.id.imageView1); 
	            imageView.setImageBitmap(BitmapFactory.decodeFile(trim));
	        }
		}
		
		// With the placeholder text, the split yields one line that matches no prefix, so name and
		// company both stay empty.
		vcf = "No vcf return.";
		if (data.hasExtra(Util.EXTRA_VCF_RESULT)) {
            vcf = data.getStringExtra(Util.EXTRA_VCF_RESULT);
        }
		System.out.println("vcf======" + vcf);
	
		final String[] lines =vcf.split("\n");
		
		String com = "",name="";
				
		for(int i=0;i<lines.length;i++){
			// An N line always overwrites name, while FN is used only while name is still empty,
			// so N wins. Semicolons are removed: "N;CHARSET=utf-8:Li;Lei;;;" gives "LiLei".
			if (lines[i].startsWith("N;CHARSET=utf-8:")) {
				name = lines[i].replace("N;CHARSET=utf-8:", "").replace(";", "");
			}else if(name.length()==0){
				if(lines[i].startsWith("FN;CHARSET=utf-8:")){
					name = lines[i].replace("FN;CHARSET=utf-8:", "").replace(";", "");
				}
			}
			
			// The company is the text before the first ';', so "ORG;WORK;CHARSET=utf-8:Acme;Sales"
			// gives "Acme". The break stops the scan at the first ORG line, so N or FN lines after
			// it are never read.
			if (lines[i].startsWith("ORG;WORK;CHARSET=utf-8:")) {
				com = lines[i].replace("ORG;WORK;CHARSET=utf-8:", "");
				if (com.indexOf(";") != -1) {
					com = com.substring(0, com.indexOf(";"));
				}
				break;
			}
		}
		
		TextView tvcom = (TextView) findViewById(R.id.show_result_comandname);
		tvcom.setText(com + "  "+ name);
		
		
		Button cu = (Button) findViewById(R.id.cust);
		
		// Before any click the map holds only name and com; the click handler adds the other keys
		// to the same map.
		final Map<String,String> parm = new HashMap<String,String>();
		
		final List<Map<String, String>> maplistS = new ArrayList<Map<String, String>>();
		
		parm.put("name", name);
		
		parm.put("com", com);
		
		cu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("########",vcf);

				// Each matching line overwrites its key, so the last match wins. For example,
				// "TEL;CELL:+86-138-0000-0000" loses ';', '+' and '-' to become "8613800000000",
				// then drops the leading 86 to give "13800000000".
				for(int i=0;i<lines.length;i++){					
					if(lines[i].startsWith("TEL;CELL:")){
						String phone = lines[i].replace("TEL;CELL:", "").replace(";", "").replace("+","").replace("-", "");
						// strip the country code prefix only
						if (phone.startsWith("86")) {
							phone = phone.substring(2);
						}
						Log.i("phone",phone);
						parm.put("phone", phone);
					} 		
					// Only semicolons are removed from the work number; '+' and '-' are kept.
					if(lines[i].startsWith("TEL;WORK:")){
						String number = lines[i].replace("TEL;WORK:", "").replace(";", "");
						Log.i("number",number);
						parm.put("number", number);
					}
					
					if(lines[i].startsWith("EMAIL;WORK:")){
						String email = lines[i].replace("EMAIL;WORK:", "").replace(";", "");
						Log.i("email",email);
						parm.put("email", email);
					}
					
					// Removing the semicolons joins the address parts with no separator.
					if(lines[i].startsWith("ADR;WORK;CHARSET=utf-8:")){
						String address = lines[i].replace("ADR;WORK;CHARSET=utf-8:", "").replace(";", "");
						Log.i("address",address); 
						parm.put("address", address);
					}

				}
				
				maplistS.add(parm);
				
				System.out.println(maplistS.toString());
				
				// The single map goes to newCust wrapped in a list as a Serializable, and this
				// screen then finishes with the app's animation.
				ctrler.dropTo(newCust.class, (Serializable)maplistS);
				Anim.activityFinish(ctrler);
			}
		}); 
        
		// This replaces ctrler.handler, so messages sent through it arrive here while this
		// activity is current.
		ctrler.handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				
				if(msg.obj != null)
				{
					if(msg.obj.getClass().getSimpleName().equals("JSONObject"))
					{
					}
				}
			}
		};
	}
	
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean flag = false;
		// Back is consumed (returns true) and only the "是" button finishes the activity; all other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("放弃添加客户？").setPositiveButton("是", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which)
		    	{
		    		ShowResultActivity.this.finish();
		    	}
		    }).setNegativeButton("否",  new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which)
		    	{
		    	}
		    });
		    alertDialog.show();
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode,event);
		}
		return flag;
	}
 
	/**
	 * The dialog is kept in a field so it can be reached after this method returns.
	 */
	public void showProgressDialog() {
		 progressDialog  = new ProgressDialog(this);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setMessage("正在添加客户...");
	        progressDialog.show();
	        
	}
 
}
