/*
 * Builds a straight chamfer across the corner where two picked line segments meet. solve reads two
 * line picks, intersects the picked segments to get the corner point p, and uses selectEnd to
 * choose which end of each segment survives. It then computes the chamfer ends cp1 and cp2 with
 * one of four modes read from the fillet parameters dialog. The picked lines and the chamfer stay
 * in fields so paint can highlight them during preview. Outside preview it inserts the chamfer
 * after line1, splits both lines into segments, optionally shortens the picked segments to end at
 * cp1 and cp2, and writes them back to the document.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.RenderContext;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

//======================================================================================================================
public class ChamferRule1 extends DraftRule implements ArgTypes
{
  // working stuff
  private Point2d			cp1, cp2;
  /**
   * Picked shapes, set by solve and drawn by paint; null until the first solve.
   */
  private LineShape 	line1, line2;
  private LineShape   chamfer; // preview

  /**
   * Filled by solver.getArgLine; the pick point chooses both the segment of each line and which
   * part of a crossing segment is kept.
   */
  protected RuleArgDetails details1 = new RuleArgDetails();
  protected RuleArgDetails details2 = new RuleArgDetails();
  //--------------------------------------------------------------------------------------------------------------------
  @Override
public void paint(Graphics2D g)
  {
    // paint draws whatever the last solve stored, so the fields are checked against null before
    // the first solve.
    if (line1!=null) line1.paint(g, RenderContext.AS_HILITED, null);
    if (line2!=null) line2.paint(g, RenderContext.AS_HILITED, null);
    if (chamfer!=null) chamfer.paint(g, RenderContext.AS_HILITED, null);
  }
  //--------------------------------------------------------------------------------------------------------------------
  // picks the end of l1 that is kept when chamfering against l2
  private Point2d selectEnd(GeoMath.Line l1, GeoMath.Line l2, Point2d p, Point2d po)
  {
  	Point2d e1 = l1.getP1();
  	Point2d e2 = l1.getP2();

  	// side returns 0 for a point on l2, and the two results are compared to see whether the
  	// segment crosses l2.
  	int s1 = l2.side(e1);
  	int s2 = l2.side(e2);

    // An end lying on l2 is the corner itself, so the other end is kept.
    if (s1==0)       return e2;
    else if (s2==0)  return e1;

  	else if (s1==s2)
  	{
   	  // Both ends are on the same side, so the segment stops short of l2 and the end farther from
   	  // p is kept; with p (0,0), e1 (1,0) and e2 (5,0), e2 is returned.
   	  double d1 = p.distance(e1);
   	  double d2 = p.distance(e2);
   	  return d1>d2 ? e1 : e2;
  	}
  	else
  	{
	  	// The segment crosses l2, so the end on the same side as the pick point po is kept,
	  	// letting the user's pick choose the part of the segment that survives.
	  	int s = l2.side(po);
	  	return s==s1 ? e1 : e2;
  	}
  }
  //--------------------------------------------------------------------------------------------------------------------
  private void modeL1L2(Point2d e1, Point2d e2, Point2d p)
  {
	  // Each chamfer point is p moved toward its kept end by a vector from GeoMath.vector sized
	  // with that line's own chamfer length.
	  cp1 = p.add(GeoMath.vector(p, e1, m_Document.m_FilletParametersDialog.getChamferLength1()));
  	cp2 = p.add(GeoMath.vector(p, e2, m_Document.m_FilletParametersDialog.getChamferLength2()));
  }
  //--------------------------------------------------------------------------------------------------------------------
  private void modeAL(Point2d e1, Point2d e2, Point2d p)
  {
	  cp1 = p.add(GeoMath.vector(p, e1, m_Document.m_FilletParametersDialog.getChamferLength1()));

	  // Math.cos and Math.sin take radians, so the dialog value is used as radians.
	  double alpha = m_Document.m_FilletParametersDialog.getChamferAngle();
	  double cosa = Math.cos(alpha);
	  double sina = Math.sin(alpha);

	  Point2d v = p.substract(e1);  // vertex of triangle, with base  cp1, cp2

	  // v is rotated by the angle in both directions, giving two candidate directions for the
	  // chamfer leg that starts at cp1.
	  Point2d vv1 = new Point2d( v.x*cosa + v.y*sina, -v.x*sina + v.y*cosa);  // start adjecent leg
	  Point2d vv2 = new Point2d( v.x*cosa - v.y*sina, +v.x*sina + v.y*cosa);  // start adjecent leg

	  GeoMath.Line l2 = new GeoMath.Line(e2,p);
    Point2d vv;  // adjacent leg, starting at vertex

	  // alternative
	  GeoMath.Line l1 = new GeoMath.Line(e1,p);
	  Point2d v1 = cp1.add(vv1);
	  Point2d v2 = cp1.add(vv2);

	  // The candidate lying on the same side of line e1-p as e2 is chosen, so the leg heads toward
	  // the second line.
	  if (l1.side(v1)==l1.side(e2)) vv = v1; else vv = v2;


	  GeoMath.Line la = new GeoMath.Line(cp1,vv); // second leg

	  // cp2 is where that leg meets the second line.
	  Point2d[] rl = GeoMath.intersect(l2,la);
	  cp2 = rl[0];
  }
  //--------------------------------------------------------------------------------------------------------------------
  private void modeLA(Point2d e1, Point2d e2, Point2d p, boolean mode360)
  {
    double alpha, d1,d2, a12;

  	// a12 is the corner angle that GeoMath.angle gives for p, e1 and e2.
  	a12 = GeoMath.angle(p, e1, e2);

  	// In mode 0 alpha = (pi - a12)/2 makes both sines below equal, so d1 = d2. For example, a12 =
  	// pi/2 and l = 2 give sines of 0.707 and d1 = d2 = 1.414, and the chamfer across the right
  	// angle is 1.414 * sqrt(2) = 2 long.
  	alpha = mode360 ?   m_Document.m_FilletParametersDialog.getChamferAngle() :  (Math.PI - a12)/2.;

  	double l=m_Document.m_FilletParametersDialog.getChamferLength();

  	// qq/ww splits the chamfer length l into two parts, and each part is divided by a sine to give
  	// the distance from p along its line.
  	double qq = l * Math.sin(Math.PI/2 - alpha);
  	double ww = Math.sin(a12 + alpha - Math.PI/2) + Math.sin(Math.PI/2 - alpha);
  	d1 = qq/ww / Math.sin(Math.PI/2 - alpha);
  	d2 = (l - qq/ww)/Math.sin(a12 + alpha - Math.PI/2);

	  cp1 = p.add(GeoMath.vector(p, e1, d1));
	  cp2 = p.add(GeoMath.vector(p, e2, d2));
  }
	//--------------------------------------------------------------------------------------------------------------------
  @Override
public void solve(boolean preview)
  {
  	// get arguments
    line1 = solver.getArgLine(TANGENTTO, "pick first line", details1);
    line2 = solver.getArgLine(TANGENTTO, "second line", details2);
    solver.argsDone();

    // find edge cutted by pick point
    int i1 = line1.pickSegment(details1.point);
    int i2 = line2.pickSegment(details2.point);

    // find representation of this edge as line, for intesecting
    GeoMath.Line l1 = line1.getSegment(i1);
    GeoMath.Line l2 = line2.getSegment(i2);

    // find line intersection, will be chamfer center
    Point2d[] rl = GeoMath.intersect(l1,l2);
    // Parallel segments have no intersection, and nothing is built.
    if (rl==null) return;	// not intersecting
    Point2d p = rl[0];

    //correct L1, L2 ends relative to chamfer point
    Point2d e1 = selectEnd( l1, l2, p, details1.point);
    // The arguments are swapped so the second line's end is chosen against the first line.
    Point2d e2 = selectEnd( l2, l1, p, details2.point);

  	// Mode 0 makes a symmetric chamfer of one length, 1 uses the dialog angle with that length, 2
  	// uses the first length and an angle, and 3 uses two lengths.
  	switch (m_Document.m_FilletParametersDialog.getChamferMode())
  	{
	  	case 0 : modeLA(e1, e2, p, false);			break;  	// modeL1A
	  	case 1 : modeLA(e1, e2, p, true);				break;  	// modeA360
	  	case 2 : modeAL(e1, e2, p);							break;  //	modeAL
	  	case 3 : modeL1L2(e1, e2, p);						break; //	modeL1L2
  	}

    if (cp1==null || cp2==null) return;

    // insert new chamfer line
	 	chamfer = new LineShape(line1.getLineStyle());
    chamfer.addPoint(cp1);
    chamfer.addPoint(cp2);

    // A preview stops here, so paint shows the chamfer without the document being changed.
    if (preview) return;

    // modify doc, with one udo step
    m_Document.insertAfter(chamfer, line1, null);

    LineAssembler la = new LineAssembler();

    // disassemble returns an offset, and adding it makes i1 index the picked segment inside the
    // assembler's own segment list.
    i1 += la.disassemble(line1);

    // When both picks are on the same shape, that shape is split only once.
    if (line1!=line2) i2 += la.disassemble(line2);

		if (m_Document.m_FilletParametersDialog.getTrimFirst())
		{
		  // Trimming rewrites the picked segment to run from its kept end to its chamfer point.
		  GeoMath.Line l = la.getSegment(i1);
		  l.setP1(e1);
		  l.setP2(cp1);
		}
		if (m_Document.m_FilletParametersDialog.getTrimSecond())
		{
		  GeoMath.Line l = la.getSegment(i2);
		  l.setP1(e2);
		  l.setP2(cp2);
		}

    // The edited segments go back into the document before it is marked dirty.
    la.reassemble(m_Document);

    m_Document.markDirty("Chamfer");
   }
  //--------------------------------------------------------------------------------------------------------------------
}
//======================================================================================================================
