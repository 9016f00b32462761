/*
 * Builds JSON HTTP requests and sends each one as it is built, for login, transaction, EMI,
 * notification, file, config-file and key-injection calls. Each static method creates an
 * HttpServiceClient for the given URL, adds a JSON Content-Type header, serializes a value object
 * through ObjectMapperUtil, wraps the result in a one-entity list and passes that list to
 * sendRequest before returning the client. The two customer-aware transaction builders first
 * assemble a TransactionVO from values stored in shared preferences and from the caller's host
 * request. The only shared state is the pair of header constants, and the class as a whole is
 * marked deprecated.
 */
package unnamed;

import android.content.Context;

import com.raltevan.sdk.exception.ServiceCallException;
import com.raltevan.sdk.interfaces.PaymentTransactionConstants;
import com.raltevan.sdk.miura.request.HostRequest;
import com.raltevan.sdk.util.ObjectMapperUtil;
import com.raltevan.sdk.util.SharedPreferenceDataUtil;
import com.raltevan.sdk.vo.AcquirerEmiDetailsVO;
import com.raltevan.sdk.vo.BaseVO;
import com.raltevan.sdk.vo.CFGFilesVO;
import com.raltevan.sdk.vo.CustomerDetailsVO;
import com.raltevan.sdk.vo.FileRequestVO;
import com.raltevan.sdk.vo.LoginRequestVO;
import com.raltevan.sdk.vo.NotificationVO;
import com.raltevan.sdk.vo.RkiVO;
import com.raltevan.sdk.vo.SwipePinAndSchemeVO;
import com.raltevan.sdk.vo.TransactionVO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

/**
 * Factory class that helps in creating the HttpServiceClient.
 */
@Deprecated
public class PaymentRequestFactory implements PaymentTransactionConstants {
	
	/**
	 * Header name paired with JSON_CONTENT_TYPE; every factory method in this class adds this pair
	 * to its client before sending the body.
	 */
	public static final String CONTENT_TYPE_HEADER  ="Content-Type";
	public static final String JSON_CONTENT_TYPE  = "application/json";
	
	
	/**
	 * Sends the login object as a StringEntity, while the other methods send byte arrays. The
	 * client is returned only when serialization gives a non-null string; a null string skips the
	 * send and reaches the final return null. Any failure, including a ServiceCallException raised
	 * by the client, is printed and rethrown as a new ServiceCallException that carries only the
	 * original message.
	 */
	public static HttpServiceClient createLoginRequest(String url, LoginRequestVO loginRequestVO) throws ServiceCallException{
		HttpServiceClient httpServiceClient = null;
		try {
			httpServiceClient = new HttpServiceClient(url);
			httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
			String loginRequestData =ObjectMapperUtil.convertObjectToJSONString(loginRequestVO);
			if(loginRequestData!=null){
				List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
				entity.add(new StringEntity(loginRequestData));
				httpServiceClient.sendRequest(entity);
				return httpServiceClient;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ServiceCallException(e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Sends the transaction object as a JSON byte body. If serialization returns null, the client
	 * is still returned, but sendRequest was never called on it, so callers receive an unsent
	 * client rather than null.
	 */
	public static HttpServiceClient buildTransactionRequest(Context context,TransactionVO baseVO,String url) throws ServiceCallException{
		HttpServiceClient httpServiceClient = new HttpServiceClient(url);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] baseReqData =ObjectMapperUtil.convertObjectToJSONByteArray(baseVO);
		if(baseReqData!=null){
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(baseReqData));
			httpServiceClient.sendRequest(entity);
		}
		return httpServiceClient;
	}

	/**
	 * Follows the same steps as buildTransactionRequest but accepts any BaseVO; a null
	 * serialization result returns the client without sending.
	 */
	public static HttpServiceClient buildBaseRequest(Context context,BaseVO baseVO,String url) throws ServiceCallException{
		HttpServiceClient httpServiceClient = new HttpServiceClient(url);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] baseReqData =ObjectMapperUtil.convertObjectToJSONByteArray(baseVO);
		if(baseReqData!=null){
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(baseReqData));
			httpServiceClient.sendRequest(entity);
		}
		return httpServiceClient;
	}
    
	/**
	 * Same body and the same null handling as buildBaseRequest.
	 */
	public static HttpServiceClient buildBaseRequestAlt(Context context,BaseVO baseVO,String url) throws ServiceCallException{
		HttpServiceClient httpServiceClient = new HttpServiceClient(url);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] baseReqData =ObjectMapperUtil.convertObjectToJSONByteArray(baseVO);
		if(baseReqData!=null){
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(baseReqData));
			httpServiceClient.sendRequest(entity);
		}
		
		return httpServiceClient;
	}
	
	/**
	 * Takes the URL first and no Context; otherwise it follows the same serialize-then-send path
	 * as the other transaction builders.
	 */
	public static HttpServiceClient createTransactionRequest(String requestUrl,TransactionVO transactionVO) throws ServiceCallException{
		HttpServiceClient httpServiceClient = new HttpServiceClient(requestUrl);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] transactionReqData =ObjectMapperUtil.convertObjectToJSONByteArray(transactionVO);
		if(transactionReqData!=null){
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(transactionReqData));
			httpServiceClient.sendRequest(entity);
		}
		return httpServiceClient;
	}

	/**
	 * Parameter order is Context, URL, value object, whereas buildBaseRequest takes the URL last;
	 * the request built is the same.
	 */
	public static HttpServiceClient createBaseRequest(Context context, String requestUrl,BaseVO baseVO) throws ServiceCallException{
		HttpServiceClient httpServiceClient = new HttpServiceClient(requestUrl);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] baseReqData =ObjectMapperUtil.convertObjectToJSONByteArray(baseVO);
		
		if(baseReqData!=null){
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(baseReqData));
			httpServiceClient.sendRequest(entity);
		}
		return httpServiceClient;
	}
	
	/**
	 * This method create the HttpServiceClient for transaction request. 
	 * It includes customer detail also.
	 * 
	 * @param context
	 * @param ezetapHostRequestVO
	 * @param requestUrl
	 * @param paymentType
	 * @param customerVO
	 * @return service client
	 * @throws ServiceCallException
	 */
	public static HttpServiceClient createTransactionRequestWithCustomer(Context context,HostRequest ezetapHostRequestVO,String requestUrl,String paymentType,CustomerDetailsVO customerVO, String uniqueMerchantInvoiceNo) throws ServiceCallException
	{
		
		// User id, token and merchant id are read through SharedPreferenceDataUtil rather than
		// passed in by the caller.
		SharedPreferenceDataUtil sharedPreferenceDataUtil=new SharedPreferenceDataUtil(context);
		TransactionVO transactionVO = new TransactionVO();
		transactionVO.setUserId(sharedPreferenceDataUtil.getUserIdByEmailOrMobileNo(sharedPreferenceDataUtil.getCurrentUserLoginId()));
		// The token lookup key is the resolved user id with the suffix token appended, so a user
		// id of 42 gives the key 42token. The user id is resolved a second time here instead of
		// reusing the value from the line above.
		String token = sharedPreferenceDataUtil.getToken(sharedPreferenceDataUtil.getUserIdByEmailOrMobileNo(sharedPreferenceDataUtil.getCurrentUserLoginId())+"token");
		transactionVO.setToken(token);
		long merchantId=sharedPreferenceDataUtil.getMerchantId();
		transactionVO.setMerchantId(merchantId);
		// A missing fallback flag is set to the string false on the caller's HostRequest object
		// itself, so the caller sees that change after this method returns.
		if (ezetapHostRequestVO.getIsFallbackTransaction() == null) {
			ezetapHostRequestVO.setIsFallbackTransaction("false");
		}
		
		
		transactionVO.setPaymentType(paymentType);
		transactionVO.setCustomerDetails(customerVO);
		transactionVO.setHostRequest(ezetapHostRequestVO);
		// The merchant invoice number is passed through as given; no uniqueness check is made
		// here.
		transactionVO.setMerchantRefInvoiceNo(uniqueMerchantInvoiceNo);
		
		HttpServiceClient httpServiceClient = new HttpServiceClient(requestUrl);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		// As in the other builders, a null byte array leaves the request unsent but the client is
		// still returned.
		byte[] transactionReqData =ObjectMapperUtil.convertObjectToJSONByteArray(transactionVO);
		if(transactionReqData!=null){
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(transactionReqData));
			httpServiceClient.sendRequest(entity);
		}
		return httpServiceClient;
	}
	
	/**
	 * This method create the HttpServiceClient for emi. 
	 * It includes customer detail also.
	 * 
	 * @param context
	 * @param ezetapHostRequestVO
	 * @param requestUrl
	 * @param paymentType
	 * @param customerVO
	 * @return service client
	 * @throws ServiceCallException
	 */
	public static HttpServiceClient createEmiTransactionRequest(Context context, HostRequest ezetapHostRequestVO, String requestUrl,
			String paymentType, CustomerDetailsVO customerVO, String uniqueMerchantInvoiceNo,AcquirerEmiDetailsVO emiBankDetailsVO ) throws ServiceCallException {
		// Builds the same TransactionVO as createTransactionRequestWithCustomer, with the same
		// preference reads and the same fallback default.
		TransactionVO transactionVO = new TransactionVO();
	
		
		SharedPreferenceDataUtil sharedPreferenceDataUtil=new SharedPreferenceDataUtil(context);
		transactionVO.setUserId(sharedPreferenceDataUtil.getUserIdByEmailOrMobileNo(sharedPreferenceDataUtil.getCurrentUserLoginId()));
		String token = sharedPreferenceDataUtil.getToken(sharedPreferenceDataUtil.getUserIdByEmailOrMobileNo(sharedPreferenceDataUtil.getCurrentUserLoginId())+"token");
		transactionVO.setToken(token);
		long merchantId=sharedPreferenceDataUtil.getMerchantId();
		transactionVO.setMerchantId(merchantId);
		if (ezetapHostRequestVO.getIsFallbackTransaction() == null) {
			ezetapHostRequestVO.setIsFallbackTransaction("false");
		}
		
		
		transactionVO.setPaymentType(paymentType);
		transactionVO.setCustomerDetails(customerVO);
		transactionVO.setHostRequest(ezetapHostRequestVO);
		transactionVO.setMerchantRefInvoiceNo(uniqueMerchantInvoiceNo);

		HttpServiceClient httpServiceClient = new HttpServiceClient(requestUrl);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		// The body is a two-element list instead of a single object: the transaction first, then
		// the EMI bank details. A null emiBankDetailsVO is still added as the second element.
		List<BaseVO> baseVOList = new ArrayList<BaseVO>();
		baseVOList.add(transactionVO);
		baseVOList.add(emiBankDetailsVO);
		byte[] transactionReqData = ObjectMapperUtil.convertObjectToJSONByteArray(baseVOList);
		if (transactionReqData != null) {
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(transactionReqData));
			httpServiceClient.sendRequest(entity);
		}
		return httpServiceClient;
	}
	
	/**
	 * Sends a TransactionVO that the caller has already filled in; unlike the customer-aware
	 * builders, nothing is read from preferences.
	 */
	public static HttpServiceClient createTransactionRequestWithContext(Context context, TransactionVO transactionVO,
			String requestUrl) throws ServiceCallException {

		
		HttpServiceClient httpServiceClient = new HttpServiceClient(requestUrl);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] transactionReqData = ObjectMapperUtil.convertObjectToJSONByteArray(transactionVO);
		if (transactionReqData != null) {
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(transactionReqData));
			httpServiceClient.sendRequest(entity);
		}
		
		return httpServiceClient;
	}
	
	/**
	 * Serializes the swipe PIN and scheme object and sends it with the shared JSON header.
	 */
	public static HttpServiceClient createSwipePinRequest(Context context,SwipePinAndSchemeVO baseVO,String url) throws ServiceCallException{
		HttpServiceClient httpServiceClient = new HttpServiceClient(url);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] baseReqData =ObjectMapperUtil.convertObjectToJSONByteArray(baseVO);
		if(baseReqData!=null){
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(baseReqData));
			httpServiceClient.sendRequest(entity);
		}
		return httpServiceClient;
	}

	/**
	 * Serializes the notification object the same way; a null result returns the client unsent.
	 */
	public static HttpServiceClient createNotificationRequest(Context context,NotificationVO baseVO,String url) throws ServiceCallException{
		HttpServiceClient httpServiceClient = new HttpServiceClient(url);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] baseReqData =ObjectMapperUtil.convertObjectToJSONByteArray(baseVO);
		if(baseReqData!=null){
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(baseReqData));
			httpServiceClient.sendRequest(entity);
		}
		return httpServiceClient;
		
	}
	/**
	 * Serializes the file request object the same way; a null result returns the client unsent.
	 */
	public static HttpServiceClient createFileRequest(Context context,FileRequestVO baseVO,String url) throws ServiceCallException{
		HttpServiceClient httpServiceClient = new HttpServiceClient(url);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] baseReqData =ObjectMapperUtil.convertObjectToJSONByteArray(baseVO);
		if(baseReqData!=null){
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(baseReqData));
			httpServiceClient.sendRequest(entity);
		}
		return httpServiceClient;
		
	}
	
	/**
	 * Marked deprecated on its own as well as through the class; it follows the same steps as
	 * buildBaseRequest, with the URL last.
	 */
	@Deprecated
	public static HttpServiceClient createDeprecatedBaseRequest(Context context, BaseVO baseVO,String requestUrl) throws ServiceCallException{
		HttpServiceClient httpServiceClient = new HttpServiceClient(requestUrl);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] baseReqData =ObjectMapperUtil.convertObjectToJSONByteArray(baseVO);
		if(baseReqData!=null){
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(baseReqData));
			httpServiceClient.sendRequest(entity);
		}
		return httpServiceClient;
	}
	
	/**
	 * Serializes the config-files object and sends it the same way as the base builders.
	 */
	public static HttpServiceClient createConfigFilesRequest(Context context,CFGFilesVO cfgFilesVO,String url) throws ServiceCallException{
		HttpServiceClient httpServiceClient = new HttpServiceClient(url);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		byte[] baseReqData =ObjectMapperUtil.convertObjectToJSONByteArray(cfgFilesVO);
		if(baseReqData!=null){
			List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
			entity.add(new ByteArrayEntity(baseReqData));
			httpServiceClient.sendRequest(entity);
		}
		return httpServiceClient;
	}
	
	/**
	 * A serialization or service failure is printed and thrown on to the caller.
	 */
	public static HttpServiceClient createRkiRequest(Context mContext, String url, RkiVO rkiVO) throws ServiceCallException{
		// The client is created and given its header before the try, so a failure at this point is
		// not printed by the catch below; only serialization and sending sit inside it.
		HttpServiceClient httpServiceClient = new HttpServiceClient(url);
		httpServiceClient.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		try {
			byte[] baseReqData = ObjectMapperUtil.convertObjectToJSONByteArray(rkiVO);
			if(baseReqData!=null){
				List<AbstractHttpEntity> entity = new ArrayList<AbstractHttpEntity>();
				entity.add(new ByteArrayEntity(baseReqData));
				httpServiceClient.sendRequest(entity);
			}
		} catch (ServiceCallException e) {
			e.printStackTrace();
			throw e;
		}
		return httpServiceClient;
	}
	
	
	
}
