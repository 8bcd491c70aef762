/*
 * Progress callbacks that set a maximum, advance or set the position with a message, and read the
 * value.
 */
package melmeren.main;

public interface FeedBack {
    public void setMaximumValue(int value);
    public void increase(final String msg);
    public void progress(final int pos, final String msg);
    public int getActualValue();
}
