/*
 * Shows and edits a user profile passed in the Intent extra "parm": city mode, province, city,
 * business area, industry, level and avatar. setContent binds the views, reads the province-city
 * and business-area asset files, fills the spinners from the saved values, then wires listeners.
 * Choosing a province rebuilds the city spinner, and choosing a city rebuilds the area spinner
 * through areashe. Save copies the spinner choices into the same UserInfo and hands it to ctrler.
 * Camera and gallery results come back through onActivityResult, which compresses the image, shows
 * it and keeps the source path in UserSet.photoDri.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.tool.Msg;
import xt.crm.mobi.order.tool.PhotoCompress;

public class UserEditInfo extends BaseActivity implements View.OnClickListener {
	private RadioGroup cityRg;
	private ImageView photoIv;// 头像
	private ImageView photographIv;
	private ImageView photoalbumIv;

	private RadioButton cityRb;
	private RadioButton dingweiRb;

	private Spinner businessSp;// 行业
	private Spinner seniorSp;// 级别
	private Spinner shenSp;// 省份
	private Spinner shiSp;// 城市
	private Spinner workSp;// 从业地区 商圈 无根据省市调用

	private Button saveBt;
	private Button returnBt;
	/**
	 * Maps a province name to its city names, filled by readData; its keys are the entries of
	 * shenList.
	 */
	private Map<String, List<String>> shiMap = new HashMap<String, List<String>>();// 省市
	/**
	 * Provinces in file order, so a position here is the same position in shenSp.
	 */
	private List<String> shenList = new ArrayList<String>();// shen
	/**
	 * The list currently behind shiSp; it is the very list object stored in shiMap for the
	 * selected province.
	 */
	private List<String> shiList = new ArrayList<String>();// shi

	private ArrayAdapter<String> shiadapter;// 城市的adapter

	private List<String> business = new ArrayList<String>();// 行业
	public static List<String> level = new ArrayList<String>();// 等级
	/**
	 * The list behind workSp; getData reads the chosen area from it by workSp position.
	 */
	private List<String> shangquan;// 商圈
	/**
	 * Maps a city key to its business areas, filled by readarea and matched against city names by
	 * substring in areashe.
	 */
	private Map<String, List<String>> areamap = new HashMap<String, List<String>>();// 获取商圈

	private ArrayAdapter<String> areaadapter;
	/**
	 * Set inside areashe to true when an area list was found for the city or its municipality, and
	 * read only there.
	 */
	private boolean shiB = false;

	/**
	 * Stays true until the first province selection has restored the saved city.
	 */
	private boolean initS = true;

	private UserInfo userinfo;
	/**
	 * For the camera, dir and name are set in onClick and read back in onActivityResult to find
	 * the captured file.
	 */
	private String dir;
	private String name;
	private String compressDir;// 压缩之后的照片目录

	private String shen;

	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.usereditinfo);
		getViewFindById();
		// The caller must put a UserInfo under "parm"; every later step reads or writes this
		// object.
		userinfo = (UserInfo) getIntent().getExtras().getSerializable("parm");

		init();
		listener();
		// The handler does not check msg.what, so any message posted to it sends the photo update
		// with "add", shows the toast and ends the screen.
		ctrler.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				ctrler.doAction("order.action.doUserSet", "update_photo",
						userinfo.id, UserSet.photoDri, "add");
				System.out
						.println("+++++++++++++++++++++++++++dsfadsf df        ");
				Toast.makeText(UserEditInfo.this, "保存成功", 3000).show();
				finish();

			}

		};
	}

	private void listener() {
		cityRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Codes match init: 0 for the city radio button, 1 for the locate one.
				switch (checkedId) {
				case R.id.cityUserSeIRb:
					userinfo.citytype = 0;
					break;
				case R.id.dingweiUserSeIRb:
					userinfo.citytype = 1;
					break;
				}
			}
		});
		shenSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Replaces the city list with the chosen province's entry, so shiMap must hold
				// every entry of shenList. readData fills both from the same line.
				shiList = shiMap.get(shenList.get(position));
				System.out.println(shiList.toString());
				shiadapter = new ArrayAdapter<String>(UserEditInfo.this,
						android.R.layout.simple_spinner_item, shiList);
				shiadapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				shiSp.setAdapter(shiadapter);

				// initS limits this to the first province selection, which restores the saved
				// city. Later province changes leave the city at the new adapter's default
				// position. If the saved city is not in the list, indexOf returns -1 and that is
				// passed to setSelection. A profile with no province yet (stored as "") has
				// nothing to restore.
				if (shiMap.containsKey(userinfo.state) && userinfo.city != null && initS) {

					System.out.println(userinfo.state);
					System.out.println(shiMap.get(userinfo.state).toString());
					System.out.println(userinfo.city);
					System.out.println(shiMap.get(userinfo.state).indexOf(
							userinfo.city));
					shiSp.setSelection(shiMap.get(userinfo.state).indexOf(
							userinfo.city));
					
					initS = false;
				}

				System.out.println(getResources().getStringArray(
						R.array.zhixiashi).toString());

				// Kept for areashe, which uses the province name when no area key matches the
				// city.
				shen = shenList.get(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		shiSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes shiList, the list that was just given to the city adapter.
				areashe(shiList.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	// areamap城市商圈配置文件
	private void areashe(String shi) {

		// A key matches when either name contains the other, e.g. city "Abc City" and key "Abc".
		// Each key that does not match rebuilds the spinner in the else branch and the loop goes
		// on, so with no match the adapter from the last key visited remains.
		for (String key : areamap.keySet()) {
			System.out.println("key= " + key + " and value= "
					+ areamap.get(key));
			System.out.println(shi);
			// A fresh list each pass keeps the placeholder below from piling up across keys.
			shangquan = new ArrayList<String>();
			if (shi.indexOf(key) != -1 || key.indexOf(shi) != -1) {
				shangquan = areamap.get(key);
				areaadapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, shangquan);

				areaadapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				workSp.setAdapter(areaadapter);
				workSp.setSelection(shangquan.indexOf(userinfo.area));
				shiB = true;
				break;
			} else {
				shiB = false;
				List<String> municipalities = Arrays.asList(getResources()
						.getStringArray(R.array.zhixiashi));
				System.out.println(shen + "  " + municipalities.toString());
				if (municipalities.contains(shen)) {
					// For a municipality, the province name minus its last character is the area
					// key, e.g. "Abc市" gives "Abc".
					shangquan = areamap.get(shen.substring(0,
							shen.length() - 1));
					shiB = true;
				} else {

					shiB = false;
				}
				if (!shiB) {

					// Only the fresh empty list gets the placeholder, so the spinner shows one
					// item and no list in areamap is changed.
					shangquan.add("暂无");
				}

				areaadapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, shangquan);

				areaadapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				workSp.setAdapter(areaadapter);
				workSp.setSelection(shangquan.indexOf(userinfo.area));

			}
		}

	}

	private void init() {

		// Any value other than 0 checks the locate button.
		if (userinfo.citytype == 0) {
			cityRb.setChecked(true);
			userinfo.citytype = 0;
		} else {
			dingweiRb.setChecked(true);
		}

		// Both files must be read before the adapters are built. shenList and shiMap feed the
		// province and city spinners, and areamap feeds areashe.
		readData();
		readarea();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, shenList);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shenSp.setAdapter(adapter);
		// Restoring the saved province fires the province listener, which then builds the city
		// list.
		shenSp.setSelection(shenList.indexOf(userinfo.state));

		business = Arrays.asList(getResources()
				.getStringArray(R.array.business));
		ArrayAdapter<String> businessadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, business);
		businessadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		businessSp.setAdapter(businessadapter);
		// Industry and level are stored as positions in their resource arrays, not as text.
		businessSp.setSelection(userinfo.industry);

		level = Arrays.asList(getResources().getStringArray(R.array.level));
		ArrayAdapter<String> leveladapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, level);
		leveladapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		seniorSp.setAdapter(leveladapter);
		seniorSp.setSelection(userinfo.level);

		System.out.println(" USERINFO " + userinfo.af);

		// With a null or empty af the layout's default image stays in place.
		if (userinfo.af != null && !userinfo.af.equals("")) {

			String compressDir = FileUtil.sdPath
					+ ctrler.getSystemProperty("photocompresspath");
			UserSet.resolutionJson(userinfo.af, photoIv, compressDir);

		}

	}

	private void getViewFindById() {
		photoIv = (ImageView) findViewById(R.id.photoUserSeIBt);
		photographIv = (ImageView) findViewById(R.id.photographUserSeIBt);
		photoalbumIv = (ImageView) findViewById(R.id.photoalbumUserSeIBt);

		photoIv.setOnClickListener(this);
		photographIv.setOnClickListener(this);
		photoalbumIv.setOnClickListener(this);

		cityRg = (RadioGroup) findViewById(R.id.cityUserSeIRg);
		cityRb = (RadioButton) findViewById(R.id.cityUserSeIRb);
		dingweiRb = (RadioButton) findViewById(R.id.dingweiUserSeIRb);

		businessSp = (Spinner) findViewById(R.id.businessUserSeISp);
		seniorSp = (Spinner) findViewById(R.id.seniorUserSeISp);

		workSp = (Spinner) findViewById(R.id.workUserSeISp);

		shenSp = (Spinner) findViewById(R.id.shenUserSeISp);
		shiSp = (Spinner) findViewById(R.id.shiUserSeISp);

		saveBt = (Button) findViewById(R.id.saveUserSeIBt);

		returnBt = (Button) findViewById(R.id.returnUserSeIBt);
		saveBt.setOnClickListener(this);
		returnBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnUserSeIBt:
			finish();
			break;
		case R.id.saveUserSeIBt:
			ctrler.doAction("order.action.doUserSet", "update", getData());
			break;
		case R.id.photoUserSeIBt:
			// The viewer is opened with request code 5; its delete reply is handled in
			// onActivityResult.
			if (!UserSet.photoDri.equals("")) {
				ctrler.dropToForResult(TuPianDgActivity.class,
						UserSet.photoDri, 5);
			}
			break;
		case R.id.photographUserSeIBt:
			if (FileUtil.isSD()) {
				// The directory is created before the camera is asked to write into it.
				dir = FileUtil.sdPath + ctrler.getSystemProperty("photopath");
				FileUtil.createDirs(dir);
				long time = new Date().getTime();
				// The file name is the current time in milliseconds plus a configured suffix.
				name = time + ctrler.getSystemProperty("photoname");
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// onActivityResult rebuilds this path as dir + name, so the two match only if the
				// configured photopath ends with a separator.
				Uri photoUri = Uri.fromFile(new File(dir, name));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, Msg.USERINFO_PHOTO_RESULT);
			} else {
				Toast.makeText(this, "sd卡不存在。请插入sd卡", 3000).show();
			}

			break;
		case R.id.photoalbumUserSeIBt:

			// The content Uri returned by the picker is turned into a file path in
			// onActivityResult.
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/jpeg");
			startActivityForResult(getImage, Msg.USERINFO_PIC_RESULT);
			break;

		default:
			break;
		}
	}

	private UserInfo getData() {
		// 行业商圈等级
		userinfo.industry = businessSp.getSelectedItemPosition();
		userinfo.level = seniorSp.getSelectedItemPosition();

		// The city is looked up again through shiMap for the selected province. This matches shiList
		// as long as the province spinner was not changed after the city adapter was set.
		userinfo.state = shenList.get(shenSp.getSelectedItemPosition());
		userinfo.city = shiMap.get(shenList.get(shenSp.getSelectedItemPosition()))
				.get(shiSp.getSelectedItemPosition());
		System.out
				.println("usereditinfo "
						+ shangquan.get(workSp.getSelectedItemPosition()));
		// The area comes from shangquan, which must be the list areashe last gave to workSp.
		userinfo.area = shangquan.get(workSp.getSelectedItemPosition());

		return userinfo;

	}

	// 省市配置文件
	public void readData() {
		try {
			// The file is read whole, one line per province in the form "province，city，city" split
			// on the full-width comma. For "A，B，C", shenList gets "A" and shiMap maps "A" to [B,
			// C]. On an exception the trace is printed and the lists keep whatever was read.
			InputStream in = getResources().getAssets().open(
					ctrler.getSystemProperty("cityfilename"));

			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			res = res.trim();
			String lines[] = res.split("\n");
			for (int j = 0; j < lines.length; j++) {
				String fields[] = lines[j].split("，");

				List<String> shi = new ArrayList<String>();
				String shenfen = "";

				for (int i = 0; i < fields.length; i++) {
					if (i != 0) {

						shi.add(fields[i].trim());
					} else {
						shenfen = fields[0].trim();
						shenList.add(fields[0].trim());

					}
				}
				// A repeated province name replaces the earlier city list, but its name is added
				// to shenList twice.
				shiMap.put(shenfen, shi);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 商圈配置文件
	public void readarea() {
		try {
			InputStream in = getResources().getAssets().open(
					ctrler.getSystemProperty("shangquanfilename"));

			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			res = res.trim();
			String lines[] = res.split("\n");
			for (int j = 0; j < lines.length; j++) {
				// Same format as readData: the first field is the city key and the rest are its
				// business areas; a repeated key replaces the earlier list.
				String fields[] = lines[j].split("，");

				List<String> shi = new ArrayList<String>();
				String shenfen = "";

				for (int i = 0; i < fields.length; i++) {
					if (i != 0) {

						shi.add(fields[i].trim());
					} else {
						shenfen = fields[0].trim();

					}
				}
				areamap.put(shenfen, shi);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A camera result (request 0) always goes to the camera branch, with or without data; a
		// cancelled shot reaches it too, and that branch checks that the file exists before using it.
		if (data != null && requestCode != Msg.USERINFO_PHOTO_RESULT) {

			// Code 5 is the viewer's reply; "delete" resets the avatar to the default drawable and
			// clears the saved path.
			if (resultCode == 5) {
				if (data.getExtras().getString("type").equals("delete")) {
					ctrler.doAction("order.action.doUserSet", "update_photo",
							userinfo.id, UserSet.photoDri, "delete");
					photoIv.setImageResource(R.drawable.edit_mrtx);
					UserSet.photoDri = "";
				}

			}

			if (requestCode == Msg.USERINFO_PIC_RESULT) {
				System.out.println(" usereditinfo  ddddddddddddddddddddddddddddd");
				Cursor cursor = this.getContentResolver().query(data.getData(),
						null, null, null, null);
				// The file path is read from the row's data column, found by name. With no cursor or
				// no such column, dir is empty, so no file is found and the failure toast is shown.
				dir = "";
				if (cursor != null) {
					cursor.moveToFirst();
					int col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					dir = col < 0 ? "" : cursor.getString(col);
				}
				System.out.println(" usereditinfo " + dir);
				// Takes the part after the last slash, e.g. "/a/b/c.jpg" gives "c.jpg"; an empty
				// dir gives an empty name.
				name = dir.substring(dir.lastIndexOf("/") + 1, dir.length());
				compressDir = FileUtil.sdPath
						+ ctrler.getSystemProperty("photocompresspath");

				System.out.println(" usereditinfo " + dir + " " + name + " "
						+ compressDir);
				// The view shows the compressed copy while photoDri keeps the original path. If
				// compression leaves no file, nothing changes and no toast is shown.
				if (FileUtil.createDirs(compressDir)
						&& FileUtil.isExistDir(dir)) {
					PhotoCompress.getPictrue(dir, compressDir + name);

					if (FileUtil.isExistDir(compressDir + name)) {
						System.out.println("====================== "
								+ userinfo.af);
						System.out
								.println(compressDir + "   " + name);
						UserSet.photoDri = dir;
						photoIv.setImageBitmap(PhotoCompress
								.getBitmap(compressDir + name));

					}

				} else {
					Toast.makeText(this, "头像保存失败", 3000).show();
				}

			}
		} else if (requestCode == Msg.USERINFO_PHOTO_RESULT) {

			// The compressed copy reuses the camera file name inside the compress directory.
			compressDir = FileUtil.sdPath
					+ ctrler.getSystemProperty("photocompresspath");
			System.out.println(" usereditinfo " + dir + " photo  " + name + " "
					+ compressDir);

			if (FileUtil.createDirs(compressDir)
					&& FileUtil.isExistDir(dir + name)) {
				PhotoCompress.getPictrue(dir + name, compressDir + name);

				if (FileUtil.isExistDir(compressDir + name)) {
					System.out.println("====================== " + userinfo.af);
					System.out.println(compressDir + "   " + name);
					System.out.println(dir + "   " + name);
					// The camera path does not read the Intent data. It relies on dir and name still
					// holding the values set when the capture was started, so the target file is dir
					// + name.
					UserSet.photoDri = dir + name;
					photoIv.setImageBitmap(PhotoCompress.getBitmap(compressDir
							+ name));

				}

			} else {
				Toast.makeText(this, "头像保存失败", 3000).show();
			}

		}

		// The base class sees the result after both branches have handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
