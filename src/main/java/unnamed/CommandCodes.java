/*
 * Groups public int constants whose names repeat their own values: 0, the runs 32 to 41, 48 to 57
 * and 64 to 73, then 81, 82, 136 and 137. Each is a compile-time constant, so its value is copied
 * into the classes that use it, and changing one needs those classes recompiled.
 */
package unnamed;

public class CommandCodes {
    public static final int CODE_0 = 0;
    public static final int CODE_32 = 32;
    public static final int CODE_33 = 33;
    public static final int CODE_34 = 34;
    public static final int CODE_35 = 35;
    /**
     * Shares the value 35 with CODE_35, so an equality test against either name matches the same
     * input, and the two cannot both be case labels in one switch.
     */
    public static final int CODE_35_ALT = 35;
    public static final int CODE_36 = 36;
    public static final int CODE_37 = 37;
    public static final int CODE_38 = 38;
    public static final int CODE_39 = 39;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;

    public static final int CODE_48 = 48;
    public static final int CODE_49 = 49;
    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_53 = 53;
    public static final int CODE_54 = 54;
    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;
    public static final int CODE_57 = 57;
    public static final int CODE_64 = 64;
    public static final int CODE_65 = 65;
    public static final int CODE_66 = 66;
    public static final int CODE_67 = 67;

    public static final int CODE_68 = 68;
    public static final int CODE_69 = 69;
    public static final int CODE_70 = 70;
    public static final int CODE_71 = 71;
    public static final int CODE_72 = 72;
    public static final int CODE_73 = 73;
    public static final int CODE_81=81;

    public static final int CODE_82=82;

    public static final int CODE_136 = 136;

    public static final int CODE_137 = 137;
}
