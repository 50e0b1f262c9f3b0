/*
 * A binary tree that records how views are split: leaf nodes hold a DraftView, and inner nodes
 * hold a split direction and up to two children, filled left first. getSize adds the child sizes
 * along the split direction and takes the left child's size across it. snapShotViewsArrangement
 * uses that to record each inner node's split position while printing the tree.
 */
package tallaVan;

import java.awt.Dimension;

public class SplitTreeNode
{
	private boolean horizontal;

	private int splitAt;

	private SplitTreeNode parent;

	private SplitTreeNode left;

	private SplitTreeNode right;

	private transient DraftView view;

	public DraftView getView()
	{
		return view;
	}

	public boolean isHorizontal()
	{
		return horizontal;
	}

	public SplitTreeNode(DraftView view)
	{
		this.view = view;
	}

	public SplitTreeNode(boolean horizontal, SplitTreeNode view)
	{
		this.horizontal = horizontal;
		view.parent.remove(view);
		view.parent.add(this);
	}

	public void delete()
	{
		// The sibling is lifted into the grandparent in place of the parent, so the parent must
		// itself have a parent.
		SplitTreeNode sibling = parent.getLeft() == this ? parent.getRight()
				: parent.getLeft();
		parent.parent.remove(parent);
		parent.parent.add(sibling);
	}

	public void add(SplitTreeNode view)
	{
		view.parent = this;
		if (left == null)
		{
			left = view;
		}
		else if (right == null)
		{
			right = view;
		}
		else
		{
			throw new RuntimeException("BUG");
		}
	}

	public void remove(SplitTreeNode view)
	{
		if (left == view)
		{
			left = null;
		}
		else if (right == view)
		{
			right = null;
		}
		else
		{
			throw new RuntimeException("BUG");
		}
	}

	public SplitTreeNode getLeft()
	{
		return left;
	}

	public SplitTreeNode getRight()
	{
		return right;
	}

	public int getSize(boolean width)
	{
		if (view != null)
		{
			Dimension size = view.getSize();
			return (int) (width ? size.getWidth() : size.getHeight());
		}
		else
		{
			// For example, a horizontal split of two 100x80 views has width 200 and height 80.
			if (horizontal == width) return getLeft().getSize(width) + getRight().getSize(width);
			else return getLeft().getSize(width);
		}
	}

	public void snapShotViewsArrangement(int indent)
	{
		int i = 0;
		for(i = 0; i < indent;i++)
			System.out.print("\t");
		if(view == null)
		{
			splitAt = getLeft().getSize(horizontal);
			getLeft().snapShotViewsArrangement(indent+1);
			getRight().snapShotViewsArrangement(indent+1);
			System.out.println("SPLIT " + (horizontal?"HORIZONTAL":"VERITACAL") + " AT " + splitAt);
			
		}
		else
		{
			System.out.println("VIEW " + view);
		}
		
	}
}
