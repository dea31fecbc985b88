/*
 * Runs one command script: it reads script lines, parses each into a Cmd, and writes CMD: and RES:
 * lines to a response file, or in API mode collects the parsed server lines in a Response object.
 * Two other script formats are handled in two steps. The constructor first rewrites a fixed-width
 * script or a four-character-prefix script into a temporary key=value script. close() later
 * rewrites the temporary response back into the original layout, walking the untouched original
 * script alongside it. writeCmd, getRetrieveFilename and getDestroy act on the line last returned
 * by getNextCmd, and close() must come last because it closes both streams and runs the back
 * conversion. Error state is shared through Status, login details through ServerInfo, and the
 * static mapping tables are filled once when the class loads.
 */
package com.sydatro.mhx.util;

import com.sydatro.base.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Script {

	/**
	 * Constructor for Script class.Reads the Script from the  
	 * specified script file.Creates the response writer to write the entries in the response file.
	 * 
	 * @param  profile
	 * @param  recObj
	 * @exception  MhxException
	*/	
	
	public Script(Profile profile,Recover recObj) throws MhxException {
		try {			
			// userProfile must be non-null: it is dereferenced at once below and by most methods
			// of the class.
			userProfile = profile;
			// With no Recover object, recovering stays false, so the response file is truncated
			// rather than appended and writeResponse writes lines normally.
			if(recObj!=null)
			{
				recovering = recObj.shouldRecover();
			}
			
			// In API mode only the response stream is opened and scriptReader stays null, so
			// getNextCmd and setToCmdNo need a non-API instance.
			if (profile.isAPI())
			{
				outpath = profile.getResponsePath();
				responseWriter = new PrintStream(new FileOutputStream(outpath ), true);
			}
			
			else
			{			
				// oldinpath keeps the original script path; close() passes it to the response
				// converters so they can walk the original lines alongside the temporary response.
				oldinpath = profile.getInputScriptPath();
				scriptType = profile.getScriptType();
				
				// A script of type MHAccess is read as it stands. Other types are first rewritten
				// into a temporary key=value script, and their responses go to a temporary file
				// that close() converts into the final response path.
				if (profile.getScriptType().equalsIgnoreCase("MHAccess"))
				{
					inpath = oldinpath;
					outpath = profile.getResponsePath();
				}
				
				else
				{
					// Any type other than the UNIX one, including an unrecognised type string, is
					// treated as fixed-width and goes through convertScriptMMMvs.
					if (profile.getScriptType().equalsIgnoreCase("EDIAccess/UNIX"))
						inpath = convertScriptMMUnix(oldinpath);
					else
						inpath = convertScriptMMMvs(oldinpath);
					
					outpath = profile.getTMPMhxRespPath();
				}
				
				// The recovery check is given the script path actually read and the response path
				// before this object opens the response file.
				if (recovering)
				{
					recObj.validateResponsefile(inpath,outpath);
				}
				
				if (recovering)
				{
					// When recovering, the response file is opened for append so lines from the
					// earlier run are kept; otherwise it is truncated. Both streams flush on every
					// println.
					responseWriter = new PrintStream(new FileOutputStream(outpath, true), true);
				}
				else
				{
					responseWriter = new PrintStream(new FileOutputStream(outpath), true);
				}
				
				if(responseWriter != null)
				{
					Trace.write( "Script: Response file opened");
				}
				// The script reader is opened last; a missing script surfaces as the
				// FileNotFoundException handled below.
				scriptReader = new BufferedReader(new FileReader(inpath));				
			}
		}
		catch (FileNotFoundException e) {
			Trace.write( "Script: " +e.getClass().getName()+ " message:" + e.getMessage());
			// In API mode inpath is never assigned, so the message then carries a null path.
			MhxException e1 = new MhxException(15,"file:" + inpath);
			throw e1;
		}
	}
	
	
	/**
	 * This method is used when the recovery flag is set. The process of this method is like closing the response file, removing it and then renaming the response file 
	 * passed as a parameter. 
	 * 
	 * @param  lockedResponseFile
	 * @param newResponseFile
	 * @exception  MhxException
	*/	
	
	public void renameAndReloadResponseFile(String lockedResponseFile, String newResponseFile)
			throws MhxException {
		File currentFile = null;
		File recoverFile = null;
		boolean isCurrentDeleted = false;
		boolean isRenamed = false;
		// The replacement file must exist before anything is closed, so a missing file leaves the
		// current writer open and untouched.
		if(!new File(newResponseFile).exists())
		{
			throw new MhxException(15, "could find file:" + newResponseFile);
		}
		if (responseWriter != null)
		{
			// The writer is closed before the delete so the locked file is no longer held open by
			// this object.
			responseWriter.close();
			Trace.write("Script: responseWriter closed");
		}
		// The existence check above uses the raw name, while delete and rename use the encodeValue
		// form of both names.
		currentFile = new File(MHAccessTextFilter.encodeValue(lockedResponseFile));
		// If the rename fails after a successful delete, the old file is already gone and
		// responseWriter stays closed when code 15 is thrown.
		isCurrentDeleted = currentFile.delete();
		if(!isCurrentDeleted)
		{
			throw new MhxException(15, "could not delete file:" + lockedResponseFile);
		}
		recoverFile = new File(MHAccessTextFilter.encodeValue(newResponseFile));
		isRenamed = recoverFile.renameTo(new File(MHAccessTextFilter.encodeValue(lockedResponseFile)));
		if (!isRenamed)
		{
			throw new MhxException(15, "could not overwrite response file:" + lockedResponseFile);			
		}
		try {
			// The renamed file is reopened in append mode, so later responses follow the recovered
			// content.
			responseWriter = new PrintStream(new FileOutputStream(
					lockedResponseFile, true), true);
			Trace.write("Script: responseWriter opened");
		} catch (FileNotFoundException e) {
			throw new MhxException(15, "file:" + lockedResponseFile);
		}
	}
	
	/**
	 * This method reads the each line from script file. Validates the each line in the script file and
	 * if it is valid line,then returns	the constructed command.
	 * @return Cmd object - constructed command
	 * @exception  MhxException
	*/
	
	public Cmd getNextCmd() throws  MhxException {
 		 try {
			 // The empty-bodied loop skips lines that are blank after trimming; cmdLine ends
			 // holding the first non-blank line, or null at end of file.
			 while ((cmdLine = scriptReader.readLine()) != null && 
							cmdLine.trim().equals(""));
			// End of script returns null without advancing commandNo; callers detect the end of
			// the commands this way.
			if (cmdLine == null)
              return null;
		} catch (java.io.IOException e) {
			Trace.write( "Script:" + e.getMessage());
			// A read failure runs the full close, including history append and back conversion,
			// before reporting code 14.
			close();
			throw new MhxException(14,"file:" + inpath);
		}
        // commandNo counts only command lines returned here, because blank lines were skipped
        // above; setToCmdNo compares against this count.
        commandNo++;                              
        StringTokenizer st2, st;
		st = null;
        String key = "", value = "", token = "";        
        Properties ht = new Properties();
        // Every command line must contain Command= somewhere, else code 1. A line without a bar
        // must also have Command as the key of its single pair.
        if (cmdLine.indexOf("Command=") == -1)
        {
            MhxException e = new MhxException(1);
            throw e;
        }
        // A line without a bar holds exactly one key=value pair. With bars, each bar-separated
        // token must contain =, else code 2.
        int pos = cmdLine.indexOf("|");
        if (pos == -1)
        {
            if (cmdLine.indexOf("=") == -1)
            {
                MhxException e = new MhxException(2);
                throw e;
            }
            // StringTokenizer drops empty tokens. Command=Submit gives key Command and value
            // Submit, and a value containing = keeps only its part before the next =. A pair with
            // nothing after = throws NoSuchElementException, which is not caught here.
            st2 = new StringTokenizer(cmdLine, "=");
            key = st2.nextToken().trim();
			value = st2.nextToken().trim();
            if (key.equals("Command"));
            else
               throw( new MhxException(1));
			ht.put( key, value);
        }
        else	 {		st = new StringTokenizer(cmdLine, "|");
			token = st.nextToken();
			if (token.indexOf("=") == -1)
				{
					MhxException e = new MhxException(2);
					throw e;
				}
			st2 = new StringTokenizer(token, "=");
			key = st2.nextToken().trim();
			value = st2.nextToken().trim();
			ht.put( key, value);
            if (key.equals("Command"));
            while(st.hasMoreTokens())            
	        {
				token = st.nextToken();
				if(token.indexOf("=") == -1)
				{
					MhxException e = new MhxException(2);
					throw e;
				}
				st2 = new StringTokenizer(token, "=");
                key = st2.nextToken().trim();
                value = st2.nextToken().trim();
				ht.put( key, value);
                 if (key.equals("Command"))
                {
                    Trace.write( "Script: key = " + key + "  ,  value = " + value);
                }
            }
        }
        // A line without AppId inherits the profile's AppId, trimmed; an AppId given in the line
        // wins.
        if ((!ht.containsKey("AppId")) && userProfile.getAppId() != null)
        	ht.put("AppId",userProfile.getAppId().trim());
        // The Cmd is kept in the cmd field, which writeResponse tests while recovering.
        cmd = new Cmd(userProfile, ht);
        // validate() only decides whether the success trace is written; the Cmd is returned in
        // both cases.
        if(  cmd.validate())
        	Trace.write( "Script: Command syntax is valid");
	    return(cmd);
    }
    
    // Skips script lines until the requested command number is reached.
    // Returns false if that number lies behind the current one or past the end of the script.
    public boolean setToCmdNo(int reqCmdNo) throws MhxException
    {
        Trace.write( "Script:In setToCmdNo()");
      	// A forward-only reader cannot move back, so a smaller number returns false and the
      	// position is left alone.
      	if (reqCmdNo < commandNo)
			return false;
		else if (reqCmdNo == commandNo)
			return true;
		else if (reqCmdNo > commandNo)
		{
			// Each raw line read counts as one command here, including blank lines that getNextCmd
			// would skip. From commandNo 3 with reqCmdNo 5, two lines are read and true is
			// returned, while cmdLine keeps its old value.
			while(reqCmdNo > commandNo)
            {
                try {
                    String s = scriptReader.readLine();
                    // Reaching end of file first returns false, with commandNo left at the last
                    // line actually read.
                    if (s == null)
                        return false;
                } catch (java.io.IOException e) {	
					Trace.write( "Script:" + e.getMessage());
					close();
					throw new MhxException(14,"file:" + inpath);	
				}
                commandNo++;
            }
            Trace.write( "Script:Leaving setToCmdNo()");
            return true;        
		}
		return true;
    }
	
    public String getCmdLine(){
        Trace.write( "Script:In getCmdLine()");
        return cmdLine;
    }
    
    public String getRetrieveFilename()
    {
        Trace.write( "Script:In getRetrieveFilename()");
        // Needs a prior getNextCmd that returned a line, since a null cmdLine throws on the search
        // below.
        String scrline = getCmdLine();        
        String scrFilename = null;
        // The value is sliced from the raw line, not from the parsed properties. For
        // Command=Retrieve|filename=out.txt|destroy=N the result is out.txt, untrimmed; without
        // filename= the result is null.
        int index1 = scrline.indexOf("filename=");
        if (index1 != -1 )
        {
            int index2 = scrline.indexOf("|", index1 + 1);
            int len = "filename=".length();
            if (index2 != -1)
                scrFilename = scrline.substring(index1 + len, index2);
            else
                scrFilename = scrline.substring(index1 + len);  
         }
        return scrFilename;        
    }  
	
    public boolean getDestroy()
    {
		boolean retvalue = true;
        Trace.write( "Script:In getDestroy()");
        String scrline = getCmdLine();
        String scrDestroy = null;
        // Only an exact, case-sensitive N turns destruction off. Y, any other value, an empty
        // value or a missing destroy= gives true; for ...|destroy=N|x=1 the value is N and false
        // is returned.
        int index1 = scrline.indexOf("destroy=");
        if (index1 != -1 )
        {
            int index2 = scrline.indexOf("|", index1 + 1);
            int len = "destroy=".length();
            if (index2 != -1)
                scrDestroy = scrline.substring(index1 + len, index2);
            else
                scrDestroy = scrline.substring(index1 + len);  
	        if(scrDestroy.equals("Y"))               
	        	retvalue = true;
	        else if(scrDestroy.equals("N"))
	               retvalue = false;
	        else   
	               retvalue = true;
        }        
        else
	    	retvalue = true;
        return retvalue;
    }
   
    public void writeCmd()
    {
        // Echoes the line last read by getNextCmd behind a CMD: prefix. The response converters
        // treat any non-RES: line as the boundary between the RES: blocks of two commands.
        responseWriter.println( "CMD:" + cmdLine);
    }
    
    public void writeCmd(String s)
    {
        responseWriter.println( "CMD:" + s);
    }
    
    
    /** writes the given string as the response for the current 
     * command.(i.e) response resulting from a device error
    */
    public void writeErr(String s)
    {
        // Unlike the other writers, this adds no prefix and ignores errWritten.
        responseWriter.println(s);
    }
    
    /** writes the response resulting from a 
     * script error to the response file.
     */
    
    private boolean errWritten = false;
    /**
     * Writes at most one script-error line until resetErr clears errWritten. writeResponse also
     * sets that flag after writing a failed server line, so a later call here then writes nothing.
     * For code 7 and message Bad the line is RES:requestStatus=-1|ErrorCode=7|ErrorMsg=Bad.
     */
    public void writeErr(int code, String s)
    {      
        String s1  = "requestStatus=-1|"  +
		             "ErrorCode="         +
					 new Integer(code).toString()   +
                     "|ErrorMsg="         +
					 s;
        Trace.write("Script:writeErr() errWritten before writing:"+errWritten);
        if(!errWritten)
        {
		    responseWriter.println( "RES:" + s1);
		    errWritten= true;
        }
        Trace.write( "Script:writeErr() errWritten after writing:"+errWritten);
    }
    
    /** Transfer of Response:This method scans through the 
     * response from the server line by line, prefixes each line 
     * with RES: and writes to the response file
     */
    
     public int writeResponse(int cycle) throws MhxException 
    {
		String status = null;
		Trace.write( "Script: inside write response ");
        BufferedReader serverReader = null;	
    	try {
    		// The server's answer is read from the temporary server response path; if that file is
    		// missing, code 15 is thrown with inpath in its message.
    		serverReader = new BufferedReader(new FileReader(userProfile.getTMPServerRespPath()));  
    	}
	  	catch (FileNotFoundException e) {
			Trace.write( "Script: "+e.getClass() + "message" + e.getMessage());
			throw new MhxException(15,"file:" + inpath);
	    }
		List mhxAPIResponseList = null;	
		// In API mode the parsed lines accumulate in one list kept on mhxAPIResponse across calls
		// until resetResponse drops it; the first call starts that Response with result false.
		if (userProfile.isAPI())
		{
			if (mhxAPIResponse == null)
			{
				mhxAPIResponseList = new ArrayList();				
				mhxAPIResponse = new Response();
				mhxAPIResponse.setResult(false);
			}
			else
			{
				// If the stored return object is not a List, a fresh list is used, and it replaces
				// that object at the end of this call.
				if (mhxAPIResponse.getReturnObj()!= null && mhxAPIResponse.getReturnObj() instanceof List) 
				{
					mhxAPIResponseList = (List)mhxAPIResponse.getReturnObj();
				}
				else 
				{
					mhxAPIResponseList = new ArrayList();
				}
			}
		}
	    	try
			{
		  	  	String s;	
		  	  	boolean parsable = true;
		  		// The loop also stops when parsable turns false or errWritten is set. After the
		  		// first failed line is written, the rest of the server file is ignored; if
		  		// writeErr already set the flag, no line is processed and -1 is returned.
		  		while ((s = serverReader.readLine()) != null && parsable && !errWritten) 
				{
					int index2 = 0, index;
					String temp;
					Trace.write( "Script:Server resp line before modifying:" + s);
					// A line without requestStatus is wrapped as a failure: Timeout with no other
					// keys becomes requestStatus=-1|ErrorCode=2000|ErrorMsg=Invalid Server
					// Response|Timeout.
					if(s.indexOf("requestStatus") == -1)
					{
						Trace.write( "Script: requestStatus not found in the resp line, so set it to -1");
						temp = "requestStatus=-1|";
						
						if(s.indexOf("ErrorCode") == -1)
							temp = temp + "ErrorCode=" + UNKNOWN_ERR_CODE + "|";
						if(s.indexOf("ErrorMsg") == -1)
							temp = temp + "ErrorMsg=Invalid Server Response|";
						s = temp + s;
					}	
					// Failed lines are normalised into Status and a rebuilt line, except when the
					// profile has recovery on and this run is recovering; then they stay as they
					// are.
					if (s.startsWith("requestStatus=-1") && (!userProfile.getRecovery() || !recovering))
					{
						if(s.indexOf("ErrorCode") == -1)
						{
						   // Without an ErrorCode key, the code and message are cut from the form
						   // Server Exception caught: code :: message. For Server Exception
						   // caught: 123 :: Disk full the code is 123 and the message is the text
						   // after the double colon, leading space included.
						   if( (index = s.indexOf(SERVER_ERR_STR)) != -1 )
						   {
								if( (index2 = s.indexOf(":", index)) != 1 )
								{
									if( (index = s.indexOf("::", index2+1)) != -1 )
									{
										Status.setErrorCode(s.substring(index2+1, index).trim());
										Status.setErrorMsg(s.substring(index+2));
									}
									else
										parsable = false;
								}
								else
									parsable = false;
							}
							else
								parsable = false;
							// When that form is not found, the code becomes 2000 and the message
							// holds the line after its first 17 characters, which are
							// requestStatus=-1 and the character that follows.
							if(!parsable)
							{
								Status.setErrorCode(UNKNOWN_ERR_CODE);
								Status.setErrorMsg("EXCEPTION CODE NOT PARSABLE:" + 
										s.substring(("requestStatus=-1").length()+1));
							}
						   // The line is rebuilt from Status, so any text after the message in the
						   // server line is dropped.
						   s = "requestStatus=-1|ErrorCode=" + Status.getErrorCode() +
						  	   "|ErrorMsg=" + Status.getErrorMsg();
                        }
                        else
                        {
                            // With ErrorCode present, the code is the text between ErrorCode= and
                            // |ErrorMsg=, and the message runs to the next bar or the line end.
                            // This needs ErrorCode to come before |ErrorMsg= in the line.
                            String errcode = "", errmsg = "";
                            int index_errcode = s.indexOf("ErrorCode=");
                            int index_errmsg = s.indexOf("|ErrorMsg=");
                            int index2_errmsg = s.indexOf("|",(index_errmsg+"|ErrorMsg=".length()));
                            errcode = s.substring(index_errcode+"ErrorCode=".length(), index_errmsg).trim();				
                            Status.setErrorCode(errcode);                            
                            if(index2_errmsg != -1)
                            {
                                errmsg = s.substring((index_errmsg+"|ErrorMsg=".length()),index2_errmsg).trim();
                                Status.setErrorMsg(errmsg);
                            }
                            else
                            {
                                errmsg = s.substring(index_errmsg+"|ErrorMsg=".length());
                                Status.setErrorMsg(errmsg);
                            }
                        }
					}
					Trace.write("Script :in Login is" +ServerInfo.isLogin());
					// Right after a login, the first processed line is searched for Info=, and its
					// value up to the next bar goes to ServerInfo. setInfoLogin(false) then makes
					// later lines skip this block.
					if(ServerInfo.isLogin())			
					{
					    int index1, iIndex;
					  	if((index1 = s.indexOf("Info=")) != -1 )
					  	{			
					 		if((iIndex = s.indexOf("=", index1)) != -1 )
					  		{
								 
							   // The appended bar gives the value search a terminator; it stays on
							   // s, so the RES: line written below ends with that extra bar.
							   s += "|";
							   Trace.write("Script : server response for update:" + s);
							   if((index2 = s.indexOf("|" ,iIndex)) != -1)			
								 ServerInfo.setInfoString(s.substring(iIndex+1 ,index2));
								else
								ServerInfo.setInfoString(s.substring(iIndex +1));	
							
							}
							Trace.write("Script : ServerInfo.setInfoString : "+s.substring(iIndex+1 ,index2));										
							Trace.write("Script : Info Received from M-Hub : "+ServerInfo.getInfoString());
						}													
					 	ServerInfo.setInfoLogin(false);
					}													
					Trace.write( "Script:Server resp line after modifying:" + s);
					// Each processed line becomes one Properties entry in the API list, carrying
					// the raw line under the key that updateScriptResponseInAPIResponse matches
					// on.
					if (userProfile.isAPI())
					{
						Properties responseProperties = parseResponseForMHXAPI(s, mhxAPIResponse);
						mhxAPIResponseList.add(responseProperties);
			    	}					
					// While recovering with recovery on, only successful lines are written, and
					// only once getNextCmd has set cmd; failed lines are traced and dropped.
					if (userProfile.getRecovery() && recovering)
					{
						if (cmd!=null && !s.startsWith("requestStatus=-1"))
						{
						  responseWriter.println("RES:" + s);						
					      Trace.write("Script:RES:" + s);	
						}
						else
						{
							Trace.write("Skipping the writing of RES");
							Trace.write("Script:RES:" + s);
						}
					}
					else if (cycle > 1 && s.startsWith("requestStatus=1"))
					{
						// On cycles after the first, a line with status 1 is neither written nor
						// flagged, so each later cycle does not repeat that answer in the file.
						Trace.write("Script: No more mails in mail box");
					}
					else
					{
						responseWriter.println("RES:" + s);
						Trace.write("Script:RES:" + s);
						// A written failure sets errWritten, which ends this loop and suppresses
						// later writeErr calls until resetErr.
						if (s.startsWith("requestStatus=-1"))
					    	    errWritten = true;
					}
				 	// The status is the one character after requestStatus=, or two when that
				 	// character is a minus: requestStatus=0 gives 0, requestStatus=-1 gives -1,
				 	// and requestStatus=12 gives 1.
				 	if( (index = s.indexOf("requestStatus=")) != -1 )
					{
						Trace.write( "Script:Get index of requestStatus= is :" + index);
						if((index2 = s.indexOf("=", index)) != -1) 
						{
							Trace.write( "Script:Get index of = is :" + index2);
							status = s.substring(index2+1, index2 + 2);
							if(status.equalsIgnoreCase("-"))
								status = s.substring(index2 +1 , index2 +3); 
									
							Trace.write( "Script:The statu code is :" + status);
						}
						else
							return -1;					 
					}
					 else
					 {
						// A line holding requestStatus but not requestStatus= returns NO_REQ_STR
						// at once, skipping the remaining lines and the list update below.
						Trace.write("Script: No requestStatus string");
						return NO_REQ_STR ;
					}
					
		  		} // end of while 
				// Only the status of the last processed line is returned; with no processed line
				// the result is -1.
				if (userProfile.isAPI())
					mhxAPIResponse.setResultObj(mhxAPIResponseList);
				serverReader.close();
				if(status == null)
					return -1;
				else
		    		return (Integer.parseInt(status));			
			
			} //end of try
	    catch (IOException e) { 
			Trace.write( "Script: " + e.getMessage());
			throw new MhxException(14,"file:" + userProfile.getTMPServerRespPath());	
        }
		catch(Exception e)
		{
			// Any other failure, such as a runtime error while slicing a line, is reported as code
			// 50.
			Trace.write("Script: " + e.getMessage());
			throw new MhxException(50,"Please Check ");
		}
    }	
   
	public Response getResponseObj()
	{
		// Pruning strips the raw-line key from every entry, after which
		// updateScriptResponseInAPIResponse can match no line, so updates must come before this
		// call. Outside API mode the result is null.
		if (userProfile.isAPI())
		{
			pruneMHXAPIResponseList(mhxAPIResponse);
			return mhxAPIResponse;
		}
		return null;
	}
	
	/**
	 * This method updates the response line and its corresponding properties. 
	 * @param  originalResponseLine
	 * @param  updatedResponseLine
	*/	
	
	public void updateScriptResponseInAPIResponse(String originalResponseLine,
			String updatedResponseLine) {
		// Does nothing outside API mode, before the first writeResponse, or when no lines were
		// collected.
		if (!userProfile.isAPI() || mhxAPIResponse == null)
		{
			return;
		}
		List mhxAPIResponseList = null;
		if (mhxAPIResponse.getReturnObj() != null
				&& mhxAPIResponse.getReturnObj() instanceof List)
		{
			mhxAPIResponseList = (List) mhxAPIResponse.getReturnObj();
		}

		if (mhxAPIResponseList == null || mhxAPIResponseList.size() < 1)
		{
			return;
		}
		
		Iterator iterator = mhxAPIResponseList.iterator();
		while (iterator.hasNext()) {
			Properties responseProperties = (Properties) iterator
					.next();
			// Only the first entry whose stored raw line equals the original is changed. The
			// updated line's keys overwrite or add, keys it lacks keep their old values, and the
			// stored raw line becomes the updated one so a later update can match it.
			if (originalResponseLine.equals(responseProperties
					.getProperty(SCRIPT_RESPONSE_LINE_KEY))) {
				Properties updatedResponseProperties=MHAccessScriptHelper.parseMHAccessScriptLine(updatedResponseLine);
				updatedResponseProperties.setProperty(SCRIPT_RESPONSE_LINE_KEY, updatedResponseLine);
				responseProperties.putAll(updatedResponseProperties);
				break;
			}
		}
	}
	
	
	protected void pruneMHXAPIResponseList(Response mhxAPIResponse) 
	{
		if (mhxAPIResponse == null) return ;
		List mhxAPIResponseList = null;
		
		if (mhxAPIResponse.getReturnObj()!= null && mhxAPIResponse.getReturnObj() instanceof List)
		{
			mhxAPIResponseList = (List)mhxAPIResponse.getReturnObj();
		}
		
		if (mhxAPIResponseList == null || mhxAPIResponseList.size() < 1)
		{
			return; //Nothing to prune
		}
		
		
		Iterator iterator = mhxAPIResponseList.iterator();
		while (iterator.hasNext()) 
		{
			Properties responseProperties = (Properties)iterator.next();
			// Only the raw-line key is removed; each Properties entry stays in the list with its
			// parsed keys.
			responseProperties.remove(SCRIPT_RESPONSE_LINE_KEY);
		}
		return ;
	}

	public void resetResponse() {
		// The next writeResponse in API mode then starts a new Response with an empty list and
		// result false.
		mhxAPIResponse = null;
	}

	public String getResponsePath() {
		// For converted script types this is the temporary response path, not the final file that
		// close() writes.
		return outpath;
	}
    
    /*
     * Close the Script Reader and the Response Writer
    */
    
   public void close()
    {
	    Trace.write( "Script:In close()");
        try {	
			// Both streams are closed before the history append and the conversion, so those steps
			// read completed files.
			if( scriptReader != null )
            {
		    	scriptReader.close();
		    	Trace.write( "Script: scriptReader closed.");      
            }
			if( responseWriter != null )
            {
		    	responseWriter.close();
            	Trace.write( "Script: responseWriter closed");
            }
	        //Append Response to History File
	        if( userProfile.getHistoryPath() != null )
	        	appendHistory(userProfile.getHistoryPath());
	        
			// History was appended just above, before conversion, so for converted types it
			// receives the temporary key=value response. Conversion then reads the temporary
			// response at outpath together with the original script at oldinpath.
			if(!userProfile.isAPI())
			{	        
		        if(userProfile.getScriptType().equalsIgnoreCase( "EDIAccess/MVS:MVS") || 
		            userProfile.getScriptType().equalsIgnoreCase("EDIAccess/MVS:DOS") ||
		            userProfile.getScriptType().equalsIgnoreCase("EDIAccess/MVS:WIN") ||
				 	userProfile.getScriptType().equalsIgnoreCase("EDIAccess/MVS:TCPIP"))
		        {
		            Trace.write( "Script:Calling convertRespToMvs()");		            	
			        convertRespToMvs(outpath, oldinpath );
				}
		        else if(userProfile.getScriptType().equalsIgnoreCase( "EDIAccess/UNIX"))
		        {
		            Trace.write( "Script:Calling convertRespToUnix()");		            	
			        convertRespToUnix(outpath, oldinpath );
		        }
			}
          }
    	 catch (IOException e) {
			Trace.write( "Script: " +e.getClass().getName()+
					" message:" + e.getMessage());	
             // An IO failure while closing is recorded in Status as failed, keeping the current
             // code and message.
             Status.update(-1,Status.getErrorCode(), Status.getErrorMsg());
    	 }
         catch (MhxException e) {
            // A history or conversion failure is traced, shown on the console and recorded in
            // Status with status -1.
            Trace.write( "Script:" + e.toString());
            Trace.write( "Script:" + e.getTrace());
            Console.append(e.getMessage());
            writeErr(Status.getErrorCode(), Status.getErrorMsg());
            Trace.write( "Script:errCode:" + getErrorCode());
            Trace.write( "Script:errMsg:" + getErrorMsg());
            Status.update(-1,Status.getErrorCode(), Status.getErrorMsg());
    	 }
        Trace.write( "Script:Leaving close()");
    }
   	/**
   	 * The result flag is overwritten for every line, so it reflects the last line: true only when
   	 * its requestStatus is exactly 0. Every other line, including one without requestStatus, also
   	 * adds its raw text to the messages.
   	 */
   	private Properties parseResponseForMHXAPI(String responseLine, Response response)
	{
		Trace.write("Script: In getResponseForMHXAPI()");
	   	Properties responseDetails = MHAccessScriptHelper.parseMHAccessScriptLine(responseLine);
	   	responseDetails.put(SCRIPT_RESPONSE_LINE_KEY, responseLine);
	   	if ("0".equals(responseDetails.get("requestStatus")))
	    {
	    	response.setResult(true);
	    }
	    else
	    {
	        response.setResult(false);
	        response.addMsg(responseLine);
	    }
	    Trace.write("Script: Leaving getResponseForMHXAPI()");
	    return responseDetails;
	}   
    /**
     * reset the errWritten
     */
    public void resetErr(){
        Trace.write("Script: In resetErr()");
        Trace.write("Script: Resetting errWritten to false");
        // Clearing errWritten re-enables both writeErr(int, String) and the writeResponse loop for
        // the next command.
        if(  errWritten ) 
            errWritten = false;
    }
	
   	/** Appending Response To History File :
	 * This method appends the response file to the historypath
	*/
	public void appendHistory( String historypath ) throws MhxException {
		String resppath = null;
		FileInputStream respst = null;
		FileOutputStream histst = null;
		try
		{	
			// For the MHAccess type the final response path is copied; other types copy the
			// temporary response, since close() calls this before converting.
			if( userProfile.getScriptType().equals("MHAccess") )
				resppath = userProfile.getResponsePath();
			else
				resppath = userProfile.getTMPMhxRespPath();
			respst = new FileInputStream(resppath);
			histst = new FileOutputStream(historypath, true);
			// Each append starts with a Date.toString timestamp line, ended by CR LF when os.name
			// starts with win in any case and by LF otherwise.
			Date cdate = new Date();
			byte bdate[] = cdate.toString().getBytes();
			histst.write(bdate);
			String osname = null;
			osname = System.getProperty("os.name");
			if(osname.substring(0,3).equalsIgnoreCase("win"))
				histst.write('\r');
			histst.write('\n');
			byte b[] = new byte[1000];
			int count = 0;
			// The response is copied as raw bytes in 1000-byte chunks, so its own line endings are
			// kept unchanged.
			while ((count = respst.read(b, 0, 1000)) != -1 )
				histst.write(b, 0, count);
			respst.close();
			histst.close();
		}
		catch( IOException e )
		{
			Trace.write( "Script: " +e.getClass().getName()+
					" message :" + e.getMessage());
			// On failure Status gets code 14 and a generic message, and the thrown message names
			// the temporary server response path.
			setErrorCode("14");
			setErrorMsg("File read/write error");
            throw new MhxException(14,"file:" + 
					userProfile.getTMPServerRespPath());
		}
	}
    
    
    /* This method returns the Last Error Code&Message; 
     * combined as a string. The format of the string is
     * <Error Code>"|"<Error Message>
     */
    
      public String getLastError()
    {   
        // Code 14 with message File read/write error gives 14|File read/write error.
        return Status.getErrorCode()+"|"+Status.getErrorMsg(); 
    }
    
      public String getErrorCode()
    {
        return (Integer.toString(Status.getErrorCode()));        
    }
    
    public void setErrorCode(String s)
    {
        Status.setErrorCode(s);
   
    }
    public void setErrorMsg(String s){
         Status.setErrorMsg(s);
    
    }
    public String getErrorMsg()
    {
       
      
            return Status.getErrorMsg();
     
    }
	
    /*
     * Convert the script from MM utility to MHAccess syntax
     */         
    public String convertScriptMMMvs(String file) throws MhxException
    {
        String line = null, cmd = null;
        boolean 	partOne = false,
					readTwo = false;
		int 		cmdNo = 0;
        // Output goes to the profile's temporary path; each pair of fixed-width input lines for a
        // submit, retrieve or list becomes one key=value line there.
        String newScriptPath = userProfile.getTMPMvsScriptPath();
        BufferedReader inf = null;
        PrintWriter outf = null;
		boolean		stb_cont_id_blank = false;
        Trace.write( "Script: In convertScriptMMMvs()");
        try {
			inf = new BufferedReader(new FileReader(file));
            outf = new PrintWriter(new FileWriter(newScriptPath));
        }
	 	catch (FileNotFoundException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(15,"in convert input scriptfile:" + file);
			throw e1;
		}
		catch (IOException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(14,"in convert input script file:" + newScriptPath);
			throw e1;
		}
		try
		{
			StringBuffer bs = null;
	        while ((line = inf.readLine()) != null)
	        {
				cmdNo++;
	            int len = line.length();				//the line without the command no.
				int i = 0, index = 0, ptr = 0;
	            line = line.trim();
	            len = line.length();
				// A line under three characters after trimming ends the whole conversion, so no
				// later line is converted. A line of three or four characters fails at the
				// five-character prefix checks and ends as code 21.
				if(len<3)
					break;
				if(userProfile.getScriptType().equals("EDIAccess/MVS:MVS"))
				{
					if(line.substring(0,5).equals("CSGON"))
						{
						}			
				}
				else if(userProfile.getScriptType().equals("EDIAccess/MVS:TCPIP"))
				{
					if(line.substring(0,5).equals("CSGON"))
						{
						}			
				}
				
				Vector v = new Vector();
				// A fresh buffer starts only on the first line of a pair, so the second line's
				// fields append to the same buffer.
				if (!readTwo)
					bs = new StringBuffer();

	            // Login lines produce no output; for the MVS and TCPIP types the trace hides
	            // everything after the first twelve characters.
	            if( line.substring(0,5).equals("CSGON") )
	            {	if(userProfile.getScriptType().equals("EDIAccess/MVS:MVS")
	            	|| userProfile.getScriptType().equals("EDIAccess/MVS:TCPIP"))
		            	Trace.write( "Script:Login cmd:" + line.substring(0, 12) + "*********");
		            else
		            	Trace.write( "Script:Login cmd:" + line);
		            Trace.write( "Script: Skipping...");
		            continue;
		        }
	            
				int width[] = null;
				String fields[] = null;
				char type[] = null;
 
	            if( line.substring(0,5).equals("CSGON") )
	            {
	            	v = vlog;
					partOne = true;
					readTwo = false;
		            Trace.write( "Script:Login cmd");
	            	width = (int[]) v.elementAt(0);
					fields = (String[]) v.elementAt(1);
					type = (char[]) v.elementAt(2);
	            }

				else if( line.substring(0,5).equals("CSSTA") ||
					     line.substring(0,5).equals("CSEND") ||
						 line.substring(0,5).equals("CSGOF") )
	            	continue;
	            else if( line.substring(0,2).equals("CS") )
	            {
	            	// Submit pairs use vsub: the first line picks slots 0 to 2, 3 to 5 or 6 to 8
	            	// from characters 2 to 4, and the second line always uses slots 9 to 11.
	            	// readTwo flips on every such line, so pairing relies on strict alternation.
	            	// Session start, end and logoff lines produce nothing.
	            	v = vsub;
					if(!readTwo) 
					{
						 partOne = true;
						 readTwo = true;
					} 
					else 
					{
						partOne = false;
						readTwo = false;
					}
					  				
					if (partOne) 
					{
						if(line.substring(2,5).equals("TXT") ||
							line.substring(2,5).equals("BIN")) 
						{
							// cmd is set only here and in the retrieve branch and keeps its value
							// across lines; the S translation and the cont_id derivation below
							// test it.
							cmd = "STB";
							width = (int[]) v.elementAt(0);
							fields = (String[]) v.elementAt(1);
							type = (char[]) v.elementAt(2);
						} 
						
						else if(line.substring(2,5).equals("EDI")) 
						{
							width = (int[]) v.elementAt(3);
							fields = (String[]) v.elementAt(4);
							type = (char[]) v.elementAt(5);
						} 
						
						else if(line.substring(2,5).equals("X12"))
						{
							width = (int[]) v.elementAt(6);
							fields = (String[]) v.elementAt(7);
							type = (char[]) v.elementAt(8);
						}
					} 
					
					else 
					{
						width = (int[]) v.elementAt(9);
						fields = (String[]) v.elementAt(10);
						type = (char[]) v.elementAt(11);
					}
	            }
	            
				else if( line.substring(0,2).equals("CR") )
	            {
	            	cmd = "RET";
	            	v = vret;
					if(!readTwo)
					{
						 partOne = true;
						 readTwo = true;
					}
					else
					{
						partOne = false;
						readTwo = false;
					}
	            	// Retrieve first lines use slots 0 to 2, with not1_fields when characters 2 to
	            	// 4 are NOT. Second lines follow scriptType: slots 3 to 5 for MVS, 6 to 8 for
	            	// DOS and TCPIP, and 9 to 11 for WIN; TCPIP NOT lines use 3 to 5 instead.
	            	if(partOne)	//for first line
	            	{
	            		width = (int[]) v.elementAt(0);
			            if( line.substring(2,5).equals("NOT") )
		    	            fields = not1_fields;
			            else
	            			fields = (String[]) v.elementAt(1);
            			type = (char[]) v.elementAt(2);
	            	}
					else // for second line
					{
						if(scriptType.equals( "EDIAccess/MVS:MVS"))  
						{
							width = (int[]) v.elementAt(3); 
							fields = (String[]) v.elementAt(4); 
							type = (char[]) v.elementAt(5);
						}
						else if(scriptType.equals("EDIAccess/MVS:DOS") ||
								scriptType.equals( "EDIAccess/MVS:TCPIP") ) 
						{ 
							if(scriptType.equals( "EDIAccess/MVS:TCPIP") &&
								line.substring(2,5).equals("NOT")) 
							{
								width = (int[]) v.elementAt(3); 
								fields = (String[]) v.elementAt(4); 
								type = (char[]) v.elementAt(5);
							}
							else
							{
								width = (int[]) v.elementAt(6); 
								fields = (String[]) v.elementAt(7); 
								type = (char[]) v.elementAt(8);
							}
						} 
				
						else if( scriptType.equals( "EDIAccess/MVS:WIN")) 
						{ 
							width = (int[]) v.elementAt(9); 
							fields = (String[]) v.elementAt(10); 
							type = (char[]) v.elementAt(11);
						}
					 }	
	            }
	            
	            else if( line.substring(0,2).equals("CL") )
	            {
	            	// List pairs also use vret, but always slots 0 to 2 and 3 to 5, whatever the
	            	// script type.
	            	v = vret;
					if(!readTwo)
					{
						partOne = true;
						readTwo = true;
					}
					else
					{
						partOne = false;
						readTwo = false;
					}

	            	if(partOne)	//for first line
	            	{
	            		width = (int[]) v.elementAt(0);
	            		fields = (String[]) v.elementAt(1);
            			type = (char[]) v.elementAt(2);
	            	}
					else // for second line
					{
						width = (int[]) v.elementAt(3); 
						fields = (String[]) v.elementAt(4); 
						type = (char[]) v.elementAt(5);
                    }
	            }
	            
				// ptr is the start column of field i: widths 2,3,1,7 put fields at columns 0, 2, 5
				// and 6. The loop stops at the first field that would pass the line end, so
				// trailing fields may be absent, and a width of 0 takes the rest of the line.
				for(; i < width.length; ptr += width[i], i++)
	            {
					if(!(ptr + width[i] <= len))
						break;
					String sub = null;
					if(width[i] != 0)
	                sub = line.substring(ptr, ptr + width[i]);
					else			// for the last length = 0 (filenames)
						sub = line.substring(ptr);  
					// translate the sub string if required
						if(mvsMhxmap.containsKey(sub))
						{
							// Extracted text found as a key in mvsMhxmap is replaced by its mapped
							// value; inside a retrieve, S becomes A on the first line and Y on the
							// second.
							if ( cmd!=null && cmd.equals("RET") && sub.equals("S") ) 
							{
								if (partOne) sub = "A"; else sub = "Y";
							}
							else
								sub = (String) mvsMhxmap.get(sub);
						}
					//to convert MM dates to MHX format dates;
					if(fields[i].trim().equals("start_date") || fields[i].trim().equals("end_date"))
					{
						// Dates of the form yyyyMMdd are reordered to ddMMyyyy; blank or all-zero
						// dates are dropped.
						if(sub.trim().equals("")) 
							sub = "";
						else
						{	
							String dd = sub.substring(6, 8);
							String mm = sub.substring(4, 6);
							String yyyy = sub.substring(0, 4);
							if(dd.trim().equals("00") && mm.trim().equals("00") && yyyy.trim().equals("0000"))
								sub = "";
							else
								sub = dd + mm + yyyy;
						}
					}
					// A blank cont_id on a submit sets a flag, so the filename on the second line
					// supplies cont_id.
					if(fields[i].trim().equals("cont_id") && (cmd!=null && cmd.equals("STB")))
					{
						if(sub.trim().equals(""))
							stb_cont_id_blank = true;
					}
					if(sub.trim().equals(""))
						sub = "";
					// Pairs with an empty field name or an empty value are left out. The bar is
					// added only for i above 0; on second lines field 0 has an empty name, so the
					// filename pair still arrives with its bar.
					if(!fields[i].trim().equals("") && !sub.equals("") )
					{	
						if(i != 0 ) 
							bs.append("|");		
						bs.append(fields[i] + "=");     	
						String tmp = sub;
						// If characters 1 to 4 of a filename form an integer, its first five
						// characters are dropped: X0001/dir/a.txt becomes /dir/a.txt, while
						// ABCDE/dir keeps all its text.
						if(fields[i].equals("filename"))	//truncate first 5 bytes
						{
							tmp = tmp.substring(1, 5);
							try {
								Integer.parseInt(tmp);
								sub = sub.substring(5);
							}
							catch(NumberFormatException ne)
							{		} 
						} 
						bs.append(sub);

						//for submit, if filename present and cont_id not present, derive from file
						if(fields[i].equals("filename") && (cmd!=null && cmd.equals("STB")))
						{
							// The derived cont_id is the last path component: for /dir/a.txt it is
							// a.txt.
							if(stb_cont_id_blank)
							{
								bs.append("|");
								File fsub = new File(sub);
								bs.append("cont_id=" + fsub.getName());
								stb_cont_id_blank = false;
							}
						}	
					}
	            }
	            // A line is written only once its pair is complete, passed through
	            // MHAccessTextFilter.encodeValue.
	            if(!readTwo)
					outf.println(MHAccessTextFilter.encodeValue( bs.toString() ));
	        }
	        inf.close();
	        outf.close();
        }
        catch (IOException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(14,"in conversion of resp file:");
			throw e1;
        }
        catch(IndexOutOfBoundsException e)
        {
 			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			// Any line too short for the column slicing ends the conversion as code 21.
			MhxException e1 = new MhxException(21);
			throw e1;
       } 
        Trace.write( "Script: Leaving convertScriptMMMvs()");
        return newScriptPath;
	}
    
    // This method will fill the hash table 
    static void fillMvsMhxMap(){
        	// Command words and single-character codes share this one table, and the converter
        	// looks up every extracted value regardless of its field, so any field equal to a key
        	// is translated.
        	mvsMhxmap.put( "CSGON", "Login");
            mvsMhxmap.put( "CS", "Submit");
            mvsMhxmap.put( "CR", "Retrieve");
            mvsMhxmap.put( "CL", "List");
            mvsMhxmap.put( "TXT", "F");
            mvsMhxmap.put( "BIN", "B");
            mvsMhxmap.put( "EDI", "E");
            mvsMhxmap.put( "L", "D");
            mvsMhxmap.put( "U", "");
            mvsMhxmap.put( "1", "D");
            mvsMhxmap.put( "2", "R");
            mvsMhxmap.put( "3", "B");
            mvsMhxmap.put( "4", "R");
            mvsMhxmap.put( "5", "B");
            mvsMhxmap.put( "6", "R");
            mvsMhxmap.put( "7", "B");
            mvsMhxmap.put( "C", "I");
            mvsMhxmap.put( "S", "A");
            mvsMhxmap.put( "A", "N");
            mvsMhxmap.put( "NOT", "6"); 
    } 
	
    // Fills the vector with the different kinds of valid MHX syntax keywords.
     static void fillMvsMhxSyntax(){
        // Each Vector holds width, field and type arrays in groups of three, and the converter
        // selects a layout by the group's starting slot, so the add order fixes those slot
        // numbers.
        vlog	= new Vector();
        vlog.add( log_width );		//login
        vlog.add( log_fields );
        vlog.add( log_type );
                                            
        vsub	= new Vector();
        vsub.add( sub1tb_width );		//sub1-TXT/BIN
        vsub.add( sub1tb_fields );
        vsub.add( sub1tb_type );
        vsub.add( sub1e_width );		//sub-EDI line1
        vsub.add( sub1e_fields );
        vsub.add( sub1e_type );
        vsub.add( sub1x_width );		// sub-X12 line1
        vsub.add( sub1x_fields );
        vsub.add( sub1x_type );
        vsub.add( sub2_width );			//sub2
        vsub.add( sub2_fields );
        vsub.add( sub2_type );
                                                
		vret	= new Vector();
        vret.add( ret1_width );			//ret1
        vret.add( ret1_fields );
        vret.add( ret1_type );
        vret.add( ret2mvs_width );		//ret2-mvs
        vret.add( ret2mvs_fields );
        vret.add( ret2mvs_type );
        vret.add( ret2dos_width );		//ret2-dos
        vret.add( ret2dos_fields );
        vret.add( ret2dos_type );
        vret.add( ret2win_width );      //ret2-win
        vret.add( ret2win_fields );
        vret.add( ret2win_type );
	}
     
   /*	This code is meant to extract
	 * the data based on specified widths, substitute
	 * required values and put them in the right
	 * format.
	 */                                    
  public String convertScriptMMUnix(String file) throws MhxException
    {
        String line = null, cmd = null;
		int cmdNo = 0;
        String newScriptPath = userProfile.getTMPUnixScriptPath();
        BufferedReader inf = null;
        PrintWriter outf = null;
				
        Trace.write( "Script: In convertScriptMMUnix()");
		Trace.write( "Script: file="+file+ " newScriptPath="+newScriptPath);
        try {
			inf = new BufferedReader(new FileReader(file));
            outf = new PrintWriter(new FileWriter(newScriptPath));
        }
	 	catch (FileNotFoundException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(15,"in convert input scriptfile:" + file);
			throw e1;
		}
		catch (IOException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(14,"in convert input script file:" + newScriptPath);
			throw e1;
		}
		try
		{
            Trace.write( "Script: Entring while readLine "+file);
			// Each input line is one command: four characters naming it, then bar-separated
			// field=value pairs.
			while ((line = inf.readLine()) != null)
	        {
	            StringBuffer bs = null;		// output buffer
	            
	        	cmdNo++;
				int i 	= 0;
				// Each input line is also printed to standard output.
				System.out.println("line:"+line);
	            bs = new StringBuffer();
	            
	            // insert the command
				cmd = line.substring(0,4);
				bs.append("Command=");
	            bs.append(unixMhxcmdMap.getProperty(cmd));
				// insert destroy=N for CFT
	            if(cmd.equals("CFT:"))
	            	bs.append("|destroy=N");
	            
				line= line.substring(4);
	            
				StringTokenizer st1 = new StringTokenizer(line, "|");
				while(st1.hasMoreTokens())            
		        {
					String token = st1.nextToken();
					// Only the first two =-separated parts are used; a pair without a value is
					// traced and skipped.
					StringTokenizer st2 = new StringTokenizer(token, "=");
                	String field = null;
                	String value = null;
                	if( st2.hasMoreTokens() ) 						
						field = st2.nextToken();
                	if( st2.hasMoreTokens() )
                	{
						value = st2.nextToken();
			            // Field names map through unixMhxfieldMap, and the values of coded fields
			            // through the matching table; values of other fields pass unchanged.
			            String field_mhx = unixMhxfieldMap.getProperty(field);
			            String value_mhx = null;
			            if( field_mhx.equals("cont_type") )
			            	value_mhx = unixMhxcontTypeMap.getProperty(value);
			            else if( field_mhx.equals("recip_type") )
			            	value_mhx = unixMhxrecipTypeMap.getProperty(value);
			            else if( field_mhx.equals("enc_type") )
			            	value_mhx = unixMhxencodeMap.getProperty(value);
			            else if( field_mhx.equals("mail_type") )
			            	value_mhx = unixMhxmailMap.getProperty(value);
			            else if( field_mhx.equals("split") )
			            	value_mhx = unixMhxsplitMap.getProperty(value);
			            else if( field_mhx.equals("sfl") )
			            	value_mhx = unixMhxSortFieldMap.getProperty(value);
			            else if( field_mhx.equals("start_date") || field_mhx.equals("end_date") )
			            {
			            	// Dates arrive as yyyyMMdd plus an optional time and leave as ddMMyyyy
			            	// plus the same time; a value under eight characters ends the
			            	// conversion as code 21.
			            	String dd = value.substring(6,8);
			            	String mm = value.substring(4,6);
			            	String yyyy = value.substring(0,4);
			            	String hhmmss = value.substring(8);
			            	value_mhx = dd+mm+yyyy+hhmmss;
			            }
			            else
			            	value_mhx = value;
			            
						// convert enc_type=3 to cont_type=B
		            	if( field_mhx.equals("enc_type") && value.equals("3") )
		            	{							
			            	// enc_type 3 has no entry in unixMhxencodeMap and is emitted as
			            	// cont_type=B instead.
			            	field_mhx = "cont_type";
			            	value_mhx = "B";	
		            	}
				        // Pairs whose field or value maps to empty or to nothing are dropped; max
				        // always maps to empty, so it never appears in the output.
				        if( field_mhx != null && !field_mhx.equals("") && value_mhx != null && !value_mhx.equals("") )
				        {		bs.append("|" + field_mhx);	bs.append("=");	bs.append(value_mhx);	}
					}
                	else
                		Trace.write("Script:no value for field "+field);
		        }
				String finalLine = bs.toString();
				
				int index;
				// For retrieve and list lines the oty pair is removed, and when it is 2 or 3 the
				// sender_id and Nnfile pairs go as well.
				// Command=Retrieve|oty=2|sender_id=ABC|filename=x becomes
				// Command=Retrieve|filename=x.
				if (cmd.equals("CRT:") || cmd.equals("CLT:"))
				{	
					// if oty=1, remove oty field
				    if((index = finalLine.indexOf("|oty=1")) != -1)
					{
						bs.delete(index,index+6);
						finalLine = bs.toString();
					}
					
					// if oty=2/3, remove oty and sender_id fields
					else if((index = finalLine.indexOf("|oty=2")) != -1 ||
							(index = finalLine.indexOf("|oty=3")) != -1)
					{
						bs.delete(index,index+6);
						finalLine = bs.toString();
						// if sender_id field
						int index2;
						// A pair is removed only when another bar follows it, so a sender_id or
						// Nnfile pair at the end of the line stays.
						if( ((index = finalLine.indexOf("|sender_id=")) != -1) &&
						    ((index2 = finalLine.indexOf("|",index+1)) != -1) )
						{	bs.delete(index,index2);		finalLine = bs.toString();		}
						if( ((index = finalLine.indexOf("|Nnfile=")) != -1) &&
						    ((index2 = finalLine.indexOf("|",index+1)) != -1) )
						{	bs.delete(index,index2);		finalLine = bs.toString();		}
					}
				}
				// if sender_id field in CFT
				int index2;
				// For CFT lines sender_id is removed the same way; bs itself is edited, and bs is
				// what gets printed.
				if( cmd.equals("CFT:") )
				{
					if( ((index = finalLine.indexOf("|sender_id=")) != -1) &&
					    ((index2 = finalLine.indexOf("|",index+1)) != -1) )
						bs.delete(index,index2);
				}
				
				Trace.write("Script: "+bs.toString());	
				outf.println(MHAccessTextFilter.encodeValue( bs.toString() )); 
			}
	        inf.close();
	        outf.close();
        }
        catch (IOException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(14,"in conversion of resp file:");
			throw e1;
        }
        catch(IndexOutOfBoundsException e)
        {
 			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(21);
			throw e1;
       } 
        Trace.write( "Script: Leaving convertScriptMMUnix()");
        return newScriptPath;
	}
	
	
     // This method will fill the hash table 
     static void fillUnixMhxMap(){
            // CST through CDT map to command names, with CFT sharing Retrieve; entries that map to
            // an empty string make convertScriptMMUnix drop that pair.
            unixMhxcmdMap.setProperty( "CST:", "Submit");
            unixMhxcmdMap.setProperty( "CRT:", "Retrieve");
            unixMhxcmdMap.setProperty( "CLT:", "List");
            unixMhxcmdMap.setProperty( "CFT:", "Retrieve");
			unixMhxcmdMap.setProperty( "CDT:", "Delete");
            
            unixMhxfieldMap.setProperty( "pth", "filename");
            unixMhxfieldMap.setProperty( "cty", "cont_type");
            unixMhxfieldMap.setProperty( "rcp", "recip_id");
            unixMhxfieldMap.setProperty( "cid", "cont_id");
            unixMhxfieldMap.setProperty( "nck", "Nnfile");
            unixMhxfieldMap.setProperty( "nfn", "notifn");
            unixMhxfieldMap.setProperty( "rty", "recip_type");
            unixMhxfieldMap.setProperty( "sub", "doc_type");
            unixMhxfieldMap.setProperty( "eit", "enc_type");
            unixMhxfieldMap.setProperty( "flg", "split");
            unixMhxfieldMap.setProperty( "dld", "start_date");
            unixMhxfieldMap.setProperty( "ded", "end_date");
            unixMhxfieldMap.setProperty( "loc", "loc");
            unixMhxfieldMap.setProperty( "mty", "mail_type");
            unixMhxfieldMap.setProperty( "org", "sender_id");
            unixMhxfieldMap.setProperty( "oty", "oty");
            unixMhxfieldMap.setProperty( "sor", "sor");
			unixMhxfieldMap.setProperty( "sfl", "sfl");
			unixMhxfieldMap.setProperty( "max", "");
            
			unixMhxcontTypeMap.setProperty( "1", "E");		// EDI
            unixMhxcontTypeMap.setProperty( "2", "X");		// X12
            unixMhxcontTypeMap.setProperty( "3", "F");		// TXT
			unixMhxcontTypeMap.setProperty( "99", "");
            
			unixMhxrecipTypeMap.setProperty( "1", "");
            unixMhxrecipTypeMap.setProperty( "2", "D");
            unixMhxrecipTypeMap.setProperty( "3", "N");
            
			unixMhxencodeMap.setProperty( "1", "A");
            unixMhxencodeMap.setProperty( "2", "E");
            
			unixMhxmailMap.setProperty( "1", "1");
            unixMhxmailMap.setProperty( "10", "2");
            unixMhxmailMap.setProperty( "11", "3");
            unixMhxmailMap.setProperty( "12", "4");
            unixMhxmailMap.setProperty( "13", "5");
            unixMhxmailMap.setProperty( "98", "6");
            unixMhxmailMap.setProperty( "99", "");
            
			unixMhxSortFieldMap.setProperty( "sbd", "subm_dt");
            
			unixMhxsplitMap.setProperty( "0","N");
            unixMhxsplitMap.setProperty( "1","Y");
     }
     
     static void fillMhxMvsMap(){
         // Maps a response's mail_type value to the single character written in the
         // notification-name column of fixed-width lines.
         mhxMvsnfnMap.put( "1", " ");
         mhxMvsnfnMap.put( "2", "1");
         mhxMvsnfnMap.put( "4", "2");
         mhxMvsnfnMap.put( "3", "3");
         mhxMvsnfnMap.put( "5", "4");
     }
     
     String formatDate( Date date ) {
        	// Produces 14 digits, year first, matching the 14-character date columns of the
        	// fixed-width responses.
        	SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
        	return( formatter.format(date ));
     }
      
    String mapMsgid( String id , String sender)
	{
		// A leading M, D, R or N is replaced by a trailing digit 1 to 4, S ids keep their text,
		// and the sender's first seven characters, upper-cased, go in front: M12345 with sender
		// abcdefgh gives ABCDEFG123451. A sender under seven characters throws
		// StringIndexOutOfBoundsException, which callers catch as code 22.
		StringBuffer sb = new StringBuffer(id.trim());
		switch( id.charAt(0) )
	    {
	     	case 'M':	sb.delete(0,1);	sb.append("1");		break;
		 	case 'D':	sb.delete(0,1);	sb.append("2");		break;
	     	case 'R':	sb.delete(0,1);	sb.append("3");		break;
         	case 'N':	sb.delete(0,1);	sb.append("4");		break;
         	case 'S':	;			break;
	    }
	    // prefix the id with the first 7 chars of the sender
		sb.insert(0,sender.toUpperCase().substring(0,7));
		System.out.println("newMsgid:"+sb.toString());
		return sb.toString();
	}
	
   /** This method is used to map the ErrorCodes returned 
    * by MHX to respective MVSPhoenix Codes
    */
    public String mapCode(String code) throws MhxException
    {
        // Numeric ranges pick the prefix: 1 to 100 gives PMMMHX, 101 to 199 PMMEDI, 600 to 999
        // PMMRAS, and anything else, including 0, 200 to 599 and negatives, PMMSER.
        int intcode, req_len = 4; 
		String tag;
		try {
			// Text that Integer.parseInt rejects, including text with spaces, maps straight to
			// PMMSERUMAP.
			intcode = Integer.parseInt(code);
		}
		catch(NumberFormatException e )
        {
			Trace.write( "Script: the code returned is not number:"+e.getMessage());
			return ("PMMSERUMAP");
		}
		
		// return identifier based on range
		if(0 < intcode && intcode <= 100)
			tag = "PMMMHX";
		else if(100 < intcode && intcode < 200)
			tag = "PMMEDI";
		else if(599 < intcode && intcode < 1000)
			tag = "PMMRAS";
		else
			tag = "PMMSER";
		
		//format the code
		if( code.length() > req_len)
			code = code.substring(0, req_len);
		else if(code.length() < req_len)
		{
			// The original text, not the parsed number, is cut or left-padded with zeros to four
			// characters: 42 gives PMMMHX0042, 150 gives PMMEDI0150, and 12345 gives PMMSER1234.
			for(int len = code.length(); len < req_len; len = code.length() )
				code = "0" + code;			
		}
		tag += code;
		return tag;
    }
    
    String mapSubCode(String code)
    {
		// Wraps the code between PMM-- and ---: 12 gives PMM--12---.
		return("PMM--"+code+"---");
	}
    
    String mapRetCode(String code)
    {
		return("PMM--"+code+"---");
	}
   
   String getTokenValue(String line, String tok, int reqlen){
		StringBuffer value = null;
		tok = tok.trim();
		int index;
		// The token is found by plain substring search, so its first occurrence wins, even inside
		// a longer key.
		if((index = line.indexOf(tok)) != -1 )
		{
			// The value runs from just past token= to the next bar after the token: requestStatus
			// with reqlen 2 on requestStatus=0|msgId=M1 gives 0 followed by one space.
			int len = tok.length() + 1;
			int index2;
			if( (index2 = line.indexOf("|", index+1)) != -1)
				value = new StringBuffer(line.substring(index+len, index2));
			else
                value = new StringBuffer(line.substring(index+len));
			// A literal null becomes empty and is then padded to spaces, and longer values are
			// cut, so every found value is exactly reqlen characters; a missing token gives null.
			if(value.toString().equals("null"))
				value.delete(0,4);
			int value_len = value.length();
			for(int i = value_len; i < reqlen; i++)
				value.append(' ');
			if(value_len > reqlen )
				return(value.substring(0, reqlen));
			else
				return(value.toString());
		}
		else
			return(null);

	}
    
   	/* This code is meant to extract
	 * the specified token from the mhx lines, substitute
	 * the required values and translate the formats
	 */
    public String convertRespToMvs(String mhxRespfile, String scriptfile) throws MhxException
	{
		String scriptLine = null;
		String userid = null;
		int cmdNo = 0;
		String errs = null;
		String newRespPath = null;
		BufferedReader mhxrespf = null;
		BufferedReader scriptf = null;
		PrintWriter respf = null;		 
		
		Trace.write("Script:In convertRespToMvs()");
		// The converted response goes to the profile's final response path; mhxRespfile is the
		// temporary key=value response and scriptfile the original fixed-width script.
		newRespPath = userProfile.getResponsePath();
		Trace.write("Script:mhxRespfile:"+mhxRespfile);
		Trace.write("Script:scriptfile:"+scriptfile);
		try {
			mhxrespf = new BufferedReader(new FileReader(mhxRespfile));
			scriptf = new BufferedReader(new FileReader(scriptfile));
			respf = new PrintWriter(new FileWriter(newRespPath));
		}
	 	catch (FileNotFoundException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(15,"in convert resp scriptfile or mhx resp file:");
			throw e1;
		}
		catch (IOException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(14,"in conversion of resp file:" + newRespPath);
			throw e1;
		}
		try {
			StringBuffer bs = null;
			boolean errEncountered = false;
    	    String id = null, notif = null, recip_id = null, mappedid = null;
    	    boolean retnotflag = false;
		// Script and response are walked in step: each script command consumes its own script
		// lines and its block of RES: lines. The walk stops at the end of the script, at the first
		// error, or at a script line under three characters after trimming.
		while ((scriptLine = scriptf.readLine()) != null && !errEncountered && scriptLine.trim().length()>=3)
		{
			cmdNo++;
			int len = scriptLine.length();
			int i = 0;
			int index = 0, ptr = 0;
			// For the MVS and TCPIP types only the first twelve characters of a login line are
			// traced and echoed.
			if( userProfile.getScriptType().equals("EDIAccess/MVS:MVS") || userProfile.getScriptType().equals("EDIAccess/MVS:TCPIP") ) 
			{
				if(scriptLine.substring(0, 5).equals("CSGON")) 
				{
					Trace.write( "Script:scriptLine:" + scriptLine.substring(0, 12) + "*********");
		   		}
	   		}
		   	else
		   		Trace.write( "Script:scriptLine:" + scriptLine );
		   	
			String mhxrespLine = null;
    		Date cdate = null;
    		String cont_type = null;
	    	String err = null, size = null;
			String deliveryDate = null;
			String doc = null;
			String cont_id = null;
			String reasoncode = null, fetchedDate = null;
			File nf = null;
			PrintWriter notiff = null;
			int notif_cnt = 0;
			
			if(scriptLine.substring(0, 5).equals("CSGON")) 
			{
				bs = new StringBuffer();
				// The seven characters after CSGON are kept as userid; submit responses prefix
				// message ids with them.
				userid = scriptLine.substring(5, 12);
				
				// read response for login
				mhxrespLine = null;
				// The first response line belongs to the login. If it already holds RES, the run
				// failed before login: a failure status is converted and ends the walk, and
				// anything else returns null.
				mhxrespLine = mhxrespf.readLine();
				if(mhxrespLine == null) return null;
				Trace.write( "Script:mhxrc:" + mhxrespLine);
				if(mhxrespLine.indexOf("RES") != -1)
				{
					Trace.write( "Script:Error occurred before login");
					if(mhxrespLine.indexOf("requestStatus=-1") != -1)
					{
						err = convertedErrorRespMvs(mhxrespLine);
						respf.println(MHAccessTextFilter.encodeValue( err ));   
						errEncountered = true;
						break;
					}
					return null;
				}
				// The second response line carries the login's own status.
				mhxrespLine = mhxrespf.readLine();
				if(mhxrespLine == null || mhxrespLine.trim().equals(""))
				{
					Trace.write("Script:No response to login");
					return null;
				}
				if(mhxrespLine.indexOf("requestStatus=-1") != -1)
				{
					err = convertedErrorRespMvs(mhxrespLine);
					respf.println(MHAccessTextFilter.encodeValue( err ));   
					errEncountered = true;
					break;
				}
				else
				{
					// A successful login writes RSGON and PMMSESS000; a non-zero status writes the
					// mapped error code and ends the walk.
					bs.append("RSGON");
					String stat = getTokenValue(mhxrespLine, "requestStatus", 2);
					stat = stat.trim();
					if( stat.equals("0") )
						bs.append("PMMSESS000");
					else
					{
						errEncountered = true;
						String err_code = getTokenValue(mhxrespLine, "ErrorCode", 4);
						if( err_code != null )
						{
	    					bs.append(mapCode(err_code));
	    				}
						else
							bs.append("          ");
					}
				}
				if( userProfile.getScriptType().equals("EDIAccess/MVS:MVS") ||
					userProfile.getScriptType().equals("EDIAccess/MVS:TCPIP") )
					respf.println(MHAccessTextFilter.encodeValue( scriptLine.substring(0, 12) ));   
				else
					respf.println(MHAccessTextFilter.encodeValue( scriptLine ));
				respf.println(MHAccessTextFilter.encodeValue( bs.toString() ));
				// After a good login one more response line is read and discarded, so the next
				// command's block starts past it.
				if(!errEncountered)
					mhxrespLine = mhxrespf.readLine(); 
			 }
			else if(scriptLine.substring(0, 5).equals("CSSTA")) 
			{
				bs = new StringBuffer();
				respf.println(MHAccessTextFilter.encodeValue( scriptLine ));
				// Session start lines consume no response lines; RSSTA, the current time and
				// PMMSESS000 are written.
				bs.append("RSSTA");
    			cdate = new Date();
    	    	bs.append(formatDate(cdate));
    	    	bs.append("PMMSESS000");
    	    	respf.println(bs.toString());
    	    	continue;
			}
			else if(scriptLine.substring(0, 5).equals("CSEND")) 
			{
				bs = new StringBuffer();
				respf.println(MHAccessTextFilter.encodeValue( scriptLine ));
				// Session end reports the last mapped message id, its final five characters and
				// then the whole id, or blanks of 5 and 26 characters. After a notification
				// retrieve it also adds the notification name and recipient, and every carried
				// value is cleared.
				bs.append("RSEND");
				bs.append("PMMSESS000");
				cdate = new Date();
    	    	bs.append(formatDate(cdate));
				
				// dsid
				if(mappedid != null) 
				{
					bs.append(mappedid.substring(mappedid.length() - 5));
					// notification id
					bs.append(mappedid);
				}
				else 
				{
					bs.append("     ");
					bs.append("                          ");
				}
				mappedid = null;
				
				if(retnotflag) 
				{
					// notification name
					if(notif != null) 
						bs.append(notif);
					else
						bs.append(' ');
					notif = null;
					
					// recipient id
					if(recip_id != null) 
						bs.append(recip_id.toUpperCase());
					else
						bs.append("       ");
					recip_id = null;
					
					retnotflag = false;
				}
				respf.println(bs.toString());
    	    	continue;
			}
			else if(scriptLine.substring(0, 5).equals("CSGOF")) 
			{
				bs = new StringBuffer();
				respf.println(MHAccessTextFilter.encodeValue( scriptLine ));
				bs.append("RSGOF");
				bs.append("PMMSESS000");
				respf.println(bs.toString());
    	    	continue;
			}
			else if(scriptLine.substring(0, 2).equals("CS")) 
			{
				// A submit takes two script lines, and both are echoed; each RES: line then yields
				// one fixed-width line and an RSCMT line.
				respf.println(MHAccessTextFilter.encodeValue( scriptLine ));   
				respf.println(MHAccessTextFilter.encodeValue( scriptf.readLine() ));  
				mhxrespLine = null;
				
				// read response to submit
				while((mhxrespLine = mhxrespf.readLine()) != null && !errEncountered)
				{
					// Blank lines are skipped, and the first non-RES: line ends the block; it is
					// consumed here, so the next command starts on the line after it.
					if(mhxrespLine.trim().equals(""))
						continue;
					else if(!mhxrespLine.substring(0, 4).equals("RES:"))
						break;
					else if(mhxrespLine.indexOf("requestStatus=-1") != -1)
					{
						errs = convertedErrorRespMvs(mhxrespLine);
						respf.println(MHAccessTextFilter.encodeValue( errs ));                 
						errEncountered = true;
						break;
					}
					// The line holds R and script characters 1 to 4, then the profile's recip type
					// or U, recipient id (7), mapped message id, doc type (6), cont_id (14),
					// status code (10) and size (10).
					bs = new StringBuffer();
					
					// elg line
					if(scriptLine.substring(2, 5).equals("EDI"))
					{	bs.append("R");		bs.append(scriptLine.substring(1, 5));	}
					else
					{	bs.append("R");		bs.append(scriptLine.substring(1, 5));	}
					
					// recip_type
					String rt = userProfile.getRecipType();
					if(rt == null) rt = "U";
					bs.append(rt);
					
					// recip_id
					recip_id = getTokenValue(mhxrespLine, "recip_id", 7);
					if(recip_id != null)
								bs.append(recip_id.toUpperCase());
					else
						   		bs.append("       ");
					
					// msgid
					id = getTokenValue(mhxrespLine, "msgId", 19);
					if(id != null)
					{
							// mappedid is kept for the CSEND line that follows.
							mappedid = mapMsgid(id, userid);
							bs.append(mappedid);
					}
					
					doc = getTokenValue(mhxrespLine, "doc_type", 6);
					if(doc != null)
						bs.append(doc);
					else
						bs.append("      ");
					
					cont_id = getTokenValue(mhxrespLine, "cont_id", 14);
					if(cont_id != null)
						bs.append(cont_id);
					else
						bs.append("              ");
					
					String stat = getTokenValue(mhxrespLine, "requestStatus", 2);
		            stat = stat.trim();
		            if( stat.equals("0") )
						bs.append("PMMSESS000");
		            else
					{
						errEncountered = true;
		                String err_code = getTokenValue(mhxrespLine, "ErrorCode", 4);
						if( err_code != null )
						{
	    						bs.append(mapCode(err_code).trim());
		    			}
						else
							bs.append("          ");
		            }
					// size
					size = getTokenValue(mhxrespLine, "Size", 10);
					if(size != null)
						bs.append(size);
					else
			        		bs.append("          ");
					respf.println(MHAccessTextFilter.encodeValue( bs.toString() ));
					respf.println("RSCMTPMMSESS000");
				}
			}
			else if(scriptLine.substring(0, 5).equals("CRNOT")) 
			{
				respf.println(MHAccessTextFilter.encodeValue( scriptLine ));   
				String scriptLine2 = scriptf.readLine();
				respf.println(MHAccessTextFilter.encodeValue( scriptLine2 ));
				mhxrespLine = null;
				String NOTIF_FILE = null;
				// retnotflag makes the next CSEND add the notification name and recipient.
				retnotflag = true;
				
				String notif_file = null;
				
				// For DOS and WIN the output file name comes from the second script line at column
				// 6 or 11, and column 5 holds A for one appended file or S for one file per
				// notification. Other types take the name from column 5 and always use one file.
				if(userProfile.getScriptType().equals("EDIAccess/MVS:DOS") ||
					userProfile.getScriptType().equals("EDIAccess/MVS:WIN"))
				{
					if(userProfile.getScriptType().equals("EDIAccess/MVS:DOS"))
						notif_file = scriptLine2.substring(6).trim();
					else if(userProfile.getScriptType().equals("EDIAccess/MVS:WIN"))
						notif_file = scriptLine2.substring(11).trim();
					
					String parentpath = userProfile.getWorkingDir();
					if(parentpath == null)
						parentpath = "";
					else
						parentpath += File.separator;
					Trace.write("Script:WorkingDir:" + parentpath);
										
					// Relative names are resolved against the working directory, and an existing
					// file is deleted first, so appends start from an empty file.
					nf = new File(MHAccessTextFilter.encodeValue( notif_file ));
					if(nf.isAbsolute())
						NOTIF_FILE = notif_file;
					else
						NOTIF_FILE = parentpath + notif_file;
					
					nf = new File(MHAccessTextFilter.encodeValue( NOTIF_FILE ));
					if(nf.exists())
						nf.delete(); 
						
					if(scriptLine2.substring(5,6).equals("A"))
						notiff = new PrintWriter(new FileWriter(NOTIF_FILE, true));
				}
				else
				{
					notif_file = scriptLine2.substring(5).trim();
					String parentpath = userProfile.getWorkingDir();
					if(parentpath == null)
						parentpath = "";
					else
						parentpath += File.separator;
					Trace.write("Script:WorkingDir:" + parentpath);
										
					nf = new File(MHAccessTextFilter.encodeValue( notif_file ));
					if(nf.isAbsolute())
						NOTIF_FILE = notif_file;
					else
						NOTIF_FILE = parentpath + notif_file;
					
					nf = new File(MHAccessTextFilter.encodeValue( NOTIF_FILE ));
					if(nf.exists())
						nf.delete(); 
						
					notiff = new PrintWriter(new FileWriter(NOTIF_FILE, true));
				}
				
				while((mhxrespLine = mhxrespf.readLine()) != null && !errEncountered)
				{
					if(mhxrespLine.trim().equals(""))
						continue;
					else
					{
						notif_cnt++;
						
						if((userProfile.getScriptType().equals("EDIAccess/MVS:DOS") ||
							userProfile.getScriptType().equals("EDIAccess/MVS:WIN")) 
							&& scriptLine2.substring(5,6).equals("S"))
						{
							// In S mode each notification gets its own file, NAME.1, NAME.2 and so
							// on, numbered by notif_cnt.
							notiff = new PrintWriter(new FileWriter(NOTIF_FILE + "."+Integer.toString(notif_cnt)));
						}
					}

					if(mhxrespLine.substring(0, 4).equals("RES:"))
					{
						//email for sender
						if(mhxrespLine.indexOf("requestStatus=-1") == -1)
						{
							// Each successful RES: line yields two fixed-width lines, an RRCMT
							// line and one record in the notification file.
							bs = new StringBuffer();
							//delivery receipts
							bs.append("R");
							bs.append(scriptLine.substring(1, 6));
							
							String stat = getTokenValue(mhxrespLine, "requestStatus", 2);
							stat = stat.trim();
							// Status 0 gives PMMSESS000, and status 1 gives PMMMRET401 when an
							// ErrorCode is present or ten blanks otherwise.
							if( stat.equals("0") )
								bs.append("PMMSESS000");
							else if(stat.equals("1")) 
							{
									String err_code = getTokenValue(mhxrespLine, "ErrorCode", 4);
									if( err_code != null )
									{
		    							bs.append("PMMMRET401");
		    						}
									else
										bs.append("          ");					                
							}
							
							if(stat.equals("-1"))
							{
								errEncountered = true;
								String err_code = getTokenValue(mhxrespLine, "ErrorCode", 4);
								if( err_code != null )
								{
									if(err_code.equals("    "))
										bs.append("          ");
									else
		    							bs.append(mapCode(err_code).trim());
		    					}
								else
									bs.append("          ");					                
			                }
							
							id = getTokenValue(mhxrespLine, "msgId", 19);
							// Message ids here are prefixed from the response's sender_id, not
							// from the login userid.
							String sender = getTokenValue(mhxrespLine, "sender_id", 7);
							if(id != null)
							{
									mappedid = mapMsgid(id, sender);
									bs.append(mappedid);
							}
							else
									bs.append("                          ");
							
							// notification name
							notif = getTokenValue(mhxrespLine, "mail_type", 1);
							if(notif != null)
									bs.append(mhxMvsnfnMap.getProperty(notif));
							else
									bs.append(" ");
							
							recip_id = getTokenValue(mhxrespLine, "recip_id", 7);
							if(recip_id != null)
									bs.append(recip_id.toUpperCase());
							else
									bs.append("      ");
							
							cont_type = getTokenValue(mhxrespLine, "cont_type", 1);
							if( cont_type != null )
									bs.append(cont_type);
							else
									bs.append(" ");

							// DeliveryDate arrives as ddMMyyyy plus time and is reordered to
							// yyyyMMdd plus time by formatDate(String).
							deliveryDate = getTokenValue(mhxrespLine, "DeliveryDate", 14);
							Trace.write("Script:DeliveryDate:"+deliveryDate);
							if( deliveryDate != null)
							{
									bs.append(formatDate(deliveryDate));
							}
							else
									bs.append("              ");
							
							respf.println(MHAccessTextFilter.encodeValue( bs.toString() ));
							
							//email for recipient, line 2 of delv. rcpt
							bs = new StringBuffer();
							bs.append("R");
							bs.append(scriptLine.substring(1, 5));
							doc = getTokenValue(mhxrespLine, "doc_type", 6);
							if(doc != null)
									bs.append(doc);
							else
									bs.append("      ");
							
							cont_id = getTokenValue(mhxrespLine, "cont_id", 14);
							if(cont_id != null)
									bs.append(cont_id);
							else
									bs.append("      ");
							
							reasoncode = getTokenValue(mhxrespLine, "reasonCode", 4);
							String mappedReasonCode = null; 
							// With a message id, a reasonCode other than 0000 goes through
							// mapCode, and otherwise ids starting with D or R get fixed codes.
							// Either way this line gets ten blanks; the code goes into the
							// notification record.
							if(id != null)
							{
									if(reasoncode != null && !reasoncode.equals("0000"))
									{
										mappedReasonCode = mapCode(reasoncode);
										bs.append("          ");
									}
									else
									{
										if(id.startsWith("D"))
											mappedReasonCode = "PMMNDEL000";
										else if(id.startsWith("R"))
											mappedReasonCode = "PMMNREC000";
						
										bs.append("          ");
								     }									
							}
							
							fetchedDate = getTokenValue(mhxrespLine, "fetchedDate", 14);
							if(fetchedDate != null)
									bs.append(formatDate(fetchedDate));
							else
									bs.append("              ");
							
							respf.println(MHAccessTextFilter.encodeValue( bs.toString() ));
							respf.println("RRCMTPMMSESS000");
							
							StringBuffer bs1 = null;
							
							// The notification record holds id, name, recipient, type, document,
							// cont_id, reason code and fetched date, plus one trailing space that
							// trim removes.
							bs1 = new StringBuffer();
							
							id = getTokenValue(mhxrespLine, "msgId", 19);
							sender = getTokenValue(mhxrespLine, "sender_id", 7);
							if(id != null)
							{
									mappedid = mapMsgid(id, sender);
									bs1.append(mappedid);
							}
							
							// notification name
							if(notif != null)
									bs1.append(mhxMvsnfnMap.getProperty(notif));
							else
									bs1.append(" ");
							
							recip_id = getTokenValue(mhxrespLine, "recip_id", 7);
							if(recip_id != null)
									bs1.append(recip_id.toUpperCase());
							else
									bs1.append("       ");
							
							if( cont_type != null )
									bs1.append(cont_type);
							else
									bs1.append(" ");
							
							if(doc != null)
									bs1.append(doc);
							else
									bs1.append("      ");
							
							cont_id = getTokenValue(mhxrespLine, "cont_id", 14);
							if(cont_id != null)
									bs1.append(cont_id);
							else
									bs1.append("              ");
							
							if(mappedReasonCode != null)
								bs1.append(mappedReasonCode);
							else
								bs1.append("          ");             
							
							if(fetchedDate != null)
									bs1.append(formatDate(fetchedDate));
							else
									bs1.append("              ");
							
							bs1.append(" ");
							
							// WIN files get only the reason code and fetched date; trim removes
							// the trailing blanks again.
							if(userProfile.getScriptType().equals("EDIAccess/MVS:WIN"))
							{
								StringBuffer bs2 = null;
								bs2 = new StringBuffer();
								
								if(mappedReasonCode != null)
									bs2.append(mappedReasonCode);
								else
									bs2.append("          ");
							
								if(fetchedDate != null)
									bs2.append(formatDate(fetchedDate));
								else
									bs2.append("              ");
								
								bs2.append("                            ");
								bs2.append("                            ");
								
								notiff.println(MHAccessTextFilter.encodeValue( bs2.toString().trim() ));
							}
							else
								notiff.println(MHAccessTextFilter.encodeValue( MHAccessTextFilter.encodeValue( bs1.toString().trim() ) ));
							
							// In S mode each per-notification file is closed after its record; a
							// single file is closed after the loop.
							if((userProfile.getScriptType().equals("EDIAccess/MVS:DOS") ||
								userProfile.getScriptType().equals("EDIAccess/MVS:WIN")) 
								 && scriptLine2.substring(5,6).equals("S"))
							{
								notiff.close();
								notiff = null;
							}
						}
						else
						{
							// A failed line is converted with convertedErrorRespMvs and ends the
							// whole walk.
							errs = convertedErrorRespMvs(mhxrespLine);
							respf.println(MHAccessTextFilter.encodeValue( errs ));
							errEncountered = true;
							break;
						}
					}
					else
						break;
				}
				if(notiff != null)
					notiff.close();
				continue;
				
			}
			else if(scriptLine.substring(0, 5).equals("CRTXT") ||
					scriptLine.substring(0, 5).equals("CRBIN") ||
					scriptLine.substring(0, 5).equals("CREDI") ||
					scriptLine.substring(0, 5).equals("CRX12")) 
			{
				// A retrieve's first line holds R, script characters 1 to 5, status, size, mapped
				// id and delivery date; the second holds doc type and cont_id, and an RRCMT line
				// follows.
				respf.println(MHAccessTextFilter.encodeValue( scriptLine ));   
				respf.println(MHAccessTextFilter.encodeValue( scriptf.readLine() ));
				mhxrespLine = null;
				
				while((mhxrespLine = mhxrespf.readLine()) != null && !errEncountered)
				{
					if(mhxrespLine.trim().equals(""))
						continue;
					else if(!mhxrespLine.substring(0, 4).equals("RES:"))
						break;
					else if(mhxrespLine.indexOf("requestStatus=-1") != -1)
					{
						errs = convertedErrorRespMvs(mhxrespLine);
						respf.println(MHAccessTextFilter.encodeValue( errs ));                 
						errEncountered = true;
						break;
					}
					
					bs = new StringBuffer();
					
					//delivery receipts
					bs.append("R");
					bs.append(scriptLine.substring(1, 6));
					
					String stat = getTokenValue(mhxrespLine, "requestStatus", 2);
					stat = stat.trim();
					if( stat.equals("0") )
						bs.append("PMMSESS000");
					else if(stat.equals("1")) 
					{
							String err_code = getTokenValue(mhxrespLine, "ErrorCode", 4);
							if( err_code != null )
							{
    							bs.append("PMMMRET401");
    						}
							else
								bs.append("          ");					                
					}
					
					if(stat.equals("-1"))
					{
						errEncountered = true;
						String err_code = getTokenValue(mhxrespLine, "ErrorCode", 4);
						if( err_code != null )
						{
							if(err_code.equals("    "))
								bs.append("          ");
							else
    							bs.append(mapCode(err_code).trim());
    					}
						else
							bs.append("          ");					                
	                }
						
					size = getTokenValue(mhxrespLine, "Size", 10);
					if(size != null)
						bs.append(size);
					else
	                	bs.append("          ");
					
					id = getTokenValue(mhxrespLine, "msgId", 19);
					String sender = getTokenValue(mhxrespLine, "sender_id", 7);
					if(id != null)
					{
							mappedid = mapMsgid(id, sender);
							bs.append(mappedid);
					}
					
					deliveryDate = getTokenValue(mhxrespLine, "DeliveryDate", 14);
					Trace.write("Script:DeliveryDate:"+deliveryDate);
					if( deliveryDate != null)
					{
							bs.append(formatDate(deliveryDate));
					}
					else
							bs.append("              ");
					
					respf.println(MHAccessTextFilter.encodeValue( bs.toString() ));
					Trace.write("Script:bs:" + bs.toString());
					bs = new StringBuffer();
					bs.append("R");
					bs.append(scriptLine.substring(1, 5));
					doc = getTokenValue(mhxrespLine, "doc_type", 6);
					if(doc != null)
						bs.append(doc);
					else
						bs.append("      ");
					cont_id = getTokenValue(mhxrespLine, "cont_id", 14);
					if(cont_id != null)
						bs.append(cont_id);
					else
						bs.append("              ");

					respf.println(MHAccessTextFilter.encodeValue( bs.toString() ));
					respf.println("RRCMTPMMSESS000");
				}
			}
			else if(scriptLine.substring(0, 5).equals("CLTXT") ||
					scriptLine.substring(0, 5).equals("CLBIN") ||
					scriptLine.substring(0, 5).equals("CLEDI") ||
					scriptLine.substring(0, 5).equals("CLX12")) 
			{
				// Lists build the same two lines as retrieves, except that the second repeats
				// script characters 1 to 5 and no RRCMT line follows; a list file is also created
				// in the response file's directory.
				respf.println(MHAccessTextFilter.encodeValue( scriptLine ));   
				respf.println(MHAccessTextFilter.encodeValue( scriptf.readLine() ));
				mhxrespLine = null;
					
				String respath = userProfile.getResponsePath();
				File f = new File(respath);
				String fullpath = f.getAbsolutePath();
				String parentpath = (new File(fullpath)).getParent()+File.separator;
				String LIST_FILE = parentpath + "PHOENIX.NOT";
					
				notiff = new PrintWriter(new FileWriter(LIST_FILE));
				
				while((mhxrespLine = mhxrespf.readLine()) != null && !errEncountered)
				{
					if(mhxrespLine.trim().equals(""))
						continue;
					else if(!mhxrespLine.substring(0, 4).equals("RES:"))
						break;
					else if(mhxrespLine.indexOf("requestStatus=-1") != -1)
					{
						errs = convertedErrorRespMvs(mhxrespLine);
						respf.println(MHAccessTextFilter.encodeValue( errs ));                 
						errEncountered = true;
						break;
					}
					
					bs = new StringBuffer();
                    
                    //delivery receipts
					bs.append("R");
					bs.append(scriptLine.substring(1, 6));
					
					String stat = getTokenValue(mhxrespLine, "requestStatus", 2);
					stat = stat.trim();
					if( stat.equals("0") )
						bs.append("PMMSESS000");
					else if(stat.equals("1")) 
					{
							String err_code = getTokenValue(mhxrespLine, "ErrorCode", 4);
							if( err_code != null )
							{
    							bs.append("PMMMRET401");
    						}
							else
								bs.append("          ");					                
					}
					
					if(stat.equals("-1"))
					{
						errEncountered = true;
						String err_code = getTokenValue(mhxrespLine, "ErrorCode", 4);
						if( err_code != null )
						{
							if(err_code.equals("    "))
								bs.append("          ");
							else
    							bs.append(mapCode(err_code).trim());
    					}
						else
							bs.append("          ");					                
	                }

					size = getTokenValue(mhxrespLine, "Size", 10);
					if(size != null)
					{
						bs.append(size);
					}
					else
		                	bs.append("          ");
					
					id = getTokenValue(mhxrespLine, "msgId", 19);
					String sender = getTokenValue(mhxrespLine, "sender_id", 7);
					if(id != null)
					{
							mappedid = mapMsgid(id, sender);
							bs.append(mappedid);
					}
					
					deliveryDate = getTokenValue(mhxrespLine, "DeliveryDate", 14);
					Trace.write("Script:DeliveryDate:"+deliveryDate);
					if( deliveryDate != null)
					{
							bs.append(formatDate(deliveryDate));
					}
					else
							bs.append("              ");
					
					respf.println(MHAccessTextFilter.encodeValue( bs.toString() ));
					bs = new StringBuffer();
					bs.append("R");
					bs.append(scriptLine.substring(1, 6));
					doc = getTokenValue(mhxrespLine, "doc_type", 6);
					if(doc != null)
						bs.append(doc);
					else
						bs.append("      ");
					cont_id = getTokenValue(mhxrespLine, "cont_id", 14);
					if(cont_id != null)
						bs.append(cont_id);
					else
						bs.append("              ");

					respf.println(MHAccessTextFilter.encodeValue( bs.toString() ));
				}
		  }			
		}
		} // end of try
		catch (IOException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(14,"in conversion of resp file:");
			throw e1;
        }
        catch(IndexOutOfBoundsException e)
        {
 			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(22);
			throw e1;
       } 
       finally {
	   		try
	   		{
				// The three files are closed in finally, so they close even on a null return or an
				// exception.
				respf.close();
				mhxrespf.close();
				scriptf.close();
			}
			catch (IOException e) {
				Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
				MhxException e1 = new MhxException(14,"error in closing resp or script files:");
				throw e1;
        	}
	  		// For DOS and WIN the temporary status file is translated too: a first line of 0 gives
	  		// PMMSESS000, otherwise its second line goes through mapCode.
	  		if(userProfile.getScriptType().equals("EDIAccess/MVS:DOS") || userProfile.getScriptType().equals("EDIAccess/MVS:WIN") ) 
	  		{
	  			try
				{
					String mhxstatfile = userProfile.getTMPMhxStatusPath();
					String statfile = userProfile.getStatusPath();
					BufferedReader mhxstatf = new BufferedReader(new FileReader(mhxstatfile));
					PrintWriter statf = new PrintWriter(new FileWriter(statfile));
					String statLine = null;
					statLine = mhxstatf.readLine();
					if(statLine.trim().equals("0"))
					{
						statf.println("PMMSESS000");
					}
					else
					{
						statLine = mhxstatf.readLine();
						String statcode = mapCode(statLine.trim());
						Trace.write("statcode:"+statcode);
						if(statcode != null)
							statf.println(MHAccessTextFilter.encodeValue( statcode ));
						else
							statf.println("PMMSERUMAP");
					}
					statf.close();
					mhxstatf.close();
				}
			 	catch (FileNotFoundException e) {
					Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
					MhxException e1 = new MhxException(15,"in convert resp file:");
					throw e1;
				}
				catch (IOException e) {
					Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
					MhxException e1 = new MhxException(14,"in conversion of resp file:");
					throw e1;
	        	}
	  		}
	  	}
		Trace.write("Script:Leaving convertRespToMvs()");
        return newRespPath;
	} 

	
   /** This method is used to map the ErrorCodes returned 
    *  by MHX to respective MVSPhoenix Codes.
    */
    public String convertedErrorRespMvs(String mhxerr) throws MhxException
    {
		// Fields are taken by position, not name: the value of the second bar-separated field goes
		// through mapCode and the third's is kept. RES:requestStatus=-1|ErrorCode=42|ErrorMsg=Bad
		// gives ERRORPMMMHX0042Bad; a message containing = keeps only its text up to the next =.
		StringTokenizer st = new StringTokenizer(mhxerr, "|");
		String req_stat = "", errcode = "", errmsg = "";
		String value1 = "", value2 = "";
		if(st.hasMoreTokens())
			req_stat = st.nextToken();
		if(st.hasMoreTokens())
		{
			errcode = st.nextToken();
			StringTokenizer st1 = new StringTokenizer(errcode, "=");
			if(st1.hasMoreTokens())
				st1.nextToken();
			if(st1.hasMoreTokens())
			{
				value1 = st1.nextToken();
				value1 = mapCode(value1);
			}
		}
		if(st.hasMoreTokens())
		{
			errmsg = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(errmsg, "=");
			if(st2.hasMoreTokens())
				st2.nextToken();
			if(st2.hasMoreTokens())
				value2 = st2.nextToken();
		}
		return("ERROR" + value1 + value2);
	} 
	
	
   // Converts the date format ddmmyyyyhhmmss to yyyymmddhhmmss
    String formatDate( String date ) {
  		// Reorders ddMMyyyy plus time to yyyyMMdd plus time; a value under eight characters throws
  		// StringIndexOutOfBoundsException.
  		String dd = date.substring(0, 2);
		String mm= date.substring(2, 4);
    	String yyyy = date.substring(4, 8);
    	String hhmmss = date.substring(8);
			
	    return(yyyy + mm + dd + hhmmss);
    }
      
    String mapUnixCode( String code ) throws MhxException
	{
		return ( mapCode( code ) );
	}
	
	// returns the token value specified
	String getTokenValue( String line, String tok ){
		// Same search as the three-argument form but without padding or cutting, and the literal
		// null yields null: requestStatus on requestStatus=0|x=1 returns 0.
		String value = null;
		int index;
		if((index = line.indexOf(tok)) != -1 )
		{
			int len = tok.length() + 1;
			int index2;
			if( (index2 = line.indexOf("|", index+1)) != -1)
				value = line.substring(index+len, index2);
			else
                value = line.substring(index+len);
			if(!value.equals("null"))
				return(value);
		}
		return(null);
	}
    
	/** This method is used to transfer the response from 
     * MHX to ResponseFile. It will convert the response to
     * MHX response to the corresponding response by the
     * MM Unix-MHX Gateway,taking the values from the corresponding tokens.
     */
    public String convertRespToUnix(String mhxRespfile, String scriptfile) throws MhxException {
        String scriptLine = null;
        BufferedReader mhxrespf = null;
        BufferedReader scriptf = null;
        PrintWriter respf = null; 
		String newRespPath = null;
		
		Trace.write( "Script:in convertRespToUnix()");
		newRespPath = userProfile.getResponsePath();
        try {
            mhxrespf = new BufferedReader(new FileReader(mhxRespfile));
            scriptf = new BufferedReader(new FileReader(scriptfile));
            respf = new PrintWriter(new FileWriter(newRespPath));
        }
	 	catch (FileNotFoundException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(15,"in convert resp scriptfile or mhx resp file:");
			throw e1;
        }
		catch (IOException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException( 14,"in conversion of resp file:" + newRespPath);
			throw e1;
        }
        try {
            StringBuffer bs 	= null; 
            String mhxrespLine 	= null;
            
			// The first response line belongs to the login; RES there means failure before login,
			// and null is returned.
			mhxrespLine = mhxrespf.readLine(); 
            if(mhxrespLine == null) {
            	Trace.write( "Script:cmd line in mhx response is null"); // no resp
            	return( null );
            }
            
            // check if error prior to login
            if(mhxrespLine.indexOf("RES") != -1) { // error prior to login
            	Trace.write( "Script:error occurred before login");
				return( null );
            }
                    
            // first response line is login response
            mhxrespLine = mhxrespf.readLine();
            if(mhxrespLine == null || mhxrespLine.trim().equals("")) { // no response to login
            	Trace.write("Script:no response to login");
            	return( null );
            }
			
            // Any login status other than 0 leaves the response file empty; the finally block
            // below still translates the status file.
            String req = getTokenValue(mhxrespLine, "requestStatus");
			Trace.write("Script:req:"+req);
			if( req==null || !req.equals("0"))
			{
				Trace.write( "Login Failed, so no updates to response file");
				mhxrespf.close();
				scriptf.close();
				respf.close();
				return( null );
			}
			
			String mhxrespLineForwardRead = null;
			String cmd = null, cmdMapped = null;
			while ( (scriptLine = scriptf.readLine()) != null )    {
				Trace.write( "Script:MHXScript1=" + scriptLine);
				if(scriptLine.trim().equals("") ) { // exit if last script line is blank
					Trace.write("Script:last line in script is spaces:");
					break;
				}
				// Exactly one non-RES: line is consumed per command: it is read here or was
				// already read by the previous command's inner loop. Either way the inner loop's
				// first read then replaces it.
				if( mhxrespLineForwardRead == null ){
					mhxrespLine = mhxrespf.readLine();
					Trace.write("Script:MHXResponse1=" + mhxrespLine);
				}
				else { //previously read line
					Trace.write( "Script:MHXResponsex1=" + mhxrespLine);
					mhxrespLine = mhxrespLineForwardRead;
							mhxrespLineForwardRead = null;
				}
				
				// Each command code picks a field list and a response prefix: CST gives RST, CRT
				// and CFT give RRT, CLT gives RLT and CDT gives RDT; CDT reuses the list fields.
				cmd = scriptLine.substring(0,4);
				cmdMapped = null;
				String fields[] = null;
				char type[] = null;
				if( cmd.equals("CST:"))	{
					fields = sub_resp_fields;
					type = sub_resp_type;
					cmdMapped = "RST:";
				}
				else if( cmd.equals("CRT:") || cmd.equals("CFT:"))	{
					fields = ret_resp_fields;
					type = ret_resp_type;
					cmdMapped = "RRT:";
				}
				else if( cmd.equals("CLT:"))	{
					fields = lis_resp_fields;
					type = lis_resp_type;
					cmdMapped = "RLT:";
				}
				else if( cmd.equals("CDT:"))	{
					fields = lis_resp_fields;
					type = lis_resp_type;
					cmdMapped = "RDT:";
				}
				else
					Trace.write( "Script:Error: unkown cmd");
	               
				// write the cmd at the beginning 
				respf.println(MHAccessTextFilter.encodeValue( scriptLine ));
	               
				//read and write responses till command repeats
				while ((mhxrespLine = mhxrespf.readLine()) != null ) {
					Trace.write( "Script:MHXResponse3=" + mhxrespLine);
					if(mhxrespLine.trim().equals("")) {
						Trace.write( "Script:mhxr:" + mhxrespLine);
						continue;
					}
					else if((mhxrespLine.substring(0,4).equals("RES:"))) { 
						// Each RES: line becomes one output line: the prefix, then mapped
						// name=value pairs for the fields present, in list order; cont_type and
						// mail_type values go through their tables and DeliveryDate is reordered
						// to yyyyMMdd.
						mhxrespLineForwardRead = null;
						// got a response - parse values and put in bs
						bs = new StringBuffer();
						bs.append(cmdMapped);
						int len = fields.length;
						for(int i = 0; i < len; i++)
						{
							String field = fields[i], val = getTokenValue(mhxrespLine, field);
							Trace.write( "Script: " + field + ":" + val);
							if( val != null )
							{
								if(field.equals("cont_type"))
									val = mhxUnixcontTypeMap.getProperty(val);
								else if(field.equals("mail_type"))
									val = mhxUnixmailMap.getProperty(val);
								else if(field.equals("DeliveryDate"))
									val = formatDate(val);
								// The bar is skipped only for field 0, so when requestStatus is
								// missing the first pair follows the prefix with a bar.
								if(i != 0) bs.append("|");
								bs.append(mhxUnixfieldMap.getProperty(field) + "=" + val);
							}
							else	{
								// A missing field whose type entry is m only adds a trace line;
								// the output line is still written.
								if(type[i] == 'm')
									Trace.write( "Error");
							}
						}
	               
						// With system property edx.unix.win set to true an err pair is appended:
						// the ErrorCode value, with code 1821 replaced by a fixed string, else the
						// requestStatus value, else -1.
						if( System.getProperty("edx.unix.win","false").equalsIgnoreCase("true") )
						{
							String val = null;
							if( (val = getTokenValue(mhxrespLine, "ErrorCode")) != null )
							{
								if( val.equals("1821") )
								{	bs.append("|err=SRV_MMUNIX.3130");	}
								else
									bs.append("|err="+val);
							}
							else if( (val = getTokenValue(mhxrespLine, "requestStatus")) != null )
							{
								bs.append("|err="+val);
							}
							else
							{
								bs.append("|err=-1");
							}
						}
						respf.println(MHAccessTextFilter.encodeValue( bs.toString() ));
						Trace.write( "Script:bs:" + bs.toString());
					}
					else    	{// not a RES line; keep it for the next command
						// A non-RES: line ends this command's block and is held for the next
						// command.
						mhxrespLineForwardRead =  mhxrespLine;
						break;
					}
				} // end of while 
			} // end of while
        } // end of try
     	catch (IOException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(14,"in conversion of resp file:");
			throw e1;
        }
        catch(IndexOutOfBoundsException e)
        {
 			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(22);
			throw e1;
       }
	   finally {
  		try
  		{
			respf.close();
			mhxrespf.close();
			scriptf.close();
		}
		catch (IOException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(14,"in conversion of resp file:");
       	}
  		
  		// The status file is translated on every exit: a first line of 0 gives 0, otherwise the
  		// second line goes through mapCode.
  		try
		{
			String mhxstatfile = userProfile.getTMPMhxStatusPath();
			String statfile = userProfile.getStatusPath();
			BufferedReader mhxstatf = new BufferedReader(new FileReader(mhxstatfile));
			PrintWriter statf = new PrintWriter(new FileWriter(statfile));
			String statLine = null;
			statLine = mhxstatf.readLine();
			if(statLine.trim().equals("0"))
				statf.println("0");
			else {
				statLine = mhxstatf.readLine();
				String statcode = mapCode(statLine.trim());
				if(statcode != null)
					statf.println(MHAccessTextFilter.encodeValue( statcode ));
				else
					statf.println("11111");
			}
			statf.close();
			mhxstatf.close();
		}
		catch (FileNotFoundException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(15,"in convert resp file:");
			throw e1;
		}
		catch (IOException e) {
			Trace.write( "Script: "+e.getClass().getName() + " message:" + e.getMessage());
			MhxException e1 = new MhxException(14,"in conversion of resp file:");
			throw e1;
       	}
  	}
	Trace.write("Script:leaving convertRespToUnix()");
	return newRespPath;
    } 
	
    // This method will fill the hash table 
    static void fillMhxUnixMap(){
        // These tables turn response keys and codes back into the short field names and numeric
        // codes written by convertRespToUnix; F and B map to the same code.
        mhxUnixfieldMap.setProperty("requestStatus","rco");	
        mhxUnixfieldMap.setProperty("msgId","mid");	
        mhxUnixfieldMap.setProperty("recip_id","rcp");
        mhxUnixfieldMap.setProperty("SubmDate","sbd");
        mhxUnixfieldMap.setProperty("DeliveryDate","dld");
        mhxUnixfieldMap.setProperty("cont_type","cty");
        mhxUnixfieldMap.setProperty("Size","siz");
        mhxUnixfieldMap.setProperty("cont_id","cid");
        mhxUnixfieldMap.setProperty("nfn","nfn");
        mhxUnixfieldMap.setProperty("doc_type","sub");
        mhxUnixfieldMap.setProperty("loc","loc");
        mhxUnixfieldMap.setProperty("mail_type","mty");
        mhxUnixfieldMap.setProperty("sender_id","org");
        mhxUnixfieldMap.setProperty("status","sta");
        mhxUnixfieldMap.setProperty("path","pth");
           
        mhxUnixcontTypeMap.setProperty("E","1");		// EDI
        mhxUnixcontTypeMap.setProperty("X","2");		// X12
        mhxUnixcontTypeMap.setProperty("F","3");		// TXT
        mhxUnixcontTypeMap.setProperty("B","3");		// BIN
        
        mhxUnixmailMap.setProperty("1","1");
        mhxUnixmailMap.setProperty("2","10");
        mhxUnixmailMap.setProperty("3","11");
        mhxUnixmailMap.setProperty("4","12");
        mhxUnixmailMap.setProperty("5","13");
        mhxUnixmailMap.setProperty("6","98");
    }
	 
    // Prints the usage when started without arguments
	 static void main (String args[]) 
    {			
			// Only checks that arguments were given: with none it traces a usage line and exits
			// with status 1, and otherwise it does nothing.
			if(args.length == 0)
			{
				Trace.write("Usage PartScript scritpttype scriptfile");
				System.exit(1);
				
			}
						    
	}
	 /**
	  * Set only for non-API instances in the constructor; convertScriptMMMvs reads it to choose
	  * the second-line retrieve layout.
	  */
	 String scriptType=""; 

	// Unix only
	static Properties unixMhxcmdMap = new Properties();
	/**
	 * These tables are filled by fillUnixMhxMap when the class loads and read by
	 * convertScriptMMUnix.
	 */
	static Properties unixMhxfieldMap = new Properties();
	static Properties unixMhxcontTypeMap = new Properties();
	static Properties unixMhxrecipTypeMap = new Properties();
	static Properties unixMhxmailMap = new Properties();
	static Properties unixMhxencodeMap = new Properties();
	static Properties unixMhxsplitMap = new Properties();
	static Properties unixMhxSortFieldMap = new Properties();
	
	// MVS only
    static Vector vlog;				//for login cmd
    static Vector vsub;				//for submit cmd
    static Vector vret;				//for retrieve cmd
    /**
     * Each width array gives column widths in order, so log_width covers 5+7+8+8 = 28 columns. A
     * width of 0 takes the rest of the line, and an empty field name marks columns that are read
     * but never written out.
     */
    static int log_width[] = {5, 7, 8, 8};
    static String log_fields[] = {"Command", "Userid", "Password", "NewPassword"};
    static char log_type[] = {'m', 'm', 'm', 'o'};
    
	static int sub1tb_width[] = {2, 3, 1, 7, 6, 14, 1};
    static String sub1tb_fields[] = {"Command", "cont_type", "recip_type", "recip_id", "doc_type", "cont_id", "notifn"};
    static char sub1tb_type[] = {'m', 'm', 'm', 'o', 'o', 'o', 'o'};
    
    static int sub1e_width[] = {2, 3, 1};
    static String sub1e_fields[] = {"Command", "cont_type", "notifn"};
    static char sub1e_type[] = {'m', 'm', 'o'};
    
    static int sub1x_width[] = {2, 3, 6, 1};
    static String sub1x_fields[] = {"Command", "cont_type", "doc_type", "notifn"};
    static char sub1x_type[] = {'m', 'm', 'o'};

    static int sub2_width[] = {5, 0};
    static String sub2_fields[] = {"", "filename"};
    static char sub2_type[] = {'m', 'm'};    
    
    /**
     * ret1 covers 2+3+1+7+6+14+14+14+4+4 = 69 columns; its last two fields have empty names and
     * are skipped.
     */
    static int ret1_width[] = {2, 3, 1, 7, 6, 14, 14, 14, 4, 4};
    static String ret1_fields[] = {"Command", "cont_type", "loc", "sender_id", "doc_type", "cont_id", "start_date", "end_date", "", ""};
    static char ret1_type[] = {'m', 'm', 'm', 'o', 'o', 'o', 'o', 'o', 'o', 'o'};
   
    static int ret2mvs_width[] = {5, 0};
    static String ret2mvs_fields[] = {"", "filename"};
    static char ret2mvs_type[] = {'m', 'm'};    
    
    static int ret2dos_width[] = {5, 1, 0};
    static String ret2dos_fields[] = {"", "split", "filename"};
    static char ret2dos_type[] = {'m', 'm', 'm'}; 
    
    /**
     * The WIN layout has a 5-column prefix, split, two unnamed columns of 1 and 4, and the
     * filename as the rest of the line.
     */
    static int ret2win_width[] = {5, 1, 1, 4, 0};
    static String ret2win_fields[] = {"", "split", "", "", "filename"};
    static char ret2win_type[] = {'m', 'm', 'm', 'm', 'm'};   

	/**
	 * Used instead of ret1_fields for NOT retrieve lines, with mail_type in the column where ret1
	 * has cont_type.
	 */
	static String not1_fields[] = {"Command", "mail_type", "loc", "sender_id", "doc_type", "cont_id", "start_date", "end_date", "", ""};
	
    // HashTable that contains the mapping between 
	// Phoenix values and MHX values
    static Hashtable mvsMhxmap=new Hashtable();	

	// Unix Response
	static Properties mhxUnixfieldMap = new Properties();
	static Properties mhxUnixcontTypeMap = new Properties();
	static Properties mhxUnixmailMap = new Properties();
	
	/**
	 * Field lists and type arrays pair by index; convertRespToUnix writes fields in this order,
	 * and only m entries add a trace when absent.
	 */
	static String sub_resp_fields[] = {"requestStatus", "msgId", "recip_id", "SubmDate",
										"Size", "cont_id", "nfn",
										"doc_type" };
	static char sub_resp_type[] ={ 'm', 'm', 'm', 'm', 'm', 'o', 'o', 'o'};
			
	static String ret_resp_fields[] = {"requestStatus", "msgId", "cont_type", "DeliveryDate",
								 		"loc", "mail_type", "nfn", "sender_id", "SubmDate", "status",
								 		"cont_id", "path", "Size", "doc_type" };
	static char ret_resp_type[] ={ 'm', 'm', 'm', 'm', 'm', 'm', 'm', 'm', 'm', 'm', 'o', 'o', 'o', 'o'};
									 		
	static String lis_resp_fields[] = {"requestStatus", "msgId", "cont_type", "DeliveryDate",
										"loc", "mail_type", "nfn", "sender_id", "SubmDate", "status",
										"cont_id", "Size", "doc_type" };
	static char lis_resp_type[] ={ 'm', 'm', 'm', 'm', 'm', 'm', 'm', 'm', 'm', 'm', 'o', 'o', 'o'};
		
	/**
	 * Filled by fillMhxMvsMap and read while converting notification responses.
	 */
	static Properties mhxMvsnfnMap = new Properties();
		    
	// Object of Cmd to create a command
    private Cmd cmd;						
	// reader object on the input script
	private	BufferedReader scriptReader=null;   
	// writer object on the response file
	private	PrintStream responseWriter=null;  
	//name of the script file
	private String inpath;	
	/**
	 * oldinpath holds the original script path and inpath the path actually read; they differ for
	 * converted types.
	 */
	private String oldinpath;		
	//name to the response file
	private String outpath;			    
	//application parameters	
	private Profile userProfile;  
	//command received
    private String cmdLine;   
     // the sequence no. of the Script command       
    private int commandNo = 0;
	/**
	 * Persists across writeResponse calls until resetResponse, gathering one Properties entry per
	 * processed server line.
	 */
	private Response mhxAPIResponse;
	
	/**
	 * Searched for in failed server lines that lack ErrorCode; the code follows its colon and ends
	 * at a double colon.
	 */
	final String SERVER_ERR_STR = "Server Exception caught:";
	/**
	 * Given to failed lines whose error code is missing or cannot be parsed.
	 */
	final String UNKNOWN_ERR_CODE = "2000";
  	/**
  	 * writeResponse returns this when a processed line lacks requestStatus=.
  	 */
  	public static final int NO_REQ_STR = 10;
   //recovery
	private boolean recovering = false;	
	
	// key under which the raw response line is kept in the API response properties
	private static final String SCRIPT_RESPONSE_LINE_KEY="SCRIPT_RESPONSE_LINE"; 

	static {
		// Static initialisers run in textual order, so this block stays after every table
		// declaration; each table must already exist when the fill methods run.
		fillMvsMhxMap();
		fillMvsMhxSyntax();
		fillUnixMhxMap();
		fillMhxUnixMap();
		fillMhxMvsMap();
	}
}
