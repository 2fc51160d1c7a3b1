/*
 * Static helpers that save, list, update and soft-delete Memday rows through MemdDAO and its
 * ORMLite Dao. Saving also writes the record to the device calendar through CalendarUtil. Deletion
 * only sets df to 1 and updates the row, and every query here filters on df = 0, so deleted rows
 * drop out of the lists. When a query throws SQLException, the trace is printed and an empty list
 * is returned.
 */
package xt.crm.mobi.order.service;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.dao.MemdDAO;
import xt.crm.mobi.order.tool.CalendarUtil;

public class MemodayService {
	public static int saveMemoday(Context context, Memday memday) {
		MemdDAO md = new MemdDAO(context);
		md.add(memday);
		// Runs after the database add, so the calendar event is created only once add has
		// returned.
		CalendarUtil.inputEvent(context, memday);
		// Returns memday.id as it stands after the add and the calendar insert.
		return memday.id;
	}

	public static List<Memday> selectMemday(Context context, int cu_id) {
		List<Memday> memdays = new ArrayList<Memday>();
		MemdDAO md = new MemdDAO(context);
		try {
			QueryBuilder<?, Integer> queryBuilder = md.dao.queryBuilder();
			// df = 0 keeps rows that are not soft-deleted, and the second condition limits them to
			// one customer.
			queryBuilder.where().eq("df", 0 /* false */).and()
					.eq("cu_id", cu_id);
			List<?> results = queryBuilder.query();
			// The builder has a wildcard type, so each row is cast back to Memday.
			for (Object a : results) {
				memdays.add((Memday) a);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return memdays;
	}

	public static List<Memday> selectAllMemday(Context context) {
		List<Memday> memdays = new ArrayList<Memday>();
		MemdDAO md = new MemdDAO(context);
		try {
			QueryBuilder<?, Integer> queryBuilder = md.dao.queryBuilder();
			queryBuilder.where().eq("df", 0 /* false */);
			List<?> results = queryBuilder.query();
			for (Object a : results) {
				memdays.add((Memday) a);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return memdays;
	}

	/**
	 * Uses the same filter as the Context overload but runs on a Dao passed in by the caller, so
	 * no MemdDAO is built and context is not used; the list stays empty only when the query
	 * throws.
	 */
	public static List<Memday> selectMemday(Dao dao,
			Context context, int cu_id) {
		List<Memday> memdays = new ArrayList<Memday>();
		try {
			QueryBuilder queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("df", 0 /* false */).and()
					.eq("cu_id", cu_id);
			memdays = queryBuilder.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return memdays;

	}

	@SuppressWarnings("unchecked")
	public static void updateMemday(Context context, Memday memday) {

		MemdDAO md = new MemdDAO(context);
		System.out.println("-----------" + memday.postjso);
		md.modi(memday);
	}

	/**
	 * 标记删除 (df = 1)
	 * 
	 * @param context
	 * @param memday
	 */
	@SuppressWarnings("unchecked")
	public static void deleteMemday(Context context, Memday memday) {
		System.out.println("memodyaService   updatememday " + memday.id
				+ " id + df" + memday.df);
		MemdDAO md = new MemdDAO(context);
		// modi writes df = 1, which the df = 0 filters in the select methods then skip.
		memday.df = 1;
		md.modi(memday);

	}

}
