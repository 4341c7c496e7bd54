/*
 * Holds the string resource ids for the error dialog's title and message.
 */
package com.gc.gmonline.net;

import net.zaltetia.frozenbubble2.lt.R;

/**
 * The texts of NetUtil.showErrorDialog.
 */
public class DialogStrings {
	public static final int title = R.string.gc_error_titel;
	public static final int message = R.string.gc_error_content;
}
