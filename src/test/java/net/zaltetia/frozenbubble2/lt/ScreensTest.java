/*
 * Checks Store's four-item list and, for each DialogType, which drawables ShopDialog puts in its
 * title, tip, reward and confirm images and whether cancel shows. Confirm and cancel must each
 * dismiss the dialog and call the delegate with the dialog's type.
 */
package net.zaltetia.frozenbubble2.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.zaltetia.frozenbubble2.lt.Constant.DialogType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void storeListsItsFourItems() {
		Store store = Robolectric.buildActivity(Store.class).setup().get();
		assertEquals(4, store.getListAdapter().getCount());
		// The last item is the store_tip_60 string.
		assertEquals(store.getString(R.string.store_tip_60), store.getListAdapter().getItem(3));
	}

	private static int image(ShopDialog dialog, int id) {
		// getCreatedFromResId returns the drawable resource the ImageView was filled from, so it
		// compares directly with R.drawable ids.
		return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void shopDialogShowsTheImagesOfItsTypeAndTellsTheDelegate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each row holds the type, title, tip, reward and confirm images, and the cancel
		// visibility; the newbie and free types hide cancel, while the gift types show it and use
		// the buy image.
		Object[][] types = {
				{DialogType.Dialog_NewBie, R.drawable.newbietitle, R.drawable.newbiedesc, R.drawable.newbiereward, R.drawable.confirm1, View.GONE},
				{DialogType.Dialog_Pass_FREE, R.drawable.passtitle, R.drawable.passdesc1, R.drawable.passreward, R.drawable.confirm2, View.GONE},
				{DialogType.Dialog_Pass_GIFT, R.drawable.passtitle, R.drawable.passdesc2, R.drawable.passreward2, R.drawable.buy, View.VISIBLE},
				{DialogType.Dialog_Suprise_GIFT1, R.drawable.surprisetitle, R.drawable.surisedesc1, R.drawable.surprisereward1, R.drawable.buy, View.VISIBLE},
				{DialogType.Dialog_Suprise_GIFT2, R.drawable.surprisetitle, R.drawable.surprisedesc2, R.drawable.surprisereward2, R.drawable.buy, View.VISIBLE},
				{DialogType.Dialog_Suprise_FREE, R.drawable.surprisetitle, R.drawable.suprisedesc3, R.drawable.suprisereward3, R.drawable.confirm2, View.GONE}};
		final List<String> calls = new ArrayList<String>();
		// Each call is recorded as "confirm TYPE" or "close TYPE", so the last entry shows both
		// which button was used and for which type.
		DialogDelegate delegate = new DialogDelegate() {
			public void confirmCallBack(DialogType type) {
				calls.add("confirm " + type);
			}

			public void closeCallBack(DialogType type) {
				calls.add("close " + type);
			}
		};
		for (Object[] type : types) {
			ShopDialog dialog = new ShopDialog(activity, (DialogType) type[0], delegate);
			dialog.show();
			assertEquals(type[1], image(dialog, R.id.dialog_title));
			assertEquals(type[2], image(dialog, R.id.dialog_tip));
			assertEquals(type[3], image(dialog, R.id.dialog_reward));
			assertEquals(type[4], image(dialog, R.id.dialog_confirm));
			assertEquals(type[5], dialog.findViewById(R.id.dialog_cancel).getVisibility());
			dialog.findViewById(R.id.dialog_confirm).performClick();
			assertFalse(dialog.isShowing());
			// type[0] is built into the string with the enum's toString, the same way the delegate
			// builds its entries.
			assertEquals("confirm " + type[0], calls.get(calls.size() - 1));
		}
		ShopDialog dialog = new ShopDialog(activity, DialogType.Dialog_Pass_GIFT, delegate);
		dialog.show();
		// Cancel must report close, not confirm.
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("close Dialog_Pass_GIFT", calls.get(calls.size() - 1));
	}
}
