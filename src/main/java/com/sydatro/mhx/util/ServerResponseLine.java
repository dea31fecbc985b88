package com.sydatro.mhx.util;

import java.util.Properties;

/**
 * Wraps one server response line as name-value properties. Lines that do not start with status 0
 * or 1 are first rewritten into the requestStatus=-1|ErrorCode=..|ErrorMsg=.. form, so the getters
 * work the same for every line.
 */
public class ServerResponseLine {
    
    // This is used if RC is not 0 or 1
    final String SERVER_ERR_STR = "Server Exception caught:";
    /**
     * Error code used whenever no code can be taken from the line.
     */
    final String UNKNOWN_ERR_CODE = "2000";

    private String responseLine = null;
    private Properties responseValues;

    /** Constructor for class ServerResponseLine.
     * Tokenizes server response line into requestStatus, errorCode, errorMsg
     */
    public ServerResponseLine(String s)
    {
        responseLine = s;
        process();
    }

    /**  getRequestStatus().
     * @return requestStatus
     */
    public String getRequestStatus() {		
        return (getResponseValue("requestStatus"));
    }
    /** getErrorCode().
     * @return errorCode
     */
    public String getErrorCode() {		
        return (getResponseValue("ErrorCode"));
    }
    /** getErrorMsg().
     * @return errorMsg
     */
    public String getErrorMsg() {		
        return (getResponseValue("ErrorMsg"));
    }
	
	public String getResponseValue(String key) {		
		return responseValues.getProperty(key);
	}
	
    private void process() 
	{
        // requestStatus = 0/1: use the response line as it is.
        if(responseLine.startsWith("requestStatus=0")
            ||responseLine.startsWith("requestStatus=1"))
        {
			responseValues = parseResponseValues(responseLine);
        }else 
        {
            // means this is a request failed somehow, 
            // and we need to build error line.
			String errResponseLine = 
					convertToErrorResponseLine(responseLine);
			
			responseValues = parseResponseValues(errResponseLine);
        }
    }
		
	/**
	 * This method receives a response line & converts
	 * into a name-value pair string which can be parsed
	 * later by MHAccessScriptHelper.
	 * 
	 * Valid cases:
	 * 1. requestStatus=-1|ErrorCode=<errcode>|ErrorMsg=<errmsg>
	 * 
	 * 2. requestStatus=-1 ... Server Exception caught:<errcode>::<errmsg>
	 * 
	 * @param s
	 * @return converted response line
	 */
	private String convertToErrorResponseLine(String s)
	{
		boolean parsable = true;
		String errCode = null;
        String errMsg = null;
		
		Trace.write("ServerResponseLine:Server resp line before modifying:" + s);
		
		if( s.startsWith("requestStatus=-1"))
		{
			// case 1, see above
			if( s.indexOf("ErrorCode") != -1)
			{
				// and all is perfect
				return s;
			} 
			
			// else for case 2:
			// search for string "Server Exception caught:"
			int i1, i2, i3;			    			
			if( (i1 = s.indexOf(SERVER_ERR_STR)) != -1)
			{
				if( (i2 = s.indexOf(":", i1)) != 1)
				{
					if((i3 = s.indexOf("::", i2+1)) != -1)
					{
						// Example: "requestStatus=-1 Server Exception caught:42::Disk full" gives
						// errCode "42" and errMsg "Disk full".
						errCode = s.substring( i2+1, i3).trim();
						errMsg = s.substring( i3+2);						
					}
					else
						parsable = false;
				}
				else
					parsable = false;
			}			
			else
			{
				// non - parsable content
				parsable = false;
			}
			
			Trace.write("parsable:" + parsable);
			
			if( ! parsable)
			{
				// Skips "requestStatus=-1" (16 chars) plus one separator character. For example,
				// "requestStatus=-1|junk" keeps "junk".
				int msgStart = "requestStatus=-1".length() + 1;
				errCode = UNKNOWN_ERR_CODE;
				errMsg = "EXCEPTION CODE NOT PARSABLE:"
						+ (s.length() > msgStart ? s.substring( msgStart) : "");
			}						
		}
		else
		{
			// not case 1 / 2
			// can return message normally
			errCode = UNKNOWN_ERR_CODE;
			// Any other status, or no status at all, keeps the whole line as the message under
			// code 2000.
			errMsg = s;

		}
		
		// Same layout as case 1, so MHAccessScriptHelper parses every error line alike.
		return "requestStatus=-1|ErrorCode=" 
					+ errCode + "|ErrorMsg=" + errMsg;
	}
	
	private Properties parseResponseValues(String responseLine) 
	{
		Trace.write("ServerResponseLine: In getResHT()");
		Properties p = MHAccessScriptHelper
									.parseMHAccessScriptLine(responseLine);
		Trace.write("ServerResponseLine: p :" + p);
		
		Trace.write("ServerResponseLine: Leaving getResHT()");

		return p;	
	}
    
}
