package Decoder;

import java.io.IOException;

/**
 * Thrown by a StreamCodec block step when the input has run out; transcode catches it to end the
 * stream.
 */
public class CEStreamExhausted extends IOException {
}
