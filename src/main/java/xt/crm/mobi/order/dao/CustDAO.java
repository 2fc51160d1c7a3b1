/*
 * Handles the saving and deleting of Customer records. When syncflag is not 1, the preparation
 * step builds a pinyin search key and an interest level. The check step then refuses unchanged
 * data, duplicate names among customers without a mobile number, empty names, and duplicate mobile
 * numbers. After saving a customer when o_vo is null, it imports SMS and call records for each
 * phone. A df of 1 with o_vo present cascades df to the customer's actions and memdays. Deleting a
 * customer deletes those same dependents through their own DAOs.
 */
package xt.crm.mobi.order.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.GBKToPYZT;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.service.CustomerService;
import xt.crm.mobi.order.service.RecordService;
import xt.crm.mobi.order.service.UniversalService;
import xt.crm.mobi.order.tool.BaseSP;
import xt.crm.mobi.order.tool.Ilevel;

public class CustDAO extends BaseDAO {
	

	/**
	 * scolevel is set only for a score of 71 to 99 (giving 1) or exactly 100 (giving 3); for any
	 * other score it keeps its old value. For example, a score of 85 gives scolevel 1.
	 */
	public static Customer setIlevel(Customer vo){
		int ilevel = Ilevel.ilevel(vo);
		vo.ilevel = ilevel;
		if(ilevel>70 && ilevel<100){vo.scolevel = 1;}
		else if(ilevel == 100){vo.scolevel = 3;}
		return vo;
	}
	
	public CustDAO(Context c){ 
		super(c);
		DAO = instanseDao(c,Customer.class);
	}
	public Dao DAO;
	@Override
	public int getCuId() {
		return vo.id;
	}

	
	

	@Override
	public void compIn() {
		if(syncflag != 1){
			super.compIn();
			Customer cust = (Customer) vo;
			HanyuPinyinOutputFormat vCharFormat = new HanyuPinyinOutputFormat();
			vCharFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
			vCharFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			
			try {
				// The py key is "#", then the tone-less pinyin of name+com with ü written as v and
				// no separator, then "#", the GBKToPYZT result, and a final "#". If the format is
				// rejected, py keeps its old value.
				cust.py = "#" + PinyinHelper.toHanyuPinyinString(cust.name + cust.com, vCharFormat, "")  + "#" + GBKToPYZT.parse(cust.name + cust.com) + "#";
	        	} catch (BadHanyuPinyinOutputFormatCombination e) { e.printStackTrace(); }
			// The level is recomputed on every non-sync save, after py is built.
			vo = setIlevel(cust);
		}
	}

	@Override
	public Boolean dbChk() {
		Boolean b;
		if( syncflag == 1){
			b = true;
		}else{
			if(!super.dbChk())
				b = false;
			else{
				// This check returns at once, so when the data is unchanged, no uniqueness query
				// runs.
				if(o_vo != null){ 
					System.out.println(vo.mst+"-----------------"+o_vo.mst);
					if(MD.getMD5Str(vo.toString()).equals(MD.getMD5Str(o_vo.toString())) && vo.af == null && o_vo.df == vo.df && vo.mt == o_vo.mt){
						wars.add("数据未改变，无需更新数据");
						return false;
					}
				}
				
				Customer custvo = (Customer) vo;
				// the name must be unique only for customers without any mobile number
				if((custvo.mphone1 != null && !custvo.mphone1.equals("")) || (custvo.mphone2 != null && !custvo.mphone2.equals(""))){
					
				}else{
					List<Customer> custlist = null;
					try {
						// SelectArg binds the name as a query parameter. The query ignores rows
						// whose df is not 0, and it ignores this record by its id.
						custlist = DAO.queryBuilder().where().eq("name", new SelectArg(custvo.name))
								.and().eq("df", 0).and().ne("id", vo.id).query();
					} catch (SQLException e) {e.printStackTrace();}
					if(custlist.size()>0){
						wars.add("姓名重复,请修改后重新提交");
						return false;
					}
				}
				
				// The empty-name test runs after the duplicate-name query.
				if(custvo.name.length() == 0){
					wars.add("姓名为空,请修改后重新提交");  b = false;
				}else{
					// Null phones are stored as "", so these fields are not null once the check
					// passes. Each phone is compared only with the same column in other rows,
					// mphone1 with mphone1 and mphone2 with mphone2.
					custvo.mphone1 = custvo.mphone1 == null?"":custvo.mphone1;	
					if(custvo.mphone1 != null && !custvo.mphone1.equals("")){
						List<Customer> custlist = null;
						try {
							custlist = DAO.queryBuilder().where().eq("mphone1", custvo.mphone1)
									.and().eq("df", 0).and().ne("id", vo.id).query();
						} catch (SQLException e) {e.printStackTrace();}
						if(custlist.size()>0){
							wars.add("手机"+custvo.mphone1+"重复,请修改后重新提交");
							return false;
						}
					}
					
					custvo.mphone2 = custvo.mphone2 == null?"":custvo.mphone2;
					if(custvo.mphone2 != null && !custvo.mphone2.equals("")){
						List<Customer> custlist = null;
						try {
							custlist = DAO.queryBuilder().where().eq("mphone2", custvo.mphone2)
									.and().eq("df", 0).and().ne("id", vo.id).query();
						} catch (SQLException e) {e.printStackTrace();}
						if(custlist.size()>0){
							wars.add("手机wwww"+custvo.mphone2+"重复,请修改后重新提交");
							return false;
						}
					}
					b = true;
				}
			}
		}
		return b;
	}

	
	@Override
	public void compOut() {
		super.compOut();
		if(o_vo == null){
			
			// Isr_grammarID is reset to "-1" each time the base step runs with o_vo null, even
			// when isCusSave is set.
			new BaseSP(Ctrler.getInstance(null)).set("Isr_grammarID", "-1");
			if(!UniversalService.isCusSave){
				
				// Records are imported only if no warnings are pending in the shared BaseDAO list.
				// With no mphone1, actionSave still runs once, with empty lists.
				if(BaseDAO.wars.size() == 0){
					Customer customer = (Customer)vo;
					Date nowdate = new Date();
					System.out.println("++++"+System.currentTimeMillis());
					
					if(customer.mphone1 != null && !customer.mphone1.equals("")){
						System.out.println("++ss++"+System.currentTimeMillis()+"  ss "+customer.id);
						CustomerService.actionSave(CONT
								, RecordService.getSMS(CONT, customer.mphone1)
								, RecordService.getCallRecord(CONT, customer.mphone1)
								, customer.id, false, true);
					}else{
						CustomerService.actionSave(CONT , new ArrayList(), new ArrayList(), customer.id, false, true);
					}
					if(customer.mphone2 != null && !customer.mphone2.equals("")){
						System.out.println("+www+++"+System.currentTimeMillis());
						CustomerService.actionSave(CONT 
								, RecordService.getSMS(CONT, customer.mphone2)
								, RecordService.getCallRecord(CONT, customer.mphone2)
								, customer.id , false, false);
					}
				}
			}
		}else{
			// A customer that has o_vo and df 1 has df pushed down to all of its actions and
			// memdays.
			if(vo.df== 1){
				try {
					updateCompout();
				} catch (Exception e) { e.printStackTrace(); }
			}
		}
	}
	
	/**
	 * The write goes straight to the ORMLite DAO, not through modi, and the upid argument is not
	 * read.
	 */
	public void update_vst(int upid){
		((Customer) vo).vst = Long.toString(new Date().getTime()/1000);
		try {
			DAO.update(vo);
		} catch (SQLException e) { e.printStackTrace(); }
	}
	
	@Override
	public Boolean dbChkDel() {
		Boolean res = false;
		if(super.dbChkDel()){
			res = true;
		}
		return res;
	}


	@Override
	public void dbDelete() {
		super.dbDelete();
	}
	
	
	/**
	 * Every action and memday with this cu_id gets df set to 1. Each one is then saved through its
	 * own DAO's modi.
	 */
	public void updateCompout(){
		ActiDAO actDao = new ActiDAO(CONT);
		List<Action> acts = null;
		try {
			acts = actDao.DAO.queryForEq("cu_id", cu_id);
		} catch (SQLException e) {e.printStackTrace();}
		for (Action act : acts) {
			act.df = 1;
			if (act != null) actDao.modi(act);
		}
		MemdDAO memdDao = new MemdDAO(CONT);
		List<Memday> memds = null;
		try {
			memds = memdDao.DAO.queryForEq("cu_id", cu_id);
		} catch (SQLException e) { e.printStackTrace(); }
		for(Memday memd : memds){
				memd.df = 1;
				memdDao.modi(memd);
		}
	
	}

	@Override
	public void delCompout() {
		// After the base delete step, each dependent action and memday is removed through del on
		// its own DAO.
		super.delCompout();
		ActiDAO actDao = new ActiDAO(CONT);
		List<Action> acts = null;
		try {
			acts = actDao.DAO.queryForEq("cu_id", cu_id);
		} catch (SQLException e) {e.printStackTrace();}
		for (Action act : acts) {
			actDao.del(act);
		}
		
		MemdDAO memdDao = new MemdDAO(CONT);
		List<Memday> memds = null;
		try {
			memds = memdDao.DAO.queryForEq("cu_id", cu_id);
		} catch (SQLException e) { e.printStackTrace(); }
		for(Memday memd : memds){
			memdDao.del(memd);
		}
	}

}
