/*
 * Decodes Base64 text into a string using the platform default charset captured at class load.
 */
package teldevex;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {
  public static final Charset charset = Charset.defaultCharset();

  /**
   * base64解码
   */
  public static String decodeBase64(String s) {
    return new String(Base64.decode(s, Base64.DEFAULT), charset);
  }
}
