package unnamed;

import android.content.Context;

import com.raltevan.sdk.exception.ServiceCallException;
import com.raltevan.sdk.interfaces.PaymentTransactionConstants;
import com.raltevan.sdk.miura.emv.tlv.ISOUtil;
import com.raltevan.sdk.util.DeviceInformation;
import com.raltevan.sdk.util.ObjectMapperUtil;
import com.raltevan.sdk.util.SharedPreferenceDataUtil;
import com.raltevan.sdk.util.UtilManager;
import com.raltevan.sdk.vo.BaseVO;
import com.raltevan.sdk.vo.CFGFilesVO;
import com.raltevan.sdk.vo.FileRequestVO;
import com.raltevan.sdk.vo.RKI_Checkvo;
import com.raltevan.sdk.vo.RkiVO;
import com.raltevan.sdk.vo.request.AckTransaction;
import com.raltevan.sdk.vo.request.AcquirerBin;
import com.raltevan.sdk.vo.request.BaseVOG3;
import com.raltevan.sdk.vo.request.EMI;
import com.raltevan.sdk.vo.request.EMITransaction;
import com.raltevan.sdk.vo.request.FallbackTransaction;
import com.raltevan.sdk.vo.request.Login;
import com.raltevan.sdk.vo.request.NotifyRequest;
import com.raltevan.sdk.vo.request.PinCheck;
import com.raltevan.sdk.vo.request.Request;
import com.raltevan.sdk.vo.request.Source;
import com.raltevan.sdk.vo.request.Transaction;
import com.raltevan.sdk.vo.request.TransactionRequest;
import com.raltevan.sdk.vo.response.EMITransactionResponse;
import com.raltevan.sdk.vo.response.NotifyResponse;
import com.raltevan.sdk.vo.response.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Builds the SDK's JSON requests and sends them to the server, using {@link HttpServiceClient}
 */
public class PaymentApiRequests implements PaymentTransactionConstants, LogMessages {

	/**
	 * Header name and value set on every request here; the body is always JSON bytes.
	 */
	public static final String contentTypeHeader = "Content-Type";

	public static final String jsonContentType = "application/json";

	/**
	 * Each build method passes getStackTrace()[2] to this logger: index 0 is getStackTrace itself,
	 * 1 is the build method, 2 is its caller, so traces name the code that asked for the request.
	 * Moving a call into a helper shifts this by one frame.
	 */
	public static TraceReporter logger = new AndroidLogger(PaymentApiRequests.class);

	/**
	 * Returns the {@link HttpServiceClient} to perform the Merchant Login operation.
	 * 
	 * @param context
	 *            context of host application
	 * @param url
	 *            URL of service, to be called
	 * @param data
	 *            authentication data of merchant , contained in {@link Login}
	 * @return instance of {@link HttpServiceClient}, for further processing
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildLoginRequest(Context context, String url, Login data)
			throws ServiceCallException {
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(context);
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// The login body is sent without the token envelope, since no session exists before login.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(data);
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, null, null);
		// When serialisation yields null the request is never sent, yet the client is still
		// returned; callers must not assume a reply exists.
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);
		}
		return serviceClient;
	}

	/**
	 * Sends a {@link Transaction} request to Sale transaction controller to perform sale operation.
	 * 
	 * @param host
	 *            context of host application
	 * @param url
	 *            URL of service, to be called
	 * @param transactionData
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @return {@link HttpServiceClient} for any further processing, after server response is returned
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildSaleRequest(Context host, String url, Transaction transactionData)
			throws ServiceCallException {

		logger.recordError(Thread.currentThread().getStackTrace()[2], null,
				" Sale/Cash@Pos/PreAuth Transaction Initiated", "Transaction");
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		// User and merchant ids come from the stored login, overwriting whatever the caller set on
		// the transaction.
		transactionData.setUserId(preferenceUtil.getUserIdByEmailOrMobileNo(preferenceUtil.getCurrentUserLoginId()));
		transactionData.setMerchantId(preferenceUtil.getMerchantId());
		Source source = new Source();
		source.setTxnSource(preferenceUtil.getTxnSource());
		DeviceInformation devInfo = new DeviceInformation(host);
		source.setTxnSource(preferenceUtil.getTxnSource());
		// Device id and IP are best effort; if either lookup throws, both fields are sent as empty
		// strings and the sale still goes out.
		try {
			source.setImeiMac(devInfo.getIMEINo());
			source.setIpAddress(DeviceInformation.getIPAddress(true));
		} catch (Exception e) {

			source.setImeiMac("");
			source.setIpAddress("");

		}
		transactionData.setSource(source);

		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// Serialisation happens after the source is attached, so source changes made later would
		// not be sent.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, transactionData));
		logger.recordError(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);

		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}
		return serviceClient;
	}

	public static HttpServiceClient buildVoRequest(Context host, BaseVO requestData, String url)
			throws ServiceCallException {

		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// The value object is sent unwrapped, with no token or user reference added.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(requestData);
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}
		return serviceClient;
	}

	/**
	 * Sends a {@link Transaction} request to a transaction controller to perform specific operation.
	 * 
	 * @param host
	 *            context of host application
	 * @param url
	 *            URL of service, to be called
	 * @param transactionData
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @return {@link HttpServiceClient} for any further processing, after server response is returned
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildTransactionRequest(Context host, String url, Transaction transactionData)
			throws ServiceCallException {

		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		HttpServiceClient httpServiceClient = new HttpServiceClient(url);
		httpServiceClient.addHeader(contentTypeHeader, jsonContentType);
		// No user, merchant or source fields are filled in; the caller's transaction is wrapped as
		// it is.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, transactionData));

		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			httpServiceClient.sendRequest(entities);
		}

		return httpServiceClient;
	}

	/**
	 * Sends a {@link Transaction} request, with its transaction source set, to a transaction controller to perform
	 * specific operation.
	 *
	 * @param host
	 *            context of host application
	 * @param url
	 *            URL of service, to be called
	 * @param transactionData
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @return {@link HttpServiceClient} for any further processing, after server response is returned
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildTransactionWithSource(Context host, String url, Transaction transactionData)
			throws ServiceCallException {

		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);

		// Only the transaction source is set; no device id or IP is added, unlike
		// buildSaleRequest.
		Source source = new Source();
		source.setTxnSource(preferenceUtil.getTxnSource());
		transactionData.setSource(source);

		HttpServiceClient httpServiceClient = new HttpServiceClient(url);
		httpServiceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, transactionData));

		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			httpServiceClient.sendRequest(entities);
		}

		return httpServiceClient;
	}

	public static HttpServiceClient buildPaymentModesRequest(Context host, String url, Transaction transactionData)
			throws ServiceCallException {
		logger.recordError(Thread.currentThread().getStackTrace()[2], null, "Payment Modes Initiated", "Transaction");
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// The transaction is wrapped unchanged; no ids or source are set here.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, transactionData));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}

		return serviceClient;
	}

	/**
	 * Sends a request that carries only the current user's token and reference number, without any data.
	 * 
	 * @param host
	 *            context of host application
	 * @param url
	 *            URL of service, to be called
	 * @return {@link HttpServiceClient} for any further processing, after server response is returned
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildUserRequest(Context host, String url) throws ServiceCallException {
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		HttpServiceClient httpServiceClient = new HttpServiceClient(url);
		httpServiceClient.addHeader(contentTypeHeader, jsonContentType);
		// Passing null data sends only the token and user reference.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, null));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);

		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			httpServiceClient.sendRequest(entities);
		}

		return httpServiceClient;
	}

	/**
	 * Sends the {@link Transaction} request together with the {@link EMI} data as a JSON list.
	 * 
	 * @param host
	 *            context of host application
	 * @param url
	 *            URL of service, to be called
	 * @param data
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @param emi
	 *            EMI data sent after the transaction request
	 * @return {@link HttpServiceClient} for any further processing, after server response is returned
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	@Deprecated
	public static HttpServiceClient buildEmiTransactionListRequest(Context host, String url, Transaction data, EMI emi)
			throws ServiceCallException {

		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		// User, merchant and source are set on the transaction before buildRequest so they are
		// part of the serialised JSON.
		data.setUserId(preferenceUtil.getUserIdByEmailOrMobileNo(preferenceUtil.getCurrentUserLoginId()));
		data.setMerchantId(preferenceUtil.getMerchantId());

		Source source = new Source();
		source.setTxnSource(preferenceUtil.getTxnSource());
		data.setSource(source);

		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);

		// The body is a JSON array of exactly two elements: the wrapped transaction first, then
		// the EMI data unwrapped. Swapping the order changes the array the server receives.
		List<Object> listObjs = new ArrayList<Object>();
		listObjs.add(buildRequest(preferenceUtil, data));
		listObjs.add(emi);

		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(listObjs);
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}
		return serviceClient;
	}

	/**
	 * this method creates a {@link Transaction} request to perform a chip transaction
	 * 
	 * @param host
	 *            context of host application
	 * @param transactionData
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @param url
	 *            URL of service, to be called
	 * @return instance of {@link HttpServiceClient}
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildChipTransactionRequest(Context host, Transaction transactionData, String url)
			throws ServiceCallException {
		logger.recordError(Thread.currentThread().getStackTrace()[2], null, " Chip Transaction Initiated", "Transaction");
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		// Ids come from the stored login; unlike the sale request no Source is attached here.
		transactionData.setUserId(preferenceUtil.getUserIdByEmailOrMobileNo(preferenceUtil.getCurrentUserLoginId()));
		transactionData.setMerchantId(preferenceUtil.getMerchantId());

		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, transactionData));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}

		return serviceClient;
	}

	/**
	 * this method is responsible for returning a HTTP request that sends the supplied {@link BaseVO} as it is
	 * 
	 * @param host
	 *            context of host application
	 * @param requestData
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @param url
	 *            URL of service, to be called
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	@Deprecated
	public static HttpServiceClient buildVoRequestLegacy(Context host, BaseVO requestData, String url)
			throws ServiceCallException {

		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// Sends the value object unwrapped, as buildVoRequest does.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(requestData);

		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);
		}

		return serviceClient;
	}

	/**
	 * 
	 * this method is responsible for returning a HTTP request, that will be used by the pin prompt service
	 * 
	 * @param host
	 *            context of host application
	 * @param transactionData
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @param url
	 *            URL of service, to be called
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildPinPromptRequest(Context host, PinCheck transactionData, String url)
			throws ServiceCallException {
		logger.recordError(Thread.currentThread().getStackTrace()[2], null, " Pin Prompt Service initiated",
				"Transaction");
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);

		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// The pin check data is wrapped with the token envelope like the transaction requests.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, transactionData));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);
		}
		return serviceClient;
	}

	/**
	 * Requests the EMI tenure details of the acquirer bank.
	 * 
	 * @param host
	 *            context of host application
	 * @param data
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildEmiTenureRequest(Context host, EMITransaction data) throws ServiceCallException {
		logger.recordError(Thread.currentThread().getStackTrace()[2], null, " EmiBank Tenure service Initiated",
				"Transaction");
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);

		// The path is fixed and appended to the payment host from UtilManager.
		String url = UtilManager.getHostPaymentURL(host) + "/emi/acquirerEmiTenurDetails";
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, data));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}

		return serviceClient;
	}

	/**
	 * Sends an SMS and e-mail notification request and parses the server's answer.
	 * 
	 * @param host
	 *            context of host application
	 * @param data
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @return instance of {@link NotifyResponse}, or null if the server answered 200 without a body
	 * @throws ServiceCallException
	 *             if any network error occurs or the server answers with a status other than 200 or 500
	 */
	@Deprecated
	public static NotifyResponse sendSmsAndEmail(Context host, NotifyRequest data) throws ServiceCallException {
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		// Fixed path on the payment host; MicroATM routing exists only in sendMicroAtmSmsAndEmail.
		String url = UtilManager.getHostPaymentURL(host) + "/merchantConfiguration/smsAndEmail";
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, data));

		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);

		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);
		}

		// The response body and status are read only after sendRequest, so they reflect this
		// call's reply.
		byte[] response = serviceClient.getResponseBody();
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null, ISOUtil.dumpString(response));
		NotifyResponse notifyResponse = null;
		// Status handling matches sendMicroAtmSmsAndEmail: null for an empty 200, a parsed
		// response for 500, an exception with the status prefixed for anything else.
		if (serviceClient.getStatusCode() == HttpStatus.SC_OK) {
			if (response != null) {
				notifyResponse = (NotifyResponse) ObjectMapperUtil.convertJSONToObject(response, new NotifyResponse());
				logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null,
						notifyResponse.getResponseCode() + ":" + notifyResponse.getResponseMessage());
			}
		} else if (serviceClient.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			notifyResponse = (NotifyResponse) ObjectMapperUtil.convertJSONToObject(response, new NotifyResponse());
			logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null,
					notifyResponse.getResponseCode() + ":" + notifyResponse.getResponseMessage());
		} else {
			throw new ServiceCallException(
					serviceClient.getStatusCode() + " : " + "Oops! Something went wrong. Please try again.");
		}
		return notifyResponse;
	}

	/**
	 * this method creates a request to the payment status service for the given {@link Transaction}.
	 * 
	 * @param host
	 *            context of host application
	 * @param dataToBeSent
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	@Deprecated
	public static HttpServiceClient buildPaymentStatusRequest(Context host, Transaction dataToBeSent)
			throws ServiceCallException {

		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		// Always the payment host; buildMicroAtmStatusRequest chooses between this and the
		// MicroATM path.
		String url = UtilManager.getHostPaymentURL(host) + "/payments/status";
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, dataToBeSent));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}
		return serviceClient;
	}

	/**
	 * Method to request for generating Summary Report for the day for a particular user.
	 * 
	 * @param host
	 *            context of host application
	 * @param serialNumber
	 *            serial number of the device
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildDailySummaryRequest(Context host, String serialNumber)
			throws ServiceCallException {
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		// Formats the current day in local time as eight digits, year then month then day.
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String currentDate = dateFormat2.format(new Date());
		String url = UtilManager.getHostTransactionReportandSummery(host) + "/dailyTransactionSummary";
		HttpServiceClient serviceClient = new HttpServiceClient(url);

		// Sent as a plain BaseVOG3 rather than a Request envelope, so token and user id travel
		// both in the body and in the session headers.
		BaseVOG3 dataToBeSent = new BaseVOG3();
		dataToBeSent.setDeviceSerialNumber(serialNumber);
		dataToBeSent.setToken(preferenceUtil
				.getToken(preferenceUtil.getUserIdByEmailOrMobileNo(preferenceUtil.getCurrentUserLoginId()) + "token"));
		dataToBeSent.setUserId(preferenceUtil.getUserIdByEmailOrMobileNo(preferenceUtil.getCurrentUserLoginId()));
		dataToBeSent.setMerchantId(preferenceUtil.getMerchantId());

		// Replaces the separate content type header used elsewhere; this call also adds token,
		// user id and merchant id headers.
		addSessionHeaders(serviceClient, preferenceUtil);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(dataToBeSent);
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}
		return serviceClient;
	}

	/* ********************************************* File Requests ********************************************* */

	/**
	 * this method is responsible for returning a HTTP request, that will be used by File transaction controller to
	 * fetch the file name when a file download is requested.
	 * 
	 * @param host
	 *            context of host application
	 * @param dataToBeSent
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @param url
	 *            URL of service, to be called
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildFileRequest(Context host, FileRequestVO dataToBeSent, String url)
			throws ServiceCallException {
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// File requests send the value object unwrapped, with no token envelope.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(dataToBeSent);
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}

		return serviceClient;

	}

	/**
	 * this method is responsible for returning a HTTP request that sends the supplied {@link BaseVO} without logging
	 * it.
	 * 
	 * @param host
	 *            context of host application
	 * @param dataToBeSent
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @param url
	 *            URL of service, to be called
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildBaseVoRequestSilent(Context host, BaseVO dataToBeSent, String url)
			throws ServiceCallException {

		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// No trace is recorded for this request, unlike the other builders.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(dataToBeSent);

		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}
		return serviceClient;
	}

	public static HttpServiceClient buildConfigFileRequest(Context host, CFGFilesVO dataToBeSent, String url)
			throws ServiceCallException {
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// The configuration request is sent unwrapped.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(dataToBeSent);
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);
		}

		return serviceClient;
	}

	/**
	 * this method is responsible for returning a HTTP request that sends the supplied {@link RkiVO}; a failure to
	 * convert the data is only printed.
	 * 
	 * @param host
	 *            context of host application
	 * @param url
	 *            URL of service, to be called
	 * @param transactionData
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 */
	@Deprecated
	public static HttpServiceClient buildRkiRequestLegacy(Context host, String url, RkiVO transactionData) {

		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData;
		// A conversion failure is only printed; the client is still returned, never sent, and the
		// caller gets no exception.
		try {
			jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(transactionData);
			if (jsonData != null) {
				List<HttpEntity> entities = new ArrayList<HttpEntity>();
				entities.add(new ByteArrayEntity(jsonData));
				serviceClient.sendRequest(entities);
			}
		} catch (ServiceCallException e) {
			e.printStackTrace();
		}

		return serviceClient;
	}

	/**
	 * Wraps any payload in the common Request envelope with the current user's token and reference
	 * number. The token is read under the key formed by the user id plus "token", so user id 42
	 * reads key "42token". The data may be null, as buildUserRequest sends, leaving an envelope
	 * with only the token and reference number.
	 */
	public static Request buildRequest(SharedPreferenceDataUtil sharedPreferenceDataUtil, Object data) {
		Request request = new Request();
		// The token key and userRefNo both come from the current login id, so they belong to the
		// same user unless the login changes between the two reads.
		request.setToken(sharedPreferenceDataUtil.getToken(
				sharedPreferenceDataUtil.getUserIdByEmailOrMobileNo(sharedPreferenceDataUtil.getCurrentUserLoginId())
						+ "token"));
		request.setUserRefNo(
				sharedPreferenceDataUtil.getUserIdByEmailOrMobileNo(sharedPreferenceDataUtil.getCurrentUserLoginId()));
		request.setData(data);
		return request;
	}

	/* ********************************************* EMI Transactions ********************************************* */

	public static EMITransactionResponse sendEmiTransaction(Context host, EMITransaction data)
			throws ServiceCallException {

		logger.recordError(Thread.currentThread().getStackTrace()[2], null, "EMI  Transaction Initiated", "Transaction");
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);

		// Fixed EMI payment path on the payment host.
		String url = UtilManager.getHostPaymentURL(host) + "/payments/emi";
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, data));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);
		}

		byte[] response = serviceClient.getResponseBody();
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null, ISOUtil.dumpString(response));
		EMITransactionResponse emiTransactionResponse = null;

		// Both 200 and 500 are parsed into an EMITransactionResponse and returned, so callers tell
		// success from failure by its response code, not by an exception.
		if (serviceClient.getStatusCode() == HttpStatus.SC_OK) {
			emiTransactionResponse = (EMITransactionResponse) ObjectMapperUtil.convertJSONToObject(response,
					new EMITransactionResponse());
			logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null,
					emiTransactionResponse.getResponseCode() + ":" + emiTransactionResponse.getResponseMessage());
		} else if (serviceClient.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			emiTransactionResponse = (EMITransactionResponse) ObjectMapperUtil.convertJSONToObject(response,
					new EMITransactionResponse());
			logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null,
					emiTransactionResponse.getResponseCode() + ":" + emiTransactionResponse.getResponseMessage());
		} else {
			// Any other status throws, carrying the status number at the start of the message.
			throw new ServiceCallException(
					serviceClient.getStatusCode() + " : " + "Oops! Something went wrong. Please try again.");
		}

		return emiTransactionResponse;
	}

	/**
	 * Requests the list of acquirer banks eligible for EMI.
	 * 
	 * @param host
	 *            context of host application
	 * @param data
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildEmiBankListRequest(Context host, EMI data) throws ServiceCallException {

		logger.recordError(Thread.currentThread().getStackTrace()[2], null, " EmiBank List service Initiated",
				"Transaction");
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		// Fixed path on the payment host for the eligible bank list.
		String url = UtilManager.getHostPaymentURL(host) + "/emi/eligibleAcquirerBanksForEMI";
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, data));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}

		return serviceClient;
	}

	/**
	 * this method is responsible for returning a HTTP request, that will be used to print the Receipt.
	 * 
	 * @param host
	 *            context of host application
	 * @param dataToBeSent
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildPrintReceiptRequest(Context host, Transaction dataToBeSent)
			throws ServiceCallException {

		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		// Uses the signature host, like sendSignature, not the payment host.
		String url = UtilManager.getHostPaymentSigURL(host) + "/receipt/printReceipt";
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// The transaction is sent as it is, without the token envelope of buildRequest, even
		// though preferences are loaded.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(dataToBeSent);
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}

		return serviceClient;
	}

	/**
	 * this method creates a request that can be passed on to a transaction controller to generate transaction report
	 * 
	 * @param host
	 *            context of host application
	 * @param serialNumber
	 *            that uniquely identifies the device i.e POS
	 * @param pageNumber
	 *            pageNumber, an integer value
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildTransactionReportRequest(Context host, String serialNumber, int pageNumber)
			throws ServiceCallException {
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		// The report date is today in the device's default time zone, eight digits year, month,
		// day, so a report requested just after midnight covers the new day.
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String currentDate = dateFormat2.format(new Date());

		TransactionRequest data = new TransactionRequest();
		data.setDeviceSerialNumber(serialNumber);
		data.setPageNumber(pageNumber);
		data.setReportDate(currentDate);
		// Token and user id are put in the body and again in the headers by addSessionHeaders.
		data.setToken(preferenceUtil
				.getToken(preferenceUtil.getUserIdByEmailOrMobileNo(preferenceUtil.getCurrentUserLoginId()) + "token"));
		data.setUserId(preferenceUtil.getUserIdByEmailOrMobileNo(preferenceUtil.getCurrentUserLoginId()));
		// Always requests the non restricted data set.
		data.setNonRestrictedData(true);

		// The report host differs from the payment host used by the transaction requests.
		String url = UtilManager.getHostTransactionReportandSummery(host) + "/transactionReport";
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		addSessionHeaders(serviceClient, preferenceUtil);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(data);
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);
		}
		return serviceClient;
	}

	/**
	 * Sets the content type as well, so callers using this helper need not add it themselves. Both
	 * ids are sent as decimal text, e.g. merchant id 1001 becomes the header value "1001".
	 */
	public static void addSessionHeaders(HttpServiceClient serviceClient, SharedPreferenceDataUtil preferenceUtil) {
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// Uses the same "<userId>token" key as buildRequest, so the header token matches the one
		// placed in the request body.
		serviceClient.addHeader("authtoken", preferenceUtil.getToken(
				preferenceUtil.getUserIdByEmailOrMobileNo(preferenceUtil.getCurrentUserLoginId()) + "token"));
		serviceClient.addHeader("userId", Long
				.toString(preferenceUtil.getUserIdByEmailOrMobileNo(preferenceUtil.getCurrentUserLoginId())));
		serviceClient.addHeader("merchantId", Long.toString(preferenceUtil.getMerchantId()));

	}

	/**
	 * this method sends the signature of a transaction to the signature service and parses the server's answer
	 * 
	 * @param host
	 *            context of host application
	 * @param transactionData
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @return instance of {@link Response} created from sending supplied input data to a service, identified by its
	 *         URL, or null if the server answered 200 without a body.
	 * @throws ServiceCallException
	 *             if any network error occurs or the server does not answer with status 200
	 */
	public static Response sendSignature(Context host, AckTransaction transactionData) throws ServiceCallException {

		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		logger.recordError(Thread.currentThread().getStackTrace()[2], null, " Signature service Initiated",
				"Transaction");
		// Signature goes to the signature host; the body is wrapped with buildRequest.
		String url = UtilManager.getHostPaymentSigURL(host) + "/receipt/signature";
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray((buildRequest(preferenceUtil, transactionData)));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}

		byte[] response = serviceClient.getResponseBody();

		logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null, ISOUtil.dumpString(response));

		// Only status 200 returns; the result is null when the body is empty.
		if (serviceClient.getStatusCode() == HttpStatus.SC_OK) {

			Response acknowledgeResponse = null;

			if (response != null) {
				acknowledgeResponse = (Response) ObjectMapperUtil.convertJSONToObject(response, new Response());
				logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null, acknowledgeResponse.getResponseCode() + ":"
						+ acknowledgeResponse.getResponseMessage());
			}

			return acknowledgeResponse;

		} else if (serviceClient.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {

			// Unlike the SMS and EMI calls, a 500 here is parsed only to build the exception
			// message, formed as "<responseMessage> : <responseCode>", and is always thrown.
			Response acknowledgeResponse = (Response) ObjectMapperUtil.convertJSONToObject(response, new Response());
			logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null, acknowledgeResponse.getResponseCode() + ":"
					+ acknowledgeResponse.getResponseMessage());

			throw new ServiceCallException(
					acknowledgeResponse.getResponseMessage() + " : " + acknowledgeResponse.getResponseCode());

		} else {

			// Any status other than 200 or 500 throws with the numeric status prefixed to a fixed
			// message.
			throw new ServiceCallException(
					serviceClient.getStatusCode() + " : " + "Oops! Something went wrong. Please try again.");

		}

	}

	/**
	 * this method is responsible for returning an HTTP request, that will be used by a Transaction controller ,to
	 * perform fallback
	 * 
	 * @param host
	 *            simply context of host application
	 * @param url
	 *            it's URL of the service , the request object needs to be sent to
	 * @param transactionData
	 *            containing authentication data, mandatory fields, http options, and other specific data that's required
	 *            to make transaction request
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildFallbackRequest(Context host, String url, FallbackTransaction transactionData)
			throws ServiceCallException {
		logger.recordError(Thread.currentThread().getStackTrace()[2], null, " Fallback Initiated", "Transaction");
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		// Ids from the stored login replace any the caller supplied.
		transactionData.setUserId(preferenceUtil.getUserIdByEmailOrMobileNo(preferenceUtil.getCurrentUserLoginId()));
		transactionData.setMerchantId(preferenceUtil.getMerchantId());
		Source source = new Source();
		source.setTxnSource(preferenceUtil.getTxnSource());
		DeviceInformation devInfo = new DeviceInformation(host);
		source.setTxnSource(preferenceUtil.getTxnSource());
		// As in buildSaleRequest, a failure reading the device id or IP leaves both as empty
		// strings and the fallback request is still sent.
		try {
			source.setImeiMac(devInfo.getIMEINo());
			source.setIpAddress(DeviceInformation.getIPAddress(true));
		} catch (Exception e) {

			source.setImeiMac("");
			source.setIpAddress("");

		}
		transactionData.setSource(source);
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, transactionData));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}
		return serviceClient;
	}

	public static HttpServiceClient buildEmiBinRequest(Context host, String url, AcquirerBin transactionData)
			throws ServiceCallException {
		logger.recordError(Thread.currentThread().getStackTrace()[2], null, " EMI Bin Initiated", "Transaction");
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// The caller supplies the URL; the bin data goes in the token envelope.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, transactionData));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);

		}

		return serviceClient;

	}

	public static HttpServiceClient buildTransactionStatusRequest(Context host, String url, Transaction dataToBeSent)
			throws ServiceCallException {

		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// Caller supplies the URL; the body carries the transaction inside the token envelope.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, dataToBeSent));

		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);
		}
		return serviceClient;
	}

	/**
	 * this method is responsible for returning a HTTP request that sends the supplied RKI check data
	 * 
	 * @param host
	 *            simply context of host application
	 * @param url
	 *            it's URL of the service , the request needs to be sent to
	 * @param transactionData
	 *            user input for "rki check service"
	 * @return instance of {@link HttpServiceClient} created from supplied input data
	 * @throws ServiceCallException
	 *             if any network error occurs
	 */
	public static HttpServiceClient buildRkiCheckRequest(Context host, String url, RKI_Checkvo transactionData)
			throws ServiceCallException {

		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		// The RKI check data is sent unwrapped, with no token envelope.
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(transactionData);
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);
		}
		return serviceClient;
	}

	/* ********************************************* MicroATM Transactions ********************************************* */

	public static HttpServiceClient buildMicroAtmStatusRequest(Context host, Transaction dataToBeSent, String type)
			throws ServiceCallException {

		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		String url = "";
		// Picks the MicroATM host when type equals "MICROATM" or "BalanceEnquiry", ignoring case;
		// any other value, including null or empty, uses the payment host's /payments/status. A
		// null type never reaches isEmpty, because the null test comes first and the second test
		// is false for null.
		if ((type != null && !type.equalsIgnoreCase(null) && !type.isEmpty()
				&& "MICROATM".equalsIgnoreCase(type))
				|| "BalanceEnquiry".equalsIgnoreCase(type)) {
			url = UtilManager.getHostMicroAtmURL(host) + "/payments/mircoatmstatus";
		} else {
			url = UtilManager.getHostPaymentURL(host) + "/payments/status";
		}
		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, dataToBeSent));
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);
		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);
		}
		return serviceClient;
	}

	/**
	 * 
	 * @param host
	 *            context of host application
	 * @param data
	 *            data to be sent to the service though the HTTP request
	 * @param type
	 *            type of transaction
	 * @return instance of {@link NotifyResponse} response created from supplied input data to, after contacting server
	 *         using it's URL, or null if the server answered 200 without a body.
	 * @throws ServiceCallException
	 *             if any network error occurs or the server answers with a status other than 200 or 500
	 */
	public static NotifyResponse sendMicroAtmSmsAndEmail(Context host, NotifyRequest data, String type)
			throws ServiceCallException {
		SharedPreferenceDataUtil preferenceUtil = new SharedPreferenceDataUtil(host);
		String url = "";
		// Same routing as buildMicroAtmStatusRequest: "MICROATM" or "BalanceEnquiry" in any case
		// go to the MicroATM SMS and e-mail path, everything else, null included, to the payment
		// host.
		if ((type != null && !type.equalsIgnoreCase(null) && !type.isEmpty()
				&& "MICROATM".equalsIgnoreCase(type))
				|| "BalanceEnquiry".equalsIgnoreCase(type)) {
			url = UtilManager.getHostMicroAtmURL(host) + "/merchantConfiguration/microatm/smsAndEmail";
		} else {
			url = UtilManager.getHostPaymentURL(host) + "/merchantConfiguration/smsAndEmail";
		}

		HttpServiceClient serviceClient = new HttpServiceClient(url);
		serviceClient.addHeader(contentTypeHeader, jsonContentType);
		byte[] jsonData = ObjectMapperUtil.convertObjectToJSONByteArray(buildRequest(preferenceUtil, data));

		logger.recordTrace(Thread.currentThread().getStackTrace()[2], url, ISOUtil.dumpString(jsonData), null);

		if (jsonData != null) {
			List<HttpEntity> entities = new ArrayList<HttpEntity>();
			entities.add(new ByteArrayEntity(jsonData));
			serviceClient.sendRequest(entities);
		}

		byte[] response = serviceClient.getResponseBody();
		logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null, ISOUtil.dumpString(response));
		NotifyResponse notifyResponse = null;

		// A 200 with no body returns null, so callers must handle a null response. A 500 body is
		// parsed and returned like a normal answer rather than thrown. Any other status throws,
		// e.g. "404 : Oops! Something went wrong. Please try again.".
		if (serviceClient.getStatusCode() == HttpStatus.SC_OK) {
			if (response != null) {
				notifyResponse = (NotifyResponse) ObjectMapperUtil.convertJSONToObject(response, new NotifyResponse());
				logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null,
						notifyResponse.getResponseCode() + ":" + notifyResponse.getResponseMessage());
			}
		} else if (serviceClient.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			notifyResponse = (NotifyResponse) ObjectMapperUtil.convertJSONToObject(response, new NotifyResponse());
			logger.recordTrace(Thread.currentThread().getStackTrace()[2], null, null,
					notifyResponse.getResponseCode() + ":" + notifyResponse.getResponseMessage());
		} else {
			throw new ServiceCallException(
					serviceClient.getStatusCode() + " : " + "Oops! Something went wrong. Please try again.");
		}
		return notifyResponse;
	}

}
