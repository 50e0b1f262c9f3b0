/*
 * Takes the length from the distance between the two entered points and the direction from the
 * entered angle, so the second point only sets how long the line is.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

/**
 * draw a line from given point at given angle and length 
 */
public class LineRule2 extends InsertLineRule implements ArgTypes {
	public void solve(boolean tentative) {

		Point2d p1 = solver.getArgPoint2d("enter start point");
		Point2d p2 = solver.getArgPoint2d("end point");
		double a3 = solver.getArgAngle("line angle");
		solver.argsDone();

		double l = p1.distance(p2);
		// E.g. p1=(0,0), p2=(3,4), a3=π/2: l=5, so the end becomes (0,5).
		p2=new Point2d(p1.x+Math.cos(a3)*l,p1.y+Math.sin(a3)*l);
		newShape = new LineShape(m_Document.getLineStyle());
		((LineShape) newShape).addPoint(p1);
		((LineShape) newShape).addPoint(p2);
		insertLine(newShape, tentative);
	}

}
