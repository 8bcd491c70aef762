/*
 * A splash window to show or close, giving progress feedback and a window icon.
 */
package melmeren.main;

import javax.swing.ImageIcon;

public interface IMelmeRenSplash {
    public void setVisible(boolean visible);
    public void close();
    public FeedBack getFeedBack();
    ImageIcon getWindowIcon();
}
