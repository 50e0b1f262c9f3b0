package tallaVan;

import jApp.Application;
import jApp.Unit;

public class NumericExpressionEvaluator extends Tokenizer
{
	private double					m_Memory;
 
	/** Parse a function.
	 * 
	 * @return	the result of the function
	 * @throws ExpressionException	syntax error
	 */
	public double	parseFunction() throws ExpressionException
	{
		if(token() != '(')
			throw new ExpressionException("Expected '('");
		getToken();
		double	d	= parseExpression();
		if(token() != ')')
			throw new ExpressionException(Application.I18N("TALLAVAN_EXPECTED"));
		getToken();
		return d;
	}

	private double	square(double d)
	{
		return d * d;
	}

 /** Parse a factor. One of the following should apply:
	 * 
	 * <ul><li>A constant
	 * 	<li>A function call
	 * 	<li>An expression in parentheses
	 * </ul>
	 * 	
	 * @return	Value of the factor
	 * @throws	exception in case of syntax error
	 */
	public double parseFactor() throws ExpressionException
	{ 
		if(isFloat())	return	getFloat();
		if(isInteger())	return	getInteger();
		if(isIdent())	
		{
			String	id	= getIdentifier();
			String	s	= id.toLowerCase();
			// Trigonometric functions take and return degrees: sin(30) gives 0.5, asin(0.5) gives
			// 30.
			if("sqrt".equals(s))	return Math.sqrt(parseFunction());
			else if("sqr".equals(s))	return square(parseFunction());
			else if("sin".equals(s))	return Math.sin(Math.toRadians(parseFunction()));
			else if("cos".equals(s))	return Math.cos(Math.toRadians(parseFunction()));
			else if("tan".equals(s))	return Math.tan(Math.toRadians(parseFunction()));
			else if("atan".equals(s))	return Math.toDegrees(Math.atan(parseFunction()));
			else if("asin".equals(s))	return Math.toDegrees(Math.asin(parseFunction()));
			else if("acos".equals(s))	return Math.toDegrees(Math.acos(parseFunction()));
			else if("atan".equals(s))	return Math.toDegrees(Math.atan(parseFunction()));
			else if("log".equals(s))	return Math.log(parseFunction());
			else if("pow".equals(s))	return Math.pow(Math.E, parseFunction());
			else if("pi".equals(s))		return Math.PI;
			else if("e".equals(s))		return Math.E;
			else if("m".equals(s))		return m_Memory;
			else throw new ExpressionException("Unrecognized identifier '" + id + "'");
		}

		if(token() == '(')
		{
			getToken();
			double	d	= parseExpression();
			if(token() != ')')
				throw new ExpressionException(Application.I18N("TALLAVAN_EXPECTED"));
			getToken();
			return d;
		}
		throw new ExpressionException("Unrecognized token '" + token() + "'");
	}



 /** Parse a term. A term ist a product/division of factors
	 * 
	 * @return	Value of the term
	 * @throws	exception in case of syntax error
	 */
	public double parseTerm() throws ExpressionException
	{ 
		double	d	= parseFactor();
		for(;;)
		 switch(token())
		{
		 // Operators bind left to right: "8/2/2" gives 2.
		 case '*':	getToken();	double nd = parseFactor();	d *= nd; break;
		 case '/':	
			 getToken();	
			 nd = parseFactor();
			 // An exact zero divisor raises an error instead of yielding infinity.
			 if(nd == 0.)
				 throw new ExpressionException("division by zero");
			 d /= nd;
			 break;
		 default:	return	d;
		}
	}
	
	
	/** Parse an expression. An expression ist a sum/difference of terms
	 * 
	 * @return	Value of the expression
	 * @throws	exception in case of syntax error
	 */
	public double parseExpression() throws ExpressionException
	{ 
		// A leading sign applies to the first term only: "-2*3+1" gives -6+1 = -5.
		double	factor	= 1;				//default
		switch(token())
		{
		case '-' : factor = -1;	getToken();	break;
		case '+' : getToken();				break;
		}

		double	d = factor * parseTerm();
		for(;;)
		 switch(token())
		{
		 case '+':	getToken();	d+= parseTerm(); break;
		 case '-':  getToken();	d-= parseTerm(); break;
		 default:   return	d;
		}
	}


	/** Parse a power expression. Not implemented, always yields 0.
	 * 
	 * @return	0
	 * @throws	exception in case of syntax error
	 */
	public double parsePowerExpression() throws ExpressionException
	{ 
		return 0;
	}	


	public double evaluate(String e, Unit u) throws ExpressionException
	{
		parse(e);
		double	d	= parseExpression();
		// A token left after the expression is taken as a unit suffix. Length units are tried
		// first, then angle units, and it replaces the unit passed in.
		if(token() != EOT) 
		{
			String unitName	= null;
			// One space between the number and its suffix is skipped.
			if(token() == ' ') nextToken();
			if(isIdent())		unitName	= m_Identifier.toString();
			else				unitName	= "" + m_Token;
			u	= null;
			for(Unit ui: Unit.getStandardUnits())
			{
				if(ui.getName().equals(unitName))
				{	u = ui;	break;	}
			}
			if(u == null)
			{
				for(Unit uj: Unit.getStandardAngleUnits())
					if(uj.getName().equals(unitName))
					{	u = uj;	break;	}
			}
			nextToken();
		}
		// Anything after the suffix is an error.
		if(token() != EOT)
			throw new ExpressionException("unrecognized operator '" + token() + "'");
		// An unknown suffix leaves the unit null, so the value is returned unconverted.
		return u == null ? d : u.convertFrom(d);
	}


	public static void main(String[] args) throws ExpressionException
	{
		NumericExpressionEvaluator	x	= new NumericExpressionEvaluator();
		System.out.println(x.evaluate("1", null));
		System.out.println(x.evaluate("1\"", null));
		System.out.println(x.evaluate("1°", null));
	}

}
