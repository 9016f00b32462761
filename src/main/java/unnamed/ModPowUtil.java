package unnamed;

import java.math.BigInteger;

public class ModPowUtil {
    public byte[] modPow2(byte[] value, byte[] exponentBytes, byte[] modulusBytes) {
        BigInteger x = new BigInteger(1, value);
        // The exponent is read as signed two's complement, unlike value and modulus; a negative
        // exponent needs an invertible base.
        BigInteger y = new BigInteger(exponentBytes);
        BigInteger z = new BigInteger(1, modulusBytes);
        // toByteArray may add a leading zero byte or return fewer bytes than the modulus length.
        return x.modPow(y, z).toByteArray();
    }
}
