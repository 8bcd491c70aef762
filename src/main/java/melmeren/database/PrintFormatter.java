/*
 * Declares one operation that returns formatted output as a list of strings and may throw.
 */
package melmeren.database;

import java.util.List;

public interface PrintFormatter {
	
	public List<String> format() throws Exception;

}
