/*
 * Plain stand-in for the mind-map editor host: the print preview component, reduced to its zoom.
 */
package melmeren.controller.printpreview;

import javax.swing.JComponent;

public class Preview extends JComponent {

    private static final long serialVersionUID = 1L;

    private static final double MINIMUM_ZOOM = 0.1;

    protected double zoom = 1.0;

    /**
     * Changes the zoom by the given step (negative to zoom out), never below MINIMUM_ZOOM.
     */
    public void changeZoom(double zoomStep) {
        zoom = Math.max(MINIMUM_ZOOM, zoom + zoomStep);
        revalidate();
    }
}
