/*
 * Plain stand-in for the mind-map editor host: the adapter for hooks that stay on a node and are
 * saved with the map. Every event method is empty, for subclasses to override.
 */
package melmeren.extensions;

import melmeren.main.XMLElement;
import melmeren.modes.MindMapNode;
import melmeren.view.mindmapview.NodeView;

public abstract class PermanentNodeHookAdapter extends NodeHookAdapter implements PermanentNodeHook {

    public void save(XMLElement xml) {
    }

    public void loadFrom(XMLElement xml) {
    }

    public void onViewCreatedHook(NodeView nodeView) {
    }

    public void onViewRemovedHook(NodeView nodeView) {
    }

    public void onSelectHook(NodeView nodeView) {
    }

    public void onDeselectHook(NodeView nodeView) {
    }

    public void onUpdateNodeHook() {
    }

    public void onNewChild(MindMapNode newChild) {
    }

    public void onRemoveChild(MindMapNode oldChildWithoutParent) {
    }

    public void onAddChild(MindMapNode newChild) {
    }

    public void onAddChildren(MindMapNode newChild) {
    }

    public void onRemoveChildren(MindMapNode parent, MindMapNode oldChildrenWithoutParent) {
    }

    public void onUpdateChildrenHook(MindMapNode updatedNode) {
    }
}
