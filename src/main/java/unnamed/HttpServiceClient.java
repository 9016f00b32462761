/*
 * Sends HTTP POST requests through an Apache DefaultHttpClient with 90-second connect and read
 * timeouts and no automatic retries. http goes through a plain socket and https through
 * HttpsSocketFactory. Callers add headers with addHeader and then call sendRequest or
 * sendWithBasicAuth. executeRequest stores the status code and the response bytes in fields that
 * the getters read afterwards. Every request ends by shutting down the connection manager, so an
 * instance's client cannot be reused after its first request.
 */
package unnamed;

import com.raltevan.sdk.enums.ErrorCodeEnum;
import com.raltevan.sdk.exception.ServiceCallException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpServiceClient {

    /**
     * Both timeouts are 1000 * 90 = 90000 ms; the socket timeout limits each wait for incoming
     * data, not the whole exchange.
     */
    public static final int SOCKET_TIMEOUT_MS = 1000 * 90;
    public static final int CONNECTION_TIMEOUT_MS = (1000 * 90);

    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public String requestBody;
    /**
     * Stays null until a response with an entity arrives; a later response without one leaves the
     * earlier bytes in place.
     */
    public byte[] responseBody;
    public ArrayList<NameValuePair> params;
    public ArrayList<NameValuePair> headers;
    public String url;
    public int statusCode;
    public DefaultHttpClient httpClient;
    public static final String JSON_CONTENT_TYPE = "application/json";

    public HttpServiceClient(String url) {
        BasicHttpParams localBasicHttpParams = new BasicHttpParams();
        HttpConnectionParams
                .setSoTimeout(localBasicHttpParams, SOCKET_TIMEOUT_MS);
        HttpConnectionParams.setConnectionTimeout(localBasicHttpParams,
                CONNECTION_TIMEOUT_MS);

        // Zero retries, and false for resending requests already sent, so the client never sends a
        // failed POST twice.
        DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
                0, false);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // The default port applies only when a URL names none: an http URL without a port goes to
        // 8080, and an https one to 443.
        schemeRegistry.register(new Scheme("http", new PlainSocketFactory(),
                8080));
        schemeRegistry.register(new Scheme("https", new HttpsSocketFactory(), 443));

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                localBasicHttpParams, schemeRegistry);
        // Instantiate an HttpClient
        httpClient = new DefaultHttpClient(manager, localBasicHttpParams);
        httpClient.setHttpRequestRetryHandler(retryHandler);
        this.url = url;
        this.params = new ArrayList<NameValuePair>();
        this.headers = new ArrayList<NameValuePair>();
    }

    public HttpServiceClient(String url, boolean flag) {
        BasicHttpParams localBasicHttpParams = new BasicHttpParams();
        HttpConnectionParams
                .setSoTimeout(localBasicHttpParams, SOCKET_TIMEOUT_MS);
        HttpConnectionParams.setConnectionTimeout(localBasicHttpParams,
                CONNECTION_TIMEOUT_MS);

        DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
                0, false);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", new PlainSocketFactory(),
                8080));
        schemeRegistry.register(new Scheme("https", new HttpsSocketFactory(), 443));

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                localBasicHttpParams, schemeRegistry);
        // Instantiate an HttpClient
        httpClient = new DefaultHttpClient(manager, localBasicHttpParams);
        httpClient.setHttpRequestRetryHandler(retryHandler);
        this.url = url;
        this.params = new ArrayList<NameValuePair>();
        this.headers = new ArrayList<NameValuePair>();
    }

    public static HttpGet createGet(String url) {
        HttpGet get = new HttpGet(url);
        return get;
    }

    public static HttpPost createPost(String url) {
        HttpPost post = new HttpPost(url);
        return post;
    }

    /**
     * Returns a plain DefaultHttpClient without this class's timeouts, scheme registry or retry
     * settings.
     */
    public static HttpClient newHttpClient() {
        return new DefaultHttpClient();
    }

    /**
     * Headers keep their order and duplicates, and each becomes a separate header on the POST.
     */
    public void addHeader(String name, String value) {
        this.headers.add(new BasicNameValuePair(name, value));
    }

    public void addParam(String name, String value) {
        this.params.add(new BasicNameValuePair(name, value));
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(byte[] responseBody) {
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public static String getContentTypeHeaderName() {
        return CONTENT_TYPE_HEADER;
    }

    public static String getJsonContentType() {
        return JSON_CONTENT_TYPE;
    }

    /**
     * A malformed URL makes the HttpPost constructor throw IllegalArgumentException, which is
     * reported as URL_IS_INVALID; a null entities list instead throws NullPointerException out of
     * this method.
     */
    public void sendRequest(List<? extends HttpEntity> entities) throws ServiceCallException {
        try {
            HttpPost post = new HttpPost(this.url);
            for (NameValuePair h : this.headers) {
                post.addHeader(h.getName(), h.getValue());
            }
            // An empty list sends the POST with headers only and no body.
            if (!entities.isEmpty()) {
                attachEntities(entities, post);
            }
            executeRequest(post, url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new ServiceCallException(ErrorCodeEnum.URL_IS_INVALID.toString());
        }
    }

    public void sendWithBasicAuth(String userName, String password, ArrayList<HttpEntity> entities) throws ServiceCallException {
        try {
            // The credentials go to the shared client's provider for any host, port and realm, so
            // they are offered when a server issues an authentication challenge.
            AuthScope scope = AuthScope.ANY;
            Credentials credentials = new UsernamePasswordCredentials(userName, password);
            CredentialsProvider credProvider = httpClient.getCredentialsProvider();
            credProvider.setCredentials(scope, credentials);
            // this context is not handed on to the request
            HttpContext httpContext = new BasicHttpContext();
            httpContext.setAttribute("preemptive-auth", new BasicScheme());
            sendRequest(entities);
        } catch (NumberFormatException e) {
            // NumberFormatException is a subclass of IllegalArgumentException, so it must be
            // caught first or the compiler rejects the second catch; both map to URL_IS_INVALID.
            throw new ServiceCallException(ErrorCodeEnum.URL_IS_INVALID.toString());
        } catch (IllegalArgumentException iae) {
            throw new ServiceCallException(ErrorCodeEnum.URL_IS_INVALID.toString());
        }
    }

    /**
     * Each setEntity replaces the previous entity, so the POST carries only the last entity in the
     * list.
     */
    private void attachEntities(List<? extends HttpEntity> entities, HttpPost post) {
        for (HttpEntity entity : entities) {
            post.setEntity(entity);
        }
    }

    private void executeRequest(HttpUriRequest request, String url) throws ServiceCallException {
        try {
            // Execute the request
            HttpResponse response = httpClient.execute(request);
            // The status code is stored before the body is read, so a failed read leaves the new
            // code beside the previous body.
            this.statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            InputStream responseStream = null;
            // If the response does not enclose an entity, there is no need
            // to worry about connection release
            if (entity != null) {
                responseStream = entity.getContent();
                // Reads the whole body into memory; the stream is closed only when this read
                // succeeds.
                byte[] bytes = IOUtils.toByteArray(responseStream);
                this.responseBody = bytes;
                responseStream.close();
            }
        } catch (SocketTimeoutException e) {
            // Both timeout types are subclasses of InterruptedIOException, which is itself an
            // IOException, as is ClientProtocolException, so these catches must stay above the
            // broader ones or the compiler rejects them as unreachable.
            e.printStackTrace();
            throw new ServiceCallException(ErrorCodeEnum.SERVER_CONNECTION_TIMEOUT_EXCEPTION.toString());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new ServiceCallException(ErrorCodeEnum.CLIENT_PROTOCOL_EXCEPTION.toString());
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            throw new ServiceCallException(ErrorCodeEnum.SERVER_CONNECTION_TIMEOUT_EXCEPTION.toString());
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            throw new ServiceCallException(ErrorCodeEnum.INTERRUPTED_IO_EXCEPTION.toString());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ServiceCallException(ErrorCodeEnum.SERVICE_IO_EXCEPTION.toString());
        } catch (Exception e) {
            // Any other failure, runtime exceptions from the client included, becomes
            // SERVICE_UNKNOWN_EXCEPTION; each catch also prints the stack trace.
            e.printStackTrace();
            throw new ServiceCallException(ErrorCodeEnum.SERVICE_UNKNOWN_EXCEPTION.toString());
        } finally {
            // Runs on success and on failure, so after any request the manager is shut down and
            // further requests through this instance fail.
            httpClient.getConnectionManager().shutdown();
        }
    }

}
