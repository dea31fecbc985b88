package com.sydatro.mhx.util;

import java.net.URLConnection;

/**
 * Defines the basic operations provided by a Transporter: uploading and
 * downloading files and fetching the parameters and keys for an exchange.
 */
public interface Transporter
{
	public boolean uploadFile(String localFile, String remoteFile, String proxyhost, String proxyport,
	String userid, String password);
	public boolean downloadFile(String remoteFile, String localFile, String proxyhost, String proxyport,
        String userid, String password);

	/** Sets whether the transfer is binary. */
	void setBinary(boolean binary);
	
	void setParam(boolean compress, boolean decompress, boolean encrypt, boolean decrypt, boolean sign, boolean verify);
	/**
	 * Gets the Transporter version.
	 *
	 * @return the Transporter version
	 */
	public String getTransporterVersion();

	/**
	 * Gets the Key information required for decryption or verification.
	 *
	 * @return the required key
	 */
	public String getKey(String filePath, String fileVersion, boolean isEBWeb, Profile p, String mhCompatibility, URLConnection uc ,String[] roots) throws MhxException;
	/**
	 * Extract the parameters, such as URL, that will be used to create a connection.
	 */
	public void getParams(String filePath, String fileVersion, boolean isEBWeb, Profile p, String mhCompatibility, URLConnection uc ,String[] roots) throws MhxException;
	/** Returns the result of the last exchange. */
	public String getCommsResult();
	public void setProfile(Profile p);
}
