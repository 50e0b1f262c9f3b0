/*
 * Presents a modal dialog that edits a TextPrimitive's styled text, anchoring and justification.
 * edit loads the primitive's document into a JTextPane through setDocument, blocks in showDialog,
 * then writes the document, the combo-box indices and the justification back, and marks the owning
 * tallaVanDocument dirty. Toolbar controls build one-attribute sets that setAttributeSet applies
 * to the selection or to the kit's input attributes. The caret listener runs showAttributes to
 * mirror the attributes at the caret back into those controls, guarded by m_SkipUpdate. A focus
 * listener saves and restores the selection in m_Start/m_Finish, so toolbar clicks, which take
 * focus away from the pane, still act on the chosen text.
 */
package tallaVan;

import jApp.Application;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Variable;

import tallaVan.e2.TextPrimitive;
import tallaVan.icons.Icons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * The listeners share editor state through fields: m_StyledDoc is the document being edited,
 * m_Start/m_Finish hold the remembered selection and m_Justification holds the pending alignment.
 */
public class TextEditor extends ModalDialog {
   /**
    * The cast throws ClassCastException if the Variable holds something other than a
    * TextPrimitive.
    */
   public TextPrimitive getTextPrimitive() {
      return (TextPrimitive) m_TextPrimitive.getValue();
   }

   public void setTextPrimitive(TextPrimitive textPrimitive) {
      m_TextPrimitive.setValue(textPrimitive);
   }

   /**
    * Removes at most one trailing newline. For "ab\n" (length 3) it reads offset 2, finds "\n" and
    * removes it, leaving "ab", while "ab\n\n" becomes "ab\n". On an empty document the offset is
    * -1, so getText throws BadLocationException, and the catch leaves the document unchanged.
    */
   private void trimEnd(StyledDocument styledDocument) {
      try {
         int offset = styledDocument.getLength();
         String s = styledDocument.getText(offset - 1, 1);
         if (s.equals("\n")) {
            styledDocument.remove(offset - 1, 1);
         }
      } catch (BadLocationException e) {
      }
   }

   // The primitive currently being edited
   private Variable m_TextPrimitive;

   /**
    * At most one of the two buttons ends up selected; any value other than ALIGN_LEFT or
    * ALIGN_RIGHT, such as ALIGN_CENTER, deselects both.
    */
   private void updateJustificationButtons() {
      m_LeftJustify.setSelected(m_Justification == StyleConstants.ALIGN_LEFT);
      m_RightJustify.setSelected(m_Justification == StyleConstants.ALIGN_RIGHT);
   }

   /**
    * showDialog blocks until the dialog closes, so the writes after it copy the edited state back
    * only once the user is done. The document object is edited in place and handed back after
    * trimEnd.
    */
   public void edit(TextPrimitive textPrim) {
      m_TextPrimitive.setValue(textPrim);
      DefaultStyledDocument doc = textPrim.getStyledDocument();
      setDocument(doc);
      // Stored anchoring values are used directly as combo indices, so they must fall within the
      // label lists built in createMenuBar (0..2 horizontal, 0..7 vertical); JComboBox rejects
      // other indices with IllegalArgumentException.
      m_HorizontalAnchorComboBox.setSelectedIndex(textPrim
            .getHorizontalAnchoring());
      m_VerticalAnchorComboBox
            .setSelectedIndex(textPrim.getVerticalAnchoring());
      m_Justification = textPrim.getJustification();
      updateJustificationButtons();
      // Preselects the whole text so focusGained restores it as a selection. For a 5-character
      // document this gives 0..5, covering every character.
      m_Start = 0;
      m_Finish = doc.getLength();
      // Focus is requested after the pending events have run, so it lands once the dialog is
      // showing; focusGained then applies m_Start/m_Finish.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            m_EditorPane.requestFocusInWindow();
         }
      });
      showDialog();
      trimEnd(doc);
      textPrim.setStyledDocument(doc);
      textPrim.setHorizontalAnchoring(m_HorizontalAnchorComboBox
            .getSelectedIndex());
      textPrim.setVerticalAnchoring(m_VerticalAnchorComboBox.getSelectedIndex());
      textPrim.setJustification(m_Justification);
      // The document is marked dirty every time the dialog closes, whether or not anything
      // changed.
      m_Document
            .markDirty(Application.I18N("TALLAVAN_EDIT_TEXT"));
   }

   /**
    * Prints each character with its numeric code and shows control characters such as '\n' (code
    * 10) as a space, so each line holds one character. Any exception is printed and ends the dump.
    */
   private void debugDump(DefaultStyledDocument doc) {
      System.out.println("debugDump");
      try {
         String s = doc.getText(0, doc.getLength());
         for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            char shown = ch;
            if (shown < ' ')
               shown = ' ';
            System.out.println(shown + " " + (int) ch);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   private tallaVanDocument m_Document;
   private JComboBox m_HorizontalAnchorComboBox;

   private JComboBox m_VerticalAnchorComboBox;

   private JTextPane m_EditorPane;
   private RTFEditorKit m_ToolKit;
   /**
    * setDocument replaces this reference, and every other method reads the current document
    * through this field.
    */
   private DefaultStyledDocument m_StyledDoc;
   private JPanel m_Toolbar;
   private JComboBox m_Fonts;
   private JComboBox m_FontSizes;
   private SmallToggleButton m_LeftJustify;
   private SmallToggleButton m_RightJustify;
   // The currently selected font
   private String m_FontName = "";

   // currently selected size
   private int m_FontSize = 0;

   private SmallToggleButton m_Bold;

   private SmallToggleButton m_Italic;

   // skip selection actions when processing showAttributes
   private boolean m_SkipUpdate = false;

   // The remembered selection coordinates
   private int m_Start = -1;

   /**
    * While m_Start or m_Finish is negative no selection is remembered, and focusGained leaves the
    * caret where it is.
    */
   private int m_Finish = -1;

   /**
    * Create a new text editor
    * 
    * @param document context of the editor
    */
   public TextEditor(tallaVanDocument document) {
      super(document, "Text Editor");
      m_Document = document;
      m_TextPrimitive = new Variable();
      // The Variable is added to the document under the name TEXTEDIT_LASTITEM, with null as the
      // first argument.
      m_Document.addVariable(null, "TEXTEDIT_LASTITEM", m_TextPrimitive);
      m_EditorPane = new JTextPane();
      m_ToolKit = new RTFEditorKit();
      m_EditorPane.setEditorKit(m_ToolKit);
      // This empty document has no Undoer attached because m_Undoer is still null, so edits to it
      // are not recorded until setDocument installs another document.
      m_StyledDoc = new DefaultStyledDocument(StyleContext
            .getDefaultStyleContext());
      m_EditorPane.setDocument(m_StyledDoc);
      // createMenuBar must run before the panel is built because it also creates m_Toolbar, which
      // is added to the panel just below.
      JMenuBar menuBar = createMenuBar();
      m_ScrollPane = new javax.swing.JScrollPane(m_EditorPane);
      m_ScrollPane.setPreferredSize(new Dimension(400, 200));
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      panel.add(m_ScrollPane, BorderLayout.CENTER);
      panel.add(m_Toolbar, BorderLayout.NORTH);
      setContent(panel);
      setJMenuBar(menuBar);
      m_ScrollPane.requestFocusInWindow();

      CaretListener caretListener;
      // Every caret move reloads the toolbar from the character at the new dot.
      m_EditorPane.addCaretListener(caretListener = new CaretListener() {
         public void caretUpdate(CaretEvent event) {
            showAttributes(event.getDot());
         }
      });

      FocusListener focusListener;
      m_EditorPane.addFocusListener(focusListener = new FocusListener() {
         public void focusGained(FocusEvent event) {
            // With m_Start 2 and m_Finish 7 both branches select 2..7. When the caret already sits
            // at m_Start, the dot is kept at 2 with the mark at 7; otherwise select leaves the dot
            // at 7.
            if (m_Start >= 0 && m_Finish >= 0) {
               if (m_EditorPane.getCaretPosition() == m_Start) {
                  m_EditorPane.setCaretPosition(m_Finish);
                  m_EditorPane.moveCaretPosition(m_Start);
               } else
                  m_EditorPane.select(m_Start, m_Finish);
            }
         }

         public void focusLost(FocusEvent event) {
            // remember selections, if any
            m_Start = m_EditorPane.getSelectionStart();
            m_Finish = m_EditorPane.getSelectionEnd();
         }
      });
      // Fills the toolbar from the first character before any caret event has fired.
      showAttributes(0);
      showStyles();
      m_ScrollPane.requestFocusInWindow();
   }

   /**
    * Replaces the selection with a line break. With selection 3..6 it removes 3 characters at
    * offset 3 and inserts "\n" at 3; with no selection the length is 0 and only the insert
    * happens. The null attribute set gives the new character no attributes of its own.
    */
   private void insertNewLine() {
      try {
         int startSel = m_EditorPane.getSelectionStart();
         int finishSel = m_EditorPane.getSelectionEnd();
         m_StyledDoc.remove(startSel, finishSel - startSel);
         m_StyledDoc.insertString(startSel, "\n", null);
      } catch (BadLocationException e) {
         e.printStackTrace();
      }
   }

   /**
    * Shared history: the Undoer of the attached document feeds it, and the Undo/Redo actions
    * consume it.
    */
   private UndoManager m_Undo = new UndoManager();
   private Undoer m_Undoer;
   private Action m_UndoAction, m_RedoAction;
   private SmallToggleButton m_Multiline;
   private String[] m_FontNames;

   private String[] m_FontSizeAsStrings;
   private JScrollPane m_ScrollPane;

   /**
    * Builds the Edit menu and also the toolbar with all its controls, which the constructor needs
    * afterwards. The attribute controls apply their change and then call grabFocus, so the pane
    * regains focus and focusGained restores the remembered selection.
    */
   private JMenuBar createMenuBar() {
      JMenuBar menubar = new JMenuBar();
      m_Toolbar = PartFactory.createHorizontalBox();
      m_Toolbar.setFocusable(false);
      JMenu menu;
      JMenuItem menuitem;
      menubar.add(menu = new JMenu(Application.I18N("TALLAVAN_EDIT")));
      menu.setMnemonic('e');
      menu.add(
            new AbstractAction("Copy", new ImageIcon("edit_copy.gif")) {
               public void actionPerformed(ActionEvent ev) {
                  m_EditorPane.copy();
               }
            }).setAccelerator(m_Document.getCopyShortcut());
      menu.add(
            new AbstractAction(Application
                  .I18N("TALLAVAN_CUT"), new ImageIcon("edit_cut.gif")) {
               public void actionPerformed(ActionEvent ev) {
                  m_EditorPane.cut();
               }
            }).setAccelerator(m_Document.getCutShortcut());
      menuitem = menu.add(
            new AbstractAction("Paste", new ImageIcon("edit_paste.gif")) {
               public void actionPerformed(ActionEvent ev) {
                  m_EditorPane.paste();
               }
            });
      menuitem.setMnemonic('p');
      menuitem.setAccelerator(m_Document.getPasteShortcut());
      menu.add(new JSeparator());
      // Undo/redo
      m_UndoAction = new AbstractAction(Application
            .I18N("TALLAVAN_UNDO"), new ImageIcon("edit_undo.gif")) {
         // A failed undo is only logged; updateUndo refreshes the enabled state and labels either
         // way.
         public void actionPerformed(ActionEvent ev) {
            try {
               m_Undo.undo();
            } catch (CannotUndoException e) {
               System.err.println("Unable to undo: " + e);
            }
            updateUndo();
         }
      };
      menuitem = menu.add(m_UndoAction);
      menuitem.setAccelerator(m_Document.getUndoShortcut());
      menuitem = menu.add(
            m_RedoAction = new AbstractAction(Application
                  .I18N("TALLAVAN_REDO"), new ImageIcon("edit_redo.gif")) {
               public void actionPerformed(ActionEvent ev) {
                  try {
                     m_Undo.redo();
                  } catch (CannotRedoException e) {
                     System.err.println("Unable to redo: " + e);
                  }
                  updateUndo();
               }
            });
      menuitem.setAccelerator(m_Document.getRedoShortcut());
      menu.add(new JSeparator());
      // toolbar
      m_FontNames = GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getAvailableFontFamilyNames();
      // Toolbar icons are loaded as class resources relative to Icons, while the menu icons above
      // use ImageIcon's file-name constructor, which reads from the file system.
      ImageIcon runIcon = new ImageIcon(Icons.clss.getResource("multiline.gif"));
      m_Multiline = new SmallToggleButton(false, runIcon, runIcon,
            Application.I18N("TALLAVAN_MULTILINE_ENTRY"));
      m_Multiline.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
         }
      });
      m_Toolbar.add(m_Multiline);
      m_Fonts = new JComboBox(m_FontNames);
      m_Fonts.setMaximumSize(m_Fonts.getPreferredSize());
      // Because the box is editable, a typed name that is not in the list is passed to
      // setFontFamily as well.
      m_Fonts.setEditable(true);
      ActionListener fontListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            m_FontName = m_Fonts.getSelectedItem().toString();
            SimpleAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setFontFamily(attr, m_FontName);
            setAttributeSet(attr);
            m_EditorPane.grabFocus();
         }
      };
      m_Fonts.addActionListener(fontListener);
      m_Toolbar.add(m_Fonts);
      // Sizes are kept as strings so showAttributes can select the entry equal to Integer.toString
      // of the current size; in the editable box a size outside the list shows as typed text.
      m_FontSizeAsStrings = new String[] { "8", "9", "10", "11", "12", "14",
            "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };
      m_FontSizes = new JComboBox(m_FontSizeAsStrings);
      m_FontSizes.setMaximumSize(m_FontSizes.getPreferredSize());
      m_FontSizes.setEditable(true);
      ActionListener fontSize = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Text that does not parse as an integer, such as "10.5" or "", returns early and
            // leaves the size and document unchanged.
            int theSize = 0;
            try {
               theSize = Integer.parseInt(m_FontSizes.getSelectedItem()
                     .toString());
            } catch (NumberFormatException nfe) {
               return;
            }
            m_FontSize = theSize;
            SimpleAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setFontSize(attr, theSize);
            setAttributeSet(attr);
            m_EditorPane.grabFocus();
         }
      };
      m_FontSizes.addActionListener(fontSize);
      m_Toolbar.add(m_FontSizes);
      // BOLD
      ImageIcon boldIcon = new ImageIcon(Icons.clss.getResource("bold.gif"));
      // The listener reads isSelected after the toggle has flipped, so a click on an unselected
      // button applies bold=true.
      m_Bold = new SmallToggleButton(false, boldIcon, boldIcon, "Bold font");
      ActionListener boldAction = new ActionListener() {
         public void actionPerformed(ActionEvent arg0) {
            SimpleAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setBold(attr, m_Bold.isSelected());
            setAttributeSet(attr);
            m_EditorPane.grabFocus();
         }
      };
      m_Bold.addActionListener(boldAction);
      m_Toolbar.add(m_Bold);
      // ITALICS
      ImageIcon italicIcon = new ImageIcon(Icons.clss.getResource("italic.gif"));
      m_Italic = new SmallToggleButton(false, italicIcon, italicIcon,
            Application.I18N("TALLAVAN_ITALIC_FONT"));
      ActionListener italicAction = new ActionListener() {
         public void actionPerformed(ActionEvent arg0) {
            SimpleAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setItalic(attr, m_Italic.isSelected());
            setAttributeSet(attr);
            m_EditorPane.grabFocus();
         }
      };
      m_Italic.addActionListener(italicAction);
      m_Toolbar.add(m_Italic);
      // The order matters because edit stores getSelectedIndex: 0, 1 and 2 mean Left, Center and
      // Right.
      m_HorizontalAnchorComboBox = new JComboBox(new String[] {
            "Left",
            "Center",
            "Right" });
      m_Toolbar.add(m_HorizontalAnchorComboBox);
      // The order likewise defines the stored vertical values, from index 0 (first ascender) to 7
      // (caps center).
      m_VerticalAnchorComboBox = new JComboBox(new String[] {
            Application.I18N("TALLAVAN_FIRST_ASCENDER"),
            "First Baseline",
            "First Descender",
            "Center",
            "Last Ascender",
            "Last Baseline",
            "Last Descender",
            "Caps Center" });
      m_Toolbar.add(m_VerticalAnchorComboBox);
      ImageIcon justifyLeftIcon = new ImageIcon(Icons.clss
            .getResource("leftjustify.gif"));
      m_LeftJustify = new SmallToggleButton(false, justifyLeftIcon,
            justifyLeftIcon, "Left justify");
      m_Toolbar.add(m_LeftJustify);
      ImageIcon justifyRightIcon = new ImageIcon(Icons.clss
            .getResource("rightjustify.gif"));
      m_RightJustify = new SmallToggleButton(false, justifyRightIcon,
            justifyRightIcon, Application.I18N("TALLAVAN_RIGHT_JUSTIFY"));
      m_Toolbar.add(m_RightJustify);
      // The clicked button is always selected again through updateJustificationButtons, so the
      // pair acts as a radio group and a second click cannot deselect it.
      m_RightJustify.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            m_Justification = StyleConstants.ALIGN_RIGHT;
            updateJustificationButtons();
         }
      });
      m_LeftJustify.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            m_Justification = StyleConstants.ALIGN_LEFT;
            updateJustificationButtons();
         }
      });
      // Enter either inserts a line break or closes the dialog
      KeyStroke keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
      AbstractAction action = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            if (m_Multiline.isSelected())
               insertNewLine();
            else
               closeDialog();
         }
      };
      // Binding Enter in the pane's input map overrides the pane's default line-break behaviour;
      // the action object also serves as its own key in the action map.
      m_EditorPane.getInputMap().put(keystroke, action);
      m_EditorPane.getActionMap().put(action, action);
      m_HorizontalAnchorComboBox.setToolTipText(ToolTips
            .getToolTip("texthorizontalanchoring"));
      m_VerticalAnchorComboBox.setToolTipText(ToolTips
            .getToolTip("textverticalanchoring"));
      m_Fonts.setToolTipText(ToolTips.getToolTip("textfontsize"));
      m_FontSizes.setToolTipText(ToolTips.getToolTip("textsize"));
      m_Bold.setToolTipText(ToolTips.getToolTip("textstylebold"));
      m_Italic.setToolTipText(ToolTips.getToolTip("textstyleitalics"));
      m_Multiline.setToolTipText(ToolTips.getToolTip("multiline"));
      m_LeftJustify.setToolTipText(ToolTips.getToolTip("leftjustify"));
      m_RightJustify.setToolTipText(ToolTips.getToolTip("rightjustify"));
      return menubar;
   }

   /**
    * Sets m_SkipUpdate while it updates the controls, because setSelectedItem fires the combo
    * boxes' action listeners. Without the guard, setAttributeSet would apply the caret's own
    * attributes back onto the selection. Each control is touched only when its value differs.
    * Attributes come from the character element at pos, which is the character after the caret.
    */
   protected void showAttributes(int pos) {
      m_SkipUpdate = true;
      AttributeSet attrs = m_StyledDoc.getCharacterElement(pos).getAttributes();
      String fontFamily = StyleConstants.getFontFamily(attrs);
      if (!m_FontName.equals(fontFamily)) {
         m_FontName = fontFamily;
         m_Fonts.setSelectedItem(fontFamily);
      }
      int fontSize = StyleConstants.getFontSize(attrs);
      if (m_FontSize != fontSize) {
         m_FontSize = fontSize;
         m_FontSizes.setSelectedItem(Integer.toString(m_FontSize));
      }
      boolean isBold = StyleConstants.isBold(attrs);
      if (isBold != m_Bold.isSelected())
         m_Bold.setSelected(isBold);
      boolean isItalic = StyleConstants.isItalic(attrs);
      if (isItalic != m_Italic.isSelected())
         m_Italic.setSelected(isItalic);
      m_SkipUpdate = false;
   }

   /**
    * Applies attr as character attributes rather than paragraph attributes.
    */
   protected void setAttributeSet(AttributeSet attr) {
      setAttributeSet(attr, false);
   }

   /**
    * Uses the live selection while the pane has focus and the remembered one otherwise, which is
    * the usual case right after a toolbar click. Example: with 2..7 remembered, a size change sets
    * the size on 5 characters. An empty selection (say 4..4) puts the change into the kit's input
    * attributes, so it affects only text typed next. The final false merges attr into the existing
    * attributes instead of replacing them.
    */
   protected void setAttributeSet(AttributeSet attr, boolean paragraphattribute) {
      if (m_SkipUpdate) {
         return;
      }
      int start = m_EditorPane.getSelectionStart();
      int finish = m_EditorPane.getSelectionEnd();
      if (!m_EditorPane.hasFocus()) {
         start = m_Start;
         finish = m_Finish;
      }
      if (paragraphattribute) {
         m_StyledDoc.setParagraphAttributes(start, finish - start, attr, false);
      } else if (start != finish) {
         // update the styled document
         m_StyledDoc.setCharacterAttributes(start, finish - start, attr, false);
      } else {
         // only affects new input
         MutableAttributeSet inputAttributes = m_ToolKit.getInputAttributes();
         inputAttributes.addAttributes(attr);
      }
   }

   protected void showStyles() {
   }

   /**
    * Each action is enabled only when the manager can perform it and is labelled with the
    * manager's presentation name; when disabled it falls back to fixed text.
    */
   protected void updateUndo() {
      if (m_Undo.canUndo()) {
         m_UndoAction.setEnabled(true);
         m_UndoAction.putValue(Action.NAME, m_Undo.getUndoPresentationName());
      } else {
         m_UndoAction.setEnabled(false);
         m_UndoAction.putValue(Action.NAME, "Undo");
      }
      if (m_Undo.canRedo()) {
         m_RedoAction.setEnabled(true);
         m_RedoAction.putValue(Action.NAME, m_Undo.getRedoPresentationName());
      } else {
         m_RedoAction.setEnabled(false);
         m_RedoAction.putValue(Action.NAME, Application
               .I18N("TALLAVAN_REDO"));
      }
   }

   /**
    * Constructing one discards all undo history. setDocument registers one on each document, so
    * edits reach m_Undo through the instance that is attached.
    */
   class Undoer implements UndoableEditListener {
      public Undoer() {
         m_Undo.die();
         updateUndo();
      }

      /**
       * Each document edit is recorded and the menu labels are refreshed immediately.
       */
      public void undoableEditHappened(UndoableEditEvent e) {
         e.getEdit();
         m_Undo.addEdit(e.getEdit());
         updateUndo();
      }
   }

   /**
    * The reference is swapped and a fresh Undoer is attached; the other listeners stay tied to the
    * pane, and the caret listener reads m_StyledDoc, so both must be switched together.
    */
   public void setDocument(DefaultStyledDocument styledDocument) {
      // Detaching from the old document stops its edits from reaching m_Undo; on the first call
      // m_Undoer is null and nothing is removed.
      if (m_Undoer != null)
         m_StyledDoc.removeUndoableEditListener(m_Undoer);
      m_StyledDoc = styledDocument;
      m_EditorPane.setDocument(m_StyledDoc);
      // Creating the Undoer clears the history, so undo cannot step back into a previous
      // document's edits.
      m_Undoer = new Undoer();
      m_StyledDoc.addUndoableEditListener(m_Undoer);
   }

   /**
    * Holds a StyleConstants ALIGN_ value; edit and the justify buttons set it, and edit writes it
    * back to the primitive.
    */
   private int m_Justification;

   public DefaultStyledDocument getStyledDocument() {
      return m_StyledDoc;
   }

   public JTextPane getTextPane() {
      return m_EditorPane;
   }

   /**
    * With showBefore the dot ends at start and the mark at finish; otherwise select leaves the dot
    * at finish. The pane's resulting bounds (start never greater than end) are stored so
    * focusGained restores them.
    */
   public void setSelection(int start, int finish, boolean showBefore) {
      if (showBefore) {
         m_EditorPane.setCaretPosition(finish);
         m_EditorPane.moveCaretPosition(start);
      } else {
         m_EditorPane.select(start, finish);
      }
      m_Start = m_EditorPane.getSelectionStart();
      m_Finish = m_EditorPane.getSelectionEnd();
   }
}
