/*
 * Turns level text into boards. Each non-blank line fills the next row of the current level,
 * whitespace separates the cells, and a blank line closes the level. Keeps the current level's
 * index, resets it to 0 when it is out of range, and hands out copies of the level's board.
 */
package net.zaltetia.frozenbubble2.lt;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses the level text (see the README: one line per row, cells 1 to 8 or '-', a blank line
 * between levels) and keeps the index of the level being played. A board holds -1 for an empty
 * cell and 0 to 7 for a colour.
 */
public class LevelManager {

	public static final int ROWS = 13;
	public static final int COLUMNS = 8;

	private final List<int[][]> levels = new ArrayList<int[][]>();
	private int currentLevel;

	public LevelManager(byte[] levelData, int startingLevel) {
		String text;
		try {
			text = new String(levelData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		int[][] board = null;
		int row = 0;
		// The added newline, with split keeping trailing empty strings, closes the last level even
		// when the text does not end with a blank line.
		for (String line : (text + "\n").split("\r?\n", -1)) {
			String[] cells = line.trim().split("\\s+");
			// A blank or whitespace-only line ends a level; several in a row close nothing more.
			if (line.trim().length() == 0) {
				if (board != null) {
					levels.add(board);
				}
				board = null;
				continue;
			}
			if (board == null) {
				board = emptyBoard();
				row = 0;
			}
			// Rows past 13 and cells past a row's width are ignored, and a short line leaves the
			// rest of its row empty. For an odd row with eight cells, only seven are read.
			for (int column = 0; row < ROWS && column < Math.min(cells.length, columns(row)); column++) {
				char cell = cells[column].charAt(0);
				// Only the first character counts: '1' to '8' become colours 0 to 7, and anything
				// else, '-' included, is an empty cell.
				board[row][column] = cell >= '1' && cell <= '8' ? cell - '1' : -1;
			}
			row++;
		}
		setLevelIndex(startingLevel);
	}

	/**
	 * Odd rows sit half a bubble to the right and hold one bubble fewer.
	 */
	public static int columns(int row) {
		return row % 2 == 0 ? COLUMNS : COLUMNS - 1;
	}

	public static int[][] emptyBoard() {
		int[][] board = new int[ROWS][COLUMNS];
		for (int[] row : board) {
			Arrays.fill(row, -1);
		}
		return board;
	}

	public int getTotalLevel() {
		return levels.size();
	}

	public int getLevelIndex() {
		return currentLevel;
	}

	/**
	 * An index outside the levels starts from the first.
	 */
	public void setLevelIndex(int index) {
		currentLevel = index >= 0 && index < levels.size() ? index : 0;
	}

	/**
	 * After the last level play goes on from the first.
	 */
	public void goToNextLevel() {
		setLevelIndex(currentLevel + 1);
	}

	/**
	 * A copy of the current level's board.
	 */
	public int[][] getCurrentLevel() {
		int[][] board = new int[ROWS][];
		for (int row = 0; row < ROWS; row++) {
			// Each row is cloned, so the game can change its board without touching the parsed
			// level.
			board[row] = levels.get(currentLevel)[row].clone();
		}
		return board;
	}
}
