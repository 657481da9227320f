/*
 * Exercises DeviceCodeTable, whose cells carry a type and a code in rows of 16 columns. next walks
 * the cells into a three-byte buffer and returns true once the walk is over. The static setValue,
 * findValue, getRow, countActive and getMode read and change one shared table. The last two tests
 * build and drop a table before their static calls, and they write a known value first because
 * earlier tests leave their changes behind.
 */
package com.zalvitro.ehomecontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceCodeTableTest {

	@Test
	public void theWalkVisitsEveryCellRowByRowThenTheSceneModeOnce() {
		DeviceCodeTable table = new DeviceCodeTable();
		byte[] cell = new byte[3];
		byte[][] seen = new byte[161][];
		int count = 0;
		// next returns false for each cell it delivers; cell[0] receives the type and cell[1] the
		// code.
		while (!table.next(cell)) {
			seen[count++] = new byte[] { cell[0], cell[1] };
		}
		// 161 is ten rows of 16 columns, 160 cells, plus the scene-mode cell, type 8 code 0, which
		// comes last as row 10, column 0.
		assertEquals(161, count);
		assertArrayEquals(new byte[] { 1, 1 }, seen[0]);
		assertArrayEquals(new byte[] { 2, 1 }, seen[4]);
		assertArrayEquals(new byte[] { 3, 1 }, seen[6]);
		assertArrayEquals(new byte[] { 5, 1 }, seen[10]);
		// Columns follow the table's own order rather than type order: type 5 sits in column 10,
		// before type 4 in column 11.
		assertArrayEquals(new byte[] { 4, 1 }, seen[11]);
		assertArrayEquals(new byte[] { 6, 1 }, seen[13]);
		assertArrayEquals(new byte[] { 9, 1 }, seen[14]);
		assertArrayEquals(new byte[] { 7, 1 }, seen[15]);
		// Index 2 * 16 + 7 = 39 is row 2, column 7. Its code is 10, not the row number, because a
		// type's codes run on from row to row.
		assertArrayEquals(new byte[] { 3, 10 }, seen[2 * 16 + 7]);
		// Column 15, type 7, has code 1 in row 0 and code 10 in row 9, index 159.
		assertArrayEquals(new byte[] { 7, 10 }, seen[159]);
		assertArrayEquals(new byte[] { 8, 0 }, seen[160]);
		// The call that ends the walk returns true and still leaves the scene-mode cell in the
		// buffer; reset then rewinds to the first cell.
		assertTrue(table.next(cell));
		assertArrayEquals(new byte[] { 8, 0 }, new byte[] { cell[0], cell[1] });

		table.reset();
		assertFalse(table.next(cell));
		assertArrayEquals(new byte[] { 1, 1 }, new byte[] { cell[0], cell[1] });
	}

	@Test
	public void aTypeAndCodeFindTheirCellAndOnlyARealChangeIsStored() {
		new DeviceCodeTable();
		// Clears type 3 code 10 first, so the count taken next starts from a known value whatever
		// earlier tests stored.
		DeviceCodeTable.setValue((byte) 3, (byte) 10, (byte) 0);
		byte before = DeviceCodeTable.countActive(2);
		// setValue returns true only when the stored value actually changes; repeating the same
		// value returns false and does not count twice.
		assertTrue(DeviceCodeTable.setValue((byte) 3, (byte) 10, (byte) 1));
		assertFalse(DeviceCodeTable.setValue((byte) 3, (byte) 10, (byte) 1));
		assertEquals(before + 1, DeviceCodeTable.countActive(2));
		byte[] position = new byte[2];
		// findValue takes a row and a column, returns the cell's value and writes the cell's type
		// and code into position: row 2, column 7 is type 3 code 10.
		assertEquals(1, DeviceCodeTable.findValue((byte) 2, (byte) 7, position));
		assertArrayEquals(new byte[] { 3, 10 }, position);
		assertEquals(1, DeviceCodeTable.getRow((byte) 2, null)[7]);

		// Type 5 code 11 and type 12 are not stored, so setValue returns false.
		assertFalse(DeviceCodeTable.setValue((byte) 5, (byte) 11, (byte) 1));
		assertFalse(DeviceCodeTable.setValue((byte) 12, (byte) 1, (byte) 1));
		// Row 10 holds only the scene-mode cell, so it has no active devices to count.
		assertEquals(0, DeviceCodeTable.countActive(10));
		byte[] size = new byte[3];
		// Row 0 yields no row, but the size buffer is filled with the row count, the column count
		// and the current scene mode.
		assertEquals(null, DeviceCodeTable.getRow((byte) 0, size));
		assertArrayEquals(new byte[] { 10, 16, DeviceCodeTable.getMode() }, size);
	}

	@Test
	public void theSceneModeStaysBetweenOneAndEight() {
		new DeviceCodeTable();
		// The scene mode is the value of type 8 code 0.
		DeviceCodeTable.setValue((byte) 8, (byte) 0, (byte) 5);
		assertEquals(5, DeviceCodeTable.getMode());
		assertFalse(DeviceCodeTable.setValue((byte) 8, (byte) 0, (byte) 5));
		// 9 lies outside 1 to 8 and is stored as 1, which is a change from 5, so it returns true;
		// 0 also ends up as 1.
		assertTrue(DeviceCodeTable.setValue((byte) 8, (byte) 0, (byte) 9));
		assertEquals(1, DeviceCodeTable.getMode());
		assertTrue(DeviceCodeTable.setValue((byte) 8, (byte) 0, (byte) 8));
		DeviceCodeTable.setValue((byte) 8, (byte) 0, (byte) 0);
		assertEquals(1, DeviceCodeTable.getMode());
		// Row 10, column 0 is the scene-mode cell, so findValue reads the mode, 1, from it.
		assertEquals(1, DeviceCodeTable.findValue((byte) 10, (byte) 0, null));
	}
}
