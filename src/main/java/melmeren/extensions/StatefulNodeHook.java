/*
 * Extends a permanent node hook with text content, read or set whole or per option, with an
 * undoable per-option set.
 */
package melmeren.extensions;

public interface StatefulNodeHook extends PermanentNodeHook {

    String getContent();
    
   public String getContent(String option);
    
    void setContent(String content);

    void setContent(String option, String content);

    void setContentUndoable(String option, String content);
    
}
