/*
 * Implements the Transporter contract over FTP. getKey returns the profile's FTP password.
 * getParams fetches file-server settings from a web service and stores them in the profile, and
 * uploadFile and downloadFile hand transfers to an FTPClient. A profile must be set through
 * setProfile before any transfer, because both transfer methods read the FTP user id and verbose
 * flag from it; setBinary sets the transfer mode. getParams builds a getParam command URL from the
 * profile and service address, attaches any cookies, reads the reply as text and takes each value
 * out with stripTags. Transfer failures are not thrown: the methods return false and keep the
 * exception text for getCommsResult.
 */
package com.sydatro.mhx.util;

import com.sydatro.comms.FTPClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class provides an implementation of the Transporter
 * interface for the FTP protocol
 */
public class FTPTransporter implements Transporter
{

	/**
	 * One client serves every upload and download made by this transporter.
	 */
	FTPClient ftpClient = new FTPClient();
	/**
	 * Set by setBinary and passed to every transfer; false until set.
	 */
	private boolean binary;
	/**
	 * Must be set through setProfile before uploadFile or downloadFile, which dereference it.
	 */
	private Profile profile;
	/**
	 * Holds the text of the last transfer exception; a successful transfer leaves it unchanged.
	 */
	private String result;

	/*
	 * (non-Javadoc)
	 * @see com.sydatro.mhx.util.Transporter#getKey(java.lang.String, java.lang.String, boolean, com.sydatro.mhx.util.Profile, java.lang.String, java.net.URLConnection, java.lang.String[])
	 */
	public String getKey(String workingFolder, String FSUser,boolean verbose,	Profile prof, String serviceIP, URLConnection connNew,String[] cookies)
	
	{
		Trace.write("FTPTransporter: In getKey()");
		// No request is made: the key is the FTP password held in the profile, and the other
		// arguments play no part.
		String pass = prof.getFTPPassword();
		Trace.write("FTPTransporter: Leaving getKey()");
		return pass;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sydatro.mhx.util.Transporter#getTransporterVersion()
	 */
	public String getTransporterVersion()
	{
		return "FTP Transporter Version 1.0";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sydatro.mhx.util.Transporter#setParam(boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public void setParam(
		boolean bCopyDirRecursive,
		boolean bShowVerboseMsg,
		boolean bShowGui,
		boolean bShowHostInfo,
		boolean bCompress,
		boolean bShowTrace)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see com.sydatro.mhx.util.Transporter#getParams(java.lang.String, java.lang.String, boolean, com.sydatro.mhx.util.Profile, java.lang.String, java.net.URLConnection, java.lang.String[])
	 */
	public void getParams(
		String parentDir,
		String FSUser,
		boolean verbose,
		Profile prof,
		String serviceIP,
		URLConnection connNew,
		String []cookies) throws MhxException
	{
			Trace.write("FTPTransporter: parentDir in getparams" + parentDir);

			Trace.write("FTPTransporter: FSUser in getparams " + FSUser);

			Trace.write("FTPTransporter: verbose in getparams " + verbose);

	
			Trace.write("FTPTransporter: serverIP in getparams" + serviceIP);


			// The parts are joined with no separators added, so the profile URL must end with ? or
			// & for Command=getParam to form a query parameter.
			String strForGetParam = prof.getSecuredURL() + "://" + serviceIP +prof.getURL()+"Command=getParam"; 
				Trace.write("FTPTransporter: strForGetKey url" + strForGetParam);
	
	        URL getParamURL = null;
			try {
				getParamURL = new URL(strForGetParam);
				} catch (MalformedURLException mue) {
					System.out.println(mue);
				} 
				
				try {
					// The connection argument is replaced by a new connection to this URL; an I/O
					// failure while opening it becomes MhxException code 10.
					connNew = getParamURL.openConnection();
				} catch (IOException ioe) {
					System.out.println(ioe);	
					throw new MhxException(10);
				}

	  

		///// set cookies
	if (cookies != null) {
		 if (verbose) {
		 	   System.out.println("in setcookie");
		 } 	
		 // The cookies build up into one Cookie header: the first one sets it and each later one
		 // is appended after "; ", so a=1 and b=2 give "a=1; b=2".
		 for (int j=0; j < cookies.length; j++) {
			 String cookie = j == 0 ? cookies[j] : connNew.getRequestProperty("Cookie") + "; " + cookies[j];
			connNew.setRequestProperty("Cookie",cookie);
		}
	}

			String paramsInXML=null;
			try {
					// getInputStream sends the request, and the whole reply body is read as text;
					// a failure becomes MhxException code 10.
					paramsInXML = IStoString(connNew.getInputStream());
					Trace.write("FTPTransporter: keyInXML in getParams" + (paramsInXML == null ? null : "<redacted>"));
				
				} catch (IOException ioe){
					System.out.println(ioe);
					throw new MhxException(10);
				}
	

		if (verbose) {
			System.out.println("key retrieved in get params: "+(paramsInXML == null ? null : "<redacted>"));
		}


			// Each value is the raw text between the first opening tag and the first closing tag
			// of that name; a tag missing from the reply gives null.
			String fsuserid=stripTags(paramsInXML,"FSUSERID");
			String fsuserhome=stripTags(paramsInXML,"FSUSERHOME");		
			String fsupload=stripTags(paramsInXML,"FSUPLOAD");		
			String fsdownload=stripTags(paramsInXML,"FSDOWNLOAD");
			String fshostname =stripTags(paramsInXML,"FSHOSTNAME");
			String fshostport =stripTags(paramsInXML,"FSHOSTPORT");

		
			String privateKey = stripTags(paramsInXML,"RSAKEY");
		

			Trace.write("FTPTransporter: fsuserid in getParams ::" + fsuserid);
			Trace.write("FTPTransporter: fsuserhome in getParams ::" + fsuserhome);
			Trace.write("FTPTransporter: fsupload in getParams ::" + fsupload);
			Trace.write("FTPTransporter: fsdownload in getParams::" + fsdownload);
			Trace.write("FTPTransporter: fshostname in getParams ::" + fshostname);
			Trace.write("FTPTransporter: fshostport in getParams::" + fshostport);
			Trace.write("FTPTransporter: sRetTagVal in getParams::" + (privateKey == null ? null : "<redacted>"));
	
  
		// These four values are copied even when null and overwrite earlier profile values, while
		// host and port below keep their old values when absent.
		prof.setFileSureUserId(fsuserid);
		prof.setFileServerHomeDir(fsuserhome);
		prof.setFileServerUploadDir(fsupload);
		prof.setFileServerDownloadDir(fsdownload);
		
		//  The file server host name & port are only taken over
		//  when the response contains them.
		 if(fshostname != null) {
			prof.setFileServerHostName(fshostname);
		 }

		 if(fshostport != null) {
			prof.setFileServerHostPort(fshostport);
		 }
		
	// Save privateKey into our profile, but we know it's base64

	    prof.setKeyVal(privateKey);
		
		if (verbose ) {
			System.out.println("key w/o XML tag: " + (privateKey == null ? null : "<redacted>"));
		}

	// decode key
		
			BASE64Decoder bec = new BASE64Decoder();

			byte[] bDecodedBuf = null;

			// The decoded bytes are only traced and printed; the profile keeps the Base64 form set
			// above.
			bDecodedBuf = bec.decodeBuffer(privateKey);
				// Joining a byte array to a string prints its type and identity hash, not its
				// contents.
				Trace.write("FTPTransporter:DecodedBuf " + bDecodedBuf );
	
			
			if (verbose) {
				System.out.println("decoded key is: " +bDecodedBuf);
			} 
	
	}	
	
	/**
	 * Reads the stream to its end in 32-char chunks with the platform default charset; a read
	 * error is printed and the text read so far is returned. The stream is not closed here.
	 */
	private String IStoString(InputStream in){
		StringBuffer sb = new StringBuffer();
		char[] cbuf = new char[32];
		InputStreamReader isr = new InputStreamReader(in);
		int i = 0;
		try{
			i = isr.read(cbuf,0,32);
			while(i > 0){
				sb.append(cbuf,0,i);
				i = isr.read(cbuf,0,32);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return new String(sb);
	}
	

	/**
	 * For example, "<A>x</A>" with tag A gives an opening tag at 0 of length 3 and a closing tag
	 * at 4, so substring(3,4) is "x". The two searches are independent, so a closing tag found
	 * before the opening one makes substring throw.
	 */
	public String stripTags(String xmlStr,String tag){
		System.out.println("In stringTags()");
		String stag = "<"+tag+">";
		String etag = "</"+tag+">";
		int ind1 =  xmlStr.indexOf(stag);
		if (ind1 == -1) return null;
		int ind2 = xmlStr.indexOf(etag);
		if (ind2 == -1) return null;
		return xmlStr.substring(ind1+stag.length(),ind2);
	
	}

	

	/*
	 * (non-Javadoc)
	 * @see com.sydatro.mhx.util.Transporter#uploadFile(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean uploadFile(String strUserName,

		String strPassword,
		String strHostName,
		String strPortNo,
		String strLocalFileDirName,
		String strRemoteFileDirName)
	{
		// Splits the remote path at its last slash: /up/in/a.txt gives dir /up/in/ and file a.txt;
		// with no slash the index is -1, dir is empty, and the whole string is the file name.
		int index = strRemoteFileDirName.lastIndexOf("/");
		String dir = strRemoteFileDirName.substring(0,index+1);
		String fileName = strRemoteFileDirName.substring(index+1);
		// The user name argument is replaced by the profile's FTP user id; the port is only
		// printed and is not passed to the client.
		strUserName = profile.getFTPUserId();
		if (profile.getVerbose()) {
			System.out.println();
			System.out.println("strUserName(FTPUserID): " + strUserName);
			System.out.println("strHostName: " + strHostName);
			System.out.println("strPortNo: " + strPortNo);
			System.out.println("strLocalFileDirName: " + strLocalFileDirName);
			System.out.println("strRemoteFileDirName: " + strRemoteFileDirName);
			System.out.println();
			System.out.println(index);
			System.out.println("dir: " + dir);
			System.out.println("fileName: " + fileName);
			System.out.println();
		}
		boolean success = false;
		try {
			// The client's result flag is returned as is; any exception gives false, and its text
			// is kept for getCommsResult.
			success = ftpClient.upload(strHostName,strUserName,strPassword,strLocalFileDirName,dir,fileName,binary);			
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			result = e.toString();
			success = false;
			return success;
		}
		if (profile.getVerbose()) {
			System.out.println("Status of upload: " + success);
		}
		return success;

	}

	/*
	 * (non-Javadoc)
	 * @see com.sydatro.mhx.util.Transporter#getCommsResult()
	 */
	public String getCommsResult()
	{
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sydatro.mhx.util.Transporter#downloadFile(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean downloadFile(String strUserName,
		String strPassword,
		String strHostName,
		String strPortNo,
		String strLocalFileDirName,
		String strRemoteFileDirName)
	{
		// Same path split and user id override as in uploadFile.
		int index = strRemoteFileDirName.lastIndexOf("/");
		String dir = strRemoteFileDirName.substring(0,index+1);
		String fileName = strRemoteFileDirName.substring(index+1);
		strUserName = profile.getFTPUserId();
		if (profile.getVerbose()) {
			System.out.println();
			System.out.println("strUserName(FTPUserID): "+strUserName);
			System.out.println("strHostName: "+strHostName);
			System.out.println("strPortNo: "+strPortNo);
			System.out.println("strLocalFileDirName: "+strLocalFileDirName);
			System.out.println("strRemoteFileDirName: "+strRemoteFileDirName);
			System.out.println();
			System.out.println(index);
			System.out.println("dir: "+dir);
			System.out.println("fileName: "+fileName);
			System.out.println();
		}
		boolean success = false;
		try {
			success = ftpClient.download(strHostName,strUserName,strPassword,strLocalFileDirName,dir,fileName,binary,false);
		} catch (Exception e) {
			System.out.println(e);
			// Unlike uploadFile, no stack trace is printed; only the exception text is printed and
			// kept.
			result = e.toString();
			success = false;
			return success;
		}
			if (profile.getVerbose()) {
				System.out.println("Status of download: " + success);
		}
		return success;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sydatro.mhx.util.Transporter#setBinary(boolean)
	 */
	public void setBinary(boolean b)
	{
		// Applies to every later upload and download.
		binary = b;
	}

	public void setProfile(Profile p) {
		profile = p;
	}
	
}
