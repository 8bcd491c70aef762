/*
 * Shows a map's history as a panel of boxes, one row per history point, and reacts to the pointer.
 * The constructor groups the given nodes by time in ascending order and passes them to layout,
 * which assigns positions and parent links. paintComponent then draws each node and a connector to
 * its parent. Resting the pointer on a node for the enter delay opens a tooltip window with its
 * date and comment, which the exit timer closes again. Releasing the mouse on a node either
 * switches to an already open, saved map for that point or asks ActionPanel to create one.
 */
package melmeren.database.graphics;

import melmeren.database.DataBaseReader;
import melmeren.database.MapTag;
import melmeren.database.action.AbstractDatabaseAction;
import melmeren.database.action.panel.ActionPanel;
import melmeren.modes.MindMap;
import melmeren.modes.mindmapmode.MindMapController;
import melmeren.view.MapModule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class HistoryGraph extends JPanel implements MouseListener,
		MouseMotionListener, ActionListener {

	/**
	 * When run, hides and disposes the frame it was given and repaints the graph; it acts on the
	 * frame passed in, not on the tooltipFrame field.
	 */
	public class MyTimerTask extends TimerTask {

		private final JFrame frame;

		public MyTimerTask(JFrame tooltipFrame) {
			frame = tooltipFrame;
		}

		public void run() {
            frame.setVisible(false);
            frame.dispose();
            repaint();
			System.out.println("Cancelled");
		}
	}

	/**
	 * Every placed node in layout order, which is ascending time; painting draws in this order and
	 * the mouse handlers act on the first node whose box holds the pointer.
	 */
	private final List<HistoryNode> nodes = new ArrayList<HistoryNode>();
	private final Map<Long, HistoryNode> parentNodes = new HashMap<Long, HistoryNode>();

	/**
	 * Node last found under the pointer by mouseMoved; the tooltip reads its date and comment when
	 * the enter timer fires.
	 */
	private HistoryNode node;
	/**
	 * Latest pointer event kept by the handlers; the tooltip is placed from its screen location,
	 * so it must be set before the tooltip opens.
	 */
	private MouseEvent lastMouseEvent;

	// instance variables used for Swing tool tip timing
	private Timer enterTimer;

	private Timer exitTimer;

	private static final long serialVersionUID = 1L;
	private int totalVendorOffset;

    /**
     * Milliseconds the pointer must rest on a node before the tooltip opens, and milliseconds the
     * tooltip stays open before it closes.
     */
    public static final int INITIAL_DELAY = 1000;
	public static final int DISMISS_DELAY = 10000;
	private JFrame tooltipFrame;

	/*
	 * Tooltip stuff
	 */
	private JPanel popUp;
	private JLabel text;
	private MindMapController controller;
	private String mapName;
	private int mapId;
	private String vendorAbbrev;

	/**
	 * Constructor for HistoryGraph.
	 */
	public HistoryGraph() {
		super();
		setBackground(Color.green);
		// The timers and map context stay null here and are set only by the other constructor.
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Constructor for HistoryGraph.
	 * 
	 * @param mapId
	 * @param vendorAbbrev
	 */
	public HistoryGraph(List<HistoryNode> historyNodes,
			MindMapController controller, String mapName, String vendorAbbrev,
			int mapId) {
		this();
		this.controller = controller;
		this.mapName = mapName;
		this.vendorAbbrev = vendorAbbrev;
		this.mapId = mapId;
		// Both timers fire once and report to actionPerformed, which tells them apart by event
		// source.
		enterTimer = new Timer(INITIAL_DELAY, this);
		enterTimer.setRepeats(false);
		exitTimer = new Timer(DISMISS_DELAY, this);
		exitTimer.setRepeats(false);
		Iterator<HistoryNode> it = historyNodes.iterator();
		// TreeMap keeps keys ascending, so layout visits the oldest time first; nodes with equal
		// time share one list in input order.
		TreeMap<Long, List<HistoryNode>> mapDatesToNodes = new TreeMap<Long, List<HistoryNode>>();
		while (it.hasNext()) {
			HistoryNode historyNode = it.next();
			Long key = Long.valueOf(historyNode.getTime());
            if (!mapDatesToNodes.containsKey(key))
                mapDatesToNodes.put(key, new ArrayList<HistoryNode>());
            mapDatesToNodes.get(key).add(historyNode);
		}
		layout(mapDatesToNodes);
	}
	
	private static final int MOUSE_EXTRA_HEIGHT = 5;

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == enterTimer) {
			setToolTipVisible(true);
		} // end if
		else if (evt.getSource() == exitTimer)
			setToolTipVisible(false);
	}

	/**
	 * Places a node with its center at startX and its top at startY, appends it to the painted
	 * list and records its parent, which may be null.
	 */
	public void add(int startX, int startY, HistoryNode node,
			HistoryNode parentNode) {
		node.setPosition(startX, startY);
		nodes.add(node);
		node.setParentNode(parentNode);
	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(MouseEvent)
	 */
	public void mouseClicked(MouseEvent aMouseEvent) {
		lastMouseEvent = aMouseEvent;
		setToolTipVisible(false);
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseDragged(MouseEvent)
	 */
	public void mouseDragged(MouseEvent aMouseEvent) {
		lastMouseEvent = aMouseEvent;
		setToolTipVisible(false);
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
	 */
	public void mouseEntered(MouseEvent aMouseEvent) {
		lastMouseEvent = aMouseEvent;
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
	 */
	public void mouseExited(MouseEvent aMouseEvent) {
		lastMouseEvent = aMouseEvent;
		setToolTipVisible(false);
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseMoved(MouseEvent)
	 */
	public void mouseMoved(MouseEvent aMouseEvent) {
		// Every move first closes any tooltip and stops both timers, so the restart below opens
		// the tooltip only once the pointer has stayed still over a node for INITIAL_DELAY, 1000
		// ms.
		setToolTipVisible(false);
		for (int i = 0; i < nodes.size(); i++) {
			HistoryNode aNode = nodes.get(i);
			if (aNode.contains(aMouseEvent.getPoint())) {
				node = aNode;
				enterTimer.start();
				// The event is stored only when it hits a node, so the tooltip is positioned from
				// the last move that landed on a node.
				lastMouseEvent = aMouseEvent;
				break;
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
	 */
	public void mousePressed(MouseEvent aMouseEvent) {
		lastMouseEvent = aMouseEvent;
		setToolTipVisible(false);
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
	 */
	@SuppressWarnings("deprecation")
	public void mouseReleased(MouseEvent aMouseEvent) {
		lastMouseEvent = aMouseEvent;
		setToolTipVisible(false);
		for (int i = 0; i < nodes.size(); i++) {
			HistoryNode node = nodes.get(i);
			if (node.contains(aMouseEvent.getPoint())) {
				// An open, saved map for the same map id, date and vendor is reused; otherwise a
				// new one is created and the handler returns.
				MindMap cleanMap = haveOpenCleanMap(node);
				if (cleanMap == null) {
					System.out.println("Creating map '" + mapName + "' for '"
							+ node.getFormattedDate() + "'");
					if (controller != null)
						try {
							// createMap takes no branch argument; the node's branch id goes into
							// the static DataBaseReader field first.
							DataBaseReader.branchId = node.getBranchId();
							ActionPanel.createMap(controller, node
									.getFormattedDate(), mapName, node
									.getVendorAbbreviation(), mapId);
						} catch (Exception ex) {
							// A failure is shown in a dialog, and the handler still returns.
							JOptionPane.showMessageDialog(null,
									"Exception creating map " + ex);
						}
					return;
				} else {
					// The date string stored on the open map's root is passed along with its
					// vendor and branch so the manager switches to that module; the bottom labels
					// are then refreshed for the current module.
					String dateStr = cleanMap.getRootNode()
							.getAttribute("dateStr");
					controller.getFrame().getController().getMapModuleManager()
							.changeToMapModule(mapName, mapId,
									cleanMap.getVendorId(),
									cleanMap.getBranchId(), dateStr);
					MapModule module = controller.getController().getMapModule();
					AbstractDatabaseAction.updateBottomLabels(module);
				}
			}
		}
	}

	/**
	 * Lay out nodes top to bottom in time order so that children are below
	 * their parents. Branch nodes are offset to the right, vendor nodes on
	 * the head branch to the left.
	 */
	protected void layout(TreeMap<Long, List<HistoryNode>> historyNodesMap) {
		// Each non-head branch gets its own column to the right, and each vendor on the head
		// branch its own column to the left; the maps remember them so later nodes of the same
		// branch or vendor line up under earlier ones.
		Map<Integer, Integer> branchOffsets = new HashMap<Integer, Integer>();
		Map<Integer, Integer> vendorOffsets = new HashMap<Integer, Integer>();
		int centerX = 150;
		// Every node, even one sharing a time with another, gets its own row: rows start at y 50
		// and step by 100.
		int y = 50;
		int deltaY = 100;
		int totalBranchOffSet = 0;
		totalVendorOffset = 0;
		int deltaOffset = 120;
		final int headId = MapTag.getHeadIdFor(this.mapId);
		branchOffsets.put(Integer.valueOf(headId), Integer.valueOf(0));
		vendorOffsets.put(Integer.valueOf(0), Integer.valueOf(0));
		Iterator<Long> it = historyNodesMap.keySet().iterator();
		while (it.hasNext()) {
			Long time = it.next();
			List<HistoryNode> historyNodeList = historyNodesMap.get(time);
			Iterator<HistoryNode> it2 = historyNodeList.iterator();
			while (it2.hasNext()) {
				HistoryNode historyNode = it2.next();
				// Reset for each node, so a head-branch node with vendor 0 stays in the center column.
				int theOffSet = 0;
				if (historyNode.getSrcDate() != null) {
					if (historyNode.getBranchId() != headId) {
						if (branchOffsets.get(Integer.valueOf(historyNode.getBranchId())) != null) {
							theOffSet = branchOffsets.get(Integer
									.valueOf(historyNode.getBranchId()))
									.intValue();
						} else {
							// A new branch takes the next column to the right: the first at +120,
							// the second at +240.
							totalBranchOffSet += deltaOffset;
							theOffSet = totalBranchOffSet;
							branchOffsets.put(
									Integer.valueOf(historyNode.getBranchId()),
									Integer.valueOf(theOffSet));
						}
					} else {
						if (historyNode.getVendorId() != 0) {
							if (vendorOffsets.get(Integer.valueOf(historyNode
									.getVendorId())) == null) {
								// A new vendor takes the next column to the left: -120, then -240;
								// totalVendorOffset keeps the most negative value for the width
								// and for the final shift.
								totalVendorOffset -= deltaOffset;
								theOffSet = totalVendorOffset;
								vendorOffsets.put(Integer.valueOf(historyNode
										.getVendorId()), Integer
										.valueOf(theOffSet));
							} else {
								theOffSet = vendorOffsets
										.get(Integer.valueOf(historyNode
												.getVendorId())).intValue();
							}
						}
					}
				}
				// srcTime -1 means no source date; otherwise the parent is looked up among nodes
				// with exactly that time and must share this node's vendor id.
				long key = historyNode.getSrcTime();
				HistoryNode parent = null;
				if (key != -1L) {
					parent = getParentHistoryNode(
							historyNodesMap.get(Long.valueOf(key)), historyNode);
				}
				add(centerX + theOffSet, y, historyNode, parent);
				y += deltaY;
			}
		}
		// The height covers all rows and is at least 400: three nodes end at y 350, so 400 is
		// used.
		int preferredHeight = y;
		preferredHeight = Math.max(preferredHeight, 400);

		// The width spans both sides: with one extra branch and one vendor, 2*150 + 120 + 120 =
		// 540.
		setPreferredSize(new Dimension(2 * centerX + totalBranchOffSet
				- totalVendorOffset, preferredHeight));
		// shift all nodes right to make room for the vendor columns on the left
		it = historyNodesMap.keySet().iterator();
		while (it.hasNext()) {
			Long time = it.next();
			List<HistoryNode> historyNodeList = historyNodesMap.get(time);
			Iterator<HistoryNode> it2 = historyNodeList.iterator();
			while (it2.hasNext()) {
				HistoryNode historyNode = it2.next();
				// Subtracting the negative vendor total moves everything right: with one vendor
				// column, the head column goes from 150 to 270, the vendor column from 30 to 150
				// and a branch column from 270 to 390.
				historyNode.setCenterX(historyNode.getCenterX()
						- totalVendorOffset);
			}

		}
	}

	/**
	 * @see javax.swing.JComponent#paintComponent(Graphics)
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;
		HistoryNode parentNode = null;
		for (int i = 0; i < nodes.size(); i++) {
			HistoryNode node = nodes.get(i);
			parentNode = null;
			if (node.getSrcTime() != -1) {
				parentNode = node.getParentNode();
			}
			// Every paint recolors the node orange, and draw recomputes its width and height from
			// its text; until the first paint these are zero, so the mouse handlers' hit tests
			// only find nodes after the panel has been painted.
			node.setBackground(Color.orange);
			node.draw(g);
			if (parentNode != null) {
				// x and y are the child's top center, where every connector ends.
				int x = node.getX() + node.getWidth() / 2;
				int y = node.getY();
				// Centers more than 5 px apart get an elbow: a horizontal line out of the parent's
				// left or right side at its vertical middle to the child's center x, then a line
				// straight down to the child's top; otherwise one line joins the parent's bottom
				// center to the child's top.
				if (Math.abs(node.getCenterX() - parentNode.getCenterX()) > 5) {
					int xAdd = parentNode.getWidth();
					int yAdd = parentNode.getHeight() / 2;
					if ((node.getCenterX() - parentNode.getCenterX()) < -5) {
						g2.draw(new Line2D.Double(parentNode.getX(), parentNode
								.getY()
								+ yAdd, x, parentNode.getY() + yAdd));
					} else {
						g2.draw(new Line2D.Double(parentNode.getX() + xAdd,
								parentNode.getY() + yAdd, x, parentNode.getY()
										+ yAdd));
					}
					g2.draw(new Line2D.Double(x, parentNode.getY() + yAdd, x, y));
				} else {
					g2.draw(new Line2D.Double(parentNode.getX()
							+ parentNode.getWidth() / 2, parentNode.getY()
							+ parentNode.getHeight(), x, y));
				}
			}
		}
	}

	/**
	 * Closing stops both timers and disposes the current window; opening builds a new window each
	 * time from node and lastMouseEvent, which must both be set, and starts exitTimer so the
	 * window closes after DISMISS_DELAY, 10000 ms.
	 */
	protected void setToolTipVisible(boolean state) {

		// stop both timers
		if (state == false) {
			enterTimer.stop();
			exitTimer.stop();
			if (tooltipFrame != null) {
				tooltipFrame.setVisible(false);
				tooltipFrame.dispose();
			}
		}

		if (state) {
			// Create a JFrame instance
			tooltipFrame = new JFrame();
			tooltipFrame.setBackground(Color.yellow);

			// Get the screen size
			Toolkit tk = Toolkit.getDefaultToolkit();
			Dimension d = tk.getScreenSize();
			int WIDTH = d.width;
			int HEIGHT = d.height;
			// This half-screen size is replaced by pack below, which sizes the frame to the text
			// area.
			tooltipFrame.setSize(WIDTH / 2, HEIGHT / 2);
			// Keep the frame in its normal, unmaximized state
			tooltipFrame.setExtendedState(JFrame.NORMAL);

			// Remove the title bar
			tooltipFrame.setUndecorated(true);

			JTextArea textArea = new JTextArea();
			textArea.setFont(new Font("Serif", Font.ITALIC, 16));
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			// getComment returns the full comment, unlike the box, which shows at most 30
			// characters of it.
			textArea.setText(node.getFormattedDate() + "\n" + node.getComment());
			textArea.setEditable(false);
			textArea.setBackground(Color.yellow);
			textArea.setMargin(new Insets(10, 10, 10, 10));
			textArea.setSize(textArea.getPreferredSize());

			tooltipFrame.getContentPane().add(textArea);
			// pack makes the frame displayable, so setUndecorated must stay before it; Swing
			// rejects that call on a displayable frame.
			tooltipFrame.pack();
			
			Point mousePosition = lastMouseEvent.getLocationOnScreen();
			int x = mousePosition.x + 10;
			int y = mousePosition.y - MOUSE_EXTRA_HEIGHT;
			System.out.println("x is " + x + " y is " + y);
			int x1 = getLocation().x;
			int y1 = getLocation().y;
			// The window sits 10 px right of the pointer, with its bottom edge 5 px above it.
			tooltipFrame.setLocation(x, y - tooltipFrame.getHeight());
			tooltipFrame.setVisible(true);
			this.repaint();
			// start timer for dismissing tooltip
			exitTimer.start();

		}
	}

	/**
	 * return the parent history node
	 *  @param historyNodeList
	 *  @param historyNode
	 * @return the parent history node
	 */
	private HistoryNode getParentHistoryNode(
			List<HistoryNode> historyNodeList, HistoryNode historyNode) {
		// Returns the first node in the list with the same vendor id, or null when none matches;
		// branch ids are not compared.
		Iterator<HistoryNode> it = historyNodeList.iterator();
		while (it.hasNext()) {
			HistoryNode candidateHistoryNode = it.next();
			if (candidateHistoryNode.getVendorId() == historyNode.getVendorId())
				return candidateHistoryNode;
		}
		return null;
	}
	
	/**
	 *  if there's an open, saved map for the history point, return it
	 * @param node the node of a history point
	 * @return the MindMap, or null if there is none
	 */
	private MindMap haveOpenCleanMap(HistoryNode node) {
        // A module matches only if its map id equals the graph's, its root's dateStr attribute
        // equals the node's raw date string, the vendor ids agree and the map is saved; the first
        // match in module order is returned.
        List<MapModule> maps = controller.getFrame().getController()
                .getMapModuleManager().getMapModuleVector();
        for (int i = 0; i < maps.size(); i++) {
            MapModule module = maps.get(i);
            MindMap map = module.getModel();
            if (map.getMapId() == this.mapId
                    && map.getRootNode().getAttribute("dateStr") != null
                    && map.getRootNode().getAttribute("dateStr").equals(
                            node.getDate())
                    && map.getVendorId() == node.getVendorId()
                    && (module.getModel()).isSaved())
                return map;
        }
		return null;
	}

}
