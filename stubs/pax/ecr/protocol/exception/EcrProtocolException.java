package pax.ecr.protocol.exception;

/**
 * Stand-in for the ECR protocol library's error (not on Maven Central): a code and the cause.
 */
public class EcrProtocolException extends Exception {
    /** The link is broken; trying again does not help. */
    public static final int ERR_LINK = -100;
    /** Sending, or receiving a whole frame, did not end within its timeout. */
    public static final int ERR_TIMEOUT = -2;
    /** The frame's LRC does not match its bytes. */
    public static final int ERR_LRC = -3;

    private final int exceptionCode;

    public EcrProtocolException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
