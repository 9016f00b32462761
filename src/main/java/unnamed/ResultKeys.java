/*
 * Gathers string keys such as result, errorInfo and iccData with three int constants, so callers
 * share the same spellings and values; the class has no state or behavior.
 */
package unnamed;

public class ResultKeys {

    public static final String TRANSACTION_RESULT = "TransactionResult";
    public static final String RESULT = "result";
    public static final String ERROR_INFO = "errorInfo";
    public static final String ICC_DATA = "iccData";
    public static final String EMV_APP_TYPE = "emvAppType";
    public static final String CODE = "code";
    public static final String CONTENT = "content";
    public static final String DO_TRADE_RESULT = "DoTradeResult";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_SECOND = 2;
    public static final int MAX_RETRY = 10;
}
