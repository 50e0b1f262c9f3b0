package tallaVan.dialogs;

import jApp.Application;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Unit;

import tallaVan.e2.Grid;
import tallaVan.tallaVanDocument;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Modal editor for the document's grids. Edits go to a copy of the list, which replaces the
 * document's list when the dialog returns 0 or SETORIGIN. The "NONE" grid (no grid) cannot be
 * edited or removed, and the document's selected grid always names an existing grid.
 */
public class GridDialog extends ModalDialog
{
   private tallaVanDocument document;
   private LinkedList grids;
   /** name of the grid to select on commit; follows renames of the selected grid */
   private String selected;
   JTable table;

   /**
    * A custom return value from the origin button. It commits the edits like OK and then runs the
    * set-origin action.
    */
   private final int SETORIGIN=2629;

   /** labels of the grid kinds, indexed by Grid.NORMAL, ISO_LEFT, ISO_RIGHT and ISO_TOP */
   private final String kinds[] = {
      Application.I18N("TALLAVAN_GRID_NORMAL"),
      Application.I18N("TALLAVAN_GRID_ISO_LEFT"),
      Application.I18N("TALLAVAN_GRID_ISO_RIGHT"),
      Application.I18N("TALLAVAN_GRID_ISO_TOP")
   };

   public GridDialog( tallaVanDocument document )
   {
      super( document, Application.I18N("TALLAVAN_GRIDS_MI") );
      this.document = document;
      // This first read only gives the table model a list. showDialog replaces it with a fresh
      // clone before each display.
      grids = (LinkedList)document.getGridsVariable().getValue();

      JPanel content = PartFactory.createVerticalBox();

      PropertyEditor editor = new PropertyEditor(new TableModel());
      table = editor.getTable();

      // Widths are minimised before the editors are installed and optimised afterwards.
      TableUtils.minimizeWidths(table);

      // Column indices follow the titles in TableModel.
      TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(2),"0.00");
      TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(3),"0.00");
      TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(4),"0.00");
      TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(5),"0.00");
      TableColumn c=table.getColumnModel().getColumn(1);
      // The kind column is edited with a combo of the labels. setValueAt maps the chosen label
      // back to its index.
      c.setCellEditor(new DefaultCellEditor(new JComboBox(kinds)));
      c.setCellRenderer(new DefaultTableCellRenderer());
      TableUtils.setUpColorEditor(table.getColumnModel().getColumn(7));

      TableUtils.optimizeWidths(table);

      JPanel row=PartFactory.createHorizontalBox();
      row.add(Box.createHorizontalGlue());
      JButton btn;
      row.add(btn=new JButton(Application.I18N("TALLAVAN_SET_GRID_ORIGIN"), PartFactory.loadIcon("origin.gif")));
      btn.addActionListener(
          new AbstractAction()
          {
             public void actionPerformed(ActionEvent ae)
             {
                // The origin action moves the document's selected grid, so the chosen row becomes
                // the selection. With no row selected the selection stays as it was.
                setReturnValue(SETORIGIN);
                int i=table.getSelectedRow();
                if (i>=0)
                   selected=((Grid)grids.get(i)).getName();
                // The return value is set before closing so that showDialog sees SETORIGIN.
                closeDialog();
             }
          }
        );
      row.add(Box.createHorizontalStrut(8));

      content.add( editor.getPanel() );
      content.add( row );
      content.add( ModalDialog.createOkCancelPanel(this) );

      setContent(content);
   }

   public int showDialog()
   {
      // The list is cloned each time the dialog opens, so Cancel leaves the document's list
      // untouched. setValueAt also clones each entry before changing it.
      grids=(LinkedList)((LinkedList)document.getGridsVariable().getValue()).clone();
      selected=(String)document.m_SelectedGrid.getValue();
      ((TableModel)table.getModel()).fireTableDataChanged();
      super.showDialog();

      if (getReturnValue()==SETORIGIN || getReturnValue()==ModalDialog.OK_OPTION)
      {
         // Grids and the selection are committed before the set-origin action runs, so the action
         // works on the grid just chosen.
         document.markDirty();
         document.getGridsVariable().setValue(grids);
         // Commands snap to the selected grid without a null check.
         if (document.getGrid(selected)==null)
            selected="NONE";
         document.m_SelectedGrid.setValue(selected);
      }
      if (getReturnValue()==SETORIGIN)
         document.m_RuleSolver.m_SetGridOrigin.actionPerformed(new ActionEvent(this, 0, ""));
      return getReturnValue();
   }

   private boolean isNoneGrid(int row)
   {
      // A grid counts as the no-grid entry by name alone, so any row named "NONE" is locked.
      return "NONE".equals(((Grid)grids.get(row)).getName());
   }

   /* table model class */
   class TableModel extends PropertyEditor.TableModel
   {
      String titles[] = {
         Application.I18N("TALLAVAN_NAME"),
         Application.I18N("TALLAVAN_GRID_KIND"),
         Application.I18N("TALLAVAN_ORIGIN_X"),
         Application.I18N("TALLAVAN_ORIGIN_Y"),
         Application.I18N("TALLAVAN_ROTATION"),
         Application.I18N("TALLAVAN_SPACING"),
         Application.I18N("TALLAVAN_GRID_TICKS"),
         Application.I18N("TALLAVAN_COLOR"),
         Application.I18N("TALLAVAN_VISIBLE")
      };
      Class classes[] = {
         String.class, String.class, Double.class, Double.class, Double.class, Double.class,
         Integer.class, Color.class, Boolean.class
      };

      public void addRow(int i)
      {
        // The new default grid is inserted before row i. When i equals the size it is appended.
        grids.listIterator(i).add( new Grid() );
      }

      public boolean canRemove(JTable table)
      {
         return table.getSelectedRow() >= 0 && !isNoneGrid(table.getSelectedRow());
      }

      public void removeRow(int i)
      {
         // This checks the "NONE" row again, so that grid is kept even if removal is called
         // without canRemove.
         if (!isNoneGrid(i))
            grids.remove(i);
      }

      /**
       * Only references are swapped, inside the dialog's copy of the list.
       */
      public void swapRows(int i, int j)
      {
         Object o=grids.get(i);
         grids.set(i,grids.get(j));
         grids.set(j,o);
      }

      public int getColumnCount()
      {
         return titles.length;
      }

      public int getRowCount()
      {
        return grids.size();
      }

      public String getColumnName(int column)
      {
         return titles[column];
      }

      public Class getColumnClass(int column)
      {
         return classes[column];
      }

      public boolean isCellEditable(int row, int column)
      {
         return !isNoneGrid(row);
      }

      public Object getValueAt(int row, int column)
      {
         Object r = null;
         Grid g=(Grid)grids.get(row);
         // Lengths and angles are stored in internal units and shown in the preferred units;
         // setValueAt converts back.
         Unit linearUnit=document.m_PreferencesDialog.getPreferredUnit();
         Unit angularUnit=document.m_PreferencesDialog.getPreferredAngleUnit();
         switch(column)
         {
            case 0: r = g.getName(); break;
            // m_Kind must be 0 to 3 to index kinds.
            case 1: r = kinds[g.m_Kind]; break;
            case 2: r = new Double(linearUnit.convertTo(g.m_Origin.x)); break;
            case 3: r = new Double(linearUnit.convertTo(g.m_Origin.y)); break;
            case 4: r = new Double(angularUnit.convertTo(g.m_Rotation)); break;
            case 5: r = new Double(linearUnit.convertTo(g.m_Spacing)); break;
            case 6: r = new Integer(g.m_Ticks); break;
            case 7: r = g.getColor(); break;
            case 8: r = Boolean.valueOf(g.m_Visible); break;
         }
         return r;
      }

      public void setValueAt(Object o, int row, int column)
      {
         // The entry is cloned and put back into the list before any change, so grids still held
         // by the document are never changed.
         Grid g=(Grid)((Grid)grids.get(row)).clone();
         grids.set(row,g);
         Unit linearUnit=document.m_PreferencesDialog.getPreferredUnit();
         Unit angularUnit=document.m_PreferencesDialog.getPreferredAngleUnit();
         switch(column)
         {
            case 0:
               // Renaming the selected grid carries the selection over to the new name.
               if (g.getName().equals(selected))
                  selected=(String)o;
               g.setName((String)o);
            break;
            case 1:
               // A label that matches no kind leaves m_Kind unchanged.
               for (int k=0; k<kinds.length; k++)
                  if (kinds[k].equals(o))
                     g.m_Kind=k;
            break;
            // A new point replaces the old one instead of changing its fields, so the original
            // grid's point stays intact even if the clone shares it.
            case 2: g.m_Origin=new Point2d(linearUnit.convertFrom(((Double)o).doubleValue()), g.m_Origin.y); break;
            case 3: g.m_Origin=new Point2d(g.m_Origin.x, linearUnit.convertFrom(((Double)o).doubleValue())); break;
            case 4: g.m_Rotation=angularUnit.convertFrom(((Double)o).doubleValue()); break;
            case 5: g.m_Spacing=linearUnit.convertFrom(((Double)o).doubleValue()); break;
            case 6: g.m_Ticks=((Integer)o).intValue(); break;
            case 7: g.m_Color=(Color)o; break;
            case 8: g.m_Visible=((Boolean)o).booleanValue(); break;
         }
         // Only the edited cell is refreshed. A rename leaves the other rows as they were.
         fireTableCellUpdated(row, column);
      }
   }
  /* end of table model class */
}
