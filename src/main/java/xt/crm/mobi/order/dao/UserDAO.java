/*
 * Handles the saving and deleting of UserInfo records. It changes BaseDAO only in the check step:
 * when syncflag is 1 the check always passes. Otherwise, an update is refused when the toString
 * hashes match and af is null.
 */
package xt.crm.mobi.order.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.bean.UserInfo;

public class UserDAO extends BaseDAO {
	public UserDAO(Context c){
		super(c); DAO = instanseDao(c,UserInfo.class);
	}
	public Dao DAO;
	@Override
	public int getCuId() { return ((UserInfo)vo).id; }
	@Override
	public void compIn() {
		if(syncflag != 1){
			super.compIn();
		}
	}
	@Override
	public Boolean dbChk() {
		Boolean b;
		if( syncflag == 1){
			b = true;
		}else{
			if(!super.dbChk()) b = false;
			else {
				// When o_vo is null, the check always passes. An update counts as unchanged only
				// if the toString hashes match and af is null. Neither df nor mt is compared.
				if(o_vo != null){
					if(MD.getMD5Str(vo.toString()).equals(MD.getMD5Str(o_vo.toString()))
							&& vo.af == null ){
					wars.add("数据未改变，无需更新数据");
					b = false;
					}else{
						b=true;
					}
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
	}

}
