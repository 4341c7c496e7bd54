/*
 * Gives tests a GameServer on a port the system picks and points the gc.server system property at
 * it. down leaves the property pointing at a port that has been closed. waitFor polls a condition
 * for about five seconds.
 */
package gameserver;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helpers: the stand-in server on a free port with the setting gc.server pointing at it,
 * and a wait that runs the main looper meanwhile.
 */
public class TestServer {

	public static GameServer start() throws IOException {
		// Port 0 lets the system choose any free port, so repeated starts do not collide.
		GameServer server = new GameServer(0);
		System.setProperty("gc.server", server.url());
		return server;
	}

	/** Points the setting at a port where nothing listens. */
	public static void down() throws IOException {
		start().stop();
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 tries of 25 ms give about five seconds; idling the main looper on each turn runs the
		// posted callbacks the condition may depend on.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		// The final check makes a timeout fail the test instead of returning quietly.
		assertTrue(condition.getAsBoolean());
	}
}
