/*
 * Runs a bubble-shooter game on a SurfaceView. The view loads bitmaps and levels, rescales the
 * bitmaps when its size changes, and passes touches (converted to board units) and D-pad keys to
 * GameThread. GameThread owns the game state, steps it every FRAME_MS and draws after each
 * catch-up. That state changes only under the thread object's monitor, which the view also holds
 * when it swaps scale and bitmaps. A shot flies in small steps and sticks in the nearest free
 * hanging cell. A same-coloured group of three or more pops, bubbles left unhung fall, and the win
 * and loss rules are checked.
 */
package net.zaltetia.frozenbubble2.lt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.zaltetia.util.ShareBaseUtil;

/**
 * The game: bubbles on a hexagonal board under a ceiling, and a launcher at the bottom centre.
 * GameThread moves the game in frames of FRAME_MS and draws each frame while the surface is there.
 * Positions are in board units (a bubble is BUBBLE wide, the board WIDTH by HEIGHT), scaled to the
 * view's size when drawn.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	static final int FRAME_MS = 40;
	static final int BUBBLE = 32;
	static final int ROW_HEIGHT = 28;
	/**
	 * COLUMNS is 8, so the board is 8 × 32 = 256 units wide, and LAUNCH_X is its middle, 128.
	 */
	static final int WIDTH = LevelManager.COLUMNS * BUBBLE;
	static final int HEIGHT = 456;
	static final int COMPRESSOR_HEIGHT = 8;
	static final int LAUNCH_X = WIDTH / 2;
	static final int LAUNCH_Y = 408;
	/** A bubble this many rows or more below the top of the screen loses the level. */
	static final int LOSE_ROW = 12;
	/** The ceiling comes down one row after this many shots. */
	static final int SHOTS_PER_ROW = 8;
	/** Frames without a shot before the player is hurried, and before the launcher shoots. */
	static final int HURRY_FRAMES = 150;
	/**
	 * At 40 ms a frame, the hurry comes after 6 s without a shot and the automatic shot after 10
	 * s.
	 */
	static final int AUTO_SHOOT_FRAMES = 250;
	/** A flying bubble moves STEPS_PER_FRAME steps of STEP units each frame. */
	static final int STEP = 4;
	/**
	 * That is 12 units a frame. Each small step is checked on its own, so a shot cannot skip past
	 * a bubble within one frame.
	 */
	static final int STEPS_PER_FRAME = 3;
	/**
	 * Aim is kept within ±1.4 radians of straight up, and a held key turns it 0.05 a frame, so
	 * going from one side to the other takes 56 frames.
	 */
	static final double MAX_ANGLE = 1.4;
	static final double TURN = 0.05;
	/**
	 * Values of GameThread.state; any value other than PLAYING stops the aim, the shots and the
	 * hurry.
	 */
	static final int PLAYING = 0;
	static final int WON = 1;
	static final int LOST = 2;

	/**
	 * Indexed by colour 0 to 7, so a board value picks its bitmap directly.
	 */
	private static final int[] BUBBLE_IDS = {R.drawable.bubble_1, R.drawable.bubble_2,
			R.drawable.bubble_3, R.drawable.bubble_4, R.drawable.bubble_5, R.drawable.bubble_6,
			R.drawable.bubble_7, R.drawable.bubble_8};

	private GameThread thread;
	private SoundManager soundManager;
	/**
	 * bitmaps and bitmapSizes run in parallel: entry i of bitmapSizes is the board-unit size that
	 * entry i of bitmaps is scaled to.
	 */
	private final List<BmpWrap> bitmaps = new ArrayList<BmpWrap>();
	private final List<int[]> bitmapSizes = new ArrayList<int[]>();
	private final BmpWrap[] bubbles = new BmpWrap[BUBBLE_IDS.length];
	private BmpWrap compressor, compressorBody, hurry, winPanel, losePanel;
	/**
	 * Screen position = offset + board position × scale; until the first size change the scale is
	 * 1 and there is no offset.
	 */
	private float scale = 1, offsetX, offsetY;

	/**
	 * The normal launch: the levels of levels.txt, from the one stored under PREF_LEVEL.
	 */
	public GameView(Context context, AttributeSet attrs) {
		// The stored level index is passed on as is, and LevelManager falls back to the first
		// level when it is out of range.
		super(context, attrs);
		init(new LevelManager(readLevels(context),
				new ShareBaseUtil(context).GetInt(Constant.PREF_LEVEL, 0)));
	}

	/**
	 * Custom levels, in the format of levels.txt.
	 */
	public GameView(Context context, byte[] levels, int startingLevel) {
		super(context);
		init(new LevelManager(levels, startingLevel));
	}

	/**
	 * Reads the whole asset into memory; an IOException becomes an unchecked exception, so a
	 * missing levels.txt fails construction.
	 */
	private static byte[] readLevels(Context context) {
		try {
			InputStream in = context.getAssets().open("levels.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Bitmaps are only registered here, with bmp still null. They get pixels in onSizeChanged, and
	 * drawBitmap skips any that have none.
	 */
	private void init(LevelManager levelManager) {
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		soundManager = new SoundManager(getContext());
		for (int i = 0; i < bubbles.length; i++) {
			bubbles[i] = wrap(BUBBLE_IDS[i], BUBBLE, BUBBLE);
		}
		compressor = wrap(R.drawable.compressor, WIDTH, COMPRESSOR_HEIGHT);
		compressorBody = wrap(R.drawable.compressor_body, WIDTH, ROW_HEIGHT);
		hurry = wrap(R.drawable.hurry, 128, 32);
		winPanel = wrap(R.drawable.win_panel, 192, 96);
		losePanel = wrap(R.drawable.lose_panel, 192, 96);
		// Created last; its constructor already sets up the first level, but it only starts
		// running once the surface exists.
		thread = new GameThread(levelManager);
	}

	/**
	 * Registers the resource with the board-unit size it should be drawn at, for onSizeChanged to
	 * scale.
	 */
	private BmpWrap wrap(int id, int width, int height) {
		BmpWrap bmpWrap = new BmpWrap(id);
		bitmaps.add(bmpWrap);
		bitmapSizes.add(new int[] {width, height});
		return bmpWrap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Holds the thread's lock so drawFrame never draws with a scale that does not match the
		// bitmaps, or with half of them replaced.
		synchronized (thread) {
			// For a 1080 by 1920 view, 1080/256 = 4.22 and 1920/456 = 4.21. Taking the smaller,
			// 4.21, keeps the whole board visible, with offsetX about 1 and offsetY 0.
			scale = Math.min((float) w / WIDTH, (float) h / HEIGHT);
			offsetX = (w - WIDTH * scale) / 2;
			offsetY = (h - HEIGHT * scale) / 2;
			for (int i = 0; i < bitmaps.size(); i++) {
				// Each resize decodes from the resource again rather than rescaling the last copy.
				// Sizes are at least 1 pixel, because createScaledBitmap rejects 0.
				Bitmap original = BitmapFactory.decodeResource(getResources(), bitmaps.get(i).id);
				bitmaps.get(i).bmp = Bitmap.createScaledBitmap(original,
						Math.max(1, Math.round(bitmapSizes.get(i)[0] * scale)),
						Math.max(1, Math.round(bitmapSizes.get(i)[1] * scale)), true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Turns screen coordinates back into board units with the inverse of the draw transform.
		thread.touch(event.getActionMasked(), (event.getX() - offsetX) / scale,
				(event.getY() - offsetY) / scale);
		// Every event is taken, so the view keeps receiving the move and up events of a gesture.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys the game does not use return false and go on to the default handling.
		return thread.key(keyCode, true) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return thread.key(keyCode, false) || super.onKeyUp(keyCode, event);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Set before start so the first frames can already draw.
		thread.surfaceReady = true;
		// A thread can be started only once. When the surface comes back, the thread that is
		// already running just draws again.
		if (thread.getState() == Thread.State.NEW) {
			thread.start();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Taking the lock makes a drawFrame that holds the canvas finish first; after this,
		// drawFrame returns without locking the canvas.
		synchronized (thread) {
			thread.surfaceReady = false;
		}
	}

	public GameThread getThread() {
		return thread;
	}

	/**
	 * Plays the level stored under PREF_LEVEL as a challenge, whose end is reported in a toast.
	 */
	public void playChallenge(String userId) {
		// Only sets the flag. The level in play is not changed here, and end clears the flag after
		// reporting the next win or loss.
		synchronized (thread) {
			thread.challenge = true;
		}
	}

	public void skipLevel() {
		synchronized (thread) {
			// Advances even from the last level, which wraps to the first, and restarts straight
			// away, dropping any shot in flight.
			thread.levelManager.goToNextLevel();
			thread.startLevel();
		}
	}

	/**
	 * Puts colour index (0 to 7) in the launcher.
	 */
	public void changeBall(int index) {
		synchronized (thread) {
			// Not range-checked here; drawBubble indexes the bitmaps with it, so it must be 0 to
			// 7.
			thread.launchBubble = index;
		}
	}

	/**
	 * Stops the thread and frees the sounds and bitmaps.
	 */
	public void cleanUp() {
		// The interrupt cuts the loop's sleep short, so the thread sees running false and join
		// returns within a frame.
		thread.running = false;
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
		// The bitmaps are recycled after the join, and bmp is set to null so drawBitmap skips
		// them.
		soundManager.cleanUp();
		for (BmpWrap bmpWrap : bitmaps) {
			if (bmpWrap.bmp != null) {
				bmpWrap.bmp.recycle();
				bmpWrap.bmp = null;
			}
		}
	}

	public class GameThread extends Thread {

		final LevelManager levelManager;
		/** -1 for an empty cell, else the colour 0 to 7. */
		int[][] board;
		/**
		 * The colour in the launcher and the one waiting beside it, which moves into the launcher
		 * at each shot.
		 */
		int launchBubble, nextBubble;
		/**
		 * Shots that have stuck on this level; every SHOTS_PER_ROW of them lowers the ceiling by
		 * one row.
		 */
		int shots;
		int state;
		/**
		 * Frames since the last shot, counted only while nothing flies.
		 */
		int idleFrames;
		/**
		 * left and right are the held D-pad keys, which turn the aim once per frame.
		 */
		boolean paused, left, right, challenge;
		/**
		 * Written from the UI thread without the lock, so they are volatile.
		 */
		volatile boolean running = true, surfaceReady;
		boolean flying;
		int shotColour;
		/**
		 * The flying bubble's centre, and its direction as a unit vector that each step scales by
		 * STEP.
		 */
		double shotX, shotY, shotDX, shotDY;
		/**
		 * Radians from straight up, positive to the right.
		 */
		double angle;
		/** Falling bubbles: x, y, speed and colour. */
		final List<double[]> falling = new ArrayList<double[]>();
		private final Random random = new Random();
		private final Paint aimPaint = new Paint();

		GameThread(LevelManager levelManager) {
			this.levelManager = levelManager;
			aimPaint.setColor(Color.WHITE);
			aimPaint.setStrokeWidth(3);
			// Starting the level here means board is set before the first touch, key or draw can
			// arrive.
			startLevel();
		}

		@Override
		public void run() {
			// next is when the next frame is due. Frames keep a steady 40 ms rate even if drawing
			// is slow, because several frames may run before one draw.
			long next = SystemClock.uptimeMillis();
			while (running) {
				long now = SystemClock.uptimeMillis();
				if (now < next) {
					try {
						sleep(next - now);
					} catch (InterruptedException e) {
						// cleanUp ends the loop
					}
					// After any sleep, even one cut short, the time is checked again, so a frame
					// never runs early.
					continue;
				}
				// After a stall of over a second, the missed frames are skipped rather than
				// replayed all at once.
				if (now - next > 1000) {
					next = now;
				}
				// Catches up: if now is 100 ms past next, frames run for next, next+40 and
				// next+80, leaving next 20 ms ahead.
				for (; next <= now; next += FRAME_MS) {
					frame();
				}
				// One draw per pass, whatever number of frames just ran.
				drawFrame();
			}
		}

		/**
		 * One frame of the game: falling bubbles, keys, the flying bubble and the hurry.
		 */
		synchronized void frame() {
			// While paused nothing moves, falling bubbles included.
			if (paused) {
				return;
			}
			// Falling bubbles go on falling after a level ends, so they move before the state
			// check.
			for (Iterator<double[]> it = falling.iterator(); it.hasNext();) {
				double[] bubble = it.next();
				// The speed grows by 1 each frame, so a bubble has fallen 1, 3, 6, then 10 units
				// after its first four frames.
				bubble[2] += 1;
				bubble[1] += bubble[2];
				// Removed once it is wholly below the board.
				if (bubble[1] > HEIGHT + BUBBLE) {
					it.remove();
				}
			}
			if (state != PLAYING) {
				return;
			}
			if (left) {
				angle = Math.max(-MAX_ANGLE, angle - TURN);
			}
			if (right) {
				angle = Math.min(MAX_ANGLE, angle + TURN);
			}
			// Idle frames are counted only while no shot flies and getDontRushMe returns false.
			if (flying) {
				moveShot();
			} else if (!FrozenBubble.getDontRushMe()) {
				idleFrames++;
				// Tested with ==, so the sound plays once, at frame 150; the sign stays on screen
				// until the next shot.
				if (idleFrames == HURRY_FRAMES) {
					soundManager.playSound(FrozenBubble.SOUND_HURRY);
				}
				if (idleFrames >= AUTO_SHOOT_FRAMES) {
					// shoot resets idleFrames, so the count starts again after an automatic shot.
					shoot();
				}
			}
		}

		synchronized void startLevel() {
			// A fresh copy, so pops and drops never change the parsed level.
			board = levelManager.getCurrentLevel();
			shots = 0;
			flying = false;
			state = PLAYING;
			idleFrames = 0;
			falling.clear();
			// Launcher colours are drawn from the new board, so board must be set first.
			launchBubble = randomColour();
			nextBubble = randomColour();
		}

		synchronized void touch(int action, float x, float y) {
			if (paused) {
				// While paused, the release ends the pause and does nothing else; down and move
				// events keep the game paused.
				paused = action != MotionEvent.ACTION_UP;
			} else if (state != PLAYING) {
				if (action == MotionEvent.ACTION_UP) {
					// After a win or loss, lifting the finger starts the current level. end has
					// already advanced after a win, so a loss replays the same level.
					startLevel();
				}
			} else {
				// Angle from straight up: a touch 100 right of and 100 above the launcher gives
				// 0.785. A touch below the launcher gives more than 1.4 and is clamped.
				angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, Math.atan2(x - LAUNCH_X, LAUNCH_Y - y)));
				if (action == MotionEvent.ACTION_UP) {
					// The aim follows the finger, and the shot leaves on release.
					shoot();
				}
			}
		}

		synchronized boolean key(int keyCode, boolean down) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Only the D-pad's left, right, up and centre keys are handled.
				break;
			default:
				return false;
			}
			if (paused) {
				// Like a touch, the key's release brings the game back without turning or shooting.
				paused = down;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				left = down;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				right = down;
			} else if (down) {
				// Up and centre shoot on press only; their release does nothing.
				shoot();
			}
			return true;
		}

		private void shoot() {
			// Automatic shots, touches and keys all come here, so this one guard covers the
			// paused, flying and finished cases.
			if (paused || flying || state != PLAYING) {
				return;
			}
			flying = true;
			shotColour = launchBubble;
			shotX = LAUNCH_X;
			shotY = LAUNCH_Y;
			// At angle 0 the direction is (0, -1), straight up, since y grows downward on the
			// board.
			shotDX = Math.sin(angle);
			shotDY = -Math.cos(angle);
			launchBubble = nextBubble;
			// The new next bubble is drawn from the colours still on the board.
			nextBubble = randomColour();
			idleFrames = 0;
			soundManager.playSound(FrozenBubble.SOUND_LAUNCH);
		}

		private void moveShot() {
			for (int step = 0; step < STEPS_PER_FRAME; step++) {
				shotX += shotDX * STEP;
				shotY += shotDY * STEP;
				// Bounces by mirroring the overshoot. With the left limit at 16, a centre at 13
				// moves to 19 and the horizontal direction flips.
				if (shotX < BUBBLE / 2 || shotX > WIDTH - BUBBLE / 2) {
					shotX = shotX < BUBBLE / 2 ? BUBBLE - shotX : 2 * WIDTH - BUBBLE - shotX;
					shotDX = -shotDX;
					soundManager.playSound(FrozenBubble.SOUND_REBOUND);
				}
				// Stops at the ceiling's lower edge or on contact, and skips the rest of the
				// frame's steps.
				if (shotY - BUBBLE / 2 <= ceilingY() || touchesBubble()) {
					stick();
					return;
				}
			}
		}

		private boolean touchesBubble() {
			for (int row = 0; row < LevelManager.ROWS; row++) {
				for (int column = 0; column < LevelManager.columns(row); column++) {
					// Centres closer than 28 units (BUBBLE minus 4) count as contact; squares are
					// compared so no root is needed.
					if (board[row][column] >= 0 && distance2(row, column) < (BUBBLE - 4) * (BUBBLE - 4)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Puts the flying bubble in the nearest free cell that hangs from the ceiling or a bubble,
		 * pops its group of three or more and drops what no longer hangs from the ceiling.
		 */
		private void stick() {
			flying = false;
			// Chooses, among all free cells that would hang, the one whose centre is nearest the
			// shot.
			int bestRow = -1, bestColumn = -1;
			for (int row = 0; row < LevelManager.ROWS; row++) {
				for (int column = 0; column < LevelManager.columns(row); column++) {
					if (board[row][column] < 0 && hangs(row, column)
							&& (bestRow < 0 || distance2(row, column) < distance2(bestRow, bestColumn))) {
						bestRow = row;
						bestColumn = column;
					}
				}
			}
			// No free hanging cell at all counts as a loss.
			if (bestRow < 0) {
				end(false);
				return;
			}
			board[bestRow][bestColumn] = shotColour;
			// connected leaves out the start cell, so it is added here: the shot plus two
			// same-coloured neighbours make three.
			List<int[]> group = connected(bestRow, bestColumn, true, new boolean[LevelManager.ROWS][LevelManager.COLUMNS]);
			group.add(new int[] {bestRow, bestColumn});
			if (group.size() >= 3) {
				for (int[] cell : group) {
					board[cell[0]][cell[1]] = -1;
				}
				// Only a pop can leave bubbles unhung, so the drop check runs only after one.
				dropDetached();
				soundManager.playSound(FrozenBubble.SOUND_DESTROY);
			} else {
				soundManager.playSound(FrozenBubble.SOUND_STICK);
			}
			// At the 8th, 16th and later shots the ceiling drops a row, and cellY moves every
			// bubble with it.
			shots++;
			if (shots % SHOTS_PER_ROW == 0) {
				soundManager.playSound(FrozenBubble.SOUND_NEWROOT);
			}
			List<Integer> colours = colours();
			// A board emptied by pops and drops wins.
			if (colours.isEmpty()) {
				end(true);
				return;
			}
			for (int row = 0; row < LevelManager.ROWS; row++) {
				for (int column = 0; column < LevelManager.columns(row); column++) {
					// Adds the rows the ceiling has come down: after 16 shots, a bubble in row 10
					// counts as row 12 and loses.
					if (board[row][column] >= 0 && row + shots / SHOTS_PER_ROW >= LOSE_ROW) {
						end(false);
						return;
					}
				}
			}
			// Launcher colours no longer on the board are replaced, so every shot can match
			// something.
			if (!colours.contains(launchBubble)) {
				launchBubble = randomColour();
			}
			if (!colours.contains(nextBubble)) {
				nextBubble = randomColour();
			}
		}

		/**
		 * The cells around a cell, inside the board.
		 */
		private List<int[]> neighbours(int row, int column) {
			// Even rows sit flush left and odd rows half a bubble right. The diagonal neighbours
			// of an even row are at column-1 and column in the rows above and below; those of an
			// odd row are at column and column+1.
			int shift = row % 2 == 0 ? -1 : 0;
			int[][] around = {{row, column - 1}, {row, column + 1}, {row - 1, column + shift},
					{row - 1, column + shift + 1}, {row + 1, column + shift}, {row + 1, column + shift + 1}};
			List<int[]> cells = new ArrayList<int[]>();
			// Each row is bounded by its own width, so column 7 is never returned for an odd row.
			for (int[] cell : around) {
				if (cell[0] >= 0 && cell[0] < LevelManager.ROWS && cell[1] >= 0
						&& cell[1] < LevelManager.columns(cell[0])) {
					cells.add(cell);
				}
			}
			return cells;
		}

		/**
		 * Whether a bubble put in the cell would hang from the ceiling or a bubble.
		 */
		private boolean hangs(int row, int column) {
			for (int[] cell : neighbours(row, column)) {
				if (board[cell[0]][cell[1]] >= 0) {
					return true;
				}
			}
			// Row 0 hangs from the ceiling even without neighbours.
			return row == 0;
		}

		/**
		 * The bubbles reached from the cell through its neighbours, of its colour only when
		 * sameColour, not counting the cell itself.
		 */
		private List<int[]> connected(int row, int column, boolean sameColour, boolean[][] seen) {
			List<int[]> found = new ArrayList<int[]>();
			List<int[]> todo = new ArrayList<int[]>();
			// The start cell is marked seen but not returned. seen belongs to the caller, so marks
			// carry over between calls, which dropDetached relies on.
			seen[row][column] = true;
			todo.add(new int[] {row, column});
			while (!todo.isEmpty()) {
				int[] cell = todo.remove(todo.size() - 1);
				for (int[] next : neighbours(cell[0], cell[1])) {
					// Colours are compared with the start cell's, so with sameColour the start
					// cell must hold a bubble.
					if (!seen[next[0]][next[1]] && board[next[0]][next[1]] >= 0
							&& (!sameColour || board[next[0]][next[1]] == board[row][column])) {
						seen[next[0]][next[1]] = true;
						found.add(next);
						todo.add(next);
					}
				}
			}
			return found;
		}

		private void dropDetached() {
			boolean[][] hanging = new boolean[LevelManager.ROWS][LevelManager.COLUMNS];
			// Spreading from every top-row bubble, whatever its colour, marks every bubble that
			// hangs from the ceiling.
			for (int column = 0; column < LevelManager.COLUMNS; column++) {
				if (board[0][column] >= 0 && !hanging[0][column]) {
					connected(0, column, false, hanging);
				}
			}
			for (int row = 0; row < LevelManager.ROWS; row++) {
				for (int column = 0; column < LevelManager.columns(row); column++) {
					if (board[row][column] >= 0 && !hanging[row][column]) {
						// An unhung bubble becomes a falling one at its cell centre, with speed 0,
						// and leaves the board.
						falling.add(new double[] {cellX(row, column), cellY(row), 0, board[row][column]});
						board[row][column] = -1;
					}
				}
			}
		}

		private void end(boolean won) {
			// A win advances the level index at once, so the next startLevel plays the following
			// level.
			state = won ? WON : LOST;
			soundManager.playSound(won ? FrozenBubble.SOUND_WON : FrozenBubble.SOUND_LOST);
			if (won) {
				levelManager.goToNextLevel();
			}
			// Cleared so only the first ending after playChallenge shows a toast; the cast
			// requires the context to be a FrozenBubble.
			if (challenge) {
				challenge = false;
				((FrozenBubble) getContext()).toastWithTextID(won ? R.string.you_win_and_get_coin : R.string.you_lost);
			}
		}

		/**
		 * The distinct colours on the board, in the order met from the top-left.
		 */
		private List<Integer> colours() {
			List<Integer> colours = new ArrayList<Integer>();
			for (int[] row : board) {
				for (int colour : row) {
					if (colour >= 0 && !colours.contains(colour)) {
						colours.add(colour);
					}
				}
			}
			return colours;
		}

		/**
		 * Every colour present is equally likely, whatever its bubble count; an empty board gives
		 * 0.
		 */
		private int randomColour() {
			List<Integer> colours = colours();
			return colours.isEmpty() ? 0 : colours.get(random.nextInt(colours.size()));
		}

		private double ceilingY() {
			// Integer division moves the ceiling in whole rows: after 17 shots it is 2 rows down,
			// at 2 × 28 + 8 = 64.
			return shots / SHOTS_PER_ROW * ROW_HEIGHT + COMPRESSOR_HEIGHT;
		}

		private double cellX(int row, int column) {
			// Odd rows add half a bubble: row 0, column 0 is at x 16, and row 1, column 0 at x 32.
			return column * BUBBLE + BUBBLE / 2 + (row % 2) * BUBBLE / 2;
		}

		private double cellY(int row) {
			// Rows are 28 apart, less than the 32 of a bubble, so neighbouring rows nest; every
			// row moves with the ceiling.
			return ceilingY() + row * ROW_HEIGHT + BUBBLE / 2;
		}

		private double distance2(int row, int column) {
			double dx = cellX(row, column) - shotX, dy = cellY(row) - shotY;
			return dx * dx + dy * dy;
		}

		private synchronized void drawFrame() {
			// While the surface is gone nothing is drawn, but frames still run.
			if (!surfaceReady) {
				return;
			}
			Canvas canvas = getHolder().lockCanvas();
			if (canvas != null) {
				try {
					draw(canvas);
				} finally {
					// Posted in finally, so the surface is never left locked if drawing throws.
					getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}

		synchronized void draw(Canvas canvas) {
			canvas.drawColor(Color.rgb(24, 40, 72));
			// One body strip for each row the ceiling has dropped, above the compressor bar.
			for (int row = 0; row < shots / SHOTS_PER_ROW; row++) {
				drawBitmap(canvas, compressorBody, 0, row * ROW_HEIGHT);
			}
			drawBitmap(canvas, compressor, 0, ceilingY() - COMPRESSOR_HEIGHT);
			for (int row = 0; row < LevelManager.ROWS; row++) {
				for (int column = 0; column < LevelManager.columns(row); column++) {
					if (board[row][column] >= 0) {
						drawBubble(canvas, board[row][column], cellX(row, column), cellY(row));
					}
				}
			}
			for (double[] bubble : falling) {
				drawBubble(canvas, (int) bubble[3], bubble[0], bubble[1]);
			}
			if (flying) {
				drawBubble(canvas, shotColour, shotX, shotY);
			}
			// The aim line, two bubbles long, is drawn with its ends mapped to screen units
			// directly, since it is not a bitmap.
			canvas.drawLine(offsetX + LAUNCH_X * scale, offsetY + LAUNCH_Y * scale,
					(float) (offsetX + (LAUNCH_X + Math.sin(angle) * 2 * BUBBLE) * scale),
					(float) (offsetY + (LAUNCH_Y - Math.cos(angle) * 2 * BUBBLE) * scale), aimPaint);
			drawBubble(canvas, launchBubble, LAUNCH_X, LAUNCH_Y);
			// The next bubble sits two bubbles to the left of the launcher and one below it.
			drawBubble(canvas, nextBubble, LAUNCH_X - 2 * BUBBLE, LAUNCH_Y + BUBBLE);
			// Shown from the 150th idle frame until the shot.
			if (state == PLAYING && !flying && idleFrames >= HURRY_FRAMES) {
				drawBitmap(canvas, hurry, (WIDTH - 128) / 2, LAUNCH_Y - 3 * BUBBLE);
			}
			if (state != PLAYING) {
				drawBitmap(canvas, state == WON ? winPanel : losePanel, (WIDTH - 192) / 2, (HEIGHT - 96) / 2);
			}
		}

		private void drawBubble(Canvas canvas, int colour, double x, double y) {
			drawBitmap(canvas, bubbles[colour], x - BUBBLE / 2, y - BUBBLE / 2);
		}

		private void drawBitmap(Canvas canvas, BmpWrap bmpWrap, double x, double y) {
			// Skips bitmaps not yet scaled or already recycled.
			if (bmpWrap.bmp != null) {
				canvas.drawBitmap(bmpWrap.bmp, (float) (offsetX + x * scale), (float) (offsetY + y * scale), null);
			}
		}

		/**
		 * Stops the frames until the player touches the game or presses one of its keys again.
		 */
		public synchronized void pause() {
			// Held keys are cleared so the aim does not keep turning after the game resumes.
			paused = true;
			left = false;
			right = false;
		}

		public synchronized void saveState(Bundle map) {
			// Flattened 8 cells to a row; the last cell of each odd row is saved too and stays -1.
			int[] cells = new int[LevelManager.ROWS * LevelManager.COLUMNS];
			for (int row = 0; row < LevelManager.ROWS; row++) {
				System.arraycopy(board[row], 0, cells, row * LevelManager.COLUMNS, LevelManager.COLUMNS);
			}
			// Only the level, board, launcher colours and shot count are saved, so a shot in
			// flight is lost.
			map.putInt("levelIndex", levelManager.getLevelIndex());
			map.putIntArray("board", cells);
			map.putInt("launchBubble", launchBubble);
			map.putInt("nextBubble", nextBubble);
			map.putInt("shots", shots);
		}

		/**
		 * A saved board without bubbles (a won level) starts the saved level afresh.
		 */
		public synchronized void restoreState(Bundle map) {
			levelManager.setLevelIndex(map.getInt("levelIndex"));
			// startLevel first resets the rest of the state and gives board its shape; then the
			// saved cells are copied in.
			startLevel();
			int[] cells = map.getIntArray("board");
			for (int row = 0; row < LevelManager.ROWS; row++) {
				System.arraycopy(cells, row * LevelManager.COLUMNS, board[row], 0, LevelManager.COLUMNS);
			}
			// An empty saved board would leave a level with nothing to shoot at, so the level
			// restarts with fresh launcher colours.
			if (colours().isEmpty()) {
				startLevel();
				return;
			}
			launchBubble = map.getInt("launchBubble");
			nextBubble = map.getInt("nextBubble");
			// Restoring shots puts the ceiling back at its saved height.
			shots = map.getInt("shots");
		}

		/**
		 * 0-based.
		 */
		public synchronized int getCurrentLevelIndex() {
			return levelManager.getLevelIndex();
		}
	}
}
