/*
 * Runs the drafting rule engine for one document. It holds the arguments that clicks, snaps and
 * typed numbers supply, the candidate rules, and the commands and actions that drive them. Rules
 * read their inputs through the getArg family. The solver first dry-runs each rule with a catch
 * list, so that requests with no match become missing arguments instead of errors, and then solves
 * the chosen rule for real. Argument changes must sit between beginChangeArguments and
 * endChangeArguments; when the outermost bracket closes, updateArguments picks and solves the rule
 * and enables only the commands and numeric fields whose kinds are still missing. init must run
 * once after construction to build the menus, input commands, rule sets and editing actions, which
 * all share the document's selection, clipboard and shape space.
 */
package tallaVan;

import jApp.Application;
import jApp.Command;
import jApp.DocumentView;
import jApp.MenuAction;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.commands.ExtendsToCommand;
import tallaVan.commands.OrthogonalToCommand;
import tallaVan.commands.ParallelCommand;
import tallaVan.commands.PickShapeCommand;
import tallaVan.commands.SelectionCommand;
import tallaVan.commands.SnapCenterCommand;
import tallaVan.commands.SnapEndCommand;
import tallaVan.commands.SnapGridCommand;
import tallaVan.commands.SnapIntersectionCommand;
import tallaVan.commands.SnapNotCommand;
import tallaVan.commands.SnapRefCommand;
import tallaVan.commands.SnapVIntersectionCommand;
import tallaVan.commands.TangentToCommand;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.HatchedArea;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.SegmentType;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;
import tallaVan.icons.Icons;
import tallaVan.rules.AngleRule1;
import tallaVan.rules.AngleRule2;
import tallaVan.rules.AngleRule3;
import tallaVan.rules.ArcRule1;
import tallaVan.rules.ArcRule2;
import tallaVan.rules.ArcRule3;
import tallaVan.rules.ArcRule4;
import tallaVan.rules.ArcRule5;
import tallaVan.rules.ArcRule6;
import tallaVan.rules.ChamferRule1;
import tallaVan.rules.CircleRule1;
import tallaVan.rules.CircleRule2;
import tallaVan.rules.CircleRule3;
import tallaVan.rules.CircleRule4;
import tallaVan.rules.CircleRule5;
import tallaVan.rules.CircleRule6;
import tallaVan.rules.CircleRule7_1;
import tallaVan.rules.CircleRule7_2;
import tallaVan.rules.CircleRule7_3;
import tallaVan.rules.CoordinateDimRule;
import tallaVan.rules.CopyRule1;
import tallaVan.rules.DeleteArcRule;
import tallaVan.rules.DeleteCircleRule;
import tallaVan.rules.DeleteLineRule;
import tallaVan.rules.DeleteOtherRule;
import tallaVan.rules.DiameterRule1;
import tallaVan.rules.DiameterRule2;
import tallaVan.rules.DiameterRule2b;
import tallaVan.rules.DiameterRule3;
import tallaVan.rules.DiameterRule4;
import tallaVan.rules.DiameterRule5;
import tallaVan.rules.DragRule;
import tallaVan.rules.DropRule;
import tallaVan.rules.EllipseArcRule1;
import tallaVan.rules.EllipseRule1;
import tallaVan.rules.FilletRule1;
import tallaVan.rules.FilletRule2_1;
import tallaVan.rules.FilletRule2_2;
import tallaVan.rules.FilletRule3_1;
import tallaVan.rules.FilletRule3_2;
import tallaVan.rules.FilletRule3_3;
import tallaVan.rules.GuideRule1;
import tallaVan.rules.GuideRule2;
import tallaVan.rules.GuideRule3;
import tallaVan.rules.GuideRule4;
import tallaVan.rules.GuideRule5_1;
import tallaVan.rules.GuideRule5_2;
import tallaVan.rules.GuideRule6;
import tallaVan.rules.LengthRule1;
import tallaVan.rules.LengthRule2;
import tallaVan.rules.LengthRule3;
import tallaVan.rules.LengthRule4;
import tallaVan.rules.LengthRule5;
import tallaVan.rules.LineAssembler;
import tallaVan.rules.LineMirrorRule;
import tallaVan.rules.LineRule1;
import tallaVan.rules.LineRule10_1;
import tallaVan.rules.LineRule10_2;
import tallaVan.rules.LineRule2;
import tallaVan.rules.LineRule3;
import tallaVan.rules.LineRule4;
import tallaVan.rules.LineRule5_1;
import tallaVan.rules.LineRule5_2;
import tallaVan.rules.LineRule6_1;
import tallaVan.rules.LineRule6_2;
import tallaVan.rules.LineRule6_3;
import tallaVan.rules.LineRule7;
import tallaVan.rules.LineRule8;
import tallaVan.rules.MoveRule1;
import tallaVan.rules.MoveRule2;
import tallaVan.rules.OriginRule1;
import tallaVan.rules.OriginRule2;
import tallaVan.rules.PasteRule1;
import tallaVan.rules.PasteRule2;
import tallaVan.rules.PasteRule3;
import tallaVan.rules.PasteRule4;
import tallaVan.rules.PasteRule5;
import tallaVan.rules.PointMirrorRule;
import tallaVan.rules.PolygonRule;
import tallaVan.rules.PolylineRuleSet;
import tallaVan.rules.RadiusRule1;
import tallaVan.rules.RadiusRule2;
import tallaVan.rules.RadiusRule3;
import tallaVan.rules.RadiusRule4;
import tallaVan.rules.RadiusRule5;
import tallaVan.rules.RadiusRule6;
import tallaVan.rules.RectRule1;
import tallaVan.rules.RectRule2;
import tallaVan.rules.RefMarkArcnRule;
import tallaVan.rules.RefMarkDiv2;
import tallaVan.rules.RefMarkDivnRule;
import tallaVan.rules.RefMarkDivnRule2;
import tallaVan.rules.RefMarkRectRule;
import tallaVan.rules.RefMarkRule1;
import tallaVan.rules.RefMarkRule2;
import tallaVan.rules.RepoBackGroundRule;
import tallaVan.rules.RescaleRule1;
import tallaVan.rules.RescaleRule2;
import tallaVan.rules.RescaleRule3;
import tallaVan.rules.RotateRule1;
import tallaVan.rules.RotateRule2;
import tallaVan.rules.RotateSelectionRule;
import tallaVan.rules.SetGridOriginRule1;
import tallaVan.rules.SetGridOriginRule2;
import tallaVan.rules.SetRotationCenterRule;
import tallaVan.rules.SplitRule1;
import tallaVan.rules.SplitRule3_1;
import tallaVan.rules.SplitRule3_2;
import tallaVan.rules.SplitRule3_3;
import tallaVan.rules.SplitRule3_4;
import tallaVan.rules.SplitRule3_5;
import tallaVan.rules.SplitRule3_6;
import tallaVan.rules.StretchHandleRule;
import tallaVan.rules.StretchSelectionRule;
import tallaVan.rules.StretchSelectionRule2;
import tallaVan.rules.TextRule1;
import tallaVan.rules.TrimArcRule;
import tallaVan.rules.TrimCircleRule;
import tallaVan.rules.TrimLineRule;
import tallaVan.rules.VertexMinusRule;
import tallaVan.rules.VertexPlusRule;
import tallaVan.rules.VertexSplitRule;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Takes its kind constants and masks, such as POINT2D, LINE, TYPEMASK and SHAPEMASK, from
 * ArgTypes.
 */
public class DraftRuleSolver implements ArgTypes {
    boolean debug = false;
    /**
     * Alignment actions are built in init and added to m_AlignMenu; the four arrange actions below
     * go into m_ArrangeMenu.
     */
    public AbstractAction m_AlignLeftAction;
    public AbstractAction m_AlignHCenterAction;
    public AbstractAction m_AlignRightAction;
    public AbstractAction m_AlignTopAction;
    public AbstractAction m_AlignVCenterAction;
    public AbstractAction m_AlignBottomAction;
    public AbstractAction m_SendToBackAction;
    public AbstractAction m_SendBackwardAction;
    public AbstractAction m_SendForwardAction;
    public AbstractAction m_SendToFrontAction;
    /**
     * Fallback command that enableMissingArguments selects when no input command accepts a missing
     * kind; it is assigned at the very end of init.
     */
    private Command m_SelectionCommand;
    /**
     * Nesting depth of beginChangeArguments/endChangeArguments. Arguments are expected to change
     * only while it is above zero, and updateArguments runs when it drops back to zero.
     */
    private int m_ArgumentsBeingChanged;

    /**
     * Called by a rule once it has fetched all its arguments. During a dry run, when the catch
     * list is present, it throws ArgsDone to stop the rule before it acts; the generic catch
     * blocks in findMatchingRule and captureFormalArgs swallow that throw. In a real solve it only
     * records that it was called.
     */
    public void argsDone() {
        m_CatchCalled = true;
        if (m_CatchArgs != null)
            throw new ArgsDone();
    }

    /**
     * Learns a rule's formal argument list by running it once in catch mode. Each getArg call that
     * finds nothing appends a placeholder to m_CatchArgs, and those placeholders become the rule's
     * formal arguments in request order. Rules that already declare formal arguments are skipped.
     */
    private void captureFormalArgs(DraftRule rule) {
        if (rule.hasFormalArguments())
            return;
        m_CatchArgs = new LinkedList<DraftArgument>();
        try {
            // Any exception, ArgsDone included, only ends the dry run; the placeholders caught
            // before it are kept.
            rule.solve(false);
        } catch (Exception e) {
        }
        for (Iterator<DraftArgument> iter = m_CatchArgs.iterator(); iter.hasNext();) {
            DraftArgument arg = iter.next();
            rule.addFormalArg(arg);
        }
    }

    /**
     * Binds the rule to this solver and document before init, because init and the capture run
     * that follows may already call back into the solver. The rule is appended, so
     * findMatchingRule tries it after all existing rules.
     */
    public void addRule(DraftRule rule1) {
        rule1.solver = this;
        rule1.m_Document = m_Document;
        rule1.init();
        m_Rules.add(rule1);
        captureFormalArgs(rule1);
    }

    /**
     * Central lookup used by every rule. It takes the first remaining actual argument whose type
     * bits equal the requested ones and, when the request names shape bits, shares at least one of
     * them; a request without shape bits accepts any shape. The argument it finds is removed from
     * m_GetArgs, so a second request of the same kind gets the next one. When nothing matches it
     * records a placeholder and returns null in catch mode, or throws NoSuchArgument during a real
     * solve.
     */
    public final DraftArgument getArg(int kind, String name) {
        if (m_GetArgs != null) {
            for (Iterator<DraftArgument> iter = m_GetArgs.iterator(); iter.hasNext();) {
                DraftArgument argx = iter.next();
                int k = argx.getKind();
                if (((k & TYPEMASK) == (kind & TYPEMASK))
                        && (((kind & SHAPEMASK) == 0) || ((k & kind & SHAPEMASK) != 0))) {
                    // Removing and then returning at once means the iterator is never advanced
                    // after the list has changed.
                    m_GetArgs.remove(argx);
                    return argx;
                }
            }
        }
        if (m_CatchArgs != null) {
            // The placeholder carries only the name and kind; findMatchingRule reports it as a
            // missing argument.
            m_CatchArgs.add(new DraftArgument(name, null, kind, null, false));
            return null;
        }
        throw new NoSuchArgument();
    }

    public LinkedList<DraftRule> getRules() {
        return m_Rules;
    }

    public LinkedList<DraftArgument> getActualArgs() {
        return m_ActualArgs;
    }

    public LinkedList<DraftArgument> getMissingArgs() {
        return m_MissingArgs;
    }

    /**
     * Drops all actual arguments together with the typed numeric entries, so the numeric fields
     * don't keep the values of a finished step. Called outside a begin/end bracket, it first logs
     * the caller's caller (frame 3 of the stack trace) and then clears anyway.
     */
    public void clearArgs() {
        if (this.m_ArgumentsBeingChanged == 0) {
            StackTraceElement st[] = Thread.currentThread().getStackTrace();
            StackTraceElement ste = st[3];
            System.err.println("DratfRuleSolver.clearArgs BUG " + ste.getFileName() + ":"
                    + ste.getLineNumber());
        }

        m_ActualArgs.clear();
        m_NumericEntryHandler.clear();
    }

    /**
     * Appends the argument and numbers it by its 1-based position; for example, the third argument
     * gets 3. Called outside a bracket, it prints the first eight stack frames and still adds the
     * argument.
     */
    public void addActualArg(DraftArgument arg) {
        if (this.m_ArgumentsBeingChanged == 0) {
            StackTraceElement st[] = Thread.currentThread().getStackTrace();
            System.err.println("DratfRuleSolver.addActualArg BUG ");
            for (int i = 0; i < 8; i++)
                System.out.println(st[i]);
        }
        m_ActualArgs.add(arg);
        arg.setArgNo(m_ActualArgs.size());
    }

    /**
     * Removal does not renumber the arguments that remain, so their numbers may leave gaps.
     */
    public void removeActualArg(DraftArgument arg) {
        if (this.m_ArgumentsBeingChanged == 0) {
            StackTraceElement st[] = Thread.currentThread().getStackTrace();
            System.err.println("DratfRuleSolver.removeActualArg BUG ");
            for (int i = 0; i < 8; i++)
                System.out.println(st[i]);
        }
        m_ActualArgs.remove(arg);
    }

    /**
     * Returns a new list holding only the committed arguments in their original order; the input
     * list is left untouched.
     */
    public static LinkedList<DraftArgument> stripTentative(LinkedList<DraftArgument> origArgs) {
        LinkedList<DraftArgument> newList = new LinkedList();
        for (Iterator<DraftArgument> iter = origArgs.iterator(); iter.hasNext();) {
            DraftArgument a = iter.next();
            if (!a.tentative)
                newList.add(a);
        }
        return newList;
    }

    /**
     * Dry-runs every rule against a fresh copy of the actual arguments. A rule qualifies when it
     * consumed all of them. The first qualifying rule becomes the partial match, and a qualifying
     * rule that asked for nothing more becomes the full match; because the loop never stops early,
     * the last such rule in m_Rules wins. Example: with one committed point and one tentative
     * point, a rule asking for two points takes both and catches nothing, so it matches fully. A
     * rule asking for a point and a length leaves the second point unused and fails, though its
     * missing length is still recorded.
     */
    public DraftRule findMatchingRule() {
        // m_MissingArgs is cleared once and then filled by every rule, so it ends as the union of
        // what any rule still wants, repeats included.
        m_MissingArgs.clear();
        DraftRule matchingRule = null;
        m_PartialMatchingRule = null;
        for (Iterator<DraftRule> iterator = m_Rules.iterator(); iterator.hasNext();) {
            DraftRule rule = iterator.next();
            // Each rule gets its own copy, so one rule's consumption never hides arguments from
            // the next.
            m_GetArgs = (LinkedList) m_ActualArgs.clone();
            m_CatchArgs = new LinkedList<DraftArgument>();
            try {
                rule.solve(false);
            } catch (Exception e) {
            }
            for (Iterator<DraftArgument> iterator2 = m_CatchArgs.iterator(); iterator2.hasNext();) {
                DraftArgument missingArg = iterator2.next();
                m_MissingArgs.add(missingArg);
            }
            // Tentative arguments count as still missing, so enableMissingArguments keeps their
            // commands and fields enabled for the value that will replace them.
            for (Iterator<DraftArgument> iterator2 = m_ActualArgs.iterator(); iterator2.hasNext();) {
                DraftArgument arg = iterator2.next();
                if (arg.isTentative())
                    m_MissingArgs.add(arg);
            }
            // The non-empty test stops every rule from matching before any argument is given,
            // since an empty m_GetArgs would otherwise look fully consumed.
            if (m_GetArgs.isEmpty() && !m_ActualArgs.isEmpty()) {
                if (m_PartialMatchingRule == null)
                    m_PartialMatchingRule = rule;
                // A partial match has consumed everything but still wants more; paint and
                // applyLockXY fall back to it when no full match exists.
                if (m_CatchArgs.isEmpty())
                    matchingRule = rule;
            }
            // Leaving catch mode here lets getArg throw and argsDone pass through in the real
            // solve that updateArguments runs next.
            m_CatchArgs = null;
        }
        return matchingRule;
    }

    /**
     * Walks the shape space in order and, among shapes on the current layer, returns the last one
     * before the first primitive drawn in a line style other than the guide style; shapes on other
     * layers are passed over. Returns null when the layer has no shapes or its first shape is
     * already such a primitive. The hatch action inserts new areas right after the shape it
     * returns.
     */
    public DraftShape findLastGuideShape() {
        DraftShape lastShape = null;
        Layer currentLayer = m_Document.getCurrentLayer();
        for (Iterator iterator = m_Document.getShapeSpace().listIterator(); iterator.hasNext();) {
            DraftShape shape = (DraftShape) iterator.next();
            if (shape.getLayer() == currentLayer) {
                if ((shape instanceof PrimitiveShape)
                        && (((PrimitiveShape) shape).getLineStyle() != m_Document.m_GuideLine))
                    break;
                lastShape = shape;
            }
        }
        return lastShape;
    }

    /**
     * Notifies listeners one after another in registration order, on the calling thread.
     */
    public void fireChangeEvent() {
        ChangeEvent ce = new ChangeEvent(this);
        for (ListIterator<ChangeListener> listIter = m_ChangeListeners.listIterator(); listIter.hasNext();) {
            listIter.next().stateChanged(ce);
        }
    }

    /**
     * Resets a rule set only when it is newly activated, so selecting the current set again keeps
     * its progress. Every non-null set other than the select action is remembered for
     * getPreviousRuleSet, and listeners are notified even when nothing changed.
     */
    public void setActiveRuleSet(RuleSet activeRuleSet) {
        if (activeRuleSet != m_ActiveRuleSet) {
            if (activeRuleSet != null)
                activeRuleSet.reset();
        }
        m_ActiveRuleSet = activeRuleSet;
        if ((activeRuleSet != null) & (activeRuleSet != m_SelectAction))
            m_LastNotSelectRuleSet = activeRuleSet;
        fireChangeEvent();
    }

    public RuleSet getPreviousRuleSet() {
        return m_LastNotSelectRuleSet;
    }

    public RuleSet getActiveRuleSet() {
        return m_ActiveRuleSet;
    }

    public void setLastNumericField(JTextField tf) {
        this.m_LastNumericField = tf;
    }

    /**
     * Returns keyboard focus to the numeric field used last; addArg calls this after each argument
     * so typing can go on after a click.
     */
    public void refocus() {
        if (m_LastNumericField != null)
            m_LastNumericField.requestFocus();
    }

    /**
     * Fixes one coordinate for applyLockXY until unlockXY is called; lockX and lockY are the
     * one-axis forms.
     */
    public void lockXY(double d, boolean isX) {
        if (isX) {
            m_LockX = true;
            m_LockedX = d;
        } else {
            m_LockY = true;
            m_LockedY = d;
        }
    }

    public void lockX(double d) {
        m_LockX = true;
        m_LockedX = d;
    }

    public void lockY(double d) {
        m_LockY = true;
        m_LockedY = d;
    }

    public Point2d getLastPoint() {
        return lastPoint;
    }

    public void setLastPoint(Point2d p) {
        this.lastPoint = p;
    }

    /**
     * Updated by addArg, and only from committed ANGLE arguments.
     */
    public double getLastAngle() {
        return lastAngle;
    }

    /**
     * Constrains a raw pointer position. The full matching rule, or failing that the partial one,
     * may supply its own constrained point. Only when it returns null are the locked coordinates
     * applied and, with Shift held, the point moved onto the horizontal or vertical line through
     * lastPoint, whichever axis moved more.
     */
    public Point2d applyLockXY(InputEvent ie, Point2d point) {
        Point2d result = null;

        if (m_MatchingRule != null)
            result = m_MatchingRule.applyLockXY(ie, point);
        else if (m_PartialMatchingRule != null)
            result = m_PartialMatchingRule.applyLockXY(ie, point);
        if (result != null)
            return result;

        double x = point.x;
        double y = point.y;
        if (m_LockX) {
            x = m_LockedX;
        }
        if (m_LockY) {
            y = m_LockedY;
        }
        // Example: with lastPoint (0,0) and point (5,2), |dx| of 5 beats |dy| of 2, so y becomes 0
        // and the result is (5,0). A tie such as (3,3) keeps x from lastPoint and gives (0,3).
        // Shift is tested after the locks, so it works on values that are already locked.
        if (ie.isShiftDown()) {
            double dx = x - lastPoint.x;
            double dy = y - lastPoint.y;
            if (Math.abs(dx) > Math.abs(dy))
                y = lastPoint.y;
            else
                x = lastPoint.x;
        }
        return new Point2d(x, y);
    }

    /**
     * Both locks lift together; the locked values remain stored but are ignored until a new lock
     * is set.
     */
    public void unlockXY() {
        m_LockX = false;
        m_LockY = false;
    }

    /**
     * Builds the auto-click cache key as a string of class names: every rule class in m_Rules,
     * then the source command class of each committed argument. Example: rules LineRule1 and
     * LineRule2 with one committed point from SnapEndCommand give those three fully qualified
     * class names joined together. Tentative arguments are skipped, so they never change the key.
     */
    public Object calcAutoClickKey() {
        String key = "";
        for (Iterator<DraftRule> iter = getRules().iterator(); iter.hasNext();) {
            DraftRule r = iter.next();
            key += r.getClass().getName();
        }
        for (Iterator<DraftArgument> iter = getActualArgs().iterator(); iter.hasNext();) {
            DraftArgument arg = iter.next();
            if (arg.tentative)
                continue;
            Command cmd = arg.getSource();
            if (cmd != null)
                key += cmd.getClass().getName();
        }
        return key;
    }

    /**
     * Maps an argument kind to a display name. The switch handles exact plain kinds, and the bit
     * tests after it overwrite that result. Each later test wins, so a kind carrying the CIRCLE
     * bit reads as a circle even when it also has LINE or ARC bits. Kinds matched by nothing show
     * as "0x" followed by their hex value.
     */
    private String kindToString(int kind) {
        String res = "0x" + Integer.toHexString(kind);
        switch (kind) {
            case POINT2D:
                res = "Point";
                break;
            case RADIUS:
                res = Application.I18N("TALLAVAN_RADIUS");
                break;
            case DIAMETER:
                res = "Diameter";
                break;
            case LENGTH:
                res = Application.I18N("TALLAVAN_LENGTH");
                break;
            case ANGLE:
                res = "Angle";
                break;
            case DANGLE:
                res = Application.I18N("TALLAVAN_ARC_ANGLE");
                break;
            default:

        }
        if ((kind & 0xd) != 0)
            res = "Object";
        if ((kind & LINE) != 0)
            res = Application.I18N("TALLAVAN_LINE"); // $NON-NLS-1$
        if ((kind & ARC) != 0)
            res = "Arc"; // $NON-NLS-1$
        if ((kind & CIRCLE) != 0)
            res = Application.I18N("TALLAVAN_CIRCLE"); // $NON-NLS-1$
        return res;
    }

    public LinkedList<DraftCommand> getActions() {
        return m_Commands;
    }

    /**
     * Opens an argument-change bracket. Brackets nest, and only the outermost endChangeArguments
     * triggers updateArguments. A depth above ten prints a few caller frames.
     */
    public void beginChangeArguments() {
        ++m_ArgumentsBeingChanged;
        if (m_ArgumentsBeingChanged > 10) {
            StackTraceElement st[] = Thread.currentThread().getStackTrace();
            System.err.println("DratfRuleSolver.beginChangeArguments BUG ");
            System.out.println("  " + st[2]);
            System.out.println("  " + st[3]);
            System.out.println("  " + st[4]);
            System.out.println("  " + st[5]);
            System.out.println("  " + st[6]);
        }
    }

    /**
     * Rebuilds the enable table from the missing arguments: row 0 for plain kinds and rows 1 to 4
     * for line, arc, circle and other shapes, with the column set by the type bits. It then walks
     * m_Commands in order with a running OR, so once one command accepts a missing kind, every
     * command after it is enabled too. PickShapeCommand is first, so when it qualifies all
     * commands are enabled. If none qualifies, the document falls back to the selection command.
     */
    private void enableMissingArguments() {
        for (int i = 0; i < m_Enabled.length; i++) {
            for (int j = 0; j < m_Enabled[i].length; j++)
                m_Enabled[i][j] = false;
        }
        Iterator iter = getMissingArgs().iterator();
        while (iter.hasNext()) {
            Argument a = (Argument) iter.next();
            int kind = a.getKind();
            // The index must stay below 16, the second dimension of m_Enabled.
            int index = kind & TYPEMASK;
            if ((kind & SHAPEMASK) == 0) {
                m_Enabled[0][index] = true;
            }
            if ((kind & SHAPEMASK & LINE) != 0)
                m_Enabled[1][index] = true;
            if ((kind & SHAPEMASK & ARC) != 0)
                m_Enabled[2][index] = true;
            if ((kind & SHAPEMASK & CIRCLE) != 0)
                m_Enabled[3][index] = true;
            if ((kind & SHAPEMASK & OTHER) != 0)
                m_Enabled[4][index] = true;
        }
        boolean enabledObjectDone = false;
        for (Iterator<DraftCommand> iter2 = m_Commands.iterator(); iter2.hasNext();) {
            DraftCommand cmd = iter2.next();
            boolean enabledObject = getEnabled(cmd.getArgType());
            enabledObjectDone |= enabledObject;
            cmd.setEnabled(enabledObjectDone);
        }
        // The fallback switch happens only when another command is active, so the selection
        // command is not selected again on every update.
        if (!enabledObjectDone) {
            Command c = m_Document.getCommand();
            if (c != m_SelectionCommand)
                m_Document.selectCommand(m_SelectionCommand);
        }
        m_NumericEntryHandler.enableFields();
    }

    /**
     * Diagnostic dump to standard output: each rule with its formal arguments, then the missing
     * and actual argument lists.
     */
    private void printActiveRules() {
        System.out.print("RULES:  ");
        for (Iterator<DraftRule> iterator = m_Rules.iterator(); iterator.hasNext();) {
            DraftRule rule = iterator.next();
            System.out.print(rule.getClass().getSimpleName() + " ");
            System.out.print("(");
            if (rule.formalArguments != null)
                for (Argument argument : rule.formalArguments) {
                    System.out.print(argument + " ");
                }
            System.out.print(")");
        }
        System.out.println();
        System.out.print("MISSING: ");
        for (Iterator<DraftArgument> iterator3 = getMissingArgs().iterator(); iterator3.hasNext();) {
            DraftArgument arg = iterator3.next();
            System.out.print(arg + " ");
        }
        System.out.println();
        System.out.print("ACTUAL:  ");
        for (Iterator<DraftArgument> iterator3 = getActualArgs().iterator(); iterator3.hasNext();) {
            DraftArgument arg = iterator3.next();
            System.out.print(arg + " ");
        }
        System.out.println();
    }

    /**
     * Runs after every completed argument change. It finds the matching rule, restarts it only
     * when the match changed, and solves it in tentative mode whenever any actual argument is
     * tentative. It then refreshes enable states, feedback, guides and the active rule set's
     * options. A committed solve also reactivates the rule set. getActiveRuleSet must be non-null
     * when this runs.
     */
    public void updateArguments() {
        if (false)
            printActiveRules();
        DraftRule rule = findMatchingRule();
        // Options are disabled whenever the match changes, so a newly matched rule doesn't start
        // with the previous rule's options.
        if (rule != m_MatchingRule) {
            m_Document.m_OptionManager.disableOptions();
            if (rule != null)
                rule.restart();
        }
        m_MatchingRule = rule;

        boolean tentative = isTentative();

        if (m_MatchingRule != null) {
            // resetGet refills the consumable copy; without it, the rule would see whatever the
            // last dry run left in m_GetArgs.
            resetGet();
            try {
                m_MatchingRule.solve(tentative);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            m_Document.m_OptionManager.disableOptions();
        }
        // Reactivation follows only a committed solve; tentative solves leave the rule set where
        // it is.
        if ((m_MatchingRule != null) && !tentative)
            reactivateRuleset();
        enableMissingArguments();
        m_Document.updateFeedback();
        updateGuideSystem();
        getActiveRuleSet().getOptions();
    }

    /**
     * Failures in the guide refresh are printed and swallowed, so they cannot cut the argument
     * update short.
     */
    public void updateGuideSystem() {
        if (m_Document.m_GuideSystem != null)
            try {
                m_Document.m_GuideSystem.updateGuide();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Closes a bracket. An unmatched call is clamped to zero with a stack dump, and reaching zero
     * runs updateArguments, so an extra end also triggers an update.
     */
    public void endChangeArguments() {
        --m_ArgumentsBeingChanged;
        if (m_ArgumentsBeingChanged < 0) {
            m_ArgumentsBeingChanged = 0;
            StackTraceElement st[] = Thread.currentThread().getStackTrace();
            System.err.println("DratfRuleSolver.endChangeArguments BUG ");
            System.out.println("  " + st[2]);
            System.out.println("  " + st[3]);
            System.out.println("  " + st[4]);
            System.out.println("  " + st[5]);
            System.out.println("  " + st[6]);
            System.out.println("  " + st[7]);
        }
        if (m_ArgumentsBeingChanged == 0)
            updateArguments();
    }

    /**
     * Clears the active rule set's progress and reactivates it; reactivateRuleset below
     * reactivates without the reset.
     */
    public void resetRuleSet() {
        m_ActiveRuleSet.reset();
        m_ActiveRuleSet.reActivate();
    }

    public void reactivateRuleset() {
        m_ActiveRuleSet.reActivate();
    }

    /**
     * Chooses the input command for the next argument. A command remembered for the current key is
     * selected first. If the document's command is then an enabled DraftCommand it is kept;
     * otherwise the first enabled command in m_Commands fires. The enable flags are those last set
     * by enableMissingArguments, which runs in updateArguments and not here.
     */
    public void doAutoClick() {
        Object key = calcAutoClickKey();
        Object o = m_AutoClickCache.get(key);
        if (o != null) {
            m_Document.selectCommand((Command) o);
        }
        Command command = m_Document.getCommand();
        if ((command != null) && (command instanceof DraftCommand)) {
            DraftCommand cmd = (DraftCommand) command;
            if (cmd.isEnabled())
                return;
        }

        for (Iterator<DraftCommand> iter = m_Commands.iterator(); iter.hasNext();) {
            DraftCommand cmd = iter.next();
            if (cmd.isEnabled()) {
                cmd.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "")); //$NON-NLS-1$
                break;
            }

        }
    }

    /**
     * Remembers which command supplied an argument, stored under the key of the state before that
     * argument was added. doAutoClick can then pick the same command when the same rules reach the
     * same state again. Null sources are ignored, since a Hashtable rejects null values.
     */
    public void resetAutoClick(Action action) {
        if (action == null)
            return;
        Object key = calcAutoClickKey();
        m_AutoClickCache.put(key, action);
    }

    /**
     * Removes every selected shape after checking the selection's layer info. Locked shapes abort
     * with a warning, worded for hidden shapes when they are also hidden. Hidden shapes that are
     * not locked need an explicit Yes. Both aborts return to the select action. The document is
     * not marked dirty here; doDelete and doCut do that.
     */
    public void deleteSelection() {
        ShapeSelection selection = m_Document.getSelection();
        ShapeSelection.ShapeLayerInfo sli = selection.getShapeInfo();
        if (sli.getLocked()) {
            if (sli.getHidden())
                m_Document.showWarningMessage(
                        Application.I18N("TALLAVAN_WARNING_CANNOT_DELETE_HIDDEN_SHAPES"), Application.I18N("TALLAVAN_WARNING_CANNOT_DELETE_SHAPE_WT"));
            else
                m_Document.showWarningMessage(
                        Application.I18N("TALLAVAN_WARNING_CANNOT_DELETE_LOCKED_SHAPES"), Application.I18N("TALLAVAN_WARNING_CANNOT_DELETE_SHAPE_WT"));
            m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this,
                    0, ""));
            return;
        } else if (sli.getHidden()) {
            int n = m_Document.showConfirmDialog(
                    Application.I18N("TALLAVAN_CONFIRM_DELETE_HIDDEN_ELEMENTS"),
                    Application.I18N("TALLAVAN_CONFIRM_DELETE_HIDDEN_ELEMENTS_WT"),
                    JOptionPane.YES_NO_OPTION);
            // anything but "yes" cancels the deletion
            if (JOptionPane.YES_OPTION != n) {
                m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this,
                        0, ""));
                return;
            }
        }
        // The shapes are copied out first, so removing them from the document happens outside the
        // iteration over the selection.
        LinkedList deleteList = new LinkedList();
        for (Iterator iterator = selection.listIterator(); iterator.hasNext();) {
            DraftShape shape = (DraftShape) iterator.next();
            deleteList.add(shape);
        }
        for (ListIterator iterator = deleteList.listIterator(); iterator.hasNext();) {
            DraftShape shape = (DraftShape) iterator.next();
            m_Document.remove(shape);
        }
        // Clearing the selection and firing the event explicitly keeps listeners in step; the
        // regen then redraws the document without the removed shapes.
        m_Document.getSelection().clear();
        m_Document.getSelection().fireSelectionChangedEvent();
        m_Document.causeRegen();
    }

    public void addChangeListener(ChangeListener l) {
        m_ChangeListeners.add(l);
    }

    public void clearRules() {
        m_Rules.clear();
    }

    public Point2d getOrigin() {
        return m_Origin;
    }

    public void setOrigin(Point2d origin) {
        this.m_Origin = origin;
    }

    /**
     * Answers whether a kind is currently wanted. Plain kinds use row 0. A shape kind is wanted
     * when any of its shape bits has its row set for the same type bits; for example, a request
     * carrying both LINE and ARC bits is enabled when either the line row or the arc row is set.
     */
    public boolean getEnabled(int kind) {
        int index = kind & TYPEMASK;
        if ((kind & SHAPEMASK) == 0) {
            return m_Enabled[0][index];
        } else
            return (m_Enabled[1][index] && ((kind & LINE) != 0))
                    || (m_Enabled[2][index] && ((kind & ARC) != 0))
                    || (m_Enabled[3][index] && ((kind & CIRCLE) != 0))
                    || (m_Enabled[4][index] && ((kind & OTHER) != 0));
    }

    /**
     * Only stores the document and ties guide updates to changes of the active command. init must
     * run before any arguments are handled, because it creates the numeric entry handler and the
     * commands.
     */
    public DraftRuleSolver(tallaVanDocument document) {
        m_Document = document;
        ChangeListener cl = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                tallaVanDocument document = DraftRuleSolver.this.m_Document;
                if (document.m_GuideSystem != null)
                    document.m_GuideSystem.updateGuide();
            }
        };
        document.getActiveCommandVariable().addChangeListener(cl);
    }

    /**
     * Draws the shapes picked by the actual arguments highlighted, then lets the full matching
     * rule, or else the partial match, paint its own feedback on top.
     */
    public void paint(Graphics2D g, DocumentView view) {
        for (Iterator<DraftArgument> iterator = getActualArgs().iterator(); iterator.hasNext();) {
            DraftArgument argument = iterator.next();
            if (argument.value instanceof PickRecord) {
                PickRecord pickRecord = (PickRecord) argument.value;
                DraftShape st = pickRecord.pickedShape;
                if (st != null)
                    st.paint(g, RenderContext.AS_HILITED, null);
            }
        }
        if (m_MatchingRule != null) {
            m_MatchingRule.paint(g, view);
        } else if (m_PartialMatchingRule != null) {
            m_PartialMatchingRule.paint(g, view);
        }
    }

    public DraftRule getMatchinRule() {
        return m_MatchingRule;
    }

    /**
     * Drops the first tentative argument of exactly the same kind, so a new value replaces its
     * preview instead of sitting beside it. Returning right after the removal means the iterator
     * is never used on the changed list.
     */
    private void removeTentative(DraftArgument argument) {
        Iterator iterator = getActualArgs().iterator();
        while (iterator.hasNext()) {
            DraftArgument actualArg = (DraftArgument) iterator.next();
            if (actualArg.kind == argument.kind && actualArg.tentative) {
                removeActualArg(actualArg);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void removeTentativeArgs() {
        // Iterating a clone lets removeActualArg change the real list without a
        // ConcurrentModificationException.
        LinkedList<DraftArgument> actualArgsClone = (LinkedList<DraftArgument>) getActualArgs().clone();
        Iterator<DraftArgument> iterator = actualArgsClone.iterator();
        while (iterator.hasNext()) {
            DraftArgument actualArg = iterator.next();
            if (actualArg.tentative)
                removeActualArg(actualArg);
        }
    }

    /**
     * Entry point for commands and numeric fields. Kinds that are not currently wanted are dropped
     * silently. A new value replaces a tentative one of the same kind. A committed value is first
     * recorded for auto-click against the old state, then added, and doAutoClick then runs against
     * the new state. Committing also commits every earlier tentative argument and updates
     * lastPoint or lastAngle. Called outside a bracket, it logs the direct caller's file and line.
     */
    public void addArg(DraftArgument draftArgument) {
        if (m_ArgumentsBeingChanged == 0) {
            StackTraceElement st[] = Thread.currentThread().getStackTrace();
            StackTraceElement ste = st[2];
            System.err.println("DratfRuleSolver.DratfRuleSolver.addArg BUG " + ste.getFileName()
                    + ":" + ste.getLineNumber());
        }

        if (!getEnabled(draftArgument.getKind()))
            return;
        removeTentative(draftArgument);
        // The cache key must be computed before the argument is added, because the key includes
        // the sources of committed arguments.
        if (!draftArgument.tentative)
            resetAutoClick(draftArgument.getSource());
        addActualArg(draftArgument);
        if (!draftArgument.tentative)
            doAutoClick();
        // A committed argument turns every remaining tentative argument into a committed one, so a
        // preview of another kind still in the list becomes real.
        if (!draftArgument.tentative) {
            Iterator iterator = getActualArgs().iterator();
            while (iterator.hasNext()) {
                Argument argument = (Argument) iterator.next();
                argument.tentative = false;
            }
            if (draftArgument.kind == POINT2D) {
                lastPoint = (Point2d) draftArgument.getValue();
            }
            if (draftArgument.kind == ANGLE) {
                lastAngle = ((Double) draftArgument.getValue()).doubleValue();
            }
        }
        refocus();
    }


    /**
     * Refills the consumable copy that getArg draws from; it is called before a real solve so the
     * rule sees every actual argument.
     */
    public final void resetGet() {
        m_GetArgs = (LinkedList) getActualArgs().clone();
    }

    /**
     * True as soon as one actual argument is tentative; an empty list counts as not tentative.
     */
    public boolean isTentative() {
        for (Iterator<DraftArgument> iterator = getActualArgs().iterator(); iterator.hasNext();) {
            DraftArgument a = iterator.next();
            if (a.tentative)
                return true;
        }
        return false;
    }

    /**
     * Puts a transferable on the document clipboard, built by the data transfer handler with a
     * translation by minus lastPoint, so the stored coordinates are relative to lastPoint. doPaste
     * adds back the lastPoint current at paste time. Example: copying with lastPoint (10,5) stores
     * a point at (12,7) as (2,2), and pasting with lastPoint (3,4) places it at (5,6).
     */
    private void copySelection() {
        ShapeTransferHandler transferHandler = (ShapeTransferHandler) m_Document.getDataTransferHandler();
        Point2d origin = m_Document.m_RuleSolver.getLastPoint();
        Transform2d translate = TransformFactory.getTranslateInstance(-origin.x, -origin.y);
        Transferable transferable = transferHandler.createTransferable(translate);
        m_Document.getClipboard().setContents(transferable, null);
    }

    private void doCopy() {
        copySelection();
        m_Document.markDirty("Copy"); //$NON-NLS-1$
    }

    /**
     * Cut copies before it deletes, so the clipboard is filled even when deleteSelection then
     * refuses locked or hidden shapes.
     */
    private void doCut() {
        copySelection();
        deleteSelection();
        m_Document.markDirty(Application.I18N("TALLAVAN_CUT"));
    }

    /**
     * Imports the clipboard contents shifted by lastPoint, marks the document dirty and then
     * switches to the select action.
     */
    private void doPaste() {
        Point2d origin = m_Document.m_RuleSolver.getLastPoint();
        Transform2d translate = TransformFactory.getTranslateInstance(origin.x, origin.y);
        ShapeTransferHandler transferHandler = (ShapeTransferHandler) m_Document.getDataTransferHandler();
        Transferable contents = m_Document.getClipboard().getContents(null);
        transferHandler.importData(contents, translate, null);
        m_Document.markDirty("Paste"); //$NON-NLS-1$
        m_SelectAction.actionPerformed(new ActionEvent(this, 0, ""));
    }

    private void doDelete() {
        deleteSelection();
        m_Document.markDirty(Application.I18N("TALLAVAN_DELETE"));
    }

    class ExitGroupsAction extends DraftAction {
        public ExitGroupsAction(String menuName, String iconName, String acceleratorKey) {
            super(menuName, iconName, acceleratorKey);
        }
    }

    class MenuItem extends JMenuItem implements ActionListener {
        LineStyle lineStyle;

        public void actionPerformed(ActionEvent e) {
        }
    }


    /**
     * Looks up the parent group of a shape or group, starting from the root group. The group
     * actions treat a null result as "no parent".
     */
    private ShapeGroup findContainingGroup(DraftShape shape) {
        ShapeGroup topGroup = m_Document.getShapeSpace().getRootGroup();
        return topGroup.findParent(shape);
    }

    /**
     * Returns the selection's only shape when it is a group; returns null for an empty selection,
     * several shapes, or a single shape that is not a group.
     */
    private ShapeGroup findSelectedGroup() {
        ShapeSelection selection = m_Document.getSelection();
        if (selection.size() != 1)
            return null;
        DraftShape shape = (DraftShape) selection.get(0);
        if (!shape.isGroup())
            return null;
        return (ShapeGroup) shape;
    }

    /**
     * Unchecked signal thrown by argsDone to end a dry run early; the generic catch blocks around
     * rule.solve catch it.
     */
    static class ArgsDone extends RuntimeException {
    }

    /**
     * Thrown by getArg when a real solve asks for an argument that is not there; updateArguments
     * prints it.
     */
    static class NoSuchArgument extends RuntimeException {
    }

    private final double getArgDouble(int kind) {
        return getArgDouble(kind, "");
    }

    /**
     * Reads a numeric argument as a double. In catch mode a missing value comes back as 0.0, so
     * the dry run can carry on to later requests. The argument's value must be a Double.
     */
    private final double getArgDouble(int kind, String argName) {
        DraftArgument arg = getArg(kind, argName);
        if (arg != null) {
            return ((Double) arg.getValue()).doubleValue();
        } else {
            return 0.0;
        }
    }

    public final Object getArgValue(int kind, RuleArgDetails details) {
        return getArgValue(kind, "", details);
    }

    /**
     * Fetches a picked-shape argument, copies its pick details into details when details is given,
     * and returns the picked shape. The null that getArg returns in catch mode is passed straight
     * through.
     */
    public final Object getArgValue(int kind, String name, RuleArgDetails details) {
        DraftArgument arg = getArg(kind, name);
        if (arg == null)
            return null;
        fillInDetails(details, arg);
        return ((PickRecord) arg.getValue()).pickedShape;
    }

    public final double getArgLength() {
        return getArgLength("");
    }

    public final double getArgLength(String name) {
        return getArgDouble(LENGTH, name);
    }

    public final double getArgVertical() {
        return getArgVertical("");
    }

    public final double getArgVertical(String name) {
        return getArgDouble(VERTICAL, name);
    }

    public final double getArgHorizontal() {
        return getArgHorizontal("");
    }

    public final double getArgHorizontal(String name) {
        return getArgDouble(HORIZONTAL, name);
    }

    public final double getArgAngle() {
        return getArgAngle("");
    }

    public final double getArgAngle(String name) {
        return getArgDouble(ANGLE, name);
    }

    public final double getArgDeltaAngle() {
        return getArgDeltaAngle("");
    }

    public final double getArgDeltaAngle(String name) {
        return getArgDouble(DANGLE, name);
    }

    public final Point2d getArgPoint2d() {
        return getArgPoint2d("");
    }

    public final Point2d getArgPoint2d(String name) {
        DraftArgument arg = getArg(POINT2D, name);
        if (arg == null)
            return null;
        return (Point2d) arg.getValue();
    }

    public final double getArgRadius() {
        return getArgRadius("");
    }

    public final double getArgRadius(String name) {
        return getArgDouble(RADIUS, name);
    }

    public final double getArgPercentage(String name) {
        return getArgDouble(PERCENTAGE, name);
    }

    public final int getArgNumberOf() {
        return getArgNumberOf("");
    }

    public final int getArgNumberOf(String name) {
        // Rounds half up by adding 0.5 before truncating; for example, 4.6 gives 5 and 4.4 gives
        // 4.
        return (int) (getArgDouble(NUMBEROF, "") + 0.5);
    }

    /**
     * Copies the pick point, shape, layer and segment from the argument's PickRecord, plus the
     * argument's order number. Does nothing when details is null. The argument's value must be a
     * PickRecord.
     */
    private void fillInDetails(RuleArgDetails details, Argument arg) {
        if (details == null)
            return;
        PickRecord pickRecord = (PickRecord) arg.getValue();
        details.point = pickRecord.pickPoint;
        details.shape = pickRecord.pickedShape;
        details.layer = pickRecord.pickLayer;
        details.orderNo = arg.orderNo;
        details.segment = pickRecord.pickSegment;

    }

    public final LineShape getArgLine(int n, RuleArgDetails details) {
        return getArgLine(n, "", details);
    }

    /**
     * The requested kind is n + LINE, matched by getArg on its type and shape bits; the picked
     * shape is cast to LineShape.
     */
    public final LineShape getArgLine(int n, String name, RuleArgDetails details) {
        return (LineShape) this.getArgValue(n + LINE, name, details);
    }

    public final ArcShape getArgArc(int n, RuleArgDetails details) {
        return getArgArc(n, "", details);
    }

    public final ArcShape getArgArc(int n, String name, RuleArgDetails details) {
        return (ArcShape) this.getArgValue(n + ARC, name, details);
    }

    public final CircleShape getArgCircle(int n, RuleArgDetails details) {
        return getArgCircle(n, "", details);
    }

    public final CircleShape getArgCircle(int n, String name, RuleArgDetails details) {
        return (CircleShape) this.getArgValue(n + CIRCLE, name, details);
    }

    private tallaVanDocument m_Document;
    /**
     * Candidate rules, tried in list order by findMatchingRule; addRule appends to it and
     * clearRules empties it.
     */
    private LinkedList<DraftRule> m_Rules = new LinkedList();
    /**
     * Arguments given so far, committed and tentative, in the order they were entered.
     */
    private LinkedList<DraftArgument> m_ActualArgs = new LinkedList();
    /**
     * Rebuilt by each findMatchingRule run; it decides which commands and fields
     * enableMissingArguments switches on.
     */
    private LinkedList<DraftArgument> m_MissingArgs = new LinkedList();
    /**
     * Enable table with rows for plain, line, arc, circle and other kinds; columns are indexed by
     * a kind's type bits.
     */
    private boolean m_Enabled[][] = new boolean[5][16];
    private JTextField m_LastNumericField;
    public NumericEntryHandler m_NumericEntryHandler;
    /**
     * Last active rule set other than the select action, as returned by getPreviousRuleSet.
     */
    private RuleSet m_LastNotSelectRuleSet;
    private RuleSet m_ActiveRuleSet;
    /**
     * Maps calcAutoClickKey strings to the command that supplied the next argument in that state.
     */
    private Hashtable m_AutoClickCache = new Hashtable();
    private LinkedList m_ChangeListeners = new LinkedList();
    /**
     * Full match and first partial match from the last findMatchingRule; paint and applyLockXY
     * prefer the full match.
     */
    private DraftRule m_MatchingRule;
    private DraftRule m_PartialMatchingRule;
    /**
     * Consumable copy of the actual arguments that getArg removes from.
     */
    private LinkedList<DraftArgument> m_GetArgs;
    /**
     * While non-null, getArg records placeholders instead of throwing, and argsDone throws
     * ArgsDone.
     */
    private LinkedList<DraftArgument> m_CatchArgs;
    private Point2d m_Origin = new Point2d(0.0, 0.0);
    private double m_LockedX;
    private boolean m_LockX;
    private double m_LockedY;
    private boolean m_LockY;
    /**
     * Input commands in priority order; both enableMissingArguments and doAutoClick depend on this
     * order.
     */
    public LinkedList<DraftCommand> m_Commands = new LinkedList();
    boolean m_CatchCalled = false;
    public AbstractAction m_SelectAllAction;
    public DraftAction m_PolySplitAction;
    public DraftAction m_PolyPlusAction;
    public DraftAction m_PolyMinusAction;
    public DraftAction m_DeleteAction;
    public DraftAction m_DeleteAction2;
    public DraftAction m_CopyAction;
    public DraftAction m_CopyOneAction;
    public DraftAction m_CutAction;
    public Action m_CutMenuAction;
    public Action m_CopyMenuAction;
    public Action m_PasteMenuAction;
    public DraftAction m_PasteAction;
    public DraftAction m_PasteOneAction;
    public DraftAction m_PasteDropAction;
    public DraftAction m_PasteOnLineAction;
    public DraftAction m_PasteOnArcAction;
    public DraftAction m_PasteOnGridAction;
    public DraftAction m_GroupItemsAction;
    public DraftAction m_MoveToCurrentLayerAction;
    public DraftAction m_EditGroupAction;
    public DraftAction m_ExitGroupAction;
    public DraftAction m_ExitAllGroupsAction;
    public DraftAction m_UngroupItemsAction;
    public DraftAction m_StretchHandleAction;
    public DraftAction m_PointmirrorAction;
    public DraftAction m_LineMirrorAction;
    public DraftAction m_RescaleAction;
    public DraftAction textAction;
    /**
     * Select rule set. Paste, select-all and aborted deletes return to it, and it is never
     * recorded as the previous rule set.
     */
    public RuleSet m_SelectAction;
    public DraftAction m_RotateAction;
    public DraftAction originAction;
    public DraftAction m_MoveAction;
    public DragRule m_DragRule;
    public DraftAction m_DragAction;
    public RotateSelectionRule m_RotateSelectionRule;
    public DraftAction m_RotateSelectionAction;
    public StretchSelectionRule m_StretchSelectionRule;
    public DraftAction m_StretchSelectionAction;
    public SetRotationCenterRule m_SetRotationCenterRule;
    public DraftAction m_SetRotationCenterAction;
    public DraftAction m_LineAction;
    public DraftAction m_EllipseArc1Action;
    public DraftAction m_Ellipse1Action;
    public DraftAction m_Circle1Action;
    public DraftAction m_Circle2Action;
    public DraftAction m_Circle3Action;
    public DraftAction m_CircleGuide1Action;
    public DraftAction m_Circleguide2Action;
    public DraftAction m_CircleGuide3Action;
    public DraftAction m_RectangleAction;
    public DraftAction m_Arc1Action;
    public DraftAction m_Arc3Action;
    public DraftAction m_ChamferAction;
    public DraftAction m_RadiusFilletAction;
    public DraftAction m_DimensionLengthAction;
    public DraftAction m_DimensionLength2Action;
    public DraftAction m_DimensionLength3Action;
    public DraftAction m_DimensionAngleAction;
    public DraftAction m_DimensionDiameterAction1;
    public DraftAction m_DimensionDiameterAction2;
    public DraftAction m_DimensionRadiusAction1;
    public DraftAction m_DimensionRadiusAction2;
    public DraftAction m_PolygonAction;
    public DraftAction m_RefmarkAction;
    public DraftAction m_Refmarkdiv2Action;
    public DraftAction m_RefmarkdivnAction;
    public DraftAction m_RefmarkArcAction;
    public DraftAction m_RefmarkCircleAction;
    public DraftAction m_RefmarkrectAction;
    public DraftAction m_FreeguideAction;
    public DraftAction m_VerticalguideAction;
    public DraftAction m_HorizontalguideAction;
    public DraftAction m_HatchAction;
    public DraftAction m_PolylineAction1;
    public DraftAction m_SplineAction1;
    public DraftAction polylineAction2;
    public DraftAction m_TrimAction;
    public DraftAction m_SplitAction;
    public DraftAction m_RepoDrawOverAction;
    public DraftAction m_SetGridOrigin;
    public DraftArgument m_OnCrossAction;
    public Action m_ExplodeAction;
    public Action m_JoinAction;
    public DraftCommand m_NoSnapCommand;
    public DraftCommand m_SnapEndCommand;
    public DraftCommand m_SnapRefCommand;
    public DraftCommand m_SnapGridCommand;
    public DraftCommand m_SnapIntersectionCommand;
    public DraftCommand m_SnapVIntersectionCommand;
    public DraftCommand m_SnapCenterCommand;
    public DraftCommand m_SnapTangentToCommand;
    public DraftCommand m_SnapParallelCommand;
    public DraftCommand m_SnapExtendsToCommand;
    public DraftCommand m_SnapOrthogonalToCommand;
    public DraftCommand m_PickShapeCommand;
    public StretchHandleRule m_StretchHandleRule;
    public JMenu m_AlignMenu;
    public JMenu m_ArrangeMenu;
    /**
     * Last committed point; applyLockXY uses it for Shift constraints, and copy and paste use it
     * as their reference point.
     */
    private Point2d lastPoint = new Point2d();
    private double lastAngle = 0;

    /**
     * Builds, in order, the Align and Arrange menus, the numeric entry handler, the input
     * commands, the rule sets and the editing actions; m_SelectionCommand is assigned last. Must
     * run once before any argument is processed.
     */
    public void init() {
        this.m_AlignMenu = new JMenu(Application.I18N("TALLAVAN_ALIGN"));//$NON-NLS-1$
        this.m_AlignMenu.add(this.m_AlignLeftAction = new AlignAction("Left",
                AlignAction.AlignType.LEFT, m_Document));
        this.m_AlignMenu.add(this.m_AlignHCenterAction = new AlignAction(
                Application.I18N("TALLAVAN_CENTER"), AlignAction.AlignType.H_CENTER,
                m_Document));
        this.m_AlignMenu.add(this.m_AlignRightAction = new AlignAction("Right",
                AlignAction.AlignType.RIGHT, m_Document));
        this.m_AlignMenu.addSeparator();
        this.m_AlignMenu.add(this.m_AlignTopAction = new AlignAction(Application.I18N("TALLAVAN_TOP"),
                AlignAction.AlignType.TOP, m_Document));
        this.m_AlignMenu.add(this.m_AlignVCenterAction = new AlignAction("Center",
                AlignAction.AlignType.V_CENTER, m_Document));
        this.m_AlignMenu.add(this.m_AlignBottomAction = new AlignAction(Application.I18N("TALLAVAN_BOTTOM"),
                AlignAction.AlignType.BOTTOM, m_Document));

        this.m_ArrangeMenu = new JMenu("Arrange");
        this.m_ArrangeMenu.add(this.m_SendToBackAction = ArrangeAction.getSendToBackAction(
                Application.I18N("TALLAVAN_SEND_TO_BACK"), m_Document));
        this.m_ArrangeMenu.add(this.m_SendBackwardAction = ArrangeAction.getSendBackwardAction(
                "Send Backward", m_Document));
        this.m_ArrangeMenu.add(this.m_SendForwardAction = ArrangeAction.getSendForwardAction(
                Application.I18N("TALLAVAN_SEND_FORWARD"), m_Document));
        this.m_ArrangeMenu.add(this.m_SendToFrontAction = ArrangeAction.getSendToFrontAction(
                "Send To Front", m_Document));
        // Created before the commands and rule sets, because clearArgs, enableMissingArguments and
        // several onAction overrides use it.
        this.m_NumericEntryHandler = new NumericEntryHandler(
                this.m_Document, this);
        // The order of these adds sets command priority: doAutoClick fires the first enabled
        // command, and enabling one command enables every command added after it.
        this.m_Commands.add(this.m_PickShapeCommand = new PickShapeCommand(
                this.m_Document));
        this.m_Commands.add(this.m_SnapEndCommand = new SnapEndCommand(this.m_Document));
        this.m_Commands.add(this.m_NoSnapCommand = new SnapNotCommand(this.m_Document));
        this.m_Commands.add(this.m_SnapGridCommand = new SnapGridCommand(this.m_Document));
        this.m_Commands.add(this.m_SnapRefCommand = new SnapRefCommand(this.m_Document));
        this.m_Commands.add(this.m_SnapIntersectionCommand = new SnapIntersectionCommand(
                this.m_Document));
        this.m_Commands.add(this.m_SnapVIntersectionCommand = new SnapVIntersectionCommand(
                this.m_Document));
        this.m_Commands.add(this.m_SnapCenterCommand = new SnapCenterCommand(
                this.m_Document));
        this.m_Commands.add(this.m_SnapTangentToCommand = new TangentToCommand(
                this.m_Document));
        this.m_Commands.add(this.m_SnapParallelCommand = new ParallelCommand(
                this.m_Document));
        this.m_Commands.add(this.m_SnapExtendsToCommand = new ExtendsToCommand(
                this.m_Document));
        this.m_Commands.add(this.m_SnapOrthogonalToCommand = new OrthogonalToCommand(
                this.m_Document));

        // After its rule finishes, reactivation returns to the select action instead of restarting
        // handle stretching.
        this.m_StretchHandleAction = new RuleSet(m_Document, "select", false) {
            {
                addRulex(m_StretchHandleRule = new StretchHandleRule());
            }

            @Override
            public void reActivate() {
                m_SelectAction.onAction();
            }
        };////$NON-NLS-1$
        // The drag, rotate-selection, set-rotation-centre and stretch-selection sets each wrap a
        // single rule that is also stored in a public field for direct access.
        this.m_DragAction = new RuleSet(m_Document, "move", false) {
            {
                addRulex(m_DragRule = new DragRule());
            }
        };
        this.m_RotateSelectionAction = new RuleSet(m_Document, "move", false) {
            {
                addRulex(m_RotateSelectionRule = new RotateSelectionRule());
            }


        };
        this.m_SetRotationCenterAction = new RuleSet(m_Document, "move", false) {
            {
                addRulex(m_SetRotationCenterRule = new SetRotationCenterRule());
            }
        };
        this.m_StretchSelectionAction = new RuleSet(m_Document, "move", false) {
            {
                addRulex(m_StretchSelectionRule = new StretchSelectionRule());
            }
        };
        // Move offers two alternative rules and sets its own cursor on the view while active.
        this.m_MoveAction = new RuleSet(m_Document, "move", false) {
            private Cursor cursor;

            {
                addRulex(new MoveRule1());
                addRulex(new MoveRule2());
                cursor = PartFactory.loadCursor(Icons.class,
                        "movecursor.gif", //$NON-NLS-1$
                        new Point(1, 1));
            }

            @Override
            public boolean setCursor(DocumentView view) {
                view.setCursor(cursor);
                return true;
            }
        };
        new OnSelectedEnabler(m_MoveAction, m_Document);
        this.m_RescaleAction = new RuleSet(m_Document, "rescale", false) {
            {
                addRulex(new RescaleRule1());
                addRulex(new RescaleRule2());
                addRulex(new RescaleRule3());
            }
        };
        new OnSelectedEnabler(m_RescaleAction, m_Document);
        this.m_PointmirrorAction = new RuleSet(m_Document, "pointmirror", false) {
            {
                addRulex(new PointMirrorRule());
            }
        };
        new OnSelectedEnabler(m_PointmirrorAction, m_Document);
        this.m_LineMirrorAction = new RuleSet(m_Document, "linemirror", false) {
            {
                addRulex(new LineMirrorRule());
            }
        };
        new OnSelectedEnabler(m_LineMirrorAction, m_Document);
        this.m_RotateAction = new RuleSet(m_Document, "rotate", false) {
            private Cursor cursor;

            {
                addRulex(new RotateRule1());
                addRulex(new RotateRule2());
                cursor = PartFactory.loadCursor(Icons.class,
                        "rotatecursor.gif", //$NON-NLS-1$
                        new Point(1, 1));
            }

            @Override
            public boolean setCursor(DocumentView view) {
                view.setCursor(cursor);
                return true;
            }
        };
        new OnSelectedEnabler(m_RotateAction, m_Document);
        // Each activation adds a new StretchSelectionRule2 through addRule and refreshes the
        // arguments at once, so matching runs before any input arrives.
        this.m_SelectAction = new RuleSet(m_Document, "select", false) {//$NON-NLS-1$
            @Override
            public void doOnAction() {
                addRule(new StretchSelectionRule2());
                updateArguments();
            }
        };
        // The drawing sets list alternative rules for one shape; the arguments supplied decide,
        // through findMatchingRule, which of them runs.
        this.m_LineAction = new RuleSet(m_Document, "line", true) {
            {
                addRulex(new LineRule1());
                addRulex(new LineRule2());
                addRulex(new LineRule3());
                addRulex(new LineRule4());
                addRulex(new LineRule5_1());
                addRulex(new LineRule5_2());
                addRulex(new LineRule6_1());
                addRulex(new LineRule6_2());
                addRulex(new LineRule6_3());
                addRulex(new LineRule7());
                addRulex(new LineRule8());
                addRulex(new LineRule10_1());
                addRulex(new LineRule10_2());
            }
        };//$NON-NLS-1$
        this.m_EllipseArc1Action = new RuleSet(m_Document, "ellipsearc1", true) {//$NON-NLS-1$
            {
                addRulex(new EllipseArcRule1(false));
            }
        };
        this.m_Ellipse1Action = new RuleSet(m_Document, "ellipse1", true) {//$NON-NLS-1$
            {
                addRulex(new EllipseRule1(false));
            }
        };
        // The plain and guide circle sets share rule classes and differ only in the flag passed to
        // each rule's constructor.
        this.m_Circle1Action = new RuleSet(m_Document, "circ1", true) {//$NON-NLS-1$
            {
                addRulex(new CircleRule1(false));
                addRulex(new CircleRule2(false));
                addRulex(new CircleRule3(false));
                addRulex(new CircleRule5(false));
                addRulex(new CircleRule7_1(false));
                addRulex(new CircleRule7_2(false));
                addRulex(new CircleRule7_3(false));
            }
        };
        this.m_CircleGuide1Action = new RuleSet(m_Document, "circguide1", true) {//$NON-NLS-1$
            {
                addRulex(new CircleRule1(true));
                addRulex(new CircleRule2(true));
                addRulex(new CircleRule3(true));
                addRulex(new CircleRule5(true));
                addRulex(new CircleRule7_1(true));
                addRulex(new CircleRule7_2(true));
                addRulex(new CircleRule7_3(true));
            }
        };
        this.m_CircleGuide3Action = new RuleSet(m_Document, "circguide2", true) {//$NON-NLS-1$
            {
                addRulex(new CircleRule6(true));
            }

        };
        this.m_Circle3Action = new RuleSet(m_Document, "circ2", true) {//$NON-NLS-1$
            {
                addRulex(new CircleRule6(false));
            }

        };
        this.m_Circleguide2Action = new RuleSet(m_Document, "circguide3", true) {//$NON-NLS-1$
            {
                addRulex(new CircleRule4(true));
            }
        };
        this.m_Circle2Action = new RuleSet(m_Document, "circ3", true) {//$NON-NLS-1$
            {
                addRulex(new CircleRule4(false));
            }
        };
        this.m_RectangleAction = new RuleSet(m_Document, "rect", true) {//$NON-NLS-1$
            {
                addRulex(new RectRule1());
                addRulex(new RectRule2());
            }
        };
        // ArcRule2 is listed before ArcRule1; order matters because the first rule that consumes
        // all arguments becomes the partial match.
        this.m_Arc1Action = new RuleSet(m_Document, "arc1cw", true) {//$NON-NLS-1$
            {
                addRulex(new ArcRule2(true));
                addRulex(new ArcRule1());
                addRulex(new ArcRule3());
                addRulex(new ArcRule4());
                addRulex(new ArcRule5(true));
            }
        };
        this.m_Arc3Action = new RuleSet(m_Document, "arc3", true) {//$NON-NLS-1$
            {
                addRulex(new ArcRule6());
            }
        };
        this.m_RadiusFilletAction = new RuleSet(m_Document, "fillet", true) {//$NON-NLS-1$
            {
                addRulex(new FilletRule1());
                addRulex(new FilletRule2_1());
                addRulex(new FilletRule2_2());
                addRulex(new FilletRule3_1());
                addRulex(new FilletRule3_2());
                addRulex(new FilletRule3_3());
            }

        };
        this.m_ChamferAction = new RuleSet(m_Document, "chamfer", true) {//$NON-NLS-1$
            {
                addRulex(new ChamferRule1());
            }
        };
        this.m_DimensionLengthAction = new RuleSet(m_Document, "length", true) {//$NON-NLS-1$
            {
                addRulex(new LengthRule1());
                addRulex(new LengthRule2());
            }
        };
        this.m_DimensionLength2Action = new RuleSet(m_Document, "length2", true) {//$NON-NLS-1$
            {
                addRulex(new LengthRule3());
                addRulex(new LengthRule4());
                addRulex(new LengthRule5());
            }
        };
        // Resetting this set also restarts the coordinate dimensioning held by its rule.
        this.m_DimensionLength3Action = new RuleSet(m_Document, "length3", true) {//$NON-NLS-1$
            CoordinateDimRule cdr;

            {
                addRulex(cdr = new CoordinateDimRule());
            }

            @Override
            public void reset() {
                super.reset();
                cdr.restartCoordinateDimensioning();
            }

            @Override
            public void reActivate() {
                super.reActivate();
            }
        };
        this.m_DimensionAngleAction = new RuleSet(m_Document, "angle", true) {//$NON-NLS-1$
            {
                addRulex(new AngleRule1());
                addRulex(new AngleRule2());
                addRulex(new AngleRule3());
            }
        };
        this.m_DimensionDiameterAction1 = new RuleSet(m_Document, "diameter1", true) {//$NON-NLS-1$
            {
                addRulex(new DiameterRule4());
                addRulex(new DiameterRule5());
            }
        };
        this.m_DimensionDiameterAction2 = new RuleSet(m_Document, "diameter2", true) {//$NON-NLS-1$
            {
                addRulex(new DiameterRule1());
                addRulex(new DiameterRule2());
                addRulex(new DiameterRule2b());
                addRulex(new DiameterRule3());
            }
        };
        this.m_DimensionRadiusAction1 = new RuleSet(m_Document, "radius1", true) {//$NON-NLS-1$
            {
                addRulex(new RadiusRule4());
                addRulex(new RadiusRule6());
            }
        };
        this.m_DimensionRadiusAction2 = new RuleSet(m_Document, "radius2", true) {//$NON-NLS-1$
            {
                addRulex(new RadiusRule1());
                addRulex(new RadiusRule2());
                addRulex(new RadiusRule3());
                addRulex(new RadiusRule5());
            }
        };
        // The spline set reuses the line rules to collect points and builds a Spline through the
        // polyline hooks. It keeps a committed spline and a tentative one; entering tentative mode
        // clones the committed spline, so tentative points extend only the copy.
        this.m_SplineAction1 = new PolylineRuleSet(m_Document, "spline1") {//$NON-NLS-1$
            private Spline actualSpline;
            private Spline tentativeSpline;
            private SegmentType segmentType;
            {
                addRulex(new LineRule1());
                addRulex(new LineRule2());
                addRulex(new LineRule3());
                addRulex(new LineRule4());
                addRulex(new LineRule5_1());
                addRulex(new LineRule5_2());
                addRulex(new LineRule6_1());
                addRulex(new LineRule6_2());
                addRulex(new LineRule6_3());
                addRulex(new LineRule7());
                addRulex(new LineRule8());
            }

            // Offers four segment types through the option manager; addPoint uses the choice
            // fetched most recently.
            @Override
            public void getOptions() {
                Object options[] = { SegmentType.SPLINE_SEGMENT, SegmentType.QUADRATIC_SEGMENT,
                        SegmentType.CUBIC_SEGMENT, SegmentType.LINEAR_SEGMENT };
                segmentType = (SegmentType) m_Document.m_OptionManager.getOption("spline", this,
                        options);
            }

            @Override
            public void setTentative(boolean value) {
                super.setTentative(value);
                if (tentative && actualSpline != null)
                    tentativeSpline = (Spline) actualSpline.clone();
            }

            // Picks the working spline for the current mode; it is null until createPolyline has
            // run in that mode.
            private Spline getSpline() {
                return tentative ? tentativeSpline : actualSpline;
            }

            @Override
            public void reset() {
                super.reset();
                tentativeSpline = null;
                actualSpline = null;
            }

            // Only the tentative spline is painted, in the document's new-shape context.
            @Override
            public void paint(Graphics2D g) {
                if (tentativeSpline != null)
                    tentativeSpline.paint(g, m_Document.getAsNewContext(), null);
            }

            @Override
            public String getShapeName() {
                getSpline();
                return Spline.getNameStatic();
            }

            @Override
            public void createPolyline() {
                if (tentative)
                    tentativeSpline = new Spline(m_Document.getLineStyle());
                else
                    actualSpline = new Spline(m_Document.getLineStyle());
            }

            @Override
            public DraftShape getPolyline() {
                return getSpline();
            }

            // Does nothing when no spline exists in the current mode. After a committed end both
            // references are dropped, so the next createPolyline starts a new spline; a tentative
            // end keeps them.
            @Override
            public void endPolyline(boolean doClose) {
                if (getSpline() == null)
                    return;
                if (doClose)
                    getSpline().closePolyline();
                if (!tentative) {
                    actualSpline = null;
                    tentativeSpline = null;
                }
            }

            @Override
            public int getPointCount() {
                return getSpline().getPointCount();
            }

            @Override
            public Point2d getPoint(int n) {
                return getSpline().getPoint(n);
            }

            @Override
            public void addPoint(Point2d p) {
                getSpline().addPoint(p, segmentType);
            }
        };
        // The polyline set mirrors the spline set, using a LineShape and no segment-type option.
        this.m_PolylineAction1 = new PolylineRuleSet(m_Document, "polyline1") {//$NON-NLS-1$

            private LineShape actualLine;
            private LineShape tentativeLine;

            {
                addRulex(new LineRule1());
                addRulex(new LineRule2());
                addRulex(new LineRule3());
                addRulex(new LineRule4());
                addRulex(new LineRule5_1());
                addRulex(new LineRule5_2());
                addRulex(new LineRule6_1());
                addRulex(new LineRule6_2());
                addRulex(new LineRule6_3());
                addRulex(new LineRule7());
                addRulex(new LineRule8());
            }

            @Override
            public void setTentative(boolean value) {
                super.setTentative(value);
                if (tentative && actualLine != null)
                    tentativeLine = (LineShape) actualLine.clone();
            }

            private LineShape getLine() {
                return tentative ? tentativeLine : actualLine;
            }

            @Override
            public void reset() {
                super.reset();
                tentativeLine = null;
                actualLine = null;
            }

            @Override
            public void getOptions() {
            }

            @Override
            public void paint(Graphics2D g) {
                if (tentativeLine != null)
                    tentativeLine.paint(g, m_Document.getAsNewContext(), null);
            }

            @Override
            public String getShapeName() {
                getLine();
                return LineShape.getNameStatic();
            }

            @Override
            public void createPolyline() {
                if (tentative)
                    tentativeLine = new LineShape(m_Document.getLineStyle());
                else
                    actualLine = new LineShape(m_Document.getLineStyle());
            }

            @Override
            public DraftShape getPolyline() {
                return getLine();
            }

            @Override
            public void endPolyline(boolean doClose) {
                if (getLine() == null)
                    return;
                if (doClose)
                    getLine().closePolyline();
                if (!tentative) {
                    actualLine = null;
                    tentativeLine = null;
                }
            }

            @Override
            public int getPointCount() {
                return getLine().getPointCount();
            }

            @Override
            public Point2d getPoint(int n) {
                return getLine().getPoint(n);
            }

            @Override
            public void addPoint(Point2d p) {
                getLine().addPoint(p);
            }
        };
        // After the normal activation, the numeric handler presets its NUMBEROF entry; the
        // division and arc/circle reference-mark sets below do the same.
        this.m_PolygonAction = new RuleSet(m_Document, "polygon", true) {//$NON-NLS-1$
            {
                addRulex(new PolygonRule());
            }

            @Override
            public void onAction() {
                super.onAction();
                m_NumericEntryHandler.presetNUMBEROF();
            }
        };
        this.m_RefmarkAction = new RuleSet(m_Document, "refmark", true) {//$NON-NLS-1$
            {
                addRulex(new RefMarkRule1());
                addRulex(new RefMarkRule2());
            }
        };
        this.m_Refmarkdiv2Action = new RuleSet(m_Document, "refmarkdiv2", true) {//$NON-NLS-1$
            {
                addRulex(new RefMarkDiv2());
            }
        };
        this.m_RefmarkdivnAction = new RuleSet(m_Document, "refmarkdivn", true) {//$NON-NLS-1$
            {
                addRulex(new RefMarkDivnRule());
                addRulex(new RefMarkDivnRule2());
            }
            @Override
            public void onAction() {
                super.onAction();
                m_NumericEntryHandler.presetNUMBEROF();
            }
        };
        // Five instances of the same rule class that differ only in the number passed to the
        // constructor.
        this.m_RefmarkArcAction = new RuleSet(m_Document, "refmarkarcn", true) {//$NON-NLS-1$
            {
                addRulex(new RefMarkArcnRule(0));
                addRulex(new RefMarkArcnRule(1));
                addRulex(new RefMarkArcnRule(2));
                addRulex(new RefMarkArcnRule(3));
                addRulex(new RefMarkArcnRule(4));
            }
            @Override
            public void onAction() {
                super.onAction();
                m_NumericEntryHandler.presetNUMBEROF();
            }
        };
        this.m_RefmarkCircleAction = new RuleSet(m_Document, "refmarkcirclen", true) {//$NON-NLS-1$
            {
                addRulex(new RefMarkArcnRule(5));
            }
            @Override
            public void onAction() {
                super.onAction();
                m_NumericEntryHandler.presetNUMBEROF();
            }
        };
        this.m_RefmarkrectAction = new RuleSet(m_Document, "refmarkrect", true) {//$NON-NLS-1$
            {
                addRulex(new RefMarkRectRule());
            }
        };
        this.m_FreeguideAction = new RuleSet(m_Document, "freeguide", true) {//$NON-NLS-1$
            {
                addRulex(new GuideRule3());
                addRulex(new GuideRule4());
            }
        };
        this.m_VerticalguideAction = new RuleSet(m_Document, "verticalguide", true) {//$NON-NLS-1$
            {
                addRulex(new GuideRule2());
                addRulex(new GuideRule5_1());
                addRulex(new GuideRule5_2());
                addRulex(new GuideRule6());
            }
        };
        this.m_HorizontalguideAction = new RuleSet(m_Document, "horizontalguide", true) {//$NON-NLS-1$
            {
                addRulex(new GuideRule1());
                addRulex(new GuideRule5_1());
                addRulex(new GuideRule5_2());
                addRulex(new GuideRule6());
            }
        };

        // Builds one hatched area from the selected shapes with the selected fill pattern. It is
        // inserted right after the shape findLastGuideShape returns, if there is one, and
        // otherwise added as a new shape. Nothing happens when the selection is empty.
        this.m_HatchAction = new DraftAction("", "hatch", null) {//$NON-NLS-1$
            @Override
            public void onAction() {
                if (!m_Document.getSelection().isEmpty()) {
                    HatchedArea area = new HatchedArea(m_Document.getSelectedFillPattern(), AreaEngine
                            .createArea(m_Document, m_Document.getSelection().listIterator()));
                    DraftShape shape = findLastGuideShape();
                    if (shape != null) {
                        m_Document.insertAfter(area, shape, m_Document.getCurrentLayer());
                    } else
                        m_Document.insertNewShape(null, area, true, false);
                    m_Document.markDirty(Application.I18N("TALLAVAN_CREATE_HATCHED_AREA"));
                }
            }
        };

        new OnSelectedEnabler(m_HatchAction, m_Document);

        // Enabled only for a single selected group, whatever value the caller passes. Activating
        // it makes that group the shape space's active group and clears the selection.
        this.m_EditGroupAction = new DraftAction(
                "Edit Group", "activategroup", null) { //$NON-NLS-1$
                    @Override
                    public void setEnabled(boolean newValue) {
                        newValue = findSelectedGroup() != null;
                        super.setEnabled(newValue);
                    }

                    @Override
                    public void onAction() {
                        ShapeGroup g = findSelectedGroup();
                        if (g != null) {
                            m_Document.getShapeSpace().setActiveGroup(g);
                            m_Document.getSelection().clear();
                            m_Document.getSelection().fireSelectionChangedEvent();
                            m_Document.causeRegen();
                        }
                    }
                };
        new OnSelectedEnabler(m_EditGroupAction, m_Document);

        // Moves the active group up to its parent; enabled only while a group other than the root
        // is active.
        this.m_ExitGroupAction = new DraftAction(Application.I18N("TALLAVAN_EXIT_GROUP"), "popgroup", null) {//$NON-NLS-1$
            @Override
            public void onAction() {
                ShapeGroup g = m_Document.getShapeSpace().getActiveGroup();
                g = findContainingGroup(g);
                if (g != null) {
                    m_Document.getShapeSpace().setActiveGroup(g);
                    m_Document.getSelection().clear();
                    m_Document.causeRegen();
                }
            }

            @Override
            public void setEnabled(boolean arg0) {
                super.setEnabled(m_Document.getShapeSpace().getActiveGroup() != m_Document.getShapeSpace().getRootGroup());
            }
        };
        new OnSelectedEnabler(m_ExitGroupAction, m_Document);

        // Climbs parent by parent until findContainingGroup returns null, clearing the selection
        // and regenerating at each step.
        this.m_ExitAllGroupsAction = new DraftAction(
                "Exit All Groups", "popgroup", null) { //$NON-NLS-1$
                    @Override
                    public void onAction() {
                        ShapeGroup g;
                        while (null != (g = findContainingGroup(m_Document.getShapeSpace().getActiveGroup()))) {
                            m_Document.getShapeSpace().setActiveGroup(g);
                            m_Document.getSelection().clear();
                            m_Document.causeRegen();
                        }
                    }

                    @Override
                    public void setEnabled(boolean arg0) {
                        super.setEnabled(m_Document.getShapeSpace().getActiveGroup() != m_Document.getShapeSpace().getRootGroup());
                    }
                };
        new OnSelectedEnabler(m_ExitAllGroupsAction, m_Document);

        // Moves every selected shape onto the current layer and clears the selection; no selection
        // event is fired here.
        this.m_MoveToCurrentLayerAction = new ActOnSelectionAction(
                Application.I18N("TALLAVAN_MOVE_TO_CURRENT_LAYER"), "tolayer", m_Document) { //$NON-NLS-1$
                    public void actionPerformed(ActionEvent e) {
                        Layer newLayer;
                        ShapeSelection selection = m_Document.getSelection();
                        Iterator iterator = selection.listIterator();
                        newLayer = m_Document.getCurrentLayer();
                        while (iterator.hasNext()) {
                            DraftShape shape = (DraftShape) iterator.next();
                            shape.moveToLayer(newLayer);
                        }
                        m_Document.getSelection().clear();
                        m_Document.markDirty("Move To Current Layer");
                    }
                };

        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_G,
            Application.getMenuShortcutKeyMask());
        // Groups the selection. Points of reference marks in it become the group's reference
        // points. Without any, the four corners of the union of the shapes' extents are used,
        // measured with the ToUCS transform and mapped back with the ToWCS transform. Example: a
        // union from (0,0) to (4,2) gives corners (0,0), (0,2), (4,2) and (4,0) before mapping.
        this.m_GroupItemsAction = new ActOnSelectionAction(
                Application.I18N("TALLAVAN_GROUP_SELECTED_ITEMS"), "group", m_Document, ks) { //$NON-NLS-1$
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ShapeSelection selection = m_Document.getSelection();
                        LinkedList newRefs = new LinkedList();
                        LinkedList list = new LinkedList();
                        Iterator iterator = selection.listIterator();
                        while (iterator.hasNext()) {
                            DraftShape shape = (DraftShape) iterator.next();
                            list.add(shape);
                            if (shape instanceof ReferenceMark)
                                newRefs.add(new Point2d(((ReferenceMark) shape).getPoint()));
                        }
                        if (newRefs.isEmpty()) {
                            Transform2d utowTransform = m_Document.getCoordinateSystem().getToUCSTransform();
                            Rectangle2d union = new Rectangle2d();
                            iterator = selection.listIterator();
                            while (iterator.hasNext()) {
                                DraftShape shape = (DraftShape) iterator.next();
                                Rectangle2d extents = shape.getExtents(utowTransform, false);
                                extents = shape.getExtents(utowTransform, false);
                                new Rectangle2d();
                                union = union.union(extents);
                            }
                            Transform2d wtouTransform = m_Document.getCoordinateSystem().getToWCSTransform();
                            Point2d p1 = wtouTransform.transform(new Point2d(union.x1, union.y1));
                            Point2d p2 = wtouTransform.transform(new Point2d(union.x1, union.y2));
                            Point2d p3 = wtouTransform.transform(new Point2d(union.x2, union.y2));
                            Point2d p4 = wtouTransform.transform(new Point2d(union.x2, union.y1));
                            newRefs.add(p1);
                            newRefs.add(p2);
                            newRefs.add(p3);
                            newRefs.add(p4);
                        }
                        // The group is inserted before its members are moved in. Each member is
                        // removed from the document and added to the group, and then the group
                        // alone is selected.
                        ShapeGroup group = new ShapeGroup(newRefs);
                        m_Document.insertNewShape(null, group, false, false);
                        iterator = list.listIterator();
                        while (iterator.hasNext()) {
                            DraftShape shape = (DraftShape) iterator.next();
                            m_Document.remove(shape);
                            group.add(shape);
                        }
                        m_Document.getSelection().clear();
                        m_Document.getSelection().add(group);
                        m_Document.getSelection().fireSelectionChangedEvent();
                        m_Document.markDirty("Group"); //$NON-NLS-1$
                    }
                };

        KeyStroke ks2 = KeyStroke.getKeyStroke(KeyEvent.VK_U,
            Application.getMenuShortcutKeyMask());

        // Only groups in the selection are processed; other shapes drop out of the selection. Each
        // group is removed from its parent, with a RuntimeException if that fails, and its
        // children are added to both the parent and the selection.
        this.m_UngroupItemsAction = new ActOnSelectionAction(
                Application.I18N("TALLAVAN_UNGROUP"), "ungroup", m_Document, ks2) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ShapeSelection selection = m_Document.getSelection();
                        LinkedList list = new LinkedList();
                        Iterator iterator = selection.listIterator();
                        while (iterator.hasNext()) {
                            DraftShape shape = (DraftShape) iterator.next();
                            if (shape instanceof ShapeGroup)
                                list.add(shape);
                        }
                        m_Document.getSelection().clear();
                        iterator = list.listIterator();
                        while (iterator.hasNext()) {
                            ShapeGroup group = (ShapeGroup) iterator.next();
                            ShapeGroup parent = findContainingGroup(group);
                            if (!parent.remove(group))
                                throw new RuntimeException("failed to remove the group being ungrouped from the parent group");
                            Iterator grpIterator = group.iterator();
                            while (grpIterator.hasNext()) {
                                DraftShape shape = (DraftShape) grpIterator.next();
                                selection.add(shape);
                                parent.add(shape);
                            }
                        }
                        selection.fireSelectionChangedEvent();
                        m_Document.causeRegen();
                        m_Document.markDirty("Ungroup"); //$NON-NLS-1$
                    }
                };
        // The clipboard actions show a null icon and take their accelerator keys from the
        // document.
        this.m_CopyAction = new DraftAction(Application.I18N("TALLAVAN_COPY")) {
            {
                putValue(SMALL_ICON, Application.getNullIcon());
                putValue(ACCELERATOR_KEY, m_Document.getCopyShortcut());
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                doCopy();
            }
        };
        new OnSelectedEnabler(m_CopyAction, m_Document);

        this.m_DeleteAction = new DraftAction(Application.I18N("TALLAVAN_DELETE")) {
            {
                putValue(SMALL_ICON, Application.getNullIcon());
                putValue(ACCELERATOR_KEY, m_Document.getDeleteShortcut());
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                doDelete();
            }
        };
        new OnSelectedEnabler(m_DeleteAction, m_Document);

        this.m_CutAction = new DraftAction(Application.I18N("TALLAVAN_CUT")) {
            {
                putValue(SMALL_ICON, Application.getNullIcon());
                putValue(ACCELERATOR_KEY, m_Document.getCutShortcut());
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                doCut();
            }
        };
        new OnSelectedEnabler(m_CutAction, m_Document);

        this.m_PasteAction = new DraftAction("Paste") {
            {
                putValue(SMALL_ICON, Application.getNullIcon());
                putValue(ACCELERATOR_KEY, m_Document.getPasteShortcut());
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                doPaste();
            }
        };
        // Paste is enabled or disabled by changes in the clipboard's flavors, not by the
        // selection.
        m_Document.getClipboard().addFlavorListener(new FlavorListener() {
            public void flavorsChanged(FlavorEvent e) {
                m_PasteAction.setEnabled(m_Document.canPaste(m_Document.getClipboard().getAvailableDataFlavors()));
            }
        });
        // With a selection, the selected shapes are deleted at once; without one, the delete rule
        // set starts so that shapes to delete are picked through its rules.
        this.m_DeleteAction2 = new RuleSet(m_Document, "delete", true) { //$NON-NLS-1$
            private Cursor cursor;

            {
                addRulex(new DeleteLineRule());
                addRulex(new DeleteArcRule());
                addRulex(new DeleteCircleRule());
                addRulex(new DeleteOtherRule());
                cursor = PartFactory.loadCursor(Icons.class,
                        "deletecursor.gif", //$NON-NLS-1$
                        new Point(7, 7));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                if (m_Document.getSelection().isEmpty())
                    super.actionPerformed(e);
                else
                    doDelete();
            }

            @Override
            public boolean setCursor(DocumentView view) {
                view.setCursor(cursor);
                return true;
            }
        };
        // After a copy, reactivation returns to the select action instead of repeating the copy.
        this.m_CopyOneAction = new RuleSet(m_Document, "copy_o", false) { //$NON-NLS-1$
            {
                addRulex(new CopyRule1());
            }

            @Override
            public void reActivate() {
                m_SelectAction.onAction();
            }
        };
        new OnSelectedEnabler(m_CopyOneAction, m_Document);

        this.m_PasteOneAction = new RuleSet(m_Document, "paste_o", false) { //$NON-NLS-1$
            {
                addRulex(new PasteRule1());
            }
        };

        this.m_PasteDropAction = new RuleSet(m_Document, "paste_o", false) { //$NON-NLS-1$
            {
                addRulex(new DropRule());
            }
        };

        // Each paste variant sets a different formation value on the paste dialog before starting
        // its rules.
        this.m_PasteOnLineAction = new RuleSet(m_Document, "paste_l", false) { //$NON-NLS-1$
            {
                addRulex(new PasteRule4());
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                m_Document.m_PasteParametersDialog.setFormation(32);
                super.actionPerformed(e);
            }
        };

        this.m_PasteOnArcAction = new RuleSet(m_Document, "paste_c", false) { //$NON-NLS-1$
            {
                addRulex(new PasteRule2());
                addRulex(new PasteRule3());
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                m_Document.m_PasteParametersDialog.setFormation(8);
                super.actionPerformed(e);
            }
        };

        this.m_PasteOnGridAction = new RuleSet(m_Document, "paste_a", true) { //$NON-NLS-1$
            {
                addRulex(new PasteRule5());
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                m_Document.m_PasteParametersDialog.setFormation(64);
                super.actionPerformed(e);
            }
        };


        this.originAction = new RuleSet(m_Document, "origin", true){//$NON-NLS-1$
            {
                addRulex(new OriginRule1());
                addRulex(new OriginRule2());
            }
        };

        // In enter-text-first mode, the first activation after a reset opens the text editor on a
        // new TextPrimitive built from a fresh point and the editor's current primitive. Later
        // activations skip this until the next reset.
        this.textAction = new RuleSet(m_Document, "alpha", true){//$NON-NLS-1$
            boolean first;
            {
                addRulex(new TextRule1(false));
                addRulex(new TextRule1(true));
            }
            @Override
            public void reset() {
                super.reset();
                first = true;
            }
            @Override
            public void onAction(){
                super.onAction();
                if ((ConfigParameters.enterTextFirstMode())&& first) {
                    TextPrimitive primitive = m_Document.m_TextEditor.getTextPrimitive();
                    primitive = new TextPrimitive(new Point2d(), primitive);
                    m_Document.m_TextEditor.edit(primitive);
                }
                first = false;
            }
        };

        this.m_SplitAction = new RuleSet(m_Document, "split", true) { //$NON-NLS-1$
            {
                addRulex(new SplitRule1(true));
                addRulex(new SplitRule3_1(true));
                addRulex(new SplitRule3_2(true));
                addRulex(new SplitRule3_3(true));
                addRulex(new SplitRule3_4(true));
                addRulex(new SplitRule3_5(true));
                addRulex(new SplitRule3_6(true));
            }
        };
        this.m_TrimAction = new RuleSet(m_Document, "trim", true) { //$NON-NLS-1$
            {
                addRulex(new TrimLineRule());
                addRulex(new TrimArcRule());
                addRulex(new TrimCircleRule());
            }
        };
        this.m_RepoDrawOverAction = new RuleSet(m_Document, "nullicon", true) { //$NON-NLS-1$
            {
                addRulex(new RepoBackGroundRule());
            }
        };
        this.m_SetGridOrigin = new RuleSet(m_Document, "nullicon", true) { //$NON-NLS-1$
            {
                addRulex(new SetGridOriginRule1());
                addRulex(new SetGridOriginRule2());
            }
        };

        // Copies the selection into a list and clears it, then explodes each shape into the
        // document; the list keeps the loop independent of selection changes.
        this.m_ExplodeAction = new AbstractAction(Application.I18N("TALLAVAN_EXPLODE"), Application.getNullIcon()) {
            public void actionPerformed(ActionEvent e) {
                LinkedList list = new LinkedList();

                Iterator iterator = m_Document.getSelection().iterator();
                while (iterator.hasNext()) {
                    DraftShape shape = (DraftShape) iterator.next();
                    list.add(shape);
                }
                m_Document.getSelection().clear();
                iterator = list.listIterator();
                while (iterator.hasNext()) {
                    DraftShape shape = (DraftShape) iterator.next();
                    shape.explode(m_Document);
                }
                m_Document.getSelection().fireSelectionChangedEvent();
                m_Document.markDirty("Explode"); //$NON-NLS-1$
            }

            // A request to enable succeeds only when at least one selected shape can explode; a
            // request to disable always passes through.
            @Override
            public void setEnabled(boolean newValue) {
                if (newValue) {
                    newValue = false;
                    Iterator iterator;
                    iterator = m_Document.getSelection().listIterator();
                    while (iterator.hasNext()) {
                        DraftShape shape = (DraftShape) iterator.next();
                        if (shape.canExplode()) {
                            newValue = true;
                            break;
                        }
                    }
                }
                super.setEnabled(newValue);
            }
        };
        new OnSelectedEnabler(m_ExplodeAction, m_Document);

        // Feeds every selected LineShape to a LineAssembler and reassembles the pieces into the
        // document; other shapes are ignored.
        this.m_JoinAction = new AbstractAction(Application.I18N("TALLAVAN_JOIN"), Application.getNullIcon()) {
            public void actionPerformed(ActionEvent e) {
                ShapeSelection selection = m_Document.getSelection();
                LineAssembler assembler = new LineAssembler();
                Iterator iterator = selection.listIterator();
                while (iterator.hasNext()) {
                    DraftShape shape = (DraftShape) iterator.next();
                    if (shape instanceof LineShape)
                        assembler.disassemble((LineShape) shape);
                }
                assembler.reassemble(m_Document, true);
                m_Document.markDirty("Join"); //$NON-NLS-1$
            }

            // Enabled only when at least two LineShapes are selected; for example, one line plus
            // one circle leaves it disabled.
            @Override
            public void setEnabled(boolean newValue) {
                if (newValue) {
                    int n = 0;
                    Iterator iterator = m_Document.getSelection().listIterator();
                    while (iterator.hasNext()) {
                        DraftShape shape = (DraftShape) iterator.next();
                        if (shape instanceof LineShape)
                            ++n;
                    }
                    newValue = n >= 2;
                }
                super.setEnabled(newValue);
            }
        };
        new OnSelectedEnabler(m_JoinAction, m_Document);
        this.m_PolySplitAction = new RuleSet(m_Document, "polysplit", true) {
            {
                addRulex(new VertexSplitRule());
            }
        };
        // After the vertex rule set starts, the pick-shape command is activated as well.
        this.m_PolyPlusAction = new RuleSet(m_Document, "polyplus", true) {
            {
                addRulex(new VertexPlusRule());
            }
            public void actionPerformed(ActionEvent e)
            {
                super.actionPerformed(e);
                m_PickShapeCommand.actionPerformed(e);
            }
        };
        this.m_PolyMinusAction = new RuleSet(m_Document, "polyminus", true) {
            {
                addRulex(new VertexMinusRule());
            }
            public void actionPerformed(ActionEvent e)
            {
                super.actionPerformed(e);
                m_PickShapeCommand.actionPerformed(e);
            }
        };

        // Replaces the selection with every shape the document iterator yields, fires a single
        // selection event, then switches to the select action.
        this.m_SelectAllAction = new MenuAction(Application.I18N("MENU_ITEM_SELECT_ALL"),
            new KeyStroke[] { KeyStroke.getKeyStroke(KeyEvent.VK_A,
                Application.getMenuShortcutKeyMask()) }) {
            public void actionPerformed() {
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                Iterator iterator;
                ShapeSelection selection = m_Document.getSelection();
                selection.clear();
                for (iterator = m_Document.iterator(); iterator.hasNext();) {
                    DraftShape shape = (DraftShape) iterator.next();
                    selection.add(shape);
                }
                selection.fireSelectionChangedEvent();
                m_SelectAction.actionPerformed(e);
            }
        };
        // Assigned last; enableMissingArguments falls back to this command.
        this.m_SelectionCommand = new SelectionCommand(m_Document);
    }

}
