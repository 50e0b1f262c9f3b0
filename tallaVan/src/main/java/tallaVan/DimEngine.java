package tallaVan;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;
import jApp.Unit;

import tallaVan.e2.ArcShape;
import tallaVan.e2.Arrow;
import tallaVan.e2.CircleShape;
import tallaVan.e2.Dash;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.TextPrimitive;
import tallaVan.e2.TransformMode;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.LinkedList;
import java.util.ListIterator;

public class DimEngine {

	public static final String DIAMETER_SYMBOL = "\u00d8";
	public static final String RADIUS_SYMBOL = "R";

	/**
	 * Bit flags, combined with | into the dimFlags argument and tested with &; each constant
	 * occupies its own bit.
	 */
	public static final int DRAW_REFLINES				= (1<<0);
	public static final int FORCE_ARROWS_OUTSIDE		= (1<<1);
	public static final int FORCE_ARROWS_INSIDE			= (1<<2);
	public static final int SINGLE_ARROW				= (1<<3);
	public static final int HALF_ARROW					= (1<<4);
	public static final int INSERT_CENTERMARK			= (1<<5);
	public static final int SHOW_DIAMETER_SYMBOL		= (1<<6);

	protected static void debugCircle(ShapeGroup g, Point2d p, double r, Transform2d tr) {
		CircleShape c = new CircleShape(new LineStyle(""));
		c.set(new Point2d(p.x, p.y), new Point2d(p.x, p.y + r));
		c.transform(tr, TransformMode.POSITION_ONLY, true, false);
		g.add(c);
	}

	protected static void debugLine(ShapeGroup g, double x1, double y1, double x2, double y2, Transform2d tr){
		LineShape l = new LineShape(new LineStyle(""));
		l.addPoint(new Point2d(x1,y1));
		l.addPoint(new Point2d(x2,y2));
		l.transform(tr, TransformMode.POSITION_ONLY, true, false);
		g.add(l);
	}

	protected static void debugBox(ShapeGroup g, double x1, double y1, double x2, double y2, Transform2d transform2d) {
		debugLine(g, x1, y1, x2, y1, transform2d);
		debugLine(g, x2, y1, x2, y2, transform2d);
		debugLine(g, x2, y2, x1, y2, transform2d);
		debugLine(g, x1, y2, x1, y1, transform2d);
	}

	/**
	 * Returns an arrowhead sized from the dimension settings, or a Dash when arrows are turned
	 * off, so callers always get a non-null end marker.
	 */
	protected static Arrow createArrow(tallaVanDocument d) {
		if (d.m_DimParametersDialog.getUseArrows()) {
			return new Arrow(d.m_DimParametersDialog.getArrowLength(),
					d.m_DimParametersDialog.getArrowWidth());
		} else {
			return new Dash(d.m_DimParametersDialog.getDashSize(), 0);
		}
	}

	protected static LineShape createRefLine(tallaVanDocument d, Point2d p1, Point2d p2) {
		LineShape c = new LineShape(d.m_DimParametersDialog.getRefLineStyle());
		GeoMath.Line l = new GeoMath.Line(p1, p2);
		// The line is trimmed by the gap at its first end and lengthened by the extension at its
		// second end, which is the negated argument.
		l.shorten(d.m_DimParametersDialog.getRefGap(), -d.m_DimParametersDialog.getRefExtend());
		c.addPoint(l.getP1());
		c.addPoint(l.getP2());
		return c;
	}

	/**
	 * Draws a radial reference line along the given angle, from the distance of p out to the
	 * dimension radius, so it runs from the measured point to the arc.
	 */
	static void createRefLine(tallaVanDocument d, ShapeGroup g, Point2d center, Point2d p, double radius, double angle) {
		g.add(createRefLine(
				d,
				center.add(GeoMath.vector(angle, center.distance(p))),
				center.add(GeoMath.vector(angle, radius)))
						  );
	}

	static void createDimLine(tallaVanDocument d, ShapeGroup g, Point2d center, double radius, double startAngle, double delta, Arrow arrow1, Arrow arrow2)
	{
		ArcShape c = new ArcShape(d.m_DimParametersDialog.getDimLineStyle());
		c.set(center, radius, startAngle, delta);
		c.setArrow1(arrow1);
		c.setArrow2(arrow2);
		g.add(c);
	}

	static double getTextAngle(tallaVanDocument d, double alpha) {
		double rotation = d.m_DimParametersDialog.getTextAngle();
		double angle = 0.0;
		if (d.m_DimParametersDialog.getAlignText()) {
			angle = alpha;
		}

		// correct unwanted rotations. A text always reads from left to right.
		// A text which is rotated 180 degree reads from right to left
		// wrong result                          correct result
		//
		//        buT                                 DOG
		//        o|g  (270 degrees)                  |o   (90 degrees)
		//        d|o                                 |b
		//         G                                  |u
		//                                            tG
		for (; angle >  Math.PI/2; angle -= Math.PI);
		// Together with the loop above, this folds the aligned angle into [-PI/2, PI/2]: 3*PI/2
		// becomes PI/2 and -2*PI/3 becomes PI/3. The user rotation is added after folding, so the
		// result itself is not folded.
		for (; angle < -Math.PI/2; angle += Math.PI);

		return angle + rotation;
	}

	/**
	 * Appends one text to texts and returns it. When altFmt is not null, the same value is
	 * appended in brackets in the alternate unit and pattern.
	 */
	public static TextPrimitive createText(tallaVanDocument d, LinkedList texts, Point2d pos, String prefix, double value, DimFormat fmt, DimFormat altFmt) {
		TextPrimitive t = new TextPrimitive(pos);
		String      textFontName = d.m_DimParametersDialog.getTextFont();
		double      textSize     = d.m_DimParametersDialog.getTextSize();
		Format      formatter     =  new DecimalFormat((String)fmt.formatPattern.getValue());
		Unit        unit         =  Unit.getUnit((String)fmt.units.getValue());
		boolean     showUnits    = fmt.showUnits.booleanValue();

		double displayValue = unit.convertTo(value);

		String text = prefix + formatter.format(new Double(displayValue));
		if (showUnits)	text += unit.getName();
		t.insertString(text, textFontName, (int)textSize);
		if (altFmt != null) {
			formatter     =  new DecimalFormat((String)altFmt.formatPattern.getValue());
			unit         =  Unit.getUnit((String)altFmt.units.getValue());
			showUnits    = altFmt.showUnits.booleanValue();
			displayValue = unit.convertTo(value);
			text = " [" + formatter.format(new Double(displayValue));
			if (showUnits)	text += unit.getName();
			text += "]";
			t.insertString(text, textFontName, (int)textSize);
		}
		t.recalcSize(true);
		texts.add(t);
		return t;
	}

	public static Point2d createTexts(tallaVanDocument d, LinkedList texts, String prefix, double value, VarianceMode vm, DimFormat fmt, DimFormat altFmt)
	{
		double textGap = d.m_DimParametersDialog.getTextGap();
		try	{
			double minusV = vm.minusVariance.doubleValue();
			double plusV = vm.plusVariance.doubleValue();
			double boxWidth = 0;

			switch (vm.varianceMode.intValue()) {
			case 1:
			case 2:
				TextPrimitive t = createText(d, texts, new Point2d(0,0), prefix, value, fmt, altFmt);
				boxWidth = t.getWidth() + textGap;
				// Mode 2 always places the variances one above the other. Otherwise they are shown
				// as a single "±" text only when plus equals the magnitude of minus, e.g. +0.1 and
				// -0.1.
				boolean boxIsSymetric = plusV == Math.abs(minusV) &&
						vm.varianceMode.intValue() != 2;
				// asymmetric variances are placed above and below each other beside the
				// dimension text, symmetric ones as a single "+/-" text
				if (!boxIsSymetric) {
					double h    = t.getBaseLine();
					// The upper and lower variance lines sit half a text height above and below
					// the main baseline.
					double hmin = -h * 0.5;
					double hpls =  h * 0.5;
					createText(d, texts, new Point2d(boxWidth, hmin), "-", -minusV, fmt, altFmt);
					createText(d, texts, new Point2d(boxWidth, hpls), "+", plusV,  fmt, altFmt);
				} else {
					createText(d, texts, new Point2d(boxWidth, 0), "\u00B1", plusV, fmt, altFmt);
				}
				break;

			case 3:
				// Mode 3 shows the two limits, value+minusV and value+plusV, joined by "-" rather
				// than the nominal value.
				TextPrimitive mainValue = createText(d, texts, new Point2d(0,0), prefix,
						value + minusV, fmt, altFmt);
				boxWidth = mainValue.getWidth();
				t = createText(d, texts, new Point2d(boxWidth,0), "-",
						value + plusV, fmt, altFmt);
				break;

			default:
				mainValue = createText(d, texts, new Point2d(0,0), prefix, value, fmt, altFmt);
				boxWidth = mainValue.getWidth();
				break;
			}
		} catch(Exception e) {
			// A formatting error is only printed. The layout below still runs on whatever texts
			// were created before the failure.
			e.printStackTrace();
			System.out.println("Attempt to format dimension text resulted in " + e);
		}

		// correct y-position and recalc size, if we have texts at more than one line
		// (e.g. +-Variance and symmetric +/- line)
		double lx1 = Double.MAX_VALUE;
		double ly1 = Double.MAX_VALUE;
		double lx2 = -Double.MAX_VALUE;
		double ly2 = -Double.MAX_VALUE;
		ListIterator it = texts.listIterator();
		while (it.hasNext()) {
			TextPrimitive txt = (TextPrimitive) it.next();
			Point2d txtPos = txt.getPosition();
			Point2d p1 = new Point2d(txtPos.x, txtPos.y - txt.getBaseLine());
			Point2d p2 = new Point2d(txtPos.x + txt.getWidth(), txtPos.y);
			lx1 = Math.min(lx1, p1.x);
			ly1 = Math.min(ly1, p1.y);
			lx2 = Math.max(lx2, p2.x);
			ly2 = Math.max(ly2, p2.y);
		}
		lx1 -= textGap; // give  border around text in size of textGap
		lx2 += textGap;
		// the vertical gap is added back, so there is no vertical border
		double cor_y = textGap;
		// The gap is subtracted and then added back through cor_y, so ly1 is unchanged and only x
		// gets a border.
		ly1 = ly1 - textGap + cor_y;

		// From here on lx2 and ly2 hold the width and height of the box, not its corner.
		lx2 -= lx1;
		ly2 -= ly1;
		lx2 += 1; // add 1 additional margin
		ly2 += 1;
		// insertTexts should return a rectangle. only the origin should be changed later
		// so it does not work to move the complete rect and the texts in the same loop
		Transform2d transform = TransformFactory.getTranslateInstance(
				-0.5 * lx2 - lx1, -0.5 * ly2 - ly1); // move origin to intended location
		it = texts.listIterator();
		while (it.hasNext()) {
			TextPrimitive txt = (TextPrimitive) it.next();
			txt.transform(transform, TransformMode.POSITION_ONLY, true, false);
		}

		// The returned point is the (width, height) of the text box, not a position.
		return new Point2d(lx2, ly2);
	}

	public static void insertTexts(Transform2d offset, ShapeGroup g, LinkedList texts) {
		ListIterator it = texts.listIterator();
		while (it.hasNext()) {
			TextPrimitive txt = (TextPrimitive) it.next();
			txt.transform(offset, TransformMode.POSITION_ONLY, true, false);
			g.add(txt);
		}
	}

	protected static LineShape createDimLine(tallaVanDocument d, Point2d p1, Point2d p2, Arrow arrow1, Arrow arrow2) {
		LineShape l = new LineShape(d.m_DimParametersDialog.getDimLineStyle());
		l.addPoint(p1);
		l.addPoint(p2);
		l.setArrow1(arrow1);
		l.setArrow2(arrow2);
		return l;
	}

	public static ShapeGroup createLenDim(tallaVanDocument d, Point2d p1, Point2d p2, Point2d sp) {
		GeoMath.Line refLine = new GeoMath.Line(p1, p2);
		GeoMath.Line refPerpLine = new GeoMath.Line(refLine, sp);
		Point2d[] ar = GeoMath.intersect(refLine, refPerpLine);
		// No perpendicular base is found, for instance when p1 equals p2; no dimension is built.
		if ((ar == null) || (ar.length < 1)) {
			return null;
		}
		Point2d cp1 = ar[0]; // perpendicular base is on refLine
		Point2d dv = p2.substract(p1); // dimensionVector
		GeoMath.Line dimLine = new GeoMath.Line(sp, dv.x, dv.y);
		GeoMath.Line tstLine = new GeoMath.Line(dimLine, p1);
		ar = GeoMath.intersect(tstLine, dimLine);
		if ((ar == null) || (ar.length < 1)) {
			return null;
		}
		Point2d cp2 = ar[0];
		double length = cp2.distance(sp);
		LinkedList texts = new LinkedList();
		// The group is created with sp and p1 as its points; the text list is replaced afterwards.
		texts.add(sp);
		texts.add(p1);
		ShapeGroup g = new ShapeGroup(texts);
		g.add(createDimLine(d, cp1, p1, createArrow(d), null));
		g.add(createRefLine(d, sp, cp1));
		texts = new LinkedList();
		double scale    = d.getCoordinateSystem().getScale();
		DimFormat fmt    = d.m_DimParametersDialog.getLengthFormat();
		DimFormat altFmt = d.m_DimParametersDialog.getAlternateFormat();
		Point2d textRect = createTexts(d, texts, "", length / scale,
				d.m_DimParametersDialog.getVarianceMode(),
				fmt, altFmt);
		double textHeight = textRect.x;
		double alpha = GeoMath.angle(p1, p2);
		if (Double.isNaN(alpha) || Double.isInfinite(alpha)) {
			return null;
		}
		alpha += Math.PI / 2.0;
		// An angle below -3*PI/4 or above PI/4 is turned by half a turn to keep the text's
		// orientation inside that window.
		if (alpha < -3.0 * Math.PI / 4.0) {
			alpha += Math.PI;
		}
		if (alpha >        Math.PI / 4.0) {
			alpha -= Math.PI;
		}
		double textGap = d.m_DimParametersDialog.getTextGap();
		Transform2d offset = new Transform2d();
		offset.preConcatenate(Transform2d.getRotateInstance(alpha));
		offset.preConcatenate(Transform2d.getTranslateInstance(cp1.x, cp1.y));

		Point2d refDimOffset = cp1.substract(sp);
		// The text is pushed beyond cp1, away from sp, by half its extent plus the text gap.
		Point2d aTextPos = GeoMath.unitVector(refDimOffset).scale(textHeight / 2.0 + textGap);
		offset.preConcatenate(Transform2d.getTranslateInstance(aTextPos.x, aTextPos.y));
		insertTexts(offset, g, texts);
		return g;
	}

	public static ShapeGroup createLenDim(tallaVanDocument d, Point2d p1, Point2d p2, Point2d loc, Point2d snapPoint1, Point2d textPosition) {
		return createLenDim(d, p1, p2, loc, snapPoint1, textPosition, p1.distance(p2), "", 0);
	}

	public static ShapeGroup createDiameterDim(tallaVanDocument d, Point2d p1, Point2d p2, Point2d loc, Point2d snapPoint1, Point2d textPosition) {
		int dimFlags = d.m_DimParametersDialog.getDiameterMode();
		String text = "";
		if ((dimFlags & SHOW_DIAMETER_SYMBOL) != 0) {
			text = DIAMETER_SYMBOL;
		}
		return createLenDim(d, p1, p2, loc, snapPoint1, textPosition, p1.distance(p2), text, dimFlags);
	}

	public static ShapeGroup createRadiusDim(tallaVanDocument d, Point2d p1, Point2d p2, Point2d loc, Point2d snapPoint1, Point2d textPosition) {
		int dimFlags = d.m_DimParametersDialog.getDiameterMode();
		String text = "";
		if ((dimFlags & SHOW_DIAMETER_SYMBOL) != 0) {
			text = RADIUS_SYMBOL;
		}
		return createLenDim(d, p1, p2, loc, snapPoint1, textPosition, p1.distance(p2) / 2.0, text, dimFlags);
	}

	/**
	 * @param d = document
	 * @param p1 = first end of the dimension-line
	 * @param p2 = second end of the dimension-line
	 * @param loc = start of the first ref-line
	 * @param dimLineLoc = start of the second ref-line
	 * @param textPosition = decides which end is the nearer one
	 * @param realDimension = value to display
	 * @param textPrefix = text in front of the value
	 * @param dimFlags = combination of the flag constants
	 */
	public static ShapeGroup createLenDim(tallaVanDocument d, Point2d p1, Point2d p2,
			Point2d loc, Point2d dimLineLoc, Point2d textPosition, double realDimension, String textPrefix, int dimFlags) {
		LinkedList texts = new LinkedList();
		texts.add(loc);
		texts.add(dimLineLoc);
		ShapeGroup g = new ShapeGroup(texts);
		texts = new LinkedList();
		double scale = d.getCoordinateSystem().getScale();

		DimFormat fmt    = d.m_DimParametersDialog.getLengthFormat();
		DimFormat altFmt = d.m_DimParametersDialog.getAlternateFormat();
		Point2d dimTextSize = createTexts(d, texts, textPrefix, realDimension / scale,
				d.m_DimParametersDialog.getVarianceMode(),
				fmt, altFmt);
		double textWidth  = dimTextSize.x;
		double textHeight = dimTextSize.y;
		double dimTextOffset = d.m_DimParametersDialog.getTextOffset();
		// text in centered Dimension-Line. During transformation the text should rotate around
		// it's middle.
		double x       = (p1.x + p2.x) * 0.5;
		double y       = (p1.y + p2.y) * 0.5;
		double alpha   = GeoMath.angle(p1, p2);
		if (Double.isNaN(alpha) || Double.isInfinite(alpha)) {
			return null;
		}
		// the following corrections make a text readable when it is rotated in and
		// aligned to a dimension. However, the orientation is fixed, and our dimension
		// can rotate always aligned from "startOfLength" to "endOfLength (p1->p2)".
		//
		// the target is, that the text is always readable from the bottom or right
		double textAlpha = getTextAngle(d, alpha);

		Transform2d transform = new Transform2d();
		// This comes down to rotate(-textAlpha). The frame is therefore aligned with the text, not
		// with p1->p2, and dp1/dp2 are measured around the midpoint in that frame.
		transform.rotate(-alpha -(textAlpha-alpha));
		transform.translate(-x, -y);
		Transform2d inverse = transform.getInverse();

		Point2d dp1 = transform.transform(p1, null); // dimension-points by transformation
		Point2d dp2 = transform.transform(p2, null); // distance between p1 and p2 should keep

		// dp1 and dp2 are relative to the dimension-middle

		// edge-points of text
		double halfTextWidth  = textWidth  * 0.5;
		double halfTextHeight = textHeight * 0.5;
		Point2d textBoxMin = new Point2d(-halfTextWidth, -halfTextHeight);
		Point2d textBoxMax = new Point2d( halfTextWidth,  halfTextHeight);

		GeoMath.Clipper textBox = new GeoMath.Clipper(textBoxMin.x, textBoxMin.y, textBoxMax.x, textBoxMax.y);
		// offset of the text from the dimension-middle
		Point2d textFit1 = new Point2d();
		// sectPoints are the points where the segment dp1-dp2 enters and leaves the centred text
		// box. With null, nothing but the bare group is returned.
		Point2d[] sectPoints = textBox.clip(dp1, dp2);
		if (sectPoints == null) {
			// no intersection: only the group with its points is returned
		} else {
			double lineLength = 0;
			Point2d nearestP = null;
			Point2d farestP = null;
			Point2d dp1AtArrows = null;
			Point2d dp2AtArrows = null;
			boolean withSpaceForArrow = true;
			// is there enough space (more than the arrow length) to place the arrows
			// between the dimension-points and the text?

			double distP1Textbox = dp1.distance(sectPoints[0]);
			double minArrowDist = d.m_DimParametersDialog.getArrowSaftLength();
			// Arrows stay between the points and the text only if dp1 is more than one arrow shaft
			// away from the box. The flags then override this, and FORCE_ARROWS_OUTSIDE wins if
			// both are set.
			withSpaceForArrow = (distP1Textbox > minArrowDist);
			if ((dimFlags & FORCE_ARROWS_INSIDE) != 0)  withSpaceForArrow = true;
			if ((dimFlags & FORCE_ARROWS_OUTSIDE) != 0) withSpaceForArrow = false;

			if (withSpaceForArrow) {
				// dimension lines end at the textbox
				dp1AtArrows = sectPoints[0];
				dp2AtArrows = sectPoints[1];
			} else {
				// arrows are placed outside of the dimension-points
				dp1AtArrows = GeoMath.movePoint(dp1, dp2, -minArrowDist);
				dp2AtArrows = GeoMath.movePoint(dp2, dp1, -minArrowDist);
				if (Double.isNaN(dp1AtArrows.x)) { // e.g. if dp1 and dp2 are at same location. avoid nan-problems
					dp1AtArrows = null;
				}
				// if dp1 lies inside the textbox or arrows are forced outside,
				// move the text beside the nearer dimension-point
				if ((textBox.outside(dp1.x, dp1.y,0) == 0) ||
						((dimFlags & FORCE_ARROWS_OUTSIDE) != 0) ) {
					GeoMath.Line tstLine = new GeoMath.Line(dp1, dp2);
					// Extending both ends by 1000 times the length makes the clip behave like the
					// infinite line, so the text width along it is found even when the segment is
					// short.
					double f = tstLine.length() * 1000;
					tstLine.shorten(-f, -f);
					sectPoints = textBox.clip(tstLine);
					if (sectPoints != null) {
						Point2d p = transform.transform(textPosition, null);
						double t1 = dp1.distance(p);
						double t2 = dp2.distance(p);
						if (t1 < t2) {
							nearestP = dp1;
							farestP  = dp2;
						} else {
							nearestP = dp2;
							farestP  = dp1;
						}
						// This is the distance from the dimension middle (the origin of this
						// frame) to the point one shaft length beyond the nearer dimension point.
						double distP1Arrow = new Point2d().distance(GeoMath.movePoint(nearestP, farestP, -minArrowDist));
						// calculate size of line
						lineLength = sectPoints[0].distance(sectPoints[1]);
						// move the text from the middle of the dimension towards the nearer dimpoint
						p = new Point2d((dp1.x + dp2.x) * 0.5, (dp1.y + dp2.y) * 0.5);
						// The text centre moves from the middle towards the nearer point by half
						// the text length plus that distance. It ends up just outside the arrow on
						// that side.
						textFit1 = GeoMath.movePoint(p, nearestP, lineLength * 0.5 +
								distP1Arrow);
					}
				}
			}
			// The text is lowered by the text offset, and textBox2 is the box moved by the same
			// amount, so later clip tests use the text's final place.
			textFit1.y -= dimTextOffset;
			GeoMath.Clipper textBox2 = new GeoMath.Clipper(
					textBoxMin.x, textBoxMin.y-dimTextOffset,
					textBoxMax.x, textBoxMax.y-dimTextOffset);
			// lengthen the dimension line at the text side, if it then still misses the text
			if (nearestP == dp1) {
				boolean noNeedToLeftTurn = false;
				Point2d pp = GeoMath.movePoint(dp1AtArrows, dp1, -lineLength);

				if (textBox2.clip(dp1, pp) == null) {
					noNeedToLeftTurn = true;
				}
				if (noNeedToLeftTurn) {
					dp1AtArrows = pp;
				}
			}
			if (nearestP == dp2) {
				if (textBox2.clip(dp2, GeoMath.movePoint(dp2AtArrows, dp2, -lineLength)) == null) {
					if (textBox2.clip(dp2, GeoMath.movePoint(dp2AtArrows, dp2, -lineLength)) == null) {
						dp2AtArrows = GeoMath.movePoint(dp2AtArrows, dp2, -lineLength);
					}
				}
			}



			// Dimension-Straight
			// if dimensionstraight not intesect the text, create a ShapeForIt!
			boolean addTheDimensionShape = false;
			if (textBox2.clip(dp1, dp2) == null) {
				addTheDimensionShape = true;
			}
			// With a single or half arrow the straight line between the points is never drawn;
			// only the per-end lines below are.
			if ((dimFlags & (SINGLE_ARROW|HALF_ARROW)) != 0) {
				addTheDimensionShape = false;
			} else if (addTheDimensionShape) {
				LineShape dimLine = null;
				// The uninterrupted line dp1-dp2 is used when it is shorter than the
				// arrow-to-arrow span; otherwise the span between the arrow points is drawn.
				if (dp1.distance(dp2) < dp1AtArrows.distance(dp2AtArrows)) {
					// have enough space to align text/dimension in clipping
					dimLine = createDimLine(d, dp1, dp2, null, null);
				} else  {
					// need corrected dimensionline to not intersect the text
					dimLine = createDimLine(d, dp1AtArrows, dp2AtArrows, null, null);
				}
				g.add(dimLine);
				// Shapes are built in the aligned frame and mapped back to drawing coordinates
				// with the inverse.
				dimLine.transform(inverse, TransformMode.POSITION_ONLY, true, false);
			}

			// center-mark
			Point2d centerPoint = new Point2d(0.5*(loc.x+dimLineLoc.x), 0.5*(loc.y+dimLineLoc.y));
			if ((dimFlags & INSERT_CENTERMARK) != 0) {
				Point2d mark = new Point2d(d.m_DimParametersDialog.getMarkSize(), 0);
				LineShape centerCross = new LineShape(d.m_DimParametersDialog.getMarkLineStyle());
				centerCross.addPoint(centerPoint.add(mark));
				centerCross.addPoint(centerPoint.substract(mark));
				g.add(centerCross);
				// Rotating the mark vector by 90 degrees gives the second arm of the cross.
				mark = new Point2d(-mark.y, mark.x);
				centerCross = new LineShape(d.m_DimParametersDialog.getMarkLineStyle());
				centerCross.addPoint(centerPoint.add(mark));
				centerCross.addPoint(centerPoint.substract(mark));
				g.add(centerCross);
			}

			boolean addDimArrow1 = true;
			boolean addDimArrow2 = true;
			if ((dimFlags & (SINGLE_ARROW|HALF_ARROW)) != 0) {
				// only one arrow, at the dimension-point nearer to the text position
				addDimArrow2 = (p1.distance(textPosition) < p2.distance(textPosition));
				addDimArrow1 = !addDimArrow2;
			}

			if (addDimArrow2) {
				LineShape dimLine = createDimLine(d, dp1, dp1AtArrows, createArrow(d), null);
				dimLine.transform(inverse, null, true, false);
				g.add(dimLine);
				// No reference line is drawn when its start already coincides with the dimension
				// point.
				if (!loc.equals(p1)) {
					g.add(createRefLine(d, loc, p1));
				}
			}

			if (addDimArrow1) {
				LineShape dimLine = createDimLine(d, dp2, dp2AtArrows, createArrow(d), null);
				dimLine.transform(inverse, null, true, false);
				g.add(dimLine);
				if (!dimLineLoc.equals(p2)) {
					g.add(createRefLine(d, dimLineLoc, p2));
				}
			}

			// texts are added last
			Transform2d textTransform = TransformFactory.getTranslateInstance(textFit1.x, textFit1.y);
			// The text is first shifted within the aligned frame, then the inverse takes it back
			// to drawing coordinates.
			textTransform.preConcatenate(inverse);
			insertTexts(textTransform, g, texts);

		}
		return g;
	}

	public static ShapeGroup createArcDim(
			tallaVanDocument   d,
			Point2d center,
			double    startAngle,
			double    sweepAngle,
			Point2d startPointOffset,
			Point2d endPointOffset,
			Point2d textStart,
			double realDimensionLength
	) {
		double endAngle = startAngle + sweepAngle;

		LinkedList shapes = new LinkedList();
		shapes.add(center);
		shapes.add(startPointOffset);
		shapes.add(endPointOffset);
		ShapeGroup g = new ShapeGroup(shapes);

		LinkedList textShapes = new LinkedList();
		DimFormat  textFmt;
		VarianceMode vm;
		// A zero length marks an angle dimension: the magnitude of the sweep is shown, using the
		// angle format and angle variance.
		if (realDimensionLength == 0.0) {
			// if no  real length is given, it's an angle dimension
			realDimensionLength = Math.abs(sweepAngle);
			textFmt = d.m_DimParametersDialog.getAngleFormat();
			vm = d.m_DimParametersDialog.getAngleVarianceMode();
		} else {
			// Lengths are divided by the coordinate-system scale, as in the linear dimensions.
			realDimensionLength = realDimensionLength / d.getCoordinateSystem().getScale();
			textFmt = d.m_DimParametersDialog.getLengthFormat();
			vm = d.m_DimParametersDialog.getVarianceMode();
		}
		// Arc dimensions never show an alternate-unit text.
		Point2d rect = createTexts(d, textShapes, "", realDimensionLength, vm, textFmt, null);

		double textAlpha = 0.0;
		// This is the angle of the arc's middle. For example, start 0 and sweep PI/2 give PI/4.
		double startMiddleEndAngle = sweepAngle * 0.5 + startAngle;
		// 90 degree to get from tangented to normaled
		textAlpha = getTextAngle(d, -(startMiddleEndAngle) - (Math.PI / 2.0));

		double radius = center.distance(textStart);

		// transformation to get the clipping rectangle beside the middle of Dimparts
		Transform2d transform = new Transform2d();
		transform.rotate(textAlpha);
		Point2d myTextStart = new Point2d(
				center.x + Math.cos(startMiddleEndAngle) * radius,
				center.y + Math.sin(startMiddleEndAngle) * radius
				);

		transform.translate(-myTextStart.x, -myTextStart.y);

		Transform2d inverse = transform.getInverse();

		// textRectangle
		double dh = d.m_DimParametersDialog.getTextOffset();
		double halfTextWidth  = rect.x * 0.5;
		double halfTextHeight = rect.y * 0.5;
		// The clip box is moved by the text offset dh; rectToAlignedDimMiddle applies the same
		// shift when the texts are placed.
		GeoMath.Clipper textBox = new GeoMath.Clipper(-halfTextWidth, -halfTextHeight-dh, halfTextWidth, halfTextHeight-dh);

		// global points and angles in the aligned text system
		Point2d myCenter = transform.transform(center);
		Point2d myTextStartPoint = transform.transform(textStart);

		double startAngleAligned = startAngle + textAlpha;

		double endAngleAligned = startAngleAligned + sweepAngle;
		Transform2d rectToAlignedDimMiddle = new Transform2d(inverse);
		rectToAlignedDimMiddle.translate(0, -dh);

		// When the circle does not cross the text box, the whole arc is drawn with an arrow at
		// each end.
		Point2d[] arcIntersectionPoints = textBox.clip(new GeoMath.Circle(myCenter.x, myCenter.y, radius));
		if (arcIntersectionPoints==null) {
			// if dim direct inside text-rect, create complete dimension line
			createDimLine(d, g, center, radius, startAngle, sweepAngle, createArrow(d), createArrow(d));
		} else {
			double angle1, angle2;
			angle1 = GeoMath.angle(myCenter, arcIntersectionPoints[0]);
			if (Double.isNaN(angle1)) return null;
			angle2 = GeoMath.angle(myCenter, arcIntersectionPoints[1]);
			if (Double.isNaN(angle2)) return null;
			// After the swap, angle1 is the crossing nearer the start angle and angle2 the one
			// nearer the end.
			if (GeoMath.angleDistance(startAngleAligned, angle1) > GeoMath.angleDistance(startAngleAligned, angle2)) {
				double t = angle1;
				angle1 = angle2;
				angle2 = t;
			}


			double directionOfBothArcs = 1;
			if (sweepAngle<0) {
				directionOfBothArcs = -1;
			}

			double aSAngleDifference = 0;
			double aEAngleDifference = 0;
			double arrowSaftLength = d.m_DimParametersDialog.getArrowSaftLength();

			double sAngleDifference = 0;
			double eAngleDifference = 0;
			// This is the angular span hidden by the text, measured in the sweep's direction.
			double angleToDo = GeoMath.arcAngle(angle1, angle2, sweepAngle > 0);
			if (Math.abs(angleToDo)>=Math.abs(sweepAngle)) {
				// the text covers the whole arc: short dims with outside arrows, text moved beside
				sAngleDifference = -directionOfBothArcs * arrowSaftLength / radius;
				eAngleDifference = directionOfBothArcs * arrowSaftLength / radius;

				double myTextStartAngle = GeoMath.angle(myCenter, myTextStartPoint);
				if (Double.isNaN(myTextStartAngle)) return null;
				double myTextStartAngleToAngle1 = GeoMath.angleDistance(myTextStartAngle, angle1);
				double mytextStartAngleToAngle2 = GeoMath.angleDistance(myTextStartAngle, angle2);
				double aTextAngle = 0;
				if (myTextStartAngleToAngle1 < mytextStartAngleToAngle2) {
					// The text is rotated about the centre to the side nearer textStart, past the
					// arc end by half of the sweep plus the covered span, and one shaft further.
					aTextAngle = -(sweepAngle + angleToDo) * .5 + sAngleDifference;
				} else {
					aTextAngle = (sweepAngle + angleToDo) * .5 + eAngleDifference;
				}
				Transform2d TransPos = TransformFactory.getRotateInstance(
						aTextAngle,
						myCenter);
				if (!d.m_DimParametersDialog.getAlignText()) {
					// Without aligned text, only the position from the rotation is kept, so the
					// text stays level.
					Point2d p = TransPos.transform(new Point2d(0,0));
					TransPos = TransformFactory.getTranslateInstance(p);
				}
				rectToAlignedDimMiddle.concatenate(TransPos);
			} else {
				// If either gap between an arc end and the text is shorter than a shaft, the
				// arrows go outside as above.
				if ((GeoMath.angleDistance(startAngleAligned, angle1) * radius < arrowSaftLength) ||
						(GeoMath.angleDistance(endAngleAligned,   angle2) * radius < arrowSaftLength)) {
					sAngleDifference = -directionOfBothArcs * arrowSaftLength / radius;
					eAngleDifference = directionOfBothArcs * arrowSaftLength / radius;
				} else {
					// full dim
					aSAngleDifference = GeoMath.arcAngle(startAngleAligned, angle1, sweepAngle > 0);
					// The end-side arc is measured in the opposite direction, back towards the
					// text.
					aEAngleDifference = GeoMath.arcAngle(endAngleAligned,   angle2, sweepAngle < 0);
					sAngleDifference = aSAngleDifference;
					eAngleDifference = aEAngleDifference;
				}
			}



			// insert shapes
			createDimLine(d, g, center, radius, startAngle, sAngleDifference, createArrow(d), null);
			createDimLine(d, g, center, radius, endAngle, eAngleDifference, createArrow(d), null);
		}

		createRefLine(d, g, center, startPointOffset, radius, startAngle);
		createRefLine(d, g, center, endPointOffset, radius, endAngle);
		insertTexts(rectToAlignedDimMiddle, g, textShapes);

		return g;
	}
}
