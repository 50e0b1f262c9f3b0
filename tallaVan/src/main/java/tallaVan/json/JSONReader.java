/*
 * Parses JSON one character at a time from an InputStream, keeping one character of lookahead in
 * m_Char. The constructor primes that lookahead. Each parse method expects m_Char to sit at the
 * start of its token and leaves it on the next non-blank character. Typed helpers return numbers,
 * colours, points, strings and base64 data, while parseValue, parseObject and parseArray only
 * check structure and discard what they read. Errors are raised as ParseException, with the
 * current line number prefixed.
 */
package tallaVan.json;

import jApp.Point2d;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.LinkedList;

public class JSONReader {
	/**
	 * Starts at 1 and is incremented in nextChar; ParseException reads it when building its
	 * message.
	 */
	private int m_LineNo=1;
	/**
	 * Shared by parseNumber, parseLiteral and parseString. Each call clears it, so results are
	 * returned as new strings through toString.
	 */
	private StringBuffer m_Buffer=new StringBuffer(1024);
	private char m_Char;
	/**
	 * Stored in m_Char when the stream ends. nextChar otherwise returns only characters at or
	 * above space, so this value cannot come from real input.
	 */
	public final char EOF=26;
	private InputStream m_Ins;
	
	public void throwParseException(String msg) throws IOException{
		throw new ParseException(msg);
	}

	/**
	 * Reads the first non-blank character so that a parse method can be called right away.
	 */
	public JSONReader(InputStream ins) throws IOException{
		m_Ins=ins;
		nextNoSpace();
	}
	
	public char curChar(){
		return(m_Char);
	}

	private void debug(String msg){
		System.err.println(msg);
	}

	// reads the next char, skipping control characters
	void nextChar() throws IOException{
		// Each byte read becomes one char. Characters below space, including tab, newline and
		// carriage return, are dropped after the line count is updated, so they never reach the
		// parser, even inside strings.
		while(true){
			int ic=m_Ins.read();
			if(ic==-1){
				m_Char=EOF;
				return;
			}else{
				m_Char=(char)ic;
				if(m_Char=='\n' || m_Char=='\r')
					m_LineNo++;
				if(m_Char>=' ')
					return;
			}
		}
	}

	public void nextNoSpace() throws IOException{
		while(true){
			nextChar();
			if(m_Char==EOF)
				return;
			else if(m_Char!=' ' && m_Char!='\t' && m_Char!='\n')
				return;
		}
	}
	
	/**
	 * Consumes the expected character and skips any blanks after it; any other character throws.
	 */
	public void expect(char expected) throws IOException{
		if(m_Char==expected)
			nextNoSpace();
		else
			throw new ParseException("expected '"+expected+"' got '"+m_Char+"'");
	}

	/**
	 * A comma is consumed and returns true. The closing character returns false without being
	 * consumed, so the caller's loop ends and its own expect takes it. After a comma the loop
	 * tests again, so a trailing comma before the closer is accepted.
	 */
	public boolean expectCommaOr(char eleClimb) throws IOException{
		if(m_Char==','){
			nextNoSpace();
			return(true);
		}else if(m_Char==eleClimb)
			return(false);
		else
			throw new ParseException("expected comma or '"+eleClimb+"' got '"+m_Char+"'");
	}

	/**
	 * Inner class, so the message picks up the reader's line number at the moment the exception is
	 * created.
	 */
	public class ParseException extends IOException {
		public ParseException(String msg){
			super("line "+m_LineNo+" "+msg);
		}
	}
	
	/**
	 * Converts one hex digit to 0–15 and advances past it; for example, 'b' gives 11.
	 */
	private int parseHex() throws IOException{
		int i;
		if(m_Char>='0' && m_Char<='9')
			i=m_Char-'0';
		else if(m_Char>='A' && m_Char<='F')
			i=(m_Char-'A'+10);
		else if(m_Char>='a' && m_Char<='f')
			i=(m_Char-'a'+10);
		else{
			throw new ParseException("bad hex digit '"+m_Char+"'");
		}
		nextChar();
		return i;
	}
	
	public byte[] parseBytes() throws IOException{
		return Base64.getDecoder().decode(parseString());
	}

	// base64 string holding big-endian 32-bit ints
	public int[] parseInts() throws IOException{
		byte[] bytes=Base64.getDecoder().decode(parseString());
		ByteBuffer allocate = ByteBuffer.allocate(bytes.length);
		allocate.order(ByteOrder.BIG_ENDIAN);
		allocate.put(bytes);
		allocate.rewind();
		// Decodes to one int per four bytes; leftover bytes are ignored, so 10 bytes give 2 ints.
		int[] result = new int[bytes.length/4];
		allocate.asIntBuffer().get(result);
		return result;
	}

	// skips over the array; the returned list stays empty
	public LinkedList parseArray() throws IOException{
		LinkedList list=new LinkedList();
		expect('[');
		while(m_Char!=']'){
			parseValue();
			expectCommaOr(']');
		}
		expect(']');
		return list;
	}

	
	/**
	 * The first character is taken without checking, because callers have already tested it. The
	 * collected text goes to Integer, Long or Double parsing, which throws NumberFormatException
	 * on malformed text such as "1-2".
	 */
	private String parseNumber() throws IOException{
		m_Buffer.setLength(0);
		m_Buffer.append(m_Char);
		nextChar();
		while(Character.isDigit(m_Char) || m_Char=='.' || m_Char=='+' || m_Char=='-' || m_Char=='e'|| m_Char=='E'){
			m_Buffer.append(m_Char);
			nextChar();
		}
		if(m_Char==' ' || m_Char=='\t' || m_Char=='\n')
			nextNoSpace();
		return m_Buffer.toString();
	}
	
	/**
	 * Reads [r,g,b] with each component in 0–255; for example, [255,0,0] gives red. Components out
	 * of range raise ParseException, and non-integer text such as 1.5 fails in parseInt.
	 */
	public Color parseColor() throws IOException{
		expect('[');
		{
			int r=parseInt();
			if(r<0 || r>255)
				throw new ParseException("red component "+r+" out of range");
			expect(',');
			int g=parseInt();
			if(g<0 || g>255)
				throw new ParseException("green component "+g+" out of range");
			expect(',');
			int b=parseInt();
			if(b<0 || b>255)
				throw new ParseException("blue component "+b+" out of range");
			expect(']');
			return new Color(r,g,b);
		}
	}
	
	/**
	 * Only lowercase letters are collected, and Boolean.parseBoolean is true only for "true", so
	 * any other literal yields false.
	 */
	public boolean parseBoolean() throws IOException{
		return Boolean.parseBoolean(parseLiteral());
	}	
	
	public int parseInt() throws IOException{
		return Integer.parseInt(parseNumber());
	}	
	
	public long parseLong() throws IOException{
		return Long.parseLong(parseNumber(),10);
	}	
	
	public double parseDouble() throws IOException{
		return Double.parseDouble(parseNumber());
	}	

	/**
	 * Values are collected in a list first because the count is unknown; "[]" yields an empty
	 * array.
	 */
	public double[] parseDoubles() throws IOException{
		LinkedList<Double> dx=new LinkedList<Double>();
		expect('[');
		while(curChar()!=']'){
			dx.add(parseDouble());
			expectCommaOr(']');
		}
		expect(']');
		double[] d=new double[dx.size()];
		int i=0;
		for(double x:dx)
			d[i++]=x;
		return d;
	}

	
	public Point2d parsePoint2d() throws IOException{
		expect('[');
		double x=parseDouble();
		expect(',');
		double y=parseDouble();
		expect(']');
		return new Point2d(x,y);
	}	

	public Point2d[] parsePoint2ds() throws IOException{
		LinkedList<Point2d> dx=new LinkedList<Point2d>();
		expect('[');
		while(curChar()!=']'){
			dx.add(parsePoint2d());
			expectCommaOr(']');
		}
		expect(']');
		Point2d[] d=new Point2d[dx.size()];
		int i=0;
		for(Point2d x:dx)
			d[i++]=x;
		return d;
	}

	/**
	 * If m_Char is not lowercase, returns an empty string without advancing.
	 */
	public String parseLiteral() throws IOException{
		m_Buffer.setLength(0);
		while(Character.isLowerCase(m_Char)){
			m_Buffer.append(m_Char);
			nextChar();
		}
		if(m_Char==' ' || m_Char=='\t' || m_Char=='\n')
			nextNoSpace();
		return m_Buffer.toString();
	}

	/**
	 * A leading '-' or digit means a number, which is always returned as a Double.
	 */
	public Object parseSimpleValue() throws IOException{
		if(m_Char=='"')
			return parseString();
		else if(m_Char=='-' || Character.isDigit(m_Char))
			return parseDouble();
		else{
			// A literal such as True stops at the capital letter and gives an empty string, so it
			// ends up in the unrecognized-literal error.
			String lit=parseLiteral();
			if("true".equals(lit))
				return true;
			else if("false".equals(lit))
				return false;
			else if("null".equals(lit))
				return null;
			else
				throw new ParseException("unrecognized literal '"+lit+"'");
		}
	}

	public void parseValue() throws IOException{
		if(m_Char=='[')
			parseArray();
		else if(m_Char=='{')
			parseObject();
		else
			parseSimpleValue();
	}
	
	/**
	 * The opening quote is consumed by expect. The closing quote ends the loop and is skipped by
	 * nextNoSpace along with the blanks after it.
	 */
	public String parseString() throws IOException{
		m_Buffer.setLength(0);
		expect('\"');
		while(m_Char!='\"')
			if(m_Char==EOF){
				throw new ParseException("unterminated string");
			}else if(m_Char!='\\'){
				m_Buffer.append(m_Char);
				nextChar();
			}else{
				// Reads the escape letter, then advances past it, so that for 'u' parseHex starts
				// on the first hex digit.
				nextChar();
				char escapedChar=m_Char;
				nextChar();
				switch(escapedChar){
					case 'b':{
						m_Buffer.append('\b');
						break;
					}case 'f':{
						m_Buffer.append('\f');
						break;
					}case 'n':{
						m_Buffer.append('\n');
						break;
					}case 'r':{
						m_Buffer.append('\r');
						break;
					}case 't':{
						m_Buffer.append('\t');
						break;
					}case 'u':{
						int I=(parseHex()<<12)+(parseHex()<<8)+(parseHex()<<4)+(parseHex()<<0);
						m_Buffer.append((char)I);
						break;
					}case '\"':{
						m_Buffer.append('\"');
						break;
					}case '\\':{
						m_Buffer.append('\\');
						break;
					}case '/':{
						m_Buffer.append('/');
						break;
					}default:{
						throw new ParseException("bad escaped char '"+escapedChar+"'");
					}
				}
			}
		nextNoSpace();
		return m_Buffer.toString();
	}
	
	/**
	 * Checks an object's structure and skips it; the keys and values are read and discarded.
	 */
	public void parseObject() throws IOException{
		expect('{');
		
		while(m_Char!='}'){
				parseString();
				expect(':');
				parseValue();
				expectCommaOr('}');
		}
		expect('}');
	}
}
