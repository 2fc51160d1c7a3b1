/*
 * Turns photo files into smaller JPEG copies, builds bitmaps for display, and launches the system
 * camera and gallery for a result. Each compress method reads the file twice through
 * BitmapFactory: first for its bounds only, then with the sample size ImageUtil derives from those
 * bounds. It then scales the shorter side to a target, crops when the longer side is long enough,
 * and writes quality-limited JPEG to the file FileUtil.createFile supplies. resolutionJson and
 * getPtoPaht map a JSON object keyed by md5 to files under the configured picture folder, and
 * setPhoto and resolutionJson show those files through getBitmap. The public static fields are
 * shared by all callers and rewritten by resolutionJson.
 */
package xt.crm.mobi.order.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.v.extview.CircleImageView;

public class PhotoCompress {
	/**
	 * Name of the file resolutionJson handled last; it is overwritten for each entry, so after a
	 * two-entry call it holds the second file's name.
	 */
	public static String name = "";
	public static String dir = "";
	/**
	 * Folder of the entry resolutionJson handled last; the image shown is this folder plus "s-"
	 * plus name.
	 */
	public static String compressDir = "";
	/**
	 * Full path of the file for JSON index 0, set by resolutionJson; a call whose JSON has no
	 * entries leaves the earlier value.
	 */
	public static String picDir1 = "";
	/**
	 * Full path of the file for JSON index 1; a call whose JSON has fewer than two entries leaves
	 * the value from an earlier call.
	 */
	public static String picDir2 = "";
	/**
	 * Scales the shorter side to width, crops a width x height window (height x width for a
	 * landscape photo) when the long side exceeds width by at least 15.625%, and writes JPEG at
	 * quality much (0-100). Example: width 640 gives a threshold of 100 + 640 = 740 pixels.
	 */
	public static void getPictrues(int height,int width,int much,String fileName,String compressFileName){//图片压缩针 多图
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only decode allocates no pixels and returns null; it only fills
		// options.outWidth and outHeight for the sample-size step.
		Bitmap bitmap = BitmapFactory.decodeFile(fileName,options);
		options.inSampleSize=ImageUtil.
			computeSampleSize(options,-1,(int)(1.5f*width)*(int)(1.5f*width));
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(fileName,options);
		System.out.println(bitmap.getWidth()+"  "+bitmap.getHeight());
		// T is the aspect ratio, so the shorter side becomes width and the other side keeps the
		// proportion: a 4000 x 3000 photo with width 640 becomes 853 x 640.
		if (bitmap.getWidth()>bitmap.getHeight()) {
			float widthF=bitmap.getWidth();
			float heightF = bitmap.getHeight();
			float T = widthF/heightF;
			bitmap = Bitmap.createScaledBitmap(bitmap,(int)(T*width),width,false);
			// Landscape branch: the scaled bitmap is width pixels high, so the crop is height x
			// width, the portrait crop turned on its side.
			if (bitmap.getWidth()>=(int)(0.15625*width)+width) {
				bitmap = Bitmap.createBitmap
				(bitmap, (int)(0.15625*width),0,height,width);
				// The EXIF rotation is read from the source file and applied only in this
				// landscape branch, after the crop.
				int bdegree = loadBitmap(fileName);
				bitmap = hengPing(bitmap,bdegree);
				System.out.println(bdegree+"----------------------------");
			}
		}else {
			float widthF=bitmap.getWidth();
			float heightF = bitmap.getHeight();
			float T = heightF/widthF;
			bitmap = Bitmap.createScaledBitmap(bitmap,width,(int)(T*width),false);
			// Portrait branch: with width 640, a 640 x 853 scaled bitmap passes the 740 test and
			// is cut from y = 100 down to y = 100 + height, so height may not exceed the scaled
			// height minus 100.
			if (bitmap.getHeight()>=(int)(0.15625*width)+width) {
				bitmap = Bitmap.createBitmap
				(bitmap, 0,(int)(0.15625*width),width,height);
			}
		}
		
		try {
			
			FileOutputStream fileOutputStream = new FileOutputStream(FileUtil.createFile(compressFileName));
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, much, fileOutputStream)){
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Recycling releases the pixel buffer at once instead of waiting for garbage collection;
		// this runs even when writing failed.
		if (bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			System.gc();
		}
		
	}
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other tag value, a missing tag
	 * or an unreadable file gives 0.
	 */
	public static int loadBitmap(String imgpath){//是图片竖屏还是横屏 
		ExifInterface exif=null;
		try {
			exif=new ExifInterface(imgpath);
		} catch (IOException e) 
		{e.printStackTrace();}
		int degree=0;
		if(exif!=null){
			int ori=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree=90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree=180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree=270;
				break;
				default:
					degree=0;
					break;
			}
		}
		return degree;
	}
	/**
	 * Makes a 128 x 128 thumbnail at JPEG quality 50; the sample-size figure 36864 is 192 * 192. A
	 * 1600 x 1200 photo scales to 170 x 128, passes the 148 test, and is cropped from x = 20 to x
	 * = 148. When the long side is under 148, the scaled bitmap is saved uncropped and is then not
	 * square.
	 */
	public static void getPictrue(String fileName,String compressFileName){//图片压缩针 多图
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName,options);
		options.inSampleSize=ImageUtil.
			computeSampleSize(options,-1,36864);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(fileName,options);
		if (bitmap.getWidth()>bitmap.getHeight()) {
			float widthF=bitmap.getWidth();
			float heightF = bitmap.getHeight();
			float T = widthF/heightF;
			bitmap = Bitmap.createScaledBitmap(bitmap,(int)(T*128),128,false);
			if (bitmap.getWidth()>=148) {
				bitmap = Bitmap.createBitmap
				(bitmap, 20,0,128,128);
			}
		}else {
			float widthF=bitmap.getWidth();
			float heightF = bitmap.getHeight();
			float T = heightF/widthF;
			bitmap = Bitmap.createScaledBitmap(bitmap,128,(int)(T*128),false);
			if (bitmap.getHeight()>=148) {
				bitmap = Bitmap.createBitmap
				(bitmap, 0,20,128,128);
			}
		}
		
		try {
			
			FileOutputStream fileOutputStream = new FileOutputStream(FileUtil.createFile(compressFileName));
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream)){
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			System.gc();
		}
		
	}
	/**
	 * Same steps as the two-argument getPictrue, with p in place of 128: the sample-size figure is
	 * (p + 10) squared, and the crop needs a long side of at least p + 20 and starts 20 pixels in.
	 * With p = 200, a 300 x 400 source scales to 200 x 266 and is cut to rows 20 through 220.
	 */
	public static void getPictrue(String fileName, String compressFileName,
			int p){//图片压缩针
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeFile(fileName,options);
				options.inSampleSize=ImageUtil.
					computeSampleSize(options,-1,(p+10)*(p+10));
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(fileName,options);
				if (bitmap.getWidth()>bitmap.getHeight()) {
					float widthF=bitmap.getWidth();
					float heightF = bitmap.getHeight();
					float T = widthF/heightF;
					bitmap = Bitmap.createScaledBitmap(bitmap,(int)(T*p),p,false);
					if (bitmap.getWidth()>=p+20) {
						bitmap = Bitmap.createBitmap
						(bitmap, 20,0,p,p);
					}
				}else {
					float widthF=bitmap.getWidth();
					float heightF = bitmap.getHeight();
					float T = heightF/widthF;
					bitmap = Bitmap.createScaledBitmap(bitmap,p,(int)(T*p),false);
					if (bitmap.getHeight()>=p+20) {
						bitmap = Bitmap.createBitmap
						(bitmap, 0,20,p,p);
					}
				}
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(FileUtil.createFile(compressFileName));
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream)){
						fileOutputStream.flush();
						fileOutputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
					System.gc();
				}
		
	}
	/**
	 * Decodes the whole file without sampling, so memory grows with the source size, then passes
	 * the bitmap to ImageUtil.getRoundedCornerBitmap with a corner value of 86.
	 */
	public static Bitmap getBitmap(String fileName){//返回bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName,options);
		float pole = 86;
		bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, pole);
		return bitmap;
	}
	/**
	 * Halving the computed sample size decodes at twice that linear resolution; a size of 1
	 * becomes 0, which BitmapFactory treats as 1. A landscape result is turned 90 degrees, so the
	 * returned bitmap is never wider than tall. A file that cannot be decoded gives null.
	 */
	public static Bitmap viewBitma(int height,int width,String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap myBitmap = BitmapFactory.decodeFile(path, options);
		options.inSampleSize = ImageUtil.computeSampleSize
		(options, -1, height*width);
		options.inSampleSize = options.inSampleSize/2;
		options.inJustDecodeBounds = false;
		myBitmap = BitmapFactory.decodeFile(path, options);
		if (myBitmap!=null ) {
			if (myBitmap.getHeight()<myBitmap.getWidth()) {
				myBitmap = hengPing(myBitmap, 90);
			}
		}
		return myBitmap;
	}
	/**
	 * Rotates clockwise by rotate degrees into a new filtered bitmap whose bounds fit the turned
	 * image, so 90 or 270 swaps width and height; the input bitmap is not recycled.
	 */
	public static Bitmap hengPing(Bitmap bitmap,int rotate){//按给定角度旋转图片
		Matrix mMatrix = new Matrix();
		mMatrix.reset();
		mMatrix.setRotate(rotate);
		return Bitmap.createBitmap
		(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(),mMatrix, true);
	}
	/**
	 * The camera app writes the full-size photo to the file dri/fileName instead of returning it
	 * in the result, and the activity's onActivityResult receives request code mark.
	 */
	public static void startSysPhoto(String dri,String fileName,Activity con,int mark){//调用系统照相
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		Uri uri = Uri.fromFile(new File(dri,fileName));
	
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		con.startActivityForResult(intentFromCapture,mark);
	}
	/**
	 * Falls back to the edit_mrtx drawable when af is null or when getPtoPaht returns "" because
	 * no matching file exists.
	 */
	public static void setPhoto(String af,CircleImageView photoIv){//设置imagview的头像
		System.out.println("相片路径-----"+af);
		if (af!=null) {
			String path = getPtoPaht(af);
			System.out.println("photo----"+path);
			if (!path.equals("")) {
				photoIv.setImageBitmap(getBitmap(path));
			}else {
				photoIv.setImageResource(R.drawable.edit_mrtx);
			}
		}else {
			photoIv.setImageResource(R.drawable.edit_mrtx);
		}
		
	}
	/**
	 * The positive button only dismisses the dialog; the negative button opens the gallery with
	 * request code Msg.CUSTVIEW_PIC_RESULT, which the activity must handle in onActivityResult.
	 */
	public static void dialogTu(final Activity context){
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle("获取图片");
		dlg.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.setNegativeButton("图库", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PhotoCompress.startSysPictrue(context, Msg.CUSTVIEW_PIC_RESULT);
				dialog.dismiss();
			}
		});
		dlg.create().show();
	}
	/**
	 * ACTION_GET_CONTENT with the openable category asks for any image that can be opened as a
	 * stream; the chosen item's URI comes back to onActivityResult under request code mark.
	 */
	public static void startSysPictrue(Activity contextA, int mark) {//调用系统图库
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/*");
		contextA.startActivityForResult(getImage, mark);  
	}
	/**
	 * Only the first two JSON keys are used, in the order returned by names(). Index 0 fills
	 * tupIv1 and picDir1, index 1 fills tupIv2 and picDir2. Each entry's file "F" lies in the
	 * picture folder under the md5's first character; the view shows its small copy "s-".
	 */
	public static void resolutionJson(String json,ImageView tupIv1,ImageView tupIv2,Ctrler ctrler){
		try {
			JSONObject photos = new JSONObject(json);
			JSONArray md5s = photos.names();
			if(md5s!=null){
				for (int i = 0; i < md5s.length(); i++) {
					String md5 = md5s.getString(i);
					String value = photos.getString(md5);
					System.out.println(md5+"  "+value);
					JSONObject photo = new JSONObject(value);
					// The folder is the external storage root plus the "picpath" system property,
					// with "{number}" replaced by the stored userarea value (0 when unset), then
					// the md5's first character as a subfolder, so key "a1..." goes under
					// ".../a/".
					String dir = (Environment.getExternalStorageDirectory()+ctrler.getSystemProperty("picpath")).replace("{number}",ctrler.sp.getInt("userarea", 0)+"")+md5.substring(0,1)+"/";
					String file = dir+photo.getString("F");
					System.out.println(file);
					// Entries past index 1 still parse their JSON values but change nothing; a
					// malformed value throws JSONException, which is caught and ends the loop.
					switch (i) {
					case 0:
						name = file.substring(file.lastIndexOf("/")+1,file.length());
						compressDir = dir;//压缩图片文件夹名称
						tupIv1.setImageBitmap(getBitmap(compressDir+"s-"+name));
						File filed = new File(compressDir,name);
						System.out.println(filed.length());
						picDir1 = file;
						break;
					case 1:
						name = file.substring(file.lastIndexOf("/")+1,file.length());
						compressDir = dir;//压缩图片文件夹名称
						picDir2=file;
						tupIv2.setImageBitmap(getBitmap(compressDir+"s-"+name));
						break;
					default:
						break;
					}
					
					
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Returns "" unless the first key's file exists; that file is named by the md5 followed by the
	 * "photoname" system property, in the same md5-first-character folder resolutionJson builds.
	 * Invalid JSON and an empty object also give "".
	 */
	public static String getPtoPaht(String str){
		String path = "";
		try {
			JSONObject json = new JSONObject(str);
			JSONArray prnames = json.names();
			System.out.println(str);
			if(prnames!=null){
				String md5 = prnames.getString(0);
				Ctrler ctrler = Ctrler.getInstance(null);
				String fpath = Environment.getExternalStorageDirectory()+
				ctrler.getSystemProperty("picpath")+md5.substring(0,1)+"/";
				fpath = fpath.replace("{number}",ctrler.sp.getInt("userarea", 0)+"");//存放路径
				System.out.println("================"+path);
				if (new File(fpath+md5+ctrler.getSystemProperty("photoname")).exists()) {
					path = fpath+md5+ctrler.getSystemProperty("photoname");
				}
				System.out.println("================"+path);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return path;
	}
}
