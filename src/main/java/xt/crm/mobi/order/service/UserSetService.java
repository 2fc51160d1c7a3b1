/*
 * Static helpers for UserInfo records: listing all users through an ORMLite Dao obtained from
 * BaseDAO, saving one user through UserDAO as either an insert or an update, and rewriting a
 * user's af attachment JSON for a photo path.
 */
package xt.crm.mobi.order.service;

import android.app.Activity;
import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.dao.BaseDAO;
import xt.crm.mobi.order.dao.UserDAO;

public class UserSetService {

	public static List<UserInfo> selectUsers(Activity context) {
		// Stays null, rather than becoming an empty list, when the Dao lookup or the query throws
		// SQLException.
		List<UserInfo> users = null;
		try {
			Dao<UserInfo, Integer> userDao = (Dao<UserInfo, Integer>) BaseDAO.instanseDao(context,
					UserInfo.class);
			QueryBuilder<UserInfo, Integer> qb = userDao.queryBuilder();
			users = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return users;
	}

	public static boolean updateUser(Activity context, UserInfo user) {
		System.out.println("-------------------------" + user.id);
		UserDAO ud = new UserDAO(context);
		try {
			// An id of 0 is treated as a new record and goes to add; any other id updates the
			// existing row.
			if (user.id == 0) {
				System.out.println("__" + user.toString());
				ud.add(user);
			} else {
				System.out.println("==" + user.toString());
				ud.modi(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// false only when add or modi threw.
		return true;
	}

	/**
	 * 更新用户照片信息
	 * */
	public static void updateFiles(Context context, int id, String fpath,
			String fmd5) {
		UserDAO ud = new UserDAO(context);
		// loadData fills ud.vo, which is cast to UserInfo on the next line, so the load has to run
		// first.
		ud.loadData(id);
		UserInfo user = (UserInfo) ud.vo;
		// --增单文件
		JSONObject newfjso = new JSONObject();
		try {
			newfjso.put("F", fpath);
			newfjso.put("T", "photo");// 相册列表
			newfjso.put("U", "0");
			newfjso.put("D", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 生成Attach MD5 为 文件名
		JSONObject tjo = null;
		try {
			tjo = new JSONObject();
			// Only the literal "add" puts the entry in, keyed by the MD5 of the path. Any other
			// fmd5 leaves tjo empty.
			if (fmd5.equals("add"))
				tjo.put(MD.getMD5Str(fpath), newfjso);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 更新
		user.af = tjo.toString();
		ud.modi(user);
	}

}
