/*
 * Splits an expression string into tokens one at a time for a caller that inspects the current
 * token and then consumes it. parse resets the position and reads the first token, and the get
 * methods advance through nextToken. nextToken first tries a number, then an identifier, and
 * otherwise takes the lookahead character as a one-character operator. m_NextChar holds one
 * character of lookahead, and EOT stands in once the text runs out.
 */
package tallaVan;

import jApp.Application;

class Tokenizer {

   char m_Token, m_NextChar;

   String m_Text;

   int m_Pos;

   boolean m_IsNumber, m_IsInteger, m_IsFloat, m_IsOperator, m_IsIdent;

   long m_Integer;

   double m_Double;

   StringBuffer m_Identifier;

   /**
    * Once the text is exhausted, this is the lookahead, and nextToken turns it into a final
    * operator token.
    */
   char EOT = (char) 0x04;

   char NUL = (char) 0;

   void parse(String expr) throws ExpressionException {
      m_Text = expr;
      // Starts at -1 so the first nextChar loads the character at index 0.
      m_Pos = -1;
      nextChar();
      nextToken();
   }

   boolean isInteger() throws ExpressionException {
      return m_IsInteger;
   }

   boolean isFloat() throws ExpressionException {
      return m_IsFloat;
   }

   boolean isOperator() throws ExpressionException {
      return m_IsOperator;
   }

   boolean isIdent() throws ExpressionException {
      return m_IsIdent;
   }

   double getFloat() throws ExpressionException {
      double result = m_Double;
      nextToken();
      return result;
   }

   long getInteger() throws ExpressionException {
      long result = m_Integer;
      nextToken();
      return m_Integer;
   }

   char getToken() throws ExpressionException {
      char result = m_Token;
      nextToken();
      return result;
   }

   /**
    * Returns the current token without consuming it.
    */
   char token() {
      return m_Token;
   }

   String getIdentifier() throws ExpressionException {
      String result = m_Identifier.toString();
      nextToken();
      return result;
   }

   void nextChar() {
      m_Pos++;
      if (m_Pos < m_Text.length())
         m_NextChar = m_Text.charAt(m_Pos);
      else
         m_NextChar = EOT;
   }

   // return true if a number was parsed
   boolean parseNumber() throws ExpressionException {
      // A number must start with a digit, so in ".5" the dot becomes an operator token.
      if (!Character.isDigit(m_NextChar) || (m_NextChar == '.'))
         return false;
      m_IsNumber = true;
      m_IsInteger = true;
      m_Integer = 0;
      {
         if (Character.isDigit(m_NextChar)) {
            do {
               // For "42": 0*10+4 = 4, then 4*10+2 = 42.
               m_Integer = m_Integer * 10 + (long) m_NextChar - (long) '0';
               nextChar();
            } while (Character.isDigit(m_NextChar));
         }
         if (m_NextChar == '.') {
            m_IsInteger = false;
            m_IsFloat = true;
            nextChar();
            double factor = 0.1;
            // For "3.25": m_Double starts at 3, then adds 2*0.1 and 5*0.01, giving 3.25. The loop
            // consumes nothing when no digit follows the dot.
            m_Double = m_Integer;
            while (Character.isDigit(m_NextChar)) {
               m_Double += (m_NextChar - '0') * factor;
               factor /= 10;
               nextChar();
            }
         }
         // The exponent is applied only to m_Double. An integer such as "2e3" is first turned
         // into a float.
         if (m_NextChar == 'e') {
            if (m_IsInteger) {
               m_Double = m_Integer;
               m_IsInteger = false;
               m_IsFloat = true;
            }
            // exponent
            nextChar();
            // A missing sign counts as +, so "1e3" and "1e+3" both give 1000.0; "1e-2" consumes
            // the sign and gives 0.01.
            int sign = 0;
            if (m_NextChar == '-')
               sign = -1;
            else if (m_NextChar == '+')
               sign = 1;
            if (sign == 0)
               sign = 1;
            else
               nextChar();
            if (Character.isDigit(m_NextChar) == false)
               throw new ExpressionException(Application.I18N("TALLAVAN_DIGIT_EXPECTED_AFTER__E__IN_EXPONENT"));
            int exponent = 0;
            do {
               exponent = exponent * 10 + m_NextChar - '0';
               nextChar();
            } while (Character.isDigit(m_NextChar));
            exponent *= sign;
            m_Double *= Math.pow(10, exponent);
         }
      }
      return true;
   }

   void nextToken() throws ExpressionException {
      // Resets all flags so that only the kind found for this token reads true.
      m_Identifier = new StringBuffer();
      m_IsNumber = false;
      m_IsInteger = false;
      m_IsFloat = false;
      m_IsIdent = false;
      m_IsOperator = false;
      if (parseNumber())
         return;
      // Identifiers start with a letter and continue with letters or digits, so "x1+" yields "x1"
      // and leaves '+' as the lookahead. A space ends the identifier early.
      if (Character.isLetter(m_NextChar)) {
         m_IsIdent = true;
         do {
            m_Identifier.append(m_NextChar);
            nextChar();
            if (m_NextChar == ' ')
               break;
         } while (Character.isLetter(m_NextChar) || Character.isDigit(m_NextChar));
         return;
      }
      // Any other character, including a space or EOT, becomes a one-character operator token.
      m_Token = m_NextChar;
      m_IsOperator = true;
      nextChar();
   }
}
