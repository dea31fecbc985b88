package com.sydatro.mhx.util;

import java.net.URLConnection;

/**
 * Defines the basic operations provided by a Transporter: uploading and
 * downloading files and fetching the parameters and keys for an exchange.
 */
public interface Transporter
{
	/**
	 * Connection details are passed as strings. The port is a string, not a number.
	 */
	public boolean uploadFile(String user, String privateKeyFile, String host, String port,
	String localPath, String remotePath);
	public boolean downloadFile(String user, String privateKeyFile, String host, String port,
        String localPath, String remotePath);

	/** Sets whether the transfer is binary. */
	void setBinary(boolean binary);
	
	/**
	 * Each flag is set in one call, so callers must pass all six together.
	 */
	void setParam(boolean copyDirRecursive, boolean showVerboseMessages, boolean showGUI, boolean showHostInfo, boolean compress, boolean showTrace);
	/**
	 * Gets the Transporter version.
	 *
	 * @return the Transporter version
	 */
	public String getTransporterVersion();

	/**
	 * Gets the key that authenticates the user at the file server.
	 *
	 * @return the required key
	 */
	public String getKey(String workingFolder, String userId, boolean verbose, Profile profile, String serverIP, URLConnection urlConnection ,String[] cookies) throws MhxException;
	/**
	 * Fetches the file server parameters (user, folders, host and port) from mhub into the profile.
	 */
	public void getParams(String workingFolder, String userId, boolean verbose, Profile profile, String serverIP, URLConnection urlConnection ,String[] cookies) throws MhxException;
	/** Returns the result of the last exchange. */
	public String getCommsResult();
	public void setProfile(Profile profile);
}
