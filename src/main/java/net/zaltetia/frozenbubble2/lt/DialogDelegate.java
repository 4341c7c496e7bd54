/*
 * Callbacks a dialog makes to report which DialogType was confirmed or closed.
 */
package net.zaltetia.frozenbubble2.lt;

public interface DialogDelegate {
	void confirmCallBack(Constant.DialogType _dialogType);
	void closeCallBack(Constant.DialogType _dialogType);
}
