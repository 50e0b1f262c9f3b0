/*
 * Takes a serializable snapshot of a tree of split views. Leaf snapshots record a view's center,
 * zoom and rotation. Inner snapshots record the split direction, the split position and two child
 * snapshots. The SplitTreeNode constructor builds the snapshot recursively. restore replays it
 * top-down: it splits each target node's view and recurses into the children that the split
 * returns, so every node passed to restore must hold a view. dump prints the same tree for
 * inspection.
 */
package tallaVan.e2;

import jApp.Point2d;

import tallaVan.DraftView;
import tallaVan.SplitTreeNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ViewState implements Serializable 
{ 
	static final long serialVersionUID = 1L;

	private Point2d viewCenter; 
	private double viewZoom; 
	private double viewRotation; 
	private boolean horizontal; 
	private int splitAt; 
	private ViewState left; 
	private ViewState right; 
	/**
	 * True for leaf snapshots; when false, horizontal, splitAt, left and right describe the split
	 * instead.
	 */
	private boolean isViewState; 

	public ViewState(Point2d center, double zoom, double rotation, boolean horizontal, int splitAt, ViewState left, ViewState right, boolean isViewState) 
	{ 
		viewCenter = center!=null ? new Point2d(center) : null;

		viewZoom = zoom; 
		viewRotation= rotation; 
		this.horizontal = horizontal; 
		this.splitAt = splitAt; 
		this.left = left; 
		this.right = right; 
		this.isViewState = isViewState; 
	}

	public ViewState(SplitTreeNode node) 
	{ 
		DraftView v = node.getView();
		
		// A node without a view is treated as a split node, so it must have both children.
		if(v==null)
		{ 
			horizontal = node.isHorizontal(); 
			// The split position is the left child's size along the split direction.
			splitAt = node.getLeft().getSize(horizontal);
			left = new ViewState(node.getLeft()); 
			right = new ViewState(node.getRight()); 
		}
		else 
		{ 
			viewCenter = v.getCenter(); 
			viewZoom = v.getZoom(); 
			viewRotation = v.getRotation();
			isViewState = true; 
		} 
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
	}
	
	public void restore(SplitTreeNode node) 
	{ 
		if(isViewState) 
			node.getView().setView(viewCenter, viewZoom, viewRotation);
		else 
		{ 
			// split returns the node whose new children receive the left and right subtrees, in
			// that order.
			SplitTreeNode splitNode = node.getView().split(horizontal, splitAt);
			left.restore(splitNode.getLeft()); 
			right.restore(splitNode.getRight()); 
		} 
	}

	public void dump(int depth) 
	{ 
		// Indents one tab per depth level, so children print one tab deeper than their parent.
		for(int ii = 0;ii<depth;ii++) System.out.print("\t"); 
		if(!isViewState) 
		{ 
			System.out.println("SPLIT " + (horizontal?"HORIZONTAL":"VERITACAL" ) + " AT " + splitAt); 
			left.dump(depth+1); 
			right.dump(depth+1); 
		} 
		else 
			System.out.println("VIEW " + viewCenter + " " + viewZoom + " " + viewRotation); 
	} 
}
