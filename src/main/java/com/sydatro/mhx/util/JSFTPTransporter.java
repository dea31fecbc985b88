package com.sydatro.mhx.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.swing.ProgressMonitor;

/**
 * A JSch implementation of the {@link Transporter} interface
 */
public class JSFTPTransporter implements Transporter {

	/** A wrapper over {@link DateFormat} to format date for logging */
	private static final DateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

	/** Used instead of \n when formatting a log record */
	private static final String NEWLINE = System.getProperty("line.separator");

	/** proxy host to be used for connecting */
	private String proxyHost = null;

	/** proxy port to be used for connecting */
	private int proxyPort = -1;

	/** Proxy user name to be used for authenticating with the proxy server */
	private String proxyUserName = null;

	/** Password for the proxy user name */
	private String proxyUserPassword = null;

	/** The local host address reported in the log */
	private String localAddress = "unknown";

	/** Holds content of the last error occurred while interacting with the host */
	private String lastError = new String();

	/** Flag indicating whether to show progress GUI */
	private boolean showProgressGUI = false;

	/** Flag indicating whether to enable recursive copy */
	private boolean copyRecursive = false;

	/** Flag indicating whether to enable verbose messages */
	private boolean verbose = false;

	/** Flag indicating whether to enable tracing */
	private boolean trace = false;

	/** Flag indicating whether to log host info during file transfer */
	private boolean logHostInfo = false;

	/** Flag indicating whether to enable compression of file during transfer */
	private boolean compressTransfer = false;

	/** A logger instance for this {@link Transporter} implementation */
	private static Logger logger = Logger.getLogger(JSFTPTransporter.class.getName());

	/** Flag indicating whether logger has been set to log to a custom file */
	private static boolean isLogFileSet = false;

	/** Flag indicating whether the file transfer is cancelled */
	private boolean isTransferCancelled = false;

	/**
	 * @see com.sydatro.mhx.util.Transporter#getKey(java.lang.String, java.lang.String, boolean, com.sydatro.mhx.util.Profile,
	 *      java.lang.String, java.net.URLConnection, java.lang.String[])
	 */
	@Override
	public String getKey(String workingFolder, String userId, boolean verbose, Profile profile,
			String applicationServerName, URLConnection urlConnection, String[] cookies) throws MhxException {
		String keyFilePathName = MHAccessTextFilter.encodeValue(workingFolder) + File.separator + userId + "."
				+ "key";
		Trace.write("JSFTPTransporter: verbose " + verbose);
		Trace.write("JSFTPTransporter: serverIP " + applicationServerName);

		Trace.write("JSFTPTransporter: FSUser " + userId);
		Trace.write("JSFTPTransporter: keyFilePathName " + keyFilePathName);
		if (verbose) {
			System.out.println("JSFTPTransporter: GETKEY method invoked!!");
			System.out.println("keyFilePathName: " + keyFilePathName);
		}

		File keyFile = new File(MHAccessTextFilter.encodeValue(keyFilePathName));

		// The key is downloaded only when the file is missing or empty. An existing non-empty key
		// file is reused without contacting the server.
		if (keyFile.isFile() == false || keyFile.length() == 0) {

			String command = "Command=getRTkey";

			String keyInXML = invokeURL(profile, command, cookies);

			if (verbose) {
				System.out.println("key retrieved: " + keyInXML);
			}

			String encodedKeyData = stripTags(keyInXML, "RSAKEY");
			Trace.write("JSFTPTransporter: Encoded key data " + (encodedKeyData != null ? "received" : "missing"));
			if (verbose) {
				System.out.println("key w/o XML tag: " + encodedKeyData);
			}

			BASE64Decoder base64Decoder = new BASE64Decoder();

			byte[] decodedBytes = base64Decoder.decodeBuffer(encodedKeyData);
			Trace.write("JSFTPTransporter:DecodedBuf " + decodedBytes);
			if (verbose) {
				System.out.println("decoded key is: " + decodedBytes);
			}
			FileOutputStream keyFileOutputStream = null;

			// A failure to open, write or close the key file is printed and makes the method
			// return null rather than throw. A return from the finally block takes precedence over
			// the one in the write catch.
			try {
				keyFileOutputStream = new FileOutputStream(keyFilePathName);
			} catch (IOException ioe) {
				System.out.println(ioe);
				return null;
			}

			try {
				try {
					keyFileOutputStream.write(decodedBytes);
				} catch (IOException ioe) {
					System.out.println(ioe);
					return null;
				}
			} finally {
				try {
					keyFileOutputStream.close();
				} catch (IOException ioe) {
					System.out.println(ioe);
					return null;
				}
			}

			if (verbose) {
				System.out.println("Written decoded key into: " + keyFilePathName);
			}
			// A file written with zero bytes is reported as MhxException 41 rather than returned
			// as a usable key.
			if (keyFile.exists() && keyFile.length() == 0) {
				Trace.write("MHAccess: Downloaded keyfile is empty");
				MhxException keyFileDownloadError = new MhxException(41, "file:" + keyFilePathName);
				throw keyFileDownloadError;
			}

			String os = System.getProperty("os.name");
			// The file is made readable only by its owner (mode 400), and only on SunOS and AIX.
			// The exec call does not wait for chmod to finish.
			if (os.equalsIgnoreCase("SunOS") || os.equalsIgnoreCase("AIX")) {

				try {

					Runtime.getRuntime().exec(new String[] { "chmod", "400", keyFilePathName });
				} catch (IOException e) {
					Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
					MhxException fileModeChangeError = new MhxException(14, "while changing mode of file:"
							+ keyFilePathName);
					throw fileModeChangeError;
				}
			}

			// log it to the log files
			Trace.write("JSFTPTransporter: Downloaded RSA key file for SFTP Server to : " + keyFilePathName);

			// Update the key file path in the profile
			profile.setFileServerAuthenticationKeyFile(keyFilePathName);

			return keyFilePathName;
		} else {

			// log it to the log files
			Trace.write("JSFTPTransporter: SFTP Server key file : " + keyFilePathName);

			Trace.write("JSFTPTransporter: SFTP key file is existing, hence not downloaded");

			// Update the key file path in the profile
			profile.setFileServerAuthenticationKeyFile(keyFilePathName);

			return keyFilePathName;
		}

	}

	/**
	 * @see com.sydatro.mhx.util.Transporter#getParams(java.lang.String, java.lang.String, boolean, com.sydatro.mhx.util.Profile,
	 *      java.lang.String, java.net.URLConnection, java.lang.String[])
	 */
	@Override
	public void getParams(String workingFolder, String userId, boolean verbose, Profile profile, String appServer,
			URLConnection urlConnection, String[] cookies) throws MhxException {

		Trace.write("JSFTPTransporter: verbose in getparams " + verbose);
		Trace.write("JSFTPTransporter: serverIP in getparams " + appServer);

		Trace.write("JSFTPTransporter: Before getting param info from server");
		Trace.write("JSFTPTransporter: *************************************");

		MhxIni mhxIni = MhxIni.getInst();
		boolean userconfig = mhxIni.getUserConfig();

		String responseXMLData = invokeURL(profile, "Command=getParam", cookies);

		if (verbose) {
			System.out.println("data retrieved in get params: " + responseXMLData);
		}

		String fsuserid = stripTags(responseXMLData, "FSUSERID");
		String fsuserhome = stripTags(responseXMLData, "FSUSERHOME");
		String fsupload = stripTags(responseXMLData, "FSUPLOAD");
		String fsdownload = stripTags(responseXMLData, "FSDOWNLOAD");
		String fshostname = stripTags(responseXMLData, "FSHOSTNAME");
		String fshostport = stripTags(responseXMLData, "FSHOSTPORT");
		String privateKey = stripTags(responseXMLData, "RSAKEY");

		Trace.write("JSFTPTransporter: fsuserid in getParams ::" + fsuserid);
		Trace.write("JSFTPTransporter: fsuserhome in getParams ::" + fsuserhome);
		Trace.write("JSFTPTransporter: fsupload in getParams ::" + fsupload);
		Trace.write("JSFTPTransporter: fsdownload in getParams::" + fsdownload);
		Trace.write("JSFTPTransporter: key in getParams::" + (privateKey != null ? "received" : "missing"));

		// Set the retrieved information to the profile object
		profile.setFileSureUserId(fsuserid);
		profile.setFileServerHomeDir(fsuserhome);
		profile.setFileServerUploadDir(fsupload);
		profile.setFileServerDownloadDir(fsdownload);

		// When the user configuration is on, host and port from the server are ignored. Null
		// values leave the profile's current settings unchanged.
		if (!userconfig) {
			Trace.write("JSFTPTransporter: fshostname in getParams ::" + fshostname);
			Trace.write("JSFTPTransporter: fshostport in getParams::" + fshostport);
			// set the retrieved information to the profile object
			if (fshostname != null) {
				profile.setFileServerHostName(fshostname);
			}
			if (fshostport != null) {
				profile.setFileServerHostPort(fshostport);
			}
		}

		// The key text is stored even if null. Decoding below only feeds the trace and verbose
		// output.
		profile.setKeyVal(privateKey);

		if (verbose) {
			System.out.println("key w/o XML tag: " + privateKey);
		}

		BASE64Decoder base64Decoder = new BASE64Decoder();

		byte[] decodedBytes = null;
		decodedBytes = base64Decoder.decodeBuffer(privateKey);
		Trace.write("JSFTPTransporter:DecodedBuf " + decodedBytes);
		if (verbose) {
			System.out.println("decoded key is: " + decodedBytes);
		}

	}

	/**
	 * @see com.sydatro.mhx.util.Transporter#getTransporterVersion()
	 */
	@Override
	public String getTransporterVersion() {
		return "1.0";
	}

	/**
	 * @see com.sydatro.mhx.util.Transporter#setBinary(boolean)
	 */
	@Override
	public void setBinary(boolean b) {
		// do nothing, sftp is always binary
	}

	/**
	 * @see com.sydatro.mhx.util.Transporter#setParam(boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	@Override
	public void setParam(boolean copyDirRecursive, boolean showVerboseMessages, boolean showGUI, boolean showHostInfo,
			boolean compress, boolean showTrace) {
		copyRecursive = copyDirRecursive;
		verbose = showVerboseMessages;
		showProgressGUI = showGUI;
		if (!showVerboseMessages) {
			// The progress GUI can only be on when verbose messages are also on.
			showProgressGUI = false; // Progress GUI is shown only in verbose mode
		}
		trace = showTrace;
		logHostInfo = showHostInfo;
		compressTransfer = compress;

		// Compression is always disabled
		compressTransfer = false;
	}

	/**
	 * @see com.sydatro.mhx.util.Transporter#setProfile(com.sydatro.mhx.util.Profile)
	 */
	@Override
	public void setProfile(Profile profile) {
		// This clears the previous error so that getCommsResult only reports failures for this
		// profile.
		lastError = new String();

		// Check whether to use a proxy to connect
		if (profile.getProxySetting()) {
			proxyHost = profile.getProxyHost();
			String proxyPortValue = profile.getProxyPort();
			// NumberFormatException if the profile's proxy port is not numeric. The proxy fields
			// are assigned only when the proxy setting is on.
			proxyPort = Integer.parseInt(proxyPortValue);
			Trace.write("JSFTPTransporter: requested to use proxy setting - " + proxyHost + ":" + proxyPort);

			proxyUserName = profile.getProxyUsername();
			proxyUserPassword = profile.getProxyPassword();
		}

		// Set logging only once
		if (!isLogFileSet) {

			String logFilePath = profile.getWorkingDir() + File.separator + "filetransfer.log";

			// 10 * 1024 * 1024 = 10,485,760 bytes. With a file count of 1 and append set to true,
			// a single log file is reused across runs.
			int maxFileSize = 10 * 1024 * 1024;
			int maxNoOfLogFiles = 1;

			try {
				Formatter logFormatter = new Formatter() {
					@Override
					public String format(LogRecord record) {
						String loggerName = record.getLoggerName();
						if (loggerName == null) {
							loggerName = "root";
						}
						StringBuffer output = new StringBuffer().append(LOG_DATE_FORMAT.format(new Date(record
								.getMillis()))).append(loggerName).append(" [").append(record.getLevel()).append("]: ")
								.append(record.getMessage()).append(NEWLINE);
						if (record.getThrown() != null) {
							Throwable exception = record.getThrown();
							StringWriter exceptionWriter = new StringWriter();
							PrintWriter exceptionPrinter = new PrintWriter(exceptionWriter);
							exception.printStackTrace(exceptionPrinter);
							output.append(exceptionWriter.toString()).append(NEWLINE);
						}
						return output.toString();
					}
				};

				FileHandler fileHandler = new FileHandler(logFilePath, maxFileSize, maxNoOfLogFiles, true);
				fileHandler.setFormatter(logFormatter);

				// Remove all the handlers and add the file handler
				Handler[] handlers = logger.getHandlers();
				// This removes handlers already attached to this logger, so the file handler
				// becomes its only own handler.
				for (int i = 0; i < handlers.length; i++) {
					logger.removeHandler(handlers[i]);
				}
				logger.addHandler(fileHandler);

				isLogFileSet = true;
			} catch (SecurityException e) {
				// Do nothing, the log will go to the console
			} catch (IOException e) {
				// Do nothing, the log will go to the console
			}

			// Now set the same logger for JSCH
			com.jcraft.jsch.Logger jschLogger = new com.jcraft.jsch.Logger() {
				@Override
				public void log(int logLevel, String message) {
					logger.log(getLogLevel(logLevel), message);
				}

				@Override
				public boolean isEnabled(int logLevel) {
					return logger.isLoggable(getLogLevel(logLevel));
				}

				private Level getLogLevel(int logLevel) {
					// Level.parse accepts a numeric string, so JSch level n becomes a Level with
					// value n. For example, JSch level 3 maps to value 3, which is below FINEST
					// (300).
					return Level.parse(Integer.toString(logLevel));
				}
			};
			JSch.setLogger(jschLogger);
		}
	}

	/**
	 * @see com.sydatro.mhx.util.Transporter#uploadFile(java.lang.String, java.lang.String, java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean uploadFile(String user, String privateKeyFile, String host, String port, String localPath,
			String remotePath) {

		boolean isTransferred = false;

		// NumberFormatException if the port is not numeric. This happens before any connection is
		// attempted.
		int portValue = Integer.parseInt(port);
		ChannelSftp sftpChannel = getSFTPChannel(host, portValue, proxyHost, proxyPort, proxyUserName,
				proxyUserPassword, user, privateKeyFile);

		// Close the session after file transfer completes
		Session session = null;
		try {
			// The session is taken from the channel so the finally block can close both.
			// Disconnecting the channel alone leaves the session connected.
			session = sftpChannel.getSession();
		} catch (com.jcraft.jsch.JSchException e) {
			logger.log(Level.SEVERE, "Fatal error while initializing file transfer session with " + host, e);
			lastError = "Failed to get sftp session for " + host;
			throw new RuntimeException("Failed to get sftp session for " + host, e);
		}

		try {
			logger.info("Uploading " + localPath + " to " + host + " as " + remotePath);

			// Reset the flag before initiating the file transfer
			isTransferCancelled = false;

			// Should the file transfer be done with or without progress monitor?
			if (showProgressGUI) {
				sftpChannel.put(localPath, remotePath, getProgressGUI());
			} else {
				sftpChannel.put(localPath, remotePath);
			}

			// Check whether the transfer completed without being cancelled
			isTransferred = (!isTransferCancelled);

			if (isTransferred) {
				logger.info("Successfully uploaded " + localPath + " to " + host);
				// Show the total bytes transferred
				logger.info("Uploaded file - " + remotePath + " size - " + new File(localPath).length() + " bytes");
			} else {
				logger.warning("File upload cancelled by user");

				// Set the message so that it can be shown
				lastError = "File upload cancelled by user";
			}
		} catch (SftpException e) {
			logger.log(Level.SEVERE, "Fatal error while uploading " + localPath + " to " + host, e);

			lastError = "Failed to upload " + localPath + " to " + host;
			throw new RuntimeException("Failed to upload " + localPath + " to " + host, e);
		} finally {
			// The channel is closed before its session. Both checks let the block run even if the
			// connection has already dropped.
			if (sftpChannel != null && sftpChannel.isConnected()) {
				sftpChannel.exit();
				sftpChannel.disconnect();
			}
			if (session != null && session.isConnected()) {
				session.disconnect();
			}
			logger.info("Disconnected from " + host);
		}

		return isTransferred;
	}

	/**
	 * @see com.sydatro.mhx.util.Transporter#downloadFile(java.lang.String, java.lang.String, java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean downloadFile(String user, String privateKeyFile, String host, String port, String localPath,
			String remotePath) {

		boolean isTransferred = false;

		int portValue = Integer.parseInt(port);
		ChannelSftp sftpChannel = getSFTPChannel(host, portValue, proxyHost, proxyPort, proxyUserName,
				proxyUserPassword, user, privateKeyFile);

		// Close the session after file transfer completes
		Session session = null;
		try {
			session = sftpChannel.getSession();
		} catch (com.jcraft.jsch.JSchException e) {
			logger.log(Level.SEVERE, "Fatal error while initializing file transfer session with " + host, e);
			lastError = "Failed to get sftp session for " + host;
			throw new RuntimeException("Failed to get sftp session for " + host, e);
		}

		try {
			logger.info("Downloading " + remotePath + " from " + host + " to " + localPath);

			// Reset the flag before initiating the file transfer
			isTransferCancelled = false;

			// Should the file transfer be done with or without progress monitor?
			if (showProgressGUI) {
				sftpChannel.get(remotePath, localPath, getProgressGUI());
			} else {
				sftpChannel.get(remotePath, localPath);
			}

			// Check whether the transfer completed without being cancelled
			isTransferred = (!isTransferCancelled);

			if (isTransferred) {
				logger.info("Successfully downloaded " + remotePath + " from " + host);
				// Show the total bytes downloaded
				logger.info("Downloaded file - " + localPath + " size - " + new File(localPath).length() + " bytes");
			} else {
				logger.warning("File download cancelled by user");

				// Set the message so that it can be shown
				lastError = "File download cancelled by user";
			}
		} catch (SftpException e) {
			logger.log(Level.SEVERE, "Fatal error while downloading " + remotePath + " from " + host, e);
			throw new RuntimeException("Failed to download " + remotePath + " from " + host, e);
		} finally {
			if (sftpChannel != null && sftpChannel.isConnected()) {
				sftpChannel.exit();
				sftpChannel.disconnect();
			}
			if (session != null && session.isConnected()) {
				session.disconnect();
			}
			logger.info("Disconnected from " + host);
		}

		return isTransferred;
	}

	@Override
	public String getCommsResult() {
		return lastError;
	}

	/**
	 * Gets the progress GUI
	 * 
	 * @return
	 */
	private SftpProgressMonitor getProgressGUI() {
		SftpProgressMonitor progressMonitor = new SftpProgressMonitor() {

			ProgressMonitor progressMonitor = null;
			long maxProgressCount = 0;
			long currentProgressCount = 0;
			long currentProgressPercent = 0;

			@Override
			public void init(int operation, String source, String destination, long maxProgressCount) {
				// PUT means upload and anything else is treated as a download. Only the source
				// path is shown in the title.
				String title = (operation == SftpProgressMonitor.PUT) ? "Uploading " + source : "Downloading " + source;
				currentProgressCount = 0;
				this.maxProgressCount = maxProgressCount;
				progressMonitor = new ProgressMonitor(null, title, "Starting transfer 0%",
						(int) currentProgressCount, (int) maxProgressCount);
				progressMonitor.setProgress((int) currentProgressCount);
				// The dialog only pops up if the transfer is still running after about one second.
				progressMonitor.setMillisToDecideToPopup(1000);
			}

			@Override
			public void end() {
				progressMonitor.close();
			}

			@Override
			public boolean count(long incrementProgressValue) {
				currentProgressCount += incrementProgressValue;
				// Integer percentage. For example, 2,500 of 10,000 bytes gives 25, so notes and
				// progress are updated at most about 100 times per transfer.
				long newProgressPercent = (currentProgressCount * 100) / maxProgressCount;

				// Update the progress message only if it is increased by 1%
				if (currentProgressPercent >= newProgressPercent) {
					return true;
				}

				currentProgressPercent = newProgressPercent;
				progressMonitor.setNote("Completed " + currentProgressCount + " (" + currentProgressPercent
						+ " %) out of " + maxProgressCount);
				progressMonitor.setProgress((int) currentProgressCount);

				// Check whether user cancelled the file transfer
				isTransferCancelled = progressMonitor.isCanceled();

				boolean continueFileTransfer = !isTransferCancelled;
				return continueFileTransfer;
			}
		};
		return progressMonitor;
	}

	/**
	 * Connects to the remote host and gets the SFTP channel object handle
	 * 
	 * @param host - the host name
	 * @param port - the port
	 * @param proxyHost - the proxy host
	 * @param proxyPort - the proxy port
	 * @param proxyUsername - the proxy username
	 * @param proxyPassword - the proxy password
	 * @param user - the user name
	 * @param privateKeyFile - the key file
	 * @return {@link ChannelSftp}
	 */
	private ChannelSftp getSFTPChannel(String host, int port, String proxyHost, int proxyPort, String proxyUsername,
			String proxyPassword, String user, String privateKeyFile) {
		logger.info(NEWLINE);
		logger.info("Preparing to connect to server for file transfer");
		logger.info("server - " + host);
		logger.info("port - " + port);
		logger.info("user - " + user);
		logger.info("authentication key - " + privateKeyFile);

		if (logHostInfo) {
			logger.info("local address - " + getLocalHostIPAddress());
		}

		// initialize
		ChannelSftp sftpChannel = null;
		JSch jsch = new JSch();
		Properties jschConfig = new Properties();
		jschConfig.setProperty("compression.s2c", compressTransfer ? "zlib" : "none");
		jschConfig.setProperty("compression.c2s", compressTransfer ? "zlib" : "none");
		jschConfig.setProperty("StrictHostKeyChecking", "no");
		// JSch.setConfig is static, so these settings apply to every JSch instance in the JVM, not
		// just this one.
		JSch.setConfig(jschConfig);

		Session session = null;
		try {
			// Remove all identities, then add the desired one
			jsch.removeAllIdentity();

			jsch.addIdentity(privateKeyFile);

			session = jsch.getSession(user, host, port);

			// The HTTP proxy is used only when setProfile found the proxy setting on and stored a
			// host.
			if (proxyHost != null) {
				logger.info("Will be connecting using proxy");
				logger.info("proxy server - " + proxyHost);
				logger.info("proxy port - " + proxyPort);

				Proxy proxy = getProxy(proxyHost, proxyPort, proxyUsername, proxyPassword);
				session.setProxy(proxy);
			}

			session.connect();

			logger.info("Successfully connected to " + host + " at port " + port);
		} catch (JSchException e) {
			logger.log(Level.SEVERE, "Error while connecting to " + host + " at " + port, e);
			lastError = "Failed to connect to " + host;
			throw new RuntimeException("Failed to connect to " + host, e);
		}

		try {
			sftpChannel = (ChannelSftp) session.openChannel("sftp");
			sftpChannel.connect();

			logger.info("opened file tranfer channel with " + host);

		} catch (JSchException e) {
			logger.log(Level.SEVERE, "Error while opening file transfer channel with " + host, e);
			lastError = "Failed to connect to " + host;
			throw new RuntimeException("Failed to get SFTP channel to " + host, e);
		}

		return sftpChannel;
	}

	/**
	 * Creates a proxy to be used for connection
	 * 
	 * @param proxyHost - the proxy host
	 * @param proxyPort - the proxy post
	 * @param proxyUsername - the proxy user name
	 * @param proxyPassword - the proxy password
	 * @return the proxy
	 */
	private Proxy getProxy(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword) {
		ProxyHTTP proxy = new ProxyHTTP(proxyHost, proxyPort);

		// Credentials are sent only when both the user name and the password are present.
		if ((proxyUsername != null) && (proxyPassword != null)) {
			logger.info("Proxy authetication specified, will be authenticating with the proxy username - "
					+ proxyUsername);
			proxy.setUserPasswd(proxyUsername, proxyPassword);
		}

		return proxy;
	}

	/**
	 * Gets the local host address reported in the log
	 * 
	 * @return
	 */
	private String getLocalHostIPAddress() {
		return localAddress;
	}

	static class TracingHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String urlHostname, SSLSession session) {

			Trace.write("MhubConnector: urlHostname=" + urlHostname);

			Trace.write("MhubConnector: session=" + session);

			return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostname, session);
		}

	}

	private String invokeURL(Profile profile, String urlParameters, String[] cookies) throws MhxException {

		String protocol = profile.getSecuredURL();

		// default to HTTPs when not set
		if (protocol == null) {
			protocol = "https";

		} else {
			protocol = protocol.toLowerCase();
		}

		boolean isHttpsProtocol = "https".equalsIgnoreCase(protocol);

		// Name/IP of target server
		String server = profile.getServerIP();
		String urlPath = profile.getURL();

		// For the API urlPath should not end with "?"
		if (urlPath.endsWith("?")) {
			urlPath = urlPath.substring(0, urlPath.length() - 1);
		}

		// With POST, the parameters go in the request body instead of the query string.
		String fullURL = protocol + "://" + server + urlPath
				+ (profile.isHTTPPostServerConnectionMethod() ? "" : ("?" + urlParameters));

		if (isHttpsProtocol) {
			/*
			 * Set the trustStore location once just before creating any URLConnection object so that all the https
			 * calls use the same trust store location
			 */
			String sslTrustStorePath = profile.getTrustStorePath();

			// The trust store is a JVM-wide property. It is rewritten only when it differs from
			// the profile's path.
			if (System.getProperties().containsKey("javax.net.ssl.trustStore")
					&& sslTrustStorePath.equals(System.getProperty("javax.net.ssl.trustStore"))) {
				Trace.write("JSFTPTransporter: SSL Trust Store already set to :" + sslTrustStorePath);
			} else {
				System.setProperty("javax.net.ssl.trustStore", sslTrustStorePath);
				Trace.write("JSFTPTransporter: SSL Trust Store set to :" + sslTrustStorePath);
			}
		}

		// Finally follow the proxy server settings
		if (profile.getProxySetting() == true) {

			// set the ProxySet key
			System.getProperties().put("proxySet", Boolean.TRUE.toString());

			if (isHttpsProtocol) {
				System.setProperty("https.proxyHost", profile.getProxyHost());
				System.setProperty("https.proxyPort", profile.getProxyPort());
				Trace.write("JSFTPTransporter: Set to connect via https proxy - " + profile.getProxyHost() + ":"
						+ profile.getProxyPort());

			} else {
				System.setProperty("http.proxyHost", profile.getProxyHost());
				System.setProperty("http.proxyPort", profile.getProxyPort());
				Trace.write("JSFTPTransporter: Set to connect via http proxy - " + profile.getProxyHost() + ":"
						+ profile.getProxyPort());
			}
		}
		try {
			URL url = new URL(fullURL);
			URLConnection urlConnection = url.openConnection();

			if (profile.isHTTPPostServerConnectionMethod()) {
				Trace.write("JSFTPTransporter: Using HTTP POST method to connect to " + urlConnection.getURL());

				urlConnection.setDoOutput(true);
				Trace.write("JSFTPTransporter: set DoOutput = true");
			}

			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);

			// The tracing verifier only logs. The decision is delegated to the default HTTPS
			// hostname verifier.
			if (urlConnection instanceof HttpsURLConnection) {
				Trace.write("JSFTPTransporter: Got https connection");

				((HttpsURLConnection) urlConnection).setHostnameVerifier(new TracingHostnameVerifier());
			}

			if (cookies != null) {
				for (int j = 0; j < cookies.length; j++) {
					// All cookies are joined into one header. For example, {"a=1", "b=2"} becomes
					// "a=1; b=2".
					String cookie = j == 0 ? cookies[j] : urlConnection.getRequestProperty("Cookie") + "; " + cookies[j];
					urlConnection.setRequestProperty("Cookie", cookie);
				}
			}

			// The body must be written and closed before getInputStream, which sends the request
			// and reads the response.
			if (profile.isHTTPPostServerConnectionMethod()) {
				OutputStreamWriter urlParamWriter = new OutputStreamWriter(urlConnection.getOutputStream());

				Trace.write("JSFTPTransporter: Got OuputStream for URL");

				// when the parameters are set to POST method, they will be written on to the
				// output stream and
				// in case of
				// GET they will be processed within the URL that
				// is supplied within the urlConnection method
				// earlier
				urlParamWriter.write(urlParameters);

				Trace.write("JSFTPTransporter: Wrote params to URL - " + urlParameters);

				urlParamWriter.flush();
				urlParamWriter.close();
			}

			return readInputStream(urlConnection.getInputStream());

		} catch (MalformedURLException e) {

			Trace.write("JSFTPTransporter: " + e.getClass().getName());
			// A bad URL maps to error 17 with the URL attached. Any other I/O failure maps to
			// error 10.
			throw new MhxException(17, "url:" + fullURL);

		} catch (IOException e) {

			Trace.write("JSFTPTransporter: " + e.getClass().getName());
			throw new MhxException(10);

		}
	}
	
	private String readInputStream(InputStream inputStream) {

		StringBuffer buffer = new StringBuffer();
		char[] chars = new char[32];
		// The response is decoded with the platform default charset.
		InputStreamReader streamReader = new InputStreamReader(inputStream);

		// reading in 32 char chunks
		try {
			int i = streamReader.read(chars, 0, 32);
			Trace.write("JSFTPTransporter: in IStoString value of i is:: " + Integer.toString(i));

			// read returns -1 at end of stream, which ends the loop. Any exception is logged and
			// whatever text was read so far is returned, so this method never returns null.
			while (i > 0) {
				buffer = buffer.append(chars, 0, i);
				i = streamReader.read(chars, 0, 32);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Trace.write("JSFTPTransporter: Exception in Stream Reader ::" + e.getMessage());

		}

		return new String(buffer);
	}
	
	private String stripTags(String xmlData, String tag) {
		System.out.println("In stringTags()");
		String startTag = "<" + tag + ">";
		String endTag = "</" + tag + ">";

		int startIndex = xmlData.indexOf(startTag);
		// A missing start or end tag gives null instead of an exception. Callers pass that null
		// on: to the decoder in getKey, and into the profile setters in getParams.
		if (startIndex == -1) {
			return null;
		}

		// The end tag is searched from the start of the text, not after the start tag, and only
		// the first occurrence of each tag counts. For example, with "<RSAKEY>abc</RSAKEY>" the
		// start index is 0, the tag length is 8 and the end index is 11, which gives "abc". If an
		// end tag comes before the start tag, substring throws.
		int endIndex = xmlData.indexOf(endTag);
		if (endIndex == -1) {
			return null;
		}

		return xmlData.substring(startIndex + startTag.length(), endIndex);
	}
}
