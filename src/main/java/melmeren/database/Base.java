/*
 * Base for persistable table records: subclasses name their table and supply column widths, and
 * Base provides shared helpers. Column widths are read from JDBC metadata and cached for one table
 * at a time in static fields shared by all subclasses. update applies a list of single-column
 * changes inside one transaction, and trimWidth cuts text to fit a column.
 */
package melmeren.database;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public abstract class Base {
	
	/**
	 * Holds the widths of columnWidthsTable only. Asking for another table throws this cache away
	 * and reloads it, so alternating between tables T1, T2, T1 reads the metadata three times.
	 */
	private static Map<String,Integer> columnWidths = null;
	private static String columnWidthsTable = null;
	
	Logger LOGGER = Logger.getLogger(this.getClass().getName());

	public abstract int getColumnWidth(String columnName);

	public int getColumnWidth(String tableName, String columnName) {
		// The table name is recorded before loading, so if loading fails columnWidths stays null
		// and the next call retries.
		if (columnWidths == null || columnWidthsTable == null || !columnWidthsTable.equals(tableName)) {
			columnWidths = null;
			columnWidthsTable = tableName;
			ArchiveConnection con = null;
			try {
				con = ArchiveConnection.getConnection("Base.getColumnWidth");
				columnWidths = getColumnWidths(con,tableName);
				if (columnWidths == null) return -1;
				columnWidths.get(columnName).intValue();
			} catch (Exception ex) {
				ex.printStackTrace();
				LOGGER.severe("Failed getting columnWidth for " + tableName + " exception = " + ex);
			}
			finally {
				if (con != null) con.close("Base.getColumnWidth");
			}
			
		}
		Integer n = columnWidths == null ? null : columnWidths.get(columnName);
		
		// -1 marks a column that is not in the table
		return n == null ? -1 : n.intValue();
	}

	public abstract String getTableName();

	public abstract boolean persist(ArchiveConnection c) throws Exception;

	public boolean update(List<Diff> diffs) {

		boolean val = false;
		ArchiveConnection c = null;
		DataBaseReader dbr = new DataBaseReader(null);
		// An empty list returns false without opening a transaction.
		if (diffs.size() > 0) {
			try {
				c = dbr.beginTransaction(null, "",
						DataBaseReader.enteredUserId);

				for (int i = 0; i < diffs.size(); i++) {
					Diff aDiff = diffs.get(i);
					// the new text value is bound as a parameter
					String sql = "UPDATE " + aDiff.getTableName() + " SET "
							+ aDiff.getColumnName() + " = ? WHERE "
							+ aDiff.getIdColumnName() + " = "
							+ aDiff.getIdValue();
					boolean bindValue = true;
					boolean bindInteger = false;

					// A null new value is written as SQL NULL with nothing bound. For an Integer
					// type the trimmed text is parsed, so " 42 " binds 42, and a non-numeric value
					// throws and fails the whole update.
					if (aDiff.getNewValue() == null) {
						sql = "UPDATE " + aDiff.getTableName() + " SET "
								+ aDiff.getColumnName() + " = "
								+ "NULL WHERE " + aDiff.getIdColumnName()
								+ " = " + aDiff.getIdValue();
						bindValue = false;
					}
					if (aDiff.getType().equals("Integer")
							&& aDiff.getNewValue() != null) {
						sql = "UPDATE " + aDiff.getTableName() + " SET "
								+ aDiff.getColumnName() + " = ? WHERE "
								+ aDiff.getIdColumnName() + " = "
								+ aDiff.getIdValue();
						bindValue = true;
						bindInteger = true;

					}

					PreparedStatement ps = c.prepareStatement(sql);
					try {
						if (bindInteger) {
							ps.setInt(1, Integer.parseInt(String.valueOf(
									aDiff.getNewValue()).trim()));
						} else if (bindValue) {
							ps.setObject(1, aDiff.getNewValue());
						}
						ps.executeUpdate();
					} finally {
						ps.close();
					}
					Message.post("INFO", "Updated "
							+ aDiff.getTableName()
							+ ", "
							+ aDiff.getIdColumnName()
							+ " = "
							+ aDiff.getIdValue()
							+ ", "
							+ "field = "
							+ aDiff.getColumnName()
							+ ", "
							+ "changed from '"
							+ aDiff.getOriginalValue()
							+ "' to '"
							+ aDiff.getNewValue() + "'");
				}
				// One audit entry covers the whole batch and is described by the first diff's
				// table and id. Any earlier exception skips this step, and the method returns
				// false.
				dbr.endTransaction(c,
						"ADMIN_OPERATION",
						"Table '" + diffs.get(0).getTableName() + "', " + "id = " + diffs.get(0).getIdValue() + "' was updated",
						"", "", "", "Table "
								+ diffs.get(0).getTableName()
								+ " updated");
				val = true;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) c.close("Base.update");
			}
		}

		return val;
	}

	protected Map<String,Integer> getColumnWidths(ArchiveConnection c, String tableName) {

		Map<String,Integer> aMap = new HashMap<String,Integer>();
		ResultSet rs = null;
		try {
			DatabaseMetaData metadata = c.getMetaData();
			// Column names become keys exactly as the metadata returns them, so lookups are
			// case-sensitive. On failure the map built so far is returned, which may be empty.
			rs = metadata.getColumns(null, null, tableName, null);
			
			while (rs.next()) {
				String name = rs.getString("COLUMN_NAME");
				rs.getString("TYPE_NAME");
				int size = rs.getInt("COLUMN_SIZE");
				aMap.put(name, new Integer(size));
			}
			return aMap;
		} catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.severe("Threw exception getting metadata " + ex);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return aMap;
	}

	protected boolean isDifferent(String original, String changed) {
		
		// Null-safe comparison: two nulls count as equal, and null against any string counts as
		// different.
		if (original == null && changed != null)
			return true;
		if (original != null && changed == null)
			return true;
		if (original == null && changed == null)
			return false;
		return !original.equals(changed);
	}

	protected String trimWidth(String str, String columnName) throws Exception {
		int width = getColumnWidth(columnName);
		if (width == -1)
			throw new Exception("Column " + columnName + " not found in " + getTableName());
		// str must not be null. With a width of 5, "abcdefg" becomes "abcde".
		if (str.length() > width) {
			str = str.substring(0, width);
		}
		return str;
	}

}
