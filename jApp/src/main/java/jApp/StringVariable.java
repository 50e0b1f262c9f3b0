/*
 * A Variable holding a String, empty by default; validate returns 0 for every value and prints a
 * message only for null.
 */
package jApp;

public class StringVariable extends Variable
{

	public StringVariable (final String v)
	{
		super(v);
	}

	public StringVariable ()
	{
		super("");
	}

	public void setValue (final String value)
	{
		super.setValue(value);
	}

	@Override
	public int validate (final Object value)
	{
		if (value == null)
		{
			System.out.println("null");
		}

		return 0;
	}
}
