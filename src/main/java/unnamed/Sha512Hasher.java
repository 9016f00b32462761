/*
 * Hashes the string's bytes, encoded in the platform default charset, with SHA-512 and returns
 * ISOUtil.hexString of the 64-byte digest. A null input fails in s.getBytes() with a
 * NullPointerException, which is rethrown as a DeviceException. A missing SHA-512 provider is
 * rethrown the same way.
 */
package unnamed;

import com.raltevan.sdk.enums.ErrorCodeEnum;
import com.raltevan.sdk.exception.DeviceException;
import com.raltevan.sdk.miura.emv.tlv.ISOUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha512Hasher {


    public static String sha512Hex(String s) throws DeviceException {
        byte[] digest = null;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-512");
            sha.update(s.getBytes());
            digest = sha.digest();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
            throw new DeviceException(ErrorCodeEnum.SHAH_512_HASH_NULL_POINTER_EXCEPTION.toString());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new DeviceException(ErrorCodeEnum.SHAH_512_HASH_NO_SUCH_ALGORITHM_EXCEPTION.toString());
        }
        return ISOUtil.hexString(digest);
    }
}
