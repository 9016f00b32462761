/*
 * Holds fixed command templates as int arrays, plus four mode constants; nothing here builds or
 * sends them. Every value lies within 0 to 255, so each fits one unsigned byte. The arrays are
 * static and not final, so a write into any element is seen by every later reader.
 */
package unnamed;

public class CardTemplates {
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_SEVEN = 7;
    public static final int MODE_EIGHT = 8;
    /**
     * The twelve-value templates from here through templateSet81Variant4, and both templateSet83
     * arrays, hold the same values except at indices 7, 8 and 9. For example,
     * templateSet82Variant4Len100 differs from templateSet82Variant1 at index 8 (4 against 1) and
     * at index 9 (100 against 254).
     */
    public static int[] templateSet81Variant1 = {104, 104, 104, 0, 2, 0, 104, 81, 1, 254, 17, 22};
    public static int[] templateSet81Variant2 = {104, 104, 104, 0, 2, 0, 104, 81, 2, 254, 17, 22};
    public static int[] templateSet82Variant32 = {104, 104, 104, 0, 2, 0, 104, 82, 32, 254, 17, 22};
    public static int[] templateSet82Variant1 = {104, 104, 104, 0, 2, 0, 104, 82, 1, 254, 17, 22};
    public static int[] templateSet82Variant2 = {104, 104, 104, 0, 2, 0, 104, 82, 2, 254, 17, 22};
    public static int[] templateSet82Variant4Len100 = {104, 104, 104, 0, 2, 0, 104, 82, 4, 100, 17, 22};
    public static int[] templateSet82Variant8Len13 = {104, 104, 104, 0, 2, 0, 104, 82, 8, 13, 17, 22};
    public static int[] templateSet82Variant16Len100 = {104, 104, 104, 0, 2, 0, 104, 82, 16, 100, 17, 22};
    public static int[] templateSet82Variant28Len100 = {104, 104, 104, 0, 2, 0, 104, 82, 28, 100, 17, 22};
    public static int[] templateSet82Variant64Len100 = {104, 104, 104, 0, 2, 0, 104, 82, 64, 100, 17, 22};
    public static int[] templateSet81Variant4 = {104, 104, 104, 0, 2, 0, 104, 81, 4, 254, 17, 22};
    /**
     * The two long payload templates keep the same first four values and the final 22 as the
     * twelve-value ones, but they hold 17 and 15 values.
     */
    public static int[] templateLongPayloadA = {104, 104, 104, 0, 7, 0, 104, 85, 0, 164, 4, 0, 2, 63, 0, 181, 22};
    public static int[] templateLongPayloadB = {104, 104, 104, 0, 5, 0, 104, 85, 0, 132, 0, 0, 8, 181, 22};
    public static int[] templateSet83Variant0 = {104, 104, 104, 0, 2, 0, 104, 83, 0, 254, 17, 22};
    public static int[] templateSet83Variant1 = {104, 104, 104, 0, 2, 0, 104, 83, 1, 254, 17, 22};
    /**
     * As in selectAidTemplate, the fifth value counts the values after it: 14 here, 8 in
     * recordTemplate and 11 in responseTemplate.
     */
    public static int[] ddfSelectTemplate = {0, 164, 4, 0, 14, 49, 80, 65, 89, 46, 83, 89, 83, 46, 68, 68, 70, 48, 49};
    /**
     * getDataTemplate1 and getDataTemplate2 hold the same values as readRecordTemplate1 and
     * readRecordTemplate2.
     */
    public static int[] getDataTemplate1 = {0, 178, 1, 12};
    public static int[] getDataTemplate2 = {0, 178, 2, 12};
    public static int[] recordTemplate = {0, 164, 4, 0, 8, 160, 0, 0, 3, 51, 1, 1, 1};
    public static int[] responseTemplate = {128, 168, 0, 0, 11, 131, 9, 0, 0, 0, 0, 0, 9, 153, 8, 64};
    public static int[] readRecordTemplate1 = {0, 178, 1, 12};
    public static int[] readRecordTemplate2 = {0, 178, 2, 12};
    /**
     * The getProc templates keep the first two values, 0 and 178. Index 2 runs from 1 to 4 and
     * index 3 is 20, 36 or 44.
     */
    public static int[] getProcTemplate1Param20 = {0, 178, 1, 20};
    public static int[] getProcTemplate2Param20 = {0, 178, 2, 20};
    public static int[] getProcTemplate3Param20 = {0, 178, 3, 20};
    public static int[] getProcTemplate4Param20 = {0, 178, 4, 20};
    public static int[] getProcTemplate1Param36 = {0, 178, 1, 36};
    public static int[] getProcTemplate2Param36 = {0, 178, 2, 36};
    public static int[] getProcTemplate3Param36 = {0, 178, 3, 36};
    public static int[] getProcTemplate1Param44 = {0, 178, 1, 44};
    public static int[] apduHeaderA = {128, 202, 159, 19};
    public static int[] apduHeaderB = {128, 202, 159, 54};
    /**
     * The fifth byte, 46, equals the 46 bytes after the header, for 51 bytes in total.
     */
    public static int[] selectAidTemplate = {128, 174, 128, 0, 46, 0, 0, 0, 0, 9, 153, 0, 0, 0, 0, 0, 0, 8, 64, 8, 128, 4, 96, 0, 8, 64, 22, 2, 39, 0, 45, 47, 114, 169, 25, 67, 24, 83, 104, 101, 110, 122, 104, 101, 110, 32, 67, 104, 105, 110, 97};
    /**
     * The fifth value, 34, counts the 34 values after it, giving 39 in all.
     */
    public static int[] selectAidTemplateShort = {128, 174, 0, 0, 34, 90, 51, 0, 0, 0, 0, 9, 153, 0, 0, 0, 0, 0, 0, 8, 64, 8, 128, 4, 96, 0, 8, 64, 22, 2, 39, 0, 45, 47, 114, 169, 25, 67, 24};
}
