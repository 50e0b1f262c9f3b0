package tallaVan.dialogs;

import jApp.Application;
import jApp.FileChooser;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PathUtils;
import jApp.PropertyEditor;
import jApp.Variable;

import tallaVan.e2.BackGroundImage;
import tallaVan.tallaVanDocument;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Modal editor for the images painted behind the drawing: add, remove, show or hide, and start
 * the reposition tool on one image. Edits go to a copy of the list, which replaces the document's
 * list when the dialog returns 0 or REPOSITION.
 */
public class BackGroundImagesDialog extends ModalDialog
{
  /** holds the LinkedList of BackGroundImage painted behind the drawing */
  public Variable backGroundImages;
  /** the image the reposition tool (RepoBackGroundRule) moves */
  public BackGroundImage selectedBackGroundImage;

  private tallaVanDocument document;
  private LinkedList images;
  private JTable table;
  private TableModel model;

  /**
   * Private return code for the reposition exit, distinct from the OK and Cancel values.
   */
  private final int REPOSITION = 2630;

  public BackGroundImagesDialog(tallaVanDocument doc)
  {
    super(doc, Application.I18N("TALLAVAN_BACKGROUND_IMAGES"));
    document = doc;
    // The images are written in their own section of the document, so DraftDocumentWriter skips
    // this name among the variables.
    doc.addVariable(null, "BRACK_GROUND_IMAGES", backGroundImages = new Variable(new LinkedList<BackGroundImage>()));
    // At first this is the registered list itself. showDialog replaces it with a clone before each
    // showing.
    images = (LinkedList)backGroundImages.getValue();

    PropertyEditor editor = new PropertyEditor(model = new TableModel(), false);
    table = editor.getTable();

    JButton addButton = new JButton(Application.I18N("TALLAVAN_ADD"));
    JButton removeButton = new JButton(Application.I18N("TALLAVAN_REMOVE"));
    JButton repositionButton = new JButton(Application.I18N("TALLAVAN_REPOSITION"));
    JPanel row = PartFactory.createHorizontalBox();
    row.add(Box.createHorizontalStrut(8));
    row.add(addButton);
    row.add(removeButton);
    row.add(Box.createHorizontalGlue());
    row.add(repositionButton);
    row.add(Box.createHorizontalStrut(8));

    JPanel content = PartFactory.createVerticalBox();
    content.add(editor.getPanel());
    content.add(row);
    content.add(createOkCancelPanel(this));
    setContent(content);

    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        FileChooser fc = document.getApplication().getFileChooser();
        fc.setFileFilter(new ImageFilter());
        if(fc.showOpenDialog(null) == FileChooser.APPROVE_OPTION)
        {
          String name = fc.getSelectedFile().getAbsolutePath();
          // Stored relative to the document file, against which BackGroundImage resolves it when
          // painting. An unsaved document keeps the absolute path.
          if(document.getFile() != null)
            name = PathUtils.converToRelative(name, document.getFile().getAbsolutePath());
          images.add(new BackGroundImage(name));
          // The model reads images directly, so notifying the new last row is enough.
          model.fireTableRowsInserted(images.size() - 1, images.size() - 1);
        }
      }
    });

    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        int i = table.getSelectedRow();
        if(i < 0) return;
        // Row i is list entry i, as getValueAt reads images.get(row).
        images.remove(i);
        model.fireTableRowsDeleted(i, i);
      }
    });

    repositionButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The rule reads selectedBackGroundImage without a null check, so a row is required.
        int i = table.getSelectedRow();
        if(i < 0) return;
        // Taken from the edited copy, which showDialog stores before the reposition action runs.
        selectedBackGroundImage = (BackGroundImage)images.get(i);
        setReturnValue(REPOSITION);
        closeDialog();
      }
    });
  }

  public int showDialog()
  {
    // The list is cloned each time the dialog opens, so Cancel leaves the document's list
    // untouched. setValueAt replaces an entry rather than changing it.
    images = (LinkedList)((LinkedList)backGroundImages.getValue()).clone();
    model.fireTableDataChanged();
    super.showDialog();

    if(getReturnValue() == REPOSITION || getReturnValue() == ModalDialog.OK_OPTION)
    {
      document.markDirty();
      // The edited copy itself becomes the document's list. The next showDialog clones it again.
      backGroundImages.setValue(images);
      document.causeRegen();
    }
    // Runs only after the edited list, which holds the selected image, has been stored.
    if(getReturnValue() == REPOSITION)
      document.m_RuleSolver.m_RepoDrawOverAction.actionPerformed(new ActionEvent(this, 0, ""));
    return getReturnValue();
  }

  /* table model class: file name and visibility of each image */
  class TableModel extends PropertyEditor.TableModel
  {
    /**
     * Column 0 shows the file name and column 1 the visibility flag.
     */
    String titles[] = {
      Application.I18N("TALLAVAN_FILE"),
      Application.I18N("TALLAVAN_VISIBLE")
    };

    public int getColumnCount()
    {
      return titles.length;
    }

    public int getRowCount()
    {
      return images.size();
    }

    public String getColumnName(int column)
    {
      return titles[column];
    }

    public Class getColumnClass(int column)
    {
      // Boolean.class lets the table show column 1 as a check box.
      return column == 0 ? String.class : Boolean.class;
    }

    public boolean isCellEditable(int row, int column)
    {
      // Only visibility is editable. setValueAt relies on this, as it casts every value to
      // Boolean.
      return column == 1;
    }

    public Object getValueAt(int row, int column)
    {
      BackGroundImage b = (BackGroundImage)images.get(row);
      if(column == 0) return b.getFileName();
      return Boolean.valueOf(b.isVisible());
    }

    public void setValueAt(Object o, int row, int column)
    {
      // A new entry with a copy of the transform, so images still held by the document are never
      // changed.
      BackGroundImage b = (BackGroundImage)images.get(row);
      images.set(row, new BackGroundImage(b.getFileName(), b.getTransform(), ((Boolean)o).booleanValue()));
      fireTableCellUpdated(row, column);
    }
  }
  /* end of table model class */
}
