/*
 * Rebuilds a document read in the older object format using the newer element types. convert reads
 * one old shape space from the stream and converts it with progress reporting. It then rewrites
 * the document's grid, coordinate system and line style lists and its variable values, so elements
 * are held as new types or referred to by name. Afterwards it runs an integrity check, attaches
 * the undoer, moves a blank grid to the front and picks a current layer if none is set.
 */
package tallaVan;

import jApp.ProgressDialog;

import java.awt.Color;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.LinkedList;

/**
 * This class implements converter for old tallaVan Document ObjectStreams 
 * to current tallaVan Document ObjectStreams.
 *
 */
public class OldObjectStreamConverter {
    
    /**
     * Changed in place: its shape space is replaced and its list and variable holders are
     * refilled.
     */
    private tallaVanDocument m_Document;
    private ObjectInputStream m_Stream;
    
    
    public OldObjectStreamConverter(tallaVanDocument document, ObjectInputStream  stream) {
        m_Document = document;
        m_Stream = stream;
    }
    
    /**
     * Converted grids go into a separate list that is copied back into the original, so the list
     * object held by m_Grids stays the same and is not changed while being iterated; an element
     * that is not an old Grid stops with a ClassCastException.
     */
    private void convertGrids() {
        LinkedList items = (LinkedList) m_Document.m_Grids.getValue();
        LinkedList grids = new LinkedList();
        for (tallaVan.elements.Grid grid : (LinkedList<tallaVan.elements.Grid>) items) {
            grids.add(grid.convertToNewElements());
        }
        items.clear();
        items.addAll(grids);
    }
    
    /**
     * Same pattern as convertGrids, for coordinate systems.
     */
    private void convertCoordinateSystems() {
        LinkedList items = (LinkedList) m_Document.m_CoordinateSystems.getValue();
        LinkedList items2 = new LinkedList();
        for (tallaVan.elements.CoordinateSystem item : (LinkedList<tallaVan.elements.CoordinateSystem>) items) {
            items2.add(item.convertToNewElements());
        }
        items.clear();
        items.addAll(items2);
    }
    
    /**
     * Same pattern as convertGrids, for line styles.
     */
    private void convertLineStyles() {
        LinkedList items = (LinkedList) m_Document.m_LineStyles.getValue();
        LinkedList items2 = new LinkedList();
        for (tallaVan.elements.LineStyle item : (LinkedList<tallaVan.elements.LineStyle>) items) {
            items2.add(item.convertToNewElements());
        }
        items.clear();
        items.addAll(items2);
    }
    
    /**
     * Names are sorted so variables are handled and logged in alphabetical order; a list value is
     * rewritten element by element with set, keeping the same list object, while any other value
     * is replaced with setValue.
     */
    private void convertVariables() {
        LinkedList<String> names =  new LinkedList<String>(m_Document.getVariables().keySet());
        Collections.sort(names);
        for (String name : names) {
            jApp.Variable var = m_Document.getVariables().get(name);
            Object value = var.getValue();
            // A NaN Double becomes 0.0 and then passes through convertToNewElements unchanged;
            // elements inside a list value get no such check.
            if(value instanceof Double && ((Double)value).isNaN()) {
                value = new Double(0);
            }
            if(value instanceof LinkedList) {
                LinkedList value_list = (LinkedList) value;
                System.out.println("variable(list) '"+name);
                for(int i=0;i<value_list.size();i++) {
                    Object value2 = convertToNewElements(value_list.get(i));
                    System.out.println("--value: '"+value2+"'");
                    value_list.set(i, value2);
                }
            } else {
                Object value2 = convertToNewElements(value);
                System.out.println("variable '"+name+"' value '"+value2+"'");
                var.setValue(value2);
            }
        }
        
    }
    
    /**
     * Statistics entries, background images and view states become their converted objects, units,
     * grids, layers, line styles, coordinate systems and fill patterns become their name strings,
     * text primitives become null, and anything else is returned as is.
     */
    private Object convertToNewElements(Object object) {
        if(object instanceof tallaVan.dialogs.StatisticsDialog.StatisticsEntry) {
            tallaVan.dialogs.StatisticsDialog.StatisticsEntry entry = (tallaVan.dialogs.StatisticsDialog.StatisticsEntry) object;
            return entry.convertToNewElements();
        }
        if(object instanceof jApp.Unit) {
            jApp.Unit e1_unit = (jApp.Unit) object;
            return e1_unit.getName();
        }
        if(object instanceof tallaVan.elements.Grid) {
            tallaVan.elements.Grid e1_grid = (tallaVan.elements.Grid) object;
            return e1_grid.getName();
        }  
        if(object instanceof tallaVan.elements.Layer) {
            tallaVan.elements.Layer e1_layer = (tallaVan.elements.Layer) object;
            return e1_layer.getName();
        }  
        if(object instanceof tallaVan.elements.LineStyle) {
            tallaVan.elements.LineStyle e1_linestyle = (tallaVan.elements.LineStyle) object;
            return e1_linestyle.getName();
        }
        if(object instanceof tallaVan.elements.TextPrimitive) {
            return null;
        }
        if(object instanceof tallaVan.elements.CoordinateSystem) {
            tallaVan.elements.CoordinateSystem e1_coordinate_system = (tallaVan.elements.CoordinateSystem) object;
            return e1_coordinate_system.getName();
        }
        if(object instanceof tallaVan.elements.FillPattern) {
            tallaVan.elements.FillPattern e1_pattern = (tallaVan.elements.FillPattern) object;
            return e1_pattern.getName();
        }
        if(object instanceof tallaVan.elements.BackGroundImage) {
            tallaVan.elements.BackGroundImage e1_image = (tallaVan.elements.BackGroundImage) object;
            return e1_image.convertToNewElements();
        }
        if(object instanceof tallaVan.elements.ViewState) {
            tallaVan.elements.ViewState e1_vs = (tallaVan.elements.ViewState) object;
            return e1_vs.convertToNewElements();
        }
        if(object instanceof jApp.WindowState) {
            jApp.WindowState e1_ws = (jApp.WindowState) object;
            // The copy keeps the window state but carries a converted extended state, which the
            // cast requires to be an old ViewState.
            return new jApp.WindowState(e1_ws, ((tallaVan.elements.ViewState) e1_ws.getExtendedState()).convertToNewElements());
        }
        return object;
    }
    
    public void convert(ProgressDialog progress) throws Exception {

        tallaVan.elements.ShapeSpace shapeSpace_e1 = (tallaVan.elements.ShapeSpace) m_Stream.readObject();
         {
            // The progress maximum is the old shape space's element count, set before the dialog
            // is handed to the conversion.
            long count = shapeSpace_e1.countElements();
            progress.setNote("Converting document...");
            progress.setMaxProgres(count);
            progress.setProgress(0L);
        }
        // The new shape space must be in place before the integrity check, useUndoer and the layer
        // lookup below, which all act on it.
        m_Document.m_ShapeSpace = shapeSpace_e1.convertToNewElements(progress);
        convertGrids();
        convertCoordinateSystems();
        convertLineStyles();
        {
            convertVariables();
        }
        {
            // An integrity failure is printed and ignored, so conversion still completes.
            try {
                m_Document.m_ShapeSpace.checkAndFixIntegrity();
             }
            catch(Exception e) {
                e.printStackTrace();
                System.out.println("After readFromStream()!");
            }
        }
        m_Document.m_ShapeSpace.useUndoer(m_Document.m_Undoer, m_Document.m_LineStyles);
        {
            int i = 0;
            LinkedList items = (LinkedList) m_Document.m_Grids.getValue();
            // iterate over a copy, the list itself is reordered inside the loop
            for (tallaVan.e2.Grid grid : new LinkedList<tallaVan.e2.Grid>((LinkedList<tallaVan.e2.Grid>) items)) {
                // Only a grid named NONE that is hidden, has zero spacing and is not first in the
                // original order moves to the front and turns black; e.g. grids [A, NONE] become
                // [NONE, A], while [NONE, A] stays as is.
                if("NONE".equals(grid.m_Name) && !grid.m_Visible && grid.m_Spacing == 0.0 && i>0 ) {
                    items.remove(grid);
                    items.addFirst(grid);
                    grid.m_Color = Color.BLACK;
                }
                i++;
            }
        }
        // With no current layer, the first layer's name becomes current, which needs the shape
        // space to hold at least one layer.
        if(m_Document.getCurrentLayer() == null) {
            System.out.println("changing current layer");
            m_Document.m_CurrentLayer.setValue(m_Document.getShapeSpace().getLayer(0).getName());
        }
   }
    
}
