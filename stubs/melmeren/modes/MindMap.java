// Plain stand-in for the mind-map editor host: a mind map (a tree model) with the Archive's fields.
package melmeren.modes;

import java.util.Set;

import javax.swing.tree.TreeModel;

public interface MindMap extends TreeModel {
	void addGenericIds(Set<String> genericIds);

	int getBranchId();

	String getBranchTag();

	int getMapId();

	String getMapName();

	ModeController getModeController();

	MapRegistry getRegistry();

	MindMapNode getRootNode();

	int getVendorId();

	String getVendorName();

	String getViewName();

	boolean hasIds();

	boolean isCompareMap();

	/** false once the map was edited after loading. */
	boolean isSaved();

	void setBranchId(int branchId);

	void setBranchTag(String branchTag);

	void setHasIds(boolean hasIds);

	void setMapName(String mapName);

	void setSaved(boolean saved);

	void setUnapprovedCount(int count);

	void setVendorId(int vendorId);

	void setVendorName(String vendorName);

	void setViewName(String viewName);
}
