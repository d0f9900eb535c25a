/*
 * Adapts a list of in-memory rows to the Cursor interface. The constructor fixes the column names
 * and copies each row, and AbstractCursor's position decides which row the typed getters read. The
 * numeric getters go through getLong or getDouble, which convert Numbers directly and parse any
 * other value from its text.
 */
package com.welrerio.panguso.mobilemusic.util;

import android.database.AbstractCursor;

import java.util.ArrayList;

/**
 * A read-only cursor over rows held in memory: each row is an ArrayList whose values follow the
 * column names. When the names lack "_id", an "_id" column is added whose value is the row's
 * index, so the cursor can back a CursorAdapter.
 */
public class ArrayListCursor extends AbstractCursor {
	private String[] mColumnNames;
	private ArrayList[] mRows;

	public ArrayListCursor(String[] columnNames, ArrayList rows) {
		int colCount = columnNames.length;
		boolean foundID = false;
		for (int i = 0; i < colCount; i++) {
			// Matching ignores case, so a column named "_ID" counts and no extra column is added.
			if ("_id".equalsIgnoreCase(columnNames[i])) {
				foundID = true;
				break;
			}
		}
		if (foundID) {
			mColumnNames = columnNames;
		} else {
			mColumnNames = new String[colCount + 1];
			System.arraycopy(columnNames, 0, mColumnNames, 0, colCount);
			mColumnNames[colCount] = "_id";
		}

		int rowCount = rows.size();
		mRows = new ArrayList[rowCount];
		for (int i = 0; i < rowCount; i++) {
			// Each row is copied, so appending the id does not change the caller's lists.
			ArrayList row = new ArrayList((ArrayList) rows.get(i));
			if (!foundID) {
				// The id sits at index colCount, one past the last named column; for example, row
				// 2 of two-column data becomes [a, b, 2].
				row.add(Long.valueOf(i));
			}
			mRows[i] = row;
		}
	}

	@Override
	public int getCount() {
		return mRows.length;
	}

	@Override
	public String[] getColumnNames() {
		return mColumnNames;
	}

	private Object value(int column) {
		ArrayList row = mRows[getPosition()];
		// A row shorter than the column list reads as null, so isNull is true and the numeric
		// getters return 0.
		return column < row.size() ? row.get(column) : null;
	}

	@Override
	public String getString(int column) {
		Object value = value(column);
		return value == null ? null : value.toString();
	}

	@Override
	public short getShort(int column) {
		// The narrowing cast keeps only the low bits, so a long outside the short range wraps
		// around.
		return (short) getLong(column);
	}

	@Override
	public int getInt(int column) {
		return (int) getLong(column);
	}

	@Override
	public long getLong(int column) {
		Object value = value(column);
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		// A string that is not a number makes this throw NumberFormatException.
		return Long.parseLong(value.toString());
	}

	@Override
	public float getFloat(int column) {
		return (float) getDouble(column);
	}

	@Override
	public double getDouble(int column) {
		Object value = value(column);
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return Double.parseDouble(value.toString());
	}

	@Override
	public boolean isNull(int column) {
		return value(column) == null;
	}
}
