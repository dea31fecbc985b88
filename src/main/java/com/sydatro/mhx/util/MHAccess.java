/*
 * Runs a mailbox client session against a remote message server, either from main() over a script
 * of commands or as an API object whose initUser, message calls and endSession are made in that
 * order. init builds a Profile, redirects standard output and opens trace, console, status and
 * optional dial-up; login then creates the server connector. Each command is sent by processCmd,
 * which maps the recorded request status to true, false or an MhxException. Submit adds EDI/X12
 * splitting, zipping and file-server upload; Retrieve adds download, update and recovery
 * bookkeeping. Session state such as p, script, cmd, transporter and loggedOn lives in fields.
 */
package com.sydatro.mhx.util;

import com.sydatro.base.Response;
import com.sydatro.thb.util.EdiUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Holds one session's state in instance fields; the saved stdout and its file name are static, so
 * they are shared by every instance in the JVM.
 */
public class MHAccess {

    /**
     * Zero-size frame created by initGui only in verbose mode; main uses it as the parent of the
     * failure dialog, and closeGUI disposes it and sets it back to null.
     */
    private JFrame mhxConsole = null;
    /**
     * Takes the home directory directly instead of reading it from the properties bundle, so
     * loadMhxIni is not needed just to know the home path.
     */
    public MHAccess(String path){
            mhxHomepath=path;
    }
/**
 * Constructor of MHAccess class
 */
    public MHAccess() {
            // Reads Mhx_home from the bundle; a missing bundle or key only prints the exception
            // name and leaves mhxHomepath null, which updateSoftware and rollbackSoftware later
            // fill in by calling loadMhxIni.
            try{
                ResourceBundle rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
		mhxHomepath = rb.getString("Mhx_home");
	      }
	      catch (MissingResourceException e) {
	       	  System.out.println("MHAccess: " + e.getClass().getName());
	      }
    }

    /**
     * Shared teardown: logs whole seconds elapsed since init recorded start_t (4,500 ms gives 4),
     * echoes the message, hangs up any dial-up link opened by init, pauses, then closes Trace and
     * Console. It is called as the last step of a session, from both endSession overloads.
     */
    public void errExit(String s) {
        end_t=System.currentTimeMillis();
        Trace.write("MHAccess: Time elapsed: " + ((end_t-start_t)/1000) + " sec(s).");
        Trace.write(s);
        Console.append(s);
        
        // init sets at most one of the two dial-up objects, depending on the verbose flag, so the
        // else-if covers the other case.
        if ((rasConnN != null) || (rasConnJ != null)) {
            Console.append(I18NTemplate.getString("consolemsg5"));
            Trace.write("MHAccess: Disconnecting the dial-up..");
            if (rasConnN != null) {
            	if (rasConnN.disconnect()) {
					Console.append(I18NTemplate.getString("consolemsg6"));
					Trace.write("MHAccess: Disconnected");
				}
				else {
					Console.append(I18NTemplate.getString("consolemsg7"));
					Trace.write("MHAccess: Failed to disconnect");
				}
            }
            else if (rasConnJ != null) {
				if (rasConnJ.disconnect()) {
					Console.append(I18NTemplate.getString("consolemsg6"));
					Trace.write("MHAccess: Disconnected");
				}
				else {
					Console.append(I18NTemplate.getString("consolemsg7"));
					Trace.write("MHAccess: Failed to disconnect");
				}
            }

        }

        try {
            // sleep so that Console window freezes for some time to
            // read the message exiting due to error
            Thread.sleep(2500);
        } catch (InterruptedException ie) {}

        Trace.close();
        Console.close();
    }


    /**
     * It is the main() entry point for MHAccess
     *
     * @param String args[] command line parameter string sets to various parameters of Profile object
     *
     */
    public static void main(String[] args) {

	// Entry point for a command-line run: silences stdout, runs process, acts on update
	// information from the server, ends the session and exits with 0 on success or 1 on failure.
	// The arguments are echoed before redirectToNull swaps System.out, so they reach the real
	// console; they are traced again after process.
	for (int k=0; k<args.length; k++) {
       System.out.println("CMD Line Args : "+ args[k] );
       }
	MHAccess mhx = new MHAccess();
	// Stops before anything is initialised when the null device cannot be opened, so there is
	// nothing to tear down.
	if (!mhx.redirectToNull()) return;
	
	// process turns every failure it handles into false, including a lock file that already
	// exists, so this value alone picks the exit code.
	boolean result = mhx.process(args);
	String s = null;
	if (result) {
            s = "Successful execution of script";
	}
	else {
            s = "Failed in execution of script";
	}
	// login normally loads the ini through its update check; if the run failed before that point
	// the ini is loaded here so the auto-update flag can still be read.
	if(mhx.mhxini_prop == null){
           try{
               mhx.loadMhxIni();
           }catch(Exception ex1){
               Trace.write("MHAccess: Failed to open ini file");
               System.out.println("MHAccess: Failed to open ini file");
            }
        }
	if(mhx.mhxini_prop != null){
            // Only the exact lowercase text true enables an immediate update; any other value, or
            // a missing key, passes false to handleMhubInfo.
            String vcsAutoUpdate = mhx.mhxini_prop.getProperty("AutoUpdate","false");
	    boolean vb = vcsAutoUpdate.equals("true");
            mhx.handleMhubInfo(vb);
	}
	for (int k=0; k<args.length; k++) {
       Trace.write("CMD Line Args : "+ args[k] );
       }
	
	// endSession logs out if still logged on, closes the script if process did not, and runs
	// errExit, which closes Trace; the System.err line below is therefore the last output.
	mhx.endSession(s);
        System.err.println("Session ended in MHX for " + s + " with result " + result);
	if (result) System.exit(0);
	else {
           // The dialog appears only when the edx.error.popup system property is true and a
           // console frame exists, that is in verbose runs; it is modal, so System.exit(1) waits
           // until the user dismisses it.
           if ( System.getProperty("edx.error.popup", "false").equalsIgnoreCase("true") && (mhx.mhxConsole != null)){
               ImageIcon imageicon = new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));
               JOptionPane.showMessageDialog(mhx.mhxConsole, I18NTemplate.getString("consolemsg28"), I18NTemplate.getString("errortitle"), JOptionPane.WARNING_MESSAGE, imageicon);
           }
           System.exit(1);//Failure
  	}
	
    }

    /**
     * Command-line driver: after init it takes an exclusive per-user lock file, sets up recovery,
     * logs in, resumes any interrupted command, then loops over the script dispatching Login,
     * Submit, Retrieve, List and Delete. Any MhxException, including code 51 for an existing lock,
     * is caught below, published through Status and the script, and turned into false. A command
     * that fails without throwing stops the loop only when the server reports the session as gone.
     */
    public boolean process(String[] args) {
        /**
         * Step1: Initialise Profile object, Trace, GUI and StatusXML classes
         * Step2: Login to mhub and notify login status
         * Step3: Process the Notifications, mails, defaultScript.mhxs
         *
         */
       
	try {
            /** Initialze Profile object, Trace, GUI and StatusXML class */
            if (!init(args)) {
                    // When init fails no script exists yet, so for the four MVS script types the
                    // error is also written through Status.updateMvs.
                    Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
                    if ( p.getScriptType().equalsIgnoreCase("EDIAccess/MVS:MVS") ||
                                 p.getScriptType().equalsIgnoreCase("EDIAccess/MVS:DOS") ||
                                 p.getScriptType().equalsIgnoreCase("EDIAccess/MVS:WIN") || 
                                 p.getScriptType().equalsIgnoreCase("EDIAccess/MVS:TCPIP") ) {
                            Status.updateMvs(p, Status.getErrorCode(), Status.getErrorMsg());
                    }
                    return false;
            }

	    Trace.write("MHAccess: In process()");

            //Mail Box Lock Check Implementation
            String mailboxuser_id = p.getUserId();
            String workingdir  = p.getWorkingDir();
            // The lock file is named after the mailbox user and lives in the working directory;
            // deleteLockFile rebuilds the same path, so both must change together. Example: user
            // ab1 with working dir /w gives /w/ab1.lock.
            String lockfile_name = mailboxuser_id + ".lock";
            String lockfilename_path = workingdir + File.separator + mailboxuser_id + ".lock";
            Trace.write("MHAccess: Mail Box Lock Checking ");
            Trace.write("MHAccess: User Id :" + mailboxuser_id);
	    Trace.write("MHAccess: working dir:" + workingdir);
            Trace.write("MHAccess: lockfile name:" + lockfile_name);
            
            File lockf = new File(lockfilename_path);            
             // createNewFile is atomic and returns false when another run for the same user
             // already holds the lock, which leads to MhxException 51 in the else branch.
             boolean lockfilestatus = lockf.createNewFile();
            if( lockfilestatus ) {

              Trace.write("MHAccess: lock file creation success ");
	      // deleteOnExit removes the lock even when a later step fails or main calls System.exit;
	      // deleteLockFile removes it earlier on success.
	      lockf.deleteOnExit();
	      /** Recovery settings */
	      p.setAPI("false");
	      boolean recFlag = p.getRecovery();

	      boolean recovering = false;
	      boolean recResult = true;

	      Trace.write("MHAccess: recFlag:" + recFlag);
	      Trace.write("MHAccess: recovering:" + recovering);
	      Trace.write("MHAccess: recResult:" + recResult);

	      /** Initialize Recover Class, if Recovery On */
	      recObj = new Recover(p);
	      if (recFlag) {
		    recovering = recObj.shouldRecover();
		    Trace.write("MHAccess: recFlag is on. Recover obj created");
		    Trace.write("MHAccess: recovering is:" + recovering);
		    if (!recovering && recObj.isScriptChanged()) {

		    }
	      }
	      else {
		    /** Recovery is not on. Meaning Normal */
		    recObj.delete();
	      }

            // Script receives recObj, so it must be built after recovery has been decided.
            script = new Script(p, recObj);
	    Trace.write("MHAccess: script obj created");

	    Trace.write("MHAccess: recovering:" + recovering);

            /** Logging on from profile data */
            Trace.write("MHAccess: Logging on from profile data");

            /**
             * Login to M-Hub
             * Notify Login status
             *
             */
            if (!login()) {
                    Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
                    return false;
            }
            // loggedOn decides whether logout runs, both after the loop and later in endSession.
            loggedOn = true;
            Status.update(-1);
            int commandNo = 1;
            // Kept so retrieveMsg can attach it to every Retrieve command.
            loginSessionId = mhubConnector.getSessionId();
	    if (recFlag) {
	    	//update sessioid
		Trace.write("MHAccess: sessionid:" + loginSessionId);
		recObj.setSessId(loginSessionId);

		// When resuming, the interrupted command is rebuilt from the recovery record and finished
		// by recoverProcess; the flag is then cleared so the loop treats later commands normally.
		if (recovering) {
		    cmd = recObj.getRecoverCmd(script);
			/** recover current command in the recovery */
			recResult = recoverProcess();
			Trace.write("MHAccess: Recovery result:" + recResult);
			recObj.setRecover(false);
			recovering=false;
		}
	    }

	    Trace.write("MHAccess: recResult:" + recResult);

        	/**
        	 * Read Commands from defaultScript.mhxs and
		 * execute
        	 */
		if (!recResult) {//recoverProcess() has been executed with false or true
		    /** Getting the current command, in case of failure */
		    cmd = recObj.getCurrentScrCmd();
		}
		else
		    Trace.write("MHAccess: No script current cmd is taken");


		// If recovery failed, short-circuit evaluation skips getNextCmd on the first pass and
		// reruns the command taken from the recovery record; after that recResult is true and each
		// pass reads the next script command until getNextCmd returns null.
		while ( (!recResult || (cmd = script.getNextCmd()) != null) ) {
		    Trace.write("MHAccess: recResult:" + recResult);
		    Trace.write("MHAccess: cmd.toString()" + cmd.toString());
		    if (!recResult) {
			/** recoveryCmd alreay executed, done inside
			 * suppressing writing cmd to the script
			 */
			Trace.write("MHAccess: Not printing cmds");
			recResult = true;
		    }
		    else {
			Trace.write("MHAccess: Printing cmds");
			script.writeCmd();
		    }

		    // recovering has been cleared by this point, so with recovery on every command is
		    // counted and recorded in the recovery record before it runs, and the record names the
		    // command in progress.
		    if (recFlag && !recovering) {
			/** Updating Recover Class in normal script execution process */
			/** Recovery is on, update cmd which is going to be executed in Recover Class */
			recObj.incCmdNo();
			recObj.update(cmd.getCommandStr());
		    }
		    commandNo++;
		    // Reset for each command; recoverProcess and retrieveMsg count download cycles in it
		    // and processCmd passes it to script.writeResponse.
		    retr_cycle = 0;

		    Trace.write("MHAccess: commandNo:" + commandNo);
		    String command = cmd.getCommandStr();
		    /** if any command response status is 1, then set to true  */
		    boolean cmd_resp = false;
	            // Login is skipped because process logged in before the loop; cmd_resp stays
	            // false, so the server-response check below still runs, as it does for unknown
	            // commands.
	            if (command.equals("Login")) {
	                Trace.write("MHAccess: Command is login");
	                /** Do Nothing. Logged in already before coming here */
	                Trace.write("MHAccess: Skipping this cmd line ...");
	            }

	             else if (command.equals("Submit")) {
	                Trace.write("MHAccess: Command is submit");
			cmd_resp = submitMsg();
	            }
            	    else if (command.equals("Retrieve")) {
               		cmd_resp = retrieveMsg();
            	    }
            	    else if (command.equals("List")) {
               		cmd_resp = listMsg();
            	    }
            	    else if (command.equals("Delete")) {
               		cmd_resp = deleteMsg();
            	    }
            	    else {
               		/** Command shown in command line is different */
               		Trace.write("MHAccess: Unkown commamnd");
            	    }
		    // Recorded after every command whether or not it succeeded.
		    Status.update(0);

		    // Only failed commands are inspected: the first response line with requestStatus -1
		    // ends the scan, and if its error code equals NO_SESSION the session is treated as
		    // lost and the loop stops; any other error lets the next command run.
		    if (!cmd_resp) {
			ServerResponse sr = new ServerResponse(p);
			sr.getResponse();
			while (sr.hasNext()) {
			    ServerResponseLine srl = sr.next();
			    if (srl.getRequestStatus().equals("-1")) {
				if (srl.getErrorCode().equals(NO_SESSION))
				    loggedOn = false;
				break;
			    }
			}

			if (!loggedOn) {
			    break;
			}
		    }

		}

		/** Logging Out */
		if (loggedOn )
		    logout();
		else
		    Trace.write("MHAccess: Already logged out");
	    // scriptClosed stops endSession, called later from main, from closing the script a second
	    // time.
	    script.close();
            scriptClosed = true;
	    //Delete the file sessionid and itsentry
	    if (recFlag) {
		recObj.delete();
		Trace.write("MHAccess: Execution of script completed. Deleted the sessionId file");
	    }
            Console.append(I18NTemplate.getString("consolemsg4"));
            Trace.write("MHAccess: No more commands in script. leaving..");
            // Removed here on success; the deleteOnExit registration covers the failure paths.
            deleteLockFile();
            return true;
           }
           else{
               Trace.write("MHAccess: Lock File already exist");
	       Trace.write("MHAccess: Failed in lock file creation ");
               // The lock belongs to another run, so it is left in place.
               MhxException exp = new MhxException(51);
               throw exp;
           }
       }
	catch(MhxException e) {
                // Status already holds the error; it is written to the script when one exists,
                // otherwise through updateMvs, and the script is closed so endSession skips it.
                Trace.write("MHAccess: " + e.toString());
                Trace.write("MHAccess: " + e.getTrace());
                Console.append(e.getMessage());
                Trace.write("MHAccess: errCode:" + Status.getErrorCode());
                Trace.write("MHAccess: errMsg:" + Status.getErrorMsg());
                Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
                if (script != null) {
                    script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
                }
                else {
	             Status.updateMvs(p, Status.getErrorCode(), Status.getErrorMsg());
                }
                if (script != null) {
                    script.close();
                    scriptClosed = true;
                }
                return false;
        }
		catch (Exception e) {
			// Any other exception, such as a runtime error from a collaborator, gets a generic
			// message when Status has none, so the status update below carries some message.
			Trace.write("MHAccess: " + e.getMessage());
                        Console.append(e.getMessage());
                        if (Status.getErrorMsg() == null){
                            Status.setErrorMsg("Please Check Error Encountered");
                        }
			Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
                        if (script != null) {
                            script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
                        }

                        if (script != null) {
                            script.close();
                            scriptClosed = true;
                        }
			return false;
		}
    }

    /**
     * Finishes the command that was in progress when an earlier run stopped. A failed send is
     * retried once with the current script command, but only when that is a Retrieve. On success
     * the first line of the temporary server response decides: status 1 with null error code and
     * message means an empty mailbox and success; other non-zero statuses fail, noting skipMsgcnt
     * for split submits. Status 0 on a retrieve downloads the files and confirms them with an
     * update, looping while the message count requires.
     */
    public boolean recoverProcess() throws MhxException {
	Trace.write("MHAccess: In recoverProcess():");
	boolean response = false;

	// A retrieve that was interrupted resumes writing to the file it used before.
	String retfilename = recObj.getRetFileName();
	if (retfilename != null) {
	    Trace.write("MHAccess: retfilename in recovery :" + retfilename);
	    p.setRetrievFilePath(retfilename);
	}

	Trace.write("MHAccess: " + cmd.toString());

	// The stored message count becomes the loop limit; String.valueOf gives the decimal text of
	// the int, so 5 becomes "5" and parses straight back.
	String no_of_msg = String.valueOf(recObj.getNoOfMsg());
	boolean no_of_msg_flag = false;
	int ino_of_msg=0;
	if (no_of_msg != null) {
	    ino_of_msg = Integer.parseInt(no_of_msg);
	    no_of_msg_flag = true;
	}

	Trace.write("MHAccess: no_of_msg_flag:" + no_of_msg_flag);

        boolean rec_cmd = true;
	/** Done till intended retrieve cmd file is downloaded */
	boolean recover_result = true;
	// Each pass is one retrieve cycle; from the second pass on the recovery record is refreshed
	// with the file count and message count, plus the zip name when present, so another
	// interruption resumes from this point.
	do {
	    retr_cycle++;
	    recover_result = true;
	    //retrieve cycle increased update recover object
	    if (retr_cycle >= 2) {
		if (recObj.hasZip()) {
		    recObj.update(cmd.getCommandStr(), filecnt, no_of_msg, recObj.getZipfile());
		}
		else {
		    recObj.update(cmd.getCommandStr(), filecnt, no_of_msg);
		}
	    }
	    response = processCmd();
 	    // The first failure swaps cmd for the current script command and, for a split retrieve,
 	    // restores the file counter; a second failure, or a failed command that is not a Retrieve,
 	    // returns false.
 	    if (!response) {
		Trace.write("MHAccess: recoverProcess(): processCmd() result is false");
	        recover_result = false;
		if(rec_cmd) {
		    cmd = recObj.getCurrentScrCmd();
		    if (cmd.toString().indexOf("split=Y") != -1) {
			filecnt = recObj.getFileCnt(); //Get filecnt if the recovery cmd is Retrive
		   }
		   rec_cmd=false;
		}
		else
		    return false;
		//Only a Retrieve command is retried after a failure
		if (cmd.toString().indexOf("Command=Retrieve") == -1)
		    return false;
		else
		    Trace.write("MHAccess: Inside of Command=Retrieve for continue");
	    }
	    else {
		    String s = null;
		    try {
			BufferedReader isr = new BufferedReader(new FileReader(p.getTMPServerRespPath()));
			// Only the first line is read; every status check below looks for substrings such as
			// requestStatus=0 in it.
			s = isr.readLine().trim();
			isr.close();

			Trace.write("MHAccess: value of response in recovery is :" + s);
		    }
		    catch (IOException e) {
			Trace.write("MHAccess: " + e.getMessage());
			throw new MhxException(14, "file:" + p.getTMPServerRespPath());
		    }

		    // Example: a line with requestStatus=1, ErrorCode=null and ErrorMsg=null means nothing
		    // to download and returns true; any other non-zero status on a split submit
		    // (req_type=S) notes the last message number in skipMsgcnt and returns false.
		    if (s.indexOf("requestStatus=0") == -1) {
			/** Check if MailboxMsg=0 */
			if (s.indexOf("requestStatus=1") != -1 &&
				s.indexOf("ErrorCode=null") != -1 &&
				s.indexOf("ErrorMsg=null") != -1) {
			    Trace.write("MHAccess: No messages in mail box");
			    /** No messages to download */
			    return true;
			}
			// Chk if retrieve req and messages downloaded is less than complete
		    	else if (cmd.toString().indexOf("req_type=S") != -1) {
				if (recObj.getMsgNo() < ino_of_msg)
		    	    	    skipMsgcnt = recObj.getMsgNo();
			}
			Trace.write("MHAccess: requestStatus is not 0");
			return false;
		    }
		    else { // request status 0
			Trace.write("MHAccess: requestStatus=0");
			// send download ack to mbox
			if (cmd.toString().indexOf("req_type=R") != -1 || cmd.toString().indexOf("Command=Retrieve") != -1)  {
				Trace.write("MHAccess: req_type=R or Command=Retrieve");
	                    // The transporter may be null here because initParams discards the one it
	                    // builds during login.
	                    if (transporter == null) {
		                FSPwdfile = initTransporter(mhubConnector);
			    }

			    if (rec_cmd) {
				cmd = recObj.getCurrentScrCmd();
				if (cmd.getSplit().equals("Y")) {
				    filecnt = recObj.getFileCnt(); //Get filecnt if the recovery cmd is Retrive
				}
				rec_cmd=false;
			    }
			    // retr_cycle is 1 on the first pass, so only that pass is reported to the download
			    // helper as primary.
			    boolean isPrimaryRetrieveCycle = (retr_cycle < 2) ; 
 			    FileTransferHelper fileTransferHelper = new FileTransferHelper();
			    // Downloads what the response lists and returns the retrieve session id that
			    // updateSession confirms; a null id makes updateSession return false.
			    String session_id = fileTransferHelper.downloadFiles(p.getTMPServerRespPath(), transporter, cmd, recObj,p,script,isPrimaryRetrieveCycle);
			    // tryCount limits retries after a NO_SESSION error: with the pre-increment the
			    // first two such errors each trigger a fresh update and a re-read of the
			    // responses, and the third returns false.
			    int tryCount=0;	    
			    boolean  update_res = updateSession(session_id, mhubConnector);
			    if(!update_res) {
				Trace.write("MHAccess: update cmd execution is failure");
				return false;
			    }			    
			    Trace.write("MHAccess: update cmd execution is OK");
	            	    ServerResponse sr_u = new ServerResponse(p);
	            	    ServerResponseLine sr_ul;
	            	    sr_u.getResponse();
	            	    int ctr = 0;
	            	    while (sr_u.hasNext()) {
		    	        sr_ul = sr_u.next();
		    	        // ctr counts response lines and is reset when the responses are re-read
		    	        // after a retry; zero lines at the end means the update gave no answer,
		    	        // which fails the recovery.
		    	        ctr++; 
		    	        if (!sr_ul.getRequestStatus().equals("0")) {
		    		    Trace.write("req_sta:\t" + sr_ul.getRequestStatus());
		    		    Trace.write("err_code:\t" + sr_ul.getErrorCode());
		    		    Trace.write("err_msg:\t" + sr_ul.getErrorMsg());
                            	if (sr_ul.getErrorCode().equals(NO_SESSION) && ++tryCount < 3) {
                            		 Trace.write("MHAccess: Encountered 1896 Error, So re-trying ...Try Count is: " + tryCount);
                                	update_res = updateSession(session_id, mhubConnector);
                                	if(update_res) {
                                		 sr_u=null;
                            		   sr_u = new ServerResponse(p);
                            		   sr_u.getResponse();
                                	   ctr=0;
                                	 }
                            	}
                            	else {
                                    return false;
                            	}
		    	        } else {		                       
		    		    Trace.write("req_sta:\t" + sr_ul.getRequestStatus());
		    		    // no_ret_resp is a field that adds up successful update lines across
		    		    // cycles and calls; the loop condition compares it with the expected
		    		    // message count.
		    		    no_ret_resp++;
		    	        }
		    	    } // while
		    	    if (ctr == 0) {
		    		return false;
			    }
		    	}//if retrive or command=retrieve
		    	else if (cmd.toString().indexOf("req_type=S") != -1) {
			    // For a split submit that had not sent every message, skipMsgcnt is set one past
			    // the recorded message number and false hands the command back to the main loop,
			    // whose rerun starts submitMsg at that index. Example: recorded number 2 with 5
			    // expected gives a start index of 3.
			    if (recObj.getMsgNo() < ino_of_msg) {
				skipMsgcnt = recObj.getMsgNo()+1;
		    		return false;
			    }
			}
		    }
	    }
	}while( !recover_result || (no_of_msg_flag && (no_ret_resp >= ino_of_msg) &&
	    		(cmd.toString().indexOf("req_type=R") != -1 ||
           		 cmd.toString().indexOf("Command=Retrieve") != -1 )));

	// The loop repeats after a failure that was allowed to retry, and after a retrieve pass while
	// no_ret_resp is at least the expected count; otherwise it ends here with success.
	return true;
    }

    /**
     * Creates a fresh MhubConnector for the profile, sends the login held in cmd, then fetches
     * file-server parameters through initParams whatever the result; an MhxException from
     * processCmd, such as a rejected login, skips initParams and reaches the login caller.
     */
    public boolean loginMsg() throws MhxException {
	Trace.write("MHAccess: In loginMsg()");

	/** Create mhubConnector object */
        mhubConnector = new MhubConnector(p);

        boolean result = processCmd();

	Trace.write("MHAccess: Leaving loginMsg() result:" + result);

	/** Before running initTransporter, setProfile in the Transporter class */
	Trace.write("MHAccess: Befroe calling InitParams()");
	initParams(mhubConnector);

	Trace.write("MHAccess: After calling InitParams()");

        return result;
    }

/**
 * Sends cmd over mhubConnector and maps the request status that script.writeResponse records: 0 is
 * success; any non-zero status on Login throws code 16; status 10 is success for ValidateSender
 * and is treated as -1 for every other command; -1 returns false for Recover and Validate, true
 * for Logout, and throws code 16 otherwise; other non-zero values such as 1 return true. Example:
 * List with status 1 returns true, Submit with status 10 throws.
 */
public boolean processCmd() throws MhxException {
	if (cmd.doProcess(mhubConnector)) {
		 Trace.write("MHAccess:  Inside if after excuting do process ");
		Console.append(cmd.getCommandStr() + " cmd execution is OK");
		Trace.write("MHAccess: " + cmd.getCommandStr() + " cmd execution is OK");
		Trace.write("MHAccess: retr_cycle is :" + retr_cycle);
		int reqStatus = script.writeResponse(retr_cycle);
		Trace.write("MHAccess: request status is :" + reqStatus);
		if (reqStatus != 0) {
			//request is failed
			Trace.write("MHAccess: requestStatus is not zero");

			if (cmd.getCommandStr().equals("Login")) {
				Trace.write("MHAccess: Login cmd failed");
				throw new MhxException(16, "command is:" +
						cmd.getI18NCommandStr());
			}
			else if (reqStatus == 10 && cmd.getCommandStr().equals("ValidateSender")){
				Trace.write("MHAccess: ValidateSender may be true:");
				return true;
			}
			else {
		            if (reqStatus == 10 && !cmd.getCommandStr().equals("ValidateSender")) {
			       	Trace.write("MHAccess: Set reqStatus to -1");
				reqStatus = -1;
				}
			    if (reqStatus == -1 &&
		               (cmd.getCommandStr().equals("Recover"))) {
		                return false;
		            }
		            else if (reqStatus == -1 &&
		            cmd.getCommandStr().equals("Validate")) {
				Trace.write("MHAccess: cmd failed:" + cmd.getCommandStr());
				Trace.write("MHAccess: This result should be construed as false not as error");
				return false;
			    }
			    else if (reqStatus == -1 && (cmd.getCommandStr().equals("Logout"))) {
					Trace.write("MHAccess: " + cmd.getCommandStr() + " cmd or previous cmd has failed");
					Trace.write("MHAccess: This result should not be construed as error");
					return true;
			    }
			    else if (reqStatus == -1 &&
					!cmd.getCommandStr().equals("Login") ) {
				Trace.write("MHAccess: cmd failed:" + cmd.getCommandStr());
				throw new MhxException(16,
					"command is:" + cmd.getCommandStr() );
			    }
			    else
				return true;
			}

		}
		else
		    return true;
	}
    	else {
		// doProcess failing means the request did not complete; the error already in Status is
		// published and false is returned, so this branch does not throw.
		Trace.write("MHAccess:  Inside else if after excuting  ");
		Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
		Trace.write("MHAccess: Failed in connecting to server");
		return false;
	}
}


    /**
     * Called when initUser api is called
     */
    public boolean initUser(String path) {

        // API entry point that opens a session: output goes to the null device, the profile at
        // path is loaded, a Script is built in API mode and the user logs in, leaving p, script,
        // cmd and mhubConnector ready for the message calls and endSession. Standard output is
        // given back to the caller on the way out.
        initCalled = true;
	if (!redirectToNull()) return false;
	resetErr();
	// The path is the only argument, so Profile gets the same input as a one-argument command
	// line.
	String[] args = new String[1];
	args[0] = path;

	if (!init(args)) {
        	Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
		resetOutStream();
		return false;
	}

	try {
	    // API mode keeps submitMsg from writing recovery progress.
	    p.setAPI("true");
	    script = new Script(p, null);

	} catch (MhxException e) {
                    Trace.write("MHAccess: " + e.toString());
                    Trace.write("MHAccess: " + e.getTrace());
                    Console.append(e.getMessage());

                    if (script != null) script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
                    Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
                    if (script != null) script.close();
                    scriptClosed = true;
		resetOutStream();
                    return false;
         }

	if (!login()) {
        	Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
		resetOutStream();
		return false;
	}
        loggedOn = true;
	Status.update(0);
	resetOutStream();
	try {
		loginSessionId = mhubConnector.getSessionId();
	}catch (MhxException e) {
                    Trace.write("MHAccess: " + e.toString());
                    Trace.write("MHAccess: " + e.getTrace());
                    Console.append(e.getMessage());
                    Trace.write("MHAccess: errCode:" + Status.getErrorCode());
                    Trace.write("MHAccess: errMsg:" + Status.getErrorMsg());
                    Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());

                    if (script != null) {
                        script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
                    }
                    else {
	         Status.updateMvs(p, Status.getErrorCode(), Status.getErrorMsg());
                    }
                    if (script != null) {
                        script.close();
                        scriptClosed = true;
                    }
                    return false;
            }

	return true;
    }


  /**
   * Builds the Profile from args and prepares every output: stdout goes to the profile's temporary
   * out file, tracing opens if enabled, start time is noted for errExit, the GUI and console open,
   * the status file path is chosen and, with auto-connect on, a dial-up link is made. Returns
   * false when the profile, the output redirect or the dial-up fails.
   */
  public boolean init(String[] args) {

	/**
	 * Create Profile obj and initialize
	 */

        try {
	    p = new Profile(args);

        } catch (MhxException e) {
        	// Trace is not open yet, so the error goes to both standard streams.
        	System.out.println("MHAccess:out:" + e.toString());
        	System.err.println("MHAccess:Error:" + e.toString());
		return false;
        }

	/**  Redirect to Out stream */
	if (!redirectOutStream()) return false;

	/**
         * If tracing is turned on - initialize/open Trace file
         */
        if (p.isTraceOn()) {
        	if (p.getLogPath() != null) {
          		Trace.setTrace(p.getLogPath());
        	}
        	else {
          		// Without a log path in the profile the trace goes to the default name in
          		// MHX_TRACE.
          		Trace.setTrace(MHX_TRACE);
        	}
        }


	/**
         * Display MHX version and Execution start time
         * in the Trace/Log file
         */
        Trace.write("MHAccess: " + getVersion());
        Trace.write("MHAccess: " + new Date());
	// Start of the timing that errExit reports.
	start_t=System.currentTimeMillis();
/**
 * Display the active profile in Trace/log file
 *
 */
        String ppath= p.getOrgProfilePath();
                if(ppath == null) {
                        ppath = p.getProfilePath();
                }
	Trace.write("MHAccess: Active Profile: " + ppath);
        
/**
 * Display MHX GUI
 *
 */
	if (p.getVerbose()) {
            initGui();
          }


/**
 * Initialize Console class
 *
 */
        Console.setTitle(ppath);
        Console.init(p.getVerbose());
        Console.append(I18NTemplate.getString("consolemsg8"));

	/**
        * Initialize StatusXML Class
        */
         if (p.getStatusPath() != null) {
		// The MHAccess script type writes status to the configured path; every other type writes
		// to the profile's temporary status file. Nothing is set when the profile has no status
		// path.
		if (p.getScriptType().equals("MHAccess")) {
			Trace.write("MHAccess: Status path set");
                	Status.setPath(p.getStatusPath());
		}
		else {
			Status.setPath(p.getTMPMhxStatusPath());
		}
		Trace.write("MHAccess: Status path set");
	}


	//Start: MHX -- Dial-up implementation

	if (p.getAutoConnect()) {
			Console.append(I18NTemplate.getString("consolemsg9"));
			Trace.write("MHAccess: Connecting through Dial-up..");

			try {
				// Returns the dialer type and, for RAS, a phone number or, for ISP, a connection
				// name; getConnectionData throws code 32 when either is missing.
				String[] conData = getConnectionData();
				// The verbose flag picks which of the two dial-up classes is used; errExit hangs
				// up whichever one was set.
				if (p.getVerbose()) {
					rasConnN = new RasConnectN();
					if (conData[0].equals("RAS")) {
						// Checked before dialing, on the untrimmed password; anything longer than
						// PASSWORD_LENGTH fails with code 48 before a connection is attempted.
						if (p.getPassword().length() > PASSWORD_LENGTH) {
							MhxException e =
							new MhxException(48, "max size:64");
							Console.append(e.getMessage());
							throw e;
						}

				                Console.append(I18NTemplate.getString("consolemsg10"));
				                Trace.write("MHAccess: Connecting to RAS server");
                    				conResult = rasConnN.connect(p.getUserId().getBytes(),
                                     						p.getPassword().getBytes(),
                                     						conData[1]);
                			}
					else {
					    Console.append(I18NTemplate.getString("consolemsg11"));
					    Trace.write("MHAccess: Connecting to ISP server");
					    // Any dialer type other than RAS dials using the second value alone,
					    // without user credentials.
					    conResult = rasConnN.connect(conData[1]);
					}
					if (!conResult) {
					    Console.append(I18NTemplate.getString("consolemsg13"));
					    Trace.write("MHAccess: Dial-up connection failed");
					    int errno_dial = rasConnN.getErrorCode();
					    String err_dial = rasConnN.getErrorString();
					    Console.append(I18NTemplate.getString("consolemsg17") + err_dial);
					    Trace.write("MHAccess: Reason is:" + err_dial);
					    Trace.write("MHAccess: Reason code:" + errno_dial);
					    // The dialer's own error code and text become the exception, so the trace
					    // shows the dial-up reason.
					    throw new MhxException(errno_dial, err_dial);
					}
					else {
					    Console.append(I18NTemplate.getString("consolemsg12"));
					    Trace.write("MHAccess: Dial-up connection successful");
					}
				}
				else {
					rasConnJ = new RasConnectJ();
					if (conData[0].equals("RAS")) {
						if (p.getPassword().length() > PASSWORD_LENGTH) {
							MhxException e =
							new MhxException(48, "max size:64");
							Console.append(e.getMessage());
							throw e;
						}

				                Console.append(I18NTemplate.getString("consolemsg10"));
				                Trace.write("MHAccess: Connecting to RAS server");
                    				conResult = rasConnJ.connect(p.getUserId().getBytes(),
                                     						p.getPassword().getBytes(),
                                     						conData[1]);
                			}
					else {
					    Console.append(I18NTemplate.getString("consolemsg11"));
					    Trace.write("MHAccess: Connecting to ISP server");
					    conResult = rasConnJ.connect(conData[1]);
					}
					if (!conResult) {
					    Console.append(I18NTemplate.getString("consolemsg13"));
					    Trace.write("MHAccess: Dial-up connection failed");
					    int errno_dial = rasConnJ.getErrorCode();
					    String err_dial = rasConnJ.getErrorString();
					    Console.append(I18NTemplate.getString("consolemsg17") + err_dial);
					    Trace.write("MHAccess: Reason is:" + err_dial);
					    Trace.write("MHAccess: Reason code:" + errno_dial);
					    throw new MhxException(errno_dial, err_dial);
					}
					else {
					    Console.append(I18NTemplate.getString("consolemsg12"));
					    Trace.write("MHAccess: Dial-up connection successful");
					}
				}
			}catch (MhxException e) {
				    // Every dial-up failure ends init with false; process and initUser then
				    // publish Status as a failure.
				    Trace.write("MHAccess: " + e.toString());
				    Trace.write("MHAccess: " + e.getTrace());
				    Trace.write("MHAccess: errCode:" + Status.getErrorCode());
				    Trace.write("MHAccess: errMsg:" + Status.getErrorMsg());
				    return false;
		}
	}
	//End: MHX -- Dial-up implementation

	Trace.write("MHAccess: Leaving init()");
        return true;
  }

    /**
     * Called from main()
     */
    public boolean login() {
	// Builds the Login command from the trimmed user id, password and app id plus a trimmed
	// non-empty new password, checks lengths, writes the command to the script and sends it
	// through loginMsg. On success the profile's stored password is updated with the login result;
	// when sending throws, updatePassword is called with false instead, and the
	// EDIAccess/MVS:TCPIP script type skips both calls. script must already exist because every
	// failure path writes to it.
	Trace.write("MHAccess: In login()");

        Properties loginHT = new Properties();
        String id = p.getUserId().trim();
        String pwd = p.getPassword().trim();
	String appid = p.getAppId().trim();
        String newPwd = p.getNewPassword();

        try {
	    if (pwd.length() > PASSWORD_LENGTH) {
		throw new MhxException(48, "max size:64");
	    }

            loginHT.put("Command", "Login");
            loginHT.put("Userid", id);
            loginHT.put("Password", pwd);
            loginHT.put("AppId", appid);
	    // Update information is requested when requiredtoLookforUpdates reports the stored check
	    // date differs from today; main later acts on it in handleMhubInfo.
	    if(requiredtoLookforUpdates()){
                Trace.write("MHAccess : Required to Look for MHX Updates");
		ServerInfo.setInfoRequested(true);
	    }else{
                Trace.write("MHAccess : Not required to Look for MHX Updates");
	    }
	    if (newPwd != null) {
		newPwd = newPwd.trim();
		if (newPwd.length() > PASSWORD_LENGTH) {
		    throw new MhxException(48, "max size:64");
		}
		// A new password that trims to empty is ignored, so the login does not ask for a password
		// change.
		if (!newPwd.equals(""))
		    loginHT.put("NewPassword", newPwd);
	    }

	    /** Processing Of CMD after setting params  */
	    Trace.write("MHAccess: Calling loginMsg()");
            cmd = new Cmd(p, loginHT);
            // Only a true result is traced; an MhxException from it is handled below.
            if(cmd.validate())
            {
               /** Command syntax is valid */
               Trace.write("MHAccess: Command syntax is valid");
	    }

        } catch (MhxException e) {
                    Trace.write("MHAccess: " + e.toString());
                    Trace.write("MHAccess: " + e.getTrace());
                    Console.append(e.getMessage());

                    script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
                    Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
                    script.close();
                    scriptClosed = true;
                    return false;
         }


	// During a partial recovery the login line is not written again; in every other case it is.
	if (p.getRecovery()) {
	    if (recObj == null || !recObj.shouldRecover()) {
		    /** Writing can be done. For partial recovery, it should
			    not be written
		     */
		script.writeCmd(cmd.toString());
	    }
	}
	else {
	 	/** Recovery is not on. Meaning Normal */
		script.writeCmd(cmd.toString());
	}

	// A rejected login arrives here as an exception, because processCmd throws code 16 for any
	// non-zero Login status.
	boolean result = false;
	try {
		result = loginMsg();
	} catch(MhxException e) {
		Trace.write("MHAccess: NewPassword, if set, is to be removed, without changing password");
		if (newPwd != null && !newPwd.equals("") && !p.getScriptType().equals("EDIAccess/MVS:TCPIP")) {
			boolean ures = p.updatePassword(newPwd, false);
			Trace.write("MHAccess: Password update response:" + ures);
		}
		Trace.write("MHAccess: " + e.toString());
		Trace.write("MHAccess: " + e.getTrace());
		Console.append(e.getMessage());

		script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
		Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
		script.close();
                    scriptClosed = true;
		return false;
	}catch (Exception e) {
			Trace.write("MHAccess: NewPassword to be removed, without changing password");
			if (newPwd != null && !newPwd.equals("") && !p.getScriptType().equals("EDIAccess/MVS:TCPIP")) {
				boolean ures = p.updatePassword(newPwd, false);
				Trace.write("MHAccess: Password update response:" + ures);
			}
			Trace.write("MHAccess: " + e.getMessage());
                        Console.append(e.getMessage());

                        script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
			Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
			script.close();
                    scriptClosed = true;
                    return false;
	}
	if (newPwd != null && !newPwd.equals("") && !p.getScriptType().equals("EDIAccess/MVS:TCPIP")) {
		p.updatePassword(newPwd, result);
	}
	return result;
    }

    /**
     * Change the password through M-Hub over HTTP
     * Called when changePwd api is called
     */
    public boolean changePwd(String path, String newPwd) {

	// API call that runs a whole session of its own: loads the profile at path, logs in with the
	// new password, stores it in the profile on success and ends with endSession, which logs out
	// and closes trace and console.
	if (!redirectToNull()) return false;
	String[] args = new String[1];
	args[0] = path;

	if (!init(args)) {
        	Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
		resetOutStream();
		endSession();
		return false;
	}

	try {
	    p.setAPI("true");
	    script = new Script(p, null);

	} catch (MhxException e) {
                    Trace.write("MHAccess: " + e.toString());
                    Trace.write("MHAccess: " + e.getTrace());
                    Console.append(e.getMessage());

                    if (script != null) script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
                    Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
                    if (script != null) script.close();
                    scriptClosed = true;
		resetOutStream();
		endSession();
                    return false;
           }

	// init already redirected output; this opens a fresh out file stream before the login.
	if (!redirectOutStream()) return false;

	Trace.write("MHAccess: In changePwd() API");
	if (!login(newPwd)) {
		Trace.write("MHAccess: login for changePwd is false");
        Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
		resetOutStream();
		endSession();
		return false;
	}
	Trace.write("MHAccess: login for changePwd is true");
        loggedOn = true;

	// The profile keeps the new password only after the server accepted the change.
	p.setPassword(newPwd);
	Status.update(0);
	resetOutStream();
	Trace.write("MHAccess: Leaving changePwd() API");
	endSession();
	return true;
    }

/**
 * Variant for changePwd: the new password is always sent, both passwords must fit PASSWORD_LENGTH,
 * the command is always written to the script and no recovery or update-check logic runs.
 */
public boolean login(String newPwd) {
	Trace.write("MHAccess: In login(String)");

        Properties loginHT = new Properties();
        String id = p.getUserId().trim();
        String pwd = p.getPassword().trim();
	String appid = p.getAppId().trim();

        try {
	    if ((pwd.length() > PASSWORD_LENGTH) || (newPwd.length() > PASSWORD_LENGTH)) {
		throw new MhxException(48, "max size:64");
	    }
            loginHT.put("Command", "Login");
            loginHT.put("Userid", id);
            loginHT.put("Password", pwd);
            loginHT.put("AppId", appid);
	    loginHT.put("NewPassword", newPwd);

	    /** Processing Of CMD after setting params  */
	    Trace.write("MHAccess: Calling loginMsg()");
            cmd = new Cmd(p, loginHT);
            if(cmd.validate())
            {
               /** Command syntax is valid */
               Trace.write("MHAccess: Command syntax is valid");
	    }
        } catch (MhxException e) {
                    Trace.write("MHAccess: " + e.toString());
                    Trace.write("MHAccess: " + e.getTrace());
                    Console.append(e.getMessage());

                    script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
                    Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
                    script.close();
                    scriptClosed = true;
                    return false;
         }

        script.writeCmd(cmd.toString());

	Trace.write("MHAccess: profilepath:" + p.getProfilePath());
	Trace.write("MHAccess: org_profilepath:" + p.getOrgProfilePath());

	try {
		return loginMsg();
	} catch(MhxException e) {
		Trace.write("MHAccess: " + e.toString());
		Trace.write("MHAccess: " + e.getTrace());
		Console.append(e.toString());
		Console.append(e.getMessage());

		script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
		Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
		script.close();
                    scriptClosed = true;
		return false;
	}catch (Exception e) {
			Trace.write("MHAccess: " + e.getMessage());
			Console.append(e.getMessage());

			script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
			Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
			script.close();
                    scriptClosed = true;
			return false;
	}
    }

   /**
    * API submit: sets Command=Submit on the caller's properties, which the call modifies, builds
    * the command, writes it to the script and runs the private submitMsg. An MhxException becomes
    * an error response with requestStatus -1; otherwise the script's response is normalised by
    * modifyResObj. Returns null only when output cannot be redirected, and needs a successful
    * initUser first.
    */
   public Response submitMsg(Properties sht) {
    /** Send messages */
	if (!redirectOutStream()) return null;
	resetErr();

        // This put overwrites any Command the caller set, so the map cannot turn this call into
        // another command.
        sht.put("Command", "Submit");

	Response r = null;
	boolean result;
	try {
	    cmd = new Cmd(p, sht);
	    Trace.write("MHAccess: Cmd:" + cmd.getCmdLine());
	    /** Writing the submit command */
	    script.writeCmd(cmd.getCmdLine());

	    result = submitMsg();
	} catch(MhxException e) {
		Trace.write("MHAccess: " + e.toString());
		Trace.write("MHAccess: " + e.getTrace());
		Console.append(e.getMessage());

		script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
		Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());

		r = createErrorResponse();
            resetOutStream();
		return r;
	}

	r = script.getResponseObj();
	modifyResObj(r);
	// The first map of the return list holds the response fields that modifyResObj judged.
	Trace.write("MHAccess: ht in the Response obj:" + ((List) r.getReturnObj()).get(0));

	if (result)
		Trace.write("MHAccess: Success in submit API");
	else
		Trace.write("MHAccess: Failed in submit API");

	resetOutStream();
	return r;
    }

    /**
     * Submits cmd's file. For plain files it optionally zips the file with any attachments,
     * uploads the file or zip, points cmd's names at their file-server paths and sends the command
     * once. For EDI or X12 input validateSubmitFile splits the file and the command is sent once
     * per interchange, starting at skipMsgcnt when resuming; with zipping all parts go into one
     * archive uploaded on the first pass. Returns false if any send fails.
     */
    private boolean submitMsg() throws MhxException {

	boolean result = true;
	List vhash = null;
        String command = cmd.getCommandStr();
       	// Built lazily because initParams leaves transporter null after login; FSPwdfile keeps the
       	// key path for uploadSubmitFile.
       	if (transporter == null) {
	    if (command.equals("Submit") ||
                command.equals("Retrieve")) {
               	FSPwdfile = initTransporter(mhubConnector);
	    }
       	}
	
        if (command.equals("Submit")) {

	    /**
	     * Validate the Submit file
	     */
            String zipfilename = null;
	    MhxIni mi=MhxIni.getInst();
	    // The ini flag asks for zipping even when the command names no zip file.
	    boolean isZip = mi.getZipParam();
	    Trace.write("MHAccess: zipfileParam value: "+ isZip );

            List filesAttached = cmd.getAttachedFilenames();
            int attchfilesize = filesAttached.size();
            Trace.write("MHAccess:No of attachfiles :"+ attchfilesize );

            String fshome = p.getFileServerHomeDir(); 
            String upload = p.getFileServerUploadDir();
            
	    if (isZip && !cmd.hasZip()) {
		// The default archive name is the submit file name plus .zip, so orders.txt gives
		// orders.txt.zip.
		zipfilename = cmd.getFilename() + ".zip";
		cmd.setZipfile(zipfilename);

		Trace.write("MHAccess: Cmd has no zipfile parameter. Adding zipfile:"
					+ zipfilename);
	    }

	    // Returns null for content types other than E and X, after resolving distribution-list or
	    // nickname recipients into cmd.
	    vhash = validateSubmitFile();
	    Trace.write("MHAccess: After Validating SubmitFile");
	    if (vhash == null) {
		/**
		 * If Submit file is any file other than EDI X12 file
		 * process it as normal file
		 */

		String oFileName = cmd.getFilename();
		Trace.write("MHAccess: filename:" + oFileName);

           if (cmd.hasZip()) {
        	// Server-side upload folder: file-server home, lower-cased trimmed user id, then the
        	// upload dir. Example: home /fs/, user AB1 and upload in/ give /fs/ab1in/, so the
        	// profile values carry their own separators.
        	String uzpath = fshome + p.getUserId().trim().toLowerCase() + upload;
                
                String uzname = cmd.getFilename();
		Trace.write("MHAccess: cmd.getFilename():" + cmd.getFilename());
		Trace.write("MHAccess:No of attachfiles :"+ attchfilesize );
		
                
             	File uznamef = new File(uzname);
             	// create the zip                
              	Trace.write("MHAccess: Zip filename:" + cmd.getZipfile());
              	Console.append(I18NTemplate.getString("consolemsg30") + " " +
						cmd.getZipfile());
              	ZipUtil zu = new ZipUtil(cmd.getZipfile());
              	List fv = new ArrayList();
              	fv.add(uzname);
              	Trace.write("MHAccess: uzname filename:" + uzname);
              	
	       boolean zip_result = false;
		
	  	// With attachments the archive holds the submit file and every attached file; cmd's file
	  	// name then points to an inner archive name under uzpath, such as innerorders.txt.zip,
	  	// instead of the plain file.
	  	if(attchfilesize!=0){
	  	     zip_result = zu.zip(fv,filesAttached);
	  	  if(!zip_result){
	            Trace.write("MHAccess: Failed in zipping file");
		    MhxException e = new MhxException(50, " ");
                    throw e;
	           }
	  	   // uploadSubmitFile sends the archive under a time-based name, replaces cmd's file name
	  	   // with that remote path and deletes the local archive.
	  	   uploadSubmitFile(FSPwdfile,cmd);	           
		   Trace.write("MHAccess: cmd.getFilename():" + cmd.getFilename());
	           // The remote name after the last slash becomes the zip file name under uzpath, so
	           // cmd names the uploaded archive by its server folder.
	           String zname =cmd.getFilename().substring(cmd.getFilename().lastIndexOf("/")+1);	
		    /*	           			   		  
		    * modifying file name in cmd to skeips attach files
		    */
	   	    Trace.write("MHAccess: file name after submitting " + zname);
	            Trace.write("MHAccess: seting zipfile name  in cmd " + uzpath+ zname);		   
		    cmd.setZipfile(uzpath + zname);
		    String toset_innerzipname="inner"+uznamef.getName() +".zip";
		    Trace.write("MHAccess: inner zip file before setting to cmd " +uzpath + toset_innerzipname);
	  	    cmd.setFilename(uzpath+toset_innerzipname);	  	       	           
		}
	       else{	    	
	    	   	// create the zip                
	    	   	zip_result = zu. zip(fv,false);
	    	   	if(!zip_result){
	    	   	    Trace.write("MHAccess: Failed in zipping the edi file");
	    	   	    MhxException e = new MhxException(50, " ");
	    	   	    throw e;
	    	   	}	    	    	  
	    	   	uploadSubmitFile(FSPwdfile,cmd);
	    	   	Trace.write("MHAccess: cmd.getFilename():" + cmd.getFilename());
	    	   	String zname =cmd.getFilename().substring(cmd.getFilename().lastIndexOf("/")+1);	 			   		  
	    	   	/**
	    	   	 * modifying file name in cmd to skeips attach files
	    	   	 */
	    	   	Trace.write("MHAccess: file name after submitting " + zname);	    	   	    
	    	   	Trace.write("MHAccess: seting zipfile name  in cmd " + uzpath+ zname);
	    	   	cmd.setZipfile(uzpath + zname);	    	   	
	    	   	cmd.setFilename(uzpath + uznamef.getName());
	       }
		
           }
           else{
        	// Unzipped files are uploaded as they are; uploadSubmitFile switches cmd to the remote
        	// name.
        	uploadSubmitFile(FSPwdfile,cmd);
           }
            // Sent only after the upload, because the command carries the remote names set above.
            result = processCmd();
	    
		/**
		 * Delete converted EDI file
		 */
		if (cmd.getContType().equals("E")) {
		    File fo = new File(oFileName);

			if (!fo.delete()) {
				Trace.write("MHAccess: Failed to delete the file :" + fo);
			}

		}
	    }else {
	    	// zipUploaded makes the archive of all parts be built and uploaded once; later passes
	    	// only point cmd at their own part.
	    	boolean zipUploaded = false;
	    	String uzname = null;
		Trace.write("MHAccess: vhash.size():" + vhash.size());
       		Trace.write("MHAccess: fnames.size():" + fnames.size());
		int i=0;	    
		// A resumed split submit starts after the messages already sent; skipMsgcnt is cleared so
		// the next submit starts at zero.
		if (skipMsgcnt > 0) {
		    //recovery
		    i = skipMsgcnt;
		    skipMsgcnt = 0;
		}
               
                for(; i < vhash.size(); i++)
                {
		    /**  modify of cmd object for every file */
		    Trace.write("MHAccess: Cmd before modification:");
		    Trace.write(cmd.toString());
		    // Each pass overlays cmd with one interchange's header, such as file name and
		    // recipient, before uploading and sending.
		    cmd.modify((Properties)vhash.get(i));
		    Trace.write("MHAccess: Cmd after modification:" + cmd.toString());

		    String zipname = null;
           
            	    if (cmd.hasZip()) {

		       String uzpath = fshome + p.getUserId().trim().toLowerCase() + upload;
		       Trace.write("MHAccess: upload path :" + uzpath); 
                       /**                       
                       * same thing to create the zipfile for files
                       */
       		      uzname = (String)fnames.get(i);
		      // fnames and vhash are filled in the same order by validateSubmitFile, so index i
		      // names this interchange's local file.
		      Trace.write("MHAccess: file name :" + uzname);
                      File uznamef = new File(uzname);	       
                       //Creating zip file only once for both normal and zip flow                
     		if(!zipUploaded){                		
        	       Trace.write("MHAccess: Zip filename:" + cmd.getZipfile()); 
                       File zipfile = new File(cmd.getZipfile());
		       zipname=zipfile.getName();
		       Trace.write("MHAccess: zipname " + zipname);
                       ZipUtil zu = new ZipUtil(cmd.getZipfile());
                                             	       
                     if(attchfilesize!=0){
			// Every interchange file plus any attachments goes into one archive.
			boolean zip_result = zu.zip(fnames,filesAttached);
			if(!zip_result){
			   Trace.write("MHAccess: Failed in zipping the files");
			   MhxException e = new MhxException(50, "  ");
			   throw e;
		        } 		    		    
		
			uploadSubmitFile(FSPwdfile,cmd);
			Trace.write("MHAccess: cmd.getFilename():" + cmd.getFilename());
		    	String zname =cmd.getFilename().substring(cmd.getFilename().lastIndexOf("/")+1);
				cmd.setZipfile(uzpath + zname);	
	    	  		Trace.write("MHAccess: zipfile name :"+ uzpath + zname); 
	    	  		Trace.write("MHAccess: filename  name :"+ uzpath + uznamef.getName());            
				/*modifying file name in cmd to skeips attach files*/
				String toset_innerzipname="inner"+zipname;
				Trace.write("MHAccess: inner zip file name before setting to cmd " +uzpath + toset_innerzipname);
				cmd.setFilename(uzpath+toset_innerzipname);
        	        	zipUploaded = true;                             		
                    }   
                        else{
		        	boolean zip_result = zu. zip(fnames,false);
		        	if(!zip_result){
		        	    Trace.write("MHAccess: Failed in zipping file");
		        	    MhxException e = new MhxException(50, " ");
		        	    throw e;
		        	}
    		
		        	uploadSubmitFile(FSPwdfile,cmd);
		        	Trace.write("MHAccess: cmd.getFilename():" + cmd.getFilename());
 		    	    	String zname =cmd.getFilename().substring( cmd.getFilename().lastIndexOf("/")+1);
		    	    	cmd.setZipfile(uzpath + zname);                            		
		    	    	Trace.write("MHAccess: zipfile name :"+ uzpath + zname);
 		      	   	cmd.setFilename(uzpath + uznamef.getName());
		         	Trace.write("MHAccess: filename  name :"+ uzpath + uznamef.getName()); 
                                   zipUploaded = true;
    				}    	
                       }else{
                    	   Trace.write("MHAccess: In Else Part :");
				String zname =cmd.getFilename().substring( cmd.getFilename().lastIndexOf("/")+1);				 
				cmd.setFilename(uzpath + uznamef.getName());
				Trace.write("MHAccess: filename  name :"+ uzpath + uznamef.getName());
		    	}
                       // deleting the temp file in list
		     	File f = new File(uzname);
		     	if (!f.delete())
                         Trace.write("MHAccess: Fail to delete temp file :"+ uzname);
                       else
                       	Trace.write("MHAccess: deleted temp file: " + uzname);

		    }else{		       	
                	/*
                	 * they has file as normal
                	 */
		       uploadSubmitFile(FSPwdfile,cmd);              
		    }
		   Trace.write("MHAccess: Cmd before calling processCmd:" + cmd.toString());
		   // The &= keeps going after a failed send, so later interchanges are still submitted but
		   // the overall result is false.
		   result &= processCmd();
		   // Progress is recorded only for command-line runs and only while parts remain: after
		   // the first of three parts it stores 1 of "3".
		   if (!p.isAPI() && (i+1) < vhash.size())
		     recObj.update(cmd.getCommandStr(), i+1, String.valueOf(vhash.size()));
		}
	    // With zipping the temp files were deleted inside the loop; otherwise any files listed in
	    // fnames are deleted here together.
	    if(!cmd.hasZip()){
               delFiles(fnames);
            }
	 }
	}
	return result;
   }


   /**
    * API retrieve with the same shape as the submit wrapper: forces Command=Retrieve, writes the
    * command, runs the private retrieveMsg and normalises the script's response; an MhxException
    * becomes an error response.
    */
   public Response retrieveMsg(Properties retht) {
   	if (!redirectOutStream()) return null;
	resetErr();

        retht.put("Command", "Retrieve");
     
	boolean result = false;
	Response response = null;

	try {
	    cmd = new Cmd(p, retht);
	    Trace.write("MHAccess: " + cmd.getCmdLine());

	    script.writeCmd(cmd.getCmdLine());
            result = retrieveMsg();
	} catch(MhxException e) {
			Trace.write("MHAccess: " + e.toString());
			Trace.write("MHAccess: " + e.getTrace());
			Console.append(e.getMessage());

			script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
			Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
			response = createErrorResponse();
			resetOutStream();
			return response;
	}

	response = script.getResponseObj();
	modifyResObj(response);
	Trace.write("MHAccess: ht in the Response obj:" + ((List) response.getReturnObj()).get(0));

	if (result)
	    Trace.write("MHAccess: Success in retrieve API");
	else
	    Trace.write("MHAccess: Failed in retrieve API");

	resetOutStream();
	return response;
    }

    /**
     * Runs cmd as a Retrieve in cycles. Each cycle sends the request and reads the temporary
     * response file: a non-zero status ends the loop, where status 1 with ErrorCode and ErrorMsg
     * both the text null means an empty mailbox and success, and anything else fails. Status 0
     * downloads the listed files, confirms them with updateSession and checks every update line.
     * With a message count given, another cycle runs when zipping or when no_ret_resp has reached
     * the count; otherwise one successful cycle returns true.
     */
    public boolean retrieveMsg() throws MhxException {
        	    Trace.write("MHAccess: Cmd: " + cmd.toString());
                    String command = cmd.getCommandStr();
		    String retrieveFilePath = cmd.getRetrieveFilename();
		    Trace.write("MHAccess: retrieve File Path :"+ retrieveFilePath );
		    // The profile learns where retrieved data goes before the transporter and download
		    // helper use it.
		    p.setRetrievFilePath(retrieveFilePath);

  	    	    if (transporter == null) {
                    	if (command.equals("Submit") ||
                        	command.equals("Retrieve")) {
                        	FSPwdfile = initTransporter(mhubConnector);
                    	}
           	     }
	 	    // Attached when a login in this session produced an id; both the command-line and API
	 	    // logins set it.
	 	    if (loginSessionId != null) {
			cmd.setLoginSessionId(loginSessionId);
		    }
		    // Both counters restart for each retrieve command; from the second cycle they are
		    // saved for recovery.
		    filecnt = 0;
		    retr_cycle = 0;

		    //get the no_of_msg
		    String no_of_msg = cmd.getNoOfMsg();
		    boolean no_of_msg_flag = false;
		    int ino_of_msg=0;
		    // Example: no_of_msg "5" sets the flag and a limit of 5; a missing count leaves the
		    // flag off, so one successful cycle ends the command. A non-numeric value makes
		    // parseInt throw NumberFormatException.
		    if (no_of_msg != null) {
		    	ino_of_msg = Integer.parseInt(no_of_msg);
		    	no_of_msg_flag = true;
		    }

		    Trace.write("MHAccess: no_of_msg_flag:" + no_of_msg_flag);
		    Trace.write("MHAccess: ino_of_msg:" + ino_of_msg);

		    Properties response;
		    String requestStatus;
		    while (true) {
		       retr_cycle++;
                    	// From the second cycle on, progress is saved for recovery, except during
                    	// a recovery and on API paths where recObj is null.
                    	if (retr_cycle >= 2 && recObj != null && !recObj.shouldRecover()) {

			    if (cmd.hasZip())
				recObj.update(cmd.getCommandStr(), filecnt, no_of_msg, cmd.getZipfile());
			    else
				recObj.update(cmd.getCommandStr(), filecnt, no_of_msg);
		    	}
		       Trace.write("MHAccess: retr_cycle:" + retr_cycle);
		       if (! processCmd()) {
		    	    Trace.write("MHAccess: processCmd() result is false");
		    	    return false;
		       }
		       response = MHAccessScriptHelper.readMHAccessCommandScript(p.getTMPServerRespPath());
		       requestStatus = response.getProperty("requestStatus");
		       // A missing or empty status is treated as an unreadable response file and raises
		       // code 14.
		       if (requestStatus == null || requestStatus.length() == 0) {
			    /** File read content is empty */
				throw new MhxException(14, "file:" + p.getTMPServerRespPath());
			}
		       if (!"0".equals(requestStatus)) {
			    break;
		       }
			    Trace.write("MHAccess: requestStatus=0");
                    	    boolean isPrimaryRetrieveCycle = (retr_cycle < 2) ; 
			    FileTransferHelper fileTransferHelper = new FileTransferHelper();
			    String sessionId = fileTransferHelper.downloadFiles(p.getTMPServerRespPath(), transporter, cmd,
            			recObj,p,script,isPrimaryRetrieveCycle);  
			    // As in recoverProcess, a NO_SESSION update error is retried at most twice, each
			    // successful retry re-reading the responses from the start.
			    int tryCount=0;
			     boolean updateResult = false;
			     updateResult =   updateSession(sessionId, mhubConnector);
			     if(updateResult) {
			     	     Trace.write("MHAccess: update cmd execution is OK");
				     ServerResponse sr_u = new ServerResponse(p);
				     ServerResponseLine sr_ul;
				     sr_u.getResponse();
				     int ctr = 0;
				     while (sr_u.hasNext()) {
				         sr_ul = sr_u.next();
				         ctr++;
				         if (!sr_ul.getRequestStatus().equals("0")) {
				    		        Trace.write("req_sta:\t" + sr_ul.getRequestStatus());
				     			Trace.write("err_code:\t" + sr_ul.getErrorCode());
				     		 	Trace.write("err_msg:\t" + sr_ul.getErrorMsg());
	   		    
	    				if (sr_ul.getErrorCode().equals(NO_SESSION) && ++tryCount < 3) {
	    		    		 Trace.write("MHAccess: Encountered 1896 Error, So re-trying ...Try Count is: " + tryCount);
	    		    		 updateResult = updateSession(sessionId, mhubConnector);
	    		    		 if(updateResult) {
	    		    		     sr_u=null;
	    		    		     sr_u = new ServerResponse(p);
	    		   			 sr_u.getResponse();
	    		   			 ctr = 0;
	    		    	       	}
	    		        } 
	   		        else {
				   return false;
				}
	    		    }
			    else {
					Trace.write("req_sta:\t" + sr_ul.getRequestStatus());
					no_ret_resp++;
                                 }
				}//while hasnext
				if (ctr == 0) {
	    		     //empty file
	    		    return false;
				}
				
				// Example: with a count of 5 and no zip, a cycle that brings no_ret_resp to 2
				// returns true, while one that brings it to 5 or more runs another cycle.
				if(no_of_msg_flag && (cmd.hasZip() || no_ret_resp >= ino_of_msg))
				   continue;
				return true;
			     }//if updateResult
			   	Trace.write("MHAccess: update cmd execution is failure");
			   	return false;
                  }
		    // Compares the literal text null, as the response file stores it, to detect an empty
		    // mailbox.
		    if ("1".equals(requestStatus) && "null".equals(response.getProperty("ErrorCode")) &&
			    "null".equals(response.getProperty("ErrorMsg"))) {
			    Trace.write("MHAccess: No messages in mail box");
			    /** No messages to download */
			    return true;
		    }
		    Trace.write("MHAccess: requestStatus is not 0");
		    return false;
    }

   /**
    * API list: forces Command=List and otherwise follows the submit and retrieve wrappers.
    */
   public Response listMsg(Properties lht) {

	 if (!redirectOutStream()) return null;
        resetErr();

        lht.put("Command", "List");

	Response r = null;

	boolean result;
	try {

	    cmd = new Cmd(p, lht);
	    Trace.write("MHAccess: Cmd" + cmd.getCmdLine());

	    script.writeCmd(cmd.getCmdLine());
	    result = listMsg();
	} catch(MhxException e) {
		Trace.write("MHAccess: " + e.toString());
		Trace.write("MHAccess: " + e.getTrace());
		Console.append(e.getMessage());

		script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
		Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
		r = createErrorResponse();
		resetOutStream();
		return r;
	}

	r = script.getResponseObj();
	modifyResObj(r);
	Trace.write("MHAccess: ht in the Response obj:" + ((List) r.getReturnObj()).get(0));

	if (result)
	    Trace.write("MHAccess: Success in list API");
	else
	    Trace.write("MHAccess: Failed in list API");

	resetOutStream();
	return r;
    }

   /**
    * A List is one processCmd call, so status 1 counts as success there and modifyResObj later
    * marks it as an empty mailbox.
    */
   public boolean listMsg() throws MhxException {
        Trace.write("MHAccess: In listMsg()");
        Trace.write("MHAccess: Cmd:");
        Trace.write(cmd.toString());

        boolean result = processCmd();

        Trace.write("MHAccess: Leaving listMsg() result:" + result);

        return result;

    }

   /**
    * API delete with the same flow as the list wrapper.
    */
   public Response deleteMsg(Properties dht) {
   if (!redirectOutStream()) return null;
        resetErr();

        dht.put("Command", "Delete");

	Response r = null;
	boolean result;
	try {

	    cmd = new Cmd(p, dht);
	    Trace.write("MHAccess: Cmd:" + cmd.getCmdLine());

	    script.writeCmd(cmd.getCmdLine());
            result = deleteMsg();
	} catch(MhxException e) {
		Trace.write("MHAccess: " + e.toString());
		Trace.write("MHAccess: " + e.getTrace());
		Console.append(e.getMessage());

		script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
		Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
		r = createErrorResponse();
		resetOutStream();
		return r;
	}

	r = script.getResponseObj();
	modifyResObj(r);
	Trace.write("MHAccess: ht in the Response obj:" + ((List) r.getReturnObj()).get(0));

	if (result)
	    Trace.write("MHAccess: Success in delete API");
	else
	    Trace.write("MHAccess: Failed in delete API");

	resetOutStream();
	return r;
    }

   /**
    * One processCmd call; status -1 throws code 16 there and the wrapper turns that into an error
    * response.
    */
   public boolean deleteMsg() throws MhxException {
        Trace.write("MHAccess: In deleteMsg()");
        Trace.write("MHAccess: Cmd:");
        Trace.write(cmd.toString());

        cmd.getCommandStr();

        boolean result = processCmd();

        Trace.write("MHAccess: Leaving deleteMsg() result:" + result);

        return result;

    }

   /**
    * Called from main() and endSession()
    */
   public boolean logout() {
	// Builds, writes and sends a Logout. processCmd returns true on status -1 for Logout, so only
	// an exception keeps loggedOn true and returns false. Called from process and from both
	// endSession overloads.
	Trace.write("MHAccess: In logout()");
	Properties logoutHT = new Properties();

	logoutHT.put("Command", "Logout");

        try {
            cmd = new Cmd(p, logoutHT);
            if(cmd.validate())
	    {
		Trace.write("MHAccess: Command syntax is valid");
	    }

	    script.writeCmd(cmd.toString());
	    processCmd();
        } catch (MhxException e) {
                    Trace.write("MHAccess: " + e.toString());
                    Trace.write("MHAccess: " + e.getTrace());

                    Console.append(e.getMessage());

                    script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
                    Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());
	      return false;
	}

        loggedOn = false;

	Trace.write("MHAccess: loggedOn set to false");
	Trace.write("MHAccess: Leaving logout()");
	return true;
    }


 /**
  * Retreives last occured error that led to execution of commands into
  * failure
  *
  */
    public String getLastError() {
	// Before any script exists the error is built from Status as code|message, e.g. 25|upload
	// failed; afterwards the script's own last error is returned.
	Trace.write("MHAccess: In getLastError()");
	if (script == null) {
		return Status.getErrorCode() + "|" + Status.getErrorMsg();
	}
	else {
	    return script.getLastError();

	}
    }

 /**
  * MHX Execution wraps up
  *
  */

    public void endSession() {

        // Closes an API session: output is redirected while logging out so log lines stay out of
        // the caller's stdout, then restored before the script is closed and errExit runs the
        // shared teardown. If redirection fails it returns at once and nothing is closed.
        if (!redirectOutStream()) {
            Trace.write("MHAccess: Can not redirect Out stream");
            return;
        }
	if(loggedOn){
	    logout();
	}
	resetOutStream();
        if (script != null && !scriptClosed) {
            script.close();
	}

        errExit(I18NTemplate.getString("consolemsg29"));
	closeGUI();
    }

    /**
     * Command-line variant used by main: the same steps, but output stays redirected afterwards
     * and the given message is what errExit reports.
     */
    public void endSession(String s) {

        if (!redirectOutStream()) {
            Trace.write("MHAccess: Can not redirect Out stream");
            return;
        }
	if(loggedOn){
	    logout();
	}

	if (script != null && !scriptClosed) {
            script.close();
	}
        errExit(s);
        closeGUI();
    }

    /**
     * Checks the submit file and resolves recipients by content type. E: the EDI extractor
     * validates it and splits it into interchange files in the temp dir, one header map each. X:
     * EdiUtil validates the X12 data, one header map per message, with recipients resolved from
     * distribution lists or nickname files. Other types: distribution-list or nickname recipients
     * are resolved into cmd and null is returned.
     */
    public List validateSubmitFile() throws MhxException {

	Trace.write("MHAccess: Entering validateSubmitFile()");
        List vhdr = null;// vector for multi-messages submit
	// Reset on each call, so fnames only describes the current submit.
	fnames = new ArrayList();

        // Get the submit file name
        File f = new File(cmd.getFilename());
        // A missing submit file fails with code 15 before any temp directory is touched.
        if (!f.exists()) {
                Trace.write("MHAccess: Submit file not found:" + cmd.getFilename());
		MhxException e1 = new MhxException(15,  "file:" +
					cmd.getFilename());
		throw e1;
	}

        String ct = cmd.getContType();
	Trace.write("MHAccess: Message content type:" + ct);

        if (ct.equalsIgnoreCase("E")) {
	    String fileParent = p.getDir().trim();
	    Trace.write("MHAccess: Dir of profile:" + fileParent);

            String submitFileDir = p.getTmpPath();

           Trace.write("MHAccess: submitFileDir:" + submitFileDir);
	   File dirTmp = new File(submitFileDir);
           // mkdirs leaves an existing directory alone; writability is what is checked, raising
           // code 9 when it fails.
           dirTmp.mkdirs();
           if (!dirTmp.canWrite()) {
              MhxException e = new MhxException(9,
					"file:" + dirTmp.getAbsolutePath());
		Trace.write("MHAccess: " + e.toString());
              throw e;
           }

            // validate the EDI file
            try {
                EdiExtractor ee = new EdiExtractor(cmd.getFilename());
		String dlistdir = null;
		// Distribution lists are looked up in the working directory, or the current directory when
		// none is set; the edx.unix.win system property switches this to the DATA folder under the
		// home path.
		if (p.getWorkingDir() != null && !p.getWorkingDir().equals("")) {
		    dlistdir = p.getWorkingDir() + File.separator;
		}
		else {
		   dlistdir = "";
		}
		if ( System.getProperty("edx.unix.win","false").equalsIgnoreCase("true")){
		dlistdir = mhxHomepath + File.separator + "DATA" + File.separator; 	
		}
		
		
		String nnfile = null;
		if (p.getWorkingDir() != null && !p.getWorkingDir().equals("")){
		   nnfile = p.getWorkingDir() + File.separator +
				"ttable";
		}//if
		else{
		   nnfile = "ttable";
        }

		Trace.write("MHAccess:  EDI file directory"+ dlistdir);
		Trace.write("MHAccess: Edi file nickname file location: " + nnfile );
		Trace.write("MHAccess: temp directory in Edi file path :" + dirTmp.getAbsolutePath());
		// The extractor gets the list folder, the list file extension lfl and the nickname table
		// path ttable.
		ee.setDistAndNickData(dlistdir, "lfl", nnfile );
		ee.setTmpDir(dirTmp.getAbsolutePath());
		long start_time = System.currentTimeMillis();
		boolean valid_result = ee.validate();
		long end_time = System.currentTimeMillis();
		Trace.write("MHAccess: Edi file validation result: " + valid_result);
		Trace.write("MHAccess: time for validation: " + (end_time - start_time) + " msec");
		// This exception is raised inside the try, so the catch below rewraps it as code 5,
		// keeping the extractor's message.
		if (!valid_result) {
                    // throw error
		    MhxException e = new MhxException(100,
                                                      ee.getErrMsg());
                    throw e;
		}
		Trace.write("MHAccess: Number of edi files: " + ee.getIntrCount());
                vhdr = new ArrayList();
                InterchangeInfo ii;
	        Trace.write("MHAccess: Extracting Edi Info");
		while (ee.hasNext()) {
                    ii = ee.next();
                    Properties hedifileHdr = new Properties();
                    hedifileHdr.put("filename", ii.getFilename());

		    Trace.write("MHAccess: Assigning filename " + ii.getFilename());
		    fnames.add(ii.getFilename());
		    
                    String reci = ii.getRecipient();
                    int no_recips = ii.getNumOfRecipients();
		    Trace.write("MHAccess: Number of recipient(s): " + no_recips + " recipients: " + reci);
                    // The recipient type is stored on the shared profile, so with several
                    // interchanges the last one decides it: more than one recipient gives L, one
                    // gives U.
                    if (no_recips > 1) {
                        p.setRecipType("L");
                    }
                    else {
                        p.setRecipType("U");
                    }

                    hedifileHdr.put("recip_id", reci);

		    Trace.write("MHAccess: Assigning ic/cont_id : " + ii.getContId());
                    hedifileHdr.put("cont_id", ii.getContId());

		    Trace.write("MHAccess: Assigning doc_type: " + ii.getSubject());
                    hedifileHdr.put("doc_type", ii.getSubject());

       		    Trace.write("MHAccess: senderidflag:"+ p.getSenderIDFlag());
       		    // With the sender-id flag on, an account id holding a dot but no at-sign is cut to
       		    // the part after the first dot by chkAccountId.
       		    if(p.getSenderIDFlag()){

				    Trace.write("MHAccess: Assigning sender id: " + ii.getSender());
				    String s = chkAccountId(ii.getSender());
				    if(s!=null){
						    hedifileHdr.put("sender_id",s);	
				     }
			    }		
                    Trace.write("MHAccess: hedifileHdr:" + hedifileHdr);
                    
		    vhdr.add(hedifileHdr);
		}
            } catch( Exception e ){
		// Every failure in this block, including the validation failure above, becomes code 5 with
		// the original message.
		Trace.write("MHAccess: Error while processing edi file");
	      	Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
                MhxException e1 = new MhxException(5, e.getMessage());
 	        throw e1;

	    }

        }
        else if (ct.equalsIgnoreCase("X")) {
           String fileParent = p.getDir().trim();
	   Trace.write("MHAccess: Dir of profile " + fileParent);

           String submitFileDir = p.getTmpPath();
           Trace.write("MHAccess: submitFileDir: " + submitFileDir);
           File dirTmp = new File(submitFileDir);
           dirTmp.mkdirs();
           if (!dirTmp.canWrite()) {
              MhxException e = new MhxException(9,
						"file:" + dirTmp.getAbsolutePath());
		Trace.write("MHAccess: " + e.toString());
              throw e;
          }

           EdiUtil eu = new EdiUtil();
           List vx12 = eu.validateX12(cmd.getFilename(), submitFileDir);
  
	   Map xhash;
           vhdr = new ArrayList();
	   Trace.write("vx12 size:" + vx12.size());
           for (int ii = 0; ii < vx12.size(); ii++) {
              Properties xhashNew = new Properties();

              xhash = (Map) vx12.get(ii);
	      Trace.write("xhash:" + xhash);

              String validx12 = (String) xhash.get("valid");
              Trace.write("validx12:" + validx12);

              // A single invalid X12 message fails the whole submit with code 13.
              if (validx12.equals("false")) {
                 MhxException e =
                                new MhxException(13,
					"file:" +  cmd.getFilename());
                 throw e;
              }
              xhashNew.put("filename",xhash.get("filename"));

              // Local files are listed only when zipping; without a zip each part is uploaded from
              // its own filename entry.
              if(cmd.hasZip()){
                 fnames.add(xhash.get("filename"));
              }

              Trace.write("sender_flag "+ p.getSenderIDFlag());

              if(p.getSenderIDFlag()){
			 	 Trace.write("MHAccess: Assigning sender id: "+ xhash.get("sender_id"));
			     String s = chkAccountId((String) xhash.get("sender_id"));
				 if(s!=null){
					xhashNew.put("sender_id",s);	
				 }
				String FSUser = cmd.getSenderId();
           			Trace.write("MHAccess: userid: "+FSUser ); 
			}

              String rty = (String)xhash.get("recip_type");
              String recipient_id = (String)xhash.get("recip_id");
               Trace.write("MHAccess: recip_type:"+ rty );
               Trace.write("MHAccess: recip_id:"+ recipient_id );
              // LL selects a distribution list and the L recipient type; any other non-null value
              // gives U.
              if (rty != null) {
                 if (rty.equals("LL")) p.setRecipType("L");
                 else p.setRecipType("U");
              }

              if ("LL".equals(rty)) {
			      String dlistx = null;
			      if (p.getWorkingDir() != null && !p.getWorkingDir().equals("")){
				 dlistx = p.getWorkingDir() + File.separator;
	        	       }
				else{
				  dlistx = "";
				}
			      // The list file is named after the recipient id, e.g. recipient partners with
			      // working dir /w gives /w/partners.lfl; an empty result raises code 45.
			      String r = processDistList(dlistx + recipient_id + ".lfl");
			      Trace.write("MHAccess: dist. listx:" + r);
	                      if (r == null || r.equals("")) {
					Trace.write("MHAccess: Recipient id(s) not found in dist file");
	                      		throw new MhxException(45, 
						"dist list file:" + dlistx + recipient_id + ".lfl");
			      }
                
	                      xhashNew.put("recip_id", r);
              }
			  
		      else if (!rty.equals("LL") && !rty.startsWith("ZZ")) {
				String dlistn = null;

				 if (p.getWorkingDir() != null && !p.getWorkingDir().equals("")){
                           dlistn = p.getWorkingDir() + File.separator;
				}
			 	else dlistn = "";
				Trace.write("MHAccess: Nickname file from x12msg is " + dlistn + "ttable." + rty);
			 	Trace.write("MHAccess: Nickname is " + recipient_id);

			 	// Other types look the id up in a nickname table whose suffix is the type, e.g.
			 	// type 01 reads ttable.01 in the working directory.
			 	String  r = processNickName(recipient_id, dlistn + "ttable." + rty);
				Trace.write("MHAccess: recip_id from nnfile:" + r);
			 	xhashNew.put("recip_id", r);
              }
              else if (rty.startsWith("ZZ")) {
			 	// Types starting with ZZ carry a recipient id that is used as it is.
			 	xhashNew.put("recip_id", recipient_id);
              }
              vhdr.add(xhashNew);
           }
        }
	else {
            // check if Dist list or NickName
              String rty = null;
              // Without a recipient type no lookup is done and cmd keeps its recipient id as
              // given.
              if ((rty = cmd.getRecipType()) != null) {
                  if (rty.equals("D")) p.setRecipType("L");
                  else p.setRecipType("U");

                    if (rty.equals("D")) {
		        String dlist = cmd.getDistList();
		
			if (dlist == null || dlist.equals("")) {
			    Trace.write("MHAccess: distribution list parameter is not specified");
			    MhxException e = new MhxException(44);
			    throw e;
			}
			if (!dlist.equals("")) {
			    File fd = new File(dlist);
			    // Relative list paths are resolved against the working directory when one is set;
			    // otherwise they stay relative to the current directory.
			    if (!fd.isAbsolute()) {
				if (p.getWorkingDir() != null && !p.getWorkingDir().equals("")){
                                    dlist = p.getWorkingDir() + File.separator + dlist;
				}
			    }
			}
		    
                        String  distListStr = processDistList(dlist);
		        Trace.write("MHAccess: Distribution list: " + distListStr);
		      
			if (distListStr == null || distListStr.equals("")) {
				Trace.write("MHAccess: Recipient id(s) not found in dist file");
		    		throw new MhxException(45, "dist list file:" + cmd.getDistList());
			}
 
                        cmd.setRecipId(distListStr);
                 }

                 // N resolves the nickname in cmd's recipient id through the nickname file,
                 // resolving relative paths the same way; a missing file name raises code 46.
                 if (rty.equals("N")) {
			String  nnfile = cmd.getNNfile();
			if (nnfile == null || nnfile.equals("")) {
				Trace.write("MHAccess: Nickname file parameter is not specified");
				MhxException e = new MhxException(46);
				throw e;
			}
			File fn = new File(nnfile);
			if (!fn.isAbsolute()) {
			    if (p.getWorkingDir() != null && !p.getWorkingDir().equals("")){
				nnfile = p.getWorkingDir() + File.separator + nnfile;
			    }
			}
			Trace.write("MHAccess: recip is " + cmd.getRecipId());
			Trace.write("MHAccess: Nickname file is " + nnfile);

                        String nickStr = processNickName(cmd.getRecipId(), nnfile);
                        cmd.setRecipId(nickStr);
                 }
              }
              // null tells submitMsg to send the file once as a single message.
              return null;
        }

	Trace.write("MHAccess: Leaving validateSubmitFile()");
    	return vhdr;
    }

    /**
     * Uploads cmd's zip, or its file when not zipping, to the file server with keyfile as the
     * password argument. The remote path is the user's upload folder plus the current time in
     * milliseconds as the file name. On success tmpCmd's file name becomes that remote path and a
     * local zip is deleted; on failure code 25 is raised with the transporter's reason.
     * transporter must already exist.
     */
    public boolean uploadSubmitFile(String keyfile,Cmd tmpCmd ) throws MhxException {
	Trace.write("MHAccess: Entering uploadSubmitFile()");
	String orgFN = null;
	if(tmpCmd.hasZip()){
	   orgFN = tmpCmd.getZipfile();
	}else{
           orgFN = tmpCmd.getFilename();
    	}
	Trace.write("MHAccess: zip file name in uploadSubmitFile" + orgFN);
	
        File f = new File(orgFN);
        orgFN = f.getAbsolutePath();
	Trace.write("MHAccess: absolutePath uploadSubmitFile" + orgFN);

	/*
	** Trying to give unique name to file in order to avoid overwriting
	** When two mail boxes try to upload file into FS.
	*/
	long uniqueNo = System.currentTimeMillis();
	String filename = String.valueOf(uniqueNo);

        String profileUserId = p.getUserId().trim();
        String fshome = p.getFileServerHomeDir(); 
        String upload = p.getFileServerUploadDir();

	Trace.write("MHAccess: user id " + profileUserId);
	Trace.write("MHAccess: FileServerHomeDir From Profile Object::" + p.getFileServerHomeDir());
	Trace.write("MHAccess: FileServerUploadDir From Profile Object::" + p.getFileServerUploadDir());
	Trace.write("MHAccess: FileSureUserId From Profile Object::" + p.getFileSureUserId());
		
	String remoteFN =  fshome + profileUserId.toLowerCase() + upload + filename;
	Trace.write("MHAccess: Local filename " + orgFN);
	Trace.write("MHAccess: Remote filename " + remoteFN);

	String FSPwd = keyfile;

	// Transfer mode: content type B, a missing content type or any zip is binary; other types are
	// sent as text.
	boolean binary = true;
        if (tmpCmd.getContType() != null)
	    binary = "B".equals(tmpCmd.getContType());
        else
 	    binary = true;
        if (tmpCmd.hasZip()) binary = true;
	transporter.setBinary(binary);
	transporter.setProfile(p);

	String FSIP = p.getHostIP().trim();
	String FSPort = p.getHostPort().trim();
	String FSUser = getFileSureUserId();
	// Without a file-server id in the profile the fixed DEF_FSUSER id is used.
	if (FSUser == null) {
	    FSUser = DEF_FSUSER;
	}
	Trace.write("MHAccess: File Sure Server Userid :" + FSUser );
	Console.append(I18NTemplate.getString("consolemsg15"));
	Console.append(orgFN + " " + new Date());
	Trace.write("MHAccess: Uploading file.. " + orgFN + new Date());
	// The password argument is masked in the trace; the other connection values are logged as they
	// are.
	Trace.write("MHAccessXX:"+FSUser+"|"+"****"+"|"+FSIP+"|"+FSPort+"|"+orgFN+"|"+remoteFN);
	boolean result = transporter.uploadFile(FSUser, FSPwd, FSIP, FSPort, orgFN, remoteFN);
	Trace.write("MHAccess: After Uploading file..." + new Date());

	if (result) {
		Trace.write("MHAccess: Upload of " + orgFN + " completed successfully!");
		Trace.write("MHAccess: Remote filename " + remoteFN);
		tmpCmd.setFilename(remoteFN);
		//delete file from user location of submit file
		boolean bdelete =  false;
		if (bdelete) {
                    File deleteFile = new File(orgFN);
                    boolean status = deleteFile.delete();
                    if (status) {
                        Trace.write("MHAccess: Uploaded file " + orgFN + " is deleted successfully!");
                    }
                }
                if(tmpCmd.hasZip()) {
                    Trace.write("MHAccess: Going to Delete " + orgFN);
		    File deleteFile = new File(orgFN);
                    deleteFile.delete();
		    Trace.write("MHAccess: Deleted " + orgFN);
                }		

	}
	else {
		Trace.write("MHAccess: Upload of " + orgFN + " failed!");
		Console.append(I18NTemplate.getString("consolemsg16"));
		Console.append(orgFN);
		String strCommsResult = transporter.getCommsResult();
		Trace.write("MHAccess: Reason is " + strCommsResult);
		Console.append(I18NTemplate.getString("consolemsg17"));
		Console.append(strCommsResult);
		MhxException e = new MhxException(25,
					"file:" +  orgFN + " reason:" +
					strCommsResult );
		throw e;
	}
	Trace.write("MHAccess: Leaving uploadSubmitFile()");
	return result;
    }

    /**
     * Processes entries of the form [id, downloaded flag]. Ids not starting with M are deleted
     * with destroy Y whatever the flag; ids starting with M are updated with destroy Y only when
     * downloaded and cmd's destroy setting is on. Each update result is only traced, so a failed
     * update does not stop the rest.
     */
    public void updateMsgAndNotifStatus(List v, MhubConnector mhubConnector)
									throws MhxException {
	Trace.write("MHAccess: Entering updateMsgAndNotifStatus()");
        boolean autoUpdate = false;
        autoUpdate = cmd.getDestroy();
        Trace.write("MHAccess: autoUpdate: " + autoUpdate);

       	Iterator enumrtn = v.iterator();
        Trace.write("MHAccess: In updateMsgAndNotifStatus()");
       	while (enumrtn.hasNext()) {
            List vmsg_downloadStatus = (List) enumrtn.next();

            String msgId = (String) vmsg_downloadStatus.get(0);
            if (!msgId.startsWith("M")) {
            	Trace.write("MHAccess: The msgId of mail :" + msgId);
            	Trace.write("MHAccess: Deleting the notification");
            	char destroy = 'Y';
            	boolean update = doUpdate(msgId,destroy,mhubConnector);
            	Trace.write("MHAccess: The notification(msgId)  "  + msgId + " deletion status is " + update);
            	
            } else if (msgId.startsWith("M")) {
            	boolean downloaded = ((Boolean) vmsg_downloadStatus.get(1)).booleanValue();
            	if (downloaded && autoUpdate) {
            		Trace.write("MHAccess: Updating message status: " + msgId);
            		char destroy = 'Y';
            		boolean update = doUpdate(msgId,destroy,mhubConnector);
            		Trace.write("MHAccess: The message "  + msgId + " update status is " + update);
            	}
            	Trace.write("MHAccess: autoUpdate: " + autoUpdate);
            }
       	}

       Trace.write("MHAccess: Leaving updateMsgAndNotifStatus()");
    }

    /**
     * Confirms a finished retrieve session. A null id returns false; when cmd's destroy setting is
     * off it returns true without contacting the server; otherwise an Update with session_id and
     * destroy Y goes through a separate Cmd, so the retrieve command in cmd stays intact for the
     * next cycle.
     */
    public boolean updateSession(String session_id, MhubConnector mhubConnector) throws MhxException {

	Trace.write("MHAccess: Entering updateSession()");

	if (session_id == null) {
		Trace.write("MHAccess: session_id is null");
		return false;
	}

	Trace.write("MHAccess: The retrieve session id :" + session_id);

        boolean autoUpdate = false;
        autoUpdate = cmd.getDestroy();
        Trace.write("MHAccess: autoUpdate: " + autoUpdate);

	if (!autoUpdate) {
	    Trace.write("MHAccess: Returning without updating");
	    return true;
	}
 	boolean update = false;
     	char destroy = 'Y';
        Properties updateHt = new Properties();
        updateHt.put("Command", "Update");
	updateHt.put("session_id", session_id);
	updateHt.put("destroy", Character.toString(destroy));

        Cmd updateCmd = new Cmd(p, updateHt);
        update = updateCmd.doProcess(mhubConnector);
	Trace.write("MHAccess: Leaving updateSession()");
	return update;
    }

     /**
      * Instantiates the transport class named by the profile through reflection, raising codes 18,
      * 19 and 20 for a missing class, a failed instantiation and an inaccessible constructor. The
      * transporter is set to binary when the content type is B, and getKey is given the working
      * directory, or the current directory, with the connector's connection and cookies. The key
      * path it returns is what callers keep in FSPwdfile.
      */
     public String initTransporter(MhubConnector mhbConnector) throws MhxException {

	Trace.write("MHAccess: Entering initTrasporter()");

	Class classTransporter = null;
	try {
            Trace.write("MHAccess: Transporter Driver " + p.getTransportDriver());

            classTransporter = Class.forName(p.getTransportDriver());
              Trace.write("MHAccess: classTransporter:: " + classTransporter);
    	} catch (ClassNotFoundException e) {
 	        Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
        	throw new MhxException(18,
					"class:" + p.getTransportDriver());
	}
	Trace.write("MHAccess: Content Type " + cmd.getContType());
	boolean binary = "B".equals(cmd.getContType());

	try {
            transporter = (Transporter) classTransporter.newInstance();
            Trace.write("MHAccess: transporter:: " + transporter );
	} catch (InstantiationException e) {
            	Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
            	throw new MhxException(19,
					"class:" + p.getTransportDriver());
        } catch (IllegalAccessException e) {
            	Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
            	throw new MhxException(20,
					"class:" + p.getTransportDriver());
        }

	transporter.setBinary(binary);

	transporter.setProfile(p);

	Trace.write("MHAccess: Transporter version .. " + transporter.getTransporterVersion());

	boolean showProgressGUI = true;
	// Only the third flag, named showProgressGUI above, is on.
	transporter.setParam(false, false, showProgressGUI, false, false, false);

        String profileUserId = p.getUserId().trim();
        String appServerName  = p.getServerIP().trim();
        String workingFolder = null;

	if (p.getWorkingDir() != null && !p.getWorkingDir().equals("")) {
	    workingFolder = p.getWorkingDir();
	}
        else {
        	workingFolder = System.getProperty("user.dir");
        }
        String authenticationKeyFile = null;
        authenticationKeyFile = transporter.getKey(workingFolder, profileUserId
        	, p.getVerbose(), p, appServerName, mhbConnector.getServerConnection(), mhbConnector.getServerCookies());

	Trace.write("MHAccess: Leaving initTrasporter()");
        return authenticationKeyFile;
     }
    /**
     * Update Transporter.params object and Password file
     */
    private void initParams(MhubConnector mhbConnector) throws MhxException {

	// Builds a temporary transporter only to fetch file-server parameters after login; a failure
	// in getParams is traced and ignored, and transporter is reset to null at the end, so Submit
	// and Retrieve later build their own through initTransporter.
	Trace.write("MHAccess: Entering initParams()");

	/**
        Get File Server parameters from M-Hub
         */

        Class classTransporter = null;
        try {
            	classTransporter = Class.forName(p.getTransportDriver());
            	Trace.write("MHAccess: classTransporter:: " + classTransporter);
        } catch (ClassNotFoundException e) {
            Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
	    	throw new MhxException(18,
					"class:" + p.getTransportDriver());
        }

	try {
            transporter = (Transporter) classTransporter.newInstance();
            Trace.write("MHAccess: transporter:: " + transporter);
        } catch (InstantiationException e) {
            Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
	    	throw new MhxException(19,
					"class:" + p.getTransportDriver());
        } catch (IllegalAccessException e) {
            Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
	    	throw new MhxException(20,
					"class:" + p.getTransportDriver());
        }

        transporter.setProfile(p);
	transporter.setParam(false, false, true, false, false, false);

        String profileUserId = p.getUserId().trim();
        String serverIP = p.getServerIP().trim();
        String keyParent = null;
	if (p.getWorkingDir() != null && !p.getWorkingDir().equals("")) {
	    keyParent = p.getWorkingDir();
	}
        else {
        	keyParent = System.getProperty("user.dir");
        }

 	try {
		Trace.write("MHAccess: before updating fileserver info ");
		transporter.getParams(keyParent, profileUserId, p.getVerbose(), p, serverIP, mhbConnector.getServerConnection(), mhbConnector.getServerCookies());
		Trace.write("MHAccess: after getting and setting up File Server Info ");
                Trace.write("MHAccess: Leaving initParams()");

	} catch (Exception e) {
                Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
	    }

        	transporter = null;
        	return;
   }

    /**
     * Read Distribution list file
     *
     *
     */
    private String processDistList(String fileName) throws MhxException {
        // Joins every token of the list file, split on commas, semicolons and spaces, with commas;
        // reading stops at the first blank line or a line starting with @. Example: lines a1;a2
        // and a3 give a1,a2,a3. A missing file raises code 15 and a read error code 14.
        Trace.write("MHAccess: In processDistList(String)");
        StringBuffer list = new StringBuffer();
        String str = null;

        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(fileName));
        }
        catch (FileNotFoundException e) {
                    Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
		    throw new MhxException(15, "dist list file:" + fileName);
        }

        try {
        	int cnt = 0;
        	String tmp;
        	while ((str = in.readLine()) != null) {
            		if (str.trim().equals("")) break;

			if (str.trim().startsWith("@")) break;
            		Trace.write("MHAccess: A line in dist file:" + str);
            		StringTokenizer st = new StringTokenizer(str, ",; ");

		        while (st.hasMoreTokens()) {
		    		tmp = st.nextToken();
				System.out.println("token in a line:" + tmp);

		    		cnt++;
                    		if (cnt == 1)
					list.append(tmp);
                    		else
			    		list.append("," + tmp);
			}
		}
		in.close();

        } catch (IOException e) {
                    Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
		    throw new MhxException(14, "dist list file:" +
					fileName);
        }

        return list.toString();
    }

    /**
     * Retrieve NickName
     */
    private String processNickName(String nickName, String qualifier) throws MhxException {
        // Finds the name for nickName in a file of nickname=name pairs split on = and commas, with
        // a trailing semicolon removed from names. Reading stops at a match, a blank line or a
        // line starting with @. Example: line bob=ID1; looked up with bob returns ID1. No match
        // raises code 43, as does a line with a nickname but no name, whose missing token ends up
        // in the generic catch.
        String name = null;
        String str = null;

	String tmpNickName = null;

        String nickNameFile = qualifier;
	Trace.write("MHAccess: nickNameFile" + nickNameFile);
        StringTokenizer st = null;
        boolean nameNotFound = true;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(nickNameFile));
        }
        catch (FileNotFoundException e) {
                    Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
		    throw new MhxException(15, "nickname file:" + nickNameFile);
        }

	 // Checked after the file is opened, so a missing file is reported before a missing nickname.
	 if (nickName == null || nickName.equals("")) {
	    Trace.write("MHAccess: Recip id(nickname) is not specified");
	    MhxException e = new MhxException(47);
	    throw e;
	 }

	try {
            while ((str = in.readLine()) != null && nameNotFound) {

		if (str.trim().equals("")) break;

		if (str.trim().startsWith("@")) break;
		Trace.write("MHAccess: inside while ");

		st = new StringTokenizer(str, "=,");
		while (st.hasMoreTokens()) {
		        tmpNickName = st.nextToken();
                        tmpNickName = tmpNickName.trim();
                        name = st.nextToken();
                        name = name.trim();
                        
		        if(name.endsWith(";")){
                            int len =name.length();
                            name =name.substring(0,len-1);
                        }

		        System.out.println("In NickName : Name = " + name + ", NickName = " + tmpNickName);
                        if (nickName.compareTo(tmpNickName) == 0) {
				nameNotFound = false;
			    	break;
			}
		}
            }
            in.close();
        }
	catch (IOException e) {
                    Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
		    throw new MhxException(14, "nickname file:" + nickNameFile);
        }
	catch (Exception e){
	            Trace.write("MHAccess: " + e.getClass().getName() + " message:" + e.getMessage());
		    MhxException me = new MhxException(43, nickNameFile);
	            throw me;
        }

	if (nameNotFound) {
	    MhxException e = new MhxException(43, " nickname:" + nickName);
	    Trace.write("MHAccess: " + e.toString());
	    throw e;
	}

        return name;
    }

  
  /**
   * Account ids without an at-sign lose everything up to and including the first dot, e.g.
   * AB.12345 becomes 12345; ids with an at-sign or no dot come back unchanged, and null stays
   * null.
   */
  private String chkAccountId(String id){
		 	  
    if (id == null) return null;
    if (id.indexOf("@") == -1) {
	    int i = id.indexOf(".");
	    if (i != -1) { 
		i++;
		System.out.println("trimming account id. returning " + id.substring(i));
		return id.substring(i);
	    }
	}
	System.out.println("returning " + id);
	return id;
    }

    /**
     * Sends an Update for one message id with the given destroy flag through a separate Cmd,
     * leaving cmd untouched, and returns whether the request completed.
     */
    public boolean doUpdate(String smsgid, char destroy, MhubConnector mhubConnector) throws MhxException {

        boolean result = false;

	Trace.write("MHAccess: Entering update()");

        Properties updateHt = new Properties();
        updateHt.put("Command", "Update");
	updateHt.put("msg_id", smsgid);
	char[] destroyArray = {destroy};
	updateHt.put("destroy", new String(destroyArray));

        Cmd updateCmd = new Cmd(p, updateHt);
        result = updateCmd.doProcess(mhubConnector);
	Trace.write("MHAccess: Leaving update() ");
        return result;
    }
      
    /**
     * Closing, minimising or losing focus only hides the frame; closeGUI is what disposes it.
     */
    public void initGui(){
        mhxConsole = new JFrame();
        mhxConsole.setTitle("MHX Console2");
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screen_size = tk.getScreenSize();
        int GUI_WIDTH =450;
        int GUI_HEIGHT = 200;
        int x = (screen_size.width - GUI_WIDTH) / 2;
        int y = (screen_size.height - GUI_HEIGHT) / 2;
        mhxConsole.setSize(0,0);
        mhxConsole.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                mhxConsole.setVisible(false);
            }
            public void windowIconified(WindowEvent e){
                mhxConsole.setVisible(false);
            }
            public void windowDeactivated(WindowEvent e){
                mhxConsole.setVisible(false);
            }
        });
        mhxConsole.pack();
        mhxConsole.setVisible(true);
    }

    public void closeGUI(){
	if(mhxConsole == null) return;
        mhxConsole.setVisible(false);
        mhxConsole.dispose();
        mhxConsole = null;
    }

 /**
  * Saves the current System.out in the static outStream, which resetOutStream later restores, then
  * sends standard output to nul, the Windows null device. Setting the system property mhx.tonull
  * to false keeps output on the console. Returns false only when the stream cannot be opened.
  */
 public boolean redirectToNull(){
         outStream = System.out;
         
         String mhx_nul = System.getProperty("mhx.tonull");
         if( mhx_nul!=null && mhx_nul.equals("false") ){
        	System.out.println("Not redirecting to null");
                return true;
         }        
         
         try{
            System.setOut(new PrintStream(new FileOutputStream("nul")));
            return true;
          }
          catch(IOException ioe){
            System.out.println( "Could not find the nul file ");
            return false;
          }
      }
      
/**
 * Sends standard output to the profile's temporary out file, which FileOutputStream truncates on
 * each call, and keeps the stream so resetOutStream can close it. Needs p, so it fails before init
 * has built a profile.
 */
public boolean redirectOutStream() {
        if (p == null) return false;
        MHXOUT= p.getTMPMhxOut();
	try {
		mhxoutStream = new FileOutputStream(MHXOUT);
		System.setOut(new PrintStream(mhxoutStream));
		return true;
	}
	catch (IOException e) {
		System.out.println("MHAccess: " + e.getClass().getName() + " message: " + e.getMessage());
		System.out.println("MHAccess: IOException to " + MHXOUT );
		return false;
	}
    }

      /**
       * Restores the stream saved by redirectToNull and closes the out file stream; if none was
       * saved it only closes the file and returns false, leaving System.out where it is.
       */
      private boolean resetOutStream(){
        if(outStream != null ){
           System.setOut(outStream);
           if (mhxoutStream != null) {
		try {
			mhxoutStream.close();
		}catch (IOException e)  {
			e.printStackTrace();
		}
		mhxoutStream = null;
	   }
           return true;
        }
	else {
	  System.out.println("The output stream is previously not set to " + MHXOUT);
	  if (mhxoutStream != null) {
			try {
				mhxoutStream.close();
			}catch (IOException e)  {
				e.printStackTrace();
			}
			mhxoutStream = null;
	   }
	  return false;
	}

      }

  /**
   * Takes the user id from the first -u: argument, keeping at most seven characters after the
   * prefix: -u:abcdefghij gives abcdefg, while -u: ab1 gives ab1 after trimming. Nothing is set
   * when no such argument exists.
   */
  public void setUserDir(String[] args){
	String userid = null;
	boolean userid_found = false;

	for (int i=0; i<args.length && !userid_found; i++) {
	    if (args[i].startsWith("-u:")) {
		if (args[i].length() > 10)
		    userid = args[i].substring(3,10);
		else
		    userid = args[i].substring(3).trim();
		userid_found = true;
	    }
	}

	if (userid_found) {
	    p.setTMPUserDir(userid);
	}
  }
 

  /**
   * May return null; uploadSubmitFile then falls back to DEF_FSUSER.
   */
  public String getFileSureUserId() throws MhxException {
      String id = p.getFileSureUserId();
  	 Trace.write("MHAccess: FileSureUserId: from Profile object" + p.getFileSureUserId());
   		return id;
  }

   

  /**
   * Loads the ini on first use. Element 0 is DialerType; element 1 is RASTelephoneNumber for RAS,
   * ISPConnectionName for ISP, or the DialerType value itself for any other type. A blank
   * DialerType or blank second value raises code 32.
   */
  public String[] getConnectionData() throws MhxException {

	String[] cdata = new String[2];

	if (mhxini_prop == null)
	    loadMhxIni();

	String dt = mhxini_prop.getProperty("DialerType");

	if (dt == null || dt.trim().equals("")) {
	    System.out.println("MHAccess: DialerType property is not set");
	    MhxException e = new MhxException(32);
	    throw e;
	}
	else {
	    cdata[0] = dt;
	}

	if (dt.equals("RAS")) 
	    dt = mhxini_prop.getProperty("RASTelephoneNumber");
	else if (dt.equals("ISP"))
	    dt = mhxini_prop.getProperty("ISPConnectionName");

	if (dt == null || dt.trim().equals("")) {
	    System.out.println("MHAccess: telephone or connection property is not set");
	    MhxException e = new MhxException(32);
	    throw e;
	}
	else {
	    cdata[1] = dt;
	}

	return cdata;
  }

  /**
   * Reads Mhx_home from the bundle, records it in mhxHomepath and loads mhx.ini from that folder,
   * or from the current directory when the home value is empty. A missing bundle raises code 35, a
   * missing ini code 15 and a read error code 14.
   */
  public void loadMhxIni() throws MhxException {

	ResourceBundle rb;
	try{
	rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
        }
	catch (MissingResourceException e) {
	       	System.out.println("MHAccess: " + e.getClass().getName());
                MhxException e1 = new MhxException(35,
                                                  "Resource: com.sydatro.mhx.props.mhx.properties");
                throw e1;
	 }
	String mhxHome = rb.getString("Mhx_home");

	String INI_FILE = "mhx.ini";
	if (mhxHome != null && !mhxHome.equals("")) {
	    mhxHomepath = mhxHome;
	    INI_FILE = mhxHome + File.separator +
								INI_FILE;
	}
       try{
          FileInputStream mhxini_fis = new FileInputStream(INI_FILE);
          mhxini_prop = new Properties();
          mhxini_prop.load(mhxini_fis);
          mhxini_fis.close();
	} catch (FileNotFoundException e) {
	    System.out.println("MHAccess: " + e.getClass().getName());
      	    MhxException e1 = new MhxException(15, "file: " + INI_FILE);
      	    throw e1;
	} catch (IOException e) {
	    System.out.println("MHAccess: " + e.getClass().getName());
      	    MhxException e1 = new MhxException(14, "file: " + INI_FILE);
      	    throw e1;
	}

  }

  /**
   * Writes mhxini_prop back to the same ini path, so it needs a loaded ini. Properties.store
   * rewrites the whole file with a header and timestamp comment, so comments and key order in the
   * original are not kept; unlike loadMhxIni it leaves mhxHomepath unchanged.
   */
  public void saveMhxIni() throws MhxException {

	ResourceBundle rb;
	try{
	rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
        }
	catch (MissingResourceException e) {
	       	System.out.println("MHAccess: " + e.getClass().getName());
                MhxException e1 = new MhxException(35,
                                                  "Resource: com.sydatro.mhx.props.mhx.properties");
                throw e1;
	 }
	String mhxHome = rb.getString("Mhx_home");

	String INI_FILE = "mhx.ini";
	if (mhxHome != null && !mhxHome.equals("")) {
	    INI_FILE = mhxHome + File.separator + INI_FILE;
	}

       try{
          FileOutputStream mhxini_fos= new FileOutputStream(INI_FILE);
          mhxini_prop.store(mhxini_fos, "MHX INI File");
          mhxini_fos.close();
	} catch (FileNotFoundException e) {
	    System.out.println("MHAccess: " + e.getClass().getName());
      	    MhxException e1 = new MhxException(15, "file: " + INI_FILE);
      	    throw e1;
	} catch (IOException e) {
	    System.out.println("MHAccess: " + e.getClass().getName());
      	    MhxException e1 = new MhxException(14, "file: " + INI_FILE);
      	    throw e1;
	}

  }

	/**
	 * Version text placed in the trace by init.
	 */
	public static String getVersion() {
		return "MHAccess(Windows) Rel " + Version.getVersionNo();
	}

    /**
     * API check of a user id through a Validate command. A rejected id returns false without
     * raising, because processCmd maps status -1 for Validate to false; an MhxException also
     * returns false. After output is restored the response lines and message list are printed to
     * the stream saved by redirectToNull.
     */
    public boolean validateUser(String userId){
	if (!redirectOutStream()) return false;
	resetErr();

        Properties vht = new Properties();
        vht.put("Command", "Validate");
        vht.put("Userid", userId);

	Response r = null;
	boolean result;
	try {
	    cmd = new Cmd(p, vht);
	    Trace.write("MHAccess: Cmd:" + cmd.getCmdLine());
	    /** Writing the validate command */
	    script.writeCmd(cmd.getCmdLine());

	    result = getMhubResponse();
	} catch(MhxException e) {
		Trace.write("MHAccess: " + e.toString());
		Trace.write("MHAccess: " + e.getTrace());
		Console.append(e.getMessage());

		script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
		Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());

                r = createErrorResponse();
		// Unlike the other wrappers, this clears the Status error after publishing it.
		Status.clearError();
		resetOutStream();
		return false;
	}

	r = script.getResponseObj();
	modifyResObj(r);
	Trace.write("MHAccess: ht in the Response obj:" + ((List) r.getReturnObj()).get(0));

	if (result)
		Trace.write("MHAccess: Success in validateUser API");
	else
		Trace.write("MHAccess: Failed in validateUser API");

	resetOutStream();

    if(r == null)
    {
        System.out.println("response object not created..");Trace.write("MHAccess: Response object not created..");
        return false;
    }

    System.out.println("status r.isOk():" + r.isOk());

    List v = (List)r.getReturnObj();
    System.out.println("vector size:" + v.size());

    if(v != null)
    {
        System.out.println("Successful commands' response");
        System.out.println("----------------------------");
        for(int i = 0; i < v.size(); i++){
            System.out.println("SUCCESSUL RESPONSE LINE NUMBER:" + (i + 1));
            Map resp;
            resp = (Map)v.get(i);
            Iterator iterator = resp.keySet().iterator();
            while(iterator.hasNext()) 
            {
                String key = (String)iterator.next();
                System.out.println("parameter:\t\t" + key);
                System.out.println("value:\t\t\t" + resp.get(key));
            }
        }
    }
    v = r.getMsgList();
    if(v != null)
    {
        System.out.println("Unsuccessful commands' response");
        System.out.println("------------------------------");
        for(int i = 0; i < v.size(); i++)
        {
            System.out.println("UNSUCCESSFUL RESPONSE LINE NUMBER:" + (i + 1));
            String resp = (String)v.get(i);
            System.out.println("response: " + resp);
        }
    }
    return result;		

    }

    /**
     * The same single processCmd call as listMsg, used by validateUser.
     */
    public boolean getMhubResponse()throws MhxException {
        Trace.write("MHAccess: In getMhubResponse()");
        Trace.write("MHAccess: Cmd:");
        Trace.write(cmd.toString());

        cmd.getCommandStr();

        boolean result = processCmd();

        Trace.write("MHAccess: Leaving getMhubResponse() result:" + result);

        return result;

    }


	public String  validateSender(String email) {
	if (!redirectOutStream()) return null;

	resetErr();

        Properties vsht = new Properties();
        vsht.put("Command", "ValidateSender");
        vsht.put("email", email);

	String result = null;
	try {
	    cmd = new Cmd(p, vsht);
	    Trace.write("MHAccess: Cmd:" + cmd.getCmdLine());

            String cmdLine = "Command=";
            try {
               // The Java platform always supports UTF-8, so these raw-value fallbacks are not
               // reached in practice.
               cmdLine += URLEncoder.encode((String)vsht.get("Command"), "UTF-8");
            }
            catch (UnsupportedEncodingException ex2){
                cmdLine += vsht.get("Command");
            }
            try {    
                cmdLine += "&email=" + URLEncoder.encode((String)vsht.get("email"), "UTF-8");
            }
            catch (UnsupportedEncodingException ex3){
                cmdLine += "&email="+vsht.get("email");
            }

	    result = getCmsId(cmdLine, mhubConnector.getServerCookies());
	} catch(MhxException e) {
		Trace.write("MHAccess: " + e.toString());
		Trace.write("MHAccess: " + e.getTrace());
		Console.append(e.getMessage());

		script.writeErr(Status.getErrorCode(), Status.getErrorMsg());
		Status.update(-1, Status.getErrorCode(), Status.getErrorMsg());

		resetOutStream();
		return null;
	}

	if (result != null)
	    Trace.write("MHAccess: Success in validateSender API");
	else
	    Trace.write("MHAccess: Failed in validateSender API");

	resetOutStream();

    return result;		

    }



    public String getCmsId(String params, String[] cookies) {

        Trace.write("MHAccess: Inside getCmdId()");
        String  URLString = "http://" + p.getServerIP().trim() + p.getURL() + params;
        Trace.write("MHAccess: URLString:" + URLString);


        URL validate_senderURL = null;
        try {
            validate_senderURL = new URL(URLString);
        }
        catch (MalformedURLException mue) {
            System.out.println(mue);
            Trace.write("MHAccess: MalformedURLException caught");
            return null;
        }
        URLConnection vsconn = null;
        try {
            vsconn = validate_senderURL.openConnection();
        }
        catch (IOException ioe) {
            System.out.println(ioe);
            Trace.write("MHAccess: IOException caught while connecting to server");
            return null;
        }

        if(cookies != null) {
            for(int j=0; j < cookies.length; j++) {
                // Cookies are joined into one header: for c1 and c2 the second pass sets c1; c2.
                String cookie = j == 0 ? cookies[ j ] : vsconn.getRequestProperty("Cookie") + "; " + cookies[ j ];
                vsconn.setRequestProperty("Cookie", cookie);
            }
        }

        String vsresp = null;
        try {
            vsresp = IStoString(vsconn.getInputStream());
        }
        catch (IOException ioe) {
            System.out.println(ioe);
            Trace.write("MHAccess: IOException caught while reading from server");
            return null;
        }
        System.out.println("key retrieved: "+ vsresp);
        int indx1 = vsresp.indexOf("<CMSID>");
        if(indx1 == -1)
        {
           return null;
        }
        int indx2 = vsresp.indexOf("</CMSID>");
        if(indx2 == -1)
        {
           return null;
        }
        String cmsId = vsresp.substring(indx1+"<CMSID>".length(), indx2);
        System.out.println("Written decoded key into: " + cmsId);

        Trace.write("MHAccess: Leaving getCmsId()");

        return cmsId;
    }

    /**
     * Reads the whole stream in 32-character chunks using the platform default charset; on an
     * error it returns what was read so far instead of failing.
     */
    private String IStoString(InputStream in){

        Trace.write("MHAccess: In IStoString()");

        StringBuffer sb = new StringBuffer();
        int i;
        char[] cbuf = new char[32];
        InputStreamReader isr = new InputStreamReader(in);
        try{
            i=isr.read(cbuf, 0, 32);
            do{
                if(i>0) sb=sb.append(cbuf, 0, i);
                i=isr.read(cbuf, 0, 32);
            }while(i>0);
        } catch (Exception e){
            e.printStackTrace();
            return new String(sb);
        }
        Trace.write("MHAccess: Server response string:" + new String(sb));

        Trace.write("MHAccess: Leaving IStoString()");
        return new String(sb);
    }


    /*
     * Creates a response with requestStatus -1.
     */
    protected Response createErrorResponse() {

        // Builds a failed Response with one message in the same key=value form as a status line,
        // e.g. code 25 with message upload failed gives
        // requestStatus=-1|ErrorCode=25|ErrorMsg=upload failed, and clears the script's pending
        // response so it does not carry into the next API call.
        Trace.write("MHAccess: In createErrorResponse()");

        Response response = new Response();
        response.setResult( false );
        String errorMessage = "requestStatus=-1"
                + "|ErrorCode=" + new Integer(Status.getErrorCode()).toString()
                + "|ErrorMsg=" + Status.getErrorMsg() ;
        response.addMsg( errorMessage );
        if (script != null) script.resetResponse();

        Trace.write("MHAccess: Leaving createErrorResponse()");

        return response;
    }

    /**
     * A response created by script has message object of type "input-stream". modifyResObj method
     * modifies result object into an "object" of type "vector". Vector element type is "String" and contains msgId of notifications
     * Response object is modified as per the response of each api.
     * @param res is the response object
     */
    protected void modifyResObj(Response res)
    {
	// The outcome comes from the first map only: status 0 is success; Login is failure otherwise;
	// status 1 for Retrieve, List or Delete is success with MailboxMsg set to NO_MSG_ERROR;
	// anything else is failure. The script's response is then reset for the next call.
	Trace.write("MHAccess: In modifyResObj()");	    	
	    
	List vres = (List) res.getReturnObj();

	Map htr = (Map) vres.get(0);

	if ( htr.get("requestStatus") == null && cmd.getCommandStr().equals("ValidateSender")){
	
	}
	if (htr.get("requestStatus").equals("0")) {
	    res.setResult(true);
	}
	else if (cmd.getCommandStr().equals("Login")) {	

	    /** Irrespective of login error is exception or as a response */
	    res.setResult(false);
	}
	else if (htr.get("requestStatus").equals("1") &&
        	    (cmd.getCommandStr().equals("Retrieve") ||
         	    cmd.getCommandStr().equals("List") ||
         	    cmd.getCommandStr().equals("Delete"))) {

	    res.setResult(true);

	    /** Set mailbox message response */
	    htr.put(MAILBOX_MSG, NO_MSG_ERROR);
	}
	else {
	    res.setResult(false);
	}

	Trace.write("MHAccess: ht in the Response obj:" + htr);
	Trace.write("MHAccess: Leaving modifyResObj()");

	if (script != null)
	    script.resetResponse();

    }

    /**
     * Called at the start of each API call so errors left by a previous call do not show in this
     * one's status.
     */
    public void resetErr() {
	Status.clearError();
	if (script != null)
	    script.resetErr();
    }
    /**
     * Rebuilds the lock path used by process from the working directory and user id; nothing
     * happens when the file is already gone.
     */
    public void deleteLockFile(){
        
        String lockfileName = p.getWorkingDir() + File.separator + p.getUserId()+".lock";
        File lockfile = new File(lockfileName);
        if (lockfile.exists()){
                  Trace.write("MHAccess: In deleting lock file ");
            	  if (!lockfile.delete()){
                      Trace.write("MHAccess: Failed to remove user lock file.");
                  }
            	  else{
                      Trace.write("MHAccess: Removed user lock file.");
                  }
        } 
    }

    /**
     * Acts on what the server reported at login: 0 starts a software update, immediately when
     * vcsUpdateNow is true; 1 and 2 are only traced. Exceptions are traced and swallowed, so a
     * failed update does not change the run's exit code.
     */
    public void handleMhubInfo(boolean vcsUpdateNow){
	Trace.write("MHAccess : Checking any Special Info from M-Hub");
	try{
            switch(ServerInfo.infoFromMhub()){
		case 0:
    	        Trace.write("MHAccess : Received the Software update info From M-Hub");
                updateSoftware(vcsUpdateNow);
		break;
		case 1:
                Trace.write("MHAccess : Received the Special info From M-Hub");
                break;
                case 2:
                Trace.write("MHAccess : No special info From M-Hub");
                break;
                default:
		break;
            }
	}catch(Exception e){
            Trace.write("Exception caught while processing M-Hub info :"+ e.getMessage());
        }
     }

     /**
      * Returns 2 unless information was requested: if a login already asked for it, the server's
      * answer is read; if manual is set, a full initUser login is run to ask for it, leaving that
      * session open.
      */
     public int checkServerInfo(String ProfilePath, boolean manual) {
	  int server_info=2 ;
          if(ServerInfo.isInfoRequested()) {
             System.out.println("MHACCESS.checkServerInfo: isInfoRequested is true");
             server_info = ServerInfo.infoFromMhub();
          }else if(manual) {
             System.out.println("MHACCESS.checkServerInfo: isInfoRequested is false");
	     ServerInfo.setInfoRequested(true);
	     initUser(ProfilePath);
	     server_info = ServerInfo.infoFromMhub();
	  }
	  return server_info;
     }



      /**
       * Needs the home path, loading the ini when it is missing. With vcsUpdateNow false the
       * server message goes to updateVCSpro, otherwise to update; failures are printed and traced
       * only.
       */
      public void updateSoftware(boolean vcsUpdateNow){
          System.out.println("MHX updateSotfware is called");          
	  try{		
	     if(mhxHomepath == null){
		loadMhxIni();
		if(mhxHomepath == null){
                    System.out.println("MHAccess : Failed to get the MHX_HOME PATH");
		    Trace.write("MHAccess : Failed to get the MHX_HOME PATH");
		    return;
		}
	     }
	     VCSIntegrator vcsint = new VCSIntegrator(mhxHomepath, p);		
	     if(vcsUpdateNow == false){		
                vcsint.updateVCSpro(getServerMessage());
		Trace.write("MHAccess : Autoupdate not set, VCS NOT trigered."+ getServerMessage());
                System.out.println("MHAccess : Autoupdate not set, VCS NOT trigered."+ getServerMessage());
             }else {		     
                vcsint.update(getServerMessage());
                Trace.write("MHAccess : Triggered the VCSIntegrator Successfully to update."+ getServerMessage());
                System.out.println("MHAccess : Triggered the VCSIntegrator Successfully to update."+ getServerMessage());
             }
	  }catch(Exception e){
             System.out.println("MHX failed to call vcs client.");
             Trace.write("Error while attempting to call VCS client ..."+ e.getMessage());
          }
     }


     public String getServerMessage(){
        return ServerInfo.getInfoString();
     }

     /**
      * Loads a new profile when a path is given, otherwise uses the current one, which may still
      * be null; any exception is traced and ignored.
      */
     public void  rollbackSoftware(String rollbackDir, String profilePath){
	  try{           
	      if(profilePath != null){               
	      	p = new Profile(profilePath);
	      }
	      if(mhxHomepath == null){
		loadMhxIni();
		if(mhxHomepath == null){
                    Trace.write("MHAccess : Failed to get the MHX_HOME PATH");
		    return;
		}
	      }          	
	      VCSIntegrator vcsint = new VCSIntegrator(mhxHomepath, p);
          vcsint.rollback();	          
	      Trace.write("MHAccess : Triggered the VCS Client Successfully to do Rollback....");		
	   }catch(Exception e){             
		Trace.write("Error while calling VCS client to do Rollback ...."+ e.getMessage());  
	 }
     }
     		         
     /**
      * Compares LastVerifiedDate in the ini with today's yyyyMMdd text: equal returns false;
      * otherwise today is stored and the ini saved before returning true, so the check succeeds at
      * most once per day for a given ini file.
      */
     public boolean requiredtoLookforUpdates() throws MhxException{
         
         Date date = new Date();
         if(mhxini_prop == null){
          loadMhxIni();
         }
	 String verifiedDate =mhxini_prop.getProperty("LastVerifiedDate");
         Trace.write("MHAccess: Last Verified Date for Updates :"+verifiedDate);
         SimpleDateFormat vdformatter = new SimpleDateFormat ("yyyyMMdd");
         String currentDate = vdformatter.format(date);
         
	 if(verifiedDate != null && verifiedDate.equals(currentDate)){
             return false;
         }
         else
         {
             mhxini_prop.setProperty("LastVerifiedDate",currentDate);
             saveMhxIni();
	     return true;                    
	 }	
					
	
     }
     
     /**
      * Deletion failures are only traced, so every listed file is attempted.
      */
     public void delFiles(List fnames) {		
	
	for (int i=0; i<fnames.size();i++) {
	    String tf = (String)fnames.get(i);

	    File f = new File(tf);
	    if (!f.delete())
		Trace.write("MHAccess: Failed to delete the file :" + tf);
	    else
		Trace.write("MHAccess: deleted temp file: " + tf);
	}
    }     

    public String getMhxHomepath() {
        return mhxHomepath;
    }    

    public Properties getMhxIni_prop() {
        return mhxini_prop;
    }



  /**
   * Built by init or rollbackSoftware; most methods read it, so init must succeed first.
   */
  private Profile p = null;

  /**
   * init sets at most one of these when auto-connect is on, chosen by the verbose flag; errExit
   * disconnects it.
   */
  private RasConnectN rasConnN = null;
  private RasConnectJ rasConnJ = null;

  /**
   * Created by process, initUser or changePwd; failure paths check it for null because errors can
   * occur before it exists.
   */
  private Script script;
  /**
   * The command in progress; login, logout and every API wrapper replace it, and processCmd sends
   * whatever this field holds.
   */
  private Cmd cmd;

  /**
   * Built lazily by initTransporter; initParams leaves it null.
   */
  private Transporter transporter = null;

  /**
   * Trace file name used when the profile gives no log path.
   */
  private static String MHX_TRACE="mhx_trace";

  /**
   * Created anew by each loginMsg; supplies the connection, cookies and session id used by later
   * commands.
   */
  private MhubConnector mhubConnector = null;
  /**
   * Key file path from initTransporter, passed as the password to each upload.
   */
  private String FSPwdfile = null;
  /**
   * Recovery record created in process and null on API paths, so code outside process checks for
   * null or API mode before using it.
   */
  private Recover recObj = null;
  /**
   * Static: System.out as it was before redirectToNull, shared by every instance and restored by
   * resetOutStream.
   */
  private static PrintStream outStream=null;
  private static String MHXOUT = null;

  /**
   * Result of the last dial-up connect call in init.
   */
  private boolean conResult = false;
  /**
   * Loaded lazily from mhx.ini and written back only by saveMhxIni.
   */
  private Properties mhxini_prop = null;
  private boolean loggedOn = false;
  private boolean initCalled = false;
  /**
   * Value and key put into a response map when Retrieve, List or Delete finds an empty mailbox.
   */
  public final static String NO_MSG_ERROR = "Mailbox is empty";
  public final static String MAILBOX_MSG = "MailboxMsg";
  /**
   * Fallback file-server user id for uploads.
   */
  private final String DEF_FSUSER = "mhbsdt01";
  /**
   * Error code that marks a lost session: it stops the main loop and triggers update retries.
   */
  private final String NO_SESSION = "1896";
  /**
   * Successful update responses counted across retrieve cycles; it is not reset per command, so
   * the count carries over.
   */
  private int no_ret_resp = 0;
  /**
   * Split-file counter restored from the recovery record, saved there each retrieve cycle and
   * reset per retrieve command.
   */
  private int filecnt = 0;

  /** Password length supported by server */
  private final int PASSWORD_LENGTH = 64;

  /**
   * Local files produced by the latest validateSubmitFile.
   */
  private List fnames = null;
  /**
   * Millisecond timestamps from which errExit reports elapsed seconds.
   */
  private long start_t;
  private long end_t;
  /**
   * Retrieve cycle number, 1 on the first cycle of a command.
   */
  private int retr_cycle = 0;
  /**
   * Home folder from the bundle, the String constructor or loadMhxIni; used for the DATA folder
   * and software updates.
   */
  private String mhxHomepath=null;
  /**
   * Session id of the last login, attached to Retrieve commands.
   */
  private String loginSessionId = null;
  /**
   * Stream to the temporary out file, opened by redirectOutStream and closed by resetOutStream.
   */
  private OutputStream mhxoutStream=null;
  /**
   * Set whenever the script is closed, so endSession closes it at most once.
   */
  private boolean scriptClosed = false;
  /**
   * Number of split-submit messages to skip on the next submit, set by recoverProcess and cleared
   * when used.
   */
  private int skipMsgcnt	= 0;
}
