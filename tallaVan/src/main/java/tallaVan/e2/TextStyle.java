/*
 * Describes a font by name, size, bold and italic flags; it can be built from an AWT Font or read
 * from JSON with the same keys that write produces. Two styles are equal when all four values
 * match, and hashCode is derived from those same values.
 */
package tallaVan.e2;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Font;
import java.io.IOException;

public final class TextStyle implements JSONSerializable {

	static final long serialVersionUID = 1L;

	private String m_FontName;
	private int m_FontSize;
	private boolean m_Bold;
	private boolean m_Italic; 
	
	/**
	 * Leaves the font name null until parse reads a "font" key; hashCode and equals call methods
	 * on that name, so they need it set.
	 */
	public TextStyle() {}
	
	public String getFontName() {
		return m_FontName;
	}
	
	public int getFontSize() {
		return m_FontSize;
	}

	@Override
	public void write(DraftDocumentWriter writer) throws IOException 
	{
		
		writer.object();
		
		writer.key("type").value("textstyle");
		writer.key("vid").value(1.0);
		
		writer.key("font").value(m_FontName);
		writer.key("size").value(m_FontSize);
		writer.key("bold").value(m_Bold);
		writer.key("italic").value(m_Italic);
		
		writer.endObject();
	}

	@Override
	public boolean parse(String key, DraftDocumentReader jp) throws IOException 
	{
		var r = true;
		if ("vid".equals(key)) jp.parseLong();
		else if ("font".equals(key)) m_FontName = jp.parseString();
			else if ("size".equals(key)) m_FontSize = jp.parseInt();
				else if ("bold".equals(key)) m_Bold = jp.parseBoolean();
					else if ("italic".equals(key)) m_Italic = jp.parseBoolean();
						else r = false;
		return r;
	}

	public TextStyle(Font font) {
		m_FontName = font.getFontName();
		m_FontSize = font.getSize();
		m_Bold = font.isBold();
		m_Italic = font.isItalic();
	}
	
	@Override
	public int hashCode() {
		// Built only from the fields that equals compares, so equal styles give equal hashes.
		return m_FontName.hashCode() + m_FontSize + 
				(m_Bold ? 2345:0) + (m_Italic ? 6789: 0);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (this == obj) return true;
		if (!(obj instanceof TextStyle)) return false;
		var o = (TextStyle) obj;
		return (m_FontName.equals(o.m_FontName)) && (m_FontSize == o.m_FontSize) &&
				(m_Italic == o.m_Italic) && (m_Bold == o.m_Bold);
	}
	
}
