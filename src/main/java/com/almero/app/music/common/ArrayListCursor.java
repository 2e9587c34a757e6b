package com.almero.app.music.common;

import android.database.AbstractCursor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An in-memory cursor over column names and rows of values. Lists use it for data that does
 * not come from one query (merged, sorted or online results) and edit its rows in place
 * (Append, ExchangeForRearrange, Delete) while the user rearranges a list. Columns without an
 * "_id" get one holding each row's position, as list adapters need it.
 */
public class ArrayListCursor extends AbstractCursor {
    private final String[] mColumnNames;
    private final ArrayList<ArrayList<Object>> mRows;
    private final int mRowIdColumn;

    public ArrayListCursor(String[] columnNames, ArrayList<ArrayList<Object>> rows) {
        int idColumn = -1;
        for (int i = 0; i < columnNames.length; i++) {
            if ("_id".equalsIgnoreCase(columnNames[i])) {
                idColumn = i;
            }
        }
        if (idColumn == -1) {
            mColumnNames = new String[columnNames.length + 1];
            System.arraycopy(columnNames, 0, mColumnNames, 0, columnNames.length);
            mColumnNames[columnNames.length] = "_id";
            mRowIdColumn = columnNames.length;
        } else {
            mColumnNames = columnNames;
            mRowIdColumn = -1;
        }
        // Its own list of the rows: a caller may go on adding to its list while the cursor is
        // shown (an online lookup's worker does).
        mRows = (rows != null) ? new ArrayList<ArrayList<Object>>(rows) : new ArrayList<ArrayList<Object>>();
    }

    /** A copy with its own row lists, so edits to one don't reach the other. */
    @Override
    public ArrayListCursor clone() {
        ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>(mRows.size());
        for (ArrayList<Object> row : mRows) {
            rows.add(new ArrayList<Object>(row));
        }
        return new ArrayListCursor(mRowIdColumn == -1 ? mColumnNames
                : Arrays.copyOf(mColumnNames, mRowIdColumn), rows);
    }

    public void Append(ArrayList<Object> row) {
        mRows.add(row);
    }

    /** Moves the row at from so that it stands at dest, as a drag in a list does. */
    public void ExchangeForRearrange(int from, int dest) {
        if (from < 0 || from >= mRows.size() || dest < 0 || dest >= mRows.size()) {
            return;
        }
        mRows.add(dest, mRows.remove(from));
    }

    public void Delete(int pos) {
        if (pos >= 0 && pos < mRows.size()) {
            mRows.remove(pos);
        }
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public String[] getColumnNames() {
        return mColumnNames;
    }

    private Object value(int column) {
        if (column == mRowIdColumn) {
            return getPosition();
        }
        ArrayList<Object> row = mRows.get(getPosition());
        return (column >= 0 && column < row.size()) ? row.get(column) : null;
    }

    @Override
    public String getString(int column) {
        Object v = value(column);
        return (v == null) ? null : v.toString();
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        Object v = value(column);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        try {
            return (v == null) ? 0 : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        Object v = value(column);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return (v == null) ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public byte[] getBlob(int column) {
        Object v = value(column);
        return (v instanceof byte[]) ? (byte[]) v : null;
    }

    @Override
    public int getType(int column) {
        Object v = value(column);
        if (v == null) {
            return FIELD_TYPE_NULL;
        } else if (v instanceof byte[]) {
            return FIELD_TYPE_BLOB;
        } else if (v instanceof Float || v instanceof Double) {
            return FIELD_TYPE_FLOAT;
        } else if (v instanceof Number) {
            return FIELD_TYPE_INTEGER;
        }
        return FIELD_TYPE_STRING;
    }

    @Override
    public boolean isNull(int column) {
        return value(column) == null;
    }
}
