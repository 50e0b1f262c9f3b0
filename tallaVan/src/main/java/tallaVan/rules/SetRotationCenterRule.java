/*
 * Moves the selection's rotation-centre handle to a picked point and previews its icon at the
 * cursor while picking.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftRule;
import tallaVan.commands.SelectionCommand;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class SetRotationCenterRule extends DraftRule {

	private Point2d m_Position;

	public void paint(Graphics2D g2) {
		// The icon is painted under an identity transform, so it is drawn in device space. The
		// saved transform is passed in to place it, then restored afterwards.
		AffineTransform saved = g2.getTransform();
		g2.setTransform(new AffineTransform());
		if (m_Position != null) {
			SelectionCommand.paintRotationIcon(SelectionCommand.HandleType.CENTER, m_Position, g2, saved);
		}
		g2.setTransform(saved);
	}

	public void solve(boolean first) {
		m_Position = solver.getArgPoint2d("enter rotation center");
		solver.argsDone();
		if (!first) {
			// The point is converted to user coordinates before it is stored as the centre handle.
			// Clearing it afterwards removes the preview icon.
			m_Document.m_SelectionInfo.setHandleLocation(SelectionCommand.HandleType.CENTER, m_Document.getCoordinateSystem().toUCS(m_Position));
			m_Position = null;
		}
	}

}
