/*
 * Wraps HttpURLConnection for GET and form-encoded POST requests and returns the response body as
 * a UTF-8 string. Both paths get timeouts and redirect following from connect, then go through
 * readBody, which reads the whole stream and disconnects in a finally block. executeHttpPost
 * encodes the pairs before opening the connection, so the exact byte length can be declared.
 */
package utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Plain HTTP calls for the JSON services; bodies are read and sent as UTF-8.
 */
public class CustomHttpClient
{
	/**
	 * Used as both the connect and the read timeout, in milliseconds (30 s).
	 */
	public static final int HTTP_TIMEOUT = 30 * 1000;

	public static String executeHttpGet(String url) throws Exception
	{
		return readBody(open(url, HTTP_TIMEOUT));
	}

	/** POSTs params as application/x-www-form-urlencoded. */
	public static String executeHttpPost(String url, ArrayList<NameValuePair> params) throws Exception
	{
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params)
		{
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			// A null value sends only the name: pairs (a,1) and (b,null) encode as a=1&b, and
			// URLEncoder turns spaces into +.
			if (pair.getValue() != null)
				form.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		byte[] data = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = connect(new URL(url), HTTP_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// Fixed-length streaming needs the exact byte count, which is why the form is turned into
		// bytes first.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream os = conn.getOutputStream();
		try
		{
			os.write(data);
		}
		finally
		{
			os.close();
		}
		return readBody(conn);
	}

	/** GET connection. */
	static HttpURLConnection open(String url, int timeout) throws IOException
	{
		return connect(new URL(url), timeout);
	}

	private static HttpURLConnection connect(URL url, int timeout) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setInstanceFollowRedirects(true);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException
	{
		try
		{
			// getInputStream throws for error statuses, so callers get an exception instead of an
			// error body; the finally block still disconnects.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Utils.CopyStream(is, bos);
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		}
		finally
		{
			conn.disconnect();
		}
	}
}
