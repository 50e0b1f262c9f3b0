/*
 * Shows a separate HTML help window beside the active document window. showGuide shrinks that
 * window by the guide width and puts the guide in the freed space. hideGuide gives the width back
 * only if the window's bounds are unchanged since then. updateGuide builds the text from the
 * solver's rules, the arguments already entered, and the commands that can supply each enabled
 * argument type. It does nothing while the document's guide is hidden.
 */
package tallaVan;

import jApp.Application;
import jApp.Command;
import jApp.Document;
import jApp.DocumentWindow;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Class used for displaying guide in the right side of the window
 */
public class GuideSystem {
    /**
     * An HTML line break, because the pane's content type is text/html.
     */
    final String LF = "<BR>";

    /**
     * The width taken from the document window on show and given back on hide.
     */
    private final int WIDTH = 400; // width of the guide display

    private int newWidth;

    private JFrame window;

    private JTextPane pane;

    private tallaVanDocument document;

    private DocumentWindow adjustedWindow;

    /**
     * The document window's bounds after shrinking. hideGuide compares against them and reuses
     * this same object to widen the window again.
     */
    private Rectangle adjustedBounds;

    /**
     * Runs only while hidden, so repeated calls do not shrink the window again. For example, a
     * window 1200 wide at x=0 becomes 800 wide, and the guide sits at x=800 with width 400.
     */
    public void showGuide() {
        if (!window.isVisible()) {
            adjustedWindow = document.getActiveWindow();
            adjustedBounds = adjustedWindow.getBounds();
            adjustedBounds.width -= WIDTH;
            adjustedWindow.setBounds(adjustedBounds);
            window.setBounds(adjustedBounds.x + adjustedBounds.width, adjustedBounds.y, WIDTH, adjustedBounds.height);
            window.setVisible(true);
        }
    }

    public void hideGuide() {
        if (window.isVisible()) {
            // If the user has moved or resized the window since showGuide, its width is left as it
            // is.
            if (adjustedBounds.equals(adjustedWindow.getBounds())) {
                adjustedBounds.width += WIDTH;
                adjustedWindow.setBounds(adjustedBounds);
            }
            window.setVisible(false);
        }
    }

    public GuideSystem(Document document) {
        this.document = (tallaVanDocument) document;
        window = new JFrame("eGuide");
        // Placement used until the first showGuide sets real bounds.
        window.setBounds(950, 100, WIDTH, 300);
        window.setVisible(false);
        pane = new JTextPane();
        window.getContentPane().add(new JScrollPane(pane));
        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.setText("<HTML>Guidance available here...</HTML>");

        // The close button goes through hideGuide, so the document window gets its width back.
        window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                hideGuide();
            }
        });
    }

    public boolean isGuideVisible() {
        return window.isVisible();
    }

    public void setGuideText(StringBuffer text) {
        pane.setText(text.toString());
    }

    /**
     * Removes the first entered argument of the same kind from the copy. A rule that needs two
     * arguments of one kind therefore underlines both only after two are entered. Returning right
     * after remove ends the loop before the iterator is used again.
     */
    private boolean containsArgument(LinkedList<DraftArgument> args, DraftArgument arg) {
        for (DraftArgument actArg : args) {
            if (actArg.kind == arg.kind) {
                args.remove(actArg);
                return true;
            }
        }
        return false;
    }

    /**
     * Regenerate text of guide window
     */
    public void updateGuide() {

        if (!document.m_GuideSystem.isGuideVisible())
            return;

        StringBuffer guideText = new StringBuffer(1000);
        DraftRuleSolver rs = document.m_RuleSolver;

        guideText.append(Application.I18N("TALLAVAN_TO"));
        guideText.append(rs.getActiveRuleSet().getToolTipText());
        guideText.append("...");
        guideText.append(LF);
        Iterator ru = document.m_RuleSolver.getRules().iterator();
        while (ru.hasNext()) {
            // A fresh copy for each rule, so every rule is matched against all entered arguments.
            LinkedList<DraftArgument> cargs = (LinkedList<DraftArgument>) rs.getActualArgs().clone();
            StringBuffer sb = new StringBuffer(100);
            sb.append("...");
            boolean first = true;
            Rule rule = (Rule) ru.next();
            Iterator it = rule.getArgumens().iterator();
            while (it.hasNext()) {
                if (!first)
                    sb.append(", ");
                first = false;
                DraftArgument arg = (DraftArgument) it.next();
                String desc = arg.getDescription();
                // Underlines the arguments that have already been supplied.
                if (containsArgument(cargs, arg)) {
                    desc = "<u>" + desc + "</u>";
                }
                sb.append(desc);
            }
            guideText.append(sb);
            guideText.append(LF);

        }
        guideText.append(LF);

        // keyboard entry help per enabled argument type
        boolean anyEntry = false;
        // Each block appears only when the solver enables that argument type. anyEntry decides
        // whether the ENTER instruction is added.
        if (rs.getEnabled(1)) {
            guideText.append("To enter point...<BR>...Type 'X' and x-value, 'Y' and y-value " + LF);
            generateHelpOnArgType("or ", guideText, 1);
            anyEntry = true;
        }
        if (rs.getEnabled(7)) {
            guideText.append(Application.I18N("TALLAVAN_TO_ENTER_ANGLE") + LF + "...Type 'A' and angle" + LF);
            anyEntry = true;
        }
        if (rs.getEnabled(8)) {
            guideText.append("To enter arc length..." + LF + "...Type 'D' and delta angle" + LF);
            anyEntry = true;
        }
        if (rs.getEnabled(2)) {
            guideText.append(Application.I18N("TALLAVAN_TO_ENTER_RADIUS") + LF + "...Type 'R' and radius" + LF);
            anyEntry = true;
        }
        if (rs.getEnabled(4)) {
            guideText.append("To enter length..." + LF + "...Type 'L' and angle" + LF);
            anyEntry = true;
        }
        if (rs.getEnabled(6)) {
            guideText.append(Application.I18N("TALLAVAN_TO_ENTER_HORIZONTAL_LENGTH_SIZE") + LF
                    + "...Type 'H' and length" + LF);
            anyEntry = true;
        }
        // Checks type 6 again, so the horizontal and vertical entries always appear together.
        if (rs.getEnabled(6)) {
            guideText.append("To enter vertical length..." + LF + "...Type 'V' and length" + LF);
            anyEntry = true;
        }

        if (anyEntry) {
            guideText.append(LF);
            guideText.append(Application.I18N("TALLAVAN_TO_COMPLETE_KEYBOARD_ENTRY"));
            guideText.append(LF);
            guideText.append("...press 'ENTER'");
            guideText.append(LF);
            guideText.append(LF);
        }

        // shape picking help
        if (rs.getEnabled(3852)) {
            guideText.append("To pick shape to tanget to..." + LF);
            generateHelpOnArgType("", guideText, 3852);
        }

        if (rs.getEnabled(3849)) {
            guideText.append(Application.I18N("TALLAVAN_TO_PICK_SHAPE_TO_PARALLEL_WITH") + LF);
            generateHelpOnArgType("", guideText, 3849);
        }

        if (rs.getEnabled(3850)) {
            guideText.append("To pick shape to extend to..." + LF);
            generateHelpOnArgType("", guideText, 3850);
        }

        if (rs.getEnabled(3853)) {
            guideText.append(Application.I18N("TALLAVAN_TO_PICK_SHAPE_TO") + LF);
            generateHelpOnArgType("", guideText, 3853);
        }

        if (rs.getEnabled(3851)) {
            guideText.append("To pick shape to orthogonalize to..." + LF);
            generateHelpOnArgType("", guideText, 3851);
        }

        document.m_GuideSystem.setGuideText(guideText);

    }

    /**
     * A command matches when its type equals the constraint, or when the two share a bit within
     * 0x0F00 and have the same low four bits. For example, 3852 is 0xF0C, so an argType of 0x10C
     * matches. A constraint of 1 has no bits in 0x0F00, so only an exact 1 matches.
     */
    private void generateHelpOnArgType(String pre, StringBuffer guideText, int typeMatchConstraint) {
        Command acmd = document.getCommand();
        Iterator it = document.m_RuleSolver.getActions().iterator();
        while (it.hasNext()) {
            DraftCommand cmd = (DraftCommand) it.next();
            int argType = cmd.getArgType();
            if (argType == typeMatchConstraint || (argType & typeMatchConstraint & 0x0F00) != 0
                    && (argType & 0x0F) == (typeMatchConstraint & 0x0F)) {
                // The active command is shown underlined with its guide text; other matching
                // commands are offered by their tooltip name.
                if (cmd == acmd) {
                    guideText.append("...");
                    guideText.append(pre);
                    guideText.append("<u>");
                    guideText.append(cmd.getGuideText());
                    guideText.append("</u>");
                    guideText.append(LF);
                } else {
                    guideText.append("...or select tool '");
                    guideText.append(cmd.getToolTipText());
                    guideText.append("'");
                    guideText.append(LF);
                }
            }
        }
    }

}
