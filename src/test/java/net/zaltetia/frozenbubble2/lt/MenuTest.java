/*
 * Opens Menu against a fresh GameServer in each test and checks what it sets up: the visible
 * buttons, the values stored in DeviceInit, the single query sent to the server, the sound toggle,
 * the back and airplane-mode dialogs, and the activities its buttons start. setUp points gc.server
 * at the new server and tearDown stops it, so each test sees only its own queries.
 */
package net.zaltetia.frozenbubble2.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.gc.gmonline.ChatActivity;
import com.gc.gmonline.common.DeviceInit;
import com.lyhtgh.pay.SdkPayServer;

import gameserver.GameServer;
import gameserver.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// Sound is a static flag, reset so the toggle test starts from on.
		FrozenBubble.setSoundOn(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startSetsUpTheSdksAndShowsTheButtons() throws Exception {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		for (int id : new int[] {R.id.btn_start, R.id.btn_aboutus, R.id.btn_store, R.id.btn_sound}) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, menu.findViewById(R.id.btn_help).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btn_more).getVisibility());
		// DeviceInit holds the app id, key, channel and device details gathered at start; the
		// server query carries gameId, channelNum and version from the same setup.
		assertEquals("0", DeviceInit.netUtil.getAppId());
		assertEquals("YOUR_GAME_APP_KEY", DeviceInit.netUtil.getAppKey());
		assertEquals("zaltetia", DeviceInit.netUtil.getChannel());
		assertEquals("ROBOLECTRIC", DeviceInit.deviceInfo.model);
		assertEquals("111111111111111", DeviceInit.deviceInfo.imei);
		TestServer.waitFor(() -> server.queries.size() == 1);
		// The pause after the first query arrives leaves time for a second one, so the count check
		// catches a duplicate send.
		Thread.sleep(200);
		assertEquals(1, server.queries.size());
		assertEquals("0", server.queries.get(0).get("gameId"));
		assertEquals("zaltetia", server.queries.get(0).get("channelNum"));
		assertEquals("1.0", server.queries.get(0).get("version"));
	}

	@Test
	public void startWithoutThePhonePermissionStillSendsTheOtherValues() throws Exception {
		// Without the phone-state permission, the query sends an empty imei while still carrying
		// the model set through ShadowBuild, and DeviceInit still records simSerial.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		ShadowBuild.setModel("Phone X");
		Robolectric.buildActivity(Menu.class).setup();
		assertEquals("111111111111111", DeviceInit.deviceInfo.simSerial);
		TestServer.waitFor(() -> server.queries.size() == 1);
		assertEquals("Phone X", server.queries.get(0).get("model"));
		assertEquals("", server.queries.get(0).get("imei"));
		assertEquals("1.0", server.queries.get(0).get("version"));
	}

	@Test
	public void soundButtonFlipsTheSettingAndItsIcon() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		View sound = menu.findViewById(R.id.btn_sound);
		sound.performClick();
		assertFalse(FrozenBubble.getSoundOn());
		// The menu uses the _s variants of the sound icons.
		assertEquals(R.drawable.m_sound_off_s, shadowOf(sound.getBackground()).getCreatedFromResId());
		sound.performClick();
		assertTrue(FrozenBubble.getSoundOn());
		assertEquals(R.drawable.m_sound_on_s, shadowOf(sound.getBackground()).getCreatedFromResId());
	}

	@Test
	public void backAsksAndYesReleasesThePayServerAndFinishes() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		// Sets up pay server state that the positive answer to back must release; after finishing,
		// a pay request reports not_initialised through the handler.
		SdkPayServer.getInstance().initSdkPayServer();
		SdkPayServer.getInstance().setPaying(true);
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button only dismisses the dialog and keeps the menu open.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(menu.isFinishing());

		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(menu.isFinishing());
		final String[] result = new String[1];
		SdkPayServer.getInstance().startSdkServerPay(menu, new Handler(Looper.getMainLooper(), msg -> {
			result[0] = (String) msg.obj;
			return true;
		}), "");
		ShadowLooper.idleMainLooper();
		assertEquals("result_status=1&failed_code=not_initialised", result[0]);
		// Paying is a flag on a singleton, reset so later tests see it off.
		SdkPayServer.getInstance().setPaying(false);
	}

	@Test
	public void airplaneModeOffersToQuitAsTheMenuOpens() {
		// Airplane mode is switched on before the menu opens, so the menu shows a dialog whose
		// message contains the asserted text; declining keeps the menu open.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("飞行模式"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(menu.isFinishing());
	}

	@Test
	public void aboutOpensHelpAndStoreOpensTheChat() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		menu.findViewById(R.id.btn_aboutus).performClick();
		assertEquals(Help.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btn_store).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Help must also build and show content when opened on its own.
		assertNotNull(Robolectric.buildActivity(Help.class).setup().get().findViewById(android.R.id.content));
	}
}
