/*
 * Callback receiving two column item lists, each with a changed flag, and returning a boolean.
 */
package melmeren.database.action;

import java.util.List;

public interface UpdateHandler {

    boolean update(boolean leftColumnChanged, List leftColumnItems, boolean rightColumnChanged, List rightColumnItems);
}
