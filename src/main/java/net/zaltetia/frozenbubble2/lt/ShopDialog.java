/*
 * Modal dialog that shows one of several fixed image sets, chosen by a dialog type, and reports
 * button presses to a DialogDelegate. The constructor inflates the layout, looks up the views,
 * wires the two buttons, and then fills in the images for the type. Each button passes the same
 * type back to the delegate and then dismisses the dialog. Neither outside touches nor key events
 * close it, so the buttons are the only way out.
 */
package net.zaltetia.frozenbubble2.lt;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import net.zaltetia.util.ShareBaseUtil;

public class ShopDialog extends Dialog {

	private Context context;
	
	/**
	 * Set once at construction and handed to every delegate callback, so one delegate can tell
	 * which dialog answered.
	 */
	private Constant.DialogType dialogType;
	private DialogDelegate dialogDelegate;
	
	private ImageView dialogTitle,dialogTip,dialogReward;
	private ImageButton confirm,close;
	private ShareBaseUtil shareUtil;
	
	
	public ShopDialog(Context _context,Constant.DialogType _dialogType,DialogDelegate _diaDelegate) {
		super(_context, R.style.Theme_Transparent);
		setContentView(R.layout.shoptip);
		context = _context;
		dialogType = _dialogType; 
		dialogDelegate = _diaDelegate;
		// Must run before the next two calls, since they dereference the button and image fields
		// this fills.
		initControl();
		initListener();
		initDialogByType();
		setCanceledOnTouchOutside(false);
		shareUtil = new ShareBaseUtil(context);
	}

	private void initControl() {
		dialogTitle = (ImageView) findViewById(R.id.dialog_title);
		dialogTip   = (ImageView) findViewById(R.id.dialog_tip);
		dialogReward = (ImageView) findViewById(R.id.dialog_reward);
		confirm = (ImageButton) findViewById(R.id.dialog_confirm);
		close   = (ImageButton) findViewById(R.id.dialog_cancel);
	}

	private void initListener() {
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delegate is notified before dismiss, while the dialog is still showing.
				dialogDelegate.confirmCallBack(dialogType);
				dismiss();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogDelegate.closeCallBack(dialogType);
				dismiss();
			}
		});

	}
	
	/**
	 * The NewBie and FREE types hide the close button, which leaves confirm as the only exit. The
	 * gift types keep close visible and show the buy image on confirm. Any other type leaves the
	 * layout's own images and visibility unchanged.
	 */
	private void initDialogByType(){
		switch (dialogType) {
		case Dialog_NewBie:
			close.setVisibility(View.GONE);
			dialogTitle.setImageResource(R.drawable.newbietitle);
			dialogTip.setImageResource(R.drawable.newbiedesc);
			dialogReward.setImageResource(R.drawable.newbiereward);
			confirm.setImageResource(R.drawable.confirm1);
			break;
			
		case Dialog_Pass_FREE:
			close.setVisibility(View.GONE);
			dialogTitle.setImageResource(R.drawable.passtitle);
			dialogTip.setImageResource(R.drawable.passdesc1);
			dialogReward.setImageResource(R.drawable.passreward);
			confirm.setImageResource(R.drawable.confirm2);
			break;
		case Dialog_Pass_GIFT:
			close.setVisibility(View.VISIBLE);
			dialogTitle.setImageResource(R.drawable.passtitle);
			dialogTip.setImageResource(R.drawable.passdesc2);
			dialogReward.setImageResource(R.drawable.passreward2);
			confirm.setImageResource(R.drawable.buy);
			break;
			
		case Dialog_Suprise_GIFT1:
			close.setVisibility(View.VISIBLE);
			dialogTitle.setImageResource(R.drawable.surprisetitle);
			dialogTip.setImageResource(R.drawable.surisedesc1);
			dialogReward.setImageResource(R.drawable.surprisereward1);
			confirm.setImageResource(R.drawable.buy);
			break;
			
		case Dialog_Suprise_GIFT2:
			 close.setVisibility(View.VISIBLE);
			dialogTitle.setImageResource(R.drawable.surprisetitle);
			dialogTip.setImageResource(R.drawable.surprisedesc2);
			dialogReward.setImageResource(R.drawable.surprisereward2);
			confirm.setImageResource(R.drawable.buy);
			break;
		case Dialog_Suprise_FREE:
			close.setVisibility(View.GONE);
			dialogTitle.setImageResource(R.drawable.surprisetitle);
			dialogTip.setImageResource(R.drawable.suprisedesc3);
			dialogReward.setImageResource(R.drawable.suprisereward3);
			confirm.setImageResource(R.drawable.confirm2);
			break;
		default:
			break;
		}
	}
	
	// Key events are not dispatched, so the dialog can only be left through its buttons.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}
	
	
	

}
