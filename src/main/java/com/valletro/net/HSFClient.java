package com.valletro.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Provides utility to access data from the internet via HTTP protocol.
 */
public class HSFClient {
	/**
	 * Token for HTTP requests
	 */
	private static final String HTTP_REQ_TOKEN = "YOUR_HTTP_REQ_TOKEN";
	/**
	 * Debug mode
	 */
	private static final boolean DEBUG = false;
	/**
	 * Timeout of HTTP Request.
	 */
	private static int TIMEOUT = 5000;
	/**
	 * Default Language encoding
	 */
	private static final String DEFAULT_LANG_ENCODING = "Cp1252";

	/**
	 * Since this class is utility class, it is unnecessary to instantiate it.
	 */
	private HSFClient() {
	}

	/**
	 * Gets data from the server by HTTP
	 * With Default Language Encoding Setting
	 * @param sURL the URL to be accessed
	 * @return A String data from server.
	 */
	public static String getHTTPData(String sURL) {
		// Keeps the connection alive and decodes the body as Cp1252.
		return getHTTPData(sURL, true, DEFAULT_LANG_ENCODING);
	}
	
	/**
	 * Gets data from the server by HTTP
	 * With Default Language Encoding Setting
	 * @param sURL the URL to be accessed
	 * @param shouldConnKeepAlive the keep alive option
	 * 
	 * @return A String data from server.
	 */
	public static String getHTTPData(String sURL, boolean shouldConnKeepAlive) {
		return getHTTPData(sURL, shouldConnKeepAlive, DEFAULT_LANG_ENCODING);
	}

	/**
	 * Gets data from the server by HTTP
	 * 
	 * @param sURL the URL to be accessed
	 * @param shouldConnKeepAlive the keep alive option
	 * 
	 * @return A String data from server.
	 */
	public static String getHTTPData(String sURL, boolean shouldConnKeepAlive, String sLangEncoding) {
		try {
			final HttpURLConnection con = (HttpURLConnection) new URL(sURL).openConnection();
			try {
			String sOutput = "";
			boolean isUsingProxy = false;
			con.setDefaultUseCaches(false);
			con.setDoInput(true);
			// TIMEOUT bounds only the connect phase, since no read timeout is set here.
			con.setConnectTimeout(TIMEOUT);
			con.setRequestProperty("Accept-Encoding", "gzip");
			con.getRequestProperties();
			
			// A close header is sent only when keep-alive is off. If the socksProxySet or proxySet
			// system property is "true", the header is Proxy-Connection instead of Connection.
			if (!shouldConnKeepAlive) {
				if (System.getProperty("socksProxySet") != null && System.getProperty("socksProxySet").equals("true")) {
					isUsingProxy = true;
				} else if (System.getProperty("proxySet") != null && System.getProperty("proxySet").equals("true")) {
					isUsingProxy = true;
				}
				if (isUsingProxy) {					
					con.setRequestProperty("Proxy-Connection","close");
				} else {
					con.setRequestProperty("Connection","close");
				}
			}			
			con.connect();
			// Gets gzip data

			String sEncoding = con.getHeaderField("Content-Encoding");
			// Only an exact "gzip" value is decompressed. Any other value, or none, is read as
			// text in sLangEncoding.
			if (sEncoding != null && sEncoding.equals("gzip")) {
				InputStream is = con.getInputStream();				
				GZIPInputStream gz = new GZIPInputStream(is, 20000);
				try {
				StringBuffer buf = new StringBuffer(20000);
				final InputStreamReader gzReader = new InputStreamReader(gz, sLangEncoding);
				int c;
				// The decompressed bytes are decoded as text in sLangEncoding.
				while((c = gzReader.read()) != -1) {
					buf.append((char) c);		
				}
				sOutput = buf.toString();
				} finally {
					gz.close();
				}
				// Gets uncompressed data
			} else {				
				final BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(),sLangEncoding));			
				try {
				final StringBuilder sBuilder = new StringBuilder("");
				String sTemp;
				int i = 0;
				// Lines are joined with '\n' and get no trailing newline, so "a\r\nb\r\n" becomes
				// "a\nb". An empty body gives "".
				while ((sTemp = reader.readLine()) != null) {
					if (i > 0) {
						sBuilder.append('\n');
					}
					sBuilder.append(sTemp);
					i++;
				}

				sOutput = sBuilder.toString();
				} finally {
					reader.close();
				}
			}

			return sOutput;
			} finally {
				con.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Post data to server by HTTP method.
	 * 
	 * @param sURL The URL to be accessed.
	 * @param sParam The parameters that are passed to the server.
	 * @return The text from server response.
	 * @throws IOException
	 */
	public static String postHTTPData(String sURL, String sParam)
			throws IOException {

		final URL url = new URL(sURL);
		final HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDefaultUseCaches(false);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setConnectTimeout(TIMEOUT);

		final PrintWriter writer = new PrintWriter(new BufferedWriter(
				new OutputStreamWriter(con.getOutputStream())), true);

		// println appends the line separator, and with auto-flush on it pushes the parameters out
		// before the response is read.
		writer.println(sParam);
		writer.close();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(
				con.getInputStream()), 50000);

		try {
			// Only the first response line is returned. An empty body gives null.
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

	/**
	 * Gets binary data from the server by HTTP and saves it as a file at
	 * sLocalPath.
	 * 
	 * 
	 * @param sURL the URL to be accessed
	 * @param sLocalPath The path of the downloaded file.
	 * 
	 * @return 	true if success, false if not
	 */
	public static boolean getBinaryData(String sURL, String sLocalPath) {
		try {
			boolean result = true;
			final URL url = new URL(sURL);
			final HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setDefaultUseCaches(false);
			conn.setDoInput(true);
			conn.setConnectTimeout(TIMEOUT);

			try (BufferedInputStream bin = new BufferedInputStream(conn
					.getInputStream(), 50000);
					BufferedOutputStream bout = new BufferedOutputStream(
							new FileOutputStream(sLocalPath))) {
				int s;
				// Copies byte by byte until end of stream.
				while ((s = bin.read()) >= 0) {
					bout.write(s);
				}

				bout.flush();
			}
			return result;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Gets the value of timeout.
	 * 
	 * @return The current timeout in msec.
	 */
	public static int getTimeout() {
		return TIMEOUT;
	}

	/**
	 * Sets the timeout of HTTP.
	 * 
	 * @param iTimeout
	 *            The timeout in msec.
	 */
	public static void setTimeout(int iTimeout) {
		// This value is static and shared by every later request in the process. setConnectTimeout
		// treats 0 as no limit and throws IllegalArgumentException for a negative value.
		TIMEOUT = iTimeout;
	}	
}
