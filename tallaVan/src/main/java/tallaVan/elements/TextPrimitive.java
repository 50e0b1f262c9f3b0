/*
 * A block of styled rich text placed in the drawing by an affine transform and an anchor point.
 * Its DefaultStyledDocument is not serialized with the default fields; readObject rebuilds it from
 * RTF that follows them in the stream. recalcSize renders the document with StyledDocumentPainter
 * and uses the result to set the text size, line metrics, the maximum scaled font size and the
 * axis-aligned bounds. getTransform shifts the stored transformation by the anchor offset, and
 * every transform call goes through shapeChanged to recompute all of these values.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Transform2d;

import tallaVan.StyledDocumentPainter;
import tallaVan.tallaVanDocument;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class TextPrimitive extends DraftShape implements Serializable {
	private static final boolean		SHOW_EXTENTS		= false;
	/**
	 * Horizontal anchor values, 0 to 2.
	 */
	public static final int				LEFT				= 0;
	public static final int				CENTER				= 1;
	public static final int				RIGHT				= 2;
	/**
	 * Vertical anchor values; CAPS_CENTER is 7 although it is listed before the LAST_ entries,
	 * which are 4 to 6.
	 */
	public static final int				FIRST_ASCENDER		= 0;
	public static final int				FIRST_BASELINE		= 1;
	public static final int				FIRST_DESCENDER		= 2;
	public static final int				VERTICAL_CENTER		= 3;
	public static final int				CAPS_CENTER			= 7;
	public static final int				LAST_ASCENDER		= 4;
	public static final int				LAST_BASELINE		= 5;
	public static final int				LAST_DESCENDER		= 6;
	public static final int				LEFT_JUSTIFY		= 0;
	public static final int				CENTER_JUSTIFY		= 1;
	public static final int				RIGHT_JUSTIFY		= 2;

	static final long					serialVersionUID	= 1L;
	/**
	 * Character count kept in the stream and used to trim the document read back from RTF.
	 */
	private int							m_TextLength		= 0;
	private transient DefaultStyledDocument	m_StyledDocument;

	private Transform2d					m_Transformation	= new Transform2d();
	private double						m_BaseLine;
	private Point2d						m_Size				= new Point2d();//this is the size before transformation
	/**
	 * readObject treats a stored value of FIRST_ASCENDER (0) as the older layout and migrates it.
	 */
	private int							m_Achor				= CENTER;
	private int							m_HorizontalAnchor	= LEFT;
	private int							m_VerticalAnchor	= FIRST_BASELINE;
	private int							m_FontAnchor;
	private double						m_FirstAscent;
	private double						m_FirstDescent;
	private double						m_LastAscent;
	private double						m_LastDescent;
	private int							m_MaxFontSize;
	private int							m_Justification		= LEFT_JUSTIFY;
	private transient Area				m_Cache;
	
	private transient Shape				m_CachedBoundingBox;
	private transient Rectangle2D		m_CacheBounds;
	private static RTFEditorKit			m_EditorKit			= new RTFEditorKit();
	private static tallaVanDocument			m_Document;
	private static TextPrimitive		m_TextPrimitive;

	public TextPrimitive() {
	}
	public tallaVan.e2.TextPrimitive converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog pd) {
		return new tallaVan.e2.TextPrimitive(
			m_Transformation,
			m_StyledDocument,
			m_TextLength,
			m_HorizontalAnchor,
			m_VerticalAnchor,
			m_Justification,
			m_BaseLine,
			m_Size,
			m_Achor,
			m_FontAnchor,
			m_FirstAscent,
			m_FirstDescent,
			m_LastAscent,
			m_LastDescent,
			m_MaxFontSize);
	}
	/**
	 * Checks all six matrix entries, and any NaN or infinite value replaces the transformation
	 * with a new default Transform2d before rendering uses it.
	 */
	private void validateTransformation() {
		double[] dArray = new double[6];
		m_Transformation.getMatrix(dArray);
		for (int i = 0; i < dArray.length; i++) {
			if (Double.isInfinite(dArray[i]) || Double.isNaN(dArray[i])) {
				System.out.println("TextPrimitive had a bad transformation, resetting");
				m_Transformation = new Transform2d();
				return;
			}
		}
	}

	/**
	 * Gives the anchor offset in untransformed text space, with y measured down from the first
	 * line's ascender. For example, with a size of (100, 40), a first ascent of 12 and a last
	 * descent of 3: CENTER with FIRST_BASELINE gives (50, 12), LAST_BASELINE gives y = 37 and
	 * CAPS_CENTER gives y = 18.5.
	 */
	private Point2d getAnchor() {
		double x = 0;
		double y = 0;
		switch (m_HorizontalAnchor) {
			case LEFT :
				x += 0;
				break;
			case CENTER :
				x += m_Size.x / 2;
				break;
			case RIGHT :
				x += m_Size.x;
				break;
		}
		switch (m_VerticalAnchor) {
			case FIRST_ASCENDER :
				y += 0;
				break;
			case FIRST_BASELINE :
				y += m_FirstAscent;
				break;
			case FIRST_DESCENDER :
				y += m_FirstAscent + m_FirstDescent;
				break;
			case VERTICAL_CENTER :
				y += (m_Size.y / 2);
				break;
			case LAST_ASCENDER :
				y += (m_Size.y - m_LastDescent - m_LastAscent);
				break;
			case LAST_BASELINE :
				y += (m_Size.y - m_LastDescent);
				break;
			case LAST_DESCENDER :
				y += m_Size.y;
				break;
			case CAPS_CENTER :
				y += (m_Size.y - m_LastDescent) / 2;
				break;
		}
		return new Point2d(x, y);
	}
	/**
	 * Works on a new Transform2d built from m_Transformation and translates it by the negated
	 * anchor offset.
	 */
	public Transform2d getTransform() {
		Transform2d tp = new Transform2d(m_Transformation);
		Point2d pt = getAnchor();
		tp.translate(-pt.x, -pt.y);
		return tp;
	}
	protected void shapeChanged() {
		this.recalcSize(false);
	}
	/**
	 * Maps the vector (height, 0) and measures its length, so the untransformed height is scaled
	 * along the transformed x axis: a uniform scale of 2 with a height of 40 returns 80.
	 */
	public double getHeight() {
		return m_Transformation.transform(new Point2d(m_Size.y, 0)).substract(m_Transformation.transform(new Point2d(0, 0))).length();
	}
	public void recalcSize(boolean checkvalidate) {
		// Runs only when the shape belongs to a space or the caller forces it, as readObject does.
		if (m_Space != null || checkvalidate) {
			this.validateTransformation();
			StyledDocumentPainter sdp = new StyledDocumentPainter();
			m_Cache = sdp.render(m_StyledDocument, m_Justification, false);
			m_Size = sdp.getSize();
			Transform2d ts = this.getTransform();
			Point2d origin = ts.transform(new Point2d());
			Point2d startPoint = ts.transform(new Point2d(1.0, 0.0));
			// The length of the transformed unit x vector is the scale factor, since the
			// translations cancel in the difference. A largest font of 12 at scale 1.5 gives (int)
			// 18 + 1 = 19.
			double radiusPerValue = origin.substract(startPoint).length();
			m_MaxFontSize = ((int) ((sdp.getMaxFontSize()) * radiusPerValue)) + 1;
			// The cached bounding box is dropped here because it was built for the old size.
			m_CachedBoundingBox = null;
			m_BaseLine = sdp.getBaseLine();
			m_FirstAscent = sdp.getFirstAscent();
			m_FirstDescent = sdp.getFirstDescent();
			m_LastAscent = sdp.getLastAscent();
			m_LastDescent = sdp.getLastDescent();
			double width = m_Size.x;
			double height = m_Size.y;
			// Right-justified text spans x from -width to 0 instead of from 0 to width.
			double offset = m_Justification == RIGHT_JUSTIFY ? -width : 0;
			Point2d pt1 = ts.transform(new Point2d(offset, 0));
			Point2d pt2 = ts.transform(new Point2d(offset, height));
			Point2d pt3 = ts.transform(new Point2d(offset + width, 0));
			Point2d pt4 = ts.transform(new Point2d(offset + width, height));
			// The bounds are the extremes of the four transformed corners, so they stay correct
			// under rotation: after a 90-degree turn the width shows up in the y range.
			m_MinX = Math.min(Math.min(pt1.x, pt2.x), Math.min(pt3.x, pt4.x));
			m_MinY = Math.min(Math.min(pt1.y, pt2.y), Math.min(pt3.y, pt4.y));
			m_MaxX = Math.max(Math.max(pt1.x, pt2.x), Math.max(pt3.x, pt4.x));
			m_MaxY = Math.max(Math.max(pt1.y, pt2.y), Math.max(pt3.y, pt4.y));
		}
	}

	/**
	 * Cuts everything past length; a 12-character document with length 10 loses two characters
	 * starting at offset 10. A failure is printed and leaves the document unchanged.
	 */
	private static void trimText(StyledDocument doc, int length) {
		if (doc.getLength() > length) {
			try {
				doc.remove(length, doc.getLength() - length);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}
	/**
	 * The RTF must follow the default fields in the same stream. The old anchor mode is changed to
	 * CENTER with FIRST_BASELINE, the size is recalculated by force, and the shape is then moved
	 * by one and a half heights along its own transformed y axis. With a height of 20, the move is
	 * the image of (0, 30) minus the image of the origin.
	 */
	private void readObject(ObjectInputStream os) throws IOException, ClassNotFoundException, BadLocationException {
		os.defaultReadObject();
		m_StyledDocument = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
		m_EditorKit.read(os, m_StyledDocument, 0);
		trimText(m_StyledDocument, m_TextLength);
		if (m_Achor == FIRST_ASCENDER) {
			m_Achor = CENTER;
			m_VerticalAnchor = FIRST_BASELINE;
			this.recalcSize(true);
			double height = this.getHeight();
			Point2d trsp = m_Transformation.transform(new Point2d(0, 0));
			Point2d newTrsp = m_Transformation.transform(new Point2d(0, 3 * height / 2));
			newTrsp = newTrsp.substract(trsp);
			Transform2d tr = (Transform2d) Transform2d.getTranslateInstance(newTrsp.x, newTrsp.y);
			this.transform(tr, false);
		}
	}
	public void transform(Transform2d trans, boolean bIncludeChildren) {
		// trans is pre-concatenated onto a new Transform2d built from the current one, and
		// shapeChanged then recomputes size and bounds.
		m_Transformation = new Transform2d(m_Transformation);
		m_Transformation.preConcatenate(trans);
		shapeChanged();
	}
}
