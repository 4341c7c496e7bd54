/*
 * Drives FrozenBubble the way LevelChoose launches it, reading GameView.GameThread fields (board,
 * flying, state, shots, launchBubble, angle) directly and stepping the game by calling frame
 * itself. Most tests build a board with board(), pick the launch colour with changeBall, fire by
 * touch or key, and then run frames until the shot lands. Saved progress and item counts go
 * through ShareBaseUtil. setUp resets the static sound, rush and paying flags, because they carry
 * over between tests.
 */
package net.zaltetia.frozenbubble2.lt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lyhtgh.pay.SdkPayServer;

import gameserver.TestServer;

import java.time.Duration;

import net.zaltetia.util.ShareBaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The game as LevelChoose starts it; the rules run through the thread's own frame method.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private ShareBaseUtil prefs;
	/**
	 * Kept so tests can pause, resume, recreate or destroy the activity, which is when it saves
	 * and restores its state.
	 */
	private ActivityController<FrozenBubble> controller;
	private FrozenBubble game;
	private GameView view;
	private GameView.GameThread thread;

	@Before
	public void setUp() {
		// Uses the same store the game reads and writes, so tests can preset item counts and check
		// the saved levels.
		prefs = new ShareBaseUtil(RuntimeEnvironment.getApplication());
		FrozenBubble.setSoundOn(true);
		FrozenBubble.setDontRushMe(false);
		SdkPayServer.getInstance().setPaying(false);
	}

	/** Taps level cell on the chooser and starts the game it asks for. */
	private void startFromChooser(int cell) {
		LevelChoose chooser = Robolectric.buildActivity(LevelChoose.class).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.level_grid);
		// The click is handled as a tap on that cell; the Intent is only recorded, not launched,
		// so start() builds the game from it.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		Intent started = shadowOf(chooser).getNextStartedActivity();
		assertEquals(FrozenBubble.class.getName(), started.getComponent().getClassName());
		start(started);
	}

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(FrozenBubble.class, intent).setup();
		game = controller.get();
		ViewGroup layout = (ViewGroup) game.findViewById(R.id.game);
		// When a layout with R.id.game exists, its first child is the GameView; otherwise the
		// first child of the content root is used, and content(1) to content(3) then reach the
		// buttons.
		view = layout != null ? (GameView) layout.getChildAt(0) : (GameView) content(0);
		thread = view.getThread();
	}

	private android.view.View content(int index) {
		return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(index);
	}

	private void board(int[]... cells) {
		// Starts from an empty board, where an empty cell holds -1, then writes each {row, column,
		// colour} triple.
		thread.board = LevelManager.emptyBoard();
		for (int[] cell : cells) {
			thread.board[cell[0]][cell[1]] = cell[2];
		}
	}

	private void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Aims straight up by touch and lifts the finger. */
	private void shootUp() {
		// Touching the horizontal middle at the top edge aims straight up; after the lift, fly()
		// expects the shot to be flying.
		touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2f, 0);
		touch(MotionEvent.ACTION_UP, view.getWidth() / 2f, 0);
	}

	private void fly() {
		assertTrue(thread.flying);
		// The 200-frame cap turns a shot that never lands into a failed assertion instead of an
		// endless loop.
		for (int i = 0; i < 200 && thread.flying; i++) {
			thread.frame();
		}
		assertFalse(thread.flying);
	}

	@Test
	public void shotPopsItsGroupAndWhatHangsFromItFalls() {
		startFromChooser(0);
		// The colour-0 shot pops the colour-0 pair at (0,2) and (0,3). The colour-1 bubble at
		// (1,2) hung from them, so it drops into falling, whose first entry holds its colour 1 in
		// slot 3. The colour-2 bubble at (0,7) stays, and the game goes on with launchBubble 2.
		board(new int[] {0, 2, 0}, new int[] {0, 3, 0}, new int[] {1, 2, 1}, new int[] {0, 7, 2});
		view.changeBall(0);
		shootUp();
		fly();
		assertEquals(-1, thread.board[0][2]);
		assertEquals(-1, thread.board[0][3]);
		assertEquals(-1, thread.board[1][2]);
		assertEquals(1, (int) thread.falling.get(0)[3]);
		assertEquals(2, thread.board[0][7]);
		assertEquals(GameView.PLAYING, thread.state);
		assertEquals(2, thread.launchBubble);
	}

	@Test
	public void keysTurnTheLauncherAndTheShotBouncesOffTheWall() {
		startFromChooser(0);
		board(new int[] {0, 7, 2});
		view.changeBall(1);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// Holding DPAD_LEFT for twelve frames leaves the angle at -0.6; the extra frame after the
		// key is released checks that the turning has stopped.
		for (int i = 0; i < 12; i++) {
			thread.frame();
		}
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		thread.frame();
		assertEquals(-0.6, thread.angle, 1e-9);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		boolean bounced = false;
		// The shot starts out moving left, so a positive shotDX on any frame means it came off the
		// wall; it settles at (0,5).
		while (thread.flying) {
			thread.frame();
			bounced |= thread.shotDX > 0;
		}
		assertTrue(bounced);
		assertEquals(1, thread.board[0][5]);
		assertEquals(GameView.PLAYING, thread.state);
	}

	@Test
	public void ceilingComesDownAfterEightShotsAndABubbleBelowTheLineLoses() {
		startFromChooser(0);
		board(new int[] {0, 0, 0}, new int[] {11, 0, 1});
		// With shots preset to 6, two more shots reach 8 and the ceiling comes down; the colour-1
		// bubble at (11,0) then sits below the line and the game is lost.
		thread.shots = 6;
		view.changeBall(2);
		shootUp();
		fly();
		assertEquals(GameView.PLAYING, thread.state);
		view.changeBall(3);
		shootUp();
		fly();
		assertEquals(8, thread.shots);
		assertEquals(GameView.LOST, thread.state);
		// A tap in the lost state restarts the same level, with shots back at 0 and row 0 equal to
		// level 0 as read from levels.txt.
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		assertEquals(GameView.PLAYING, thread.state);
		assertEquals(0, thread.shots);
		assertEquals(0, thread.getCurrentLevelIndex());
		assertArrayEquals(new LevelManager(asset(), 0).getCurrentLevel()[0], thread.board[0]);
	}

	@Test
	public void clearedBoardWinsAndATouchPlaysTheNextLevel() {
		startFromChooser(0);
		// Two colour-4 bubbles and a colour-4 shot make a group of three; popping it empties the
		// board and gives WON.
		board(new int[] {0, 3, 4}, new int[] {0, 4, 4});
		view.changeBall(4);
		shootUp();
		fly();
		assertEquals(GameView.WON, thread.state);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		assertEquals(GameView.PLAYING, thread.state);
		assertEquals(1, thread.getCurrentLevelIndex());
		assertArrayEquals(new LevelManager(asset(), 1).getCurrentLevel()[0], thread.board[0]);
		// Pausing saves progress, so both the current level and the top level read 1.
		controller.pause();
		assertEquals(1, prefs.GetInt(Constant.PREF_LEVEL, 0));
		assertEquals(1, prefs.GetInt(Constant.PREFS_TOP_LEVEL, 0));
	}

	@Test
	public void idlePlayerIsHurriedThenTheLauncherShoots() {
		startFromChooser(0);
		// AUTO_SHOOT_FRAMES - 1 idle frames get past HURRY_FRAMES without a shot, and the next
		// frame fires on its own. With setDontRushMe(true), twice that many frames pass with no
		// new shot.
		for (int i = 0; i < GameView.AUTO_SHOOT_FRAMES - 1; i++) {
			thread.frame();
		}
		assertTrue(thread.idleFrames >= GameView.HURRY_FRAMES);
		assertFalse(thread.flying);
		thread.frame();
		assertTrue(thread.flying);

		FrozenBubble.setDontRushMe(true);
		fly();
		for (int i = 0; i < GameView.AUTO_SHOOT_FRAMES * 2; i++) {
			thread.frame();
		}
		assertFalse(thread.flying);
	}

	@Test
	public void surfaceStartsTheFrameLoopAndCleanUpStopsIt() throws Exception {
		startFromChooser(0);
		view.surfaceCreated(view.getHolder());
		TestServer.waitFor(() -> {
			// Each poll moves the shadow clock on by one frame period, so the loop that
			// surfaceCreated started keeps counting idle frames; destroying the activity must then
			// end the thread.
			ShadowSystemClock.advanceBy(Duration.ofMillis(GameView.FRAME_MS));
			return thread.idleFrames >= 10;
		});
		controller.pause().stop().destroy();
		assertFalse(thread.isAlive());
	}

	@Test
	public void pauseStopsTheFramesUntilATouchOrAKey() {
		startFromChooser(0);
		shootUp();
		controller.pause();
		// While paused, frame() leaves shotY unchanged. A tap, or a key release (a key press alone
		// is not enough), resumes play, and the next frame moves the shot up to a smaller y.
		double y = thread.shotY;
		thread.frame();
		assertEquals(y, thread.shotY, 0);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		thread.frame();
		assertTrue(thread.shotY < y);

		controller.resume().pause();
		y = thread.shotY;
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		thread.frame();
		assertEquals(y, thread.shotY, 0);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		thread.frame();
		assertTrue(thread.shotY < y);
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-mdpi")
	public void buttonsLeaveTheLauncherTheNextBubbleAndTheHurrySignFree() {
		startFromChooser(0);
		// Recomputes how the WIDTH x HEIGHT game area is scaled and centred in the view. Each
		// drawn item is given as x, y and width with a height of 32: the launcher, the next bubble
		// and the hurry sign. Each item is mapped to the screen, and no button's hit rectangle may
		// overlap it.
		float scale = Math.min(view.getWidth() / (float) GameView.WIDTH, view.getHeight() / (float) GameView.HEIGHT);
		float left = (view.getWidth() - GameView.WIDTH * scale) / 2, top = (view.getHeight() - GameView.HEIGHT * scale) / 2;
		int[][] drawn = {{GameView.LAUNCH_X - 16, GameView.LAUNCH_Y - 16, 32}, {GameView.LAUNCH_X - 80, GameView.LAUNCH_Y + 16, 32},
				{64, GameView.LAUNCH_Y - 96, 128}};
		for (int button = 1; button <= 3; button++) {
			Rect bounds = new Rect();
			content(button).getHitRect(bounds);
			for (int[] item : drawn) {
				assertFalse(RectF.intersects(new RectF(bounds), new RectF(left + item[0] * scale, top + item[1] * scale,
						left + (item[0] + item[2]) * scale, top + (item[1] + 32) * scale)));
			}
		}
	}

	@Test
	public void skipTakesAnItemOrOpensTheShop() {
		// The single skip item is spent on confirming, which moves the game to level 1. With none
		// left, the same button opens ShopDialog: confirming while paying is off shows the
		// asserted failure toast and grants nothing, and with paying on it grants 10 skip and 10
		// change-ball items.
		prefs.Put(Constant.ITEM_SKIP, 1);
		startFromChooser(0);
		content(1).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, prefs.GetInt(Constant.ITEM_SKIP, -1));
		assertEquals(1, thread.getCurrentLevelIndex());

		content(1).performClick();
		ShopDialog shop = (ShopDialog) ShadowDialog.getLatestDialog();
		shop.findViewById(R.id.dialog_confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("购买失败"));
		assertEquals(0, prefs.GetInt(Constant.ITEM_SKIP, -1));

		SdkPayServer.getInstance().setPaying(true);
		content(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(10, prefs.GetInt(Constant.ITEM_SKIP, 0));
		assertEquals(10, prefs.GetInt(Constant.ITEM_CHANGE_BALL, 0));
	}

	@Test
	public void changeBallTakesAnItemOrOpensTheShop() {
		prefs.Put(Constant.ITEM_CHANGE_BALL, 1);
		startFromChooser(0);
		content(2).performClick();
		// Choosing ball6 spends the one change-ball item and sets launchBubble to 5; with none
		// left, the button opens the shop instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.ball6).performClick();
		assertEquals(0, prefs.GetInt(Constant.ITEM_CHANGE_BALL, -1));
		assertEquals(5, thread.launchBubble);
		content(2).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShopDialog);
	}

	@Test
	public void soundButtonFlipsSoundAndItsIcon() {
		startFromChooser(0);
		content(3).performClick();
		assertFalse(FrozenBubble.getSoundOn());
		// getCreatedFromResId tells which drawable the background was built from.
		assertEquals(R.drawable.m_sound_off, shadowOf(content(3).getBackground()).getCreatedFromResId());
		content(3).performClick();
		assertTrue(FrozenBubble.getSoundOn());
		assertEquals(R.drawable.m_sound_on, shadowOf(content(3).getBackground()).getCreatedFromResId());
	}

	@Test
	public void leavingSavesTheLevelAndBackAsksBeforeReturning() {
		// With top level 3 preset, cell 2 starts level index 2 and skipping moves to 3, so both
		// saved values read 3.
		prefs.Put(Constant.PREFS_TOP_LEVEL, 3);
		startFromChooser(2);
		view.skipLevel();
		controller.pause();
		assertEquals(3, prefs.GetInt(Constant.PREF_LEVEL, 0));
		assertEquals(3, prefs.GetInt(Constant.PREFS_TOP_LEVEL, 0));
		controller.resume();
		// Back only opens a dialog; the activity finishes after its positive button.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(game.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.isFinishing());
	}

	@Test
	public void customLaunchPlaysTheGivenLevelsAndSavesLevelCustom() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrozenBubble.class);
		// Levels come from the extra's bytes, starting at level 1; the level reached is saved
		// under levelCustom and PREF_LEVEL is left untouched.
		intent.putExtra("levels", "1 1\n\n2 2 2\n 3\n".getBytes());
		intent.putExtra("startingLevel", 1);
		start(intent);
		assertEquals(1, thread.board[0][2]);
		assertEquals(2, thread.board[1][0]);
		assertEquals(-1, thread.board[0][3]);
		controller.pause();
		assertEquals(1, prefs.GetInt("levelCustom", 0));
		assertEquals(0, prefs.GetInt(Constant.PREF_LEVEL, 0));
	}

	@Test
	public void recreationGoesOnWithTheSameBoard() {
		startFromChooser(0);
		board(new int[] {0, 1, 5}, new int[] {1, 1, 6});
		thread.shots = 5;
		view.changeBall(7);
		// recreate destroys and rebuilds the activity, so the new GameView's thread must carry the
		// old board, shot count and launch colour.
		controller.recreate();
		game = controller.get();
		GameView.GameThread restored = ((GameView) ((ViewGroup) game.findViewById(R.id.game)).getChildAt(0)).getThread();
		assertEquals(5, restored.board[0][1]);
		assertEquals(6, restored.board[1][1]);
		assertEquals(-1, restored.board[0][0]);
		assertEquals(5, restored.shots);
		assertEquals(7, restored.launchBubble);
	}

	@Test
	public void challengeReportsItsEnd() {
		// Challenge mode is preset and a challenger id is passed; clearing the board must show the
		// asserted challenge toast.
		prefs.Put(Constant.PREF_CHALLENGE_MODE, true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrozenBubble.class);
		intent.putExtra(Constant.PREF_CHALLENGE2USERID, "friend");
		start(intent);
		board(new int[] {0, 3, 4}, new int[] {0, 4, 4});
		view.changeBall(4);
		shootUp();
		fly();
		assertEquals("挑战成功，获得金币！", ShadowToast.getTextOfLatestToast());
	}

	private static byte[] asset() {
		try {
			Context context = RuntimeEnvironment.getApplication();
			// Reads the bundled levels.txt so the expected rows come from the same data
			// LevelManager parses; an IOException becomes a test failure.
			java.io.InputStream in = context.getAssets().open("levels.txt");
			byte[] bytes = in.readAllBytes();
			in.close();
			return bytes;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
