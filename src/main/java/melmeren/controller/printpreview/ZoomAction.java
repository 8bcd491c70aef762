/*
 * Swing action that, when fired, passes its fixed zoom step to the Preview's changeZoom and then
 * repaints the preview so the new zoom is shown.
 */
package melmeren.controller.printpreview;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Manages the Zoom actions in Preview.java
 */
class ZoomAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	protected Preview preview;
    protected double zoomStep;
    
    public ZoomAction(Preview preview, double zoomStep){
        this.preview = preview;
        this.zoomStep = zoomStep;
    }
    
    @Override
    public void actionPerformed(ActionEvent ae){
        preview.changeZoom(zoomStep);
        preview.repaint();
    }  
}
