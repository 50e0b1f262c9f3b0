/*
 * Holds texts read as UTF-8 properties from strings.properties beside the runtime class; lookup
 * returns the key itself when no entry exists.
 */
package jApp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class Translator
{
	private Properties m_Texts = new Properties();

	public Translator ()
	{
		loadStrings(getClass().getResourceAsStream("strings.properties"));
	}

	public String lookup (final String string)
	{
		return m_Texts.getProperty(string, string);
	}

	public void loadStrings (final InputStream ins)
	{
		// Load errors, including a missing resource, are only printed.
		try
		{
			Reader reader = new InputStreamReader(ins, "UTF-8");
			m_Texts.load(reader);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
