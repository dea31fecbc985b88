/*
 * Loads a key-value profile file into a Properties object, along with a separate mhx.ini settings
 * file, and answers typed questions about it: hosts, ports, proxy, file paths, flags and encrypted
 * passwords. Each constructor works in the same order: read mhx.ini through loadMhxIni, resolve
 * the profile path into dir and trimdir, load it with initialise, then build the Encode that the
 * password getters and setters use. The String[] constructor also picks the profile from
 * command-line arguments, prepares a tmp directory, works on a copy of the profile placed there,
 * and overlays argument values on the loaded properties according to ScriptType. Path getters
 * resolve relative entries against WorkingDir or the Mhx_home directory, while the Gui variants
 * return the raw entry, and setters that call getNewProfile rewrite the whole property set to dir.
 */
package com.sydatro.mhx.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Holds the user Profile (Property File) and returns the appropriate
 * field given the field name. Confidential information such as the
 * mhub user password is stored encrypted in the Profile and is
 * encrypted and decrypted through an Encode object.
 */

public class Profile
{
    /**
     * Decrypts any string with the profile's Encode; encode has no initialiser, so it stays null
     * until a constructor or initProfile has built it.
     */
    public String getDecryptedString(String s)
    {
        return encode.decrypt(s);
    } 

  /**
   * Loads The Profile
   * @param file: is file path of the Profile.
   * @throws MhxException: if the Profile cannot be found or read.
   */

  public void initialise(String file) throws MhxException
  {
    FileInputStream fis = null; 
    try
      {
	fis = new FileInputStream(file);
	// load merges into the existing mhxProperties, so keys from an earlier load that this file
	// lacks are kept; a missing file becomes MhxException 15 and any other read failure 14, both
	// carrying the path given.
	mhxProperties.load(fis);
	fis.close();

      }
    catch(FileNotFoundException fnfe)
      {
	System.out.println ("Profile: "+fnfe.getClass().getName()+"message: "+fnfe.getMessage());
	MhxException e = new MhxException(15,"file:"+file);
        throw (e);
      } 
    catch(IOException ioe)
      {
	System.out.println("Profile: "+ioe.getClass().getName()+"message: "+ioe.getMessage());
	throw new MhxException(14,"file:"+ file);
      }
      
    System.out.println("Profile: leaving initialise()");
  }


  /**
   * Constructor, that sets up the Profile from mhx.pro in the
   * current directory.
   */

  public Profile() throws MhxException
   {
    System.out.println("*** Starting Profile: Constructor() ***");
    // Replaces the field-initialised Properties, so the default constructor starts from an empty
    // set.
    mhxProperties = new Properties();
    String file ;
    // Only a relative name, so getAbsolutePath resolves it against the current working directory.
    File f = new File("mhx.pro");

    dir = f.getAbsolutePath();	
    System.out.println("Profile: -------------dir is "+dir);
    // Cuts at the last separator to keep just the folder, e.g. /home/u/mhx.pro gives /home/u.
    trimdir = dir.substring(0,dir.lastIndexOf(File.separator));
    System.out.println("Profile: -------------trimdir is "+trimdir);
    file = "mhx.pro";

    // mhx.ini is read before the profile so that mhxHome is set when getKeyFile resolves a
    // relative KeyFile for the Encode built below.
    loadMhxIni();
    // initialise gets the relative name, while dir holds the absolute one that getNewProfile later
    // writes to.
    initialise(file);
    encode = new Encode (getPropertiesPath(),getKeyFile());
    System.out.println("*** Leaving Profile: Constructor() ***");
    // ProfilePath is set only after Encode is built; unlike the other two constructors, this one
    // makes no check that the key file exists.
    mhxProperties.setProperty("ProfilePath",MHAccessTextFilter.encodeValue(dir));

  }

  /**
   * @param file:  is a String representation of the path of the
   * properties file. It can be relative or absolute.
   * @throws MhxException: if the Profile or its key file cannot be
   * loaded, or no key file is set in the Profile.
   */

  public Profile( String file) throws MhxException
   {
    System.out.println("*** Starting Profile: Constructor(String) ***");
    
     System.out.println("Profile: mhxini_prop:before loading:"+mhxini_prop);
     // Loaded first so mhxHome is known before getKeyFile runs further down.
     loadMhxIni();
     System.out.println("Profile: mhxini_prop:after loading"+mhxini_prop);

    // get absolute path
    File f = new File(file);

    dir = f.getAbsolutePath();	
    System.out.println("Profile: The path of Profile file is "+dir);
    trimdir = dir.substring(0,dir.lastIndexOf(File.separator)); 
    System.out.println("Profile: The directory of Profile file is "+trimdir);

    // Loads from the absolute path, so loading and later saving through getNewProfile use the same
    // file.
    initialise(dir);

    // set the tmp dir path in case profile has working dir
    setTMPWorkingDir(getWorkingDir());

    // By now setTMPWorkingDir has placed the tmp paths under the profile's WorkingDir, or under a
    // relative tmp folder when WorkingDir is absent; ProfilePath is stored as the plain absolute
    // path.
    mhxProperties.setProperty("ProfilePath",dir);

    // The raw KeyFile entry must be present and non-empty, else MhxException 40; the resolved
    // file, with relative names prefixed by Mhx_home, must exist, else MhxException 15 naming it.
    String kf = getKeyFileGui();
    System.out.println("kf:["+kf+"]");
    if ( (kf!=null) && (!kf.equals("")) )
    {
        kf = getKeyFile();
        File kfp = new File(kf);
        if ( !kfp.exists())
        {
            MhxException e = new MhxException(15,"keyfile:"+kf);
            throw(e);
        }
    }
    else
    {
        MhxException e = new MhxException(40);
        throw(e);
    }

    // Built only after the key-file check passes, so every later encrypt or decrypt uses a key
    // file that was found on disk.
    encode = new Encode (getPropertiesPath(),getKeyFile());

    System.out.println("*** Leaving Profile: Constructor() ***");
   }

   /**
    * Re-points an existing Profile at another file: recomputes dir and trimdir, loads the file on
    * top of the current properties and rebuilds Encode; it neither reloads mhx.ini nor moves the
    * tmp paths.
    */
   public void initProfile( String file) throws MhxException
   {
    System.out.println("Starting Profile: initProfile(String)");

    // get absolute path
    File f = new File(file);

    dir = f.getAbsolutePath();	

    System.out.println("Profile: The path of Profile file is "+dir);
   
    trimdir = dir.substring(0,dir.lastIndexOf(File.separator)); 
    System.out.println("Profile: The directory of Profile file is "+trimdir);

    initialise(dir);

    encode = new Encode (getPropertiesPath(),getKeyFile());

    System.out.println("Profile: leaving Constructor() Obj created");
   }


  /**
   * Method that returns the URL to which the parser is to connect.
   * @return the MhubUrlPath entry of mhx.ini followed by '?'.
   */


   public String getURL() 
   {
     // Reads mhx.ini, not the profile, so a constructor must have run loadMhxIni first; e.g. an
     // entry ending in /servlet yields /servlet?.
     String s = getmhx_iniProperty("MhubUrlPath")+"?";
     Trace.write("Profile: MhubUrlPath:"+s);
     
     return s;
   }


  /**
   * @return String representing the unencrypted UserId.
   * 
   * @see     Profile
   * @see     java.io
   */

  public  String getUserId()
  {
    String userID;

    // Returned as stored; unlike Password, UserID is kept in plain text in the profile by
    // setUserId.
    userID = getProfileProperty("UserID");
    Trace.write("Profile: Inside getUserId()");
    Trace.write("Profile: UserId:"+userID);
    Trace.write("Profile: Leaving getUserId()");

    return userID;

  }

   /**
    * @return String containing the encrypted UserId.
    *
    * @see    Profile
    * @see    java.io
    */

    public String getEncryptedUserId()
    {
        Trace.write("Profile: Inside getEncryptedUserId()");
        String tmp = getProfileProperty("UserID");
        Trace.write("Profile: UserId:"+tmp);
        // Encrypted afresh on each call from the plain stored value; nothing is written back.
        String encryptedUserId = encode.encrypt(tmp);
        Trace.write("Profile: Leaving getEncryptedUserId()");
        return encryptedUserId;
    }


  /**
   * @return String containing the unencrypted Password.
   * 
   * Password for eMhub is also encrypted and stored in the properties file
   */

  public String getPassword()
  {
      String temp = getProfileProperty("Password");
      Trace.write("Profile: In getPassword()");
      // The trace shows only whether a value exists, never its text.
      Trace.write("Profile: Encrypted password: "+(temp == null ? null : "****"));
      // Password is kept encrypted in the profile, so it is decrypted on the way out; setPassword
      // is the matching writer.
      return encode.decrypt(temp);
  }

   /**
    * @return String containing the encrypted Password.
    *
    * Password for eMhub is also encrypted and stored in the properties file
    */

  public String getEncryptedPassword()
      {
          String temp = getProfileProperty("Password");
          Trace.write("Profile: In getEncryptedPassword()");
          Trace.write("Profile: Encrypted password: "+(temp == null ? null : "****"));
          // Returned exactly as stored, still in its encrypted form.
          return temp;
      }

  /**
   * @return String containing the new unencrypted Password.
   * 
   * Password for eMhub is also encrypted and stored in the properties file
   */

  public String getNewPassword()
  {
      String temp = getProfileProperty("NewPassword");
      Trace.write("Profile: In getNewPassword()");
      Trace.write("Profile: Encrypted NewPassword: "+(temp == null ? null : "****"));
      // NewPassword is optional, so a missing entry yields null instead of being handed to
      // decrypt.
      if(temp!=null)
      {
          return encode.decrypt(temp);
      }
      return null;
  }

   /**
    * @return String containing the encrypted new Password.
    *
    * Password for eMhub is also encrypted and stored in the properties file
    */

  public String getEncryptedNewPassword()
      {
          String temp = getProfileProperty("NewPassword");
          Trace.write("Profile: In getEncryptedNewPassword()");
          Trace.write("Profile: Encrypted NewPassword: "+(temp == null ? null : "****"));
          return temp;
      }


  /**
   * @return the specified resource or Host ip parameter.
   *
   */

  public String getHostIP()
  {
    return getProfileProperty("HostIP");
  }

  /**
   * @return the specified resource or Host port parameter.
   *
   */
  public String getHostPort()
  {
      // Whitespace around the port is trimmed, as in getProxyPort; a null value passes through
      // untouched.
      String s = getProfileProperty("HostPort");
      if ( s!=null)
           s = s.trim();
      return s;
  }

    /**
     * @return the specified resource or Proxy host parameter.
     *
     */

    public String getProxyHost()
    {
        // The key is the lower-case proxyHost, matching proxyPort, proxyUser and proxyPassword.
        return getProfileProperty("proxyHost");
    }

    public String getProfilePath(){
      String s = getProfileProperty("ProfilePath");
      // The constructors store the absolute profile path here, so modifyPath normally leaves it
      // alone; a relative value would gain the WorkingDir prefix.
      s = modifyPath(s);
      System.out.println("Profile: getProfilePath():"+s);
      return s;
    }    

    public String getOrgProfilePath(){
      // Original profile location before the String[] constructor copied it into tmp; it is null
      // when no copy was made, and updatePassword uses that to decide which file to save.
      return org_profilepath ;
    }    



    /**
     * @return the specified resource or Proxy port parameter.
     *
     */

    public String getProxyPort()
    {
        String s = getProfileProperty("proxyPort");
        if ( s!=null)
            s = s.trim();

        Trace.write("Profile: proxyPort:["+s+"]");
        return s;
    }


// *************************************************************
// Returns the Recovery File. If not found, returns a default
// name for the Recovery file, called sessionid.txt.
// *************************************************************

  public String getRecoveryFile()
  {
      String s;
       
      // Falls back to sessionid.txt when the entry is absent, then resolves it against WorkingDir,
      // e.g. WorkingDir /work gives /work/sessionid.txt.
      s = getProfileProperty("RecoveryFile", "sessionid.txt");

      Trace.write("Profile: filename "+s);
      s = modifyPath(s);
      Trace.write("Profile: after modifypath filename "+s);
      System.out.println("Profile: getRecoveryFile():"+s);
      return s;
  }


// *************************************************************
// Returns the Recovery File. If not found, returns a default
// name for the Recovery file, called sessionid.txt.
// *************************************************************

  public String getRecoveryFileGui()
  {
      String s;
       
      // Same default, but without the WorkingDir prefix, so the entry comes back as written in the
      // profile.
      s = getProfileProperty("RecoveryFile", "sessionid.txt");
      System.out.println("Profile: getRecoveryFileGui():"+s);
      return s;
  }

// *************************************************************
// Returns the Recovery Status File. If not found, returns a default
// name for the Recovery Status file, called recovery.sta.
// *************************************************************

  public String getRecoveryStatus()
  {
      return getProfileProperty("RecoveryStatus", "recovery.sta");
  }

 // *************************************************************
 // Returns the Recovery switch. If not found, returns false
    // *************************************************************


  public boolean getRecovery()
  {
      // Only the exact lower-case text true turns recovery on; an absent entry defaults to false.
      if (getProfileProperty("Recovery","false").equals("true")) 
          return true;
      else
          return false;
  }
 
// *************************************************************
// Sets the Recip Type to the Recovered Recip Type.
// *************************************************************

  public void setRecipType(String type)
  {
      // Changes only the in-memory properties; the value reaches disk only if a later call goes
      // through getNewProfile.
      mhxProperties.setProperty("RecipType",MHAccessTextFilter.encodeValue(type));
  }
      


// *************************************************************
// Returns the Recip Type.
// *************************************************************

  public String getRecipType()
  {
      return getProfileProperty("RecipType");
  }
	 
  public String getAppId()
    {
      return getProfileProperty("AppId");
    }

  public boolean getVerbose()
  {
      // Exact, case-sensitive match with true, as in getTrace and getProgressUI; isTraceOn accepts
      // any case.
      if (getProfileProperty("Verbose").equals("true"))
          return true;
      else
          return false;
  }


  /**
   * @return String representing the path of the profile.
   */

  public String getPropertiesPath()
  {
    System.out.println("Profile: getPropertiesPath() "+dir);
    // dir is the absolute profile path and also the file that getNewProfile writes, which for the
    // String[] constructor is the tmp copy.
    return dir;	
  }

  /**
   * @return true if the ProxyConnect entry of the profile is true.
   *
   * @see    Profile
   */


  public  boolean getProxySetting()
  {
        return getProfileProperty("ProxyConnect").equals("true");
  }

    public  boolean doesProxyRequiresAuth()
    {
        // Proxy authentication is reported only when ProxyConnect is true and a proxyUser entry is
        // present.
        return ( getProxySetting() && ( null != getProxyUsername() ) );
    }

  /**
   * @return String containing the path of the trust store.
   *
   * @see    Profile
   */

  public  String getTrustStorePath()
  {
        System.out.println("Profile: In getTrustStorePath() ***");
        String s = getProfileProperty("trustStorePath");
        // Relative trust-store paths are resolved against the Mhx_home directory from the resource
        // bundle, not against WorkingDir.
        s = modifyPathHome(s);
        System.out.println("Profile: Trust store  path:"+s);
        return s;
  }

  public  String getTrustStorePathGui()
  {
        System.out.println("Profile: In getTrustStorePathGui() ***");
        String s =  getProfileProperty("trustStorePath");
        System.out.println("Profile: Returning getTrustStorePathGui() "+s);

        return s;
  }

  public  String getSSLConfigPath()
  {        
     String sslConfig =  getProfileProperty("SSLConfig");
     Trace.write("Profile: In getSSLConfigPath(): path is "+sslConfig);
     return sslConfig;
  }
    public  String getSecuredURL()
    {        
        return getProfileProperty("SecuredURL");
    }

    public String getWorkingDir()
    {
        return getProfileProperty("WorkingDir");
    }

    public void setWorkingDir(String s)
    {
        // Later modifyPath calls use the new directory, but the tmp paths set by setTMPWorkingDir
        // stay where they were.
        mhxProperties.setProperty("WorkingDir",MHAccessTextFilter.encodeValue(s));
    }

    public  String getNameOfProxyConfirmDialog()
    {
        return getProfileProperty("ProxyConfirmDialog");
    }

    public  boolean getAutoConnect()
    {
        return ( getProfileProperty("AutoConnect").equals("true") );
    }

    public  String getServerIP()
    {
        return getProfileProperty("ServerIP");
    }

    public void setFileSureUserId(String fsuserid)
    {
       // The file-server values live in public fields, not in the profile properties, so
       // getNewProfile never saves them.
       FSUserId = MHAccessTextFilter.encodeValue(fsuserid); 
    }
    public void setFileServerHomeDir(String fshomedir)
    {
       FSHomeDir = MHAccessTextFilter.encodeValue(fshomedir); 
    }

    public void setFileServerUploadDir(String fsuploaddir)
    {
       FSUploadDir = MHAccessTextFilter.encodeValue(fsuploaddir); 
    }

    public void setFileServerDownloadDir(String fsdownloaddir)
    {
       FSDownloadDir = MHAccessTextFilter.encodeValue(fsdownloaddir); 
    }
    public void setFileServerHostName(String fshostname)
    {
        // Unlike the other file-server setters, host and port go into the HostIP and HostPort
        // entries, so getHostIP and getHostPort return them and a later save writes them out.
        mhxProperties.setProperty("HostIP",MHAccessTextFilter.encodeValue(fshostname));
    }
    public void setFileServerHostPort(String fshostport)
    {
        mhxProperties.setProperty("HostPort",MHAccessTextFilter.encodeValue(fshostport));
    }

    public void setKeyVal(String key)
    {
         FSKey = MHAccessTextFilter.encodeValue(key);
    }

    public void setRetrievFilePath(String path)
    {
         retrivepath = MHAccessTextFilter.encodeValue(path);
    }

    public String getKeyVal()
    {
        return FSKey;
    }
    public String getFileSureUserId()
    {
       return FSUserId; 
    }
    public String getFileServerHomeDir()
    {
       return FSHomeDir; 
    }

    public String getFileServerUploadDir()
    {
       return FSUploadDir; 
    }
    public String getFileServerDownloadDir()
    {
       return FSDownloadDir; 
    }
    public String getRetrievFilePath()
    {
       return retrivepath; 
    }

/**
* Writes the current properties to the Profile File and returns it.
* Exits the program with status 6 if the Profile could not be saved.
* @return: the Profile File.
* @see:  Profile
*/

 public File getNewProfile()
 {
   Trace.write("Profile: In getNewProfile() ");
   File f1 = new File(dir);
   FileOutputStream fos = null;
   try 
     {
       // Opening the stream truncates the file at dir; any failure here or while storing ends the
       // whole program with status 6 instead of throwing.
       fos = new FileOutputStream(f1);
     }
    catch (FileNotFoundException fnfe)
      {
	Trace.write(fnfe.getMessage());
	System.exit(6);
      }
    catch (IOException ioe)
      {
	Trace.write(ioe.getMessage()); 
	System.exit(6);
      }

    // Store the new properties to disk

   try
   {
      // store writes every current property, including values overlaid at runtime from the command
      // line, with UserProfile as the header comment.
      mhxProperties.store(fos,"UserProfile");
      fos.close();
    
        }
   catch (IOException ioe)
   {
       Trace.write(ioe.getMessage());
       System.exit(6);
   }

   Trace.write("Profile: Leaving getNewProfile()"); 
   // The returned handle points at dir; setters such as setPassword ignore it and call this only
   // for the save.
   return f1;
 }

   /**
    * @return true is progress ui is on, else false if progress ui is off
    */

   public boolean getProgressUI()
   {
       if (getProfileProperty("ProgressUI").equals("true"))
           return true;
       else
           return false;

   }

  /**
    * @return String that contains the path of the log file.
    */

  public String getLogPath()
  {  
     String s= getProfileProperty("LogPath");
     // Relative log paths are resolved under WorkingDir, e.g. WorkingDir /work and LogPath
     // trace.log give /work/trace.log.
     s = modifyPath(s);  
     System.out.println("Profile: getLogPath() :"+s);
     return s;
  }

  public String getLogPathGui()
  {  
     String s= getProfileProperty("LogPath");
     System.out.println("Profile: getLogPathGui() :"+s);
     return s;
  }

  /**
    * @return String that contains the path of the key file.
    */

  public String getKeyFile()
  {  
     String s = getProfileProperty("KeyFile");
     // Relative key files are resolved under Mhx_home rather than WorkingDir, the same base the
     // constructors check before building Encode.
     s = modifyPathHome(s);
     System.out.println("*** Starting Profile: getKeyFile() :"+s);
     return s;
  }

    public String getKeyFileGui()
    {  
        // Raw entry, which the constructors use to detect a missing or empty KeyFile before
        // resolving it.
        String s = getProfileProperty("KeyFile");
        System.out.println("*** Starting Profile: getKeyFileGui() :"+s);
        return s;
    }

    
  /**
    * @return String that contains the path of the response file.
    */

    public String getResponsePath()
      {
          String s = getProfileProperty("ResponsePath");
          // Resolved against WorkingDir like the log path; getResponsePathGui returns the raw
          // entry instead.
          s = modifyPath(s); 
          Trace.write("Profile: In getResponsePath(): response filepath is "+s);
          return s;
      }    

   public String getResponsePathGui()
      {
          String s = getProfileProperty("ResponsePath");
          Trace.write("Profile: In getResponsePath(): response filepath is "+s);
          return s;
      }    

    /**
    * @return String that contains the path of the history file.
    */

    public String getHistoryPath()
      {
          String s = getProfileProperty("HistoryPath");
          // Same WorkingDir resolution; getHistoryPathGui skips it.
          s = modifyPath(s);
          Trace.write("Profile: In getHistoryPath(): history filepath is "+s);
          return s;
      }    

    public String getHistoryPathGui()
      {
          String s = getProfileProperty("HistoryPath");
          Trace.write("Profile: In getHistoryPathGui(): history filepath is "+s);
          return s;
      }    


     /**
     * @return String that contains the path of the status file.
    */

    public String getStatusPath()
    {
          String s = getProfileProperty("StatusPath");
                    s = modifyPath(s);

          Trace.write("Profile: In getStatusPath() "+s);
          return s;
    }

   public String getStatusPathGui()
    {
         String s = getProfileProperty("StatusPath");
          Trace.write("Profile: In getStatusPathGui() "+s);
          return s;
    }


   /**
     * @return String that contains the path of the input script file.
    */

    public String getInputScriptPath()
      {
          String s = getProfileProperty("InputScriptPath");
          // Same WorkingDir resolution; setUseridAndPwd opens the script through this path.
          s = modifyPath(s); 
          return s;
      }
    
    public String getInputScriptPathGui()
      {
          String s = getProfileProperty("InputScriptPath");
          Trace.write("Profile: In getInputScriptPathGui() "+s);
          return s;
      }

    public boolean getSenderIDFlag()
      {
          boolean flag = false;
          String s = getProfileProperty("SenderID");
	  // default behaviour is to set the flag to false ie, when profile property 
	  // SenderID is not populated or set to any value other than true
          if (s != null)
          {
          if (s.equals("true"))
              flag = true;
          }

          return flag;
      }

   public String getScriptType()
      {
     
          return getProfileProperty("ScriptType");
      }
     
   
   public String getTransportDriver()
      {
     
          return getProfileProperty("TransportDriver");
      }
     
   
    public String getFTPUserId()
      {
          return getProfileProperty("FTPUserID");
      }
    public String getFTPPassword()
      {
          String temp = getProfileProperty("FTPPassword");
          // FTPPassword is stored encrypted by setFTPPassword and decrypted here with the same
          // key-file Encode.
          return encode.decrypt(temp);
      }

 
    public String getDir()
      {
          // trimdir is the folder holding the profile, e.g. /home/u for /home/u/mhx.pro.
          Trace.write("Profile: In getDir(): Dir is "+trimdir);
          return trimdir;
      }

    public String getDistList()
      {
          Trace.write("Profile: In getDistList() ");
          return getProfileProperty("DistList");
      }
    public String getNNfile()
      {
      Trace.write("Profile: In getNNfile() ");
     
          return getProfileProperty("NNfile");
      }

  
    public boolean isAPI()
      {
          Trace.write("Profile: In isAPI()");
          return (getProfileProperty("API").equals("true"));
      }

    public String getProfileProperty(String java_property)
    {
        // The profile getters read through this method, so their values pass
        // MHAccessTextFilter.encodeValue before reaching callers.
        return MHAccessTextFilter.encodeValue(mhxProperties.getProperty(java_property));
    }

    public String getProfileProperty(String java_property,String default_value)
    {
        String val = getProfileProperty(java_property);

        // The default applies only when the filtered value is null, not when it is an empty
        // string.
        return (val == null)? default_value : val;
    }


    public String getmhx_iniProperty(String java_property)
    {
      // Reads the separate mhx.ini set, which starts as null, so loadMhxIni must have run first.
      return MHAccessTextFilter.encodeValue(mhxini_prop.getProperty
          (java_property));
    }

    public String getDecryptedProfileProperty(String java_property)
  {
      
    String encryptedValue = getProfileProperty(java_property);

    // A missing entry gives null; otherwise the value is decrypted by a newly built Encode made
    // with no arguments.
    return (encryptedValue == null)?
        null : new Encode().decrypt(encryptedValue);

  }

  public void setRuntimeProfileProperty(String java_property, String property_value)
  {
      // Stored raw, without encodeValue and without saving, so it persists only if a later setter
      // triggers getNewProfile.
      mhxProperties.setProperty(java_property, property_value);
  }
  


    public String getProxyUsername()
    {
        return getProfileProperty("proxyUser");
    }

    public String getProxyPassword()
    {
        return getProfileProperty("proxyPassword");
    }

    public String getNFSPathForLocalTransport()
    {
        return getProfileProperty("NFSPathForLocalTransport");
    }
    
    public void setAPI(String user)
    {
          Trace.write("Profile: In setAPI()");
          mhxProperties.setProperty("API",MHAccessTextFilter.encodeValue(user));
    }
      
    public String getAPIfile()
    {
        Trace.write("Profile: In getAPIfile() ");          
        return getProfileProperty("APIfile");
    }

   /**
    * @return true is trace is on, else false if trace is off
    */

   public boolean getTrace()
   {
       if (getProfileProperty("Trace").equals("true"))
           return true;
       else
           return false;

   }
    
    public boolean isTraceOn()
    {
        System.out.println("Profile: In isTraceOn()");
        // Case-insensitive, so TRUE or True also count, unlike getTrace.
        if (getProfileProperty("Trace").equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

     public void setAPIfile(String user)
    {
          mhxProperties.setProperty("APIfile",MHAccessTextFilter.encodeValue(user));
          Trace.write("Profile: setAPIfile as "+user);
    }
    
    public void setNNfile(String user)
    {
          mhxProperties.setProperty("NNfile",MHAccessTextFilter.encodeValue(user));
          Trace.write("Profile: setNNfile as "+user);
    }

    public void setDistList(String user)
    {
          mhxProperties.setProperty("DistList",MHAccessTextFilter.encodeValue(user));
          Trace.write("Profile: setDistList as "+user);
    }
   
  /**
   * This method sets the  eMhub userid.
   */
  public void setUserId(String userID)
  {
     mhxProperties.setProperty("UserID",MHAccessTextFilter.encodeValue(userID));
     Trace.write("Profile: setUserId() as "+userID);    
  }
     
  /**
   * This method sets the  eMhub password.
   */
  public void setPassword(String password)
  {
    // The plain password is encrypted with the key-file Encode, stored, and the whole profile is
    // saved at once through getNewProfile.
    String encryptedPassword = encode.encrypt(password);

    mhxProperties.setProperty("Password",MHAccessTextFilter.encodeValue(encryptedPassword));
    getNewProfile();
    Trace.write("Profile: In setPassword()");
  }

  /**
   * This method sets the  eMhub New password.
   */
     public void setNewPassword(String password)
    {
        Trace.write("Profile: In setNewPassword()");
        String encryptedPassword = encode.encrypt(password);
        mhxProperties.setProperty("NewPassword",MHAccessTextFilter.encodeValue(encryptedPassword));
        // Saved immediately like setPassword, so NewPassword stays in the file until
        // updatePassword removes it.
        getNewProfile();
        Trace.write("Profile: Leaving setNewPassword()");

    }


/**
   * This method updates the  eMhub password/new password
   */
  public boolean updatePassword(String password, boolean login_result)
      { 
          Trace.write("Profile: In updatePassword()");
          
          // After a successful login the given password becomes the stored Password; after a
          // failed one, only the pending NewPassword entry is dropped.
          if (login_result)
          {
              String encryptedPassword = encode.encrypt(password);

              // A null org_profilepath means no tmp copy exists, so the loaded profile at dir is
              // the real file and is saved directly.
              if (org_profilepath == null)
              { 
                  mhxProperties.setProperty("Password",MHAccessTextFilter.encodeValue(encryptedPassword));
                  getNewProfile();
                  Trace.write("Profile: In updatePassword()");
                  Trace.write("Profile: Leaving updatePassword()");
                  return true;
              }
              else
              {
                  // With a tmp copy, the original file is rewritten instead and the in-memory
                  // Password is left as it was; the result is updateOrgPassword's success flag.
                  return updateOrgPassword(encryptedPassword, login_result);
              }
          }
          else
          {
              if (org_profilepath == null)
              {
                  // Drops the pending new password and saves; the current Password is kept.
                  mhxProperties.remove("NewPassword");
                  getNewProfile();
                  return true;
              }
              // No password is passed because a failed login stores none; updateOrgPassword then
              // only removes NewPassword from the original.
              return updateOrgPassword(null, login_result);
          }
      }

    public void setRecoveryFile(String filename)
    {
        mhxProperties.setProperty("RecoveryFile",MHAccessTextFilter.encodeValue(filename));
        getNewProfile();
    }

    public void setRecoveryStatus(String filename)
    {
        // Saved right away, like setRecoveryFile, unlike setRecipType.
        mhxProperties.setProperty("RecoveryStatus",MHAccessTextFilter.encodeValue(filename));        getNewProfile();
    }

    public void setAppId(String appId)
    {
        mhxProperties.setProperty("AppId",MHAccessTextFilter.encodeValue(appId));
        getNewProfile();
        Trace.write("Profile: In setAppId() set as"+appId);
    }

  /**
   * This method sets the FTP password.
   */
  public void setFTPPassword(String ftpPassword)
  {
    // Encrypted the same way as Password and saved at once, so getFTPPassword can decrypt it
    // later.
    String encryptedFTPPassword = encode.encrypt(ftpPassword);

    mhxProperties.setProperty("FTPPassword",MHAccessTextFilter.encodeValue(encryptedFTPPassword));
    getNewProfile();
  }

  /**
   * Manual check: builds the default profile from mhx.pro, stores a password, which rewrites
   * mhx.pro, then prints the decrypted value; exit status 2 follows a failure to set and 3 a
   * failure to read.
   */
  public static void main(String[] args) throws Exception
  {
    Profile testProfile = new Profile();


    System.out.println (testProfile.getPropertiesPath());
    try
      {
	testProfile.setPassword("test-password");
      }
    catch (Exception e)
      {
	System.out.println(e);
	System.exit(2);
      }

    try
      {
	System.out.println("TEST: "+testProfile.getPassword());
      }
    catch (Exception e)
      {
	System.out.println(e);
	System.exit(3);
      }

  }

  private String findScriptType (String[] args)
  {
      String script = null;

      // With no arguments, the kind is guessed from marker files in the current directory, checked
      // in the fixed order webmhx.pro, putcpin.msg, pmmin.msg, MIPCMDS; the first one found wins.
      if (args.length == 0)  
      {
          if (new File("webmhx.pro").exists())
          {
              return "mhx";
          }

          if (new File(PUTCP_INPUT).exists())
          {
              return "putcp";
          }

          if (new File("pmmin.msg").exists())
          {
              return "dos";
          }

          if (new File(MVS_INPUT).exists())
          {
              return "mvs";
          }

          script = "unknown";
      }
      else
      {
        // An option with a colon as its third character is the dos style, e.g. -s:script gives
        // dos, while -dhome fails this test and gives putcp on the next one.
        if (args[0].charAt(0) == '-' && args[0].charAt(2) == ':')
        {
            script = "dos";
        }
        else
        {
            if (args[0].startsWith("-"))
            {
                script = "putcp";
            }
            else
            {
                // Non-option first arguments are classified by count: three or four give tcpip,
                // exactly one gives mhx, and any other count gives unknown.
                if (args.length == 3 || args.length ==4 )
                {
                    script =  "tcpip";
                }
                else 
                { 
                    if (args.length == 1)
                        script =  "mhx";
                    else
                        script = "unknown";
                }
            }
        } 
      }
          return script;
  }


  private void setCmdLineArgs( String[] cmd_args, String scriptType) throws MhxException
      {

          String profilePath = null;

          // Each branch chooses and loads a profile with initProfile, then copies option values
          // into the properties; the branches match the exact ScriptType text.
          if (scriptType.equals("MHAccess")) 
           {

            if (cmd_args.length == 0)
            {    
                // Without arguments, the MHAccess profile defaults to webmhx.pro in the current
                // directory; otherwise the first argument is taken as its path.
                profilePath = "webmhx.pro";
            }    
            else 
            {    
                File f = new File(cmd_args[0]);

                profilePath = f.getAbsolutePath();
            }

            initProfile(profilePath);
        }
         else
        {
        if (scriptType.equals("EDIAccess/UNIX")) 
        {
            String homePath = null;
            String inputScriptPath = null;
            String responsePath =null;
            String statusPath = null;
            String tracePath = null;

            if (cmd_args.length == 0)
            {
                initProfile("putcp.pro");
            }
            else
            {
   
                // UNIX options carry their value glued to the flag, e.g. -d/home/u gives /home/u;
                // a later flag overrides an earlier one and unknown flags are ignored.
                for (int i = 0; i < cmd_args.length; i++)
                {
                    if(cmd_args[i].startsWith("-d"))
                    {
                        homePath = cmd_args[i].substring(2).trim();
                    }
                    else
                    {
                        if(cmd_args[i].startsWith("-i"))
                        {
                            inputScriptPath = cmd_args[i].substring(2).trim();
                        }
                        else
                        {
                            if(cmd_args[i].startsWith("-o"))
                            {
                                responsePath = cmd_args[i].substring(2).trim();
                            }
                            else
                            {
                                if(cmd_args[i].startsWith("-s"))
                                {
                                    statusPath = cmd_args[i].substring(2).trim();
                                }
                                else
                                {
                                    if(cmd_args[i].startsWith("-t"))
                                    {
                                        tracePath  = cmd_args[i].substring(2).trim();
                                    }
                                    else
                                    {
                                        if(cmd_args[i].startsWith("-p"))
                                        {
                                          profilePath = cmd_args[i].substring(2).trim();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            
                System.out.println("Profile: profilePath:"+profilePath);
                System.out.println("Profile: HomePath:"+homePath);
                System.out.println("Profile: InputScriptPath:"+inputScriptPath);
                System.out.println("Profile: ResponsePath:"+responsePath);
                System.out.println("Profile: StatusPath:"+statusPath);
                System.out.println("Profile: TracePath:"+tracePath);

                // The profile is loaded before the overrides below, so they replace entries read
                // from the file.
                if (profilePath != null)
                {
                    initProfile(profilePath);
                }
                else 
                {
                    initProfile("putcp.pro");
                }

                if(homePath != null)
                {
			// put lands in the same table that getProfileProperty reads, overriding the file's
			// value for this run.
			mhxProperties.put("HomePath",MHAccessTextFilter.encodeValue(homePath));
                }

                if(inputScriptPath != null)
                {
                    	mhxProperties.put("InputScriptPath",MHAccessTextFilter.encodeValue(inputScriptPath));
                }

                if(responsePath != null)
                {
                    	mhxProperties.put("ResponsePath",MHAccessTextFilter.encodeValue(responsePath));
                }

                if(statusPath != null)
                {
 		   mhxProperties.put("StatusPath",MHAccessTextFilter.encodeValue(statusPath));
                }

                if(tracePath != null)
                {
		   mhxProperties.put("TracePath",MHAccessTextFilter.encodeValue(tracePath));
                }

            }

        }
        else
        {
            if (scriptType.equals("EDIAccess/MVS:DOS")) 
            {
                if (cmd_args.length == 0)
                {
                    initProfile("webmhx.pro");
                }
                else
                {
                    // An input script is taken here only from a first argument beginning with -s:,
                    // e.g. -s: run.txt gives run.txt after trimming.
                    if (cmd_args.length > 0 && cmd_args[0].startsWith("-s:"))
                    {
                        initProfile("webmhx.pro");
                        String inputScriptPath = cmd_args[0].substring(3).trim();
					mhxProperties.put("InputScriptPath",MHAccessTextFilter.encodeValue
                         (inputScriptPath));
            }
                }

            }
        else
            {
                if (scriptType.equals("EDIAccess/MVS:WIN")) 
                {
            initProfile("webmhx.pro");

            if(cmd_args.length > 0) 
                    {
                for (int i = 0; i < cmd_args.length; i++)
                        {
                    // Windows options accept either case of the letter and take the trimmed text
                    // after the three-character prefix; -s:, -u:, -p: and -r: fill
                    // InputScriptPath, UserID, Password and NRecoveries.
                    if(cmd_args[i].startsWith("-s:") || cmd_args[i].startsWith("-S:"))
                            {
                       String inputScriptPath = cmd_args[i].substring(3).trim();        mhxProperties.put("InputScriptPath",MHAccessTextFilter.encodeValue(inputScriptPath));
                    }
                            else
                            {
                        if(cmd_args[i].startsWith("-u:") || cmd_args[i].startsWith("-U:"))
                                {
                           String user_id = cmd_args[i].substring(3).trim();    mhxProperties.put("UserID",MHAccessTextFilter.encodeValue(user_id));
                        }
                                else
                                {
                            if(cmd_args[i].startsWith("-p:") || cmd_args[i].startsWith("-P:"))
                                    {
                               String password = cmd_args[i].substring(3).trim(); mhxProperties.put("Password",MHAccessTextFilter.encodeValue(password));
                            }
                                    else
                                    {
                                if(cmd_args[i].startsWith("-r:") || cmd_args[i].startsWith("-R:"))
                                        {
                                   String n_recoveries = cmd_args[i].substring(3).trim();
mhxProperties.put("NRecoveries",MHAccessTextFilter.encodeValue(n_recoveries));
                                }
                    }
                        }
                    }
                }
                        }
                    }
                }

            }
        }
          }


   

  public Profile (String[] args) throws MhxException
      {
          System.out.println("*** Starting Profile: Constructor(String[]) ***");
          Trace.write("Profile: command line arg:"+args);
          boolean mhx_or_api = false;
          int cmd_args_length = args.length;
          
          int i;
          // Each argument is traced, and any argument starting with -p: in either case is shown
          // only as its prefix followed by asterisks.
          for( i = 0; i < cmd_args_length; i++)
          {
              Trace.write("Profile: args: "+i+":["+(args[i].regionMatches(true, 0, "-p:", 0, 3) ? args[i].substring(0, 3)+"****" : MHAccessTextFilter.encodeValue(args[i]))+"]");
          }
          Trace.write("Profile: cmd args length:"+cmd_args_length);

          // With no arguments, the profile is the ActiveProfile entry of mhx.ini.
          if (cmd_args_length == 0)
          {
              profilepath = getDefaultProfilePath();
              Trace.write("Profile: default profile path:"+profilepath);
          }
      else
              if ((cmd_args_length == 1) && (!args[0].startsWith("-")))
          {
              // A single non-option argument is the profile path itself; mhx_or_api then skips the
              // tmp copy below, so that file is loaded and saved in place.
              profilepath = MHAccessTextFilter.encodeValue(args[0]);
              mhx_or_api = true;
              Trace.write("Profile: mhx_or_api is set to true");
              Trace.write("Profile: mhx or api :"+profilepath);
          }
          else
          {
              // Otherwise the profile is searched for in order: a -p value, a -u: user mapped
              // through mhx.ini, a three- or four-argument TCP/IP call, and finally the mhx.ini
              // default.
              boolean profile_found = false;
              // check for profilepath for EDI/UNIX
              for (i = 0; (i < args.length) && (!profile_found); i+=2)
              {
                  // Only even positions are tested, so -p must sit at index 0, 2, 4 and so on with
                  // its value right after it; e.g. -d /home -p x.pro finds x.pro at index 3.
                  if(args[i].equals("-p"))
                  {
                      profilepath = MHAccessTextFilter.encodeValue(args[i+1]);
                      profile_found = true;
                      Trace.write("Profile: putcp:"+profilepath);
                  }
              }

              if (profile_found)
              {
                  // A relative -p path is joined to the value after -d, which is searched at every
                  // position; e.g. -d /home -p x.pro gives /home/x.pro, while without -d the path
                  // stays relative to the current directory.
                  if(!isAbs(profilepath))
                  {
                      boolean home_found = false;
                      for (i = 0; (i < args.length) && (!home_found); i++)
                      {
                          if(args[i].equals("-d"))
                          {
                              String homepath = args[i+1];
                              profilepath = MHAccessTextFilter.encodeValue(homepath + File.separator + profilepath);
                              home_found = true;
                              Trace.write("Profile: putcp modified path :"+profilepath);
                          }
                      }
                  }
              }
              else
              {
                  //check for profile path for EDI/DOS, EDI/WIN
                  for (i = 0; (i < args.length) && (!profile_found); i++)
                  {
                      if(args[i].startsWith("-u:")||args[i].startsWith("-U:"))
                      {
                          // At most seven user characters are kept: -u:ABCDEFGHIJ, length 13,
                          // gives ABCDEFG, and a shorter argument keeps all of its trimmed tail;
                          // the user then selects the Profile plus user entry of mhx.ini.
                          if(args[i].length()>10)
                          {
                              profilepath=MHAccessTextFilter.encodeValue(args[i].substring(3,10));
                          }
                          else
                          {
                              profilepath=MHAccessTextFilter.encodeValue(args[i].substring(3).trim());
                          }
                          profilepath = getUserProfilePath(profilepath);
                          profile_found = true;
                          Trace.write("Profile: dos or win profile path:"+profilepath);
                      }
                  }
                  
                  if(!profile_found)
                  {
                      //check for profile path for TCP/IP
                      if((cmd_args_length==3) || (cmd_args_length==4))
                      {
                          // All three leading arguments must be non-options; the first is the
                          // profile, and the others are read later as input, response and optional
                          // log paths.
                          if((!args[0].startsWith("-")) && (!args[1].startsWith("-")) && (!args[2].startsWith("-")))
                          {
                              profilepath = MHAccessTextFilter.encodeValue(args[0]);
                              profile_found = true;
                              Trace.write("Profile: tcpip profilepath:"+profilepath);
                          }
                      }
                  }
                  
                  if(!profile_found)
                  {
                      //return default profile path
                      profilepath = getDefaultProfilePath();
                      profile_found = true;
                      Trace.write("Profile: final choice profile path:"+profilepath);
                  }
              }
          }

          // initialise working/tmp dir path before initialising profile
          initWorkingDir();
          // get tmp path
          String dirTmpName = getTmpPath();
          // initWorkingDir has already read WorkingDir straight from the chosen profile file, so
          // the tmp directory sits under it before the profile is loaded, e.g. WorkingDir /work
          // gives /work/tmp.
          Trace.write("Profile: tmp dir name:"+dirTmpName);

          File dirTmp = new File(MHAccessTextFilter.encodeValue(dirTmpName));
          if ( !dirTmp.exists())
          {
              // A missing tmp directory is created with any missing parents, and failure raises
              // MhxException 29; an existing but unwritable one raises 9 just below.
              if (!dirTmp.mkdirs())
              {
                  MhxException e = new MhxException(
                      29, "dir:" + dirTmp.getAbsolutePath());
                  Trace.write("Profile: "+e.toString());
                  throw (e);
              }
              Trace.write("Profile: dir created:"+dirTmpName);
          }
          else
          {
              Trace.write("Profile: dir exists:"+dirTmpName);
          }
          if (!dirTmp.canWrite())
          {
              MhxException e = new MhxException(9, "dir:"+ dirTmp.getAbsolutePath());
              Trace.write("Profile: "+e.toString());
              throw (e);
          }
	    
          if(!mhx_or_api)
          {
              try
              {
                  // The original path is kept for updatePassword, and profilepath switches to the
                  // tmp copy, e.g. /work/tmp/mhx_tmp.pro, which the later load and saves use.
                  org_profilepath = profilepath;
                  File old_profile_file = new File(profilepath);

                  // set tmp profile path after checking for tmp dir
                  profilepath = getTMPProfilePath();
                  FileInputStream org_profst = new FileInputStream(org_profilepath);
                  FileOutputStream profst = new FileOutputStream(profilepath);
		
                  // Copies byte for byte in blocks of up to 1000 bytes; writing only count bytes
                  // keeps a short last block from adding stale data.
                  byte[] b = new byte[1000];
                  int count;
                  while ((count = org_profst.read (b, 0, 1000)) != -1)
                      profst.write (b, 0, count);
		
                  org_profst.close();
                  profst.close();
              }
              catch (IOException ioe)
              {
                  Trace.write("Profile: "+ioe.getClass().getName()+
                      " message :"+ioe.getMessage());
                  MhxException e = new MhxException(14,"file(s):"+profilepath+","+org_profilepath);
                  throw e;
              }
          }
          // Reread here so that mhxHome comes from the resource bundle before the key file is
          // resolved below.
          loadMhxIni();

          File f = new File(profilepath);

          dir = f.getAbsolutePath();	
          Trace.write("Profile: The path of Profile file is "+dir);
          trimdir = dir.substring(0,dir.lastIndexOf(File.separator)); 
          Trace.write("Profile: The directory of Profile file is "+trimdir); 
 
          // Loads the tmp copy, or the file given directly when mhx_or_api is set.
          initialise(dir);
    
          mhxProperties.setProperty("ProfilePath",MHAccessTextFilter.encodeValue(dir));

          Trace.write("Profile: profile path from profile obj:"+getProfilePath());

          // Same key-file check as the single-path constructor: the raw entry must be non-empty
          // and the resolved file must exist.
          String kf = getKeyFileGui();
          System.out.println("kf:["+kf+"]");
          if ( (kf!=null) && (!kf.equals("")) )
          {
              kf = getKeyFile();
              File kfp = new File(kf);
              if ( !kfp.exists())
              {
                  MhxException e = new MhxException(15,"keyfile:"+kf);
                  throw(e);
              }
          }
          else
          {
              MhxException e = new MhxException(40);
              throw(e);
          }

          encode = new Encode (getPropertiesPath(),getKeyFile());
        
          String scriptType = getScriptType();
          Trace.write("Profile: scriptType: "+scriptType);

          // The argument overlays below change only the in-memory properties; they reach the tmp
          // copy only if a later setter calls getNewProfile.
          if (cmd_args_length > 0)
          {
              System.out.println("Profile: cmd length >0");
              // TCP/IP form: profile input response [log]; without a fourth argument tracing is
              // switched off, and the user and password are then read from the input script's
              // first line.
              if (scriptType.equals("EDIAccess/MVS:TCPIP"))
              {
                  // arguments: profile input output [trace]
                  if((cmd_args_length==3) || (cmd_args_length==4))
                  {
                      mhxProperties.setProperty("InputScriptPath",MHAccessTextFilter.encodeValue(args[1]));
                      mhxProperties.setProperty("ResponsePath",MHAccessTextFilter.encodeValue(args[2]));

                      if (cmd_args_length ==4)
                          mhxProperties.setProperty("LogPath",MHAccessTextFilter.encodeValue(args[3]));
                      else
                          mhxProperties.setProperty("Trace","false");
                      // Must follow the InputScriptPath setting above, since setUseridAndPwd opens
                      // that file through getInputScriptPath.
                      setUseridAndPwd();
                  }
              }	    
              else if (scriptType.equals("EDIAccess/UNIX") || scriptType.equals("MHAccess"))
              {
                  String homepath = null;
                  String inputpath = null;
                  String outputpath = null;
                  String statuspath = null;
                  String tracepath = null;
                  // Options are read as flag-value pairs at even positions; /I, /O and /S in any
                  // case are aliases, and -p is passed over because the profile is already chosen.
                  for (i = 0; i < args.length; i+=2)
                  {
                      if(args[i].equals("-d"))
                      {
                          homepath = MHAccessTextFilter.encodeValue(args[i+1]);
                      }
                      else if(args[i].equals("-i") || args[i].equalsIgnoreCase("/I"))
		      {
                          inputpath = MHAccessTextFilter.encodeValue(args[i+1]);
                      }

		      else if(args[i].equals("-o")|| args[i].equalsIgnoreCase("/O"))
		      {
                          outputpath = MHAccessTextFilter.encodeValue(args[i+1]);
		      }		
		      else if(args[i].equals("-s")|| args[i].equalsIgnoreCase("/S"))
		      {
                          statuspath = MHAccessTextFilter.encodeValue(args[i+1]);
		      }
		      else if(args[i].equals("-t"))
		      {
                          tracepath = MHAccessTextFilter.encodeValue(args[i+1]);
		      }
		      else if(args[i].equals("-p"))
		      {
                          // profile
                      }

                  }
                  
                  // substitute unix style options by profile entries

                  if (homepath != null)
		  {
                      // -d becomes WorkingDir, which modifyPath then uses for relative paths; the
                      // tmp paths chosen earlier stay where they are.
                      mhxProperties.setProperty("WorkingDir",homepath);
                  }
                  if (inputpath != null)
		  {
                      mhxProperties.setProperty("InputScriptPath",inputpath);
		  }
                  if (outputpath != null)
                      {
                          mhxProperties.setProperty("ResponsePath",outputpath);
                      }
                  if (statuspath != null)
                      {
                          mhxProperties.setProperty("StatusPath",statuspath);
                      }
                  if (tracepath != null)
                      {
                          mhxProperties.setProperty("LogPath",tracepath);
                      }
              }
              else if (scriptType.equals("EDIAccess/MVS:DOS") || scriptType.equals("EDIAccess/MVS:WIN"))
              {
                  
                  String inputpath = null;
                  String homepath = null;
                  System.out.println("Profile: in dos");
                  for (i = 0; i < args.length; i++)
                  {
                      // Each argument's first three characters are compared without regard to
                      // case; -s: supplies the input script path, taken untrimmed after the
                      // prefix, and a later -s: replaces an earlier one.
                      if((args[i].substring(0,3)).equalsIgnoreCase("-u:"))
                      {
                          System.out.println("Profile: in -u:");
                          if(args[i].length()>10)
                          {
                              homepath = args[i].substring(3,10);
                          }
                          else
                          {
                              homepath = args[i].substring(3).trim();
                          }
                          System.out.println("Profile: homepath:"+homepath);
                      }
                      else if((args[i].substring(0,3)).equalsIgnoreCase("-s:"))
                      {
                          System.out.println("Profile: in -s:");
                          inputpath = args[i].substring(3);
                          System.out.println("Profile: inputpath:"+inputpath);
                      }
                  }
                  if (inputpath != null)
                  {
                      mhxProperties.setProperty("InputScriptPath",inputpath);
                  }
            }
          }
          System.out.println("Profile: profile after modifications");
          // Prints the final property set, overrides included, to standard output.
          mhxProperties.list(System.out);
          System.out.println("*** Leaving Profile: Constructor() ***");
      }

     public boolean validate()
      {
          String inputfile = getProfileProperty("InputScriptPath");
          return true;
      }
    
      private boolean isAbs(String file)
      {
          // Follows the platform's rules through File.isAbsolute, e.g. a drive-letter path counts
          // as absolute on Windows.
          File f = new File(file);
          return f.isAbsolute();
      }

      public String getArgU()
      {
          return argU;
      }

     private void setUseridAndPwd() throws MhxException
	 {
	     // The script path goes through modifyPath, so a relative one is looked up under
	     // WorkingDir.
	     String scriptpath = getInputScriptPath();

         try
	     {
	      
           BufferedReader isr = new BufferedReader(new FileReader(scriptpath));
	   String s = isr.readLine();
           int len = (s == null) ? 0 : s.length();   
           // The first line is read as fixed columns: user id at 5 to 11, password at 12 to 19 and
           // an optional new password at 20 to 27; a line under 13 characters has no password
           // column, so MhxException 21 is raised.
           if (len < 13) // no userid or password was given
	   {
	       System.out.println("Profile: error in CSGON command line");
               MhxException e = new MhxException(21);
               throw e;
	   }
	   if (s != null)
	   {
              s.trim();
       	   }
           // For example, a 24-character line yields the id from columns 5 to 11, the password
           // from 12 to 19 and the new password from 20 to 23; each is trimmed and the id is
           // lower-cased.
           String id = s.substring(5, 12);
           // lowercase the CSG UserID
           id = id.toLowerCase();
           if (id != null)
	   {
             id = id.trim();
	   }
           String pwd = null;
           // A line of 13 to 19 characters gives a shorter password running to its end.
           if(len < 20)
             pwd = s.substring(12, len);
           else
             pwd = s.substring(12, 20);
            
            if (pwd != null)
              pwd = pwd.trim();
          String newpwd = null;
          // A new password exists only beyond column 20, so a line of exactly 20 characters has
          // none.
          if(len < 28)
             newpwd = (len > 20) ? s.substring(20, len) : null;
          else
             newpwd = s.substring(20, 28);
           if (newpwd != null)
	    {
              newpwd = newpwd.trim();
             }

           // setPassword and setNewPassword encrypt their values and each save the profile at dir,
           // so the values persist there.
           setUserId(id);
           setPassword(pwd);
           if(newpwd != null)
                 setNewPassword(newpwd);
       
           isr.close();
           
	 }
	 catch(FileNotFoundException fnfe)
	     {
              System.out.println("Profile: "+fnfe.getClass().getName());
	      // A missing script raises MhxException 15 and other read errors raise 14, both naming
	      // the script path.
	      MhxException e = new MhxException(15,"file: "+scriptpath);
              throw e;
	     }
             catch(IOException ioe)
	     {
   	      System.out.println("Profile: "+ioe.getClass().getName());
              MhxException e = new MhxException(14,"file: "+scriptpath);
              throw e;
	     }
	 }

     public String getDefaultProfilePath() throws MhxException
     {
         loadMhxIni();
         // mhx.ini is reread on each call, and a missing ActiveProfile entry raises MhxException
         // 27.
         String defaultpath = getmhx_iniProperty("ActiveProfile");
         if (defaultpath == null)
         {
             System.out.println("Profile: ActiveProfile property is not set");
             MhxException e = new MhxException(27,"file: mhx.ini");
             throw e;
         }
         return defaultpath;
     }

     public String getUserProfilePath(String user) throws MhxException
     {
         loadMhxIni();
         // Looks up the key Profile followed by the user text, e.g. user abc reads Profileabc; a
         // missing or empty entry raises MhxException 33.
         String userprofilepath = getmhx_iniProperty("Profile"+user);
         if ((userprofilepath == null ) || (userprofilepath.equals("")))
         {
             System.out.println("Profile: No Profile"+user+"property in "+INI_FILE+" file");
             MhxException e = new MhxException(33," in "+INI_FILE+" file");
             throw e;
         }
         return userprofilepath;
     }

     public String getScriptTypeFromIni() throws MhxException
     {
         loadMhxIni();
         // Reads ScriptType from mhx.ini, whereas getScriptType reads it from the profile; a
         // missing entry raises MhxException 28.
         String st = getmhx_iniProperty("ScriptType");
         if (st == null)
         {
             System.out.println("Profile: ScriptType property is not set");
             MhxException e = new MhxException(28,"file: mhx.ini");
             throw e;
         }
         return st;
     }

     public void loadMhxIni() throws MhxException
     {
      System.out.println("Profile: In loadMhxInI()");
      ResourceBundle rb;

      try
      {
          // The bundle com.sydatro.mhx.props.mhx is looked up on the class path, and MhxException
          // 35 is raised when it cannot be found.
          rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
      }
      catch(MissingResourceException mre)
      { 
	      System.out.println("Profile: "+mre.getClass().getName());
	      MhxException e = new MhxException(35,"Resource: com.sydatro.mhx.props.mhx.properties");
              throw e;
      }
	 // Mhx_home is kept in mhxHome for modifyPathHome and names the folder holding mhx.ini; an
	 // empty value leaves mhx.ini relative to the current directory.
	 mhxHome = rb.getString("Mhx_home");

     // This local shadows the INI_FILE field, so only this method sees the home-qualified path,
     // e.g. /opt/mhx/mhx.ini.
     String INI_FILE = "mhx.ini";

         if (mhxHome != null && !mhxHome.equals(""))
         {
             INI_FILE = mhxHome + File.separator + INI_FILE;
         }
         try
         {
             FileInputStream mhxini_fis = new FileInputStream(INI_FILE);
             // Each call replaces the previous Properties, so edits to mhx.ini are picked up by
             // the next load.
             mhxini_prop = new Properties();
             mhxini_prop.load(mhxini_fis);
             mhxini_fis.close();
         }
         catch(FileNotFoundException fnfe)
         {
             System.out.println("Profile: "+fnfe.getClass().getName());
             MhxException e = new MhxException(15,
                 "file: "+INI_FILE);
             throw e;
         }
         catch(IOException ioe)
         {
             System.out.println("Profile: "+ioe.getClass().getName());
             MhxException e = new MhxException(14,
                 "file: "+INI_FILE);
             throw e;
         }
     }

     public void initWorkingDir() throws MhxException
     {
         
         try
         {
             // Reads the profile into a throwaway Properties only to find WorkingDir, so the tmp
             // paths are set before the main load; profilepath must already be chosen.
             FileInputStream tmp_fis = new FileInputStream(profilepath);
             Properties tmp_prop = new Properties();
             tmp_prop.load(tmp_fis);
             tmp_fis.close();
             String st = tmp_prop.getProperty("WorkingDir");
             // An absent or empty WorkingDir leaves the tmp paths at their relative defaults.
             if (st != null && !st.equals(""))
             {
                 setTMPWorkingDir(st);
             }
         }
         catch(FileNotFoundException fnfe)
         {
             System.out.println("Profile: "+fnfe.getClass().getName());
             MhxException e = new MhxException(15,
                 "profile file: "+profilepath);
             throw e;
         }
         catch(IOException ioe)
         {
             System.out.println("Profile: "+ioe.getClass().getName());
             MhxException e = new MhxException(14,
                 "profile file: "+profilepath);
             throw e;
         }
     }
     private boolean updateOrgPassword(String encpwd, boolean
login_result){
     Trace.write("Profile: In updateOrgPassword()"); 
     FileInputStream fis;
     Properties oprop=new Properties();
     try
     {
         // Reads the original file, not the tmp copy, into a separate Properties; any read or
         // write failure returns false instead of throwing.
         fis = new FileInputStream(org_profilepath);
         oprop = new Properties(); 
         oprop.load(fis);
         fis.close(); 
     }
     catch (FileNotFoundException e){
         Trace.write("Profile: Could not find the file "+org_profilepath);
         return false;
     }
     catch (IOException ioe){
         Trace.write("Profile: read/write error in file "+org_profilepath);
         return false;
     }
    // Password is written only after a successful login, while NewPassword is removed either way.
    if (login_result)
        oprop.setProperty("Password",MHAccessTextFilter.encodeValue(encpwd));
    oprop.remove("NewPassword");
    FileOutputStream fos = null; 
     try
    { 
        fos = new FileOutputStream (org_profilepath); 
    } 
   catch (FileNotFoundException e){ 
        Trace.write("Profile: Could not find the file "+org_profilepath);
        return false;
    } 
   catch (IOException ioe){
    Trace.write("Profile: Read/write error in file "+org_profilepath); 
    return false;
   } 
  try 
  {
      // The header comment records which outcome produced this save.
      if (login_result)
          oprop.store(fos, "Password Updated"); 
      else
           oprop.store(fos, "Password Update Failed"); 
       
      fos.close();
      return true;
  }
  catch (IOException ioe){
      Trace.write("Profile: Read/write error in file "+org_profilepath);
      return false;
  }
}

     private String  modifyPath(String s){
         System.out.println("Profile: In modifyPath()");
         System.out.println("Profile: path before:"+s);
         
      // Null and absolute paths come back unchanged, as do relative ones when WorkingDir is
      // missing or empty; e.g. WorkingDir /work and res.txt give /work/res.txt.
      if (s != null && !isAbs(s)) {
         String wd = getWorkingDir();
         if ((wd!=null) && (!wd.equals("")))
             s = wd+File.separator+s;
      } 
      System.out.println("Profile: path after:"+s);
      return s;
        
     }
       
    private String  modifyPathHome(String s){
         System.out.println("Profile: in modifyPathHome()");
         System.out.println("Profile: path before:"+s);
         
      if (s != null && !isAbs(s)) {
          // Prefixes with mhxHome from the last loadMhxIni, e.g. Mhx_home /opt/mhx and keys/k.dat
          // give /opt/mhx/keys/k.dat.
          s = mhxHome +File.separator+s;
      } 
      System.out.println("Profile: path after:"+s);
      return s;
        
     }

    private Properties mhxProperties = new Properties();/* Holds the properties of eMhub*/
    private Encode encode;/* Object of Encode to decipher/decrypt the encrypted fields inside the property */
    private String  profilepath = null;/* Profile file path given by the user */
    private String  org_profilepath = null;/* Profile file path before copying to temp */
    private String  dir;/* absolute path of the Profile file */ 
    private String  trimdir;/* points to the directory in which the Profile file resides */ 
    private String argU;
    /**
     * mhx.ini contents, replaced on each loadMhxIni.
     */
    private Properties mhxini_prop = null;
    /**
     * Mhx_home from the resource bundle, the base used by modifyPathHome.
     */
    private String mhxHome = null;
    /**
     * Plain name, used in getUserProfilePath's message; loadMhxIni builds its own home-qualified
     * local.
     */
    final String INI_FILE = "mhx.ini";
    final String MHX_TRC = "log.mhx";
    final String MHX_INPUT = "scripta.txt";
    final String MHX_STA = "sta";
    final String MHX_RESP = "res.mhx";
    final String PUTCP_TRC = "putcp.trc";
    /**
     * Probed as a marker file by findScriptType, as is MVS_INPUT.
     */
    final String PUTCP_INPUT = "putcpin.msg";
    final String PUTCP_RESP = "putcpout.msg";
    final String PUTCP_STA = "putcp.sta";
    final String TCPIP_TRC = "phoenix.trc";
    final String TCPIP_STA = "phoenix.sta";
    final String DOS_INPUT = "PMMIN.MSG";
    final String DOS_RESP = "PMMOUT.MSG";
    final String DOS_TRC = "PHOENIX.TRC";
    final String DOS_STA = "PHOENIX.STA";
    final String DOS_HIS = "history.txt";
    final String MVS_INPUT = "MIPCMDS";
    final String MVS_RESP = "MIPRESPS";
    final String MVS_TRC = "MIPTRACE";
    final String MVS_STA = "MIPSTAT";

    public void setTMPUserDir( String u)
    {
        setTMPWorkingDir(u);
    }
    public void setTMPWorkingDir( String u)
    {
        // With no working directory, all tmp files sit under a relative tmp folder; otherwise they
        // go under the given folder's tmp, e.g. /work gives TMP /work/tmp and PROFILE
        // /work/tmp/mhx_tmp.pro.
        if ( u==null)
        {
            TMP = "tmp";
            TMPDIR = TMP + File.separator;
            MHX_OUT = TMPDIR+"mhx.out";
            SERVER_RESP = TMPDIR+"server_tmp.out";
            TMP_MHX_RESP = TMPDIR+"res_tmp.mhx";
            STATUS = TMPDIR+"sta_tmp.mhx";
            PROFILE = TMPDIR+"mhx_tmp.pro";
            MVS_SCRIPT = TMPDIR+"scr_mvs.mhx";
            UNIX_SCRIPT = TMPDIR+"scr_unix.mhx";
        }
        else
        {
            String workingdir = u + File.separator;
            TMP = workingdir + "tmp";
            TMPDIR = TMP + File.separator;
            MHX_OUT = TMPDIR+"mhx.out";
            SERVER_RESP = TMPDIR+"server_tmp.out";
            TMP_MHX_RESP = TMPDIR+"res_tmp.mhx";
            STATUS = TMPDIR+"sta_tmp.mhx";
            PROFILE = TMPDIR+"mhx_tmp.pro";
            MVS_SCRIPT = TMPDIR+"scr_mvs.mhx";
            UNIX_SCRIPT = TMPDIR+"scr_unix.mhx";
        }

    }
    public String getTmpPath()
    {
        return TMP;
    }
    public String getTMPMhxOut()
    { 
        return MHX_OUT;
    }

    public String getTMPServerRespPath()
    {
        return SERVER_RESP;
    }

    public String getTMPMhxRespPath()
    {
        return TMP_MHX_RESP;
    }

    public String getTMPMhxStatusPath()
    {
        return STATUS;
    }

    public String getTMPProfilePath()
    {
        return PROFILE;
    }

    public String getTMPMvsScriptPath()
    {
        return MVS_SCRIPT; 
    }

    public String getTMPUnixScriptPath()
    {
        return UNIX_SCRIPT; 
    }

    public String getFileServerAuthenticationKeyFile() {
        return fileServerAuthenticationKeyFile;
    }

    public void setFileServerAuthenticationKeyFile(String fileServerAuthenticationKeyFile) {
        this.fileServerAuthenticationKeyFile = fileServerAuthenticationKeyFile;
    }

    public boolean isHTTPPostServerConnectionMethod() {
        // HttpMethod defaults to post, so only an explicit other value such as get makes this
        // false; case is ignored.
        return "post".equalsIgnoreCase(getProfileProperty("HttpMethod","post"));
    }

    /**
     * Initialisers run in textual order, so each path builds on the TMP and TMPDIR declared above
     * it; these defaults match setTMPWorkingDir(null).
     */
    public String TMP = "tmp";
    public String TMPDIR = TMP+File.separator;
    public String MHX_OUT = TMPDIR+"mhx.out";
    public String SERVER_RESP = TMPDIR+"server_tmp.out";
    public String TMP_MHX_RESP = TMPDIR+"res_tmp.mhx";
    public String STATUS = TMPDIR+"sta_tmp.mhx";
    public String PROFILE = TMPDIR+"mhx_tmp.pro";
    public String MVS_SCRIPT = TMPDIR+"scr_mvs.mhx";
    public String UNIX_SCRIPT = TMPDIR+"scr_unix.mhx";

    /**
     * File-server settings filled by the setters above and kept outside the profile properties.
     */
    public String FSHomeDir;
    public String FSUploadDir;
    public String FSDownloadDir;
    public String FSUserId;
    public String FSKey;
    public String  retrivepath;
    /**
     * Set and read only through its accessor pair and never saved with the profile.
     */
    private String fileServerAuthenticationKeyFile = null;

}
