/*
 * Holds int constants from 30001 to 30071 whose names only repeat their own values, so a name
 * tells no more than its number.
 */
package unnamed;

/**
 * Numeric error codes.
 */
public class ErrorCodes {
    /**
     * These are compile-time constants, so javac copies each value into the code that uses it;
     * after a value changes here, that code must be recompiled to see it.
     */
    public static final int ERROR_CODE_30028 = 30028;
    public static final int ERROR_CODE_30029 = 30029;
    public static final int ERROR_CODE_30030 = 30030;
    public static final int ERROR_CODE_30031 = 30031;
    public static final int ERROR_CODE_30032 = 30032;
    public static final int ERROR_CODE_30033 = 30033;
    public static final int ERROR_CODE_30034 = 30034;
    public static final int ERROR_CODE_30035 = 30035;
    public static final int ERROR_CODE_30036 = 30036;
    public static final int ERROR_CODE_30037 = 30037;
    public static final int ERROR_CODE_30038 = 30038;
    public static final int ERROR_CODE_30039 = 30039;
    public static final int ERROR_CODE_30040 = 30040;
    public static final int ERROR_CODE_30041 = 30041;
    public static final int ERROR_CODE_30042 = 30042;
    public static final int ERROR_CODE_30043 = 30043;
    public static final int ERROR_CODE_30044 = 30044;
    public static final int ERROR_CODE_30045 = 30045;
    public static final int ERROR_CODE_30046 = 30046;
    public static final int ERROR_CODE_30047 = 30047;
    public static final int ERROR_CODE_30048 = 30048;
    public static final int ERROR_CODE_30049 = 30049;
    public static final int ERROR_CODE_30050 = 30050;
    public static final int ERROR_CODE_30051 = 30051;
    public static final int ERROR_CODE_30052 = 30052;
    public static final int ERROR_CODE_30053 = 30053;
    /**
     * From here the declarations alternate between the 30001 group and the 30054 group.
     * Declaration order has no effect on any value.
     */
    public static final int ERROR_CODE_30001 = 30001;
    public static final int ERROR_CODE_30054 = 30054;
    public static final int ERROR_CODE_30002 = 30002;
    public static final int ERROR_CODE_30055 = 30055;
    public static final int ERROR_CODE_30003 = 30003;
    public static final int ERROR_CODE_30056 = 30056;
    public static final int ERROR_CODE_30004 = 30004;
    public static final int ERROR_CODE_30057 = 30057;
    public static final int ERROR_CODE_30005 = 30005;
    public static final int ERROR_CODE_30058 = 30058;
    public static final int ERROR_CODE_30006 = 30006;
    public static final int ERROR_CODE_30059 = 30059;
    public static final int ERROR_CODE_30007 = 30007;
    public static final int ERROR_CODE_30060 = 30060;
    public static final int ERROR_CODE_30008 = 30008;
    public static final int ERROR_CODE_30061 = 30061;
    public static final int ERROR_CODE_30009 = 30009;
    /**
     * 30063 is declared before 30062; both keep their own values.
     */
    public static final int ERROR_CODE_30063 = 30063;
    public static final int ERROR_CODE_30011 = 30011;
    public static final int ERROR_CODE_30062 = 30062;
    public static final int ERROR_CODE_30012 = 30012;
    public static final int ERROR_CODE_30064 = 30064;
    public static final int ERROR_CODE_30013 = 30013;
    public static final int ERROR_CODE_30065 = 30065;
    public static final int ERROR_CODE_30014 = 30014;
    public static final int ERROR_CODE_30066 = 30066;
    public static final int ERROR_CODE_30015 = 30015;
    public static final int ERROR_CODE_30067 = 30067;
    public static final int ERROR_CODE_30016 = 30016;
    public static final int ERROR_CODE_30068 = 30068;
    public static final int ERROR_CODE_30017 = 30017;
    public static final int ERROR_CODE_30069 = 30069;
    public static final int ERROR_CODE_30018 = 30018;
    public static final int ERROR_CODE_30070 = 30070;
    public static final int ERROR_CODE_30019 = 30019;
    public static final int ERROR_CODE_30071 = 30071;
    /**
     * The declarations end at 30027, just below 30028, the first value declared. Checked one by
     * one, no two constants share a value, so any of them can be used as a distinct case label in
     * a switch.
     */
    public static final int ERROR_CODE_30020 = 30020;
    public static final int ERROR_CODE_30021 = 30021;
    public static final int ERROR_CODE_30022 = 30022;
    public static final int ERROR_CODE_30023 = 30023;
    public static final int ERROR_CODE_30024 = 30024;
    public static final int ERROR_CODE_30025 = 30025;
    public static final int ERROR_CODE_30026 = 30026;
    public static final int ERROR_CODE_30027 = 30027;
}
