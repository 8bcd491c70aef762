package abbot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

import melmeren.database.ArchiveConnection;

/**
 * Helpers for the GUI tests: component searches through a window, its menus and the windows it
 * owns, and checks of the archive database. Table and column names come from the tests
 * themselves; values are passed as statement parameters.
 */
public class TestUtils {

	/**
	 * Returns the first component whose name is the given one, searching the container, its menus
	 * and the showing windows it owns; null when there is none.
	 */
	public static Component getChildNamed(Container parent, String name) {
		for (Component c : allComponents(parent)) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Returns the index-th component (from 0, in search order) whose class has exactly the simple
	 * name given, such as "JButton"; null when there are fewer.
	 */
	public static Component getChildIndexed(Container parent, String className, int index) {
		int found = 0;
		for (Component c : allComponents(parent)) {
			if (c.getClass().getSimpleName().equals(className) && found++ == index) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Lists the container and everything below it, depth first: children, the items of menus, then
	 * the showing windows a window owns.
	 */
	private static List<Component> allComponents(Container parent) {
		List<Component> result = new ArrayList<Component>();
		collect(parent, result);
		return result;
	}

	private static void collect(Component c, List<Component> result) {
		result.add(c);
		if (c instanceof JMenu) {
			for (Component item : ((JMenu) c).getMenuComponents()) {
				collect(item, result);
			}
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, result);
			}
		}
		if (c instanceof Window) {
			for (Window owned : ((Window) c).getOwnedWindows()) {
				if (owned.isShowing()) {
					collect(owned, result);
				}
			}
		}
	}

	/** True when some row of the table has the value in the column. */
	public static boolean dataBaseHasValue(String table, String column, String value)
			throws SQLException {
		return exists("SELECT 1 FROM " + table + " WHERE " + column + " = ?", value);
	}

	/** True when some row of the table has the int value in column and whereValue in whereColumn. */
	public static boolean dataBaseHasValueWhere(String table, String column, int value,
			String whereColumn, String whereValue) throws SQLException {
		return exists("SELECT 1 FROM " + table + " WHERE " + column + " = ? AND " + whereColumn
				+ " = ?", value, whereValue);
	}

	/** Deletes the rows of the table that have the value in the column. */
	public static void removeTestRecord(String table, String column, String value) {
		ArchiveConnection c = ArchiveConnection.getConnection("removeTestRecord");
		try {
			PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE " + column + " = ?");
			ps.setString(1, value);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			c.close("removeTestRecord");
		}
	}

	private static boolean exists(String sql, Object... values) throws SQLException {
		ArchiveConnection c = ArchiveConnection.getConnection("TestUtils");
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next();
		} finally {
			c.close("TestUtils");
		}
	}
}
