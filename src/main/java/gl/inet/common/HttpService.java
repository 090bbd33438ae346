/*
 * Wraps the Apache HTTP client for the app. The GET and POST helpers share one pooled host client
 * with a 20 s connect and read timeout. resolveDns uses a separate client that does not follow
 * redirects, so the redirect target can be read. The string helpers swallow failures and return
 * null, while get2, resolveDns and download throw IOException to the caller. Every getter call
 * reapplies its client's timeouts, so a later getHostHttpClient call undoes the 15 s values that
 * getHostHttpClient2 sets.
 */
package gl.inet.common;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Lazily created singleton with two clients. The host client serves get, get2, get3 and post; the
 * inet client serves resolveDns.
 */
public class HttpService
{
	private static final String TAG = "CustomerHttpClient";

	/**
	 * Built on the first getHostHttpClient call and then kept for the process, shared by every
	 * thread that makes a request.
	 */
	private DefaultHttpClient hostHttpClient;
	/**
	 * Built on the first getInetHttpClient call; only resolveDns uses it.
	 */
	private DefaultHttpClient inetHttpClient;

	/**
	 * In milliseconds: 20 s for the host client and 30 s for the inet client.
	 */
	private final int defaultTimeout = 20 * 1000;
	private final int resolveTimeout = 30 * 1000;

	/**
	 * Used for form encoding, for decoding response bodies without a declared charset, and as the
	 * host client's default content charset.
	 */
	private static final String CHARSET = "UTF-8";

	public static HttpService instance;

	/**
	 * Synchronized, so concurrent first calls still produce a single instance.
	 */
	public static synchronized HttpService getInstance()
	{
		if (instance == null)
		{
			instance = new HttpService();
		}
		return instance;
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private HttpService()
	{
	}

	/**
	 * Values are appended without URL encoding. The raw response is returned, and its entity must
	 * be consumed to free the pooled connection.
	 */
	public HttpResponse get2(String url, NameValuePair... nvps)throws ClientProtocolException, IOException
	{
		StringBuffer p = new StringBuffer();
		p.append(url).append("?");
		for (NameValuePair nvp : nvps)
		{
			// For the usual BasicNameValuePair, toString gives name=value, so pairs a=1 and b=2
			// build url?a=1&b=2& before the last character is cut.
			p.append(nvp.toString()).append("&");
		}
		// Drops the trailing '&', or the '?' when no pairs are given.
		p.setLength(p.length() - 1);
		String randUrl=p.toString();
		HttpGet hg = new HttpGet(randUrl);

		DefaultHttpClient client = getHostHttpClient();
		// The two log lines bracket the blocking execute, so their timestamps show how long the
		// request took.
		Log.e("gl.inet", "get2 read start");
		HttpResponse response = client.execute(hg);
		Log.e("gl.inet", "get2 read stop");
		return response;
	}

	/**
	 * Returns the redirect target, or "" when there is no Location header. This relies on
	 * getInetHttpClient turning redirects off.
	 */
	public String resolveDns(String url)throws ClientProtocolException, IOException
	{
		// The URL is used as given; with redirects off, a 3xx answer comes back as the response
		// itself.
		HttpGet hg = new HttpGet(url);

		final DefaultHttpClient client = getInetHttpClient();
		HttpResponse response = client.execute(hg);
		// Gives the connection back: the client has one, and the next request needs it.
		EntityUtils.consume(response.getEntity());

		Header hd = response.getFirstHeader("Location");
		if (hd != null)
		{
			return hd.getValue();
		}
		return "";
	}
	
	/**
	 * Returns the body on 200, "" on any other status, and null when an exception is thrown.
	 */
	public String get(String url, NameValuePair... nvps)
	{
		try
		{
			StringBuffer p = new StringBuffer();
			p.append(url).append("?");
			for (NameValuePair nvp : nvps)
			{
				p.append(nvp.toString()).append("&");
			}
			p.setLength(p.length() - 1);
			String randUrl=p.toString();
			// Same URL building as get2: pairs a=1 and b=2 give url?a=1&b=2, and with no pairs the
			// '?' is cut and the bare url is requested.
			HttpGet hg = new HttpGet(randUrl);

			DefaultHttpClient client = getHostHttpClient();
			HttpResponse response = client.execute(hg);

			// Only 200 returns the body; any other 2xx status also gives "".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// The body is decoded as UTF-8 only when the response names no charset of its own.
				String strResponse = EntityUtils.toString(
						response.getEntity(), CHARSET);
				return strResponse;
			}
			// Gives the pooled connection back; unread, it would hold it for good.
			EntityUtils.consume(response.getEntity());
			return "";
		} catch (UnsupportedEncodingException e)
		{
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e)
		{
			Log.w(TAG, e.getMessage());
		} catch (IOException e)
		{
		} catch (Exception ignore)
		{

		}
		// Reached after any exception, including a timeout or a missing network; IOException and
		// the catch-all drop it without a log line.
		return null;
	}

	/**
	 * Like get, but parameters are encoded as UTF-8 form values. With no pairs, the URL ends in
	 * '?'.
	 */
	public String get3(String url, NameValuePair... nvps)
	{
		try
		{
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			for (NameValuePair nvp : nvps)
			{
				valuePairs.add(nvp);
			}
			// URLEncodedUtils.format form-encodes names and values and joins them with '&'. For
			// example, the pair ("q", "a b") gives q=a+b.
			String param = URLEncodedUtils.format(valuePairs, CHARSET);
			HttpGet hg = new HttpGet(url + "?" + param);
			DefaultHttpClient client = getHostHttpClient();
			HttpResponse response = client.execute(hg);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String strResponse = EntityUtils.toString(
						response.getEntity(), CHARSET);
				return strResponse;
			}
			// Gives the pooled connection back; unread, it would hold it for good.
			EntityUtils.consume(response.getEntity());
			return "";
		} catch (UnsupportedEncodingException e)
		{
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e)
		{
			Log.w(TAG, e.getMessage());
		} catch (IOException e)
		{
		} catch (Exception ignore)
		{

		}
		return null;
	}

	/**
	 * The pairs are form-encoded as in get3; no credential is sent.
	 */
	public String getWithAuth(int type, String url, NameValuePair... nvps)
	{
		// Choosing get for an empty list avoids the trailing '?' that get3 would add.
		return nvps.length == 0 ? get(url) : get3(url, nvps);
	}

	/**
	 * Writes the body of a 200 answer to destFile; any other status writes nothing and returns false.
	 */
	public boolean download(String url, String destFile) throws IOException
	{
		// Unlike the string helpers, failures here reach the caller, because both execute and the
		// file write throw IOException.
		HttpResponse response = getHostHttpClient().execute(new HttpGet(url));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		{
			EntityUtils.consume(response.getEntity());
			return false;
		}
		// The file is created or truncated only after a 200 answer has arrived. If the write
		// fails, the partly written file stays, and the exception propagates after the stream is
		// closed.
		FileOutputStream out = new FileOutputStream(destFile);
		try
		{
			response.getEntity().writeTo(out);
		} finally
		{
			out.close();
		}
		return true;
	}

	/**
	 * Same as postWithTimeout with the host client's 20 s default read timeout.
	 */
	public String post(String url, NameValuePair... nvps)
	{
		return postWithTimeout(url, defaultTimeout, nvps);
	}

	/**
	 * Sends a UTF-8 form-encoded body and waits timeOut ms for the answer. Returns null for a
	 * non-200 status and for I/O failures. Runtime exceptions are not caught here.
	 */
	public String postWithTimeout(String url, int timeOut, NameValuePair... nvps)
	{
		try
		{
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			for (NameValuePair nvp : nvps)
			{
				valuePairs.add(nvp);
			}

			// The pairs become an application/x-www-form-urlencoded body in UTF-8; an empty list
			// gives an empty body.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					valuePairs, CHARSET);
			HttpPost requst = new HttpPost(url);
			requst.setEntity(formEntity);
			// The request's own timeout: the shared client keeps its 20 s for the other requests.
			requst.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut);

			DefaultHttpClient client = getHostHttpClient();
			HttpResponse response = client.execute(requst);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				Log.d(TAG, response.getStatusLine().toString());
				EntityUtils.consume(response.getEntity());
				return null;
			}
			String strResponse = EntityUtils.toString(response.getEntity(),
					CHARSET);
			return strResponse;
		} catch (UnsupportedEncodingException e)
		{
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e)
		{
			Log.w(TAG, e.getMessage());
		} catch (IOException e)
		{
		}
		return null;
	}


	/**
	 * The timeouts and the redirect setting are reapplied on every call.
	 */
	public synchronized DefaultHttpClient getInetHttpClient()
	{
		// The client's params object is changed in place on every call, so these values also apply
		// to later requests made through a reference obtained earlier.
		if (inetHttpClient == null)
		{
			inetHttpClient = new DefaultHttpClient();
		}
		inetHttpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, resolveTimeout);
		inetHttpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, resolveTimeout);
		// redirects are not followed so that the Location header can be read
		inetHttpClient.getParams().setParameter(
				ClientPNames.HANDLE_REDIRECTS, false);

		return inetHttpClient;
	}

	/**
	 * Returns null if getHostHttpClient has never run. The 15 s timeouts last until the next
	 * getHostHttpClient call resets them.
	 */
	public synchronized DefaultHttpClient getHostHttpClient2()
	{
		 if (hostHttpClient != null)
		 {
			 hostHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
			 hostHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15*1000 );
		 }
		 return hostHttpClient;
	}
	
	/**
	 * A throwaway default client supplies the scheme registry and params, so the shared client
	 * gets a ThreadSafeClientConnManager and can serve several threads. The timeouts are reset to
	 * 20 s on every call, overriding any earlier value.
	 */
	public synchronized DefaultHttpClient getHostHttpClient()
	{
		if (hostHttpClient == null)
		{
			hostHttpClient = new DefaultHttpClient();
			DefaultHttpClient noReuseClient = new DefaultHttpClient();
			ClientConnectionManager connectionManager = noReuseClient.getConnectionManager();
			HttpParams params = noReuseClient.getParams();  
			// Makes UTF-8 the default content charset in the params the new client will use.
			HttpProtocolParams.setContentCharset(params, CHARSET);    
			// The params object passed here is the one the new client keeps, so the timeout
			// settings below are written into it.
			hostHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,    
					connectionManager.getSchemeRegistry()), params); 
		}
		hostHttpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, defaultTimeout);
		hostHttpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, defaultTimeout);

		
		return hostHttpClient;
	}
}
