/*
 * Builds and stores customer mark JSON. setMark collects an "M" object from the feature maps and a
 * "T" object from the love map, then selectively carries over entries from the customer's previous
 * mark. It writes the result back through CustomerService. initJsonMark writes a template object
 * of per-index entries, built by putJson, into a BaseSP store under mark_json. putMarkJson and
 * putJson turn JSONException into RuntimeException, so their callers never see a checked
 * exception.
 */
package xt.crm.mobi.order.service;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.BaseSP;

/**
 * 标记 SP:业务类
 * */
public class MarkService {

	/**
	 * Mutates and returns the same Customer. A false mCheckbox keeps old M keys of 32 and above
	 * plus old T key 1. A false mCheckbox1 keeps old T keys above 1.
	 */
	public static Customer setMark(Activity context,
			Map<Integer, Map<String, String>> feature, Map<Integer, String> love,
			Customer current, String oldMark, Boolean mCheckbox,
			Boolean mCheckbox1) {

		JSONObject mJsonFinal = new JSONObject();
		
		JSONObject mJsonm = new JSONObject();
		
		Set<Map.Entry<Integer, Map<String, String>>> setf=feature.entrySet();
		Iterator<Map.Entry<Integer, Map<String, String>>> itf = setf.iterator();
		
		while (itf.hasNext()) {
			Map.Entry<Integer, Map<String, String>> entry=itf.next();
			// Each feature value map supplies its own "index" and "value", and the outer Integer
			// key is not used.
			putMarkJson(entry.getValue().get("index"), entry.getValue().get("value"), mJsonm);
		}
		

		JSONObject mJsont = new JSONObject();
		Set<Map.Entry<Integer, String>> setT=love.entrySet();
		Iterator<Map.Entry<Integer, String>> itT = setT.iterator();
		
		while (itT.hasNext()) {
			Map.Entry<Integer, String> entry=itT.next();
			putMarkJson(entry.getKey()+"", entry.getValue(), mJsont);
		}
		

		
		// Entries from the old mark are merged in only if oldMark parses and has a "T" object.
		// Otherwise the new maps stand alone.
		if (oldMark != null) {

			try {
				JSONObject mJsons = new JSONObject(oldMark);
				JSONObject mJsonTs = mJsons.getJSONObject("T");
				// Old M entries are reached only when mCheckbox is false. If "M" is absent, the
				// JSONException skips the rest, including the mCheckbox1 merge.
				if (!mCheckbox) {
					JSONObject mJsonMs = mJsons.getJSONObject("M");
					JSONArray prnamesm = mJsonMs.names();
					if (prnamesm != null) {

						for (int j = 0; j < prnamesm.length(); j++) {
							String name = prnamesm.getString(j);
							String name_value = mJsonMs.getString(name);

							// Old entries are put after the new ones, so on a shared key the old
							// value wins. For example, new "33":"a" with old "33":"b" leaves "b".
							// A non-numeric key throws NumberFormatException, which the catch does
							// not cover.
							if (Integer.parseInt(name) >= 32) {

								putMarkJson(name, name_value, mJsonm);
							}

						}

					}

					if (mJsonTs.length() > 0) {

						JSONArray prnamest = mJsonTs.names();
						if (prnamest != null) {

							for (int t = 0; t < prnamest.length(); t++) {
								String name = prnamest.getString(t);
								String name_value = mJsonTs.getString(name);

								if (Integer.parseInt(name) == 1) {

									mJsont.put(name, name_value);

								}

							}

						}

					}

				}

				if (!mCheckbox1) {

					JSONArray prnamest = mJsonTs.names();
					if (prnamest != null) {

						for (int t = 0; t < prnamest.length(); t++) {
							String name = prnamest.getString(t);
							String name_value = mJsonTs.getString(name);

							if (Integer.parseInt(name) > 1) {

								mJsont.put(name, name_value);

							}

						}

					}

				}

			} catch (JSONException e) 
			{
				e.printStackTrace();
			}

		}

		
		try {
			mJsonFinal.put("M", mJsonm);
			mJsonFinal.put("T", mJsont);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The mark is stored as the serialized string before the customer is updated.
		current.mark = mJsonFinal.toString();

		CustomerService.updateCustomer(current, context);
		
		
		return current;
	}
	
	/**放入标记json
	 * @param index
	 * @param value
	 * @param js
	 */
	public static void putMarkJson(String index, String value, JSONObject js) {

		try {
			js.put(index, value);
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}

	}
	
	
	/**
	 * Looks the customer's mark up by mphone1 only.
	 */
	public static void selectCustomer(Context context, Customer current) {
		CustomerService.selectCustomerMark(context,current.mphone1);
		
	}

	/**
	 * Stores one template entry per mark index under mark_json. Each entry holds the name, a
	 * group "G" and a flag "T".
	 */
	public static void initJsonMark(BaseSP remark,Context context) 
	{
		JSONObject mJson = new JSONObject();
		
		String[] mMarkarray=context.getResources().getStringArray(R.array.mark);
		
		for (int i = 0; i < 2; i++) {

			if (i < 2 && i >= 0) {
				// Indexes 0 and 1 get group 1 with flag 0, and the label is read from the mark
				// string array at the same position.
				putJson(i, mMarkarray[i], 1, 0, mJson);
			} else if (i < 8) {
				putJson(i, mMarkarray[i], 2, 0, mJson);
			} else if (i < 11 && i >= 8) {
				putJson(i, mMarkarray[i], 0, 0, mJson);
			} else if (i < 12 && i >= 11) {
				putJson(i, mMarkarray[i], 0, 1, mJson);
			} else if (i < 28 && i >= 12) {

				if (i < 14) {
					putJson(i, mMarkarray[i], 3, 0, mJson);
				} else if (i < 16 && i >= 14) {
					putJson(i, mMarkarray[i], 4, 0, mJson);
				}

				else if (i < 18 && i >= 16) {
					putJson(i, mMarkarray[i], 5, 0, mJson);
				} else if (i < 20 && i >= 18) {
					putJson(i, mMarkarray[i], 6, 0, mJson);
				} else if (i < 22 && i >= 20) {
					putJson(i, mMarkarray[i], 7, 0, mJson);
				} else if (i < 24 && i >= 22) {
					putJson(i, mMarkarray[i], 8, 0, mJson);
				} else if (i < 26 && i >= 24) {
					putJson(i, mMarkarray[i], 9, 0, mJson);
				}

				else if (i < 28 && i >= 26) {
					putJson(i, mMarkarray[i], 10, 0, mJson);
				}

			} else if (i < 32 && i >= 28) {
				putJson(i, mMarkarray[i], 0, 1, mJson);
			} else if (i < 36 && i >= 32) {
				putJson(i, mMarkarray[i], 0, 0, mJson);
			} else if (i < 48 && i >= 36) {
				putJson(i, mMarkarray[i], 0, 1, mJson);
			} else if (i == 48) {
				putJson(i, mMarkarray[i], 0, 1, mJson);
			} else if (i < 56 && i > 48) {
				putJson(i, mMarkarray[i], 0, 1, mJson);
			}

		}

		remark.set("mark_json", mJson);
		

	}
	
	/**
	 * Adds an entry keyed by the decimal string of index. For example, putJson(3, "x", 2, 0, json)
	 * adds "3":{"G":2,"name":"x","T":0}.
	 */
	public static void putJson(int index, String name, int seq, int property,
			JSONObject json) {
		try {
			JSONObject mobj = new JSONObject();
			mobj.put("G", seq);
			mobj.put("name", name);

			mobj.put("T", property);

			json.put(index + "", mobj);
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

}
