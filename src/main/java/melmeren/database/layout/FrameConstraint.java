package melmeren.database.layout;

/**
 * Where a component sits in its container: each edge is a fraction of the container's width or
 * height plus a pixel offset. For example (0.5,2, 0.0,0, 0.5,27, 1.0,0) runs from 2 px right of
 * the middle to 27 px right of it, over the full height.
 */
public class FrameConstraint {

	final double leftFraction;
	final int leftOffset;
	final double topFraction;
	final int topOffset;
	final double rightFraction;
	final int rightOffset;
	final double bottomFraction;
	final int bottomOffset;

	public FrameConstraint(double leftFraction, int leftOffset, double topFraction, int topOffset,
			double rightFraction, int rightOffset, double bottomFraction, int bottomOffset) {
		this.leftFraction = leftFraction;
		this.leftOffset = leftOffset;
		this.topFraction = topFraction;
		this.topOffset = topOffset;
		this.rightFraction = rightFraction;
		this.rightOffset = rightOffset;
		this.bottomFraction = bottomFraction;
		this.bottomOffset = bottomOffset;
	}

}
