/*
 * Keeps one shared, static grid of device status bytes, ten rows of sixteen columns, plus a scene
 * mode byte. Through codeMap each cell maps to a device type and a code: columns 0–3 are type 1,
 * 4–5 type 2, 6–9 type 3, 10 type 5, 11–12 type 4, 13 type 6, 14 type 9 and 15 type 7, while type
 * 8 stands for the mode. fillPosition turns a cell into a (type, code) pair and findPosition turns
 * a pair back into the first matching cell, so setValue and findValue work from either side.
 * Instances hold only a cursor that next advances to walk every cell in order.
 */
package com.zalvitro.ehomecontroller;

public final class DeviceCodeTable {

	/**
	 * Scene mode, read and written through type 8 rather than through a grid cell.
	 */
	private static byte mode = 1;
	/**
	 * Shared by all instances; it is created by the first construction and kept for later ones.
	 */
	private static byte[][] slots = null;
	/**
	 * Cursor for next; row reaches codeMap.length + 1 once the walk is done.
	 */
	private byte column;
	private byte row;

	private static final byte[][] codeMap = { { 1, 2, 3, 4, 1, 2,
			1, 2, 3, 4, 1, 1,
			2, 1, 1, 1 },
			{ 5, 6, 7, 8, 3, 4,
					5, 6, 7, 8, 2,
					3, 4, 2, 2, 2 },
			{ 9, 10, 11, 12, 5, 6,
					9, 10, 11, 12, 3,
					5, 6, 3, 3, 3 },
			{ 13, 14, 15, 16, 7, 8,
					13, 14, 15, 16, 4,
					7, 8, 4, 4, 4 },
			{ 17, 18, 19, 20, 9, 10,
					17, 18, 19, 20, 5,
					9, 10, 5, 5, 5 },
			{ 21, 22, 23, 24, 11, 12,
					21, 22, 23, 24, 6,
					11, 12, 6, 6, 6 },
			{ 25, 26, 27, 28, 13, 14,
					25, 26, 27, 28, 7,
					13, 14, 7, 7, 7 },
			{ 29, 30, 31, 32, 15, 16,
					29, 30, 31, 32, 8,
					15, 16, 8, 8, 8 },
			{ 33, 34, 35, 36, 17, 18,
					33, 34, 35, 36, 9,
					17, 18, 9, 9, 9 },
			{ 37, 38, 39, 40, 19, 20,
					37, 38, 39, 40, 10,
					19, 20, 10, 10, 10 } };

	public DeviceCodeTable() {
		column = 0;
		row = 0;
		// Only the first instance allocates the grid, and the zero fill makes countActive report
		// no active devices.
		if (slots == null) {
			slots = new byte[codeMap.length][codeMap[0].length];
			for (int i = 0; i < slots.length; i++) {
				for (int j = 0; j < slots[i].length; j++) {
					slots[i][j] = 0;
				}
			}
		}
		reset();
	}

	public DeviceCodeTable(final byte[][] values, final byte sceneMode) {
		column = 0;
		row = 0;
		// The given array becomes the grid only if none exists yet, but the mode is overwritten in
		// both cases.
		if (slots == null) {
			slots = values;
		}
		mode = sceneMode;
		reset();
	}

	/**
	 * Returns the stored byte for a (type, code) pair, the mode for type 8, or -1 when no cell
	 * matches.
	 */
	private static byte lookupSlot(final byte nodeId, final byte tagId) {
		if (nodeId == 8) {
			return mode;
		}
		final byte[] position = findPosition(nodeId, tagId);
		if (position != null) {
			return slots[position[0]][position[1]];
		}
		return -1;
	}

	/**
	 * Reads the cell at row nodeId, column tagId by turning it into its (type, code) pair, copying
	 * that pair into position when one is given, and looking the pair up again. A row past the
	 * last gives type 8 and so the mode. A column of 16 or more leaves the pair at (0, 0), which
	 * matches nothing, and an unmatched pair yields 0 rather than -1.
	 */
	public static byte findValue(final byte nodeId, final byte tagId,
			final byte[] position) {
		final byte[] cell = { 0, 0 };
		fillPosition(nodeId, tagId, cell);
		if (position != null) {
			position[0] = cell[0];
			position[1] = cell[1];
		}
		final byte value = lookupSlot(cell[0], cell[1]);
		if (value != -1) {
			return value;
		}
		return 0;
	}

	/**
	 * Counts the nonzero bytes in one grid row, and gives 0 when there is no grid or the row index
	 * is past the end.
	 */
	public static byte countActive(final int nodeId) {
		byte active = 0;
		if (slots != null && nodeId < slots.length) {
			for (int j = 0; j < slots[nodeId].length; j++) {
				if (slots[nodeId][j] != 0) {
					active++;
				}
			}
		}
		return active;
	}

	/**
	 * Stores a status for a (type, code) pair and returns true only when a stored value actually
	 * changed. For type 8 the value goes to the mode, with 0 and anything above 8 replaced by 1,
	 * so setting 9 while the mode is 1 returns false.
	 */
	public static boolean setValue(final byte nodeId, final byte tagId,
			  byte value) {
		if (nodeId == 8) {
			if (value == 0 || value > 8) {
				value = 1;
			}
			if (mode != value) {
				mode = value;
				return true;
			}
			return false;
		} else {
			final byte oldValue = lookupSlot(nodeId, tagId);
			// An unknown pair or an unchanged value writes nothing, and both cases report false.
			if (oldValue != -1 && oldValue != value) {
				final byte[] position = findPosition(nodeId, tagId);
				if (position != null) {
					slots[position[0]][position[1]] = value;
					return true;
				}
				return false;
			} else {
				return false;
			}
		}
	}

	// maps a table cell to its device type (position[0]) and code (position[1])
	private static boolean fillPosition(final int nodeId, final int tagId,
			final byte[] position) {
		// Rows past the grid stand for the mode entry, which next uses as its final step.
		if (nodeId >= codeMap.length) {
			position[0] = 8;
			position[1] = 0;
		} else {
			if (tagId >= codeMap[nodeId].length) {
				return false;
			}
			position[1] = codeMap[nodeId][tagId];
			// These column ranges must match those in findPosition, or setValue and findValue
			// would reach different cells for the same pair. Example: row 1, column 11 gives code
			// 3 and type 4.
			if (tagId >= 4 && tagId <= 5) {
				position[0] = 2;
			} else if (tagId >= 6 && tagId <= 9) {
				position[0] = 3;
			} else if (tagId >= 11 && tagId <= 12) {
				position[0] = 4;
			} else if (tagId == 10) {
				position[0] = 5;
			} else if (tagId == 13) {
				position[0] = 6;
			} else if (tagId == 15) {
				position[0] = 7;
			} else if (tagId == 14) {
				position[0] = 9;
			} else {
				position[0] = 1;
			}
		}
		return true;
	}

	public final void reset() {
		column = 0;
		row = 0;
	}

	public static byte[] getRow(final byte nodeId, final byte[] info) {
		byte[] values = null;
		if (info != null) {
			// With an info array given, it receives the row count, column count and mode, and null is
			// returned. Otherwise the live row comes back.
			info[0] = (byte) slots.length;
			info[1] = (byte) slots[0].length;
			info[2] = mode;
		} else if (nodeId < slots.length) {
			values = slots[nodeId];
		}
		return values;
	}

	public static byte getMode() {
		return mode;
	}

	/**
	 * Scans row by row for the first cell whose column lies in the type's range and whose code
	 * equals tagId. It returns null for type 8, for unknown types, or when nothing matches.
	 * Example: type 4 gives columns 11–12, and code 3 is first met at row 1, column 11, so [1, 11]
	 * is returned.
	 */
	private static byte[] findPosition(final byte nodeId, final byte tagId) {
		byte lastColumn = 3;
		byte firstColumn = 0;
		switch (nodeId) {
		case 1:
			lastColumn = 3;
			firstColumn = 0;
			break;
		case 2:
			lastColumn = 5;
			firstColumn = 4;
			break;
		case 3:
			lastColumn = 9;
			firstColumn = 6;
			break;
		case 4:
			lastColumn = 12;
			firstColumn = 11;
			break;
		case 5:
			lastColumn = 10;
			firstColumn = 10;
			break;
		case 6:
			lastColumn = 13;
			firstColumn = 13;
			break;
		case 7:
			lastColumn = 15;
			firstColumn = 15;
			break;
		default:
			if (nodeId == 9) {
				lastColumn = 14;
				firstColumn = 14;
				break;
			}
			return null;
		}
		boolean found = false;
		byte i = 0;
		byte foundColumn = 0;
		while (i < codeMap.length) {
			for (byte j = 0; j < codeMap[i].length; j++) {
				if (firstColumn == lastColumn) {
					if (j == lastColumn && codeMap[i][j] == tagId) {
						found = true;
						foundColumn = j;
						break;
					}
				} else if (j >= firstColumn && j <= lastColumn
						&& codeMap[i][j] == tagId) {
					found = true;
					foundColumn = j;
					break;
				}
			}
			if (found) {
				break;
			}
			++i;
		}
		if (found) {
			return new byte[] { i, foundColumn };
		}
		return null;
	}

	// walks the table one cell per call; true once every cell has been visited
	public final boolean next(byte[] array) {
		// Each call writes the next cell's (type, code) into array. After the 160 grid cells, one
		// more call yields (8, 0) for the mode and the call after that returns true; reset starts
		// the walk over.
		if (row >= codeMap.length + 1) {
			return true;
		}
		// Wraps to the next row before filling, so this length check still reads a row inside
		// codeMap.
		if (column >= codeMap[row].length) {
			column = 0;
			row++;
		}
		fillPosition(row, column++, array);
		// Moves past the mode step so that the next call ends the walk.
		if (row == codeMap.length) {
			row++;
		}
		return false;
	}
}
