/*
 * Serializes JSON into a 16 KB byte buffer, which is written to the wrapped stream when full, on
 * flush() or on close(). Callers use it as a builder: object() and array() open a level, key()
 * names a member, and the value() overloads and outLiteral write scalars. endObject() and
 * endArray() close the level. Separators depend on the flag word m_Flags: opening a level pushes
 * the parent's flags onto m_Stack, and closing pops them back with COMMA set, so the parent knows
 * it already holds a value. Objects put each member on a new tab-indented line, while arrays stay
 * on one line.
 */
package tallaVan.json;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.LinkedList;

public class JSONWriter
{
    /**
     * Holds the saved m_Flags of each enclosing level, one entry per open object or array, so
     * every object()/array() must be paired with endObject()/endArray() or removeLast fails on an
     * empty list.
     */
    private LinkedList<Integer> m_Stack = new LinkedList<Integer>();
    private OutputStream m_Out;
    private byte[] m_Buffer ;
    private int m_BufferIndex;

    /**
     * Indent depth in tabs used by newline(); it rises when an object or array opens and falls
     * when it closes.
     */
    private int m_Tab;
    private int m_Esc;
    private boolean m_String;

    /**
     * Bit set for the innermost open level. COMMA means a value was already written there, so the
     * next key or element needs a separator; inside an ARRAY commaBeforeValue writes it, inside an
     * object key() does.
     */
    private int m_Flags;
    private final int COMMA = 0x01;
    private final int ARRAY = 0x02;
    private final int OBJECT = 0x04;
    private final int MULTILINE = 0x08;

    public JSONWriter(OutputStream out)
    {
        m_Buffer = new byte[16384];
        m_BufferIndex = 0;
        m_Out = out; 
        m_Flags = 0;
        m_Tab = 0;
    }

    public void close() throws IOException
    {
        flush();
        m_Out.close();
        m_Buffer = null;
    }

    public void flush() throws IOException
    {
        m_Out.write(m_Buffer, 0, m_BufferIndex);
        m_BufferIndex = 0;
    }

    private void out(char c) throws IOException
    {
        // Each char is narrowed to one byte; outString escapes everything above 127 first, so only
        // ASCII reaches the buffer through it.
        m_Buffer[m_BufferIndex++] = (byte)c;
        // Flushing as soon as the last slot fills keeps the index inside the array for the next
        // write.
        if (m_BufferIndex >= m_Buffer.length)
            flush();
    }

    private void outEsc(char c) throws IOException
    {
        out('\\');
        out(c);
    }

    private void outHex(int a) throws IOException
    {
        // Writes only the low four bits as one uppercase hex digit; callers shift the char right
        // to select each nibble.
        int n = a & 15;
        if (n < 10)
            out((char)('0' + n));
        else
        out((char)('A' + (n -10)));
    }

    private void outString(String str) throws IOException
    {
        out('"');
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);

            switch (c)
            {
            case '"':
                outEsc('"');
                break;
            case '\\':
                outEsc('\\');
                break;
            case '/':
                outEsc('/');
                break;
            case 8://b - backspace (ascii code 08)
                outEsc('b');
                break;
            case 12:// f - form feed (ascii code 0C)
                outEsc('f');
                break;
            case 10:// n - line feed (ascii code 0A)
                outEsc('n');
                break;
            case 13:// r - carriage return (ascii code 0D)
                outEsc('r');
                break;
            case 9:// t - horizontal tab (ascii code 09)
                outEsc('t');
                break;
            default:
            if (  (c >= ' ')
               && (c <= 127))
                out(c);
            else
            {
                // \\uXXXX escape with 4 hex digits
                outEsc('u');
                outHex(c >> 12);
                outHex(c >> 8);
                outHex(c >> 4);
                outHex(c >> 0);
            }
            }
        }
        out('"');
    }

    private void newline() throws IOException
    {
        out('\n');
        for (int i = 0; i < m_Tab; i++)
            out('\t');
        m_Flags |= MULTILINE;
    }

    public JSONWriter object() throws IOException
    {
        // A nested object inside an array still needs the " , " separator; inside an object the
        // preceding key() has already written it.
        commaBeforeValue();
        m_Stack.addLast(m_Flags);
        m_Flags = OBJECT;
        out('{');
        m_Tab++;
        newline();
        return this;
    }

    public JSONWriter endObject() throws IOException
    {
        outSpace();
        out('}');
        // Restoring the parent's flags and setting COMMA makes the next sibling key or element get
        // its comma; the newline after '}' uses the already lowered indent.
        m_Flags = m_Stack.removeLast();
        m_Flags |= COMMA;
        m_Tab--;
        newline();
        return this;
    }

    public JSONWriter array() throws IOException
    {
        commaBeforeValue();
        m_Stack.addLast(m_Flags);
        m_Flags = ARRAY;
        out('[');
        // Arrays are written inline, e.g. "[ 1 , 2 ]", with no newline, unlike object().
        outSpace();
        m_Tab++;
        return this;
    }

    public JSONWriter endArray() throws IOException
    {
        outSpace();
        out(']');
        m_Flags = m_Stack.removeLast();
        m_Flags |= COMMA;
        m_Tab--;
        return this;
    }

    public JSONWriter key(String key) throws IOException
    {
        // The comma for a member is written before the next key rather than after the value, so
        // the last member never gets a trailing comma.
        if ((m_Flags & COMMA) != 0)
        {
            outSpace();
            out(',');
            newline();
        }
        // Cleared so the value after the colon gets no separator; writing that value sets COMMA
        // again.
        m_Flags &= ~COMMA;
        outString(key);
        outSpace();
        out(':');
        outSpace();
        return this;
    }

    private void outSpace() throws IOException
    {
        out(' ');
    }

    public void commaBeforeValue() throws IOException
    {
        // Only arrays separate here; for [1,2] the second value sees the COMMA left by the first
        // and writes " , " before itself.
        if (  ((m_Flags & COMMA) != 0)
           && ((m_Flags & ARRAY) != 0))
        {
            outSpace();
            out(',');
            outSpace();
        }
    }

    /**
     * Writes the first len chars unquoted and unescaped, so l must already be valid JSON text such
     * as a number, true, false or null.
     */
    public void outLiteral(String l,int len) throws IOException
    {
        commaBeforeValue();
        for (int i = 0; i < len; i++)
            out(l.charAt(i));
        m_Flags |= COMMA;
    }

    public void outLiteral(String l) throws IOException
    {
        outLiteral(l,l.length());
    }

    public JSONWriter value(double d) throws IOException
    {
        // JSON has no infinity or NaN, so infinities become the largest finite double of the same
        // sign and NaN becomes 0.
        if (Double.isInfinite(d) && d < 0.0)
        {
            d = -Double.MAX_VALUE;  // negative infinity
        }
        if (Double.isInfinite(d) && d > 0.0)
        {
            d = Double.MAX_VALUE;  // positive infinity
        }
        if (Double.isNaN(d))
        {
            d = 0.0; // not a number...
        }

        String z = Double.toString(d);
        int len = z.length();
        // Drops a trailing ".0" so whole numbers print as integers, e.g. 255.0 gives "255"; 2.5
        // and 1.0E10 stay as they are because they don't end in ".0".
        if (z.endsWith(".0"))
            len -= 2;

        outLiteral(z, len);
        return this;
    }

    public JSONWriter value(String val) throws IOException
    {
        commaBeforeValue();
        outString (val);
        m_Flags |= COMMA;
        return this;
    }

    public JSONWriter value(boolean val) throws IOException
    {
        String t;
        if (val)
            t = "true";
        else
            t = "false";
        outLiteral(t);
        m_Flags |= COMMA;
        return this;
    }

    public static String printBase64Binary(byte[] input) 
    {
        return Base64.getEncoder().encodeToString(input);
    }

    public JSONWriter value(byte[] value) throws IOException
    {
        value(printBase64Binary(value));
        return this;
    }

    public JSONWriter value(int[] value) throws IOException
    {
        // Each int takes four bytes, most significant first, and the bytes are then Base64
        // encoded; e.g. {1} gives bytes 00 00 00 01 and the string "AAAAAQ==".
        ByteBuffer bb = ByteBuffer.allocate(value.length * 4);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.asIntBuffer().put(value);
        value(printBase64Binary(bb.array()));
        return this;
    }

    public JSONWriter value(Object val) throws IOException
    {
        // Numbers go through value(double), so an Integer 5 prints as 5 and a Long beyond 2^53 may
        // lose precision; any other non-Boolean object is quoted by its toString().
        if (val == null)
            outLiteral("null");
        else
        if (val instanceof Number)
            value(((Number)val).doubleValue());
        else
        if (val instanceof Boolean)
            value(((Boolean)val).booleanValue());
        else
            value(val.toString());
        return this;
    }

    public void value(Color val) throws IOException
    {
        // Writes a color as a three-element array of red, green and blue, e.g. pure red gives "[
        // 255 , 0 , 0 ]"; the int arguments widen to value(double). A null color is written as
        // black after a message on stderr.
        array();
        if (val == null)
        {
            val = new Color(0,0,0);
            System.err.println("null color");
        }
        value (val.getRed());
        value (val.getGreen());
        value (val.getBlue());
        endArray();
        m_Flags |= COMMA;
    }

    private void write(byte[] buffer,
                       int offset,
                       int len) throws IOException
    {
        // Tracks brace depth in m_Tab while skipping escaped characters. A backslash sets m_Esc to
        // -1. The next byte then sets it to 1 for a one-character escape, or to 4 after 'u'.
        // Values above 1 count down, which skips three hex digits; the fourth digit falls through
        // but cannot be a brace.
        for (int i = 0; i < len; i++)
        {
            byte x = buffer[offset + i];
            if (m_Esc > 1)
            {
                m_Esc--;
                continue;
            }
            if (m_Esc < 0)
            {
                if (x == 'u')
                    m_Esc = 4;
                else
                    m_Esc = 1;
                continue;
            }
            if (x == '\\')
            {
                m_Esc = -1;
                continue;
            }
            if (x == '{')
                m_Tab++;
            if (x == '}')
                m_Tab--;
        }
    }
}
