package com.borland.jbcl.layout;

/**
 * STAND-IN for JBuilder's layout library, which no registry serves: where XYLayout puts a
 * component. A width or height of -1 (or 0) means the component's preferred size.
 */
public class XYConstraints {
	int x, y, width, height;

	public XYConstraints(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
