/*
 * Handles memorial-day records by the type string in parmobj[0], calling MemodayService to add,
 * list, update or delete them. Add, update and delete change the record and then re-read the
 * customer's list, so the Handler receives the state after the change. orderMainGetList builds a
 * display row for each memorial day and posts them all under listitems with key memday.
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.o.util.DateParse;
import xt.crm.mobi.o.util.TimeUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.service.MemodayService;
import xt.crm.mobi.order.service.UniversalService;

/**
 * 纪念日
 *
 */
public class doMemoday extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {
		String type = (String) parmobj[0];

		if (type.equals("add")) {// 添加纪念日
			Memday memoday = (Memday) parmobj[1];
			// The save result goes through ctrler.returnResult, and the refreshed list for the
			// customer id in parmobj[3] goes to the Handler in parmobj[2].
			ctrler.returnResult(MemodayService.saveMemoday(ctrler.getCurrentActivity(),
					memoday));
			Handler handler = (Handler) parmobj[2];
			Message msg = handler.obtainMessage();
			msg.obj = MemodayService.selectMemday(ctrler.getCurrentActivity(),
					(Integer) parmobj[3]);
			msg.sendToTarget();

		} else if (type.equals("select")) {// 查询客户的纪念日
			ctrler.returnResult(MemodayService.selectMemday(ctrler.getCurrentActivity(),
					0));
		} else if (type.equals("select_cus")) {// 查询某客户的纪念日
			ctrler.returnResult(MemodayService.selectMemday(ctrler.getCurrentActivity(),
					(Integer) parmobj[1]));
		} else if (type.equals("update")) {// 更新客户的纪念日
			Memday memoday = (Memday) parmobj[1];
			System.out.println("修改纪念日" + memoday.toString());
			MemodayService.updateMemday(ctrler.getCurrentActivity(), memoday);
			Handler handler = (Handler) parmobj[2];
			Message msg = handler.obtainMessage();
			msg.obj = MemodayService.selectMemday(ctrler.getCurrentActivity(),
					(Integer) parmobj[3]);
			msg.sendToTarget();

		} else if (type.equals("update_msts")) {
			Memday memoday = (Memday) parmobj[1];
			MemodayService.deleteMemday(ctrler.getCurrentActivity(), memoday);

		} else if (type.equals("delete")) {// 删除纪念日
			Memday memoday = (Memday) parmobj[1];
			MemodayService.deleteMemday(ctrler.getCurrentActivity(), memoday);
			
			Handler handler = (Handler) parmobj[2];
			Message msg = handler.obtainMessage();
			// The customer id is read from the deleted memday, so no extra argument is needed.
			msg.obj = MemodayService.selectMemday(ctrler.getCurrentActivity(),
					memoday.cu_id);
			msg.sendToTarget();
		} else if (type.equals("orderMainGetList")) {
			List<Memday> list = MemodayService.selectAllMemday(ctrler
					.getCurrentActivity());
			ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					Memday memday = list.get(i);
					item.put("id", memday.id);
					item.put("img", R.drawable.jnr);
					// mtype 0 shows m plus one; m 4 and d 12 give 5月12日.
					if (memday.mtype == 0) {
						item.put("title", (memday.m + 1) + "月" + memday.d + "日");
					} else {
						// Other mtype values convert the date with DateParse.getLunarCalendar and
						// name the day from the converted calendar.
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(DateParse.getLunarCalendar(memday.y
								+ "-" + (memday.m + 1) + "-" + memday.d));
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						String yinli = "";
						// Prefixes by day: up to 10 uses 初, 11 to 19 十, 20 to 29 廿, 30 and above
						// 三, each followed by getdate of the remainder; day 23 gives 廿 plus
						// getdate(3).
						if (day <= 10)
							yinli = "初" + DateParse.getdate(day);
						if (day > 10 && day < 20)
							yinli = "十" + DateParse.getdate(day - 10);
						if (day >= 20 && day < 30)
							yinli = "廿" + DateParse.getdate(day - 20);
						if (day >= 30)
							yinli = "三" + DateParse.getdate(day - 30);
						item.put("title",
								(calendar.get(Calendar.MONTH) + 1) + "月"
										+ yinli);
					}
					item.put("memday", memday);
					Object customerObj = UniversalService.showById(ctrler.getCurrentActivity(),
							"Customer", memday.cu_id);
					
					// Without a matching customer the row keeps only id, img, title and memday,
					// and is still added.
					if (customerObj != null) {
						Customer c = (Customer) customerObj;
						try {
							item.put(
									"datetime",
									TimeUtil.getBwttunDay(memday.y, memday.m
											+ 1, memday.d, memday.ftype,
											memday.mtype));
						} catch (ParseException e) {
							// A parse failure leaves datetime unset but keeps the row.
							e.printStackTrace();
						}
						item.put("customer", c);
						item.put("cu_name", c.name);
						item.put("info", c.name + memday.mdname + "/");
					}
					listitems.add(item);
				}
			}
			// The wrapper is posted to parmobj[1] even when the list is empty, so the receiver can
			// tell this reply by its key.
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("listitems", listitems);
			item.put("key", "memday");
			Message msg = ((Handler) parmobj[1]).obtainMessage();
			msg.obj = item;
			msg.sendToTarget();
		}

	}

}
