/*
 * Calls VCFService.vcf2cu with the "vcfapi" and "vcfcmd" system properties and the caller's
 * arguments, then posts the returned JSONObject to ctrler.handler.
 */
package xt.crm.mobi.vcard.control.action;

import android.os.Message;

import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.vcard.s.VCFService;

/**
 * 名片识别并返回信息
 * 
 */
public class doVCF extends BaseAction{

	@Override
	public void actionRun(Object... parmobj) {
		
		JSONObject res = VCFService.vcf2cu(ctrler.getSystemProperty("vcfapi"), ctrler.getSystemProperty("vcfcmd"), parmobj);
		
		Message m = ctrler.handler.obtainMessage();
		
		m.obj = res;
		
		m.sendToTarget();
	}  
 

	}
