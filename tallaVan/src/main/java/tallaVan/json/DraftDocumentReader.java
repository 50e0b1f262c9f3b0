/*
 * Reads a drawing document from a JSON stream into an existing tallaVan document. parse() walks
 * the top-level object's sections in a fixed order: every section is optional except the final
 * elements section. Grids, coordinate systems, text styles, line styles, fill patterns and layers
 * are added to per-type tables as they are read, and the parse*Ref methods turn integer indices
 * into entries of those tables. Each typed object is read by parseElement, which builds an
 * instance from the leading type key through newInstanceOf and then passes each later key to that
 * instance's own parse method together with this reader.
 */
package tallaVan.json;

import com.tallavan.plugin.Plugin;

import jApp.Variable;

import tallaVan.dialogs.StatisticsEntry2;
import tallaVan.e2.ArcShape;
import tallaVan.e2.BackGroundImage;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.FillPattern;
import tallaVan.e2.Grid;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.HatchedArea;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PatternFill;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;
import tallaVan.e2.SolidFill;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;
import tallaVan.e2.TextStyle;
import tallaVan.tallaVanDocument;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.LinkedList;
import java.util.Vector;

public class DraftDocumentReader extends JSONReader {

    public static final Object OPTIONAL = new Object();
    
    private tallaVanDocument m_Document;
    /**
     * Per-type lookup tables, indexed by the order in which put() appended entries; the parse*Ref
     * methods read from them, so index 0 is the first item of its section.
     */
    Vector<Layer> m_Layers = new Vector<Layer>(1024);
    Vector<LineStyle> m_LineStyles = new Vector<LineStyle>(1024);
    Vector<Grid> m_Grids = new Vector<Grid>(1024);
    Vector<CoordinateSystem> m_CoordinateSystems = new Vector<CoordinateSystem>(1024);
    Vector<FillPattern> m_FillPatterns = new Vector<FillPattern>(1024);
    Vector<TextStyle> m_TextStyles = new Vector<TextStyle>(1024);

    /**
     * Holds the first exception recorded by setException; later ones are dropped, so the caller
     * sees the earliest failure.
     */
    private Exception m_Exception;

    public void skipTillClosingBrace(){
    	
    }
    
    public void setException(Exception exception){
    	if (m_Exception==null){
	    	m_Exception = exception;
	    }
    }
    
    public Exception getException(){
    	return m_Exception;
    }
    
    public DraftDocumentReader(tallaVanDocument document, InputStream in) throws Exception{
          super( in);
          m_Document = document;
    }
    
    
    public void put(Layer l){
    	m_Layers.add(l);
    }
    
    public void put(LineStyle s){
    	m_LineStyles.add(s);
    }
    
    public void put(Grid g){
    	m_Grids.add(g);
    }
    
    public void put(CoordinateSystem s){
    	m_CoordinateSystems.add(s);
    }

    public void put(FillPattern fp){
    	m_FillPatterns.add(fp);
    }

    public void put(TextStyle ts){
    	m_TextStyles.add(ts);
    }
    
    /**
     * Reads an integer and returns the text style at that index. Only styles already read are
     * present, so with 3 styles an id of 3 or -1 raises a ParseException.
     */
    public TextStyle parseTextStyleRef() throws IOException{
    	int textStyleId = parseInt();
    	if (textStyleId<0 || textStyleId>=m_TextStyles.size())
    		throw new tallaVan.json.JSONReader.ParseException("text style ref "
    			+textStyleId+" out of range");
    	return m_TextStyles.get(textStyleId);
    }  

    public FillPattern parseFillPatternRef() throws IOException{
    	int fillPatternId = parseInt();
    	if (fillPatternId<0 || fillPatternId>=m_FillPatterns.size())
    		throw new tallaVan.json.JSONReader.ParseException("fill pattern ref "
    			+fillPatternId+" out of range");
    	return m_FillPatterns.get(fillPatternId);
    }  

    /**
     * Resolves a layer index against the layers read so far; this works only once the layers
     * section has been parsed.
     */
    public Layer parseLayerRef() throws IOException{
    	int layerId = parseInt();
    	
    	if (layerId<0 || layerId>=m_Layers.size())
    		throw new tallaVan.json.JSONReader.ParseException("layer ref "+layerId+" out of range");
    	return m_Layers.get(layerId);
    }  
    
    public LineStyle parseLineStyleRef() throws IOException{
    	int lineStyleId = parseInt();
    	if (lineStyleId<0 || lineStyleId>=m_LineStyles.size())
    		throw new tallaVan.json.JSONReader.ParseException("linestyle ref "+lineStyleId+" out of range");
    	return m_LineStyles.get(lineStyleId);
    }  

    /**
     * Decides from its binary name whether a class may be resolved during deserialization. Leading
     * '[' marks are stripped first, so "[[I" becomes "I", a one-letter primitive array that is
     * accepted. "[Ljava.lang.String;" becomes "java.lang.String", which then passes the package
     * prefix check. Any other name must start with one of the listed package prefixes.
     */
    private static boolean isAllowedClassName(String name){
        String n = name;
        boolean array = false;
        while (n.startsWith("[")){
            n = n.substring(1);
            array = true;
        }
        if (array){
            if (n.length()==1) return true;
            if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length()-1);
        }
        return n.startsWith("java.") || n.startsWith("tallaVan.")
            || n.startsWith("com.tallavan.") || n.startsWith("jApp.")
            || n.startsWith("javax.print.") || n.startsWith("sun.print.");
    }

    /**
     * Turns the next byte value from the stream into an object with Java serialization. Each class
     * named in the stream passes the name check in resolveClass before it is loaded, and the
     * stream is closed in every case.
     */
    private Object deserializeSerializable() throws IOException{
        ByteArrayInputStream bais;
        ObjectInputStream ois;
        
        byte [] barr = parseBytes();
        bais = new ByteArrayInputStream(barr);
        ois = new ObjectInputStream(bais){
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
                if (!isAllowedClassName(desc.getName()))
                    throw new InvalidClassException(desc.getName(), "class not allowed in document");
                return super.resolveClass(desc);
            }
        };
         
        try {
          return ois.readObject();
        }catch (java.lang.ClassNotFoundException e){
            // A missing class is reported as a parse error, so callers only need to handle
            // IOException.
            throw new tallaVan.json.JSONReader.ParseException("class not found when deserizaling "+e+" "+e.getMessage());
        }finally{
            ois.close();
        } 
    }
    
    /**
     * Reads a variable value in one of three forms. A JSON array becomes a LinkedList whose items
     * are read recursively. An object must carry the keys type, vid and value, in that order.
     * Anything else is read as a simple value.
     */
    public Object parseVariableValue() throws IOException{
        if (curChar()=='['){
        	LinkedList v = new LinkedList();
        	expect('[');
            while (curChar()!=']'){
                v.add( parseVariableValue());
                expectCommaOr(']');
            }
            expect(']');
        
            return v;
        }else
        if (curChar()=='{'){
        	expect('{');
        	if (!"type".equals(parseString())) 
        		throwParseException("expected 'type'");
        	expect(':');
        	String type = parseString();
        	expect(',');

        	// the variable id is read but not used
        	if (!"vid".equals(parseString())) 
        		throwParseException("expected 'vid'");
        	expect(':');
        	parseDouble();
        	expect(',');

        	if (!"value".equals(parseString())) 
        		throwParseException("expected 'value'");
        	expect(':');

        	// An "object" value holds serialized Java bytes, while "jsonobject" holds a nested
        	// typed element read through parseElement. Any other type string is logged and gives
        	// null, but the value itself is left unread.
        	if ("object".equals(type)){
        		Object o = deserializeSerializable();

        		expect('}');
        		return o;
        	}else
        	if ("jsonobject".equals(type)){
        		JSONSerializable o = parseElement(Object.class);
        		expect('}');		

        		return o;
        	}

        	System.out.println("unrecognized variable value type '"+type+"'");
        	return null;
        }
        
        return parseSimpleValue();
    }

    /**
     * Reads one {name, value} pair and stores the value in the document variable of that name.
     * Names the document lacks are skipped after their value is read. Any error is printed and
     * swallowed, so the remaining variables still get parsed.
     */
    public void parseVariable(){
        String variableName = null;
        try {
            expect('{');
            if (!"name".equals(parseString())) throwParseException("expected 'name'");
            expect(':');
            variableName = parseString();
            
            expect(',');
            if (!"value".equals(parseString())) throwParseException("expected 'value'");
            expect(':');
            
            Object variableValue = parseVariableValue();
            expect('}');
            
            Variable variable = this.m_Document.getVariables().get(variableName);
            if (variable!=null){
                variable.setValue(variableValue);
            }
            
        }catch (Exception e){
        	e.printStackTrace();
            System.out.println("while parsing variable '"+variableName+"' this happened "+e);
        }
    }
    
    public void parseVariables() throws IOException{
        
        expect(':');
        expect('[');
        while (curChar()!=']'){
	        	parseVariable();
	        	expectCommaOr(']');
        }
        
        expect(']');
    }
    
    /**
     * The section lists below share a pattern: consume ':' and '[', then read elements until ']'.
     * A null element stops the loop early.
     */
    private void parseTextStyles() throws IOException{
        TextStyle s;
        expect(':');
        expect('[');
        while (curChar()!=']'){
            
            s = (TextStyle)parseElement(TextStyle.class);
            
            if (s == null) break;

            put(s);
            
            expectCommaOr(']');
          
        }
        expect(']');
    }
    
    
    private void parseGrids() throws IOException{
        Grid g;
        expect(':');
        expect('[');
        while (curChar()!=']'){
            g = (Grid)parseElement(Grid.class);
            
            if (g == null) break;

            // Each grid goes into the document's grid list and also into the reader's table, so
            // later references can find it by index.
            LinkedList<Grid> grids = (LinkedList<Grid>)m_Document.getGridsVariable().getValue();
            grids.add(g);
                
            put(g);
            
            expectCommaOr(']');
          
        }
        expect(']');
    }
            
        
    private void parseCoordinateSystems() throws IOException{
        CoordinateSystem f;
        expect(':');
        expect('[');
        while (curChar()!=']'){
            
            f = (CoordinateSystem)parseElement(CoordinateSystem.class);
            
            if (f == null) break;

            LinkedList<CoordinateSystem> coordinatesystems = 
                (LinkedList<CoordinateSystem>)m_Document.getCoordinateSystemsVariable().getValue();
            coordinatesystems.add(f);
            
            put(f);
            
            expectCommaOr(']');
          
        }
        
        expect(']');
    }

    public void parseLineStyles() throws IOException{
        LineStyle s;
        expect(':');
        expect('[');
        while (curChar()!=']'){
            
            s = (LineStyle)parseElement(LineStyle.class);
            
            if (s == null) break;

            put(s);

            // Placing the style in the document's shape space happens after put(), so the style's
            // index equals its position in the section.
            s.beInSpace(m_Document.m_ShapeSpace);
            
            expectCommaOr(']');
          
        }
        
        expect(']');
    }    


    public void parseFillPatterns() throws IOException{
        FillPattern f;
        expect(':');
        expect('[');
        while (curChar()!=']'){
            
            f = (FillPattern)parseElement(FillPattern.class);
            
            if (f == null) break;
 
            put(f);
            
            expectCommaOr(']');
          
        }
        
        expect(']');
    }   


    private void parseLayers() throws IOException{
        Layer l;
        expect(':');
        expect('[');
        while (curChar()!=']'){
            
            l = (Layer)parseElement(Layer.class);
            
            if (l == null) break;

            // Unlike line styles, a layer is placed in the shape space before it is added to the
            // table.
            l.beInSpace( this.m_Document.m_ShapeSpace);
            
            put(l);
            
            expectCommaOr(']');
          
        }
        
        expect(']');
    }

    
    private void parseBackgroundImages() throws IOException{
        BackGroundImage b;
        expect(':');
        expect('[');
        while (curChar()!=']'){
            
            b = (BackGroundImage)parseElement(BackGroundImage.class);
            
            if (b == null) break;

            // Background images and edit logs only go into lists held by the document's dialogs;
            // the reader keeps no table for them, so nothing can refer to them by index.
            LinkedList<BackGroundImage> images = 
                (LinkedList<BackGroundImage>)
                    m_Document.m_BackgroundImagesDialog.backGroundImages.getValue(); 
            images.add(b);
            
            expectCommaOr(']');
          
        }
        
        expect(']');
    }

    
    
    private void parseEditLogs() throws IOException{
        StatisticsEntry2 l;
        expect(':');
        expect('[');
        while (curChar()!=']'){
            
            l = (StatisticsEntry2)parseElement(StatisticsEntry2.class);
            
            if (l == null) break;

            LinkedList<StatisticsEntry2> editLogs = (LinkedList<StatisticsEntry2>)m_Document.m_StatisticsDialog.m_EditLogs.getValue();  
            editLogs.add(l); 
            
            expectCommaOr(']');
          
        }
        
        expect(']');
    }

    /**
     * Reads one {name, value} pair for a plugin. When plugin is null the value is still read,
     * which keeps the stream position right, but it is thrown away. Errors are printed and
     * swallowed just as in parseVariable.
     */
    public void parsePluginVariable(Plugin plugin) {
        String variableName = null;
        
        try {
            expect('{');
            if (!"name".equals(parseString())) throwParseException("expected 'name'");
            expect(':');
            variableName = parseString();
            
            expect(',');
            if (!"value".equals(parseString())) throwParseException("expected 'value'");
            expect(':');
            
            Object variableValue = parseVariableValue();
            expect('}');
            
            if (plugin != null){
                plugin.getVariable(variableName, variableValue).setValue(variableValue);
            }
            
        }catch (Exception e){
            e.printStackTrace();
            System.out.println("while parsing variable '"+variableName+"' this happened "+e);
        }
        
    }
    
    
    /**
     * Each plugin entry is keyed by a class name; its variables are read even if the document has
     * no plugin with that name.
     */
    private void parsePlugin() throws IOException{
      String className = parseString();
      
      Plugin plugin = m_Document.getPluginByClassName(className);
      
      expect(':');
      expect('[');
      while (curChar()!=']'){
            parsePluginVariable(plugin);
            expectCommaOr(']');
      }
      expect(']');
    }
    
    private void parsePlugins() throws IOException{
      expect(':');
      expect('[');
        while (curChar()!=']'){
            parsePlugin();
            expectCommaOr(']');
      }
      expect(']');
    }
    
    /**
     * Maps a type string to a new instance, e.g. "layer" gives a Layer. For the types assigned to
     * jss, an instance that does not fit the expected class raises a ParseException: "grid" inside
     * the layers section fails, because Grid is not a Layer.
     */
    private JSONSerializable newInstanceOf(String type, Class expected) throws IOException
    {
    	JSONSerializable jss = null;

    	if ("grid".equals(type)) 
    		jss = new Grid();

    	if ("coordinatesystem".equals(type))
            jss = new CoordinateSystem();

    	if ("textstyle".equals(type))
            jss = new TextStyle();

    	if ("linestyle".equals(type))
            jss = new LineStyle();
	
    	if ("hatch".equals(type))
            jss = new HatchPattern();

    	if ("solid".equals(type))
            jss = new SolidFill();

    	if ("pattern".equals(type))
            jss = new PatternFill();
		
    	if ("layer".equals(type))
            jss = new Layer();

    	if ("backgroundimage".equals(type))
            jss = new BackGroundImage();

    	if ("logentry".equals(type))
            jss = new StatisticsEntry2();

    	if ("group".equals(type))
            jss = new ShapeGroup();

    	if ("area".equals(type))
            jss = new HatchedArea();

    	if ("point".equals(type))
            jss = new ReferenceMark();

    	if ("line".equals(type))
            jss = new LineShape();

    	if ("arc".equals(type))
            jss = new ArcShape();

    	if ("circle".equals(type))
            jss = new CircleShape();

    	if ("spline".equals(type))
            jss = new Spline();

    	// These three types are returned at once, so the expected-class check below does not run
    	// for them.
    	if ("ellipse".equals(type))
            return new EllipseShape();

    	if ("ellipsearc".equals(type))
            return new EllipseArcShape();

    	if ("text".equals(type))
            return new TextPrimitive();

    	if (jss!=null){
            if (!expected.isAssignableFrom(jss.getClass()))
                    throw new JSONReader.ParseException("unexpected element type '"+type+"'");
    	}else{
            // For an unknown type the rest of the object's key/value pairs are read and printed,
            // and null is returned; parseElement then stops at the closing brace.
            System.out.println("bad element type '"+type+"'");
            expectCommaOr('}');
            while (curChar()!='}'){
                    String key = parseString();
                    System.out.println("element type '"+type+"' ignoring '"+key+"'");
                    expect(':');
                    parseValue();
                    expectCommaOr('}');
            }

	}
        return jss;
    }

    /**
     * Reads one JSON object whose first key must be "type". The instance built from it consumes
     * each later key through its parse method, which gets this reader so it can read nested
     * elements and references. Keys it rejects are logged and their values skipped. An exception
     * is recorded via setException rather than thrown, and the closing brace is still expected
     * afterwards.
     */
    public JSONSerializable parseElement(Class expected) throws IOException{
        
        String type = null;
        String key;
        expect('{');
        JSONSerializable jss = null;

        try{
                while (curChar()!='}'){

                        key = parseString();
        
                        expect(':');

                        if (jss == null){
                                if (!"type".equals(key))
                                        throw new JSONReader.ParseException("expected key 'type' , got '"+key+"'");
                                type = parseString();
                                
                                jss = newInstanceOf(type, expected);								
                        }else{				
                                if (!jss.parse(key, this)){
                                        System.out.println("element type '"+type+"' ignoring '"+key+"'");
                                        parseValue();
                                }
                        }
                        expectCommaOr('}');
                }
        }catch (Exception e){
                setException(e);
                skipTillClosingBrace();
        }
        expect('}');
        return jss;
    }
    
    /**
     * The elements section is a single root element, cast to a group, installed as the shape
     * space's root group and then placed in that space.
     */
    private void parseElements() throws IOException{
        expect(':');
        DraftShape s = (DraftShape)parseElement(DraftShape.class);

        ShapeSpace space = m_Document.m_ShapeSpace;
        space.m_RootGroup = (ShapeGroup)s;
        
        s.beInSpace(space);
    }
    
    
    /**
     * Sections are tested one after another in a fixed order. A key found out of order falls
     * through every test and ends at the elements check, which raises a ParseException. Since the
     * ref methods see only entries read so far, a section can only refer to tables whose sections
     * came before it.
     */
    public void parse() throws IOException{
        
        String key;
        expect('{');
        key = parseString();
        
        
        // grids
        if ("grids".equals(key)){
            parseGrids();
            expect(',');
            key = parseString();
        }
        
        // coordinate systems
        if ("coordinatesystems".equals(key)){
            parseCoordinateSystems();
            expect(',');
            key = parseString();
        }
        
        // textstyles
        if ("textstyles".equals(key)){
            parseTextStyles();
            expect(',');
            key = parseString();
        }
        
        // line styles
        if ("linestyles".equals(key)){
            parseLineStyles();
            expect(',');
            key = parseString();
        }
		
        // fill patterns
        if ("fillstyles".equals(key)){
            parseFillPatterns();
            expect(',');
            key = parseString();
        }

        // layers
        if ("layers".equals(key)){
            parseLayers();
            expect(',');						
            key = parseString();
        }
        
        // bg images
        if ("backgroundimages".equals(key)){
            parseBackgroundImages();
            expect(',');						
            key = parseString();
        }
        
        // edit logs
        if ("editlogs".equals(key)){
            parseEditLogs();
            expect(',');						
            key = parseString();
        }
        
        // variables
        if ("variables".equals(key)){
            parseVariables();
            expect(',');						
            key = parseString();
        }
        
        // plugins
        if ("plugins".equals(key)){
          parsePlugins();
          expect(',');						
          key = parseString();
        }
        
        
        
        // The elements section is required and must be the last key in the top-level object.
        if (!"elements".equals(key))
            throw new JSONReader.ParseException("'elements' section expected, found '"+key+"'");
        
        parseElements();
        
        expect('}');
    }
    
}
