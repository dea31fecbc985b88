/*
 * A command-line tool that checks a user id and current password against that user's profile and
 * then records an encrypted new password in it. main silences System.out, keeping the console in
 * ps, and runs the steps in order. init finds the profile path through the Profile key for the
 * user in mhx.ini and loads the profile along with an Encode built from its key file. validate
 * compares the stored UserID and decrypted Password with the arguments, and setNewPassword and
 * storeProfile write the result. Each step reports through ps and returns false to stop the chain,
 * while prop, encode and profpath set by init are shared by later steps.
 */
package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

/**
 * This class sets a new password for the given userid to be used subsequently
 * mhx client, pmmepw!
 */

public class SetNewPassword
{
    String profpath = null;
    String userid = null;
    String oldpassword = null;
    String newpassword = null;
    /**
     * Every message goes through ps, so it must be assigned before init or any lookup method runs.
     */
    private PrintStream ps = null;
    private Properties prop = null;
    /**
     * Set by loadProfile. getPassword, setPassword and setNewPassword need it to be present.
     */
    private Encode encode = null;
	

    public static void main( String[] args)
    {
        if(( args.length !=3))
        {
            System.out.println("Usage: pmmepw [<userid> "+
        						"<oldpassword> <newpassword>]");
        	return;
        }
        // The user id is lowercased before lookup, so both the Profile key in mhx.ini and the
        // UserID in the profile must be lowercase for validation to pass.
        args[0] = args[0].toLowerCase();
        boolean res;
        SetNewPassword sp = new SetNewPassword();
        try
        {
            // keep the real console for messages, silence everything else
            sp.ps = System.out;
            System.setOut(new PrintStream(new FileOutputStream("nul")));
        }catch(IOException ioe)
        {
            System.out.println("Could not find the nul file ");
            return;
        }

        res = sp.init( args);
        if(!res)
        {
            return;
        }
        res = sp.validate();
        if (!res) {
            return;
        }
        // With &&, storeProfile runs only after setNewPassword succeeds. The file on disk changes
        // only inside storeProfile.
        if (sp.setNewPassword(sp.newpassword) && sp.storeProfile()) {
			sp.ps.println("NewPassword is set in the user profile successfully");
        }else
        {
			sp.ps.println("Failed to set the NewPassword in the user profile");
        }
	
	
		
    }
    
	
	/**
	 * Needs init to have loaded prop and encode first. The UserID check is case-sensitive. The
	 * stored password is decrypted before it is compared with the plain old password, and a blank
	 * value in either field fails.
	 */
	public boolean validate()
	{
		//Get the params: UserID, Password from profile
		//match userid, password
		String useridInProf = getUserId();
		if(useridInProf == null || useridInProf.trim().equals("") )
		{
			ps.println("UserID parameter is missing in profile");
			return false;
		}
		if(!useridInProf.equals(userid))
		{
			ps.println("UserID in the profile did not match with the " +
					"entered UserID");
			return false;
		}
		String pwdInProf = getPassword();
		if(pwdInProf == null || pwdInProf.trim().equals("") )
		{
			ps.println( "Password is missing in the profile");
			return false;
		}
		if(!pwdInProf.equals(oldpassword))
		{
			ps.println( "Password in the profile did not match the " +
					"entered password");
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when the mapped profile file exists and loadProfile succeeds. It leaves
	 * profpath, prop and encode set for the later steps.
	 */
	public boolean init( String[] args)
	{
		if( args.length==3)
			{
				userid       = args[0];
				oldpassword  = args[1];
				newpassword  = args[2];
				ps.println("Getting UserId: " + userid);
			}
		profpath = getProfilePath(userid);
		if(profpath != null)
		{
			File fprof = new File(profpath);

			if(!fprof.exists())
			{
				ps.println("Profile "+profpath+" does not exist");
				return false;
			}
		}
		else
		{
			return false;
		}

		if(loadProfile(profpath) == false)
		{
			return false;
		}

		return true;
	}
	
    /**
     * Returns the Profile value for the user from mhx.ini. It may be null or empty when the user
     * has no entry; the failure message is printed but the value is still returned.
     */
    public String getProfilePath( String userid)
    {
        String mhxHome = MhxHome.getHomePath();
        String INI_FILE = mhxHome+File.separator+"mhx.ini";
        try{
            // Load the ini init file
            FileInputStream mhxini_fis = new FileInputStream( INI_FILE);
            Properties mhxini_prop = new Properties();
            mhxini_prop.load( mhxini_fis);
            String path = mhxini_prop.getProperty( "Profile" + userid);
            ps.println("Profile path: "+path);
            if( (path==null) || (path.equals("")) )
                ps.println("Failed in looking up profile for: " + userid);
            return path;
        }catch(FileNotFoundException e){
            ps.println(INI_FILE + " file not found");
            return null;
        }catch(IOException e)
        {
            ps.println("read/write error in file:" + INI_FILE);
            return null;
        }
    }
    
    /**
     * Returns the ActiveProfile value of mhx.ini, or null when it is missing or empty or the file
     * cannot be read.
     */
    public String getDefaultProfilePath()
    {
        String mhxHome = MhxHome.getHomePath();
        String INI_FILE = mhxHome+File.separator+"mhx.ini";
        try{
            // Load the mhx init file
            FileInputStream mhxini_fis = new FileInputStream( INI_FILE);
            Properties mhxini_prop = new Properties();
            mhxini_prop.load( mhxini_fis);
            String defaultpath = mhxini_prop.getProperty("ActiveProfile");
            if( (defaultpath==null) || (defaultpath.equals("")) )
            {
				ps.println("ActiveProfile property is not set in the "+
							"init file");
				return null;
            }
            return defaultpath;
        }catch(FileNotFoundException e){
            ps.println(INI_FILE + " file not found");
            return null;
        }catch (IOException e)
        {
            ps.println( "read/write error in file:" + INI_FILE);
            return null;
        }

    }

	/**
	 * Replaces prop with the profile's keys, then builds the Encode from KeyFile resolved inside
	 * the mhx home directory, using key.txt when the key is absent. Any exception from Encode
	 * returns false with prop already replaced.
	 */
	public boolean loadProfile(String path)
	{
  		try
  		{
			FileInputStream fis = new FileInputStream( path);
  			prop = new Properties();
  			prop.load( fis);
  		} catch(FileNotFoundException e)
  		{
			ps.println("Could not find the file " + path);
			return false;
  		} catch(IOException ioe)
  		{
			ps.println("read/write error in file " + path);
			return false;
  		}
  		try
  		{
			// get the key file use it to be able to decrypt password
			String keyFilePath = MhxHome.getHomePath() + File.separator + prop.getProperty( "KeyFile", "key.txt");
			encode = new Encode( null, keyFilePath);
			return true;

  		}catch( Exception e)
		{
			ps.println("Exception thrown by security classes");
			ps.println("Message:" + e.getMessage());
			return false;
  		}
	}
    
    public String[] getArgsFromGui()
    {
        String[] args = {"x","y","z"};
        return args;
    }
	public String getUserId() {
		return prop.getProperty( "UserID");
	}

	/**
	 * The Password value is kept encrypted in the profile, so the decrypted form is returned for
	 * comparison.
	 */
	public String getPassword() {
		String temp = prop.getProperty( "Password");
		return encode.decrypt( temp);
	}
	
	public boolean setPassword( String password) {
		String encryptedPassword = encode.encrypt( password);
		prop.setProperty( "Password", encryptedPassword);
		return true;
	}
	
	/**
	 * Writes to the NewPassword key and leaves Password unchanged, and only memory changes until
	 * storeProfile.
	 */
	public boolean setNewPassword( String password) {
		String encryptedPassword = encode.encrypt( password);
		prop.setProperty( "NewPassword", encryptedPassword);
		return true;
	}

    /**
     * Truncates the file at profpath and writes every key of prop under the header UserProfile.
     * Passwords stay in the encrypted form set earlier.
     */
    public boolean storeProfile()
    {
        File f1 = new File(profpath);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(f1);
        }
        catch(FileNotFoundException e) {
			ps.println("Could not find the file " + profpath);
			return false;
        }catch(IOException ioe)
        {
                ps.println("read/write error in file " + profpath);
                return false;
        }
        try {
            prop.store(fos, "UserProfile");
            return true;
        }
        catch(IOException ioe) {
                ps.println("read/write error in file " + profpath);
                return false;
        }
    }
}
