/*
 * Raises value to exponent modulo modulus, reading all three arrays as unsigned big-endian
 * numbers.
 */
package unnamed;

import java.math.BigInteger;

public class ModPowUtil {
    public byte[] modPow2(byte[] value, byte[] exponentBytes, byte[] modulusBytes) {
        BigInteger x = new BigInteger(1, value);
        BigInteger y = new BigInteger(1, exponentBytes);
        BigInteger z = new BigInteger(1, modulusBytes);
        // The two's-complement result may carry a leading zero byte or be shorter than the
        // modulus.
        return x.modPow(y, z).toByteArray();
    }
}
