/*
 * Moves one file per call between a local path and an FTP server through the Apache commons-net
 * client. upload and download each open a session with connect, stream the file with storeFile or
 * retrieveFile, then close the local stream and the session in nested finally blocks. connect logs
 * in, switches to passive mode, sets binary or ASCII type and changes folder before it hands the
 * session back, and disconnect ends it.
 */
package com.sydatro.comms;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Uploads and downloads one file over FTP (Apache commons-net does the protocol).
 * The host may be given as host:port; the FTP port 21 is the default.
 */
public class FTPClient
{
	public boolean upload(String host, String user, String password, String localFile,
		String remoteDir, String remoteName, boolean binary) throws IOException
	{
		org.apache.commons.net.ftp.FTPClient ftp = connect(host, user, password, remoteDir, binary);
		try
		{
			InputStream in = new FileInputStream(localFile);
			try
			{
				// The library's boolean is returned as it is, so a transfer the server refuses
				// gives false, not an exception.
				return ftp.storeFile(remoteName, in);
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			disconnect(ftp);
		}
	}

	/** The last flag would resume a broken transfer; each download here starts afresh. */
	public boolean download(String host, String user, String password, String localFile,
		String remoteDir, String remoteName, boolean binary, boolean resume) throws IOException
	{
		org.apache.commons.net.ftp.FTPClient ftp = connect(host, user, password, remoteDir, binary);
		try
		{
			OutputStream out = new FileOutputStream(localFile);
			try
			{
				return ftp.retrieveFile(remoteName, out);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			disconnect(ftp);
		}
	}

	private org.apache.commons.net.ftp.FTPClient connect(String host, String user, String password,
		String remoteDir, boolean binary) throws IOException
	{
		org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
		// The last colon splits off the port: "files:2121" connects to "files" on port 2121. A
		// colon at index 0 is not taken as a separator, and a port that is not a number throws
		// NumberFormatException.
		int colon = host.lastIndexOf(':');
		if (colon > 0)
			ftp.connect(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
		else
			ftp.connect(host);
		// The greeting reply is checked before login. On either failure the connection is closed
		// before the throw, so the caller gets no open session.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password))
		{
			disconnect(ftp);
			throw new IOException("FTP login failed at " + host + ": " + ftp.getReplyString());
		}
		ftp.enterLocalPassiveMode();
		ftp.setFileType(binary ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
		// An empty remoteDir keeps the folder the login lands in.
		if (remoteDir.length() > 0 && !ftp.changeWorkingDirectory(remoteDir))
		{
			disconnect(ftp);
			throw new IOException("FTP: no folder " + remoteDir + " at " + host);
		}
		return ftp;
	}

	private void disconnect(org.apache.commons.net.ftp.FTPClient ftp)
	{
		try
		{
			// Logout is only tried on a connected client. An IOException is printed and swallowed,
			// so a failing close cannot replace the transfer's result or exception.
			if (ftp.isConnected())
			{
				ftp.logout();
				ftp.disconnect();
			}
		}
		catch (IOException e)
		{
			System.out.println("FTPClient: " + e);
		}
	}
}
