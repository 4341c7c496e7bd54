package com.talrarel.talrarel.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gc.gmonline.net.NetUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Every request runs on a pool of two threads and reuses the device values captured by init.
 */
public class TalraRel {
	static{
		// Runs once when the class is first used, before any TalraRelUrl call.
		System.loadLibrary("gcsdkurl");
	}
	
	// SDKUrl
	private static String baseUrl="";
	
	//运营提供的加密KEY
	private static String gameKey;
	
	//线程池
	private static Executor executor;
	
	private static int gameId;
	private static String channelNum;
	private static String androidId;
	private static String simSerial;
	private static String imei;
	private static String model;
	private static String appVersion;
	
	private static Activity currentActivity;
	
	private static boolean logEnabled;
	
	public static void init(int gameid, String gamekey, String channelNum,Activity activity,boolean isLog){
		// A failed address lookup leaves baseUrl as it was, so each query fails and says so, and a
		// phone value that needs a missing permission is sent as "". Both leave the rest to be set.
		try{
			try{
				baseUrl = TalraRelUrl.getUrl();
			}catch(Exception e){
			}
			executor = Executors.newFixedThreadPool(2);
			gameId = gameid;
			TalraRel.gameKey = gamekey;
			TalraRel.channelNum = channelNum;
			
			androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			TelephonyManager telMgr = (TelephonyManager)activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Null identifiers become "" before being sent as parameters.
			if(androidId==null){
				androidId="";
			}
			imei = NetUtil.getDeviceId(telMgr);
			if(imei==null){
				imei="";
			}
			simSerial = NetUtil.getSubscriberId(telMgr);
			if(simSerial==null){
				simSerial="";
			}
			model = Build.MODEL;
			logEnabled = isLog;
			
			//应用版本号
			PackageManager pm=activity.getPackageManager();
			PackageInfo info=pm.getPackageInfo(activity.getPackageName(), 0);
			appVersion=info.versionName;
		}catch(Exception e){
		}
	}
	
	/**
	 * A "0" reply still arrives as what 1, with an unsuccessful Resp. Any exception arrives as
	 * what 0 with no obj.
	 */
	public static void querySdk(final TalraRelCallBack callBack){
		executor.execute(new Runnable(){

			public void run() {
				try{
					String url = baseUrl;
					String param = TalraRelUrl.getParam(gameId+"", channelNum, androidId, simSerial, imei, model, gameKey);
					// Appended raw, without URL encoding. A null version is sent as
					// "version=null".
					param+="&version="+appVersion;
					String result = NetUtil.post(url, param, true);
					Resp resp = new Resp();
					resp.init(result);
					
					Message msg=new Message();
					msg.what=1;
					msg.obj=resp;
					callBack.sendMessage(msg);
					
					if(logEnabled){
						Log.i("TalraRel-querySdk", "执行完成");
					}
				}catch(Exception e){
					if(logEnabled){
						Log.e("TalraRel-querySdk", "querySdk查询出错了",e);
					}
					Message msg=new Message();
					msg.what=0;
					callBack.sendMessage(msg);
				}
			}
			
		});
	}
	
	/**
	 * Same request as querySdk, but the reply is dropped and failures only reach the log.
	 */
	public static void statis(){
		executor.execute(new Runnable(){

			public void run() {
				try{
					String url = baseUrl;
					String param = TalraRelUrl.getParam(gameId+"", channelNum, androidId, simSerial, imei, model, gameKey);
					param+="&version="+appVersion;
					NetUtil.post(url, param, true);
					
					if(logEnabled){
						Log.i("TalraRel-statis", "执行完成");
					}
				}catch(Exception e){
					if(logEnabled){
						Log.e("TalraRel-statis", "statis出错了",e);
					}
				}
			}
			
		});
	}
	
	/**
	 * Differs from realPay only in the type sent, "1" here and "2" there.
	 */
	public static void reqPay(final int posId,final int sdkId,final int price){
		executor.execute(new Runnable(){

			public void run() {
				try{
					String url = TalraRelUrl.getPayUrl();
					String param = TalraRelUrl.getPayParam(gameId+"", channelNum, androidId, simSerial, imei, model, "1", posId+"", sdkId+"", price+"", gameKey);
					String result = NetUtil.post(url, param, true);
				
					if(logEnabled){
						Log.i("TalraRel-reqPay", result);
					}
				}catch(Exception e){
					if(logEnabled){
						Log.e("TalraRel-reqPay", "reqPay查询出错了",e);
					}
				}
			}
			
		});
	}
	
	public static void realPay(final int posId,final int sdkId,final int price){
		executor.execute(new Runnable(){

			public void run() {
				try{
					String url = TalraRelUrl.getPayUrl();
					String param = TalraRelUrl.getPayParam(gameId+"", channelNum, androidId, simSerial, imei, model, "2", posId+"", sdkId+"", price+"", gameKey);
					String result = NetUtil.post(url, param, true);
					
					if(logEnabled){
						Log.i("TalraRel-realPay", result);
					}
				}catch(Exception e){
					if(logEnabled){
						Log.e("TalraRel-realPay", "realPay查询出错了",e);
					}
				}
			}
			
		});
	}

	private static Executor getExecutor() {
		return executor;
	}
	
}
