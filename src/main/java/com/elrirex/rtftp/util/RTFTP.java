package com.elrirex.rtftp.util;

/**
 * File transfer through the native rtftp library.
 */
public class RTFTP{
	
	// Wired Variables and Methods
	private boolean bPreserveFileAttr	= false;
	private boolean bQuietMode 			= false;
	private boolean bCopyDirRecursive 	= false;
	private boolean bShowVerboseMsg 	= false;
	private boolean bShowHostInfo		= false;
	private boolean bShowGui			= false;
	private boolean bLogDownloadFlag	= false;
	private boolean bRemoveSourceFile	= false;
	
	/**
	 * Field initializers run before the constructor body, and the constructor resets this to an
	 * empty string, so "4888" is only in place again after initVar runs.
	 */
	private String strPortNo			= "4888";
	private String strHostName;
	private String strUserName;
	private String strUserPassword;
	private String strLocalFileDirName;
	private String strRemoteFileDirName;
	private String strFileModes;
	private String strErrorPath;
	private String strProxyServer;
	private String strProxyPortNo;
	private int nSocksVersion;
	private boolean bAutoRetry;
	private int nRetryCount;
	private int nRetryWaitSec;
	private boolean bAutoRecovery;
	private boolean bCommsResult;
	private String strCommsResult;
	private boolean bCompress				= false;
	private boolean bShowTrace				= false;		//writes trace info to file
	private String strPrivateKeyFile		= "";
	private String strDlgTitle;
	private String RTFTPver; 				//rtftp version string

	/**
	 * Runs once when the class is loaded. If the rtftp library cannot be found, the class fails to
	 * initialise and no method here can be used.
	 */
	static
	{
		System.loadLibrary("rtftp");
	}
	
	/**
	 * None of the native operations take arguments. Callers set the connection fields first and
	 * read bCommsResult and strCommsResult afterwards.
	 */
	public native void uploadFile();
	
	public native void downloadFile();
	
	public native void moveFile();
	
	public native void copyFile();
	
	/**
	 * Initialise the variables.
	 */
	private void initVar()
	{
		// Resets the flags and restores defaults over the constructor's values: the port becomes
		// "4888" instead of empty, the error path becomes empty instead of "rtftperr.log", and the
		// dialog title text changes. The connection fields, bRemoveSourceFile, strFileModes and
		// RTFTPver are left as they are.
		bPreserveFileAttr	= false;
		bQuietMode 			= false;
		bCopyDirRecursive 	= false;
		bShowVerboseMsg 	= false;
		bShowHostInfo		= false;
		bShowGui 			= false;	
		bLogDownloadFlag	= false;
		strPortNo 			= "4888"; 	// standard  port number
		bCompress 			= false;
		bShowTrace 			= false;
		strErrorPath 		= "";
		strProxyServer		= "";
		strProxyPortNo 		= "";
		nSocksVersion 		= 0;
		bAutoRetry 			= false;
		nRetryCount 		= 3;
		nRetryWaitSec 		= 10;
		bAutoRecovery 		= true;
		// Starts as true, so success is reported unless the transfer changes it.
		bCommsResult 		= true;
		strCommsResult 		= "";
		strPrivateKeyFile 	= "";

		//Set default Dialog Title
		strDlgTitle = "Acmesoft [Secure Data Transfer]";

	}
	
	/**
	 * Show usage for this application.
	 * Appropriate flags must be specified in order to do some operation like
	 * specify username, password, file to upload, etc.
	 */
	private void showUsage()
	{
		System.out.println("Acmesoft FTP usage:-");
		System.out.println("%JDKDIR%\\bin\\java RTFTP p1 p2 p3 p4 p5 p6 p7 [optional flags]");
		System.out.println("");
		System.out.println("p1           -  upload or download");
		System.out.println("p2           -  user id");
		System.out.println("p3           -  password");
		System.out.println("p4           -  host name");
		System.out.println("p5           -  port number");
		System.out.println("p6           -  local file or directory name");
		System.out.println("p7           -  remote file or directory name");
		System.out.println("");
		System.out.println("[optional flags]");
		System.out.println("gui          -  displays the modeless dialog box with a progress meter");
		System.out.println("verbose      -  displays verbose information");
		System.out.println("recursive    -  upload or download directories recursively");
		System.out.println("showHostName -  displays the host name and port number in the dialog box");
		System.out.println("compress\t -  set compression on");
		System.out.println("showTrace\t -  writes trace statements to sdt-trace.out file");
	}

	/**
	 * initialize communication parameters with values from java
	 */

	private void getCommsParam(
			String strUserName,
			String strUserPassword,
			String strHostName,
			String strPortNo,
			String strLocalFileDirName,
			String strRemoteFileDirName)
	{

		// strPrivateKeyFile is not touched here, so a key file set by an earlier PK call stays in
		// place.
		this.strUserName = strUserName;
		this.strUserPassword = strUserPassword;
		this.strHostName = strHostName;
		this.strPortNo = strPortNo;
		this.strLocalFileDirName = strLocalFileDirName;
		this.strRemoteFileDirName = strRemoteFileDirName;
	}

	private void getCommsParamPK(
			String strUserName,
			String strPrivateKeyFile,
			String strHostName,
			String strPortNo,
			String strLocalFileDirName,
			String strRemoteFileDirName)
	{
		// strUserPassword is not touched here, so a password set by an earlier call stays in
		// place.
		this.strUserName = strUserName;
		this.strPrivateKeyFile = strPrivateKeyFile;
		this.strHostName = strHostName;
		this.strPortNo = strPortNo;
		this.strLocalFileDirName = strLocalFileDirName;
		this.strRemoteFileDirName = strRemoteFileDirName;
	}


	/**
	 * display success/failure of communication
	 */

	private void showCommsResult()
	{
		// The detail text is printed only on failure, after the word "Failure".
		if (bCommsResult==false)
			System.out.println("Failure");
		else
			System.out.println("Success");
		if (bCommsResult == false)
			System.out.println(strCommsResult);
	}

	// Methods for calling from Java

	public void RTFTP()
	{
		this.initVar();
	}

	/**
	 * Move file
	 *  
	 * Returns a boolean indicating success/failure
	 * In the event of failure, a message is placed in a string.
	 * This message can be got by calling the getCommsResult method.
	 */
	public boolean secureMoveFile(
			String strUserName,
			String strUserPassword,
			String strHostName,
			String strPortNo,
			String strLocalFileDirName,
			String strRemoteFileDirName
			)
	{
		// Every secure* method follows the same order: stage the arguments in fields, run the
		// native call, then return bCommsResult. On failure the message is read with
		// getCommsResult.
		this.getCommsParam(strUserName, strUserPassword, strHostName, strPortNo,
				strLocalFileDirName, strRemoteFileDirName);
		moveFile();
		return bCommsResult;
	}

	public boolean secureMoveFilePK(
			String strUserName,
			String strPrivateKeyFile,
			String strHostName,
			String strPortNo,
			String strLocalFileDirName,
			String strRemoteFileDirName
			)
	{
		this.getCommsParamPK(strUserName, strPrivateKeyFile, strHostName, strPortNo,
				strLocalFileDirName, strRemoteFileDirName);
		moveFile();
		System.out.print("");
		return bCommsResult;
	}

	public boolean secureCopyFile(
			String strUserName,
			String strUserPassword,
			String strHostName,
			String strPortNo,
			String strLocalFileDirName,
			String strRemoteFileDirName
			)
	{
		this.getCommsParam(strUserName, strUserPassword, strHostName, strPortNo,
				strLocalFileDirName, strRemoteFileDirName);
		copyFile();
		return bCommsResult;
	}


	public boolean secureCopyFilePK(
			String strUserName,
			String strPrivateKeyFile,
			String strHostName,
			String strPortNo,
			String strLocalFileDirName,
			String strRemoteFileDirName
			)
	{
		this.getCommsParamPK(strUserName, strPrivateKeyFile, strHostName, strPortNo,
				strLocalFileDirName, strRemoteFileDirName);
		copyFile();
		System.out.print("");
		return bCommsResult;
	}

	/**
	 * uploads file in a secure fashion
	 *  
	 * Returns a boolean indicating success/failure
	 * In the event of failure, a message is placed in a string.
	 * This message can be got by calling the getCommsResult method.
	 */
	public boolean secureUpload(
			String strUserName,
			String strUserPassword,
			String strHostName,
			String strPortNo,
			String strLocalFileDirName,
			String strRemoteFileDirName
			)
	{
		this.getCommsParam(strUserName, strUserPassword, strHostName, strPortNo,
				strLocalFileDirName, strRemoteFileDirName);
		uploadFile();
		System.out.print("");
		return bCommsResult;
	}

	/**
	 * uploads file in a secure fashion using a private key file
	 * 
	 * Returns a boolean indicating success/failure
	 * In the event of failure, a message is placed in a string.
	 * This message can be got by calling the getCommsResult method.
	 */
	public boolean secureUploadPK(
			String strUserName, 
			String strPrivateKeyFile,
			String strHostName, 
			String strPortNo,
			String strLocalFileDirName,
			String strRemoteFileDirName
			)
	{
		this.getCommsParamPK(strUserName, strPrivateKeyFile, strHostName, strPortNo,
				strLocalFileDirName, strRemoteFileDirName);
		uploadFile();
		System.out.print("");
		return bCommsResult;
	}

	/**
	 * downloads file in a secure fashion
	 * 
	 * Returns a boolean indicating success/failure
	 * In the event of failure, a message is placed in a string.
	 * This message can be got by calling the getCommsResult method.
	 */

	public boolean secureDownload(
			String strUserName, 
			String strUserPassword,
			String strHostName, 
			String strPortNo,
			String strLocalFileDirName, 
			String strRemoteFileDirName
			)
	{
		this.getCommsParam(strUserName, strUserPassword, strHostName, strPortNo, 
				strLocalFileDirName, strRemoteFileDirName);
		downloadFile();
		System.out.print("");
		return bCommsResult; 
	}

	public boolean secureDownloadPK(
			String strUserName, 
			String strPrivateKeyFile,
			String strHostName, 
			String strPortNo,
			String strLocalFileDirName, 
			String strRemoteFileDirName
			)
	{
		this.getCommsParamPK(strUserName, strPrivateKeyFile, strHostName, strPortNo,
				strLocalFileDirName, strRemoteFileDirName);
		downloadFile();
		System.out.print("");
		return bCommsResult;
	}


	/**
	 * Set some communication related parameters.
	 * Use this method if you don't want to specify the optional flags.
	 * Call this method before carrying out the upload, download functions.
	 */	

	public void setParam(boolean bCopyDirRecursive,
			boolean bShowVerboseMsg,
			boolean bShowGui,
			boolean bShowHostInfo,
			boolean bCompress,
			boolean bShowTrace)
	{
		// Sets all six flags. The four-argument overload leaves compress and showTrace as they
		// were.
		this.bCopyDirRecursive = bCopyDirRecursive;
		this.bShowVerboseMsg = bShowVerboseMsg;
		this.bShowGui = bShowGui;
		this.bShowHostInfo = bShowHostInfo;
		this.bCompress = bCompress;
		this.bShowTrace = bShowTrace;
	}

	/**
	 * Set some communication related parameters.
	 * Use this method if you don't want to turn compress or showTrace flags on.
	 * Call this method before carrying out the upload, download functions.
	 */	

	public void setParam(
			boolean bCopyDirRecursive, 
			boolean bShowVerboseMsg,
			boolean bShowGui, 
			boolean bShowHostInfo)
	{
		// bCompress and bShowTrace are not reset here, so values from an earlier six-argument call
		// still apply.
		this.bCopyDirRecursive = bCopyDirRecursive;
		this.bShowVerboseMsg = bShowVerboseMsg;
		this.bShowGui = bShowGui;
		this.bShowHostInfo = bShowHostInfo;

	}
	/**
	 * Set some communication related parameters.
	 * Use this method if you want to remove source file in a move operation.
	 * Call this method before carrying out the move function.
	 */

	public void setParam(boolean bRemoveSourceFile, String strFileModes)
	{
		// Both values persist across later move and copy calls until this is called again. initVar
		// does not reset them.
		this.bRemoveSourceFile = bRemoveSourceFile;
		this.strFileModes = strFileModes;
	}

	/**
	 * Disable or enable auto recovery for data transfers
	 */
	public void DisableAutoRecovery(boolean bDisable)
	{
		// The argument is inverted: passing true turns recovery off.
		bAutoRecovery = !bDisable;
	}

	/**
	 * Set global error pathname for next transfer.
	 */
	public void setErrorPath(String strErrorPath)
	{
		this.strErrorPath = strErrorPath;
	}

	/**
	 * Set the bLogDownloadFlag.
	 */
	public void setLogFlag(boolean bLogDownloadFlag)
	{
		this.bLogDownloadFlag = bLogDownloadFlag;
	}   

	/**
	 * returns information on communication success/failure
	 */
	public String getCommsResult()
	{
		return strCommsResult;
	}

	/**
	 * get RTFTP version
	 */
	public String getRTFTPVersion()
	{
		return RTFTPver;
	}

	/**
	 * set the proxy server to work on 
	 */
	public void setProxy(String strProxyServer, String strProxyPortNo, int nSocksVersion)
	{
		this.strProxyServer = strProxyServer;
		this.strProxyPortNo = strProxyPortNo;
		this.nSocksVersion = nSocksVersion;
	}

	/**
	 * set auto data transfer retry property.
	 * bAutoRetry:		set auto retry on/off
	 * nRetryCount:		number of attempts
	 * nRetryWaitSec: number of seconds between each attempt
	 *  
	 */
	public void setRetry(boolean bAutoRetry, int nRetryCount, int nRetryWaitSec)
	{
		this.bAutoRetry = bAutoRetry;
		// Stored as given, with no range check. The defaults are 3 attempts and 10 seconds.
		this.nRetryCount = nRetryCount;
		this.nRetryWaitSec = nRetryWaitSec;

	}

	/**
	 * sets dialog title for gui display 
	 */
	public void setProgressDlgTitle(String strDlgTitle)
	{
		this.strDlgTitle = strDlgTitle;

	}


	// Methods for calling from Command Line

	/**
	 * main - if running as application then run this method.
	 */
	public static void main(String[] args)
	{
		// Get an instance of this class and initialize it's variables.
		RTFTP rtftp = new RTFTP();
		// Applies initVar defaults over the constructor's, for example port "4888" and an empty
		// error path. args[4] then replaces the port.
		rtftp.initVar();

		// Number of command line arguments
		int length = args.length;

		// All seven positional arguments are required. With fewer, only the usage text is printed
		// and nothing is transferred.
		if ((length < 7)) 
		{
			rtftp.showUsage();
			return;
		}
		else 
		{
			String strOperation = args[0];

			rtftp.strUserName					= args[1];
			rtftp.strUserPassword 				= args[2];
			rtftp.strHostName 					= args[3];
			rtftp.strPortNo	 					= args[4];
			rtftp.strLocalFileDirName 			= args[5];
			rtftp.strRemoteFileDirName 			= args[6];
			if (length > 7)
			{
				// Flags are matched case-insensitively, and repeating one has no further effect.
				for (int i = 7; i<length; i++)
				{
					String strOption = args[i];

					if (strOption.equalsIgnoreCase("gui"))
					{
						rtftp.bShowGui = true;
					}
					else if (strOption.equalsIgnoreCase("verbose"))
					{
						rtftp.bShowVerboseMsg = true;
					}
					else if (strOption.equalsIgnoreCase("recursive"))
					{
						rtftp.bCopyDirRecursive = true;

					}else if (strOption.equalsIgnoreCase("showHostName"))
					{
						rtftp.bShowHostInfo = true;
					}
					else if (strOption.equalsIgnoreCase("compress"))
					{
						rtftp.bCompress = true;
					}
					else if (strOption.equalsIgnoreCase("showTrace"))
					{
						rtftp.bShowTrace = true;
					}
					else {
						// An unknown flag stops the program before any transfer, even if earlier
						// flags were valid.
						rtftp.showUsage();
						return;
					}
				}
			}
			// Any operation other than "upload" downloads; "Download" and "x" both do. Move and
			// copy are not reachable from the command line.
			if (strOperation.equalsIgnoreCase("upload"))
			{
				rtftp.uploadFile();
			}
			else 
			{
				rtftp.downloadFile();
			}
			rtftp.showCommsResult();
			return;
		}		
	}
	public RTFTP()
	{
		// The port starts empty here, and the error log defaults to "rtftperr.log".
		strPortNo 				= "";
		strHostName 			= "";
		strUserName 			= "";
		strUserPassword 		= "";
		strLocalFileDirName 	= "";
		strRemoteFileDirName 	= "";
		strFileModes 			= "";
		strErrorPath 			= "rtftperr.log";
		strProxyServer			= "";
		strProxyPortNo 			= "";
		bAutoRetry 				= false;
		nRetryCount 			= 3;
		nRetryWaitSec 			= 10;
		bAutoRecovery 			= true;
		bCommsResult 			= true;
		strCommsResult 			= "";
		bCompress 				= false;
		bShowTrace 				= false;		//writes trace info to file
		strPrivateKeyFile 		= "";
		strDlgTitle = "Acmesoft [Secure File Transfer]";
		// Set only here. initVar leaves it unchanged, and getRTFTPVersion returns it.
		RTFTPver 				= "RTFTP Rel 1.0"; //rtftp version string

	}
}
