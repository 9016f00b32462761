package Decoder;

import java.io.IOException;

/**
 * Thrown by a stream codec when its input holds no further block.
 */
public class CEStreamExhausted extends IOException {
}
