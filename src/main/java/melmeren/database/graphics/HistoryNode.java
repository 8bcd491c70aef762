/*
 * Models one history point of a map and draws it as a box of text lines. The constructor turns the
 * date strings into epoch milliseconds and builds the lines: the date with its branch tag, then
 * version, release and a shortened comment. The owning graph sets the center and top, and draw
 * derives width and height from font metrics. So getX, getWidth, getHeight, getRectangle and
 * contains all report the size from the last draw, and the box has zero size before it.
 */
package melmeren.database.graphics;

import melmeren.database.MapTag;
import melmeren.database.Vendor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class HistoryNode {
	private static final long serialVersionUID = 1L;

	private static final Color HIGHLIGHT_COLOR = Color.red;

	/**
	 * Set when a release is given; release boxes are drawn with rounded corners and shadows, other
	 * boxes with square ones.
	 */
	private boolean isRelease = false;

	private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private final DateFormat ldf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private long time;
	/**
	 * Stays -1 unless a source date parses; the graph treats -1 as having no parent.
	 */
	private long srcTime = -1;
	private final String srcDate;

	private final String version;
	private final String release;
	private final String comment;
	/**
	 * Text shown in the box, top to bottom; draw measures and prints these lines in order.
	 */
	List<String> lines = new ArrayList<String>();

	private double centerX;
	private double y;
	private double width;
	private double height;

	private final String date;

	/**
	 * Last shape drawn; after drawNodeContainer it is the box itself, and draw positions the text
	 * and the vendor tag from it.
	 */
	private RectangularShape r;

	private Color background;

	private final boolean shadow = true;
	private boolean selected = false;
	private int branchId;
	private int vendorId;

	/**
	 * Kept when the vendor id is 0; a nonzero vendor id replaces it with Vendor's abbreviation.
	 */
	private String vendorAbbreviation = "VA";

	private HistoryNode parentNode;

	/**
	 * Bounds are inclusive on all four sides, using the left edge from getX and the width and
	 * height from the last draw.
	 */
	public boolean contains(Point p) {
		if (p.x >= getX() && p.x <= getX() + width && p.y >= getY()
				&& p.y <= getY() + height) {
			return true;
		}
		return false;
	}

	public HistoryNode(String date, String srcDate, String version,
			String release, String comment, int branchId, int vendorId) {
		this.date = date;
		// Null text arguments become empty strings in the fields, so getSrcDate and getComment
		// never return null.
		this.srcDate = srcDate != null ? srcDate : "";
		this.version = version != null ? version : "";
		this.release = release != null ? release : "";
		this.comment = comment != null ? comment : "";
		setBranchId(branchId);
		setVendorId(vendorId);
		if (vendorId != 0) {
			setVendorAbbrev(Vendor.getVendorAbbreviation(vendorId));
		}
		String tag = null;
		try {
			tag = MapTag.getTagForBranchId(branchId);
		} catch (Exception ex) {
			Logger.getLogger(getClass().getName()).warning(
					"Exception " + ex + " getting tag for branchId = "
							+ branchId);
		}
		String line = date;
		// The tag is appended unless it is HEAD or the lookup failed, so a date on another branch
		// reads as date[tag].
		if (tag != null && !tag.equals("HEAD")) {
			line += "[" + tag + "]";
		}
		lines.add(line);
		try {
			// A date without a colon is read as yyyy-MM-dd, otherwise as yyyy-MM-dd HH:mm:ss; if
			// parsing fails, time stays 0 and only a stack trace is printed.
			if (date.indexOf(":") == -1)
				time = df.parse(date).getTime();
			else
				time = ldf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (srcDate != null && srcDate.length() > 0) {
			try {
				if (srcDate.indexOf(":") == -1)
					srcTime = df.parse(srcDate).getTime();
				else
					srcTime = ldf.parse(srcDate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (version != null && version.length() > 0) {
			lines.add("Version: " + version);
		}
		if (release != null && release.length() > 0) {
			lines.add("Release: " + release);
			this.isRelease = true;
		}
		if (comment != null && comment.length() > 0) {
			// Only the shown line is shortened: a 40-character comment becomes its first 27
			// characters plus ..., 30 in all, while the comment field keeps the full text.
			if (comment.length() > 30)
				comment = comment.substring(0, 27) + "...";
			lines.add(comment);
		}
	}

	public void draw(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		// Using anti-aliasing for the shapes
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		float sh = 0;
		float sw = 0;

		// Get the font render context through the Graphics2D object.
		FontRenderContext frc = g2d.getFontRenderContext();

		// Use a 12pt font
		Font font = g2d.getFont().deriveFont(12.0f);
		g2d.setFont(font);

		List<Float> depths = new ArrayList<Float>();
		List<Float> widths = new ArrayList<Float>();
		List<Float> descents = new ArrayList<Float>();

		Iterator<String> it = lines.iterator();

		while (it.hasNext()) {
			String s = it.next();
			// Get the string bounds to get the actual width that the
			// text displays on the screen
			float sb = (float) font.getStringBounds(s, frc).getWidth();
			widths.add(Float.valueOf(sb));
			if (sb > sw)
				sw = sb;
			// Get the line metrics object to calculate the leading
			// and the descent
			LineMetrics lm = font.getLineMetrics(s, frc);
			float depth = lm.getAscent() + lm.getDescent();
			depths.add(Float.valueOf(depth));
			if (depth > sh)
				sh = depth;
			descents.add(Float.valueOf(lm.getDescent()));
		}
		// The box is 10 px wider than the widest line and as tall as one tallest line of padding
		// plus one tallest line per text line: a widest line of 80 and a tallest of 15 with three
		// lines give 90 by 60.
		width = sw + 10;
		double padding = sh;
		height = padding + descents.size() * sh;

		// corner arc size
		double round = 20;

		Color oldColor = g2d.getColor();

		// draw node container with right and bottom shadow

		g2d.setColor(Color.black);
		// Shadows are drawn before the box so the box covers their overlap, and rounding follows
		// isRelease.
		drawNodeContainer(g2d, round, isRelease, shadow);

		if (selected) {
			// Set the color for drawing the flag outline to black
			g2d.setColor(Color.black);
			// Create a rectangle graphic and initialize background
			RectangularShape flag = new Rectangle2D.Double(getX(), y, width / 10, height / 10);
			g2d.draw(flag);
			g2d.setColor(getHighlightColor());
			g2d.fillRect((int) getX(), (int) y, (int) width / 10,
					(int) height / 10);
		}

		// draw vendor tag
		if (vendorId != 0) {
			String s = vendorAbbreviation;
			float sb = (float) font.getStringBounds(s, frc).getWidth();
			LineMetrics lm = font.getLineMetrics(s, frc);
			float vsh = lm.getAscent() + lm.getDescent();
			// sw is the widest line and r's width is sw + 10, so the last term is 5: the text
			// starts 3 px right of where the tab begins, at nine tenths of the width.
			float sx = (float) (r.getX() + 9 * width / 10 - 2. + (r.getWidth() - sw) / 2.);
			// The baseline sits on the box's top edge, so the abbreviation lands inside the tab
			// above the box.
			float sy = (float) (r.getY());
			g2d.setColor(getBackground());
			// The tab covers the last tenth of the width and rises vsh + 2 above the box, with its
			// own right shadow.
			RectangularShape flag = new Rectangle2D.Double(getX() + 9 * width / 10, y - vsh,
					width / 10, vsh + 2);
			g2d.draw(flag);
			g2d.fillRect((int) (getX() + 9 * width / 10), (int) (y - vsh),
					(int) width / 10, (int) vsh + 2);
			drawRightShadow(g2d, round, false, getX() + width, y - vsh,
					vsh + 2);
			// Set the color for drawing the strings to black
			g2d.setColor(Color.black);
			g2d.drawString(s, sx, sy);
		}

		// Restore the original color
		g2d.setColor(oldColor);

		// draw centered text in rectangle
		float dy = 0;
		for (int i = 0; i < depths.size(); i++) {
			sh = depths.get(i).floatValue();
			sw = widths.get(i).floatValue();
			// Calculate the center of the rectangle to position the text
			float sx = (float) (r.getX() + (r.getWidth() - sw) / 2.); // center

			// Calculate the Y position of the string
			float sy = dy + (float) (r.getY() + sh + padding / 2); // center
			dy += sh;
			String s = lines.get(i);
			g2d.drawString(s, sx, sy);
		}
	}

	public void drawBottomShadow(Graphics2D g2d, double round,
			boolean rounded) {
		// Draws a 5 px strip under the box, shifted 5 px right, in the current color, and leaves r
		// holding that strip until drawNodeContainer replaces it.
		if (rounded) {
			r = new RoundRectangle2D.Double(getX() + 5, y + height, width, 5,
					round, round);
		} else {
			r = new Rectangle2D.Double(getX() + 5, y + height, width, 5);
		}
		g2d.draw(r);
		g2d.fillRect((int) (getX() + 5), (int) (y + height), (int) width, 5);
	}

	public void drawNodeContainer(Graphics2D g2d, double round,
			boolean rounded, boolean shadow) {
		// drawShadow leaves the color black, so the box outline is drawn in black before the fill
		// switches to the background.
		if (shadow)
			drawShadow(g2d, round, isRelease);

		if (rounded) {
			r = new RoundRectangle2D.Double(getX(), y, width, height, round,
					round);
		} else {
			r = new Rectangle2D.Double(getX(), y, width, height);
		}
		g2d.draw(r);
		g2d.setColor(getBackground());
		if (rounded)
			g2d.fillRoundRect((int) getX(), (int) y, (int) width, (int) height,
					(int) round, (int) round);
		else
			g2d.fillRect((int) getX(), (int) y, (int) width, (int) height);
	}

	public void drawRightShadow(Graphics2D g2d, double round,
			boolean rounded, double cornerX, double cornerY,
			double shadowHeight) {
		// Shadows are drawn in black
		g2d.setColor(Color.black);
		// A local shape is used, so right shadows never change the r field.
		RectangularShape r = null;
		if (rounded)
			r = new RoundRectangle2D.Double(cornerX, cornerY + 5, 5,
					shadowHeight, round, round);
		else
			r = new Rectangle2D.Double(cornerX, cornerY + 5, 5, shadowHeight);
		g2d.draw(r);
		g2d.fillRect((int) cornerX, (int) (cornerY + 5), 5,
				(int) shadowHeight);
	}

	public void drawShadow(Graphics2D g2d, double round, boolean rounded) {
		// drawRightShadow sets black and drawBottomShadow draws in the current color, so this
		// order gives both strips the same color.
		drawRightShadow(g2d, round, rounded, getX() + width, y, height);
		drawBottomShadow(g2d, round, rounded);
	}

	/**
	 * Two nodes are equal when their branch id and raw date string agree; hashCode combines the
	 * same two fields, so the two stay consistent for hashed collections.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof HistoryNode))
			return false;
		else {
			HistoryNode compare = (HistoryNode) obj;
			if (compare.branchId == branchId
					&& compare.getDate().equals(getDate()))
				return true;
			else
				return false;
		}
	}

	public int hashCode() {
		return 31 * branchId + (date == null ? 0 : date.hashCode());
	}

	public int getBranchId() {
		return branchId;
	}

	public double getCenterX() {
		return centerX;
	}

	public String getComment() {
		return comment;
	}

	public String getDate() {
		return date;
	}

	public String getFormattedDate() {
		// Always uses the full pattern, so a date given without a time shows 00:00:00.
		return ldf.format(new Date(time));
	}

	public int getHeight() {
		return (int) height;
	}

	public HistoryNode getParentNode() {
		return parentNode;
	}

	public Rectangle getRectangle() {
		return new Rectangle(getX(), getY(), getWidth(), getHeight());
	}

	public String getSrcDate() {
		return srcDate;
	}

	public long getSrcTime() {
		return srcTime;
	}

	public long getTime() {
		return time;
	}

	public String getVendorAbbreviation() {
		return vendorAbbreviation;
	}

	public int getVendorId() {
		return vendorId;
	}

	public int getWidth() {
		return (int) width;
	}

	public int getX() {
		// The left edge is computed from the center and the last measured width, truncated to int.
		return (int) (centerX - width / 2);
	}

	public int getY() {
		return (int) y;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setBackground(Color c) {
		background = c;
	}

	public void setBranchId(int id) {
		this.branchId = id;
	}

	public void setCenterX(double centerX) {
		this.centerX = centerX;
	}

	public void setParentNode(HistoryNode parentNode) {
		this.parentNode = parentNode;
	}

	/**
	 * The x argument is the center of the box, not its left edge.
	 */
	public void setPosition(int centerX, int startY) {
		this.centerX = centerX;
		this.y = startY;
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	public void setVendorId(int id) {
		this.vendorId = id;
	}

	public String toString() {
		return "" + branchId + ", " + comment;
	}

	private Color getBackground() {
		return background;
	}

	private Color getHighlightColor() {
		return HIGHLIGHT_COLOR;
	}

	private void setVendorAbbrev(String abbreviation) {
		this.vendorAbbreviation = abbreviation;
	}
}
