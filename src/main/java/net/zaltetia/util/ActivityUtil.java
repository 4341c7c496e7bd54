/*
 * Sets up activity windows: one helper hides the status bar with the full-screen flag, the other
 * asks for a window with no title. The title request must come before setContentView, or Android
 * rejects it.
 */
package net.zaltetia.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window setup shared by the activities; call before setContentView.
 */
public class ActivityUtil {

	public static void noNotificationBar(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void noTitleBar(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
