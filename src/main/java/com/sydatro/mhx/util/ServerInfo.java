package com.sydatro.mhx.util;

/* Class to store the info received from mhub. Client
 * module can make a call to getInfoString to retrieve info
 */
public class ServerInfo {
   /* This function checks if the infoString received from mhub is
    * version info or Error Message. Returns 0 if version info,
	* returns 1 if Error Message is received and returns 2 if
	* infoString is null.
	*/

	private static String infoString = null;
	/**
	 * All state is static, so it is shared across the whole process until resetServerInfo clears
	 * it.
	 */
	private static String errCode = null;
	private static String errMsg = null;
	private static boolean infoRequested = false;
	private static boolean infoLogin = false;

	public static int infoFromMhub()
	{
		int position = 0;

		if (infoString != null )
		{
			// The marker may appear anywhere in the string. Any other non-null text counts as an
			// error message.
			position = infoString.indexOf("VCSURL:http");

			if (position != -1)
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}
		else
		{
			return 2;
		}
	}

	public static void resetServerInfo()
	{
		infoString = null;
		errCode = null;
		errMsg = null;
		infoRequested = false;
		infoLogin = false;
	}

	public static String getInfoString() {
		 if(infoString != null )
		 {
	 	   return infoString;
		 }
		 else
		 {
		   return null;
		 }
	}

	/** Getter for error code */
	public static String geterrCode() {
		 if(errCode != null )
		 {
			return errCode;
		 }
		 else
		 {
			return null;
		 }
	}

	/** Getter for error Message */
	public static String geterrMsg() {
		 if(errMsg != null )
		 {
			return errMsg;
		 }
		 else
		 {
			return null;
		 }
	}

	/** Sets the info data received from mhub */
	public static void setInfoString(String infoStr)
	{
		// A null argument is ignored, so these setters cannot clear a value. Only resetServerInfo
		// can.
		if (infoStr != null)
		{
			infoString = new String(infoStr);
		}
	}

	/** Setter for error code */
	public static void seterrCode(String err)
	{
		if (err != null)
		{
			errCode = new String( err);
		}
	}

	/** Setter for error Message */
	public static void seterrMsg(String errStr)
	{
		if (errStr != null)
		{
			errMsg = new String( errStr);
		}
	}

	/**
	 * True from the first non-null setInfoString until resetServerInfo.
	 */
	public static boolean isInfoAvailable() {
		 if(infoString != null )
		 {
			return true;
		 }
		 else
		 {
			return false;
		 }
	}

	public static boolean isInfoRequested() {
		return infoRequested;
	}

	public static void setInfoRequested( boolean inforeq) {
		infoRequested = inforeq;
	}

	public static boolean isLogin() {
		return infoLogin;
	}

	public static void setInfoLogin( boolean iLogin) {
		infoLogin = iLogin;
	}

	public static void main(String[] args) {
	}

}
