/*
 * Handles the saving and deleting of Memday records, following the same pattern as the Action DAO.
 * When syncflag is 1, the preparation step and the unchanged-data check are skipped. After a save
 * or a delete, updatecust stamps the owning customer with the current time in seconds and sets its
 * mst to 1, unless isCusSave is set or the memday has df 1.
 */
package xt.crm.mobi.order.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.Date;

import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.service.UniversalService;

public class MemdDAO extends BaseDAO {
	private Context context;
	public MemdDAO(Context c){
		super(c); DAO = instanseDao(c, Memday.class);
		context = c;
	}
	public Dao DAO;
	@Override
	public int getCuId() { return ((Memday)vo).cu_id; }
	@Override
	public void compIn() { if(syncflag != 1) super.compIn(); }
	@Override
	public Boolean dbChk() {
		Boolean b;
		if(syncflag == 1){
			b = true;
		}else{
			if(!super.dbChk()) b = false;
			else{
				// The Action DAO also compares mt, but this check does not, so a change that
				// touches only mt is still treated as unchanged.
				if(o_vo != null && (MD.getMD5Str(vo.toString()).equals(MD.getMD5Str(o_vo.toString())) && vo.af == null && o_vo.df == vo.df )){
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
		updatecust();
	}
	public void updatecust(){
		// The customer update is skipped for memdays marked df 1. This is why the cascade from
		// CustDAO.updateCompout does not touch the customer again.
		if(!UniversalService.isCusSave && vo !=null && vo.df != 1){
			CustDAO cudao = new CustDAO(context);
			cudao.loadData(cu_id);
			Customer cust = (Customer) cudao.vo;
			cust.mt = Long.toString(new Date().getTime()/1000);
			cust.mst = 1;
			cudao.modi(cust);
		}
	}
	public void comp_nextday(int nid) {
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
		updatecust();
	}

}
