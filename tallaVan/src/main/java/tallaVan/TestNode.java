/*
 * Orders nodes by the natural String order of their values; lessthan expects a TestNode argument.
 */
package tallaVan;

import jApp.Ordered;

class TestNode implements Ordered
{
	private String value;

	public TestNode(String value)
	{
		this.value = value;
	}

	public boolean lessthan(Ordered value)
	{
		return this.value.compareTo(((TestNode) value).value) < 0;
	}

	public String toString()
	{
		return value;
	}
}
