/*
 * Sends one request to the server over HTTP or HTTPS and stores the reply in the profile's temp
 * response file. invokeURL builds the URL from the profile. It sets JVM-wide trust-store and proxy
 * system properties, sends the parameters either in the query string (GET) or in the body (POST),
 * and replays any cookies saved from an earlier call. getSanitizedResponseFromHTML keeps only the
 * text between the body tags. For retrieve commands it rewrites file and attachment names into
 * local paths. getSessionId reads that temp file back, so it gives a result only after a
 * successful invokeURL.
 */
package com.sydatro.mhx.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MhubConnector {

	/**
	 * Static, so it is shared by every instance; each constructor overwrites it with its own
	 * profile's setting, and the most recently created connector decides POST versus GET for all
	 * of them.
	 */
	private static boolean USE_HTTP_POST = true;

	private URLConnection urlConnection = null;

	/**
	 * Null until the first successful call; after that, these cookies are sent on every later call
	 * by this instance.
	 */
	private String[] cookies = null;

	private Profile _oProfile = null;

	/**
	 * Static, so the trust store property is set at most once per loaded class, even when later
	 * instances use profiles with a different trust store path.
	 */
	private static boolean sslInitCompleted = false;

	public MhubConnector(Profile oProfile) {
		_oProfile = oProfile;
		USE_HTTP_POST = oProfile.isHTTPPostServerConnectionMethod();
		Trace.write("MhubConnector: Obj created");
	}

	/** Connect to server with querystring parameter and get the response
	 *  @param szServerParams - Parameter values 
	 *  @return true  - connection was successfully established
	 **/
	public boolean invokeURL(String szServerParams) throws MhxException {
		String szProtocol = _oProfile.getSecuredURL();
		// A null setting defaults to https; any other value is lowercased and used as the scheme,
		// and only "https" triggers the trust store step.
		szProtocol = szProtocol == null ? "https" : szProtocol.toLowerCase();
		boolean isHttpsProtocol = "https".equalsIgnoreCase(szProtocol);
		String szServerGateway = _oProfile.getServerIP();
		String szServerRegisteredUrl = _oProfile.getURL();
		// Drops a trailing "?" so GET mode adds exactly one, e.g. "/gw?" with "Command=Login"
		// gives "/gw?Command=Login".
		if (szServerRegisteredUrl.endsWith("?"))
			szServerRegisteredUrl = szServerRegisteredUrl.substring(0, szServerRegisteredUrl.length() - 1);
		String szServerResponseFilePath = _oProfile.getTMPServerRespPath();
		String szFullURL = szProtocol + "://" + szServerGateway + szServerRegisteredUrl + (USE_HTTP_POST ? "" : "?" + szServerParams);
		if (isHttpsProtocol && !sslInitCompleted) {
			Console.append("Establishing http(secure) protocol...");
			String szTrustStorePath = _oProfile.getTrustStorePath();
			// The property is rewritten only if it is absent or differs from the profile path;
			// either way the flag below is set so later calls skip this block.
			if (System.getProperties().containsKey("javax.net.ssl.trustStore") && szTrustStorePath.equals(System.getProperty("javax.net.ssl.trustStore"))) {
				Trace.write("MhubConnector: SSL Trust Store already set to :" + szTrustStorePath);
			} else {
				System.setProperty("javax.net.ssl.trustStore", szTrustStorePath);
				Trace.write("MhubConnector: SSL Trust Store set to :" + szTrustStorePath);
			}
			sslInitCompleted = true;
		}
		// Proxy settings are JVM-wide system properties that are set on each call when the profile
		// asks for them and are never cleared here, so other connections in the same JVM also see
		// them.
		if (_oProfile.getProxySetting()) {
			System.getProperties().put("proxySet", Boolean.TRUE.toString());
			if (isHttpsProtocol) {
				System.setProperty("https.proxyHost", _oProfile.getProxyHost());
				System.setProperty("https.proxyPort", _oProfile.getProxyPort());
				Trace.write("MhubConnector: Set to connect via https proxy - " + _oProfile.getProxyHost() + ":" + _oProfile.getProxyPort());
			} else {
				System.setProperty("http.proxyHost", _oProfile.getProxyHost());
				System.setProperty("http.proxyPort", _oProfile.getProxyPort());
				Trace.write("MhubConnector: Set to connect via http proxy - " + _oProfile.getProxyHost() + ":" + _oProfile.getProxyPort());
			}
		}
		PrintStream dsServerResponse = null;
		try {
			// Creates or truncates the response file before connecting; if that fails, no request
			// is sent and code 14 is raised.
			dsServerResponse = new PrintStream(new FileOutputStream(szServerResponseFilePath));
			Trace.write("MhubConnector: will be writing responses to the temp file " + szServerResponseFilePath);
		} catch (IOException e) {
			throw new MhxException(14, "file:" + szServerResponseFilePath);
		}
		try {
			URL oURL = new URL(szFullURL);
			URLConnection oURLConnection = oURL.openConnection();
			// doOutput must be true before getOutputStream is called, because an HTTP connection
			// rejects output otherwise.
			if (USE_HTTP_POST)
				oURLConnection.setDoOutput(true);
			Trace.write("MhubConnector: " + new Date() + " Connecting to " + displayURL(oURLConnection.getURL().toString()));
			oURLConnection.setDoInput(true);
			oURLConnection.setUseCaches(false);
			if (oURLConnection instanceof HttpsURLConnection) {
				Trace.write("MhubConnector: Got https connection");
			}
			// Request properties such as Cookie must be set before getOutputStream or
			// getInputStream opens the connection.
			if (cookies != null)
				setCookie(oURLConnection, cookies);
			Console.append("Connecting to M-Hub. Please wait.. " + new Date());
			if (USE_HTTP_POST) {
				// The writer uses the platform default charset for the encoded parameter text.
				OutputStreamWriter dsServerOutput = new OutputStreamWriter(oURLConnection.getOutputStream());
				dsServerOutput.write(MHAccessTextFilter.encodeValue(szServerParams));
				Trace.write("MhubConnector: Wrote POST params - " + displayURL(szServerParams));
				dsServerOutput.flush();
				// Closing the writer finishes the body before getInputStream reads the reply.
				dsServerOutput.close();
			}
			BufferedReader dsServerInput = new BufferedReader(new InputStreamReader(oURLConnection.getInputStream()));
			// The retrieve check is a plain substring test on the raw parameters, so any parameter
			// text containing "Command=Retrieve" turns on path rewriting.
			boolean isRetrieveCommandResponse = (szServerParams.indexOf("Command=Retrieve") >= 0);
			Console.append("Processing M-Hub response. " + new Date());
			String parsedResponseBuffer = getSanitizedResponseFromHTML(dsServerInput, isRetrieveCommandResponse);

			dsServerInput.close();
			// The file is written only after parsing succeeds; on a failure it stays as truncated
			// at open time.
			dsServerResponse.print(parsedResponseBuffer);
			dsServerResponse.close();

			//Get the server cookies,if cookies is to be used..
			if (cookies == null)
				cookies = getCookie(oURLConnection);

			Console.append("Finished calling M-Hub successfully. " + new Date());
			Trace.write("MhubConnector: Finished invoke URL successfully " + new Date());
			return true;
		} catch (MalformedURLException ex) {
			// A bad URL maps to code 17 with passwords masked. IO failures map to code 10, and so
			// does any other Throwable, including an MhxException thrown by the parser, because
			// MhxException is not an IOException.
			Trace.write("MhubConnector: " + ex.getClass().getName());
			throw new MhxException(17, "url:" + displayURL(szFullURL));
		} catch (IOException ex) {
			Trace.write("MhubConnector: " + ex.getClass().getName());
			throw new MhxException(10);
		} catch (Throwable e) {
			e.printStackTrace();
			Trace.write("MhubConnector: " + e.getClass().getName());
			throw new MhxException(10);
		}
	}

	/**
	 * Parses the server response from the complete HTML page and returns the response lines only 
	 */
	protected String getSanitizedResponseFromHTML(BufferedReader serverResponseReader, boolean isRetrieveResponse) throws MhxException {
		// The first buffer holds the whole raw page with line separators; the second collects the
		// output lines.
		StringBuffer sanitizedResponseBuffer = new StringBuffer();
		StringBuffer parsedResponseBuffer = new StringBuffer();
		String NEWLINE = System.getProperty("line.separator");
		String responseLine = null;
		String retrieveFolderPath = null;
		// If the profile's retrieve path is a directory it is used as is; otherwise its parent is
		// used, e.g. "/in/data.txt" gives "/in".
		if (isRetrieveResponse) {
			File retrieveFile = new File(_oProfile.getRetrievFilePath());
			if (retrieveFile.isDirectory()) {
				retrieveFolderPath = retrieveFile.getPath();
			} else {
				retrieveFolderPath = retrieveFile.getParent();
			}
		}
		try {
			while ((responseLine = serverResponseReader.readLine()) != null) {
				sanitizedResponseBuffer.append(responseLine).append(NEWLINE);
			}
			// The tags must be exactly lowercase "<body>" and "</body>"; if "</body>" is missing,
			// substring throws StringIndexOutOfBoundsException, which invokeURL reports as code
			// 10.
			int startIndex = sanitizedResponseBuffer.indexOf("<body>");
			int endIndex = sanitizedResponseBuffer.indexOf("</body>");
			String responseLines = sanitizedResponseBuffer.substring(startIndex + ("<body>".length()), endIndex);
			// StringTokenizer treats each character of the separator as a delimiter and skips
			// empty tokens, so blank lines are dropped from the output.
			StringTokenizer responseLineTokens = new StringTokenizer(responseLines, NEWLINE);
			while (responseLineTokens.hasMoreTokens()) {
				responseLine = responseLineTokens.nextToken();
				if (isRetrieveResponse) {
					// Only successful retrieve lines are rewritten; other retrieve lines pass
					// through unchanged.
					boolean isRetrieveSuccessful = responseLine.indexOf("requestStatus=0") >= 0;
					if (isRetrieveSuccessful) { //add retrieve folder path to each retrieve filename
						int pathParamStartIndex = responseLine.indexOf("path=");
						// The path value runs from "path=" to the next "|".
						int pathParamEndIndex = responseLine.indexOf("|", pathParamStartIndex);
						int len = "path=".length();
						String retrieveFileName = responseLine.substring(pathParamStartIndex + len, pathParamEndIndex);
						Trace.write("MhubConnecter: processing path - " + retrieveFileName);
						// A value starting with "null" leaves just the folder plus separator; a
						// name containing "@" after its first character is cut there, e.g.
						// "a.edi@7" with folder "/in" gives "/in/a.edi".
						if (retrieveFileName.startsWith("null")) {
							retrieveFileName = "";
						} else if (retrieveFileName.indexOf("@") > 0) {
							retrieveFileName = retrieveFileName.substring(0, retrieveFileName.indexOf("@"));
						}
						String localRetrieveFilePath = retrieveFolderPath + File.separator + retrieveFileName;
						// The value is replaced in place, e.g. "requestStatus=0|path=a.edi|x"
						// becomes "requestStatus=0|path=/in/a.edi|x".
						responseLine = responseLine.substring(0, pathParamStartIndex) + "path=" + localRetrieveFilePath + responseLine.substring(pathParamEndIndex);
						//add retrieve folder path to each attachment filename
						pathParamStartIndex = responseLine.indexOf("attachmentFiles=");
						pathParamEndIndex = responseLine.indexOf("|", pathParamStartIndex);
						String attachments = responseLine.substring(pathParamStartIndex + "attachmentFiles=".length(), pathParamEndIndex);
						// A "null" attachment list cuts the line at "attachmentFiles=", which
						// drops that parameter and everything after it.
						if (attachments.startsWith("null")) {
							//remove the attachment response params from responseline
							responseLine = responseLine.substring(0, pathParamStartIndex);
						} else {
							//do not add attachment folder path to the Attachment zip file name
							String attachmentZipFileName = attachments.substring(0, attachments.indexOf("["));
							// The value has the form zipName[f1,f2], e.g. "z1[a.txt,b.txt]" with
							// folder "/in" gives
							// "/in/z1.attachments/a.txt,/in/z1.attachments/b.txt"; the zip name
							// itself is not kept.
							attachments = attachments.substring(attachments.indexOf("[") + 1, attachments.lastIndexOf("]"));
							StringTokenizer infotokens = new StringTokenizer(attachments, ",");
							StringBuffer localAttachmentFilePaths = new StringBuffer();
							while (infotokens.hasMoreTokens()) {
								String attachmentFileName = infotokens.nextToken();
								String localAttachmentFilePath = retrieveFolderPath + File.separator + attachmentZipFileName + ".attachments" + File.separator + attachmentFileName;
								// A comma goes only between entries, never before the first one.
								if (localAttachmentFilePaths.length() > 0)
									localAttachmentFilePaths.append(",");
								localAttachmentFilePaths.append(localAttachmentFilePath);
							}
							responseLine = responseLine.substring(0, pathParamStartIndex) + "attachmentFiles=" + localAttachmentFilePaths.toString() + responseLine.substring(pathParamEndIndex);
							//in the case of retrieve command, payload name is not required in the response.
							int payLoadNameStartIndex = responseLine.indexOf("|payLoadName=");
							if (payLoadNameStartIndex >= 0) {
								int payLoadNameEndIndex = responseLine.indexOf("|", payLoadNameStartIndex);
								if (payLoadNameEndIndex > payLoadNameStartIndex)
									responseLine = responseLine.substring(0, payLoadNameStartIndex) + responseLine.substring(payLoadNameEndIndex);
								else
									responseLine = responseLine.substring(0, payLoadNameStartIndex);
							}
						}
					}
				} else {
					//Remove the last "|" if it exists
					if (responseLine.endsWith("|")) {
						// Removes one trailing "|", e.g. "requestStatus=0|sessionId=S1|" becomes
						// "requestStatus=0|sessionId=S1".
						responseLine = responseLine.substring(0, (responseLine.lastIndexOf('|')));
					}
					Trace.write("MhubConnector:This line written to resp file: " + responseLine);
				}
				parsedResponseBuffer.append(responseLine).append(NEWLINE);
			}
		} catch (IOException iex) {
			Trace.write("MhubConnector: Exception in reading from server : " + iex.getClass().getName() + " message:" + iex.getMessage());
			// Read errors become code 14 rather than the code 10 used for connection errors.
			throw new MhxException(14, "reading from server message" + iex.getMessage());
		}
		return parsedResponseBuffer.toString();
	}

	private String[] getCookie(URLConnection oURLConnection) {
		String[] cookies = null;
		Trace.write("MhubConnector: Inside getCookie()");
		int headerFieldIndex = 0;
		// Walks the header indices until getHeaderField returns null. Index 0 of an HTTP reply is
		// the status line, whose key is null, so it is skipped by the name check.
		String headerFieldValue = oURLConnection.getHeaderField(headerFieldIndex);
		List cookieValues = new ArrayList();
		while (headerFieldValue != null) {
			String headerFieldName = oURLConnection.getHeaderFieldKey(headerFieldIndex);
			if (headerFieldName != null && headerFieldName.equalsIgnoreCase("Set-Cookie")) {
				// Cookie attributes are dropped, e.g. "ID=abc; Path=/" keeps "ID=abc".
				int index = headerFieldValue.indexOf(";");
				if (index > -1)
					headerFieldValue = headerFieldValue.substring(0, index);
				cookieValues.add(headerFieldValue);
			}
			headerFieldIndex++;
			headerFieldValue = oURLConnection.getHeaderField(headerFieldIndex);
		}
		// The result is never null; with no Set-Cookie headers it is an empty array, which still
		// stops invokeURL from collecting cookies on later calls.
		cookies = new String[cookieValues.size()];
		cookies = (String[]) cookieValues.toArray(new String[0]);
		Trace.write("MhubConnector: Leaving getCookie()");
		return cookies;
	}

	private void setCookie(URLConnection oURLConnection, String[] cookies) {
		if (cookies != null) {
			Trace.write("MhubConnector: Setting cookies");
			for (int i = 0; i < cookies.length; i++) {
				// Builds one Cookie header by appending to the value set so far, e.g.
				// ["a=1","b=2"] gives "a=1; b=2".
				String cookie = i == 0 ? cookies[i] : oURLConnection.getRequestProperty("Cookie") + "; " + cookies[i];
				oURLConnection.setRequestProperty("Cookie", cookie);
			}
		}
	}

	/**
	 * Logs the host and session, then returns whatever the default verifier decides, so the
	 * outcome is unchanged.
	 */
	static class TracingHostnameVerifier implements HostnameVerifier {
		public boolean verify(String urlHostname, SSLSession session) {
			Trace.write("MhubConnector: Verify urlHostname=" + urlHostname);
			Trace.write("MhubConnector: Verify session=" + session);
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostname, session);
		}
	}

	/**
	 * Masks the values of the "&Password=" and "&NewPassword=" parameters, only the first
	 * occurrence of each; a string with neither is returned as is.
	 */
	private String displayURL(String urlStr) {
		String password1 = "&Password=";
		String password2 = "&NewPassword=";
		if (urlStr.indexOf(password1) == -1 && urlStr.indexOf(password2) == -1)
			return urlStr;
		String maskedUrl = urlStr;
		if (urlStr.indexOf(password1) != -1) {
			maskedUrl = replaceWithStars(urlStr, password1);
		}
		if (maskedUrl.indexOf(password2) != -1) {
			maskedUrl = replaceWithStars(maskedUrl, password2);
		}
		return maskedUrl;
	}

	private String replaceWithStars(String urlStr, String password) {
		// The value ends at the next "&" or at the end of the string. Each character is replaced
		// by "*", e.g. "&Password=abc&x=1" gives "&Password=***&x=1", which keeps the length.
		int start = urlStr.indexOf(password);
		int end = urlStr.indexOf("&", start + password.length());
		if (end == -1) { //Password is last parameter 
			end = urlStr.length();
		}
		int value_length = (end - start - password.length());
		StringBuffer strBuf = new StringBuffer(urlStr);
		StringBuffer replStrBuf = new StringBuffer(password);
		for (int i = 0; i < value_length; i++) {
			replStrBuf.append("*");
		}
		strBuf.replace(start, end, replStrBuf.toString());
		return strBuf.toString();
	}

	public URLConnection getServerConnection() {
		return urlConnection;
	}

	/**
	 * Null before any successful invokeURL on this instance.
	 */
	public String[] getServerCookies() {
		return cookies;
	}

	/**
	 * Reads only the first line of the temp response file and returns the text after "sessionId="
	 * up to the next "|" or the line end. For example, "requestStatus=0|sessionId=S1|u=2" gives
	 * "S1". It returns null for an empty file or a line without the key. A missing file raises 15,
	 * other read errors raise 14.
	 */
	public String getSessionId() throws MhxException {
		try {
			BufferedReader oBufferedReader = new BufferedReader(new FileReader(_oProfile.getTMPServerRespPath()));
			String firstline = oBufferedReader.readLine();
			String id = null;
			if (firstline != null) {
				int index = firstline.indexOf("sessionId=");
				int len = "sessionId=".length();
				if (index != -1) {
					int index1 = firstline.indexOf("|", index + 1);
					if (index1 != -1) {
						id = firstline.substring(index + len, index1);
					} else {
						id = firstline.substring(index + len);
					}
					Trace.write("MhubConnector:sessionId:" + id);
				}
			}
			oBufferedReader.close();
			return id;
		} catch (FileNotFoundException e) {
			Trace.write("MhubConnector: " + e.getClass().getName() + " message:" + e.getMessage());
			MhxException ex = new MhxException(15, "file:" + _oProfile.getTMPServerRespPath());
			throw ex;
		} catch (IOException ioe) {
			Trace.write("MhubConnector: " + ioe.getMessage());
			throw new MhxException(14, "file:" + _oProfile.getTMPServerRespPath());
		}
	}
}
