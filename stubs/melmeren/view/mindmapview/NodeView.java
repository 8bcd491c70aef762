// Plain stand-in for the mind-map editor host: the view of one node (this stand-in shows maps in a JTree instead).
package melmeren.view.mindmapview;

import javax.swing.JComponent;

public class NodeView extends JComponent {
}
