/*
 * Publishes the loopback server's address as gc.server before Menu is built, so anything the
 * activity reads during creation already sees it. It then dumps the window's view tree depth first
 * and draws the same decor view into a PNG, stopping the server however the run ends.
 */
package net.zaltetia.frozenbubble2.lt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (see the README): the stand-in server, then Menu as Android creates it, its views
 * printed and its screen written to target/menu.png. The default test run skips this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class StartMenu {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, so the real port is known only through url().
		GameServer server = new GameServer(0);
		System.setProperty("gc.server", server.url());
		try {
			// setup() takes the activity through create, start and resume and makes it visible, so
			// its views are attached and laid out before they are printed or drawn.
			Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
			View screen = menu.getWindow().getDecorView();
			print(screen, "");
			// The size follows the @Config qualifiers: at mdpi one dp is one pixel, so the bitmap
			// is about 320 by 480.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/menu.png");
			// PNG is lossless, so the quality argument of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen written to target/menu.png");
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		// A view without an id prints as a dash.
		String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// INVISIBLE is the only value left once VISIBLE and GONE are ruled out.
		String visibility = view.getVisibility() == View.VISIBLE ? "visible"
				: view.getVisibility() == View.GONE ? "gone" : "invisible";
		System.out.println(indent + id + " " + view.getClass().getSimpleName() + text + " " + visibility);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level adds two spaces of indent, so the output is a pre-order outline of
				// the tree.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
