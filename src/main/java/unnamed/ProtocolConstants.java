/*
 * Holds int codes for the protocol as COMMAND_, CODE_ and FLAG_ constants, in a class that is
 * never meant to be instantiated.
 */
package unnamed;

public final class ProtocolConstants {
    public static final int COMMAND_A = 0x067b;
    public static final int COMMAND_B = 0x2303;
    public static final int COMMAND_C = 0x1a86;
    public static final int COMMAND_D = 0x7523;
    public static final int COMMAND_E = 0x225d;
    public static final int COMMAND_F = 0x0008;

    public static final int CODE_A = 0x0403;
    public static final int CODE_B = 0x6001;
    public static final int CODE_C = 0x6015;
    public static final int CODE_D = 0x03eb;
    public static final int CODE_E = 0x2044;
    public static final int CODE_F = 0x6133;
    public static final int CODE_G = 0x2341;
    /**
     * FLAG_ONE and FLAG_FOUR sit among the CODE_ values in declaration order.
     */
    public static final int FLAG_ONE = 0x0001;
    public static final int CODE_I = 0x0010;
    public static final int CODE_J = 0x003b;
    public static final int CODE_K = 0x003f;
    public static final int CODE_L = 0x0042;
    public static final int CODE_M = 0x0043;
    public static final int CODE_N = 0x0044;
    /**
     * Has the same value as CODE_N, so a switch cannot use both as case labels, and a received
     * value cannot tell them apart.
     */
    public static final int CODE_O = 0x0044;
    public static final int CODE_P = 0x8036;
    public static final int CODE_Q = 0x8037;
    public static final int CODE_R = 0x16c0;
    public static final int CODE_S = 0x0483;
    public static final int CODE_T = 0x1eaf;
    public static final int FLAG_FOUR = 0x0004;
    public static final int CODE_V = 0x10c4;
    public static final int CODE_W = 0xea60;
    public static final int CODE_X = 0xea70;
    public static final int CODE_Y = 0xea71;
    public static final int CODE_Z = 0xea80;

    /**
     * Public, but it throws on every call, so creating an instance fails even through reflection.
     */
    public ProtocolConstants() {
        throw new IllegalAccessError("Non-instantiable class.");
    }
}
