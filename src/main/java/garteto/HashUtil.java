/*
 * Returns the 32-byte SHA-256 digest of data. It returns null after printing the stack trace when
 * any exception occurs, including for null input.
 */
package garteto;

import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class HashUtil {
   public static byte[] sha256(byte[] data) {
      // Runs on every call; Security.addProvider returns -1 and changes nothing once the provider
      // is installed.
      Security.addProvider(new BouncyCastleProvider());
      byte[] result = null;

      try {
         MessageDigest md = MessageDigest.getInstance("SHA-256");
         md.reset();
         byte[] digest = md.digest(data);
         result = digest;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }
}
