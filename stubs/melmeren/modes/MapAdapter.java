// Plain stand-in for the mind-map editor host: a loaded mind map (tree model over NodeAdapter nodes) with the Archive's fields.
package melmeren.modes;

import java.awt.Color;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import melmeren.modes.attributes.Attribute;

public class MapAdapter extends DefaultTreeModel implements MindMap {
	private final ModeController modeController;
	private final MapRegistry registry = new MapRegistry();
	private final Set<String> genericIds = new HashSet<String>();
	private File file;
	private String mapName;
	private int mapId = -1;
	private int branchId;
	private int vendorId;
	private String vendorName;
	private String branchTag;
	private String viewName;
	private int unapprovedCount;
	private String version;
	private String release;
	private boolean hasIds;
	private boolean saved = true;

	public MapAdapter(ModeController modeController) {
		super(null);
		this.modeController = modeController;
	}

	/**
	 * Reads a map file: <map> holding one root <node TEXT=.. [COLOR BACKGROUND_COLOR POSITION LINK
	 * STYLE FOLDED]> with nested <node>, <attribute NAME VALUE/>, <icon BUILTIN/> and <cloud/>
	 * elements. Other elements (arrow links, hooks, fonts) are skipped.
	 */
	public void load(File file) throws Exception {
		Element mapElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getDocumentElement();
		if (!"map".equals(mapElement.getTagName()) || mapElement.getElementsByTagName("node").getLength() == 0) {
			throw new Exception("Not a map file: " + file);
		}
		NodeAdapter root = readNode((Element) mapElement.getElementsByTagName("node").item(0));
		root.map = this;
		this.file = file;
		if (mapName == null) {
			mapName = file.getName(); // a map opened from a file is named after it
		}
		setRoot(root);
		saved = true;
	}

	private NodeAdapter readNode(Element element) {
		NodeAdapter node = new NodeAdapter();
		node.setText(element.getAttribute("TEXT"));
		if (element.hasAttribute("COLOR")) {
			node.setColor(Color.decode(element.getAttribute("COLOR")));
		}
		if (element.hasAttribute("BACKGROUND_COLOR")) {
			// a mark and six hex digits: "#AFAFFF", or "xAFAFFF" on the Archive's vendor nodes
			node.setBackgroundColor(new Color(Integer.parseInt(element.getAttribute("BACKGROUND_COLOR").substring(1), 16)));
		}
		if (element.hasAttribute("POSITION")) {
			node.setLeft("left".equalsIgnoreCase(element.getAttribute("POSITION")));
		}
		if (element.hasAttribute("LINK")) {
			node.setLink(element.getAttribute("LINK"));
		}
		if (element.hasAttribute("STYLE")) {
			node.setStyle(element.getAttribute("STYLE"));
		}
		node.setFolded("true".equals(element.getAttribute("FOLDED")));
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) child;
			String tag = e.getTagName();
			if (tag.equals("node")) {
				node.insert(readNode(e), -1);
			} else if (tag.equals("attribute")) {
				node.getAttributes().addRowNoUndo(new Attribute(e.getAttribute("NAME"), e.getAttribute("VALUE")));
			} else if (tag.equals("icon")) {
				node.getIcons().add(new MindIcon(e.getAttribute("BUILTIN")));
			} else if (tag.equals("cloud")) {
				node.setCloud(new MindMapCloud());
			}
		}
		return node;
	}

	/** A node renamed in the view: takes the new text and marks the map as edited. */
	public void valueForPathChanged(TreePath path, Object newValue) {
		((MindMapNode) path.getLastPathComponent()).setText(newValue.toString());
		nodeChanged((NodeAdapter) path.getLastPathComponent());
		saved = false;
	}

	/** The name shown for a map that has no map name: its file name. */
	public String toString() {
		return file == null ? "Untitled" : file.getName();
	}

	public MindMapNode getRootNode() {
		return (MindMapNode) getRoot();
	}

	public ModeController getModeController() {
		return modeController;
	}

	public MapRegistry getRegistry() {
		return registry;
	}

	public void addGenericIds(Set<String> ids) {
		genericIds.addAll(ids);
	}

	/** Maps opened in the editor are never compare maps. */
	public boolean isCompareMap() {
		return false;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public int getBranchId() {
		return branchId;
	}

	public void setBranchId(int branchId) {
		this.branchId = branchId;
	}

	public int getVendorId() {
		return vendorId;
	}

	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getBranchTag() {
		return branchTag;
	}

	public void setBranchTag(String branchTag) {
		this.branchTag = branchTag;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public void setUnapprovedCount(int count) {
		this.unapprovedCount = count;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public boolean hasIds() {
		return hasIds;
	}

	public void setHasIds(boolean hasIds) {
		this.hasIds = hasIds;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}
}
