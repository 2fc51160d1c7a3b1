/*
 * Fetches weather JSON from UniversalService.getWeather and posts a map to the Handler in args[0].
 * The map is always tagged key="weather", with city, weather1 and temp1 copied in as strings.
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.UniversalService;

public class doWeather extends BaseAction {

	@Override
	public void actionRun(Object... args) {
		Handler handler=(Handler)args[0];
		Message msg=handler.obtainMessage();
		String weatherJson=UniversalService.getWeather();
		HashMap<String,Object> item=new HashMap<String, Object>();
		item.put("key", "weather");
		// If parsing or any lookup fails, the message is still sent, carrying only the keys put
		// before the failure.
		try {
			JSONObject json=new JSONObject(weatherJson);
			item.put("city", json.getString("city"));
			item.put("weather1", json.getString("weather1"));
			item.put("temp1", json.getString("temp1"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.obj=item;
		msg.sendToTarget();
	}
}
