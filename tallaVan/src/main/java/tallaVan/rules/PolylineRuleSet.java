/*
 * Base for rule sets that build a polyline point by point. Subclasses hold the polyline and
 * implement creating, reading, painting and ending it, and this class adds right-click End and
 * Close actions. On reactivation it feeds the polyline's last point back to the solver so drawing
 * resumes there. Both actions end the polyline, clear the solver's pending arguments and mark the
 * document changed.
 */
package tallaVan.rules;

import jApp.Application;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftArgument;
import tallaVan.RuleSet;
import tallaVan.e2.DraftShape;
import tallaVan.tallaVanDocument;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class PolylineRuleSet extends RuleSet
{
private tallaVan.tallaVanDocument document;

public abstract String getShapeName();  // eg "POLYLINE","SPLINE"

public abstract void createPolyline();
public abstract DraftShape getPolyline();             // may return null
public abstract void endPolyline(boolean close);      // must handle null poly
public abstract int getPointCount();                  // must handle null poly
public abstract Point2d getPoint(int iv);             // must handle null poly
public abstract void addPoint(Point2d pt);            // must handle null poly
public abstract void paint(Graphics2D g);             // must handle null poly


public void setTentative(boolean t) { tentative=t; }

protected boolean tentative;

//--------------------------------------------------------------------------

public void addRightClickItems(JPopupMenu menu)
  { menu.add( new JMenuItem(endPolyLineAction));
    menu.add( new JMenuItem(closePolyLineAction));
  }

//--------------------------------------------------------------------------

public void reset() { endPolyline(false); }

//--------------------------------------------------------------------------

final AbstractAction endPolyLineAction =
    new AbstractAction(Application.I18N("TALLAVAN_END")+getShapeName())
      { public void actionPerformed(ActionEvent e)
          { endPolyline(false);
            document.m_RuleSolver.clearArgs();
            document.markDirty("End Polyline");
          }
      };
/**
 * This and endPolyLineAction are field initializers that run before the constructor body, so
 * getShapeName is called before any subclass constructor and must not rely on subclass fields;
 * document is set afterwards and is read only when an action fires.
 */
final AbstractAction closePolyLineAction =
    new AbstractAction(Application.I18N("TALLAVAN_CLOSE")+getShapeName())
      { public void actionPerformed(ActionEvent e)
          { endPolyline(true);
            document.m_RuleSolver.clearArgs();
            document.markDirty("Close Polyline");
          }
      };

//--------------------------------------------------------------------------

public PolylineRuleSet(tallaVanDocument d, String shortname)
  { super(d, shortname, true);
    document=d;
  }

//--------------------------------------------------------------------------

private boolean inprogress;
public void reActivate()
  { if(inprogress) return;
    inprogress=true;
    super.reActivate();
    // continue from the last point of the current polyline
    if(getPolyline()!=null)
      { if(getPointCount()>0)
          { Point2d pt=getPoint(getPointCount()-1);
           // The last point is added as a POINT2D argument inside a change bracket, so the next
           // point entered continues from it.
           solver.beginChangeArguments();
           solver.addArg(new DraftArgument("", null, ArgTypes.POINT2D, pt, false));
           solver.endChangeArguments();
          }
      }
    inprogress=false;
  }

}
