/*
 * Fills a tag summary layout from JSON objects that map tag names to numeric scores or to text.
 * getTextP picks the keys whose values fall in a score range. getText, getTextFam, getFm and
 * viewDate flatten or split values. Because the layout views are static fields, the static setLt
 * methods and the instance init methods all write into the views of whichever instance was
 * constructed last. setLt also clears the jinji layout, so setLtJinji must run after it for its
 * text to stay.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.order.R;

public class BiaoQianLt extends LinearLayout {
	/**
	 * Placed between joined items in every text built here.
	 */
	static String separator = "  |  ";
	/**
	 * Each constructor overwrites these static fields, so they point at the views of the most
	 * recently built instance.
	 */
	private static LinearLayout priceLt, jinjiLt;
	private static TextView loveTv, familyTv, timaoTv;
	private Context context;

	public BiaoQianLt(Context context) {
		this(context, null);
	}

	public BiaoQianLt(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.biaoqianlt, this, true);
		priceLt = (LinearLayout) findViewById(R.id.priceBqeLt);
		jinjiLt = (LinearLayout) findViewById(R.id.jinjiBqeLt);
		loveTv = (TextView) findViewById(R.id.loveBqeTv);
		familyTv = (TextView) findViewById(R.id.familyBqeTv);
		timaoTv = (TextView) findViewById(R.id.timaoBqeLt);
	}

	/**
	 * Example: with jsonX {"a":"x,y"} and jsonF {"k1":"3","k2":"9"}, only k1 falls in 0..6, and
	 * the result is "x  |  y  |  k1". If jsonX has text but no key matches, the result ends with a
	 * separator.
	 */
	public void initX(JSONObject jsonX, JSONObject jsonF) {
		List<String> listx = getTextP(jsonF, 6, 0);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < listx.size(); i++) {
			sb.append(i == 0 ? listx.get(i) : separator + listx.get(i));
		}
		String strX = getText(jsonX, separator);
		String str = strX.equals("") ? sb.toString()
				: getText(jsonX, separator) + separator + sb.toString();
		loveTv.setText(str);
	}

	public void initTimao(JSONObject jsonF1) {
		System.out.println(jsonF1.toString());
		try {
			// With min and max both 15, only keys whose value is exactly 15 are kept, and only the
			// first one is appended.
			List<String> listM = getTextP(jsonF1, 15, 15);

			// Adds the four fixed keys in this order, each followed by a separator. The first key
			// scored exactly 15 then closes the string, so without such a key the text ends with a
			// separator.
			String tiStr = "";
			if (!jsonF1.isNull("年龄"))
				tiStr += jsonF1.getString("年龄") + separator;
			if (!jsonF1.isNull("身材"))
				tiStr += jsonF1.getString("身材") + separator;
			if (!jsonF1.isNull("身高"))
				tiStr += jsonF1.getString("身高") + separator;
			if (!jsonF1.isNull("肤色"))
				tiStr += jsonF1.getString("肤色") + separator;
			if (listM.size() != 0) {
				tiStr = tiStr.equals("") ? listM.get(0) : tiStr + listM.get(0);
			}
			timaoTv.setText(tiStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * trim drops the newline that getTextFam leaves after its last line.
	 */
	public void initT(JSONObject jsonF1) {
		System.out.println(getTextFam(jsonF1) + "----");
		familyTv.setText(getTextFam(jsonF1).trim());
	}

	public static void setLtPrice(JSONObject json, int max, int min,
			Context context) {
		setLt(json, max, min, priceLt, context);
	}

	/**
	 * max and min are not used. The view shows the value stored under key "-1", or nothing when
	 * that key is absent or null.
	 */
	public static void setLtJinji(JSONObject json, int max, int min,
			Context context) {
		jinjiLt.removeAllViews();
		TextView tv = new TextView(context);
		tv.setPadding(10, 0, 10, 0);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.newbqlttv));
		try {
			tv.setText(json.isNull("-1") ? "" : json.getString("-1"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jinjiLt.addView(tv);
	}

	/**
	 * Joins the keys whose values fall in min..max into one TextView and replaces the contents of
	 * lt. For example, {"p1":"2","p2":"5"} with range 1..3 shows "p1". The jinji layout is emptied
	 * as well.
	 */
	public static void setLt(JSONObject json, int max, int min, LinearLayout lt,
			Context context) {
		List<String> list = getTextP(json, max, min);
		System.out.println("devuser---" + list.toString());
		lt.removeAllViews();
		jinjiLt.removeAllViews();

		TextView tv = new TextView(context);
		tv.setPadding(10, 0, 10, 0);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.newbqlttv));
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			str += list.get(i);
			if (i != (list.size() - 1)) {
				str += separator;
			}
		}
		tv.setText(str);
		lt.addView(tv);
	}

	/**
	 * Returns the keys, not the values, whose value is numeric and within min to max inclusive, in
	 * the order names() gives.
	 */
	public static List<String> getTextP(JSONObject json, int max, int min) {
		List<String> list = new ArrayList<String>();
		JSONArray name;
		try {
			name = json.names();

			if (name != null) {
				for (int i = 0; i < name.length(); i++) {
					String nameStr = name.getString(i);
					// The numeric test runs on the string form of each value, so numbers stored as
					// quoted strings count too.
					String nameValueStr = json.getString(nameStr);
					System.out.println(isNum(nameValueStr) + "-----"
							+ nameStr);
					if (isNum(nameValueStr)) {
						// Android's JSONObject coerces a decimal string to an int by truncation,
						// so "6.9" counts as 6 and passes a range of 0..6.
						int nameValueInt = json.getInt(nameStr);

						System.out.println(nameValueInt + "  --" + min + "  "
								+ max);
						System.out.println(nameValueInt >= min
								&& nameValueInt <= max);
						if (nameValueInt >= min && nameValueInt <= max) {
							list.add(nameStr);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static boolean isNum(String str) {
		// The decimal is optional, so "+3", "-2.5" and ".5" match, while "" and "-" do not.
		return (str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$"));
	}

	/**
	 * Each key other than "-1" must hold a nested object, where "1" is a form of address, "2" a
	 * name and "3" a memo. {"1":"A","2":"B","3":"C"} becomes the line "A,B--C". With only "3":"C"
	 * the line is "C", and an entry that yields empty text adds no line. A value that is not an
	 * object throws JSONException, which ends the loop and returns the lines built so far.
	 */
	public static String getTextFam(JSONObject jsonF1) {

		StringBuffer sb = new StringBuffer();
		JSONArray family_na;
		try {
			family_na = jsonF1.names();

			if (family_na != null) {
				for (int j = 0; j < family_na.length(); j++) {
					String str = family_na.getString(j);
					String jvstr = jsonF1.getString(str);
					System.out.println(str + "  --00000000----- " + jvstr);

					if (!str.equals("-1")) {
						JSONObject jsonV = new JSONObject(jvstr);
						String chenghu = "";
						String name = "";
						String memo = "";
						String text = "";
						String nameMemo = "";
						if (jsonV.isNull("1")) {
							chenghu = "";
						} else {
							chenghu = jsonV.getString("1");
						}

						if (jsonV.isNull("2")) {
							name = "";
						} else {
							name = jsonV.getString("2");
						}
						if (jsonV.isNull("3")) {
							memo = "";
						} else {
							memo = jsonV.getString("3");
						}
						if (name.equals("") && memo.equals("")) {
							nameMemo = "";
						} else if (!name.equals("") && !memo.equals("")) {
							nameMemo = name + "--" + memo;
						} else {
							nameMemo = name + memo;
						}
						if (nameMemo.equals("") && chenghu.equals("")) {
							text = "";
						} else if (!nameMemo.equals("") && !chenghu.equals("")) {
							text = chenghu + "," + nameMemo;
						} else {
							text = chenghu + nameMemo;
						}
						sb.append(text.equals("") ? "" : text + "\n");
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Shifts the present fields forward so that "1", "2" and "3" hold the first, second and third
	 * non-null values in order. {"1":"A","3":"C"} becomes {1:A, 2:C, 3:""}. Objects that are empty
	 * and the "-1" key are skipped.
	 */
	public static List<Map<String, String>> getFm(JSONObject jsonF1) {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONArray family_na;
		try {
			family_na = jsonF1.names();
			if (family_na != null) {
				for (int j = 0; j < family_na.length(); j++) {
					Map<String, String> map = new HashMap<String, String>();
					String str = family_na.getString(j);
					String jvstr = jsonF1.getString(str);
					if (!str.equals("-1")) {
						JSONObject jsonV = new JSONObject(jvstr);
						if (jsonV.length() != 0) {
							if (jsonV.isNull("1")) {
								if (jsonV.isNull("2")) {
									map.put("2", "");
									map.put("1", jsonV.isNull("3") ? "" : jsonV
											.getString("3"));
									map.put("3", "");
								} else {
									map.put("1", jsonV.getString("2"));
									map.put("2", jsonV.isNull("3") ? "" : jsonV
											.getString("3"));
									map.put("3", "");
								}

							} else {
								map.put("1", jsonV.getString("1"));
								if (jsonV.isNull("2")) {
									map.put("2", jsonV.isNull("3") ? "" : jsonV
											.getString("3"));
									map.put("3", "");
								} else {
									map.put("2", jsonV.getString("2"));
									map.put("3", jsonV.isNull("3") ? "" : jsonV
											.getString("3"));
								}
							}
							list.add(map);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Concatenates the non-empty values in names() order and turns each comma into the separator.
	 * {"a":"x,y","b":"z"} gives "x  |  y  |  z". If the last value is empty, the result ends with
	 * a separator.
	 */
	public static String getText(JSONObject jsons, String separator) {
		StringBuffer sb = new StringBuffer();
		try {
			JSONArray name = jsons.names();
			if (name != null) {
				for (int i = 0; i < name.length(); i++) {
					String nameStr = name.getString(i);
					String value = jsons.getString(nameStr);
					sb.append(value.equals("") ? "" : (name.length() == i + 1 ? value
							.replaceAll(",", separator) : value.replaceAll(",", separator)
							+ separator));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Flattens every non-empty value into its comma-separated parts. String.split drops trailing
	 * empty parts but keeps inner ones, so "a,,b," yields a, "", b.
	 */
	public static List<String> viewDate(JSONObject jsons) {
		List<String> list = new ArrayList<String>();
		JSONArray name;
		try {
			name = jsons.names();
			if (name != null) {
				for (int i = 0; i < name.length(); i++) {
					String nameStr = name.getString(i);
					String value = jsons.getString(nameStr);
					if (!value.equals("")) {
						String[] str = value.split(",");
						for (String strn : str) {
							list.add(strn);
						}
					}
				}

			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return list;
	}
}
