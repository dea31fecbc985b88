package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * The objective of this class is to set the property file
 * 
 */
public class SetProfile {
	/**
	 * <p>
	 * Constructor for creating profile
	 * <p>
	 * 
	 * @param ht -
	 *            hash data from ui request
	 * @param profileName -
	 *            name of the profile
	 * @param createprofile -
	 * 				create profile option from UI	
	 */
	public SetProfile(Map ht, String profileName, boolean createprofile) {
		// All work happens in the constructor. Any exception, including the NullPointerException
		// Properties throws for a null value when a map key is absent, is only printed, so callers
		// can't tell whether the profile was written.
		try {
			// profilename is static, so each new SetProfile replaces the value seen by all other
			// code.
			profilename = profileName;
			prop = new Properties();
			String abspath = null;

			File ff = new File(profilename);
			abspath = ff.getAbsolutePath();
			System.out.println(abspath);
			// An existing profile is loaded first so entries not set below are kept when it is
			// rewritten.
			if (ff.exists()) {
				fin = new FileInputStream(abspath);
				prop.load(fin);
			}
			int i = 0;
			// Connection entries are written only when creating a profile; on an update their
			// existing values stay.
			if (createprofile) {
				prop.setProperty("HostPort",
						(String) ht.get("HostPort"));
			
				prop.setProperty("TransportDriver", (String)ht.get("TransportDriver"));
				prop.setProperty("KeyFile", (String)ht.get("KeyFile"));
				prop.setProperty("SecuredURL", (String)ht.get("SecuredURL"));
			}
				prop.setProperty("UserID", (String) ht.get("user"));
				prop.setProperty("Password", (String) ht.get("encryptpwd"));
				prop.setProperty("ServerIP", (String) ht.get("serv"));
				prop.setProperty("HostIP", (String) ht.get("host"));
				prop.setProperty("proxyHost", (String) ht.get("proxy"));
				String pport = (String) ht.get("proxyport");
				// proxyport is optional and trimmed; every other key set below must be present in
				// ht.
				if (pport != null) {
					pport = pport.trim();
					prop.setProperty("proxyPort", pport);
				}
				prop.setProperty("AppId", (String) ht.get("appId"));			
				prop.setProperty("LogPath", (String) ht.get("logpath"));
				prop.setProperty("ScriptType", (String) ht.get("scripttype"));
				prop.setProperty("ResponsePath", (String) ht.get("respath"));
				prop.setProperty("InputScriptPath", (String) ht.get("scriptpath"));
				prop.setProperty("StatusPath", (String) ht.get("statuspath"));
				prop.setProperty("RecoveryFile", (String) ht.get("recoverypath"));
				prop.setProperty("AutoConnect", (String) ht.get("ConnectionMode"));
				prop.setProperty("Verbose", (String) ht.get("Verbose"));
				prop.setProperty("Recovery", (String) ht.get("Recovery"));
				prop.setProperty("Trace", (String) ht.get("Trace"));
				prop.setProperty("trustStorePath", (String) ht.get("sslcertificatepath"));
				prop.setProperty("HistoryPath", (String) ht.get("historypath"));
				prop.setProperty("ProxyConnect", (String) ht.get("Proxy"));
			    prop.setProperty("WorkingDir", (String) ht.get("workingdir"));
			System.out.println("file to be created" + abspath);
			fos = new FileOutputStream(abspath);
			prop.store(fos, "USERPROFILE");
			fos.close();
			// fin is only opened when the profile already existed
			if (fin != null) {
				fin.close();
			}
			System.out.println("printing the value:"
					+ prop.getProperty("Password"));
		} catch (Exception ee) {
			System.out.println("SetProfile:some exception");
			ee.printStackTrace();
		}

	}

	/**
	 * the fields of the properties file set
	 */
	private Properties prop;

	/**
	 * the name of the profile
	 */
	public static String profilename;

	/**
	 * the FileInputStream variable
	 */
	private FileInputStream fin;

	/**
	 * the FileOutputStream variable
	 */
	private FileOutputStream fos;
}
