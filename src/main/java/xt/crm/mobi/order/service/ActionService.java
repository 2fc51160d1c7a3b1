/*
 * Runs ORMLite queries and counts over the Action table, plus one memo table reached through
 * MemdDAO, for a single customer id or for all customers. Most methods filter on df = 0, and a
 * negative cu_id in the count helpers drops the customer filter. Lookups return newest-first rows,
 * a single Action, or null. The map-building methods put count results under "act" and "mem", and
 * querycu_idlimt nests those counts under "num" beside the "action" and "history" rows.
 * getDateBefore and getDateAfter supply the string date window that bounds the memo counts.
 */
package xt.crm.mobi.order.service;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.dao.MemdDAO;

public class ActionService {

	/**
	 * Returns up to num actions for the customer. The ActiDAO instance is only constructed, and
	 * the query itself goes through the static ActiDAO.dao.
	 */
	public static List querycu_id(Context currentactivity, int cu_id, int num) {
		List listav = null;
		ActiDAO actiDAO = new ActiDAO(currentactivity);
		try {
			QueryBuilder<Action, Integer> actiqb = ActiDAO.dao.queryBuilder();
			// A negative num skips the limit. For example, num = -1 returns every matching row,
			// while num = 0 passes 0 to limit().
			if (num >= 0) {
				actiqb.limit(num);
			}
			// The filter is cu_id plus df = 0 and rows come newest st1 first.
			actiqb.orderBy("st1", false).where().eq("cu_id", cu_id).and()
					.eq("df", 0);
			// listav stays null when the query throws, so callers must handle a null list.
			listav = actiqb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return listav;
	}

	/**
	 * Same filter and order as the limited overload, with no row cap. Returns null on
	 * SQLException.
	 */
	public static List querycu_id(Context currentactivity, int cu_id) {
		List listav = null;
		ActiDAO actiDAO = new ActiDAO(currentactivity);
		try {
			QueryBuilder<Action, Integer> actiqb = ActiDAO.dao.queryBuilder();
			actiqb.orderBy("st1", false).where().eq("cu_id", cu_id).and()
					.eq("df", 0);
			listav = actiqb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return listav;
	}

	/**
	 * Builds a map with "act", the count of type 8 actions whose status is 0 or 1, and "mem", the
	 * count of memos with status 1 inside the date window. If a SQLException occurs, the map holds
	 * only the counts made before it.
	 */
	public static  HashMap<String, Object> getAct(Context currentactivity,
			int cu_id) {

		HashMap<String, Object> item = new HashMap<String, Object>();

		ActiDAO actiDAO = new ActiDAO(currentactivity);
		QueryBuilder<Action, Integer> actiqb = ActiDAO.dao.queryBuilder();
		actiqb.setCountOf(true);
		try {
			// A negative cu_id counts over all customers, and any other value restricts the count
			// to that customer.
			if (cu_id < 0) {
				Long cou = ActiDAO.dao
						.countOf(actiqb.where().eq("df", 0).and()
								.eq("type", 8).and()
								.in("status", 0, 1).prepare());
				item.put("act", cou);
			} else {
				Long coua = ActiDAO.dao
						.countOf(actiqb.where().eq("df", 0).and()
								.eq("cu_id", cu_id).and().eq("type", 8).and()
								.in("status", 0, 1).prepare());
				item.put("act", coua);

			}

			MemdDAO memdDAO = new MemdDAO(currentactivity);
			QueryBuilder memqb = MemdDAO.dao.queryBuilder();

			Date today = new Date();

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			// The window runs from five days before today to fifteen days after, formatted as
			// yyyy-MM-dd strings, so between compares memst against those two strings.
			String datebefore = formatter.format(getDateBefore(today, 5));
			System.out.println("++++@@@@@@@@@@@@@@" + datebefore);

			String dateafter = formatter.format(getDateAfter(today, 15));
			System.out.println("+2222222222222" + dateafter);

			memqb.setCountOf(true);
			if (cu_id < 0) {
				Long memc = MemdDAO.dao
						.countOf(memqb.where().eq("df", 0).and()
								.eq("status", 1).and()
								.between("memst", datebefore, dateafter)
								.prepare());
				item.put("mem", memc);
			} else {
				Long memc = MemdDAO.dao
						.countOf(memqb.where().eq("df", 0).and()
								.eq("cu_id", cu_id).and().eq("status", 1)
								.and().between("memst", datebefore, dateafter)
								.prepare());
				item.put("mem", memc);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * Computes the same "act" and "mem" counts as the Context overload of getAct, but uses DAOs
	 * supplied by the caller instead of ActiDAO.dao and MemdDAO.dao.
	 */
	public static  HashMap<String, Object> getActs(Dao actiDAO,
			Dao memDAO, Context currentactivity, int cu_id) {

		HashMap<String, Object> item = new HashMap<String, Object>();

		QueryBuilder<Action, Integer> actiqb = actiDAO.queryBuilder();
		actiqb.setCountOf(true);
		try {
			if (cu_id < 0) {
				
				Long cou = actiDAO
						.countOf(actiqb.where().eq("df", 0).and()
								.eq("type", 8).and()
								.in("status", 0, 1).prepare());
				item.put("act", cou);
			} else {
				Long coua = actiDAO
						.countOf(actiqb.where().eq("df", 0).and()
								.eq("cu_id", cu_id).and().eq("type", 8).and()
								.in("status", 0, 1).prepare());
				item.put("act", coua);

			}

			QueryBuilder memqb = memDAO.queryBuilder();

			Date today = new Date();

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			String datebefore = formatter.format(getDateBefore(today, 5));
			System.out.println(datebefore);

			String dateafter = formatter.format(getDateAfter(today, 15));
			System.out.println(dateafter);

			memqb.setCountOf(true);
			if (cu_id < 0) {
				Long memc = memDAO
						.countOf(memqb.where().eq("df", 0).and()
								.eq("status", 1).and()
								.between("memst", datebefore, dateafter)
								.prepare());
				item.put("mem", memc);
			} else {
				Long memc = memDAO
						.countOf(memqb.where().eq("df", 0).and()
								.eq("cu_id", cu_id).and().eq("status", 1)
								.and().between("memst", datebefore, dateafter)
								.prepare());
				item.put("mem", memc);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return item;
	}
	
	/**
	 * Like getActs, except the "mem" count has no memst date window, so it counts every status 1
	 * memo where df = 0.
	 */
	public static  HashMap<String, Object> getAct(Dao actiDAO,
			Dao memDAO, Context currentactivity, int cu_id) {

		HashMap<String, Object> item = new HashMap<String, Object>();

		QueryBuilder<Action, Integer> actiqb = actiDAO.queryBuilder();
		actiqb.setCountOf(true);
		try {
			if (cu_id < 0) {
				
				Long cou = actiDAO
						.countOf(actiqb.where().eq("df", 0).and()
								.eq("type", 8).and()
								.in("status", 0, 1).prepare());
				item.put("act", cou);
			} else {
				Long coua = actiDAO
						.countOf(actiqb.where().eq("df", 0).and()
								.eq("cu_id", cu_id).and().eq("type", 8).and()
								.in("status", 0, 1).prepare());
				item.put("act", coua);

			}

			QueryBuilder memqb = memDAO.queryBuilder();

			memqb.setCountOf(true);
			if (cu_id < 0) {
				Long memc = memDAO
						.countOf(memqb.where().eq("df", 0).and()
								.eq("status", 1).prepare());
				item.put("mem", memc);
			} else {
				Long memc = memDAO
						.countOf(memqb.where().eq("df", 0).and()
								.eq("cu_id", cu_id).and().eq("status", 1)
								.prepare());
				item.put("mem", memc);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * Returns the action with the greatest mt for the customer, or null if the customer has none
	 * or the query fails.
	 */
	public static Object querycusHis(Dao actiDAO, Context currentactivity,
			int cu_id) {
		Object acti = null;

		try {
			QueryBuilder<Action, Integer> actiqb = actiDAO.queryBuilder();

			System.out.println("cu_id" + "  " + cu_id);
			actiqb.orderBy("mt", false).where().eq("cu_id", cu_id).and()
					.eq("df", 0);
			actiqb.limit(1);

			// query() runs once for the size check and again to fetch the row.
			if (actiqb.query().size() == 0) {
				acti = null;
			} else {
				acti = actiqb.query().get(0);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return acti;
	}

	/**
	 * Returns "action" (the newest open action, status 0 or 1), "history" (the newest status 2
	 * action) and "num" (the act/mem counts map). Either row value may be null.
	 */
	public static Map<String, Object> querycu_idlimt(Dao memDAO,
			Dao actiDAO, Context currentactivity, int cu_id) {

		Map<String, Object> m = new HashMap<String, Object>();

		try {
			System.out.println((cu_id + "  "+actiDAO +"  "));
			QueryBuilder<Action, Integer> actiqb = actiDAO.queryBuilder();
			System.out.println(actiqb);
			actiqb.orderBy("st1", false).where().eq("cu_id", cu_id).and()
					.eq("df", 0).and().in("status", 0, 1);
			actiqb.limit(1);

			Object obj = actiqb.query().size() == 0 ? null : actiqb.query()
					.get(0);
			m.put("action", obj);

			QueryBuilder<Action, Integer> actiqbhis = actiDAO
					.queryBuilder();
			HashMap<String, Object> item = new HashMap<String, Object>();
			// Count mode is switched on for actiqb after the "action" lookup has already run, and
			// each count starts its own where() chain.
			actiqb.setCountOf(true);
			try {
				if (cu_id < 0) {
					Long cou = actiDAO.countOf(actiqb.where().eq("df", 0)
							.and().eq("type", 8).and()
							.in("status", 0, 1).prepare());
					item.put("act", cou);

					actiqbhis.orderBy("st1", false).where().eq("cu_id", cu_id)
							.and().eq("df", 0).and().eq("status", 2);
					actiqbhis.limit(1);

					Object obj2 = actiqbhis.query().size() == 0 ? null
							: actiqbhis.query().get(0);
					m.put("history", obj2);
				} else {
					Long coua = actiDAO.countOf(actiqb.where().eq("df", 0)
							.and().eq("cu_id", cu_id).and().eq("type", 8)
							.and().in("status", 0, 1).prepare());
					item.put("act", coua);

					// At least two status 2 rows are required here because the marker case below
					// reads get(1).
					if (actiDAO.countOf(actiqb.where().eq("df", 0).and()
											.eq("cu_id", cu_id).and()
											.eq("status", 2).prepare()) >= 2) {

						actiqbhis.orderBy("st1", false).where()
								.eq("cu_id", cu_id).and().eq("df", 0).and()
								.eq("status", 2);
						actiqbhis.limit(2);

						// skip the entry recorded when the customer was added
						Action act = (Action) actiqbhis.query().get(0);
						// For example, with three status 2 rows whose newest title is the marker
						// text, history becomes the second newest. If the newest has any other
						// title, history is the newest.
						if (act.title.equals("添加客户时间")) {
							Object obj2 = actiqbhis.query().get(1);
							m.put("history", obj2);
						} else {
							Object obj2 = actiqbhis.query().get(0);
							m.put("history", obj2);
						}

					} else {
						// With fewer than two status 2 rows, the single row, or null, is used
						// without checking its title.
						actiqbhis.orderBy("st1", false).where()
						.eq("cu_id", cu_id)
						.and().eq("df", 0).and().eq("status", 2);
						actiqbhis.limit(1);
						Object obj2 = actiqbhis.query().size() == 0 ? null
								: actiqbhis.query().get(0);
						m.put("history", obj2);
					}

				}

				QueryBuilder memqb = memDAO.queryBuilder();

				Date today = new Date();

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

				String datebefore = formatter.format(getDateBefore(today, 5));
				System.out.println(datebefore);

				String dateafter = formatter.format(getDateAfter(today, 15));
				System.out.println(dateafter);

				memqb.setCountOf(true);
				if (cu_id < 0) {
					Long memc = memDAO.countOf(memqb.where().eq("df", 0)
							.and().eq("status", 1).and()
							.between("memst", datebefore, dateafter).prepare());
					item.put("mem", memc);
				} else {
					Long memc = memDAO.countOf(memqb.where().eq("df", 0)
							.and().eq("cu_id", cu_id).and().eq("status", 1)
							.and().between("memst", datebefore, dateafter)
							.prepare());
					item.put("mem", memc);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// "num" is set even if a count failed in the inner try, so it may hold fewer than two
			// keys.
			m.put("num", item);

			System.out.println("---" + m.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return m;
	}

	/**
	 * Gives "action" and "history" like the DAO overload, but without counts and without skipping
	 * the marker entry.
	 */
	public static Map<String, Object> querycu_idlimt(
			Context currentactivity, int cu_id) {

		Map<String, Object> m = new HashMap<String, Object>();

		ActiDAO actiDAO = new ActiDAO(currentactivity);
		try {
			QueryBuilder<Action, Integer> actiqb = ActiDAO.dao.queryBuilder();
			actiqb.orderBy("st1", false).where().eq("cu_id", cu_id).and()
					.eq("df", 0).and().in("status", 0, 1);
			actiqb.limit(1);

			Object obj = actiqb.query().size() == 0 ? null : actiqb.query()
					.get(0);
			m.put("action", obj);

			actiDAO = new ActiDAO(currentactivity);
			QueryBuilder<Action, Integer> actiqbhis = ActiDAO.dao
					.queryBuilder();
			actiqbhis.orderBy("st1", false).where().eq("cu_id", cu_id).and()
					.eq("df", 0).and().eq("status", 2);
			actiqbhis.limit(1);

			Object obj2 = actiqbhis.query().size() == 0 ? null : actiqbhis
					.query().get(0);
			m.put("history", obj2);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return m;
	}

	/**
	 * Starts with an empty list, so a failed query returns an empty list rather than null.
	 */
	public static List queryType(Context currentactivity, int type) {
		List listav = new ArrayList();
		ActiDAO actiDAO = new ActiDAO(currentactivity);
		try {
			QueryBuilder<Action, Integer> actiqb = ActiDAO.dao.queryBuilder();
			actiqb.where().eq("type", type).and().eq("df", 0);
			listav = actiqb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return listav;
	}

	/**
	 * Counts actions where df = 0, in total and by type range: rw is type 8, th is type below 6,
	 * dx is types 6 to 7, and mb is type 9.
	 */
	public static HashMap actionTypeSum(Context currentactivity, String cname) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		ActiDAO actiDAO = new ActiDAO(currentactivity);

		QueryBuilder<Action, Integer> actiqb = ActiDAO.dao.queryBuilder();
		actiqb.setCountOf(true);
		try {
			item.put(
					"allcount",
					ActiDAO.dao.countOf(actiqb.where()
							.eq("df", 0).prepare()));

			// cname must not be null. An empty string keeps the unfiltered total, and otherwise
			// allcount is replaced by a title LIKE count with cname passed as a bound argument.
			if (cname.length() > 0) {
				item.put(
						"allcount",
						ActiDAO.dao.countOf(actiqb.where()
								.eq("df", 0).and().like("title", new SelectArg("%" + cname + "%"))
								.prepare()));
			}

			Long rw = ActiDAO.dao.countOf(actiqb.where().eq("df", 0).and()
					.eq("type", 8).prepare());

			item.put("rw", rw);
			Long th = ActiDAO.dao.countOf(actiqb.where().eq("df", 0).and()
					.lt("type", 6).prepare());

			item.put("th", th);
			Long dx = ActiDAO.dao.countOf(actiqb.where().eq("df", 0).and()
					.ge("type", 6).and().le("type", 7).prepare());

			item.put("dx", dx);
			Long mb = ActiDAO.dao.countOf(actiqb.where().eq("df", 0).and()
					.eq("type", 9).prepare());

			item.put("mb", mb);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * Counts type 9 actions for the customer. Returns 0 if anything throws, including an
	 * interruption of the sleep.
	 */
	public static int sumTarg(Context currentactivity, int cu_id) {

		int countOf = 0;
		
		ActiDAO actiDAO = new ActiDAO(currentactivity);

		QueryBuilder<Action, Integer> actiqb = ActiDAO.dao.queryBuilder();
		actiqb.setCountOf(true);
		try {
			Thread.sleep(100);
			countOf = (int) ActiDAO.dao.countOf(actiqb.where().eq("df", 0).and()
					.eq("type", 9).and().eq("cu_id", cu_id).prepare());
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		

		return countOf;
	}

	/**
	 * Calendar is lenient by default, so DATE overflow rolls into the next month: day 28 of a
	 * 31-day month plus 15 gives 43, which becomes day 12 of the following month. The time of day
	 * is kept.
	 */
	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}

	/**
	 * Underflow rolls back the same way: day 3 minus 5 gives -2, which becomes a day near the end
	 * of the previous month.
	 */
	public static Date getDateBefore(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
		return now.getTime();
	}
	
	/**
	 * Inserts the action through a new ActiDAO instance.
	 */
	public static void addAct(Context context,Action act){
		ActiDAO actDao = new ActiDAO(context);
		actDao.add(act);
		
	}
}
