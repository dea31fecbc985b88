package com.sydatro.mhx.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Properties;

public class Recover
{

       /**
        * if script was changed , then the digital ID of the
        * recovery file does not match the digital ID generated for the current
        * script file.
        */
	public Recover(Profile p) throws MhxException
	{
		String inputScriptCheckSum = null;		
		Trace.write("Recover: In Recover(Profile)");
		profile = p;
		// Input script file path.
		String scriptPath = null;

		// Retrieve the recovery file path from the profile.
		recoveryFilePath = p.getRecoveryFile();
		Trace.write("Recover: filename is " + recoveryFilePath);
		
		// Nothing to recover without a recovery file.
		if(recoveryFilePath==null) {
			Trace.write("Recover: Recovery file not set in the profile");
			// With no recovery file path, every field keeps its default and recovering stays
			// false.
			return;
		}
		scriptPath = p.getInputScriptPath();
		Trace.write("Recover: scriptPath is "+ scriptPath);
		if(scriptPath!=null) {
			// Get the digital ID of the script file.
			try
			{
				FileInputStream inputScriptReadStream = new FileInputStream(scriptPath);
				MessageDigestGenerator digestGenerator = new MessageDigestGenerator();
				// If the script path is null this stays null, so the comparison below can never
				// switch recovery on.
				inputScriptCheckSum = digestGenerator.generateMessageDigest(inputScriptReadStream);
				inputScriptReadStream.close();
				Trace.write("Recover: new Digital ID : " + inputScriptCheckSum);
			}
			catch(FileNotFoundException  fe)
			{
				Trace.write("Recover: " + fe.getClass().getName()
								 + " message:" + fe.getMessage());
				throw new MhxException(15,
						"File: " + scriptPath);
			}
			catch(IOException  ie)
			{
				Trace.write("Recover: " + ie.getClass().getName()
							+ " message:" + ie.getMessage());
				throw new MhxException(14,
							"File: " + scriptPath);
			}						
			catch(NoSuchAlgorithmException e)
			{
				Trace.write("Recover: " + e.getClass().getName()
						+ " message:" + e.getMessage());
				throw new MhxException(50,
						"No such algorithm error while generating the digital ID");
			}
		}
		Trace.write("Recover: filename is " + recoveryFilePath);
		File recoveryFile = new File(recoveryFilePath);
		Trace.write("Recover: p.getRecovery()" + p.getRecovery());
		Trace.write("Recover: rec_f.exists()" + recoveryFile.exists());
		if((p.getRecovery()==true)&&(recoveryFile.exists()==true)) {
			try {
				BufferedReader recFis = new BufferedReader(new FileReader(recoveryFilePath));
				
				String line = null;
				line = recFis.readLine();
				// An empty recovery file skips parsing, so DigitalID stays null and the mismatch
				// branch runs.
				if(line!=null) {
					Properties recParam = getRecoveryParameters(recoveryFilePath);
					if(recParam.containsKey("CmdNo")) {
						// Integer.parseInt throws NumberFormatException on a non-numeric value,
						// and that exception is not caught here.
						cmdNo =Integer.parseInt(recParam.getProperty("CmdNo"));
					}

					if(recParam.containsKey("session_id")) {
						recSessId = recParam.getProperty("session_id");
					}

					if(recParam.containsKey("Command")) {
						cmdName = recParam.getProperty("Command");
					}

					if(recParam.containsKey("FileCnt")) {
						retFileCnt = Integer.parseInt(recParam.getProperty("FileCnt"));
					}
					
					
					if(recParam.containsKey("no_of_msg")) {
						no_of_msg = Integer.parseInt(recParam.getProperty("no_of_msg"));
					}

					if(recParam.containsKey("BatchNo")) {
						batchNo=Integer.parseInt(recParam.getProperty("BatchNo"));
					}

					if(recParam.containsKey("Zipfile")) {
						zipfile=recParam.getProperty("Zipfile");
					}
					
					if(recParam.containsKey("DigitalID"))
					{
						recoveryInputScriptCheckSum=recParam.getProperty("DigitalID");
					}
					
					//Initialization of msgno if its present.
					if(recParam.containsKey("MsgNo")) {
						msgNo = Integer.parseInt(recParam.getProperty("MsgNo"));
					}
				}
				recFis.close();
				Trace.write("Recover: Rec Digital ID : " + recoveryInputScriptCheckSum);
				// If digital ID of script matches with
				// the digital ID from the recovery file then set the recovering
				// variable to true, otherwise disable recovery.					
				if(inputScriptCheckSum!=null && inputScriptCheckSum.equals(recoveryInputScriptCheckSum))
				{
					// then switch on the recovery flag
					recovering = true;
					scriptMismatch = false;
				}
				else
				{
					// script has been modified, switch off the recovery flag.
					Trace.write("Recover: Script file was changed");
					Trace.write("Recover: So recovery not possible");
					// Adopts the current script's digest so the next write stores it under
					// DigitalID.
					recoveryInputScriptCheckSum = inputScriptCheckSum;
					recovering=false;
					scriptMismatch = true;
				}						
			} catch(FileNotFoundException  fe) {
					Trace.write("Recover: " + fe.getClass().getName()
									 + " message:" + fe.getMessage());
					throw new MhxException(15,
							"file:" + recoveryFilePath);
			} catch(IOException  ie) {
				Trace.write("Recover: " + ie.getClass().getName()
							+ " message:" + ie.getMessage());
				throw new MhxException(14,
							"file:" + recoveryFilePath);
			}										
			
		} else {
			// Reached when recovery is disabled or the file is absent; scriptMismatch keeps its
			// false default here.
			recoveryInputScriptCheckSum = inputScriptCheckSum;
			recovering=false;
		}
		Trace.write("Recover:Leaving Recover(Profile)");
	}

	/**
	 * protected Properties getRecoveryParameters()
	 * throws MhxException
	 *  Equivalent to getRecoveryParameters(recoveryFilePath)
	 */
	protected Properties getRecoveryParameters()
	throws MhxException
	{
		return getRecoveryParameters(recoveryFilePath);
	}
	
	/**
	 * Retrieves the parameters from the recovery file.
	 */
	protected Properties getRecoveryParameters(String recoveryFilePath)
	throws MhxException
	{
		Properties recoveryParameters = new Properties();
		try
		{
			FileInputStream recFis = new FileInputStream(recoveryFilePath);
			recoveryParameters.load(recFis);			
			recFis.close();
		}
		catch(IOException ie)
		{
			Trace.write("Recover: " + ie.getClass().getName()
						+ " message:" + ie.getMessage());
			throw new MhxException(14,
			 						"file:" + recoveryFilePath);
		}
		return recoveryParameters;
	}
	
	/** Adds the updated parameters to the recovery file
	 */
	public void addRecoveryParameters(Properties updatedRecoveryParameters)
	throws MhxException
	{
		// Read, merge, write. Existing keys survive unless the update carries the same key, in
		// which case the update wins.
		Properties recoveryParameters =getRecoveryParameters(recoveryFilePath);
		// Add the updated entries to the recovery properties.
		recoveryParameters.putAll(updatedRecoveryParameters);
		// If there are any parameters with the same key from before,
		// they would have been overwritten.
		
		// Wrieback the recovery parameters to the recovery file.
		setRecoveryParameters(recoveryParameters,recoveryFilePath);
	}

	/**
 	 * protected void setRecoveryParameters(Properties recoveryParameters)
 	 * trhows MhxException
	 * Equivalent to setRecoveryParameters(recoveryParameters,
	 * 									   recoveryFilePath);
 	 * 
	 * This method stores the given properties in the recovery file 
	 */
	protected void setRecoveryParameters(Properties recoveryParameters)
	throws MhxException
	{
		setRecoveryParameters(recoveryParameters,recoveryFilePath);
	}
	
	/**
	 * Stores the given parameters in the given recovery file.
	 */
	protected void setRecoveryParameters(Properties recoveryParameters,
										String recoveryFilePath)
	throws MhxException
	{
		// Include a comment to indicate that this is a recovery file.
		String comment = "Recovery file - updated at " + (new Date());
		try
		{
			// FileOutputStream truncates the file, so it holds only what store writes: a timestamp
			// comment line followed by every key.
			FileOutputStream recFos = new FileOutputStream(recoveryFilePath);
			recoveryParameters.store(recFos,comment);
			recFos.close();
		}
		catch(IOException ie)
		{
			Trace.write("Recover: " + ie.getClass().getName()
						+ " message:" + ie.getMessage());
			throw new MhxException(14,
									"file:" + recoveryFilePath);
		}
	}
	
	/**
	 * Adds the session and command details to the given parameters
	 * and writes them to the recovery file.
	 */
	public void setRecoveryParameters(String commandName,
									  Properties recoveryParameters)
	throws MhxException
	{
		if(recoveryParameters==null) {
			recoveryParameters = new Properties();
		}

		// Each write counts as a new session. With newSessId X, the third write stores session_id
		// "X.3".
		sessionNo++;
		String sessionid = newSessId+"."+sessionNo;
		Trace.write("Recover: sessionid"+sessionid);
		recoveryParameters.setProperty("Command",commandName);
		recoveryParameters.setProperty("session_id",sessionid);
		recoveryParameters.setProperty("CmdNo",Integer.toString(cmdNo));
		// Add the digital ID of the script file to the recovery parameters.
		if(recoveryInputScriptCheckSum!=null) {
			recoveryParameters.setProperty("DigitalID",recoveryInputScriptCheckSum);
		}

		// equalsIgnoreCase returns false for a null command name, so neither branch runs for null.
		if("Retrieve".equalsIgnoreCase(commandName))
		{
			// Every Retrieve write advances the batch counter; incCmdNo resets it to 0.
			batchNo++;
			recoveryParameters.setProperty("BatchNo",Integer.toString(batchNo));
		}
		else if("Submit".equalsIgnoreCase(commandName))
		{
			// MsgNo counts the sessions since the current command started. For example,
			// startSessionNo 4 and sessionNo 6 give MsgNo 2. A MsgNo supplied by the caller is
			// kept.
			if(sessionNo > startSessionNo) {
				if(!recoveryParameters.containsKey("MsgNo")) {
					msgNo = sessionNo - startSessionNo;	
					recoveryParameters.setProperty("MsgNo",Integer.toString(msgNo));
				}
			}
		}
		setRecoveryParameters(recoveryParameters,recoveryFilePath);
	}

	
	public void setRecoveryParameters(String commandName,
									  int fileCount,
									  String numberOfMessages,
							  		  Properties recoveryParameters)
	throws MhxException
	{
		if(recoveryParameters==null) {
			recoveryParameters = new Properties();
		}
		// Properties rejects null values, so a null numberOfMessages throws NullPointerException.
		recoveryParameters.setProperty("no_of_msg",numberOfMessages);
		
		if("Retrieve".equalsIgnoreCase(commandName)) {
			recoveryParameters.setProperty("FileCnt",Integer.toString(fileCount));
		} else if("Submit".equalsIgnoreCase(commandName)) {
			// For Submit the count is stored as MsgNo, which stops the next call from recomputing
			// it.
			recoveryParameters.setProperty("MsgNo",Integer.toString(fileCount));
		}
		setRecoveryParameters(commandName,recoveryParameters);
	}

	public void setRecoveryParameters(String commandName,
									  int fileCount,
									  String numberOfMessages,
									  String zipFileName)
	throws MhxException
	{
		Properties recoveryParameters = new Properties();
		recoveryParameters.setProperty("Zipfile",zipFileName);
		setRecoveryParameters(commandName,
							  fileCount,
							  numberOfMessages,
							  recoveryParameters);
	}



	/**
	* check for rec support and existence of rec file
	*/
	public boolean shouldRecover()
	{
		Trace.write("Recover:shouldRecover():recovering:"+recovering);
		if(recovering == true) {
			return true;
		}
		return false;
	}

	/**
	* sets the new session id
	*/
	public void setSessId(String id)
	{
		newSessId = id;
		Trace.write("Recover: New session id set.id:" + newSessId);
	}

	public void setRecover(boolean recStatus)
	{
		recovering = recStatus;
		Trace.write("Recover:recovering set to:"+recovering);
	}

	public void update(String commandName)
	throws MhxException
	{
		setRecoveryParameters(commandName,null);
	}

	public void update(String commandName,int fileCount,String numberOfMessages)
	throws MhxException
	{
		setRecoveryParameters(commandName,fileCount,numberOfMessages,(Properties)null);
	}

	public void update(String commandName,int fileCount,String nomsg,String zipFileName)
	throws MhxException
	{
			setRecoveryParameters(commandName,fileCount,nomsg,zipFileName);
	}
	

	public String getRecSessId()
	{
		return recSessId;
	}

	public int getRecCmdNo()
	{
		return cmdNo;
	}

	public String getRetFileName()
	{
		return ret_fileName;
	}

	public void setRetFileName(String ret_fileName)
	{
		this.ret_fileName = ret_fileName;
	}
		
	public int getFileCnt()
	{
		return retFileCnt;
	}

	public int getNoOfMsg()
	{
		return no_of_msg;
	}

	public int getBatchNo()
	{
		return batchNo;
	}

	public String getZipfile()
	{
		return zipfile;
	}


	public int getMsgNo()
	{
		return msgNo;
	}


	/**
	 * returns true if the script input to the application was changed. 
     */
	public boolean isScriptChanged() {
		return scriptMismatch;
	}

	/*
	 * Increment the CmdNo and reset the batch and message counting.
	 */
	public void incCmdNo()
	{
		batchNo = 0;
		cmdNo++;

		// Messages of the next command are counted from the next session on.
		startSessionNo = sessionNo+1;
	}


	public boolean hasZip()
	{
		if(zipfile == null) {
			return false;
		}
		return true;
	}


	/**
	 * Positions the script at cmdNo - 1 so getNextCmd returns the recovered command. Builds a
	 * Recover command carrying the saved session id. Returns null when the saved command is
	 * neither Submit nor Retrieve.
	 */
	public Cmd getRecoverCmd(Script s) throws MhxException
	{
		String req_type;
		Cmd recCmd;
		Trace.write("Recover:In getRecoverCmd");
		Properties ht = new Properties();
		ht.put("Command","Recover");
		ht.put("sessionId",recSessId);
		int recCmdNo;
		recCmdNo = cmdNo;
		s.setToCmdNo(recCmdNo-1);
		scrCmd = s.getNextCmd();
		Trace.write("Recover:scrcmd:"+scrCmd.toString());

		// This check ignores case, but validateResponsefile compares the same name with equals.
		if(cmdName.equalsIgnoreCase("Submit"))
			req_type = "S";
		else if(cmdName.equalsIgnoreCase("Retrieve"))
			req_type = "R";
		else
			return null;
		ht.put("req_type",req_type);
		recCmd = new Cmd(profile,ht);
		Trace.write("Recover:Leaving getRecoverCmd");
		return recCmd;
	}
	
	public Cmd getCurrentScrCmd()
	{
		Trace.write("Recover:Returning current script cmd");
		return scrCmd;
	}

	public boolean delete()
	{
		// A missing path and a missing file both count as deleted and return true.
		if(recoveryFilePath == null) {
			return true;
		}

		boolean result = true;
		File rf = new File(recoveryFilePath);
		if(rf.exists()) {
			result = rf.delete();
		} else {
			Trace.write("Recover:RecoveryFile (sessionid) file does not exist at "+recoveryFilePath);
		}

		Trace.write("Recover:RecoveryFile ("+recoveryFilePath+" ) file deletion result:"+result);
		return result;
	}


	/**
	 * When recovering, rebuilds the response file so it ends with the recovered command. The
	 * result is written to outpath + ".tmp", which then replaces outpath. When not recovering, no
	 * file is touched.
	 */
	public boolean validateResponsefile(String inpath, String outpath) 
	throws MhxException
	{
		if(recovering == false) {
			return true;
		}

		int recCmdNo = getRecCmdNo();
		BufferedReader scrfis = null;
		BufferedReader respfis = null;
		PrintWriter tmprfs = null;
		String r1 = null;
		String s1 = null;
		int i_scr;
		int i_resp;
		int i_lines;
		int nLines;
		int index;
		String recvalue;
		
		try {
			scrfis = new BufferedReader(new FileReader(inpath));
			respfis = new BufferedReader(new FileReader(outpath));
			tmprfs = new PrintWriter(new FileWriter(outpath+".tmp"));

			i_resp=0;

			// The first two lines, the login command and its response, are always copied. Every
			// copied line is re-encoded with MHAccessTextFilter.encodeValue.
			r1 = respfis.readLine();
			tmprfs.println(MHAccessTextFilter.encodeValue(r1));
			Trace.write("Recover:r1"+r1);
			Trace.write("Recover:Copied login cmd");
			r1 = respfis.readLine();

			tmprfs.println(MHAccessTextFilter.encodeValue(r1));
			Trace.write("Recover:Copied login res");

			Trace.write("Recover:i_resp"+i_resp);
			Trace.write("Recover:recCmdNo"+recCmdNo);

			// start copying lines from response file till
			// number of cmds matches the recovery cmd.
			// or start copying from response file till end of file.
			//
			while ((i_resp < recCmdNo) && ((r1=respfis.readLine()) != null)){
				Trace.write("Recover:i_resp"+i_resp);
				Trace.write("Recover:recCmdNo"+recCmdNo);
				Trace.write("Recover:r1"+r1);
					if(r1.startsWith("CMD:")) {
						i_resp++;
					}

					if(r1.trim().equals("")) {
						Trace.write("Recover:null line in response file");
					} else {
						tmprfs.println(MHAccessTextFilter.encodeValue(r1));
					}
					Trace.write("Recover:Copied cmd"+i_resp);
			}

			if(i_resp == recCmdNo) {
				// all recCmdNo commands were found in the response file;
				// copy the rest that belongs to the recovered command.
				Trace.write("Recover:Number of cmds are ok");
				if(cmdName.equals("Retrieve")) {
					if(r1 != null) {
						// Takes the text between "filename=" and the next "|". For example,
						// "filename=a.txt|x" gives "a.txt".
						index = r1.indexOf("filename=");
						recvalue = r1.substring(index+9);
						ret_fileName = recvalue.substring(0,recvalue.indexOf("|"));
						Trace.write("Recover:ret_fileName"+ret_fileName);
						setRetFileName(ret_fileName);
					}

					Trace.write("Recover:Retrieve of cmds are ok");
					// Copy the lines of the batches already retrieved
					if(batchNo > 1) {
						// continue until (batchno -1)*nomsgs
						nLines = (batchNo - 1) * no_of_msg;
						i_lines = 0;
						while(i_lines < nLines) {
							if( (r1=respfis.readLine()) != null) {
								if(r1.trim().equals("")) {
									Trace.write("Recover:null line in response file");
								} else {
									tmprfs.println(MHAccessTextFilter.encodeValue(r1));
								}
							} else {
								break;
							}
							i_lines++;
						}
					}
				}

				if(cmdName.equals("Submit")) {
					Trace.write("Recover:Submit of cmds are ok");
					// For Submit, every line after the recovered CMD line is kept.
					while((r1 = respfis.readLine()) != null) {
						if(r1.trim().equals("")) {
							Trace.write("Recover:null line in response file");
						} else {
							tmprfs.println(MHAccessTextFilter.encodeValue(r1));
						}
					}
				}

				scrfis.close();
				respfis.close();
				tmprfs.close();
			} else if(i_resp+1 == recCmdNo && r1 == null) {
				// the reponse file contains only (recCmdNo -1) commands
				// so copy the missing command from the scriptfile
				// to the tmp response file.
				Trace.write("Recover:Less cmd numbers");
				i_scr = 0;
				while((i_scr++ < recCmdNo) && ((s1=scrfis.readLine())!=null)) ;
				tmprfs.println("CMD:"+MHAccessTextFilter.encodeValue(s1));
				Trace.write("Recover:Copied last cmd from res");
			} else {
				// dont know what happened - error 
				throw new MhxException(24);
			}


			scrfis.close();
			respfis.close();
			tmprfs.close();

			File tmprf = new File(outpath+".tmp");
			File rf = new File(outpath);
			// The original is deleted first because File.renameTo may fail when the target exists
			// on some platforms.
			if(!rf.delete()) {
				MhxException e = new MhxException(23,"file:"+outpath);
				throw e;
			}

			if(!tmprf.renameTo(rf)) {
				MhxException e = new MhxException(24,"file:"+outpath+".tmp");
				throw e;
			}


		}catch(IOException  ie) {
			Trace.write("Recover: " + ie.getClass().getName()
						+ " message:" + ie.getMessage());
			throw new MhxException(14,
									"file(s):"+inpath+","+outpath);
		}
		return true;
	}

	
	//recovery file - key information.
	private int cmdNo = 0;
	private int sessionNo = 0;
	private int startSessionNo = 0;
	private int msgNo = 0;
	
	private String cmdName = null;
	private String recSessId = null;
	private String newSessId = null;
	boolean recovering = false;
	private String recoveryFilePath = null;
	private String ret_fileName = null;
	private Profile profile = null;
	private Cmd scrCmd = null;	
	private int retFileCnt = 0;
	private int batchNo = 0;
	private int no_of_msg = 0;
	private String zipfile = null;
	private String recoveryInputScriptCheckSum = null;
        private boolean scriptMismatch = false;
}
