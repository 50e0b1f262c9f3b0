/*
 * Builds the side palette of editing buttons for one document. It is a white MigLayout panel
 * inside a lowered-bevel vertical box, filled with small captions, icon buttons and separators.
 * The groups cover alignment, stacking order, moving to the current layer, explode and join,
 * grouping, and group editing. Each button is bound to an Action held by the document's
 * m_RuleSolver, which decides whether it is enabled and what it does. The button adds only an icon
 * and a tooltip, both found by the same key name. Vertical glue under the panel keeps the groups
 * at the top.
 */
package tallaVan;

import jApp.Application;

import tallaVan.icons.Icons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

public class ToolsPanel extends JPanel
{ tallaVanDocument m_Document;
  JPanel m_Panel;

  /**
   * Caption for a group, in 9-point plain text using the current font's family.
   */
  static class SmallLabel extends JLabel
   { SmallLabel(String staticText)
      { super(staticText);
        setFont(new Font(getFont().getName(), Font.PLAIN, 9)); 
      }
   }

  static class Separator extends JSeparator
   { public Separator()
      { JSeparator s = new JSeparator(JSeparator.HORIZONTAL);
        s.setPreferredSize(new Dimension(100,10));
      }
   }

  /**
   * super(a) takes the enabled state and handler from the Action. The text is then cleared so only
   * the icon shows. The key names both the icon resource next to Icons.clss and the tooltip entry,
   * e.g. "align_left" loads align_left.png and the tooltip under align_left.
   */
  static class Button extends JButton
   { public Button(Action a, String which)
      { super(a);
        setText(""); 
        setIcon(new ImageIcon(Icons.clss.getResource(which+".png")));
        setToolTipText(ToolTips.getToolTip(which));
      }    
   }

  /**
   * Applies the same icon and tooltip decoration as Button to a button that already exists, and
   * returns it so the call can be used inline.
   */
  public JButton wrap(JButton b, String which)
   { b.setText(""); 
     b.setIcon(new ImageIcon(Icons.clss.getResource(which+".png")));
     b.setToolTipText(ToolTips.getToolTip(which));
     return b;
   }

  public ToolsPanel(tallaVanDocument document)
   { setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
     m_Document = document;
     setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
     // Insets and gaps are fixed at 2 pixels, and components flow left to right from the top-left
     // corner. hidemode 2 makes hidden components collapse to zero size.
     m_Panel = new JPanel(new MigLayout("insets 2,flowx,left,top,hidemode 2,gap 2:2:2",""));
     m_Panel.setAlignmentX(0.0f);
     m_Panel.setBackground(Color.WHITE);
     add(m_Panel,"grow");
      // Captions span 4 columns, the width of the widest row (the four arrange buttons), and wrap,
      // so each group's buttons begin on a fresh row.
      m_Panel.add(new SmallLabel(Application.I18N("TALLAVAN_ALIGN_HORIZONTALLY")),                     "span 4,wrap"); 
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignLeftAction,      "align_left"));
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignHCenterAction,   "align_hcenter"));
      // The "wrap" on the last button of a row ends that row, so the next caption or separator
      // starts below it.
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignRightAction,     "align_right"), "wrap");
      // Separators span the full four columns and grow to fill them, drawing a rule across the
      // whole palette.
      m_Panel.add(new Separator(),  "span 4,wrap,grow");
      m_Panel.add(new SmallLabel(Application.I18N("TALLAVAN_ALIGN_VERTICALLY")),                       "span 4,wrap"); 
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignTopAction,       "align_top"));
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignVCenterAction,   "align_vcenter"));
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignBottomAction,    "align_bottom"), "wrap");
      m_Panel.add(new Separator(),  "span 4,wrap,grow");
      m_Panel.add(new SmallLabel(Application.I18N("TALLAVAN_ARRANGE")),                                         "span 4,wrap"); 
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendToBackAction,     "send_to_back"));
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendBackwardAction,   "send_backward"));
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendForwardAction,    "send_forward"));
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendToFrontAction,    "send_to_front"), "wrap");
      m_Panel.add(new Separator(),  "span 4,wrap,grow");
      m_Panel.add(new SmallLabel(Application.I18N("TALLAVAN_MOVE_LAYER")),                              "span 4,wrap"); 
      // This group has only one button, which also ends its row.
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_MoveToCurrentLayerAction, "to_current_layer"), "wrap");
      m_Panel.add(new Separator(),  "span 4,wrap,grow");
      m_Panel.add(new SmallLabel(Application.I18N("TALLAVAN_EXPLODE_JOIN")),                                  "span 4,wrap"); 
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_ExplodeAction,        "explode"));
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_JoinAction,           "join"), "wrap");
      m_Panel.add(new Separator(),  "span 4,wrap,grow");
      m_Panel.add(new SmallLabel(Application.I18N("TALLAVAN_GROUP")),                                       "span 4,wrap"); 
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_GroupItemsAction,     "group"));
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_UngroupItemsAction,   "ungroup"), "wrap");
      m_Panel.add(new Separator(),  "span 4,wrap,grow");
      m_Panel.add(new SmallLabel(Application.I18N("TALLAVAN_EDIT_GROUP")),                                  "span 4,wrap"); 
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_EditGroupAction,      "activategroup"));
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_ExitGroupAction,      "popgroupone"));
      m_Panel.add(new Button(m_Document.m_RuleSolver.m_ExitAllGroupsAction,      "popgroupall"), "wrap");
      m_Panel.add(new Separator(),  "span 4,wrap,grow");
      // The glue takes up extra height in the outer box, so the palette does not stretch when the
      // panel is taller.
      add(Box.createVerticalGlue());
    }
}
