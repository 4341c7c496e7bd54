/*
 * A dialog button listener that only dismisses its dialog, for buttons that need no other action.
 */
package com.gc.gmonline.net;

import android.content.DialogInterface;

/**
 * Closes the dialog whose button was pressed.
 */
public class DialogClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
