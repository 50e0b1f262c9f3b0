/*
 * Records a view's centre, zoom and rotation, a split orientation and position, and optional left
 * and right child states. It converts the whole tree depth-first into tallaVan.e2.ViewState.
 */
package tallaVan.elements;

import jApp.Point2d;

import java.io.Serializable;

public class ViewState implements Serializable {
	static final long serialVersionUID = (long) 1;

	private Point2d		viewCenter;
	private double		viewZoom;
	private double		viewRotation;
	private boolean		horizontal;
	private int			splitAt;
	private ViewState	left;
	private ViewState	right;
	private boolean		isViewState;

	public tallaVan.e2.ViewState convertToNewElements() {
		// Both children convert before the parent, and null children stay null, so a state without
		// children converts with no recursion.
		tallaVan.e2.ViewState vleft = left != null ? left.convertToNewElements() : null;
		tallaVan.e2.ViewState vright = right != null ? right.convertToNewElements() : null;
		return new tallaVan.e2.ViewState(viewCenter, viewZoom, viewRotation, horizontal, splitAt, vleft, vright, isViewState);
	}
}
