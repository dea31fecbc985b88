/*
 * Writes settings for an external VCS launcher into VCS/VCS.pro and starts it. The constructor
 * reads mhx.ini from mhxpath, settles on a Profile and fills vcs_prop with client, version, user,
 * proxy and dial-up values. update adds a URL from a server message, writes the file and runs
 * LaunchVCS.exe; updateVCSpro only writes, and rollback only runs.
 */
package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class VCSIntegrator {
	/**
	 * Built once by the constructor and reused, so a VCSURLPath and Command set by one call stay
	 * in every later VCS.pro.
	 */
	private Properties vcs_prop = null;
	private Properties mhx_ini = null;
	private Profile p = null;
	private String mhxpath = null;
	/** Include the base name of the executable here. */
	private String commandLine = "LaunchVCS.exe";

	public VCSIntegrator(String mhxpath, Profile p) throws MhxException{
		try {
			System.out.println("VCSIntegrator is called.");
			this.mhxpath = mhxpath;
			FileInputStream fis = new FileInputStream(mhxpath + File.separator + "mhx.ini");
			mhx_ini = new Properties();
			mhx_ini.load(fis);
			fis.close();

			this.p = p;
			// Fall back to the active profile from mhx.ini, else to a Profile<user> entry.
			if (p == null){
				// An empty or absent ActiveProfile falls back to the first key starting with
				// Profile, in whatever order propertyNames yields.
				String activepro = mhx_ini.getProperty("ActiveProfile");
				if (activepro == null || activepro.equals("")){
					Enumeration e = mhx_ini.propertyNames();
					while(p == null && e.hasMoreElements()){
						String key = (String)e.nextElement();
						// A key shorter than seven characters makes substring throw, which the
						// catch below reports as code 15.
						if(key.substring(0,7).equals("Profile")){
							activepro = mhx_ini.getProperty(key);
							// A matching key with an empty value ends the search at once with No
							// profile found.
							if (activepro != null && !activepro.equals("")){
								p = new Profile(activepro);
								Trace.write("VCSIntegrator : Got a profile ....");

							}else{
								Trace.write("VCSIntegrator : Didn't Get a profile ....");
								MhxException e1 = new MhxException(15, "No profile found");
								throw e1;
							}
						}else if(!e.hasMoreElements()){
							Trace.write("VCSIntegrator : Didn't Get a profile ....");
							MhxException e1 = new MhxException(15, "No profile found");
							throw e1;
						}
					}
				}else{
					p = new Profile(activepro);
				}
			}
			vcs_prop = new Properties();
			vcs_prop.setProperty("ClientId","MHXWIN");
			vcs_prop.setProperty("CurrentVersion",com.sydatro.mhx.util.Version.getVersionNo());
			vcs_prop.setProperty("InstallationDir", mhxpath);

			vcs_prop.setProperty("UserId", p.getUserId().trim());
			String encryptedPassword = p.getEncryptedPassword().trim();
			vcs_prop.setProperty("UserPwd", encryptedPassword);

			if (p.getProxySetting()) {
				vcs_prop.setProperty("ProxyHost", p.getProxyHost());
				vcs_prop.setProperty("ProxyPort", p.getProxyPort());		  
			}
			if (p.getAutoConnect()) {
				// DialerType RAS takes the telephone number with the fixed connection name MHX,
				// any other value takes ISPConnectionName; empty values add nothing, and an absent
				// DialerType makes equals throw.
				if (mhx_ini.getProperty("DialerType").equals("RAS")) {
					String rasNumber = mhx_ini.getProperty("RASTelephoneNumber");
					if (rasNumber != null && !rasNumber.equals("")) {
						vcs_prop.setProperty("RASTelephoneNumber",rasNumber);
						vcs_prop.setProperty("ConnectionName", "MHX");
					}
				} else {
					String ISP = mhx_ini.getProperty("ISPConnectionName");
					if (ISP != null && !ISP.equals("")) {
						vcs_prop.setProperty("ConnectionName", ISP);
					}
				}

			}
		} catch(Exception e) {
				// Every exception, the MhxExceptions thrown above included, is rewrapped as code
				// 15 with a VCS Constructor prefix.
				Trace.write("VCSIntegrator: " + e.getClass().getName() + " message:" + e.getMessage());
				MhxException e1 = new MhxException(15, "VCS Constructor " + e.getMessage());
				throw e1;
		}
	}
	public void update(String mhbMsg) throws MhxException {
		System.out.println("VCS integrator is calling VCS to update.");
		try{
			// A null message returns without writing VCS.pro or starting the launcher.
			if (mhbMsg == null)
					return;
			int idx1 = mhbMsg.indexOf("VCSURL:http");
			if(idx1 != -1){
				// The colon found is the one right after VCSURL, so everything from http to the
				// message's end becomes VCSURLPath; with no marker the file is written with the
				// earlier values.
				int idx2 = mhbMsg.indexOf(":", idx1);
				idx2 = idx2 + 1;
				vcs_prop.setProperty("VCSURLPath", mhbMsg.substring(idx2));
				vcs_prop.setProperty("Command", "Update");
			}
			try {
				File vcsdir = new File(mhxpath + File.separator + "VCS");
				if(!vcsdir.isDirectory()){
					vcsdir.mkdir();
				}
				FileOutputStream vcspro_fos  = new FileOutputStream(mhxpath + File.separator + "VCS" + File.separator+ "VCS.pro");
				vcs_prop.store(vcspro_fos, "Update MHAccess");
				vcspro_fos.close();
				Trace.write("Stored the vcs.pro at " + mhxpath + File.separator + "vcs.pro");
			}catch (IOException e){
				System.out.println("MHAccess: " + e.getClass().getName());
				// This code 14 is thrown inside the outer try, so the outer catch rewraps it as
				// code 15 with a VCS file: prefix.
				MhxException e1 = new MhxException(14, "file: " + mhxpath + File.separator + "VCS.pro");
				throw e1;
		    }
	
			Trace.write("Created the Property file for VCS Client ...");
			System.out.println("Created the Property file for VCS Client ...");
			Runtime rt = Runtime.getRuntime();
			// exec starts the launcher and returns without waiting for it to finish.
			rt.exec(mhxpath + File.separator + commandLine);
			System.out.println("Called runtime: " + mhxpath + ";"+commandLine);
			} catch (Exception e){
				System.out.println("VCSIntegrator: " + e.getMessage());
				Trace.write("VCSIntegrator: " + e.getClass().getName() + " message:" + e.getMessage());
				MhxException e1 = new MhxException(15, "VCS file:" + e.getMessage());
				throw e1;
			}
	}
	/**
	 *  Launches the VCS client again.
	 */

	public void rollback() {
		// Reruns the launcher on whatever VCS.pro is on disk; a failure is only traced, not
		// thrown.
		try {
			Runtime rt = Runtime.getRuntime();
			rt.exec(mhxpath + File.separator + commandLine);
		} catch (Exception e) {
			Trace.write("Exception Caught : " + e.getMessage());
		}
	}

	/**
	 * Same steps as update up to writing VCS.pro, but starts no launcher.
	 */
	public void updateVCSpro(String mhbMsg) throws MhxException {
		System.out.println("VCS integrator is calling VCS to update.");
		try{
			if (mhbMsg == null)
					return;
			int idx1 = mhbMsg.indexOf("VCSURL:http");
			if(idx1 != -1){
				int idx2 = mhbMsg.indexOf(":", idx1);
				idx2 = idx2 + 1;
				vcs_prop.setProperty("VCSURLPath", mhbMsg.substring(idx2));
				vcs_prop.setProperty("Command", "Update");
			}
			try {
				File vcsdir = new File(mhxpath + File.separator + "VCS");
				if(!vcsdir.isDirectory()){
					vcsdir.mkdir();
				}
				FileOutputStream vcspro_fos  = new FileOutputStream(mhxpath + File.separator + "VCS" + File.separator+ "VCS.pro");
				vcs_prop.store(vcspro_fos, "Update MHAccess");
				vcspro_fos.close();
				Trace.write("Stored the vcs.pro at " + mhxpath + File.separator + "vcs.pro");
			}catch (IOException e){
				System.out.println("MHAccess: " + e.getClass().getName());
				MhxException e1 = new MhxException(14, "file: " + mhxpath + File.separator + "VCS.pro");
				throw e1;
		    }
	
			Trace.write("Created the Property file for VCS Client ...");
			System.out.println("Created the Property file for VCS Client ...");
		} catch (Exception e){
			System.out.println("VCSIntegrator: " + e.getMessage());
			Trace.write("VCSIntegrator: " + e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(15, "VCS file:" + e.getMessage());
			throw e1;
		}
	}

	/**
	 * With no arguments it traces a line and exits with status 1; with any arguments it does
	 * nothing.
	 */
	static void main(String args[]) {
		if (args.length == 0) {
		Trace.write("VCS Integrator ...");

			System.exit(1);
		}
	}
}
