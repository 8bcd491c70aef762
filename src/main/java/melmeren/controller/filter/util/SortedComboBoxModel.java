package melmeren.controller.filter.util;

import javax.swing.ComboBoxModel;

/**
 * A sorted ComboBoxModel class that extends SortedMapListModel.
 * It sorts the model as each new object is added.
 */
public class SortedComboBoxModel extends SortedMapListModel implements SortedListModel, ComboBoxModel
{

	private static final long serialVersionUID = 1L;
	private Object selectedItem;
	
	// implements javax.swing.ComboBoxModel
	/**
		 * Returns the selected item. The selected item may be null.
		 */
	    @Override
	    public Object getSelectedItem() {
		    			return selectedItem;
			}

	    /**
		 * Set the value of the selected item. The selected item may be null.
		 * 
		 */
	    @Override
	    public void setSelectedItem(Object anObject) {
		    			selectedItem = anObject;
			// The -1, -1 range follows the Swing convention that tells a listening JComboBox only
			// the selection changed, not any list entry.
			fireContentsChanged(this, -1, -1);
			}
	}
