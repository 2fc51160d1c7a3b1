/*
 * Handles the saving and deleting of Action records. It hooks into the save and delete steps of
 * BaseDAO. When syncflag is 1, the preparation step and the unchanged-data check are skipped.
 * After a save, it schedules three alarms for the action. After a save or a delete, it stamps the
 * owning customer as modified.
 */
package xt.crm.mobi.order.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.Date;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.service.UniversalService;
import xt.crm.mobi.order.tool.Alarm;

public class ActiDAO extends BaseDAO {
	private Context context;
	public ActiDAO(Context c){
		
		super(c); 
		DAO = instanseDao(c, Action.class);
		// The context is kept because updatecust builds a CustDAO from it.
		context = c;
	}
	public Dao DAO;
	@Override
	public int getCuId() {
		return ((Action)vo).cu_id;
	}
	@Override
	public void compIn() {
		if(syncflag != 1) super.compIn();
	}
	@Override
	public Boolean dbChk() {
		
		Boolean b;
		if(syncflag == 1){
			b = true;
		}else{
			if(!super.dbChk()) b = false;
			else{
				// The save is refused only when four things all hold: the MD5 of both toString
				// values is the same, af is null, df is equal, and mt matches by ==.
				if(o_vo != null && (MD.getMD5Str(vo.toString()).equals(MD.getMD5Str(o_vo.toString())) && vo.af == null && o_vo.df == vo.df && vo.mt == o_vo.mt)){
					wars.add("数据未改变，无需更新数据");
					b = false;
				}else{
					b=true;
				}
			}
		}
		return b;
	}
	@Override
	public void compOut() {
		
		super.compOut();
		
		//闹铃······
		Alarm.ActionAlarm(Ctrler.getInstance(null).getCurrentActivity(), (Action)vo);
		Alarm.ActionThinkAlarm(Ctrler.getInstance(null).getCurrentActivity(), (Action)vo);
		Alarm.MissCallAlarm(Ctrler.getInstance(null).getCurrentActivity(), (Action)vo);
		updatecust();
	}
	
	public void updatecust(){
		// Nothing is done if UniversalService.isCusSave is set, if vo is null, or if df is 1.
		// Otherwise the customer with cu_id is loaded. Its mt is set to whole seconds, so 5500 ms
		// becomes "5". Its mst is set to 1, and it is saved through modi.
		if(!UniversalService.isCusSave && vo !=null && vo.df != 1){
			CustDAO cudao = new CustDAO(context);
			cudao.loadData(cu_id);
			Customer cust = (Customer) cudao.vo;
			cust.mt = Long.toString(new Date().getTime()/1000);
			cust.mst = 1;
			cudao.modi(cust);
		}
	}
	
	@Override
	public Boolean dbChkDel() { 
		Boolean res = false;
		if(super.dbChkDel())res = true;
		return res; 
	}
	@Override
	public void dbDelete() { super.dbDelete(); }
	
	@Override
	public void delCompout() {
		super.delCompout();
		// Deleting an action also refreshes its customer's mt and mst.
		updatecust();
	}
	
	@Override
	public void dbRealDelete() {
		super.dbRealDelete();
	}
	
	@Override
	public void dbRecyDelete() {
		super.dbRecyDelete();
	}


}
