/*
 * Places each child of a container in a rectangle whose four edges are each a fraction of the
 * inner width or height plus a pixel offset, the inner area being the container's size less its
 * insets. Constraints come from setConstraint or from an add call carrying a FrameConstraint, stay
 * in the map until removeLayoutComponent, and any child without one falls back to WHOLE.
 * layoutContainer recomputes every child's bounds from scratch on each call, while
 * preferredLayoutSize works backwards from each visible child's preferred size through
 * neededExtent.
 */
package melmeren.database.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each component in the rectangle its FrameConstraint gives, measured inside the
 * container's insets. A component without a constraint fills the whole container.
 */
public class FractionalLayout implements LayoutManager2 {

	/**
	 * Fractions 0,0,1,1 with zero offsets, so the edges coincide with the inner area.
	 */
	private static final FrameConstraint WHOLE = new FrameConstraint(0.0, 0, 0.0, 0, 1.0, 0, 1.0, 0);

	private final Map<Component, FrameConstraint> constraints = new HashMap<Component, FrameConstraint>();

	public void setConstraint(Component comp, FrameConstraint constraint) {
		constraints.put(comp, constraint);
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		// Any other constraint object, null included, leaves an existing entry for the component
		// in place.
		if (constraint instanceof FrameConstraint) {
			setConstraint(comp, (FrameConstraint) constraint);
		}
	}

	/**
	 * Components added by name get no entry and so fill the container unless setConstraint is
	 * called for them.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getWidth() - in.left - in.right;
		int height = parent.getHeight() - in.top - in.bottom;
		for (Component comp : parent.getComponents()) {
			FrameConstraint fc = getConstraint(comp);
			// Example: inner width 200 and left (0.5, 2) give x1 = 100 + 2 = 102; right (0.5, 27)
			// gives x2 = 127, so the component is 25 px wide.
			int x1 = (int) Math.round(fc.leftFraction * width) + fc.leftOffset;
			int y1 = (int) Math.round(fc.topFraction * height) + fc.topOffset;
			int x2 = (int) Math.round(fc.rightFraction * width) + fc.rightOffset;
			int y2 = (int) Math.round(fc.bottomFraction * height) + fc.bottomOffset;
			// Invisible children are placed too; crossed edges are clamped to a zero size rather
			// than a negative one.
			comp.setBounds(in.left + x1, in.top + y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
		}
	}

	/**
	 * The smallest size at which every visible component gets its preferred size.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		int width = 0;
		int height = 0;
		for (Component comp : parent.getComponents()) {
			// Hidden components do not enlarge the preferred size.
			if (comp.isVisible()) {
				FrameConstraint fc = getConstraint(comp);
				Dimension d = comp.getPreferredSize();
				width = Math.max(width, neededExtent(fc.leftFraction, fc.leftOffset,
						fc.rightFraction, fc.rightOffset, d.width));
				height = Math.max(height, neededExtent(fc.topFraction, fc.topOffset,
						fc.bottomFraction, fc.bottomOffset, d.height));
			}
		}
		Insets in = parent.getInsets();
		return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
	}

	/**
	 * The minimum is only the insets, so the inner area may shrink to nothing.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		return new Dimension(in.left + in.right, in.top + in.bottom);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * No size is cached, so there is nothing to discard.
	 */
	public void invalidateLayout(Container target) {
	}

	private FrameConstraint getConstraint(Component comp) {
		FrameConstraint fc = constraints.get(comp);
		return (fc != null) ? fc : WHOLE;
	}

	/**
	 * Smallest container extent for which a component of the given preferred extent fits between
	 * the two edges of one axis, and the far edge stays inside the container.
	 */
	private static int neededExtent(double nearFraction, int nearOffset, double farFraction, int farOffset,
			int preferred) {
		double needed = 0;
		// Solves (far*W + farOffset) - (near*W + nearOffset) >= preferred for W; e.g. near 0, far
		// 1, zero offsets and preferred 80 need W = 80. Equal fractions give a fixed size, which
		// places no bound here.
		if (farFraction > nearFraction) {
			needed = (preferred - (farOffset - nearOffset)) / (farFraction - nearFraction);
		}
		// Keeps the far edge inside: far*W + farOffset <= W, so W >= farOffset/(1 - far); e.g. 0.5
		// and 27 need 54. A negative offset gives a negative bound, which the max ignores.
		if (farFraction < 1.0) {
			needed = Math.max(needed, farOffset / (1.0 - farFraction));
		}
		// Rounds up so the rounding in layoutContainer cannot cut the component short.
		return (int) Math.ceil(needed);
	}
}
