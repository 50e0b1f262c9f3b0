/*
 * One edit-log span with user, start and end, read from and written to JSON through
 * DraftDocumentReader and DraftDocumentWriter. Times are written as strings in the "yyyy.MM.dd
 * HH:mm:ss Z" pattern with US locale, so the zone offset travels with the text and parse reads the
 * same form back.
 */
package tallaVan.dialogs;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StatisticsEntry2 implements JSONSerializable {

	private String m_User;
	private Calendar m_Start;
	private Calendar m_End;
	private static String SEPARATOR = "\t";

	private static SimpleDateFormat m_Formater = new SimpleDateFormat(
			"yyyy.MM.dd HH:mm:ss Z",
			Locale.US);

	
	
	/**
	 * Used when reading; parse then fills the fields key by key.
	 */
	public StatisticsEntry2() { 
	}
	
	public StatisticsEntry2(String user, Calendar start, Calendar end) {
		m_User = System.getProperty("user.name");
		m_Start = start;
		m_End = end;
	}
	
	public long getDurationInMillis() {
		return m_End.getTimeInMillis() - m_Start.getTimeInMillis();
	}
	
	public String toString() {
		return m_User + SEPARATOR + 
						m_Formater.format(m_Start.getTime()) + SEPARATOR + 
						m_Formater.format(m_End.getTime());
	}

	/**
	 * Returns false for keys it does not handle, such as the "type" key that write emits.
	 */
	@Override
	public boolean parse(String key, DraftDocumentReader reader) throws IOException {
		boolean result = true;

		if ("vid".equals(key)) {
			// The version value is read only to move past it.
			reader.parseLong(); // to consume
		} else if ("user".equals(key)) {
			m_User = reader.parseString();
		} else if ("start".equals(key)) {
			String dateAndtime = reader.parseString();
			
			m_Start = Calendar.getInstance();
			try {
				m_Start.setTime(m_Formater.parse(dateAndtime));
			} catch (Exception e) {
				// A time that does not match the pattern is reported as a parse error through the
				// reader.
				reader.throwParseException("bad date/time '" + dateAndtime + "'");
			}
		} else if ("end".equals(key)) {
			String dateAndtime = reader.parseString();

			m_End = Calendar.getInstance();
			try {
				m_End.setTime(m_Formater.parse(dateAndtime));
			} catch (Exception e) {
				reader.throwParseException("bad date/time '" + dateAndtime + "'");
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public void write(DraftDocumentWriter writer) throws IOException {

		writer.object();

		writer.key("type").value("logentry");
		writer.key("vid").value(1.0);
		writer.key("user").value(m_User);
		writer.key("start").value(m_Formater.format(m_Start.getTime()));
		writer.key("end").value(m_Formater.format(m_End.getTime()));
		
		writer.endObject();
	}
	
}
