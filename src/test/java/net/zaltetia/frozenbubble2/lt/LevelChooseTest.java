/*
 * Opens LevelChoose with top level 23 and seven lives preset, then checks its 20-cell page, the
 * paging limits, which cells start a game, and that a missing levels.txt still yields a grid. Each
 * cell is read from the adapter as a map holding ItemText and ItemImage.
 */
package net.zaltetia.frozenbubble2.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.widget.GridView;
import android.widget.TextView;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;

import net.zaltetia.util.ShareBaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelChooseTest {

	private ShareBaseUtil prefs;
	private LevelChoose chooser;
	private GridView grid;

	@Before
	public void setUp() {
		prefs = new ShareBaseUtil(RuntimeEnvironment.getApplication());
		prefs.Put(Constant.PREFS_TOP_LEVEL, 23);
		prefs.Put(Constant.ITEM_LIFE, 7);
		chooser = Robolectric.buildActivity(LevelChoose.class).setup().get();
		grid = (GridView) chooser.findViewById(R.id.level_grid);
	}

	private Map<?, ?> cell(int index) {
		return (Map<?, ?>) grid.getAdapter().getItem(index);
	}

	@Test
	public void opensOnThePageOfTopLevelWithTheLevelsAboveLocked() {
		// Top level 23 opens the page whose first cell reads 21; cell 3 (ItemText 24) is the last
		// unlocked one and cell 4 the first locked.
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals(21, cell(0).get("ItemText"));
		assertEquals(R.drawable.lv_clear, cell(3).get("ItemImage"));
		assertEquals(R.drawable.lv_unclear, cell(4).get("ItemImage"));
		assertEquals("7", ((TextView) chooser.findViewById(R.id.txt_life)).getText().toString());
	}

	@Test
	public void prevAndNextStayWithinTheLevels() {
		// Next leaves this page unchanged, prev goes to the page starting at 1 where all twenty
		// cells are cleared, and a second prev stays there.
		chooser.findViewById(R.id.btn_next).performClick();
		assertEquals(21, cell(0).get("ItemText"));
		chooser.findViewById(R.id.btn_prev).performClick();
		assertEquals(1, cell(0).get("ItemText"));
		assertEquals(R.drawable.lv_clear, cell(19).get("ItemImage"));
		chooser.findViewById(R.id.btn_prev).performClick();
		assertEquals(1, cell(0).get("ItemText"));
	}

	@Test
	public void unlockedCellStartsTheGameAndLockedOneDoesNothing() {
		prefs.Put(Constant.PREF_CHALLENGE_MODE, true);
		// Locked cell 5 starts nothing; unlocked cell 2 (ItemText 23) starts the game, saves level
		// index 22 and turns challenge mode off.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		assertNull(shadowOf(chooser).getNextStartedActivity());
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(FrozenBubble.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		assertEquals(22, prefs.GetInt(Constant.PREF_LEVEL, 0));
		assertFalse(prefs.GetBoolean(Constant.PREF_CHALLENGE_MODE, true));
	}

	/** A chooser whose assets lack levels.txt. */
	public static class NoLevels extends LevelChoose {
		@Override
		public AssetManager getAssets() {
			// An empty AssetManager has no levels.txt, so the chooser goes through its path for a
			// failed read.
			return new AssetManager();
		}
	}

	@Test
	public void unreadableLevelsStillOpenTheChooser() {
		PrintStream err = System.err;
		// An endless run of stack traces ends in a failure, not a hang.
		System.setErr(new PrintStream(new OutputStream() {
			private int written;

			@Override
			public void write(int b) {
				// Throwing from write fails the test from inside the stream once more than a
				// million bytes have been printed.
				if (++written > 1000000) {
					throw new AssertionError("the chooser keeps printing its error");
				}
			}
		}));
		try {
			LevelChoose broken = Robolectric.buildActivity(NoLevels.class).setup().get();
			assertEquals(20, ((GridView) broken.findViewById(R.id.level_grid)).getAdapter().getCount());
		} finally {
			// Restores the real error stream even when the test fails, so later output is not
			// swallowed.
			System.setErr(err);
		}
	}
}
