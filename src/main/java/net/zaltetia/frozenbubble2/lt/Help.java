/*
 * Shows the help layout without a title bar; noTitleBar runs before setContentView, as the feature
 * request requires.
 */
package net.zaltetia.frozenbubble2.lt;

import android.app.Activity;
import android.os.Bundle;

import net.zaltetia.util.ActivityUtil;

/**
 * The about screen that Menu's about button opens.
 */
public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.noTitleBar(this);
		setContentView(R.layout.help);
	}
}
