package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

/**
 * Command-line tool that checks a user ID and old password against the profile mapped in mhx.ini,
 * then stores the encrypted new password.
 */
public class SetPassword {
	
	public static void main (String[] args)
	{	
		// Parsing the parameters
		if (args.length != 3){
            		System.out.println ("Usage: pmmnpw [<userid> <oldpassword> <newpassword>]");
			return ;
		}
		// The user ID is lowercased before the mhx.ini lookup and before the exact comparison with
		// the profile's UserID, so a UserID entry with capitals never matches.
		args [0] = args[0].toLowerCase ();
		SetPassword sp = new SetPassword ();
		
		// Redirecting stdout to a file
		try {
	    		sp.ps = System.out;
	    		// Diagnostics go to sp.ps, the saved console stream; System.out is redirected to
	    		// the file "nul", so output other classes print there does not reach the console.
	    		System.setOut (new PrintStream (new FileOutputStream ("nul")));
		}catch (IOException ioe){
	    		System.out.println ("Could not find the nul file ");
	    		return ;
		}
		
 		// Initialize
		boolean res = sp.init (args);
		
		// If init fails, return
		if (res == false)
			return;
		
		// Validate the values with the values in the profile
		res = sp.validate ();
		
		// Return if validation fails
		if (res == false)
			return;
							    
		// Set the new password in the profile and store the profile

	        if (sp.setPassword (sp.newpassword) == true && sp.storeProfile ()){
					// storeProfile runs only after setPassword returns true, which it always does
					// once encode is set.
					sp.ps.println ("Password updated in the user profile successfully");
		}else
					sp.ps.println ("Failed to update user profile");
	}
	
	/**
	 * Requires init to have loaded the profile. Compares UserID exactly and the decrypted Password
	 * with the entered old password, returning false with a message at the first failing check.
	 */
	public boolean validate ()
	{
		// Get the userid from profile and validate
		String useridInProf = getUserId ();
		
		if (useridInProf == null || useridInProf.trim ().equals ("")) {
			ps.println ("UserID parameter is missing in profile");
			return false;
		}
		
		// Compare the userids
		if (!(useridInProf.equals (userid))){
			ps.println ("UserID in the profile did not match with the entered UserID");
			return false;
		}
		
		// Get the password from profile and validate
		String pwdInProf = getPassword ();
	
		// Check if the password exists in the profile
	    	if (pwdInProf == null || pwdInProf.trim ().equals ("")){
			ps.println ("Password is missing in the profile");
			return false;
	    	}
	    
	    	// Compare the two passwords
	    	if (!(pwdInProf.equals (oldpassword))){
			ps.println ("Password in the profile did not match the entered password");
			return false;
	    	}
	    	
	    	return true;
	}
	
	/**
	 * Only exactly three arguments fill the fields; otherwise userid stays null and the lookup key
	 * becomes "Profilenull". Returns true only when a path is found, the file exists and
	 * loadProfile succeeds.
	 */
	public boolean init (String[] args)
	{			
		// Parse the arguments and assign to userid, oldpassword, newpassword
		if (args.length == 3){
	    		userid = args[0];
	    		oldpassword = args[1];
	    		newpassword = args[2];
		}
		
		// Check if profile is present
	    	profpath = getProfilePath (userid);
	   
		// Profile exists
		if (profpath != null){   
			File fprof = new File (profpath);
			
			// Check if file exists
			if (fprof.exists() == false){
				ps.println ("Profile " +profpath+ " does not exist");
				return false;
			}
			
			// Load the profile
			boolean res = loadProfile (profpath);
	
			// Check if profile has been loaded properly
			if (res == false)
				return false;
			
			// If everthing went okay, return true
			return true;
				
	    	}else{
	       		// getProfilePath has already printed why the lookup failed.
	       		return false;
	    }
	}
	
	/**
	 * Reads the key "Profile" plus the user ID from mhx.ini in the MHX home, e.g. user "abc" reads
	 * "Profileabc". Returns null when mhx.ini can't be read or the key is absent; an empty value
	 * is returned as is.
	 */
	public String getProfilePath (String userid)
	{	
		// Get MHX home path
		String mhxHome = MhxHome.getHomePath ();
		
		// Get the path of the mhx.ini file
		String INI_FILE = mhxHome+File.separator+"mhx.ini";
		
		//Create or get the mhx.ini FileInputStream
		FileInputStream mhxini_fis;
		try{
			mhxini_fis = new FileInputStream (INI_FILE);
			Properties mhxini_prop = new Properties();
			mhxini_prop.load(mhxini_fis);
			String path = mhxini_prop.getProperty ("Profile"+userid);
			ps.println ("Profile path: " +path);
			if (path == null || path.equals ("")){
				ps.println ("Failed in looking up profile for: " +userid);
			}
			return path;
		}
		catch(FileNotFoundException e) {
			ps.println (INI_FILE+" file not found");
			return null;
		}
		catch (IOException e){
			ps.println ("read/write error in file:" +INI_FILE);
			return null;
		}
	}
	
	/**
	 * Returns the ActiveProfile entry, or null when it is missing, empty or mhx.ini can't be read.
	 */
	public String getDefaultProfilePath ()
	{	
		// Get MHX home path
		String mhxHome = MhxHome.getHomePath ();
		
		// Get the path of mhx.ini
		String INI_FILE = mhxHome+File.separator+"mhx.ini";
		
		//Create or get the mhx.ini FileInputStream
		FileInputStream mhxini_fis;
		try{
			mhxini_fis = new FileInputStream (INI_FILE);
			Properties mhxini_prop = new Properties ();
			mhxini_prop.load (mhxini_fis);
			String defaultpath = mhxini_prop.getProperty ("ActiveProfile");
			if (defaultpath == null || defaultpath.equals ("")){
				ps.println ("ActiveProfile property is not set in the init file");
				return null;
			}
			return defaultpath;
		}
		catch(FileNotFoundException e) {
			ps.println (INI_FILE+" file not found");
			return null;
		}
		catch (IOException e){
    			ps.println ("read/write error in file:" +INI_FILE);
    			return null;
		}
	}
	
	public boolean loadProfile (String path)
	{
		//Load the profile
		try {
	    		FileInputStream fis = new FileInputStream (path);
	    		prop = new Properties();
	    		prop.load (fis);
		}catch (FileNotFoundException e){
	    		ps.println ("Could not find the file "+path);
	    		return false;
		} catch (IOException ioe){
	    		ps.println ("read/write error in file "+path);
	    		return false;
		}
	
		// Initialize key object
		try {
	    		// Encode needs both the profile path and key.txt in the MHX home; if it throws,
	    		// prop stays loaded but encode remains null.
	    		encode = new Encode (path, MhxHome.getHomePath ()+File.separator+"key.txt");
	    		return true;
		} catch (Exception e){
	    		ps.println ("Exception thrown by security classes");
	    		ps.println ("Message:" +e.getMessage ());
	    		return false;
		}
	}

	public String[] getArgsFromGui ()
	{
		String[] args = {"x", "y", "z"};
		return args;
	}

	public String getUserId ()
	{
		return prop.getProperty ("UserID");
	}
	
	public String getPassword ()
	{
		String temp = prop.getProperty ("Password");
		// The Password entry is stored encrypted; this needs loadProfile to have succeeded.
		return encode.decrypt (temp);
	}

	public boolean setPassword (String password)
	{
		String encryptedPassword = encode.encrypt (password);
		prop.setProperty ("Password", encryptedPassword);
		return true;	
	}

	public boolean setNewPassword (String password)
	{
		String encryptedPassword = encode.encrypt (password);
		// Writes the NewPassword entry; the current Password entry is left unchanged.
		prop.setProperty ("NewPassword", encryptedPassword);
		return true;	
	}

	public boolean storeProfile ()
	{
		// Get a file object
		File f1 = new File (profpath);
		FileOutputStream fos = null;

		// Create or get the file output stream
		try {
			// Opening truncates the profile, which is then rewritten entirely from prop, so prop
			// must hold every entry loaded by init.
			fos = new FileOutputStream (f1);
		}catch (FileNotFoundException e) {
			ps.println ("Could not find the file "+profpath);
			return false;
		}catch (IOException ioe) {
			ps.println ("read/write error in file "+profpath);
			return false;
		}
		
		// Store the profile
		try {
			prop.store (fos, "UserProfile");
		}catch (IOException ioe){
			ps.println ("read/write error in file "+profpath);
			return false;
		}
		return true;
	}

	String profpath = null;

	String userid = null;

	String oldpassword = null;

	String newpassword = null;

	private PrintStream ps = null;
	
	private Properties prop = null;

	private Encode encode = null;
	
}
