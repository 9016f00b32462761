/*
 * Converts between byte arrays and standard Base64 text using the A-Z, a-z, 0-9, '+', '/' alphabet
 * with '=' padding. A static initializer fills both lookup tables before any call can run. encode
 * walks the input three bytes at a time, writes four characters per group and pads a final one- or
 * two-byte remainder. decode first squeezes out whitespace with removeWhitespace, then requires a
 * multiple of four characters. It decodes every group but the last strictly and allows padding
 * only in that final group. Malformed input makes decode return null rather than throw.
 */
package unnamed;

//格式: base64
public final class Base64
{
    public static final int         ENCODE_TABLE_SIZE = 64;
    public static final int         BITS_PER_BLOCK    = 24;
    public static final int         BITS_PER_BYTE     = 8;
    public static final int         BITS_PER_TWO_BYTES = 16;
    public static final int         BITS_PER_NIBBLE = 4;
    /**
     * Cast to byte this is 0x80, the sign bit; ANDing a byte with it gives zero only for values
     * 0..127.
     */
    public static final int         NEGATIVE_BYTE_MASK = -128;
    public static final char PAD_CHAR = '=';

    //BASE64 ENCODE TABLE
    public static final char [] ENCODE_TABLE = new char [ENCODE_TABLE_SIZE]; 
    //Decode处理
    public static final int         DECODE_TABLE_SIZE = 128;
    /**
     * Indexed by character code, so only codes below 128 can be looked up; isValidChar enforces
     * that bound before any index.
     */
    public static final byte []     DECODE_TABLE      = new byte[DECODE_TABLE_SIZE];

    /*
     * BASE64 DECODE TABLE
     *  characters outside the alphabet map to -1
     */
    static {
        // Filling with -1 first is what lets isValidChar reject '=', whitespace and every other
        // character outside the alphabet.
        for ( int i = 0; i < DECODE_TABLE_SIZE; i++ )  {
            DECODE_TABLE[i] = -1;
        }
        for ( int i = 'Z'; i >= 'A'; i-- ) {
            DECODE_TABLE[i] = (byte)(i - 'A');
        }
        for ( int i = 'z'; i >= 'a'; i-- ) {
            DECODE_TABLE[i] = (byte)(i - 'a' + 26);
        }
        for ( int i = '9'; i >= '0'; i-- ) {
            DECODE_TABLE[i] = (byte)(i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63; 

        // Built as the inverse of DECODE_TABLE, so ENCODE_TABLE[DECODE_TABLE[c]] == c for each
        // alphabet character, e.g. 'a' -> 26 -> 'a'.
        for ( int i = 0; i <= 25; i++ ) {
            ENCODE_TABLE[i] = (char)('A'+i);
        }
        for ( int i = 0, j = 26; i <= 25; i++, j++ ) {
            ENCODE_TABLE[j] = (char)('a'+i);
        }
        for ( int i = 0, j = 52; i <= 9;  i ++ , j++ ) {
            ENCODE_TABLE[j] = (char)('0'+i);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * The bound check must come first, because a char of 128 or above would index past
     * DECODE_TABLE.
     */
    public static boolean isValidChar(char c) {
        return c < DECODE_TABLE_SIZE && DECODE_TABLE[c] != -1;
    }
    
    public static boolean isWhitespace ( char c ) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');    
    }

    public static boolean isPadding ( char c ) {
        return c == PAD_CHAR ;
    }

    // 去除空白符，返回剩余字符数
    public static int removeWhitespace( char [] string ) {

        // A null array counts as zero characters. Otherwise non-whitespace characters are shifted
        // left over the whitespace in place, and the returned count marks where valid data ends;
        // slots past it keep stale characters and must be ignored.
        if ( string == null ) {
            return 0;
        }
        int length = string.length;
        int j = 0;

        for ( int i = 0; i < length; i++ ) {
            if ( !isWhitespace( string[i] ) ) {
                string[j++] = string[i];
            }
        }
        return j;

    }

    /**
     * Returns null for null input and an empty string for an empty array; otherwise the result is
     * 4 * ceil(n / 3) characters long, e.g. 4 bytes -> 8 characters.
     */
    public static String encode( byte[] sourceData ) {
        
        if ( sourceData == null ) {
            return null;
        }

        int dataBitLength = sourceData.length * BITS_PER_BYTE;

        if ( dataBitLength == 0 ) {
            return "";
        }

        // Counted in bits, the remainder can only be 0, 8 or 16, meaning 0, 1 or 2 bytes left
        // after the full 3-byte groups; e.g. 4 bytes = 32 bits gives one full group and remainder
        // 8.
        int dataBitRemainder = dataBitLength%BITS_PER_BLOCK;
        int fullBlockCount = (dataBitLength/BITS_PER_BLOCK);
        // Counts 4-character output groups: one per full block, plus one for a partial tail.
        int resultCharCount = fullBlockCount;

        if ( dataBitRemainder != 0 ) {
            resultCharCount++;
        }

        char[] resultCharArray = new char[resultCharCount * 4];

        int sourceCounter = 0;
        int resultCounter = 0;

        // Worked example for "Man" (0x4D 0x61 0x6E): val1 = 19 'T', 6 | 1<<4 = 22 'W', 1<<2 | 1 =
        // 5 'F', 0x6E & 0x3f = 46 'u', giving "TWFu".
        for( int index = 0; index < fullBlockCount; index++ ) {

            byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;

            b1 = sourceData[sourceCounter++];
            b2 = sourceData[sourceCounter++];
            b3 = sourceData[sourceCounter++];

            // l keeps the low 4 bits of the second byte and k the low 2 bits of the first; they
            // become the high bits of the third and second output characters.
            l = (byte)(b2 & 0x0f);
            k = (byte)(b1 & 0x03);

            // Each val takes the top 6, 4 or 2 bits of its byte. For a negative byte the
            // arithmetic shift copies in sign bits, which the XOR with 0xc0, 0xf0 or 0xfc clears:
            // b1 = 0xFF shifts to all ones, and XOR 0xc0 leaves 0x3F = 63.
            byte val1 = ( (b1 & (byte)NEGATIVE_BYTE_MASK) == 0 )?(byte)(b1>>2):(byte)((b1)>>2^0xc0);
            byte val2 = ( (b2 & (byte)NEGATIVE_BYTE_MASK) == 0 )?(byte)(b2>>4):(byte)((b2)>>4^0xf0);
            byte val3 = ( (b3 & (byte)NEGATIVE_BYTE_MASK) == 0 )?(byte)(b3>>6):(byte)((b3)>>6^0xfc);

            //Append two bits from first source byte
            resultCharArray[resultCounter++] = ENCODE_TABLE[val1];
            resultCharArray[resultCounter++] = ENCODE_TABLE[val2 | (k<<4)];
            resultCharArray[resultCounter++] = ENCODE_TABLE[(l<<2) | val3];
            // The low 6 bits of the third byte need no shift, so sign extension plays no part
            // here.
            resultCharArray[resultCounter++] = ENCODE_TABLE[b3 & 0x3f];
        

        }

        //Fill padding byte, if necessary
        //最后一组不足3个字节
        switch( dataBitRemainder ) { 
            
            // One byte left over: two characters carry its 8 bits, the second holding only k1's 2
            // bits shifted high, followed by two pad characters; e.g. 0x4D encodes as "TQ==".
            case BITS_PER_BYTE:
                byte b1   = sourceData[sourceCounter];
                byte k1   = (byte)( b1 & 0x03 );
                byte val1 = ( (b1 & (byte)NEGATIVE_BYTE_MASK) == 0 )?
                    (byte)(b1>>2):(byte)((b1)>>2^0xc0);
                resultCharArray[resultCounter++] = ENCODE_TABLE[val1];
                resultCharArray[resultCounter++] = ENCODE_TABLE[(k1<<4)];
                resultCharArray[resultCounter++] = PAD_CHAR;
                resultCharArray[resultCounter++] = PAD_CHAR;
                break;

            // Two bytes left over: three characters carry the 16 bits, the third holding only l2's
            // 4 bits shifted up, followed by one pad character.
            case BITS_PER_BYTE * 2:
                byte b1_2 = sourceData[sourceCounter++];
                byte b2_2 = sourceData[sourceCounter];
                byte l2 = (byte)( b2_2 & 0x0f );
                byte k2 = (byte)( b1_2 & 0x03 );

                byte val2_1 = ( (b1_2 & (byte)NEGATIVE_BYTE_MASK) == 0 )?(byte)(b1_2>>2):
                    (byte)((b1_2)>>2^0xc0);
                byte val2_2 = ( (b2_2 & (byte)NEGATIVE_BYTE_MASK) == 0)?
                    (byte)(b2_2>>4):(byte)((b2_2)>>4^0xf0);
                resultCharArray[resultCounter++] = ENCODE_TABLE[val2_1];
                resultCharArray[resultCounter++] = ENCODE_TABLE[val2_2 | (k2<<4)];
                resultCharArray[resultCounter++] = ENCODE_TABLE[(l2<<2)];
                resultCharArray[resultCounter++] = PAD_CHAR;

                break;

        }
    
        return new String( resultCharArray );

    }
    
    /**
     * Returns null for null input, for a length that is not a multiple of four after whitespace
     * removal, for any character outside the alphabet, for padding anywhere but the end, or for
     * non-zero unused bits before padding; input of only whitespace decodes to an empty array.
     */
    public static byte[] decode( String encodedString ) {

        if ( encodedString == null ) {
            return null;
        }

        char [] encodedCharArray = encodedString.toCharArray();

        int encodedCharCount = removeWhitespace( encodedCharArray );
        if ( encodedCharCount % 4 != 0 ) {
            return null;
        }

        // From here on encodedCharCount counts 4-character groups, not characters.
        encodedCharCount /= 4;

        if ( encodedCharCount == 0 ){
            return new byte[ 0 ];
        }

        // Sized for three bytes per group; when the final group is padded, a shorter copy is
        // returned instead.
        byte[] decodedByteArray = new byte[encodedCharCount * 3];

        int encodedIndex = 0;
        int dataIndex = 0;
        {

            // Every group except the last is decoded here; since '=' maps to -1, padding inside
            // these groups fails the validity check and returns null.
            for ( int i = 0; i < encodedCharCount-1; i++ ) {

                char c0 = encodedCharArray[encodedIndex++];
                char c1 = encodedCharArray[encodedIndex++];
                char c2 = encodedCharArray[encodedIndex++];
                char c3 = encodedCharArray[encodedIndex++];

                //验证字符的合法性
                if ( !isValidChar(c0) || !isValidChar(c1) || !isValidChar(c2) || !isValidChar(c3) ) {
                    return null;
                }

                byte b0 = DECODE_TABLE[c0];
                byte b1 = DECODE_TABLE[c1];
                byte b2 = DECODE_TABLE[c2];
                byte b3 = DECODE_TABLE[c3];
      
                // Four 6-bit values pack into three bytes: b0 plus the top 2 bits of b1, then b1's
                // low 4 plus b2's top 4, then b2's low 2 plus all of b3; the byte casts drop bits
                // shifted above 8. E.g. "TWFu" -> 19, 22, 5, 46 -> 0x4D, 0x61, 0x6E.
                decodedByteArray[dataIndex++] = (byte)( b0 << 2 | b1 >> 4 );
                decodedByteArray[dataIndex++] = (byte)( 
                        (b1 & ( (1 << BITS_PER_NIBBLE) - 1) ) << 4 |
                        ( b2 >> 2 ) & ( (1 << BITS_PER_NIBBLE) - 1 )
                    );
                decodedByteArray[dataIndex++] = (byte)( b2 << 6 | b3 );
              
            }
        }

        //处理填充的字节和最后一个字节
        char c0 = encodedCharArray[encodedIndex++];
        // After the loop encodedIndex points at the last group, which may hold padding in its
        // third and fourth positions.
        char c1 = encodedCharArray[encodedIndex++];

        //写入最后的不够3个字节
        if ( !isValidChar( c0 ) || !isValidChar( c1 ) ) {

            return null;

        }

        byte b0 = DECODE_TABLE[c0];
        byte b1 = DECODE_TABLE[c1];

        // The final group can take one of three shapes: four data characters, two data characters
        // plus "==", or three plus "="; any other mix returns null.
        char c2 = encodedCharArray[encodedIndex++];
        char c3 = encodedCharArray[encodedIndex++];
        // 后两个字符是普通字符
        if ( isValidChar( c2 ) && isValidChar( c3 ) ) {

            byte b2 = DECODE_TABLE[c2];
            byte b3 = DECODE_TABLE[c3];
            decodedByteArray[dataIndex++] = (byte)( b0 << 2 | b1 >> 4 );
            decodedByteArray[dataIndex++] = (byte)( 
                    (b1 & ( (1 << BITS_PER_NIBBLE) - 1) ) << 4 |
                    ( b2 >> 2 ) & ( (1 << BITS_PER_NIBBLE) - 1 )
              );
            decodedByteArray[dataIndex++] = (byte)( b3 | b2 << 6 );
            return decodedByteArray;

        } else if ( isPadding(c2) && isPadding(c3) )  {

            // 最后的四位必须为0 
            if ( (b1 & ( (1 << BITS_PER_NIBBLE) - 1)) != 0) {
                return null;
            }

            // The result is one byte longer than the fully decoded groups. dataIndex already
            // equals (encodedCharCount - 1) * 3, so the last byte lands in the new array's final
            // slot; e.g. "TQ==" -> the single byte 0x4D.
            byte[] lastByteArray = new byte[(encodedCharCount - 1) * 3 + 1];
            System.arraycopy( decodedByteArray, 0, lastByteArray, 0, (encodedCharCount - 1) * 3 );
            lastByteArray[dataIndex++] = (byte)(b0 << 2 | b1 >> 4);
            return lastByteArray;

        } else if ( !isPadding(c2) && isValidChar(c2) && isPadding(c3) ) {
            // 最后两位必须为0
            byte b2 = DECODE_TABLE[c2];
            if ( (b2 & ( ( 1 << 2) - 1)) != 0 ) {
                return null;
            }

            // Two extra bytes: b0 with b1's top 2 bits, then b1's low 4 bits with b2's top 4; b2's
            // low 2 bits are the unused ones checked above.
            byte[] lastByteArray = new byte[(encodedCharCount - 1) * 3 + 2];
            System.arraycopy( decodedByteArray, 0, lastByteArray, 0, (encodedCharCount - 1) * 3 );
            lastByteArray[dataIndex++] = (byte)(b0 << 2 | b1 >> 4);
            lastByteArray[dataIndex++] = (byte)(
                    b2 >> 2 & ( ( 1 << BITS_PER_NIBBLE) - 1 ) | (b1 & ((1 << BITS_PER_NIBBLE) - 1)) << 4
                );
            return lastByteArray;

        }
        // Reached for a final group such as "AB=C", where a pad character is followed by a data
        // character.
        return null;
    }

}
