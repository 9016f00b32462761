/*
 * Holds process-wide session state as static fields: key, merchant, permission, limit and
 * transaction data, the session id, transaction history and a serial number. Any code can read or
 * replace them. Every field starts null, and nothing here synchronizes access.
 */
package garteto;

import com.fingpay.microatmsdk.data.KeysResponseModel;
import com.fingpay.microatmsdk.data.MerchantMasterData;
import com.fingpay.microatmsdk.data.MerchantPermissionData;
import com.fingpay.microatmsdk.data.MicroAtmTransactionResponse;
import com.fingpay.microatmsdk.data.TransactionInfoHistory;
import com.fingpay.microatmsdk.data.TxnLimitsRespModel;

import java.util.ArrayList;

public final class SessionData
{
    public static KeysResponseModel keysResponse = null;
    public static MicroAtmTransactionResponse transactionResponse = null;

    public static MerchantMasterData merchantMaster = null;
    public static MerchantPermissionData merchantPermission = null;
    public static TxnLimitsRespModel txnLimits = null;

    public static String sessionId;
    public static ArrayList<TransactionInfoHistory> transactionHistory = null;
    public static String serialNumber;
}
