/*
 * Hosts the Cocos2d-x game after login: it loads the native library, keeps the screen on, picks a
 * design size for filling screen borders and, on the first launch, copies bundled assets to
 * external storage. onCreate stores the login extras, the context and the storage path in static
 * fields, so the public static helpers can work without an instance, but only after onCreate has
 * run. Those helpers expose login data, paths, network and device info, process exit, APK install,
 * and a background copy-and-unzip that reports to the native setPercent, setFailTag and
 * firstFinish. The Back key opens a confirm dialog that logs out through the SDK and exits on
 * success.
 */
package com.sydero.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.sydero.game.downjoy.R;
import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.downjoy.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class game extends Cocos2dxActivity {

	private long exitTime = 0;
	private static game me;
	/**
	 * The three login fields are set from Intent extras in onCreate; they stay null before that or
	 * when an extra is missing.
	 */
	private static String userName;
	private static String userId;
	private static String userToken;
	public static int s_count = 100;
	/**
	 * Every static helper that dereferences context throws NullPointerException if called before
	 * onCreate, except getConnectedType, which returns -1.
	 */
	public static Context context;

	/**
	 * Comes from getSDPath: "<external dir>/android/data/<package>/" with a trailing slash, or ""
	 * when storage is not mounted, in which case every later path becomes relative.
	 */
	public static String sdcardPath;
	public static String sdRoot = "/android/data/";

	static
	{
		// Runs at class initialization, so libgame is loaded before any native method below can be
		// called.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d(GameLog.LOG + "->Game", "onCreate---------------------------");

		//保持屏幕常亮
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		

		/*============================================*/
		/* delete the blank                           */
		/*============================================*/
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		RectSize designSize;

		// screenHeight is in pixels. Exactly 1136 picks 640x1136, above 960 picks
		// 768x1024, and anything else picks 640x960. For example, 1280 gives 768x1024 and 800
		// gives 640x960.
		int screenHeight = dm.heightPixels;

		if(screenHeight == 1136)
		{//iphone5 4.0
			designSize = new RectSize(640, 1136);
		}
		else if(screenHeight>1024)
		{//ipad
			designSize = new RectSize(768, 1024);
		}
		else if(screenHeight>960)
		{//ipad retina
			designSize = new RectSize(768, 1024);
		}
		else
		{//iphone 3.5
			designSize = new RectSize(640, 960);
		}
		
		LTFillBlank fillBlank = new LTFillBlank(this, designSize,
				R.drawable.image_left,
				R.drawable.image_right,
				R.drawable.image_buttom,
				R.drawable.image_up);
		fillBlank.setScaleExtra(1.f);
		fillBlank.addViewToFillBlank();

		// Must be set before the first-run copy, because CopyAssets and copyDefaultXml read
		// context and sdcardPath.
		me = this;
		context = this;
		sdcardPath = getSDPath();

		//to check the first run or not!
		SharedPreferences settings = getSharedPreferences("share", 0);
		// The "isFirstRunCopy" flag is separate from the "isFirstRun" flag behind isFirstRun and
		// setFirstRun, although both live in the "share" preferences file.
		boolean firstRunCopy = settings.getBoolean("isFirstRunCopy", true);
		SharedPreferences.Editor editor = settings.edit();

		//显示assets下的所有文件和目录
		String[] files = null;
		try {
			// The root asset listing is only logged; the array is not used afterwards.
			files = context.getResources().getAssets().list("");
			for (int i = 0; i < files.length; i++)
			{
				String filename = files[i];
				Log.w("--------------------" + GameLog.LOG, filename);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}


		// The copy methods catch their own I/O errors, so the flag is cleared even when a copy
		// failed, and the copy is not attempted again on later launches.
		if(firstRunCopy ==true) {
			if(GameLog.isPrint) Log.d(GameLog.LOG + "->Game", "第一次运行");

			CopyAssets("phone",sdcardPath + "/phone/");

			copyDefaultXml();
			
			//copy end, set it's flag and setFirstRun once!
			editor.putBoolean("isFirstRunCopy", false);
			editor.commit();
		}else{
			if(GameLog.isPrint) Log.d(GameLog.LOG + "->Game", "不是第一次运行");
		}


		// 取得Activity接收到的Intent对象。
		Intent intent = this.getIntent();
		// 从Intent对象中取出存储的数据。
		userName = intent.getStringExtra("user_name");
		userId = intent.getStringExtra("user_id");
		userToken = intent.getStringExtra("user_token");
		Log.w(GameLog.LOG + "->Game", "userName="+userName+"@userId="+userId);

		Log.d(GameLog.LOG + "->Game->sdcard init", "Success:" + sdcardPath);

		// Runs last, after the login extras have been stored.
		initialSDK();  //初始化SDK
	}

	/*******初始化SDK*********/
	private void initialSDK(){
		Log.w(GameLog.LOG, "......initialSDK");
		if (downjoy == null) {
			// Unlike GameActivity, this uses the no-argument overload; the icon and location
			// settings are applied on every call.
			downjoy = Downjoy.getInstance();
		}
		//设置是否显示悬浮按钮
		downjoy.showDownjoyIconAfterLogined(true); // true:显示悬浮窗 false:不显示
		//设置悬浮按钮位置
		downjoy.setInitLocation(7);
	}
	//获取token
	public static String getToken(){
		Log.w(GameLog.LOG, "getSid");
		return userToken;
	} 
	//获取用户名
	public static String getUserName(){
		Log.w(GameLog.LOG, "getUserName userName="+userName);
		return userName;
	} 
	//获取UID
	public static String getUID(){
		Log.w(GameLog.LOG, "getUserName userId="+userId);
		return userId;
	} 	
	//游戏登出，登出成功后退出游戏
	private void exitSDK(){
		// On logout success the activity finishes and System.exit ends the process; on logout
		// error the game keeps running and only a log line is written.
		if (!Util.isFastDoubleClick()) {
			Context context  = this.getContext();
			downjoy.logout(context,new CallbackListener() {
				@Override
				public void onLogoutSuccess() {
					game.this.finish();
					System.exit(0);  //退出整个程序
				}
				private static final long serialVersionUID = 1L;
				@Override
				public void onLogoutError(DownjoyError error) {
					int code = error.getMErrorCode();
					String msg = error.getMErrorMessage();
					Log.e("DOTA_KING","onLogoutError:" + code+"|"+msg);
				}
				@Override
				public void onError(Error t) {
					String msg = t.getMessage();
					Log.e("DOTA_KING","onError:" + msg);
				}
			});
		}
	}   
	/*******购买商品（未实现）*********/
	public static void buyGold(int money, String consumeStreamId, String roleId, int serverId, int chargeType, int propsId) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(GameLog.isPrint) Log.d(GameLog.LOG + "->Game->onKeyDown", "keyCode:"+keyCode); 
		// Consuming the Back press by returning true keeps the default handling from finishing the
		// activity; the Menu key is only logged and still reaches super.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
			dialog();
			return true;
		}
		if (KeyEvent.KEYCODE_MENU== keyCode){
			if(GameLog.isPrint) Log.d(GameLog.LOG + "->Game->onKeyDown", "KEYCODE_HOME"); 
		}
		return super.onKeyDown(keyCode, event);
	} 

	/**
	 * Confirm calls exitSDK before dismissing; Cancel only dismisses.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				exitSDK();  //调用游戏退出功能
				dialog.dismiss();
			}
		});  
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}


	//first run?
	public static String isFirstRun()
	{
		// Returns the string "ok" until setFirstRun stores false, which copyFileToSDCard does only
		// after a successful unzip; after that it returns "false".
		SharedPreferences settings = context.getSharedPreferences("share", 0);
		boolean firstRun = settings.getBoolean("isFirstRun", true);

		return firstRun==true?"ok":"false";
	}
	//set first run false
	public static void setFirstRun()
	{
		SharedPreferences settings = context.getSharedPreferences("share", 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("isFirstRun", false);
		editor.commit();
	}
	//exit the game
	public static void exitGame(){
		// Kills this process at once, so lifecycle callbacks such as onDestroy do not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static String getSdcardPath()
	{
		return sdcardPath;
	}


	// ---
	// Returns the available space at the path in MB
	//
	public static long getAvailableMemoryByPath(String path) {
		// Returns 0 for a missing path. The cast to long comes before the multiply to avoid int
		// overflow: 4096-byte blocks × 262144 free blocks = 1073741824 bytes, /1024/1024 = 1024
		// MB, truncated by integer division.
		long size = 0;
		if(new File(path).exists())
		{
			StatFs stat = new StatFs(path);
			size = (long)stat.getBlockSize() * stat.getAvailableBlocks()/1024/1024;
		}
		return size;
	}
	
	// ---
	// 获取sd卡的路径
	//
	public static String getSDPath() { 
		String sdDir = ""; 
		boolean sdCardExist = Environment.getExternalStorageState() 
				.equals(android.os.Environment.MEDIA_MOUNTED); // Determine whether SD card is supported
		if (sdCardExist) { 
			sdDir = Environment.getExternalStorageDirectory().getPath();
			
		sdDir = sdDir + sdRoot + context.getPackageName() + "/";	
		} 

		return sdDir; 
	} 

	// Install the APK at the given path and kill the process
	public static void setupAPK(String path){
		if(GameLog.isPrint) Log.d(GameLog.LOG + "->Game->setupAPK", "start path:"+path);
		// The process is killed right after the installer view is started, so the installer runs
		// in its own task while this app ends.
		Intent intent = new Intent(Intent.ACTION_VIEW);     
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");     
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public static int getConnectedType() {
		// Returns the NetworkInfo type constant of the active network, such as TYPE_MOBILE (0) or
		// TYPE_WIFI (1); returns -1 when there is no context or no available network.
		if(context!=null){
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return info.getType();
			}
		}
		return -1;
	}
	public static void openWiFiSettingActivity(){
		context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
	}
	public static String getIMEI(){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back to getMacAddress, which itself falls back to the current time in
		// milliseconds, so the result is never null.
		String IMEI = telephonyManager.getDeviceId();
		if(IMEI==null)
			IMEI = getMacAddress();
		return IMEI;
	}
	public static String getMacAddress(){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String mac = wifiManager.getConnectionInfo().getMacAddress();
		if(mac==null)
			mac = String.valueOf(System.currentTimeMillis());
		return mac;
	}

	/**
	 * The copy and unzip run on a new thread, so this returns at once. setFirstRun and firstFinish
	 * run only when unzipping succeeds; an exception is only logged, and isFirstRun stays "ok".
	 */
	public static void copyFileToSDCard() {
		Log.w("dota-------------", "copyFileToSDCard start");
		new Thread(new Runnable() {
			public void run() {
				// CopyAssetsFiles catches its own errors, so the unzip step still runs after a
				// failed copy and fails in turn inside the catch below.
				CopyAssetsFiles("phone.zip",sdcardPath + ".phone.zip");
				
				try {
					
					// The entry count returned here is passed as the third argument to
					// UnZipFolder.
					List<File> files_zip = XZip.GetFileList(sdcardPath + ".phone.zip", false, true);
					int size_zip = files_zip.size();
					Log.w("UnZipFolder",sdcardPath + ".phone.zip" + "====" + sdcardPath + ";Total=" + size_zip);
					XZip.UnZipFolder(sdcardPath + ".phone.zip", sdcardPath, size_zip);
					Log.d("UnZipFolder", "=========UnZipFolder  sucess!");
					setFirstRun();
					firstFinish();
				} catch (Exception e1) {
					Log.d("error", e1.toString());
				}

			}
		}).start();

		Log.w("dota-------------", "copyFileToSDCard end");
	}

	// Assets 指当前应用的Assets目录
	private static int CountAssets(String path) {
		String[] list;
		int count = 0;
		try {
			list = context.getResources().getAssets().list(path);

			for (String file : list) {
				// 若是目录 遍历目录下文件
				if (!file.contains(".")) {
					// 若是Assets根目录 则不加/
					if (path.length() == 0)
						count = count + CountAssets(file);
					else
						count = count + CountAssets(path+"/"+file);
				} else {
					count++;
				}
			}
		} catch (IOException e) {
			return 0;
		}
		return count;
	}
	/**
	 * The output stream is opened before the asset, so a missing ".UserDefault.xml" asset still
	 * leaves an empty file at the target. Both streams are closed by try-with-resources.
	 */
	private void copyDefaultXml(){
		try {
			String fileName = ".UserDefault.xml";
			File path = new File(sdcardPath, fileName);
			try (OutputStream myOutput = new FileOutputStream(path);
					InputStream myInput = getAssets().open(fileName)) {
				byte[] buffer = new byte[1024];  
				int length = myInput.read(buffer);
				while(length > 0){
					myOutput.write(buffer, 0, length); 
					length = myInput.read(buffer);  
				}
				myOutput.flush();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}

	// Assets 指当前应用的Assets目录
	private static void CopyAssets(String path, String dir) {
		String[] list;
		try {
			list = context.getResources().getAssets().list(path);


			File dirs = new File(dir);
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
		} catch (IOException e) {
			return;
		}

		for (String file : list) {
			try {
				// 若是目录 遍历复制目录下文件
				if (!file.contains(".")) {
					// 若是Assets根目录 则不加/
					if (path.length() == 0)
						CopyAssets(file, dir + file + "/");
					else 
						CopyAssets(path + "/" + file, dir + file + "/");
				} else {
					File outFile = new File(dir, file);
					if (outFile.exists()) {
						outFile.delete();
					}

					InputStream in;
					if (path.length() != 0)
						in = context.getAssets().open(path + "/" + file);
					else
						in = context.getAssets().open(file);

					// Java 9 try-with-resources on the effectively final in closes the asset
					// stream together with the output.
					try (in; OutputStream out = new FileOutputStream(outFile)) {
						// Transfer bytes from in to out
						byte[] buf = new byte[1024*4];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Copies one asset to an absolute path, replacing any existing file; errors are printed only.
	 */
	public static void CopyAssetsFiles(String from, String to) {
		try {
			File outFile = new File(to);
			if (outFile.exists()) {
				outFile.delete();
			}

			try (InputStream in = context.getAssets().open(from);
					OutputStream out = new FileOutputStream(outFile)) {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024*4];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 复制并通过setPercent报告进度，返回已复制的文件数
	public static int CopyAssets(String path, String dir,int total,
			int count) {
		String[] list;
		try {
			list = context.getResources().getAssets().list(path);


			File dirs = new File(dir);
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
		} catch (IOException e) {
			return count;
		}

		for (String file : list) {
			try {
				// 若是目录 遍历复制目录下文件
				if (!file.contains(".")) {
					// 若是Assets根目录 则不加/
					if (path.length() == 0)
						count = CopyAssets(file, dir + file + "/",
								total, count);
					else 
						count = CopyAssets(path + "/" + file, dir
								+ file + "/", total,count);
				} else {
					File outFile = new File(dir, file);
					if (outFile.exists()) {
						outFile.delete();
					}

					InputStream in;
					if (path.length() != 0)
						in = context.getAssets().open(path + "/" + file);
					else
						in = context.getAssets().open(file);

					try (in; OutputStream out = new FileOutputStream(outFile)) {
						count++;

						setPercent(s_percent = (int)((count*1.0) / total * 100.0));


						// Transfer bytes from in to out
						byte[] buf = new byte[1024*4];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	public static int s_total;
	public static boolean s_isFail = false;
	/**
	 * Holds the last percent sent to setPercent; getCopyFilePercent reads it back.
	 */
	public static int s_percent = 0;
	public static void startCopyFiles()
	{
		// Reports a fixed 10 percent as the starting progress.
		setPercent(s_percent = 10);
	}
	public static void setFail(int tag)
	{
		// The native side receives the tag before s_isFail is set.
		setFailTag(tag);
		
		s_isFail = true;
	}
	public static int getCopyFilePercent(){
		return s_percent;
	}
	/**
	 * Declared here and implemented in the library loaded by the static block.
	 */
	public static native void setFailTag(int tag);
	public static native void setPercent(int step);
	public static native void firstFinish();
	public static native void exit();

	@Override
	protected void onResume() {
		super.onResume();
		// SDK resume is forwarded after super.onResume; onPause does not forward to the SDK.
		if (downjoy != null) {
			downjoy.resume(this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if(GameLog.isPrint) Log.d(GameLog.LOG + "->Game", "----------onDestroy---------");
		// An exception from super.onDestroy skips the SDK destroy, and the exception is only
		// printed; nulling the field makes later null checks skip the SDK.
		try{
			super.onDestroy(); 
			if (downjoy != null) {
				downjoy.destroy();
				downjoy = null;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Set by initialSDK and cleared in onDestroy; Java allows a field to be declared after the
	 * methods that use it.
	 */
	private Downjoy downjoy = null;
}
