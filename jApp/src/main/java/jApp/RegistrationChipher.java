/*
 * Encodes text in two layers of one character cipher. The plaintext is first enciphered with a
 * fresh 32-character random key, then that key plus the result is enciphered with the class-wide
 * key set by setChipperKey. The output is framed by delimiter lines and wrapped at 40 characters.
 * decryptText unframes it, keeps only lowercase letters, undoes the outer layer, takes the random
 * key from the first 32 characters, and undoes the inner layer with it.
 */
package jApp;

import java.io.IOException;
import java.security.SecureRandom;

public class RegistrationChipher{
  private static String m_ChipherKey = "REPLACE_WITH_REGISTRATION_KEY";
  private static String m_Delimiter = "###";
  private static final int RANDOM_KEY_LENGTH = 32;
  
  /**
   * Each character falls in 0 to 254: nextDouble scaled by 255, then truncated.
   */
  private static String createRandomKey(){
    SecureRandom random = new SecureRandom();
    String s = "";
    for(int i = 0; i < RANDOM_KEY_LENGTH; i++){
      s += (char)(random.nextDouble() * 255);
    }
    return s;
  }
  
  public static void setChipperKey(String key){
    m_ChipherKey = key;
  }
  
  private static String pack(String text){
    // Example: a 100-character text gives lines of 40, 40 and 20 characters, each followed by
    // CRLF, between two delimiter lines.
    StringBuffer out = new StringBuffer(text.length() + 2 * ((text.length() + 39) / 40));
    
    out.append(m_Delimiter+"\r\n");
    for(int i = 0; i < text.length(); i += 40){
      out.append(text.substring(i, Math.min(i + 40, text.length())));
      out.append("\r\n");  
    }
    out.append(m_Delimiter+"\r\n");
    
    return out.toString();
  }
  
  private static String unpack(String text){
    try {
      // Takes the text between the first two delimiters. If either delimiter is missing, the
      // indexOf results leave b >= e and an empty string is returned. Keeping only a to z drops
      // the line breaks that pack added.
      int b = text.indexOf(m_Delimiter);
      int e = text.indexOf(m_Delimiter, b + 1);
      if(b >= e)
        return "";
      text = text.substring(b + m_Delimiter.length(), e);
      StringBuffer t = new StringBuffer(text.length());
      for(int i = 0; i < text.length(); i++)
      {
        char x = text.charAt(i);
        if(x >= 'a' && x <= 'z')
          t.append(x);
      }
      
      return t.toString();
    } catch (Exception e) {
      return "unpack failed" + e;
    }
  }
  
  /**
   * d1 must hold at least 32 characters, or substring throws StringIndexOutOfBoundsException; an
   * empty unpack result leads there.
   */
  public static String decryptText(String cryptedtext) throws IOException{
    String d1 = decrypt(m_ChipherKey, unpack(cryptedtext));
    
    String randomkey = d1.substring(0, RANDOM_KEY_LENGTH);
    String d2 = d1.substring(RANDOM_KEY_LENGTH);
    
    return decrypt(randomkey, d2);
  }
  
  public static String cryptText(String plaintext) throws IOException{
    String randomkey = createRandomKey();
    // Length: n plaintext characters become 2n, the 32-character key is prepended, and the outer
    // layer doubles again to 64 + 4n before packing.
    String c1 = crypt(randomkey, plaintext);
    return pack(
            crypt(m_ChipherKey, randomkey + c1)
           );
  }
  
  private static String crypt(String chipperkey, String plaintext) throws IOException
  {
    StringBuffer cryptedtext = new StringBuffer(plaintext.length()*2);
    int j = chipperkey.length();
    for(int i = 0; i < plaintext.length(); i++){
      // Each character is XORed with the key character at the same position modulo the key length,
      // then written as quotient and remainder by 26: x = in/26 + 'a' and y = 'z' - in%26.
      // Example: in = 100 gives x = 3 + 97 = 'd' and y = 122 - 22 = 'd'.
      int in = plaintext.charAt(i);
      in ^= chipperkey.charAt(i % j);
      int x = in / 26 + 97;
      int y = (122-in%26);
      cryptedtext.append((char)x).append((char)y);
    }
    return cryptedtext.toString();
  }
  
  private static String decrypt(String chipperkey, String cryptedtext) throws IOException{
    StringBuffer plaintext = new StringBuffer(cryptedtext.length()/2);
    int j = chipperkey.length();
    for(int i = 0; i < cryptedtext.length(); i+=2){
      int x = cryptedtext.charAt(i);
      int y = cryptedtext.charAt(i+1);
      
      // Reverses crypt: 'd','d' gives 3*26 + 22 = 100 before the XOR. The key position is i/2
      // because each plaintext character became two cipher characters. Input of odd length makes
      // charAt(i+1) throw.
      int out = (x -97) * 26 + (122-y);
      out ^= chipperkey.charAt((i/2) % j);
      plaintext.append((char)out);
    }
    return plaintext.toString();
  }
}
