package std;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.List;

public class Strings {

   public static boolean isBlank(final String str) {
      if (str != null) {
         final int length = str.length();
         if (length != 0) {
            for (int i = 0; i < length; i++) {
               if (!Character.isWhitespace(str.charAt(i))) {
                  return false;
               }
            }
         }
      }

      return true;
   }


   public static void writeUTF(File file, String contents) throws IOException {
      final FileOutputStream fos = new FileOutputStream(file);
      try {
         writeUTF(fos, contents);
      } finally {
         fos.close();
      }
   }

   public static void writeUTF(OutputStream out, String contents) throws IOException {
      final OutputStreamWriter os = new OutputStreamWriter(out, "UTF-8");
      os.append(contents);
      os.flush();
   }

   public static String readUTF(File file) throws IOException {
      final FileInputStream fis = new FileInputStream(file);
      try {
         return readUTF(fis);
      } finally {
         fis.close();
      }
   }

   public static String readUTF(InputStream in) throws IOException {
      final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
      final StringBuilder out = new StringBuilder();

      int ch;
      while ((ch = bufferedReader.read()) != -1) {
         out.append((char) ch);
      }

      return out.toString();
   }

   public static final String LINE_SEPARATOR = System.getProperty("line.separator");

   /**
    * Splits the provided text into an array, using the given character as the
    * separator.
    * The separator is not included in the returned String array.
    * Adjacent separators are treated as one separator.
    * <p>
    * A <code>null</code> input String returns <code>null</code>.
    * </p>
    *
    * <pre>
    * Strings.split(null, ' ')       = null
    * Strings.split("", ' ')         = []
    * Strings.split("abc def", ' ')  = ["abc", "def"]
    * Strings.split("abc  def", ' ') = ["abc", "def"]
    * Strings.split(" abc ", ' ')    = ["abc"]
    * </pre>
    *
    * @param str           the String to parse, may be null
    * @param separatorChar the separator character
    * @return an array of parsed Strings, <code>null</code> if null String input
    */
   public static String[] split(final String str, char separatorChar) {
      return splitWorker(str, separatorChar, false);
   }

   /**
    * Performs the logic for the {@code split} method.
    *
    * @param str               the String to parse, may be {@code null}
    * @param separatorChar     the separate character
    * @param preserveAllTokens if {@code true}, adjacent separators are
    *                          treated as empty token separators; if {@code false}, adjacent
    *                          separators are treated as one separator.
    * @return an array of parsed Strings, {@code null} if null String input
    */
   private static String[] splitWorker(final String str, final char separatorChar, final boolean preserveAllTokens) {
      if (str == null) {
         return null;
      }
      final int len = str.length();
      if (len == 0) {
         return new String[0];
      }
      final List<String> list = new ArrayList<String>();
      int i = 0, start = 0;
      boolean match = false;
      boolean lastMatch = false;
      while (i < len) {
         if (str.charAt(i) == separatorChar) {
            if (match || preserveAllTokens) {
               list.add(str.substring(start, i));
               match = false;
               lastMatch = true;
            }
            start = ++i;
            continue;
         }
         lastMatch = false;
         match = true;
         i++;
      }
      if (match || (preserveAllTokens && lastMatch)) {
         list.add(str.substring(start, i));
      }
      return list.toArray(new String[list.size()]);
   }


   /**
    * Joins the elements of the provided array into a single String,
    * separated by the given separator character.
    * <p>
    * Null objects or empty strings within the array are represented by
    * empty strings.
    * </p>
    *
    * <pre>
    * Strings.join([], *)                 = ""
    * Strings.join([null], *)             = ""
    * Strings.join(["a", "b", "c"], ';')  = "a;b;c"
    * Strings.join([null, "", "a"], ';')  = ";;a"
    * </pre>
    *
    * @param array     the array of values to join together
    * @param separator the separator character to use
    * @return the joined String
    */
   public static String join(final Object[] array, final char separator) {
      final StringBuilder buf = new StringBuilder();
      boolean isFirst = true;

      for (Object o : array) {
         final String element = o == null ? "" : o.toString();

         if (!isFirst) {
            buf.append(separator);
         }
         buf.append(element);
         isFirst = false;
      }

      return buf.toString();
   }

   public static byte[] asBytesUTFCustom(final String s) {
      final byte[] res = new byte[s.length() << 1];
      for (int i = 0, len = s.length(); i < len; i++) {
         final char ch = s.charAt(i);
         final int pureIdx = i << 1;
         res[pureIdx] = (byte) ((0xFF00 & ch) >> 8);
         res[pureIdx+1] = (byte) (0xFF & ch);
      }
      return res;
   }


   /*
      * Decode the UTF encoded bytes
    * <P>src    bytes of UTF-8 encoded string
    *
    * @returns String
    */
   public final static String fromModifiedUTF8(byte[] src) throws UTFDataFormatException {
      final int src_length = src.length;
      int c, char2, char3;
      int byte_count = 0;
      int char_count = 0;
      char[] chars = new char[src.length];

      // quickly check for pure ascii text
      while (byte_count < src_length
            && ((c = (int) src[byte_count] & 0xff) <= 127)) {

         byte_count++;
         chars[char_count++] = (char) c;
      }

      while (byte_count < src_length) {
         c = (int) src[byte_count] & 0xff;

         switch (c >> 4) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
               byte_count++;
               chars[char_count++] = (char) c;
               break;

            case 12:
            case 13:
               byte_count += 2;
               if (byte_count > src_length)
                  throw new UTFDataFormatException("malformed input: partial character at end");

               char2 = (int) src[byte_count - 1];

               if ((char2 & 0xC0) != 0x80)
                  throw new UTFDataFormatException("malformed input around byte " + byte_count);

               chars[char_count++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
               break;

            case 14:
               byte_count += 3;

               if (byte_count > src_length)
                  throw new UTFDataFormatException("malformed input: partial character at end");

               char2 = (int) src[byte_count - 2];
               char3 = (int) src[byte_count - 1];

               if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
                  throw new UTFDataFormatException("malformed input around byte " + (byte_count - 1));

               chars[char_count++] = (char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
               break;

            default:
               throw new UTFDataFormatException("malformed input around byte " + byte_count);
         }
      }

      return new String(chars, 0, char_count);
   }

   /*
       * Encode a string to the modified UTF-8 format
    * <P>in modified UTF-8,
    * ASCII chars (\u0001-\u007f) are one byte,
    * the unicode char \u0000 or chars greater than \u007f
    * are 2 or 3 byte encodings.
    *
    * @returns byte array of length <= 65535
    */

   public final static byte[] toModifiedUTF8(String in) {
      int char_count = 0;
      int stringLength = in.length();
      int bytes_count = 0;

      // count how many bytes will be required to encode
      while (char_count < stringLength) {
         int c = in.charAt(char_count);

         // binary value must be between \u0001 and \u007f
         if (c >= 0x0001 && c <= 0x007f)
            bytes_count++;
            // binary value is greater than \u07ff   
         else if (c > 0x07ff)
            bytes_count += 3;
            // \u0000 or \u0080-\u07ff are 2 byte encodings
         else
            bytes_count += 2;

         char_count++;
      }

      if (bytes_count > 65535)
         throw new Panic("encoded string too long: " + bytes_count + " bytes");

      byte[] bytes = new byte[bytes_count];

      char_count = 0;

      // write it out as an unsigned byte array.
      int offset = 0;
      while (char_count < stringLength) {
         int c = in.charAt(char_count);

         if (c >= 0x0001 && c <= 0x007f) {
            bytes[offset++] = (byte) c;
            char_count++;
         } else
            break;
      }

      while (char_count < stringLength) {
         int c = in.charAt(char_count);
         if (c >= 0x0001 && c <= 0x007f)
            bytes[offset++] = ((byte) c);

            // 2 byte encoding for \u0000 and \u0080-\u07ff
         else if (c <= 0x07ff) {
            bytes[offset++] = (byte) (((c >> 6) & 0x1f) | 0xc0);
            bytes[offset++] = (byte) (((c >> 0) & 0x3f) | 0x80);
         } else {
            bytes[offset++] = (byte) (((c >> 12) & 0x0f) | 0xe0);
            bytes[offset++] = (byte) (((c >> 6) & 0x3f) | 0x80);
            bytes[offset++] = (byte) (((c >> 0) & 0x3f) | 0x80);
         }

         char_count++;
      }

      return bytes;
   }


}
