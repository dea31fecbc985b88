package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Holds the settings read from mhx.ini. Every getter reads mhxini_prop, so an instance whose load
 * failed answers null or false instead of throwing.
 */
class MhxIni {

	public static void main(String[] args) {
		System.out.println("Hello World!"); //Display the string.
	}

	/**
	 * The first call creates the instance and later calls reuse it. The public constructors can
	 * still make separate instances.
	 */
	public static MhxIni getInst() {	// returns the shared instance, creating it on first use
		System.out.println("MhxIni:in getInst()");
	    System.out.println("MhxIni:mhxIni:"+mhxIni);
	    if(mhxIni==null) {
		System.out.println("MhxIni:mhxIni: is null creating new instance");
		mhxIni = new MhxIni();
	    }
	    System.out.println("MhxIni:mhxIni:"+mhxIni);
	    return mhxIni;
	}//getInst()

	public MhxIni() {	// constructor
      System.out.println("MhxIni:in MhxIni()");
      mhxHome=MhxHome.getHomePath();
	  String INI_FILE="mhx.ini";
	  FileInputStream mhxini_fis = null;		//ini file stream
	  
	  
	  // With no home path, the bare name is resolved against the working directory.
	  if( mhxHome != null && !mhxHome.equals(""))
		INI_FILE = mhxHome + File.separator + INI_FILE;
	  
      // A missing or unreadable file is only printed. The object is still built and keeps whatever
      // was loaded, often nothing.
      try{
        mhxini_fis = new FileInputStream(INI_FILE);
        mhxini_prop = new Properties();
	    mhxini_prop.load(mhxini_fis);
		mhxini_fis.close();
		System.out.println("MhxIni: props loaded");

      } catch(FileNotFoundException e1) {
		System.out.println("MhxIni: "+e1.getClass().getName());
      } catch(IOException ioe1) {
		System.out.println("MhxIni: "+ioe1.getClass().getName());
      }
      
	}//Constructor

    /**
     * mhxini_prop stays empty, so every getter returns null or false.
     */
    public MhxIni(boolean noInit)
    {
        // This constructor does not load the ini file.
        
    }//Constructor without Initialisation

	public String getActiveProfile() {
		return mhxini_prop.getProperty("ActiveProfile");
	}
	
	/**
	 * The key is "Profile" followed by user, so "abc" reads "Profileabc" and a null user reads
	 * "Profilenull".
	 */
	public String getProfile(String user) {

		return mhxini_prop.getProperty("Profile"+user);
	}

	/**
	 * Returned as trimmed text, not parsed; null when the key is absent.
	 */
	public String getNoOfMsg() {
		String no_of_msg = mhxini_prop.getProperty("MaxNumberOfMsgs");
		if(no_of_msg != null)
		    no_of_msg=no_of_msg.trim();
		return(no_of_msg);
	}

	/**
	 * Only "true", in any case, gives true; an absent key or other text gives false. The two
	 * getters below follow the same rule.
	 */
	public boolean getZipParam() {
		String zipParam = mhxini_prop.getProperty("ZipfileParameter");
	    if(zipParam!=null && zipParam.equalsIgnoreCase("true"))
	        return(true);     
	    return(false); 
	}

	public boolean getUserConfig() {
		String userConfig = mhxini_prop.getProperty("UserConfiguration");
	    if(userConfig!=null && userConfig.equalsIgnoreCase("true"))
	        return(true);     
	    return(false); 
	}

	public boolean getMsgNewLine() {
		String msgNewLine = mhxini_prop.getProperty("MsgNewLine");
	    if(msgNewLine!=null && msgNewLine.equalsIgnoreCase("true"))
	        return(true);     
	    return(false); 
	}

    
    /**
     * Sets the Active Profile in the MHX.ini file.
     * @param iniPath - Path to the MHX.ini file.
     * @param userId - User Id to resolve to an User Profile.
     * @return boolean - true if the Active Profile is reset
     *                   false if the Active Profile is not reset.
     */    
    public boolean resetActiveProfile(String iniPath, String userId)
    {
        // Works on the file at iniPath, not on mhxini_prop, so this instance keeps its old
        // ActiveProfile. store rewrites the whole file and drops comments and key order.
        try {
            
            Properties prop = null;
            String profilePath = null;
            FileInputStream fis = null;
            FileOutputStream fos = null;
            
            prop = new Properties();
            fis = new FileInputStream(iniPath);
            prop.load(fis); 
            // See if userId matches an entry in the MHX.ini file
            // i.e., userId of a Profile key.
            fis.close();

            // A null userId counts as no match, so ActiveProfile is removed.
            if(userId != null)
                profilePath = prop.getProperty("Profile" + userId);

            if(profilePath != null)
            {
                prop.setProperty("ActiveProfile", profilePath);
                // Opening the output stream truncates the file, so it is opened only after load
                // has finished.
                fos = new FileOutputStream(iniPath);
                prop.store(fos, "CONFIGFILE");
                System.out.println("Returning after resetting the Active Profile");
                fos.close();
                return(true);
            }
            
            else
            {
                // No matching profile: clear the Active Profile.
                prop.remove("ActiveProfile");
                fos = new FileOutputStream(iniPath);
                prop.store(fos, "CONFIGFILE");
                System.out.println("Returning after resetting the Active Profile");
                fos.close();
                // false here means the file was rewritten without ActiveProfile. I/O failures
                // below also return false.
                return(false);
            }

        }//try
        
        catch(FileNotFoundException fnfe)
        {
            System.out.println("Active Profile could not be changed!");
            fnfe.printStackTrace();
            return(false);
        }

        catch(IOException ioe)
        {
            System.out.println("Active Profile could not be changed!");
            ioe.printStackTrace();
            return(false);
        }

    }//resetActiveProfile


   private static MhxIni mhxIni = null;

	Properties mhxini_prop = new Properties(); 			//property handler
	private String mhxHome = null;

}//MhxIni
