/*
 * Holds one user profile for the Unix tools. One constructor takes a profile file path directly;
 * the other reads mhx.ini in the MHX home directory and takes its ActiveProfile value. loadProfile
 * then builds a Profile and a Properties copy from that same file. setNewPassword and getPassword
 * go through the Profile, changePassword passes the profile path to MHAccessUnix, and store writes
 * the Properties copy back over the file, so loadProfile must come first and nothing reaches disk
 * until store runs.
 */
package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class SetupUnixConfig
{
	private Properties prop = System.getProperties ();

	private String current = prop.getProperty ("user.dir");

	public SetupUnixConfig (String profileName)
        {
		System.out.println ("in SetupUnixConfig(String)");
		System.out.println ("setting profile name");
		profilename = profileName;
		System.out.println ("profile is:" +profilename); 
	}

	public SetupUnixConfig ()
	{
		System.out.println ("in SetupUnixConfig()");

                 // Get the MHX_HOME path
		String mhxHome = MhxHome.getHomePath ();

		// Try to open the default profile
		try {
	    		defaultFis = new FileInputStream (mhxHome+File.separator+"mhx.ini");
	    		defaultProp = new Properties ();
	    		defaultProp.load (defaultFis);
		}catch (FileNotFoundException fnfe){
	    		System.out.println ("Could not find the Mhx.ini file "+fnfe);
	    		// Returning here leaves profilename null, so loadProfile does nothing and the
	    		// password methods then return false or null.
	    		return;
		}catch (IOException ioe){
	    		System.out.println ("Could not find the mhx.ini file " +ioe);
	    		return;
		}

		// Try to get the active profile
		if ((profilename = defaultProp.getProperty ("ActiveProfile")) == null){
	    		System.out.println ("Could not find the ActiveProfile entry in mhx.ini file ");
	    		return;
		}
	}

	public void loadProfile ()
	{
		System.out.println ("in loadProfile()");
		
		if (profilename == null)
			return;
		try {
			 // A failing Profile constructor leaves p null, which makes the later password calls
			 // report failure.
			 p = new Profile (profilename);
			 profileFis = new FileInputStream (profilename);
			 profileProp = new Properties ();
			 profileProp.load (profileFis);
			 profileFis.close ();
		}catch (MhxException e){
				System.out.println ("MHAccess:"+e.toString());
				System.out.println ("MHAccess:"+e.getTrace());
		}catch (IOException e){
				System.out.println ("MHAccess:"+e.toString());
		}		
	}

	public boolean setNewPassword (String pwd)
	{
		String pass = new String (pwd);
		if (p == null)
			return false;
		p.setPassword (pass);
		// The Properties copy receives the Profile's encrypted form, and only in memory until
		// store is called.
		profileProp.setProperty ("Password", p.getEncryptedPassword ());
		return true;
	}

	public String getPassword ()
    	{
		return	p == null ? null : p.getPassword ();
	}

	public boolean changePassword (String pwd)
	{
		String pass = new String (pwd);
		System.out.println ("profile:" +profilename);
                // Instantiate mha for changing the password
		MHAccessUnix mha = new MHAccessUnix ();
		boolean flagLogin = false;
		boolean flagChangePwd = false;

		// Return if no profile is set
		if (p == null)
			return false;
		
		// The result depends only on MHAccessUnix.changePwd; this method does not touch
		// profileProp.
		flagChangePwd = mha.changePwd (profilename, pass);

		if (flagChangePwd == false){
			System.out.println ("changePwd() returned false");
			return false;
		}else	
			System.out.println ("changePwd() returned true");
			return true;
	}

	public void store ()
    	{
		// Will have to throw execption
		File f1 = new File (profilename);
		FileOutputStream fos = null;
		
		try {
	    		fos = new FileOutputStream (f1);
		}catch (FileNotFoundException fnfe) {
	    		Trace.write (fnfe.getMessage ());
	   		// Exit status 6 is used for every failure to open or write the profile.
	   		System.exit (6);
		} catch (IOException ioe){
	    		Trace.write (ioe.getMessage ());
	    		System.exit (6);
		}
		
		try {
	    		profileProp.store (fos, "UserProfile");
		}catch (IOException ioe){
	    		Trace.write (ioe.getMessage ());
	    		System.exit (6);
		}
    	}
     
	public static void main (String args[])
	{
		System.out.println ("obj initiated!");
	}
	
	/**
	 * Null until a constructor finds a profile; both loadProfile and store use it as the file
	 * path.
	 */
	private String profilename = null;
	
	private FileInputStream profileFis;

	private Properties profileProp;

	private FileInputStream defaultFis;
	
	private Properties defaultProp;	

	private Profile p;
}
