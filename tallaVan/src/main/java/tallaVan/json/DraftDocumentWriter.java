/*
 * Turns a tallaVan document into one JSON object. First, every shared grid, coordinate system,
 * line style and layer is registered in insertion-ordered lookup tables, and each entry gets a
 * sequential index. Each table is then written as an array, followed by background images, edit
 * logs, variables, plugin variables and the element tree. Elements refer to shared objects through
 * the value(...) overloads, which write only the index and throw for anything never registered. So
 * every put, including the root group's updateLUTs pass, must finish before any element is
 * written.
 */
package tallaVan.json;

import com.tallavan.plugin.Plugin;

import jApp.Point2d;
import jApp.Variable;

import tallaVan.dialogs.StatisticsEntry2;
import tallaVan.e2.BackGroundImage;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.FillPattern;
import tallaVan.e2.Grid;
import tallaVan.e2.Layer;
import tallaVan.e2.LineStyle;
import tallaVan.e2.SolidFill;
import tallaVan.e2.TextStyle;
import tallaVan.tallaVanDocument;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class DraftDocumentWriter extends JSONWriter{
	
	/**
	 * Each table maps a shared object to its index, with keys compared by the class's equals and
	 * hashCode. LinkedHashMap keeps insertion order, so when keySet is iterated in the writeX
	 * methods, the i-th array entry written is the object with index i.
	 */
	public LinkedHashMap<Layer,Integer> m_LayerLUT=new LinkedHashMap<Layer,Integer>(1024);
	public LinkedHashMap<LineStyle,Integer> m_LineStyleLUT=new LinkedHashMap<LineStyle,Integer>(1024);
	public LinkedHashMap<TextStyle,Integer> m_TextStyleLUT=new LinkedHashMap<TextStyle,Integer>(1024);
	public LinkedHashMap<CoordinateSystem,Integer> m_CoordinateSystemLUT=new LinkedHashMap<CoordinateSystem,Integer>(1024);
	public LinkedHashMap<Grid,Integer> m_GridLUT=new LinkedHashMap<Grid,Integer>(1024);
	public LinkedHashMap<FillPattern,Integer> m_FillPatternLUT=new LinkedHashMap<FillPattern,Integer>(1024);
	public String m_Text;
	public TextStyle m_TextStyle;
	
	// placeholders used when a referenced style/layer/system is missing
	public Layer m_LostAndFoundLayer;
	public LineStyle m_LostAndFoundLineStyle;
	public TextStyle m_LostAndFoundTextStyle;
	public CoordinateSystem m_LostAndFoundCoordinateSystem;
	public Grid m_LostAndFoundGrid;
	public FillPattern m_LostAndFoundFillPattern;

	public DraftDocumentWriter(OutputStream m_Ous) {
		super(m_Ous);
	}	
	
	/**
	 * Registers a line style once. A null argument is replaced by a single placeholder that is
	 * created on first need, so every null maps to the same entry.
	 */
	public void put(LineStyle ls){
		if(null==ls){
			if(null==m_LostAndFoundLineStyle)
				m_LostAndFoundLineStyle=new LineStyle("LOST AND FOUND LINESTYLE");
			ls=m_LostAndFoundLineStyle;
		}
		// The new index is the table size before insertion, so indices stay dense from 0 in
		// registration order. For example, after three styles the fourth gets 3. A duplicate
		// returns early and keeps its first index.
		if(m_LineStyleLUT.containsKey(ls))
			return;
		else
			m_LineStyleLUT.put(ls,m_LineStyleLUT.size());
	}

	/**
	 * A null text style becomes a plain 9-point Helvetica placeholder, registered like any other
	 * style.
	 */
	public void put(TextStyle ts){
		if(null==ts){
			if(null==m_LostAndFoundTextStyle)
				m_LostAndFoundTextStyle=new TextStyle(new Font("Helvetica",Font.PLAIN,9));
			ts=m_LostAndFoundTextStyle;
		}
		if(m_TextStyleLUT.containsKey(ts))
			return;
		else
			m_TextStyleLUT.put(ts,m_TextStyleLUT.size());
	}


	/**
	 * A null layer becomes one shared placeholder layer, named on creation so it can be recognised
	 * in the output.
	 */
	public void put(Layer layer){
		if(null==layer){
			if(null==m_LostAndFoundLayer){
				m_LostAndFoundLayer=new Layer();
				m_LostAndFoundLayer.setName("LOST AND FOUND LAYER");
			}
			layer=m_LostAndFoundLayer;
		}
		if(m_LayerLUT.containsKey(layer))
			return;
		else
			m_LayerLUT.put(layer,m_LayerLUT.size());
	}

	public void put(CoordinateSystem cs){
		if(null==cs){
			if(null==m_LostAndFoundCoordinateSystem){
				m_LostAndFoundCoordinateSystem=new CoordinateSystem();
				m_LostAndFoundCoordinateSystem.setName("LOST AND FOUND COORDINATE SYSTEM");
			}
			cs=m_LostAndFoundCoordinateSystem;
		}
		if(m_CoordinateSystemLUT.containsKey(cs))
			return;
		else
			m_CoordinateSystemLUT.put(cs,m_CoordinateSystemLUT.size());
	}

	/**
	 * Uses the same registration rule as the other put methods: a null grid maps to one
	 * placeholder grid, and a grid already in the table is left at its first index.
	 */
	public void put(Grid grid){
		if(null==grid){
			if(null==m_LostAndFoundGrid){
				m_LostAndFoundGrid=new Grid();
				m_LostAndFoundGrid.setName("LOST AND FOUND GRID");
			}
			grid=m_LostAndFoundGrid;
		}
		if(null==grid)
			return;
		if(!m_GridLUT.containsKey(grid))
			m_GridLUT.put(grid,m_GridLUT.size());
	}

	/**
	 * A null fill pattern becomes a pink solid fill placeholder.
	 */
	public void put(FillPattern fp){
		if(null==fp){
			if(null==m_LostAndFoundFillPattern){
				m_LostAndFoundFillPattern=new SolidFill("LOST AND FOUND FILL PATTERN",Color.PINK);
			}
			fp=m_LostAndFoundFillPattern;
		}
		if(m_FillPatternLUT.containsKey(fp))
			return;
		else
			m_FillPatternLUT.put(fp,m_FillPatternLUT.size());
	}

	/**
	 * Narrows the return type so that chained calls such as key("layer").value(layer) resolve to
	 * this class's overloads.
	 */
	@Override
	public DraftDocumentWriter key(String name) throws IOException {
		return (DraftDocumentWriter)super.key(name);
	}

	/**
	 * Writes the style's table index as a JSON number instead of the style itself. Unlike put, a
	 * null here is not mapped to the placeholder but throws IllegalArgumentException. An
	 * unregistered style throws as well.
	 */
	public DraftDocumentWriter value(LineStyle value) throws IOException {
		if(null==value)
			throw new IllegalArgumentException("null LineStyle");
		Integer I=m_LineStyleLUT.get(value);
		if(null==I)
			throw new IllegalArgumentException("unknown LineStyle");
		else
			value(I.intValue());
		return this;
	}


	/**
	 * Writes the layer's index. The error message for an unregistered layer includes its name to
	 * help find it.
	 */
	public DraftDocumentWriter value(Layer value) throws IOException {
		if(null==value)
			throw new IllegalArgumentException("null Layer");
		Integer I=m_LayerLUT.get(value);
		if(null==I)
			throw new IllegalArgumentException("unknown Layer '"+value.getName()+"'");
		else
			value(I.intValue());
		return this;
	}

	/**
	 * A point is written as a two-number array [x, y].
	 */
	public DraftDocumentWriter value(Point2d p) throws IOException{
		array();
		value(p.x);
		value(p.y);
		endArray();
		return this;
	}

	/**
	 * Writes an array of point arrays, for example [[0,0],[1,2]]; an empty input array gives [].
	 */
	public DraftDocumentWriter value(Point2d[] points) throws IOException{
		array();
		for(Point2d p:points)
			value(p);
		endArray();
		return this;
	}

	/**
	 * Writes the text style's index; null or unregistered styles throw IllegalArgumentException.
	 */
	public DraftDocumentWriter value(TextStyle textStyle) throws IOException {
		if(null==textStyle)
			throw new IllegalArgumentException("null TextStyle");
		Integer I=m_TextStyleLUT.get(textStyle);
		if(null==I)
			throw new IllegalArgumentException("Unknown TextStyle");
		else
			value(I.intValue());
		return this;
	}

	/**
	 * Writes the fill pattern's index; null or unregistered patterns throw
	 * IllegalArgumentException.
	 */
	public DraftDocumentWriter value(FillPattern fillPattern) throws IOException {
			if(null==fillPattern)
				throw new IllegalArgumentException("null fillPattern");
			Integer I=m_FillPatternLUT.get(fillPattern);
			if(null==I)
				throw new IllegalArgumentException("Unknown FillPattern");
			else
				value(I.intValue());
			return this;
	}

	// Java-serializes the value and writes it as a base64 string
	private void writeSerialiable(Serializable value) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);   
		oos.writeObject(value);
		// Closing the object stream flushes its buffered data into bos. Without this, toByteArray
		// could return incomplete bytes.
		oos.close();
		value(printBase64Binary(bos.toByteArray()));
	}
	
	/**
	 * Plain JSON values (null, numbers, booleans, strings) pass straight through. Objects are
	 * wrapped as {"type":…, "vid":1.0, "value":…}. JSONSerializable is tested before Serializable,
	 * so a class implementing both gets the "jsonobject" form and writes its own JSON. Other
	 * Serializable objects become a base64 string under type "object". Any other type throws
	 * IllegalArgumentException.
	 */
	public void writeValue(Object value) throws IOException{
		if(value==null || value instanceof Number || value instanceof Boolean || value instanceof String)
	        value(value);
		else if(value instanceof JSONSerializable){
			JSONSerializable jObj=(JSONSerializable)value;
			object();
			key("type").value("jsonobject");
			key("vid").value(1.0d);
			key("value");
			jObj.write(this);
			endObject();
		}else if(value instanceof Serializable){
			Serializable obj=(Serializable)value;
			object();
			key("type").value("object");
			key("vid").value(1.0d);
			key("value");
			writeSerialiable(obj);
			endObject();
		}else if(value instanceof LinkedList){
			LinkedList list=(LinkedList)value;
			array();
			commaBeforeValue();
			for(Object v:list)
				writeValue(v);
			endArray();
		}else 
	        throw new IllegalArgumentException("bad value type "+value);
	}
	
	/**
	 * Each writeX method writes a key, so it must be called inside an open object. Entries are
	 * emitted in table-index order.
	 */
	public void writeLineStyles() throws Exception{
		key("linestyles");
		array();
		for(LineStyle ls:m_LineStyleLUT.keySet())
			ls.write(this);
		endArray();		
	}	

	public void writeFillStyles() throws Exception{
		key("fillstyles");
		array();
		for(FillPattern fp:m_FillPatternLUT.keySet())
			fp.write(this);
		endArray();		
	}	

	public void writeGrids() throws Exception{
		key("grids");
		array();
		for(Grid g:m_GridLUT.keySet())
			g.write(this);
		endArray();		
	}	

	public void writeCoordinateSystems() throws Exception{
		key("coordinatesystems");
		array();
		for(CoordinateSystem cs:m_CoordinateSystemLUT.keySet())
			cs.write(this);
		endArray();		
	}	

	public void writeTextStyles() throws Exception{
		key("textstyles");
		array();
		for(TextStyle ts:m_TextStyleLUT.keySet())
			ts.write(this);
		endArray();		
	}	

	public void writeLayers() throws Exception{
		key("layers");
		array();
		for(Layer l:m_LayerLUT.keySet())
			l.write(this);
		endArray();		
	}	
	
	/**
	 * Registration comes before any output: grids, coordinate systems, the shape space's line
	 * styles, the selected and four numbered line styles, layers, then the root group's
	 * updateLUTs. The output is wrapped in try so the stream is flushed even when writing fails.
	 */
	public void write(tallaVanDocument doc) throws Exception{
		try{
			for(Grid grid:(LinkedList<Grid>)(LinkedList)doc.m_Grids.getValue())
				put(grid);
			for(CoordinateSystem cs:(LinkedList<CoordinateSystem>)(LinkedList)doc.m_CoordinateSystems.getValue())
				put(cs);
			for(LineStyle ls:doc.m_ShapeSpace.getLineStyles())
				put(ls);
			// These five line styles are looked up by name. If a lookup yields null, put registers
			// the line-style placeholder instead.
			put(doc.getLineStyle(doc.m_SelectedLineStyle.stringValue()));
			put(doc.getLineStyle(doc.m_LineStyle1.stringValue()));
			put(doc.getLineStyle(doc.m_LineStyle2.stringValue()));
			put(doc.getLineStyle(doc.m_LineStyle3.stringValue()));
			put(doc.getLineStyle(doc.m_LineStyle4.stringValue()));
			for(Layer layer:doc.m_ShapeSpace.getLayers())
				put(layer);
			// Runs after the document-level registrations and before object() starts output, so
			// the element pass can add what its elements will later refer to.
			doc.m_ShapeSpace.getRootGroup().updateLUTs(this);
			// The tables are written before "elements", so every index an element writes refers to
			// an array that already appears earlier in the output.
			object();{
				writeGrids();
				writeCoordinateSystems();
				writeTextStyles();
				writeLineStyles();
				writeFillStyles();
				writeLayers();
				key("backgroundimages");
				array();
				for(BackGroundImage backGroundImage:(LinkedList<BackGroundImage>)(LinkedList)doc.m_BackgroundImagesDialog.backGroundImages.getValue())
					backGroundImage.write(this);
				endArray();
				key("editlogs");
				array();
				for(StatisticsEntry2 e2:(LinkedList<StatisticsEntry2>)(LinkedList)doc.m_StatisticsDialog.m_EditLogs.getValue()){
					e2.write(this);
				}
				endArray();
				key("variables");
				array();
					LinkedList<String> vnames=new LinkedList<String>();
					vnames.addAll(doc.getVariables().keySet());
					// Sorting the variable names gives a stable output order regardless of the
					// map's own iteration order.
					Collections.sort(vnames);
					for(String s:vnames){
						Object value=doc.getVariables().get(s).getValue();
						// Variables with these six names are left out of the variables array.
						if(s.equals("SNAP_GRIDS") || s.equals("USER_COORDINATE_SYSTEMS") || s.equals("HATCH_PATTERNS") || s.equals("EDIT_LOGS") || s.equals("BRACK_GROUND_IMAGES") || s.equals("TEXTEDIT_LASTITEM"))
							continue;
						object();{
							key("name").value(s);
							key("value").writeValue(value);
						}endObject();
					}
				endArray();
				key("plugins");
				array();
					// Each plugin's variables are written as name/value objects under the plugin's
					// canonical class name.
					for(Plugin plugin:doc.getPlugins()){
						key(plugin.getClass().getCanonicalName());
						array();
						for(String s:plugin.getVariableNames()){
							object();{
								key("name").value(s);
								key("value").writeValue(plugin.getVariable(s).getValue());
							}endObject();
						}
						endArray();
					}
				endArray();
				key("elements");
				// The element tree is written last, as the value of "elements", using the indices
				// registered above.
				doc.m_ShapeSpace.getRootGroup().write(this);
			}endObject();
		}finally{
			// Flushing in finally pushes buffered output to the stream even if an exception
			// escaped.
			flush();
		}
	}
}
