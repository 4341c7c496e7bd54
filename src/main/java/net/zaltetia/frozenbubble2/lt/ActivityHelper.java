/*
 * Keeps one lazily created shared instance that holds the Activity given to init, so other code
 * can reach that Activity and show long toasts on its UI thread.
 */
package net.zaltetia.frozenbubble2.lt;

import android.app.Activity;
import android.widget.Toast;

public class ActivityHelper {

	private Activity appActivity = null;
	
	private static ActivityHelper activityHelper = null;
	
	public static ActivityHelper getInstance(){
		if(activityHelper==null) activityHelper = new ActivityHelper();
		return activityHelper;
	}
	
	public void init(Activity _activity){
		appActivity = _activity;
	}
	
	public Activity getAppActivity(){
		return appActivity;
	}
	
	/**
	 * init must run first, or appActivity is null here; posting to the UI thread lets any thread
	 * call this.
	 */
	public void showToastText(final String info){
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appActivity, info, Toast.LENGTH_LONG).show();
			}
		});
	}
}
