/*
 * Forwards dial-up connect, disconnect and error queries to one RasConnect instance, keeping the
 * last known link state in a flag; main dials with fixed credentials, waits ten seconds, then
 * hangs up.
 */
package com.sydatro.mhx.util;

public class RasConnectN
{
	public RasConnectN()
	{
		rc = new RasConnect();
	}
	
	public static void main(String[] args)
	{
		RasConnectN rcn = new RasConnectN();
		boolean r = false;
		try {
		// If connect throws, main returns at once; disconnect runs only after connect reports
		// success.
		r = rcn.connect(("demouser").getBytes(), ("PASSWORD").getBytes(), "5550100");
		}catch (MhxException e) {
			System.out.println("Exception in connect method");
			return;
		}


		// Wait a while before disconnecting.
		if(r) {
			try {
				Thread.sleep(10000);
			}
			catch(InterruptedException e) {
				System.out.println("sleep interrupted");
			}
			rcn.disconnect();
		}
	}

	public boolean connect(byte[] userid, byte[] pwd, String telno)
	throws MhxException
	{	
		boolean connectionStatus = rc.connect(userid, pwd, telno);
		connected = connectionStatus;
		return connectionStatus;
    }	
	
	public boolean connect(String conName)
	throws MhxException
	{	
		boolean connectionStatus = rc.connect(conName);
		connected = connectionStatus;
		return connectionStatus;
    }	
	
	public boolean disconnect()
	{
		boolean disconnectionStatus = (rc.disconnect());
		// A successful disconnect marks the link down; a failed one leaves it counted as up.
		connected =  !disconnectionStatus;
		return disconnectionStatus;       
    }

	public String getErrorString()
	{
		return rc.getErrorString();
	}

	public int getErrorCode()
	{
		return rc.getErrorCode();
	}

	private boolean connected = false;
	private RasConnect rc = null;
}
