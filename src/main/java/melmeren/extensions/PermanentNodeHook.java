/*
 * A node hook that writes itself into the map's XML through save and reads it back through
 * loadFrom, and receives callbacks when node views are created or removed, when the node is
 * selected or deselected or updated, and when children are added, removed or updated.
 */
package melmeren.extensions;

import melmeren.main.XMLElement;
import melmeren.modes.MindMapNode;
import melmeren.view.mindmapview.NodeView;

public interface PermanentNodeHook extends NodeHook{
	public void save(XMLElement xml);
	public void loadFrom(XMLElement xml);
	
	public void onViewCreatedHook(NodeView nodeView);
	public void onViewRemovedHook(NodeView nodeView);
	
    // listeners
    public void onSelectHook(NodeView nodeView); 
    public void onDeselectHook(NodeView nodeView);
    public void onUpdateNodeHook();
    public void onNewChild(MindMapNode newChild);
    public void onRemoveChild(MindMapNode oldChildWithoutParent);
    public void onAddChild(MindMapNode newChild);
    public void onAddChildren(MindMapNode newChild);
    /**
     * Receives both the parent and the removed child, which has already been detached from that
     * parent.
     */
    public void onRemoveChildren(MindMapNode parent, MindMapNode oldChildrenWithoutParent);
	public void onUpdateChildrenHook(MindMapNode updatedNode);
}
