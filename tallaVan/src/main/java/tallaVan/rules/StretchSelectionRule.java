/*
 * Stretches the whole selection by dragging one of its box handles to a picked point. solve
 * converts the point to user coordinates and reads the "notuniscale" and "morph" options.
 * formTransform then builds a scale about the opposite handle, or a plain move for the centre
 * handle. TransformRule stores the result for preview painting. A non-clone solve also applies it,
 * marks the document dirty, fires the select action and a selection-changed event.
 * setStretchHandle must be called before solve, because formTransform switches on m_Handle and a
 * null value throws.
 */
package tallaVan.rules;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.ArgTypes;
import tallaVan.commands.SelectionCommand.HandleType;

import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;

public class StretchSelectionRule extends TransformRule implements ArgTypes
{
  private HandleType m_Handle;

  public void setStretchHandle(HandleType handle)
  { m_Handle = handle;
  }

  /**
   * Prints the transform's type code as four hex digits, followed by the name of each
   * AffineTransform type flag whose bit is set.
   */
  private void dumpTransformType(AffineTransform t)
  { System.out.printf("TRANSFORM TYPE %04X\n", t.getType());

    if ((t.getType() & AffineTransform.TYPE_FLIP) != 0)
      System.out.print("TYPE_FLIP ");

    if ((t.getType() & AffineTransform.TYPE_GENERAL_ROTATION) != 0)
      System.out.print("TYPE_GENERAL_ROTATION ");

    if ((t.getType() & AffineTransform.TYPE_GENERAL_SCALE) != 0)
      System.out.print("TYPE_GENERAL_SCALE ");

    if ((t.getType() & AffineTransform.TYPE_UNIFORM_SCALE) != 0)
      System.out.print("TYPE_UNIFORM_SCALE ");

    if ((t.getType() & AffineTransform.TYPE_GENERAL_TRANSFORM) != 0)
      System.out.print("TYPE_GENERAL_TRANSFORM ");

    if ((t.getType() & AffineTransform.TYPE_IDENTITY) != 0)
      System.out.print("TYPE_IDENTITY ");

    if ((t.getType() & AffineTransform.TYPE_TRANSLATION) != 0)
      System.out.print("TYPE_TRANSLATION ");

    if ((t.getType() & AffineTransform.TYPE_QUADRANT_ROTATION) != 0)
      System.out.print("TYPE_QUADRANT_ROTATION ");

    System.out.println();
  }

  /**
   * Maps each edge or corner handle to the handle across the box; the centre and angle handles
   * have no opposite and throw.
   */
  private HandleType opposite(HandleType handleNo)
  {
    switch(handleNo)
    {
      case TOP:
        return HandleType.BOTTOM;

      case BOTTOM:
        return HandleType.TOP;

      case LEFT:
        return HandleType.RIGHT;

      case LEFT_TOP:
        return HandleType.RIGHT_BOTTOM;

      case LEFT_BOTTOM:
        return HandleType.RIGHT_TOP;

      case RIGHT:
        return HandleType.LEFT;

      case RIGHT_TOP:
        return HandleType.LEFT_BOTTOM;

      case RIGHT_BOTTOM:
        return HandleType.LEFT_TOP;

      case CENTER:
        throw new IllegalArgumentException();

      case START_ANGLE:
        throw new IllegalArgumentException();

      case ARC_ANGLE:
        throw new IllegalArgumentException();

      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * The opposite handle is the fixed anchor. Each scale factor is the picked point's offset from
   * the anchor divided by the selected handle's offset. For example, with the anchor at (0,0), the
   * handle at (10,5) and the pick at (20,5), sx is 2 and sy is 1.
   */
  private Transform2d formTransform(boolean uniscale, boolean reposition, HandleType handleNo, Point2d toPoint)
  { double sx = 1;
    double sy = 1;
    double oldAngle = 0;
    double newAngle = 0;
    double cx = 0;
    double cy = 0;

    HandleType opposite = null;

    switch(handleNo)
    {
      case TOP:
        opposite = HandleType.BOTTOM; break;

      case BOTTOM:
        opposite = HandleType.TOP; break;

      case LEFT:
        opposite = HandleType.RIGHT; break;

      case LEFT_TOP:
        opposite = HandleType.RIGHT_BOTTOM; break;

      case LEFT_BOTTOM:
        opposite = HandleType.RIGHT_TOP; break;

      case RIGHT:
        opposite = HandleType.LEFT; break;

      case RIGHT_TOP:
        opposite = HandleType.LEFT_BOTTOM; break;

      case RIGHT_BOTTOM:
        opposite = HandleType.LEFT_TOP; break;

      // The centre handle anchors to itself, so the offset computed below becomes a translation.
      case CENTER:
        opposite = HandleType.CENTER; break;
      default:
        throw new IllegalArgumentException();
    }

    // These locations are treated as user coordinates, because the transform subtracts them after
    // converting to UCS.
    Point2d edge = m_Document.m_SelectionInfo.getHandleLocation(opposite);
    Point2d selectedHandle = m_Document.m_SelectionInfo.getHandleLocation(handleNo);

    double selDx = toPoint.x - edge.x;
    double selDy = toPoint.y - edge.y;

    // sx and sy stay at 1 here, so the result is a plain move by the point's offset from the
    // centre handle.
    if (handleNo == HandleType.CENTER)
    { // use the translation offsets
      cx = selDx;
      cy = selDy;
      selDx = 0;
      selDy = 0;
    }
    else
    {
        // When the handle and its anchor share an x coordinate, the divisor is zero. The resulting
        // infinite or NaN factor is reset to 1, leaving that axis unscaled.
        sx = selDx / (selectedHandle.x - edge.x);

      if (Double.isInfinite(sx) || Double.isNaN(sx))
        sx = 1;

        // The same zero-divisor rule applies to y, e.g. for a side handle level with its anchor.
        sy = selDy / (selectedHandle.y - edge.y);

      if (Double.isInfinite(sy) || Double.isNaN(sy))
        sy = 1;



      // The axis with the longer drag from the anchor sets both factors, e.g. offsets (30,10) copy
      // sx into sy.
      if (uniscale)
      { // uniscale applies to all form of transform
        if (Math.abs(toPoint.x - edge.x) > Math.abs(toPoint.y - edge.y))
          sy = sx;
        else
          sx = sy;
      }
    }

    // Clamping keeps both factors at 0.01 or more, so dragging past the anchor cannot flip or
    // collapse the selection; e.g. -2 becomes 0.01.
    if (sx < 0.01)
      sx = 0.01;

    if (sy < 0.01)
      sy = 0.01;

    // preConcatenate adds each step after the earlier ones. The steps run in listed order: into
    // user coordinates, anchor to origin, scale, centre-handle translation, anchor back, and back
    // to world coordinates.
    Transform2d at = (Transform2d)Transform2d.getScaleInstance(1,1);
    at.preConcatenate(m_Document.getCoordinateSystem().getToUCSTransform());
    at.preConcatenate(Transform2d.getTranslateInstance(-edge.x, -edge.y));
    at.preConcatenate(Transform2d.getScaleInstance(sx,sy));
    at.preConcatenate(Transform2d.getTranslateInstance(cx, cy));

    at.preConcatenate(Transform2d.getTranslateInstance(edge.x, edge.y));
    at.preConcatenate(m_Document.getCoordinateSystem().getToWCSTransform());

    return at;
  }

  public void solve(boolean clone)
  {



    Point2d m_To = solver.getArgPoint2d("to point");
    solver.argsDone();
    // Converted so the point matches the user-coordinate handle locations that formTransform
    // subtracts.
    m_To = m_Document.getCoordinateSystem().toUCS(m_To);

    // Uniform scaling is the default; the "notuniscale" option turns it off.
    boolean uniform = !getOption("notuniscale", this);
    boolean reposition = getOption("morph", this);

    Transform2d transform = formTransform(uniform, reposition, m_Handle, m_To);

    if (!setTransformX(uniform, reposition, transform))
      return;

    // Only a final solve changes the shapes; previews rely on the transform stored by
    // setTransformX for painting.
    if (!clone)
    { applyTransform(false);
      m_Document.markDirty("Stretch Selection");
      m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0, null));
      m_Document.getSelection().fireSelectionChangedEvent();
    }
  }
}
