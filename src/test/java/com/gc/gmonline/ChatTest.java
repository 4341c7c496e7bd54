/*
 * Robolectric tests against a local test server. They cover sending messages and reading back the
 * conversation, the error dialog when the server is down, and how NetUtil.buildParams signs and
 * encodes parameters. Each test starts from a plain host activity on which GameOnline.init has run
 * with game 7, channel chan and key key.
 */
package com.gc.gmonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gmonline.common.DeviceInit;
import com.gc.gmonline.net.NetUtil;

import gameserver.GameServer;
import gameserver.TestServer;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import net.zaltetia.frozenbubble2.lt.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private Activity host;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		GameOnline.init(host, 7, "chan", "key");
	}

	private ChatActivity send(String... texts) {
		GameOnline.openChat(host);
		// openChat only records the intent on the host, so the test takes it from there and builds
		// ChatActivity from it.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		for (String text : texts) {
			((EditText) chat.findViewById(R.id.ev_chatcontent)).setText(text);
			chat.findViewById(R.id.btn_send).performClick();
		}
		return chat;
	}

	@Test
	public void sentMessageComesBackInTheConversation() throws Exception {
		GameServer server = TestServer.start();
		// Registers app key "key" for game 7, matching what init used.
		server.appKeys.setProperty("7", "key");
		try {
			// The whitespace-only text sends nothing, so after the real one the list holds exactly
			// one message.
			ChatActivity chat = send("   ", "你好");
			ListView list = (ListView) chat.findViewById(R.id.techan_xListView);
			// The reply is handled on another thread, so the test polls until the adapter shows
			// it.
			TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
			((EditText) chat.findViewById(R.id.ev_chatcontent)).setText("再见");
			chat.findViewById(R.id.btn_send).performClick();
			TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
			for (int i = 0; i < 2; i++) {
				// getView with no recycled view builds each row fresh, so its text can be read.
				TextView content = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_chat_content);
				assertEquals(i == 0 ? "你好" : "再见", content.getText().toString());
			}
			chat.findViewById(R.id.btn_back).performClick();
			assertTrue(chat.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedRequestShowsTheErrorDialog() throws Exception {
		TestServer.down();
		send("你好");
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Checks the title of the latest dialog shown.
		assertEquals("网络错误", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			// & 0xff turns the signed byte into 0 to 255, so each byte prints as two hex digits.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	@Test
	public void buildParamsSignsTheSortedRawValuesAndTheAppKey() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("b", "2+2");
		params.put("a", "1");
		// The expected signature: pairs sorted by key, joined with &, with raw values (2+2 left
		// unencoded), then the app key appended, all hashed with MD5.
		String sign = md5("a=1&b=2+2key");
		String plain = NetUtil.buildParams(params, "chat", false);
		// Without encoding, data holds the JSON text itself.
		assertEquals("data=" + new JSONObject(params) + "&func=chat&sign=" + sign, plain);
		String encoded = NetUtil.buildParams(params, "chat", true);
		assertTrue(encoded.endsWith("&func=chat&sign=" + sign + "&encode=1"));
		// With encoding, data holds the URL-encoded Base64 of the JSON; substring(5) skips
		// "data=".
		String data = URLDecoder.decode(encoded.substring(5, encoded.indexOf("&func=")), "UTF-8");
		JSONObject json = new JSONObject(new String(Base64.decode(data, Base64.DEFAULT), "UTF-8"));
		assertEquals("2+2", json.getString("b"));
		// An empty map and a null map both give null.
		assertNull(NetUtil.buildParams(new HashMap<String, String>(), "chat", true));
		assertNull(NetUtil.buildParams(null, "chat", true));
	}
}
