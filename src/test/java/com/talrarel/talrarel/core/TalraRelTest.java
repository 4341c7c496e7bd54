/*
 * Checks the TalraRel client against a GameServer started through TestServer: the demo activity's
 * automatic query, a direct querySdk callback, the parsing rules of Resp, and the pay reports sent
 * by reqPay and realPay. Each networked test starts a server, which also points the gc.server
 * property at it, and stops it in finally so later tests get a fresh port and property. waitFor
 * idles the main looper, so callbacks and toasts posted there get to run.
 */
package com.talrarel.talrarel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;

import com.talrarel.talrarel.SdkDemoActivity;

import gameserver.GameServer;
import gameserver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TalraRelTest {

	/**
	 * Builds a Resp straight from a reply string through init, with no server, so respRules can
	 * feed it malformed, null and edge-case replies.
	 */
	private static Resp resp(String reply) {
		Resp resp = new Resp();
		resp.init(reply);
		return resp;
	}

	@Test
	public void querySdkAnswersTheServersStrategy() throws Exception {
		GameServer server = TestServer.start();
		try {
			Robolectric.buildActivity(SdkDemoActivity.class).setup();
			// The demo activity shows its query result as a toast, so the test waits for any toast
			// before reading it.
			TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("{\"sdkCode\":3"));
			assertEquals("1007", server.queries.get(0).get("gameId"));
			assertEquals("YOUR_GAME_KEY", server.queries.get(0).get("gameKey"));

			final Message[] answer = new Message[1];
			TalraRel.querySdk(new TalraRelCallBack() {
				@Override
				public void handleMessage(Message msg) {
					// Keeps its own copy made by Message.obtain, so the later assertions do not
					// depend on the delivered Message staying unchanged after the callback
					// returns.
					answer[0] = Message.obtain(msg);
				}
			});
			TestServer.waitFor(() -> answer[0] != null);
			assertEquals(1, answer[0].what);
			Resp resp = (Resp) answer[0].obj;
			assertTrue(resp.isSuccess());
			assertEquals(3, resp.getSdkId());
			assertEquals(12, resp.getStrategyId());
			// getPoints is keyed by point position: key 2 maps to the point with number 102 and
			// money 400.
			assertEquals(102, resp.getPoints().get(2).getPointNum());
			assertEquals(400, resp.getPoints().get(2).getPointMoney());
			assertTrue(resp.getPoints().get(2).isTwice());
			assertFalse(resp.getPoints().get(1).isTwice());
			assertTrue(resp.getPoints().get(1).isClear());
		} finally {
			server.stop();
		}
	}

	@Test
	public void querySdkFailsWithTheServerDown() throws Exception {
		TestServer.down();
		Robolectric.buildActivity(SdkDemoActivity.class).setup();
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void respRules() {
		assertFalse(resp("0").isSuccess());
		assertNull(resp("0").getPoints());
		// A null reply reads as failure instead of throwing.
		assertFalse(resp(null).isSuccess());
		Resp off = resp("{\"sdkCode\":4,\"pkgCode\":0,\"points\":[{\"code\":1,\"pos\":1,\"money\":1,\"twice\":0,\"clear\":0}]}");
		assertTrue(off.isSuccess());
		assertEquals(4, off.getSdkId());
		// sdkCode 4 with pkgCode 0 still counts as success, yet no points map is built even though
		// the reply lists a point.
		assertNull(off.getPoints());
		Resp noPoints = resp("{\"sdkCode\":4,\"pkgCode\":9}");
		assertTrue(noPoints.isSuccess());
		assertEquals(9, noPoints.getStrategyId());
		assertNull(noPoints.getPoints());
		Resp samePos = resp("{\"sdkCode\":4,\"pkgCode\":9,\"points\":[{\"code\":1,\"pos\":5,\"money\":100,\"twice\":0,\"clear\":0},"
				+ "{\"code\":2,\"pos\":5,\"money\":200,\"twice\":2,\"clear\":0}]}");
		// Two points sharing pos 5 collapse into one entry, and the later one (code 2) is kept;
		// its twice value of 2, not 1, still reads as isTwice.
		assertEquals(1, samePos.getPoints().size());
		assertEquals(2, samePos.getPoints().get(5).getPointNum());
		assertTrue(samePos.getPoints().get(5).isTwice());
	}

	@Test
	public void reqPayAndRealPayReportTheirType() throws Exception {
		GameServer server = TestServer.start();
		try {
			// init must run before reqPay and realPay; the channel "113" given here comes back as
			// channelNum in the pay report.
			TalraRel.init(1007, "KEY", "113", Robolectric.buildActivity(Activity.class).setup().get(), false);
			TalraRel.reqPay(3, 4, 500);
			TestServer.waitFor(() -> server.pays.size() == 1);
			TalraRel.realPay(3, 4, 500);
			TestServer.waitFor(() -> server.pays.size() == 2);
			// reqPay reports type 1 and realPay type 2; the second report also carries posId,
			// sdkId and price from the arguments 3, 4 and 500.
			assertEquals("1", server.pays.get(0).get("type"));
			assertEquals("2", server.pays.get(1).get("type"));
			assertEquals("3", server.pays.get(1).get("posId"));
			assertEquals("4", server.pays.get(1).get("sdkId"));
			assertEquals("500", server.pays.get(1).get("price"));
			assertEquals("113", server.pays.get(1).get("channelNum"));
		} finally {
			server.stop();
		}
	}
}
