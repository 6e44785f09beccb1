/*
 * Places each component at its XYConstraints position offset by the container's insets, using the
 * preferred size wherever a width or height is not positive; components added without constraints
 * sit at the origin, and minimum size equals preferred size.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for JBuilder's layout library, which no registry serves: places each component at the
 * fixed position of its XYConstraints, inside the container's insets.
 */
public class XYLayout implements LayoutManager2 {
	final Map<Component, XYConstraints> constraints = new HashMap<>();

	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof XYConstraints)
			constraints.put(comp, (XYConstraints) constraint);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		for (Component comp : parent.getComponents()) {
			XYConstraints c = constraints.getOrDefault(comp, new XYConstraints(0, 0, -1, -1));
			Dimension preferred = comp.getPreferredSize();
			comp.setBounds(insets.left + c.x, insets.top + c.y, c.width > 0 ? c.width : preferred.width,
					c.height > 0 ? c.height : preferred.height);
		}
	}

	/** The extent of all components at their places. */
	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		int width = 0, height = 0;
		for (Component comp : parent.getComponents()) {
			XYConstraints c = constraints.getOrDefault(comp, new XYConstraints(0, 0, -1, -1));
			Dimension preferred = comp.getPreferredSize();
			width = Math.max(width, c.x + (c.width > 0 ? c.width : preferred.width));
			height = Math.max(height, c.y + (c.height > 0 ? c.height : preferred.height));
		}
		return new Dimension(insets.left + width + insets.right, insets.top + height + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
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

	public void invalidateLayout(Container target) {
	}
}
