/*
 * Runs server sessions for a command script or for single API calls. init builds a Profile from
 * the arguments, points standard output at a file or the null device, sets up Trace, Console and
 * Status, and can dial up first. login then sends a Login command through a new MhubConnector.
 * After that, Submit, Retrieve, List, Delete and other commands are built as Cmd objects, run by
 * processCmd, and their replies are written through Script. Files move through a Transporter class
 * loaded by name from the profile, and a Recover object keeps progress so an interrupted script
 * run can resume. The shared fields p, script, cmd, mhubConnector, transporter and loggedOn mean
 * init must run before login, and login before any command.
 */
package com.sydatro.mhx.util;

import com.sydatro.base.Response;
import com.sydatro.thb.util.EdiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * One instance holds one session: the public API methods all write the shared cmd field and read
 * script, p and mhubConnector, so calls on one instance must run one after another. Standard
 * output is swapped by redirectToNull or redirectOutStream and put back by resetOutStream, and
 * most API methods do both around their work.
 */
public class MHAccessUnix
{
	// Constructors
	public MHAccessUnix(String scriptFilename)
	{
	}

	/**
	 * Leaves every field at its declared default. process, initUser and changePwd all call init,
	 * which does the real setup.
	 */
	public MHAccessUnix()
	{
	}
	
	/*
		errExit:
		Logs the message, disconnects an active dial-up connection and closes trace and console
		@param s - error messages seperated by '\n' character to print to console
	*/
	public void errExit( String s )
	{
		// Elapsed time uses whole-second integer division, so 2999 ms is logged as 2 sec; start_t
		// is set in init.
		end_t = System.currentTimeMillis();
		Trace.write( "MHAccess: Time elapsed: " + ( end_t - start_t ) / 1000 + " sec(s)." );
		Trace.write( s );
		Console.append( s );

		// init creates at most one of the two dial-up objects (rasConnN when verbose, otherwise
		// rasConnJ), so at most one branch below runs.
		if ( rasConnN != null || rasConnJ != null )
		{
			boolean dconResult = false;
			Console.append( I18NTemplate.getString("consolemsg5") );
			Trace.write( "MHAccess: Disconnecting the dial-up.." );
			if ( rasConnN != null )
			{
				dconResult = rasConnN.disconnect();
				if ( dconResult )
				{
					Console.append( I18NTemplate.getString("consolemsg6") );
					Trace.write( "MHAccess: Disconnected" );
				}
				else
				{
					Console.append( I18NTemplate.getString("consolemsg7") );
					Trace.write( "MHAccess: Failed to disconnect" );
				}
			}
			else if ( rasConnJ != null )
			{
				dconResult = rasConnJ.disconnect();
				if ( dconResult )
				{
					Console.append( I18NTemplate.getString("consolemsg6") );
					Trace.write( "MHAccess: Disconnected" );
				}
				else
				{
					Console.append( I18NTemplate.getString("consolemsg7") );
					Trace.write( "MHAccess: Failed to disconnect" );
				}
			}
		}
		try{
			// Waits 2.5 seconds before closing. An interrupt is swallowed so that Trace and
			// Console are still closed.
			Thread.sleep(2500);
		}catch(InterruptedException ie) {}
		// Closed last, so every message written above reaches the trace and the console first.
		Trace.close();
		Console.close();
	}

	/*
		main method:
		Executes the given script and exits the VM
		@param args[0]- name of the script file 
	*/
	public static void main( String[] args )
	{
		// Output goes to the null device before anything else runs; if that fails, the method
		// returns before any script work and without calling System.exit.
		MHAccessUnix mhx=new MHAccessUnix();
		if ( ! mhx.redirectToNull()){
			return;
		}
		// process returns false on any init, login or command exception; its own catch blocks have
		// already written the error to the script response.
		boolean result = mhx.process( args );
		String s = null;

		if ( result )
			s = "Successful execution of script";
		else
			s = "Failed in execution of script";
		// false means updateSoftware, if the server reported update info, records the info through
		// updateVCSpro and does not start the update.
		mhx.handleMhubInfo( false );

		// endSession logs out if process left the session open, closes the script if it is still
		// open, then calls errExit, which closes the trace and console.
		mhx.endSession( s );

		// The exit status is 1 on both paths; the outcome shows only in the trace, the console
		// text and the script response.
		System.exit( 1 );
	}

	/**
	 * Runs a whole script: init, a recovery decision, Script creation, login from profile data, an
	 * optional replay of an interrupted command, then one command per script line until none
	 * remain or the server session is lost, and finally logout and script close. Returns false on
	 * failure of init or login, or when an exception is caught; a command that merely fails does
	 * not change the result.
	 */
	public boolean process( String args[] )
	{
		try
		{
			// No Script exists yet when init fails, so the error goes to Status and to updateMvs
			// and not to a response file.
			if ( init( args ) == false )
			{
				Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
                Status.updateMvs(p, Status.getErrorCode(), Status.getErrorMsg());
				return false;
			}

			Trace.write( "MHAccess: In process()" );
			// "false" marks script mode. initUser and changePwd set "true", and submitMsg reads
			// p.isAPI() to decide whether to save per-interchange progress in recObj.
			p.setAPI( "false" );
			boolean recFlag = p.getRecovery();
			boolean recovering = false;
			boolean recResult = true;
			Trace.write( "MHAccess: recFlag:" + recFlag );
			Trace.write( "MHAccess: recovering:" + recovering );
			Trace.write( "MHAccess: recResult:" + recResult );

			// Created even when recovery is off, so that the else branch below can delete a
			// session file left by an earlier run.
			recObj = new Recover( p );

			// Check for Recovery requirement
			if ( recFlag )
			{
				// When no recovery is due but the script differs from the one on record, the run
				// continues only if the user confirms; a refusal throws error 49 and the catch
				// below ends the run.
				recovering = recObj.shouldRecover();
				Trace.write( "MHAccess: recFlag is on. Recover obj created" );
				Trace.write( "MHAccess: recovering is:" + recovering );
				if ( !recovering )
				{
					// Reached only when recovery is on and no interrupted run is pending.
					if ( recObj.isScriptChanged() )
					{
						if ( Console.getUserConfirmation( I18NTemplate.getString("message68"), I18NTemplate.getString("message69") ) )
						{
							Trace.write( "MHAccess: Script file was chnaged. User Confirmed to proceed" );
						}
						else
						{
							throw new MhxException( 49, "Script file was changed. Can't do recovery" );
						}

					}
				}
			}
			else
			{
				// Flag not on, then deleting sessionid file (if exists)
				recObj.delete();
			}

			// Create a Script object
			script = new Script( p, recObj );
			Trace.write( "MHAccess: script obj created" );

			Trace.write( "MHAccess: recovering:" + recovering );

			// Logging on from profile data
			Trace.write( "MHAccess: Logging on from profile data" );

			// login writes its own error to the script and closes it on failure, so only Status is
			// updated here.
			if ( !login() )
			{
				Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
				return false;
			}
			loggedOn = true;
			Status.update( 0 );
			int commandNo = 1;
			// The server session id is saved in recObj so that a later run can resume this
			// session's progress.
			loginSessionId = mhubConnector.getSessionId();
			if ( recFlag )
			{
				Trace.write( "MHAccess: sessionid:" + loginSessionId );
				recObj.setSessId( loginSessionId );

				// recoverProcess replays the command saved in the session file. Whatever it
				// returns, the recover flag is cleared, so the replay happens once per run.
				if ( recovering )
				{
					// Get the command to restart from
					cmd = recObj.getRecoverCmd( script );
					// recResult false means the replay did not finish; the loop below then re-runs
					// the current script command before reading any new line.
					recResult = recoverProcess();
					Trace.write( "MHAccess: Recovery result:" + recResult );
					recObj.setRecover( false );
					recovering = false;
				}
			}

			// Processing all commands in sequence
			Trace.write( "MHAccess: recResult:" + recResult );
			// If the recover commands have executed successfully,
			// then the original cmd should not be printed in script response
			if ( ! recResult )
			{
				// The command from the interrupted position is re-run as the first loop pass;
				// because the replay already wrote its line, that pass does not write it again.
				cmd = recObj.getCurrentScrCmd();
			}
			else
			{
				Trace.write( "MHAccess: No script current cmd is taken" );
			}
			while ( ( ! recResult || ( cmd = script.getNextCmd() ) != null ) )
			{
				Trace.write( "MHAccess: recResult:" + recResult );
				// Writing the command line is skipped only for the re-run pass, which avoids a
				// duplicate line in the response file.
				if ( ! recResult )
				{
					Trace.write( "MHAccess: Not printing cmds" );
					recResult = true;
				}
				else
				{
					Trace.write( "MHAccess: Printing cmds" );
					script.writeCmd();
				}

				if ( recFlag && ! recovering )
				{
					recObj.incCmdNo();
					recObj.update( cmd.getCommandStr() );
				}

				// commandNo starts at 1 for the login and is used only in trace output.
				commandNo++;
				Trace.write( "MHAccess: commandNo:" + commandNo );
				String command = cmd.getCommandStr();
				boolean cmd_resp = false;
				// Depending on the Command identifier invoke appropriate
				// methods

				if ( command.equals( "Login" ) )
				{
					// The profile login has already run, so a Login line in the script is skipped
					// and its result stays false.
					Trace.write( "MHAccess: Command is login" );
					Trace.write( "MHAccess: Skipping this cmd line ..." );
				}
				else
					if ( command.equals( "Submit" ) )
					{
						Trace.write( "MHAccess: Command is submit" );
						cmd_resp = submitMsg();
					}
					else
						if ( command.equals( "Retrieve" ) )
						{
							cmd_resp = retrieveMsg();
						}
						else
							if ( command.equals( "List" ) )
							{
								cmd_resp = listMsg();
							}
							else
								if ( command.equals( "Delete" ) )
								{
									cmd_resp = deleteMsg();
								}
								else
								{
									Trace.write( "MHAccess: Unkown commamnd" );
								}
				
				// Status is reset after every command, even a failed one; the failure details are
				// read again from the server response below.
				Status.update( 0 );
				// After a failed command, the response lines are scanned. The first line with
				// requestStatus -1 decides: its error code equal to NO_SESSION stops the whole
				// loop; any other code lets the next script command run.
				if ( ! cmd_resp )
				{
					// Stop processing when the server session has expired
					ServerResponse sr= new ServerResponse(p);
					// getResponse loads the server reply that the failed command left in the
					// temporary response file.
					sr.getResponse();
					ServerResponseLine srl;
					while( sr.hasNext() ){
						srl = sr.next();
						String req_status = srl.getRequestStatus();
						if (req_status.equals("-1")){
							String err_cd = srl.getErrorCode();
							// Marks the session lost, so the loop breaks and the logout below is
							// skipped.
							if (err_cd.equals(NO_SESSION)) loggedOn = false;
							break;
						}
					}
					if (loggedOn == false ) break;
	
				}

			}

			// script has no more commands. Logout from MhubServer
			if ( loggedOn )
			{
				// logout writes a Logout line and its response to the script before the script is
				// closed.
				logout();
			}
			else
			{
				Trace.write( "MHAccess: Already logged out" );
			}
			// scriptClosed stops endSession and the catch blocks from closing the script a second
			// time.
			script.close();
			  scriptClosed = true;

			// The session file is deleted only after the loop ends without an exception, so a run
			// that throws keeps the file for the next recovery.
			if ( recFlag )
			{
				// The program completed execution without interruption
				// Deleting sessionId file (if exists)
				recObj.delete();
				Trace.write( "MHAccess: Execution of script completed. Deleted the sessionId file" );
			}

			// Success in process
			Console.append( I18NTemplate.getString("consolemsg4") );
			Trace.write( "MHAccess: No more commands in script. leaving.." );
		}
		catch ( MhxException me )
		{
			// Error 49, login or command failures, transfer failures and file errors all reach
			// this catch. loggedOn may still be true here, so main's endSession will log out.
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			Trace.write( "MHAccess: errCode:" + Status.getErrorCode() );
			Trace.write( "MHAccess: errMsg:" + Status.getErrorMsg() );

			// notify the error client

			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			// With a script, the error goes into the response file; without one, it goes to
			// updateMvs instead.
			if ( script != null )
			{
				script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			}
            else
            {
                Status.updateMvs( p, Status.getErrorCode(), Status.getErrorMsg() );
            }
			if ( script != null )
			{
				script.close();
				  scriptClosed = true;
			}
			return false;
		}
		catch ( Exception other )
		{
			// Other exceptions, for example a number format error in a message count, get the same
			// handling except that no updateMvs call is made.
			Trace.write( "MHAccess: " + other.getMessage() );
			Console.append( other.getMessage() );

			// notify the error client
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			if ( script != null )
			{
				script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			}
			if ( script != null )
			{
				script.close();
				  scriptClosed = true;
			}
			return false;
		}
		return true;
	}

	/*
		recoverProcess:
		Invokes appropriate methods depending on the command in the script line and the command in session id file
		Prints response in the response file
		@return true : for successful execution of all commands in script
		false : in case of errors
	*/
	public boolean recoverProcess() throws MhxException
	{
		// Replays the command saved in the session file (cmd, set by getRecoverCmd). If that fails
		// once, it switches to the current script command. For retrieve-type commands it
		// downloads, updates the session and may loop for more; for send-type commands it works
		// out where a resent batch should restart.
		Trace.write( "MHAccess: In recoverProcess():" );
		Trace.write( "MHAccess: " + cmd.toString() );
		String command = cmd.getCommandStr();
		// String.valueOf of an int is never null, so the flag below becomes true and ino_of_msg is
		// the message count stored in recObj.
		String no_of_msg = String.valueOf( recObj.getNoOfMsg() );
		boolean no_of_msg_flag = false;
		int ino_of_msg = 0;
		if ( no_of_msg != null )
		{
			ino_of_msg = Integer.parseInt( no_of_msg );
			no_of_msg_flag = true;
		}
		Trace.write( "MHAccess: no_of_msg_flag:" + no_of_msg_flag );
		boolean rec_cmd = true;
		boolean recover_result = true;
		// The loop repeats while recover_result is false, which happens after a switch to a
		// Retrieve command, or for retrieve-type commands while the count of OK update lines
		// (no_ret_resp) has reached ino_of_msg. Example: ino_of_msg 5 and five OK lines give one
		// more pass; three OK lines end the method with true.
		do
		{
			// retr_cycle is a field and keeps counting from its current value; it is not reset
			// here.
			retr_cycle++;
			recover_result = true;
			// From the second pass on, the saved progress (file count, message count and zip name
			// if any) is refreshed before the command runs again.
			if ( retr_cycle >= 2 )
			{
				if ( recObj.hasZip() )
				{
					recObj.update( cmd.getCommandStr(), filecnt, no_of_msg, recObj.getZipfile() );
				}
				else
				{
					recObj.update( cmd.getCommandStr(), filecnt, no_of_msg );
				}
			}
			// processing cmd
			if ( ! processCmd() )
			{
				// A first failure switches cmd to the current script command; a second failure
				// returns false.
				Trace.write( "MHAccess: recoverProcess(): processCmd() result is false" );
				recover_result = false;
				// rec_cmd is true only until the first switch, so the switch happens at most once
				// per call.
				if ( rec_cmd )
				{
					// With split=Y, the file counter is restored from the session file so new
					// local file names continue the earlier numbering.
					cmd = recObj.getCurrentScrCmd();
					if ( cmd.toString().indexOf( "split=Y" ) != -1 )
					{
						filecnt = recObj.getFileCnt();
					}
					rec_cmd = false;
				}
				else
				{
					return false;
				}
				// For a Retrieve, continue goes straight to the loop test; recover_result is false
				// there, so the switched command runs on the next pass.
				if ( cmd.toString().indexOf( "Command=Retrieve" ) != -1 )
				{
					continue;
				}
			}

			String s = null;
			try
			{
				// Only the first line of the temporary server response is read; it decides which
				// branch runs below.
				BufferedReader isr = new BufferedReader( new
				FileReader( p.getTMPServerRespPath() ) );
				s = isr.readLine().trim();
				isr.close();
			}
			catch ( IOException e )
			{
				Trace.write( "MHAccess: " + e.getMessage() );
				throw new MhxException( 14, "file:" + p.getTMPServerRespPath() );
			}

			// requestStatus=0 means the command succeeded. Retrieve-type commands then download
			// and update; send-type commands may ask for a partial resend.
			if ( s.indexOf( "requestStatus=0" ) != -1 )
			{
				Trace.write( "MHAccess: requestStatus=0" );
				// A command counts as retrieve-type when its text holds req_type=R or
				// Command=Retrieve.
				if ( cmd.toString().indexOf( "req_type=R" ) != -1 || cmd.toString().indexOf( "Command=Retrieve" ) != -1 )
				{
					Trace.write( "MHAccess: req_type=R or Command=Retrieve" );
					// The transporter is built only on first need; initParams clears it after
					// login.
					if ( transporter == null )
					{
						FSPwdfile = initTransporter( mhubConnector );
					}

					String retrieveFile = null;
					// Same one-time switch to the script command as above, made here when the
					// replayed command succeeded.
					if ( rec_cmd )
					{
						cmd = recObj.getCurrentScrCmd();
						if ( cmd.getSplit().equals( "Y" ) )
						{
							filecnt = recObj.getFileCnt();
						}
						rec_cmd = false;
					}
					// Only the first pass counts as the primary retrieve cycle for the download
					// helper.
					boolean isPrimaryRetrieveCycle = retr_cycle < 2;
					// Downloads the files named in the response and returns the retrieve session
					// id, which updateSession needs.
					String session_id = new FileTransferHelper().downloadFiles( p.getTMPServerRespPath(), transporter,
					cmd, recObj, p, script, isPrimaryRetrieveCycle );
					int tryCount = 0;
					// updateSession returns true without contacting the server when the command
					// has no destroy flag.
					boolean update_res = updateSession( session_id, mhubConnector );
					if ( ! update_res )
					{
						Trace.write( "MHAccess: update cmd execution is failure" );
						return false;
					}

					Trace.write( "MHAccess: update cmd execution is OK" );
					ServerResponse sr_u = new ServerResponse( p );
					sr_u.getResponse();
					ServerResponseLine sr_ul;
					String req_sta = null;
					String err_cd = null;
					String err_msg = null;
					int ctr = 0;
					// ctr counts response lines. A non-zero status with the NO_SESSION code is
					// retried while tryCount stays below 3; any other non-zero status returns
					// false. Each OK line adds one to no_ret_resp, which drives the loop test.
					while ( sr_u.hasNext() )
					{
						sr_ul = sr_u.next();
						req_sta = sr_ul.getRequestStatus();
						ctr++;
						if ( ! req_sta.equals( "0" ) )
						{
							Trace.write( "req_sta:\t" + req_sta );
							err_cd = sr_ul.getErrorCode();
							Trace.write( "err_code:\t" + err_cd );
							err_msg = sr_ul.getErrorMsg();
							Trace.write( "err_msg:\t" + err_msg );
							// Example: NO_SESSION three times gives tryCount 1 and 2 (retry), then
							// 3, which falls through to return false.
							if ( err_cd.equals( NO_SESSION ) )
							{
								tryCount = tryCount + 1;
								// After a successful resend the response is re-read and ctr reset,
								// so continue scans the new reply from its first line.
								if ( tryCount < 3 )
								{
									Trace.write( "MHAccess: Encountered 1896 Error, So re-trying ...Try Count is: " + tryCount );
									update_res = updateSession( session_id, mhubConnector );
									if ( update_res )
									{
										sr_u = null;
										sr_u = new ServerResponse( p );
										sr_u.getResponse();
										ctr = 0;
									}
									continue;
								}
							}
							return false;
						}
						else
						{
							Trace.write( "req_sta:\t" + req_sta );
							no_ret_resp++;
						}
					}
					// A reply with no lines at all counts as failure.
					if ( ctr == 0 )
					{
						return false;
					}
				}
				else
					if ( cmd.toString().indexOf( "req_type=S" ) != -1 )
					{
						// Send-type: when fewer messages are on record than ino_of_msg, skipMsgcnt
						// gets the next index and false makes the caller resend. Example: 5
						// messages with message 2 on record gives skipMsgcnt 3, and submitMsg's
						// loop starts at index 3.
						if ( recObj.getMsgNo() < ino_of_msg )
						{
							skipMsgcnt = recObj.getMsgNo() + 1;
							return false;
						}
					}
			}
			else
				if ( s.indexOf( "requestStatus=1" ) != -1 && s.indexOf( "ErrorCode=null" ) != -1 && s.indexOf( "ErrorMsg=null" ) != -1 )
				{
                // Ignoring the error since no msg is found in req_type=R
					Trace.write( "MHAccess: No messages in mail box" );
					// Status 1 with null code and message means an empty mailbox, so the replay
					// counts as a success.
					return true;
				}
				else
				{
					// skip unprocessed messages
					if ( cmd.toString().indexOf( "req_type=S" ) != -1 )
					{

						// On a failed send-type reply, skipMsgcnt gets the recorded message number
						// itself, one lower than after success, so the resend starts one message
						// earlier.
						if ( recObj.getMsgNo() < ino_of_msg )
						{
							skipMsgcnt = recObj.getMsgNo();
						}
					}
					Trace.write( "MHAccess: requestStatus is not 0" );
					// Any other status ends recovery with false, and process then re-runs the
					// current script command.
					return false;
				}

		}
		while ( ( ! recover_result || ( no_of_msg_flag && no_ret_resp >= ino_of_msg && ( cmd.toString().indexOf( "req_type=R" ) != -1 || cmd.toString().indexOf( "Command=Retrieve" ) != -1 ) ) ) );
		return true;
	}

	/*
		loginMsg:
		Create a MhubConnector connection object and processes the Login command using processCmd method
		Initialize the input parameters for the transporter
		@return true : for successful execution
		exception : @throws - if error occured in client side
	*/
	public boolean loginMsg() throws MhxException
	{
		// Each login builds a new MhubConnector, replacing any earlier one; later commands and
		// initTransporter use it for the server connection and cookies.
		Trace.write( "MHAccess: In loginMsg()" );

		mhubConnector = new MhubConnector( p );

		// processCmd throws error 16 when the Login reply status is non-zero; it returns false
		// only when the request could not be sent.
		boolean result = processCmd();
		Trace.write( "MHAccess: Leaving loginMsg() result:" + result );

		// Reinitialising transporter parameters from the server
		Trace.write( "MHAccess: Befroe calling InitParams()" );

		// Runs even when the result is false. initParams loads file-server setup into a temporary
		// transporter and then clears the field, so the first Submit or Retrieve builds a fresh
		// one.
		initParams( mhubConnector );

		Trace.write( "MHAccess: After calling InitParams()" );

		return result;
	}

	/*
		processCmd:
		Does necesssary functionality depending on the command in the cmd line and writes the response in response file
		@return true : for successful execution of the command
		false : in case of errors
	*/
	public boolean processCmd() throws MhxException
	{
		// doProcess sends the command over the connector. writeResponse records the reply, using
		// retr_cycle, and returns its requestStatus, which this method maps to a result.
		if ( cmd.doProcess( mhubConnector ) )
		{
			Console.append( cmd.getCommandStr() + " cmd execution is OK" );
			Trace.write( "MHAccess: " + cmd.getCommandStr() + " cmd execution is OK" );
			// Mapping: 0 gives true; Login with any non-zero status throws 16; 10 gives true for
			// ValidateSender and becomes -1 for other commands; -1 gives false for Recover and
			// Validate, true for Logout, and throws 16 for the rest. Other values such as 1 give
			// true, so an empty-mailbox Retrieve is not an error.
			int reqStatus = script.writeResponse( retr_cycle );
			if ( reqStatus != 0 )
			{
				Trace.write( "MHAccess: requestStatus is not zero" );
				if ( cmd.getCommandStr().equals( "Login" ) )
				{
					Trace.write( "MHAccess: Login cmd failed" );
					throw new MhxException( 16, "command is:" + cmd.getI18NCommandStr() );
				}
				else
					if ( reqStatus == 10 && cmd.getCommandStr().equals( "ValidateSender" ) )
					{
						// Status 10 is a success result only for ValidateSender.
						Trace.write( "MHAccess: ValidateSender may be true:" );
						return true;
					}
					else if ( reqStatus == 10 && ! cmd.getCommandStr().equals( "ValidateSender" ) ){
						Trace.write( "MHAccess: Set reqStatus to -1" );
						reqStatus = -1;
					}
					// Reached after the status 10 rewrite, so a 10 on other commands takes the -1
					// branches below.
					if ( reqStatus == -1 && cmd.getCommandStr().equals( "Recover" ) )
					{
						Trace.write( "MHAccess: Recover cmd failed:" );
						return false;
					}
					else
						if ( reqStatus == -1 && cmd.getCommandStr().equals( "Validate" ) )
						{
							Trace.write( "MHAccess: cmd failed:" + cmd.getCommandStr() );
							Trace.write( "MHAccess: This result should be construed as false not as error" );
							return false;
						}
						else
							if ( reqStatus == -1 && cmd.getCommandStr().equals( "Logout" ) )
							{
								Trace.write( "MHAccess: " + cmd.getCommandStr() + " cmd or previous cmd has failed" );
								Trace.write( "MHAccess: This result should not be construed as error" );
								return true;
							}
						else
							if ( reqStatus == -1 && ! cmd.getCommandStr().equals( "Login" ) )
							{
								Trace.write( "MHAccess: cmd failed:" + cmd.getCommandStr() );
								throw new MhxException( 16, "command is:" + cmd.getCommandStr() );
							}
			}
			// Also reached for statuses other than 0, 10 and -1.
			return true;
		}
		else
		{
			// doProcess failed, so the command may not have reached the server; Status keeps the
			// code and message it already holds.
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			Trace.write( "MHAccess: Failed in connecting to server" );
			return false;
		}
	}

	/*
		initUser:
		Creates a new instance of profile; valids password; logsins to the server
		Sets loggin boolen on and other variable values
		@param  scriptFileName - name of the profile/script file (with complete path)
		@return true : for successful initialisation
		false : in case of errors
	*/
	public boolean initUser( String scriptFileName )
	{
	
		// Opens an API session: sets up the profile, creates a Script with no Recover object, logs
		// in and keeps the session open for later API calls. Returns false on any failure, after
		// restoring stdout where the step allows.
		initCalled = true;
		// redirectToNull stores the original stdout; init's redirectOutStream then returns at
		// once, because a stream is already stored, so stdout stays on the null device while init
		// runs.
		if ( ! redirectToNull()){
			return false;
		}
		
		// Clears error state left by an earlier call on this instance.
		resetErr();
		String args[] = new String[1];
		args[0] = scriptFileName;

		// init reads the profile named by the single argument; on failure Status carries init's
		// error.
		if ( init( args ) == false )
		{
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			resetOutStream();
			return false;
		}

		try
		{
			p.setAPI( "true" );

			// API mode passes no Recover object, so nothing is saved for recovery.
			script = new Script( p, null );
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			if ( script != null ) script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			if ( script != null ) script.close();
			  scriptClosed = true;
			resetOutStream();
			return false;
		}

		// On failure login has already written the error and closed the script.
		if ( login() == false )
		{
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			resetOutStream();
			return false;
		}
		loggedOn = true;
		Status.update( 0 );
		// Drops the Login reply from the response buffer, so the first API response holds only its
		// own command.
		script.resetResponse();
		// Restores the stdout saved by redirectToNull and closes the null-device stream.
		resetOutStream();
		try
		{
			// The session id is passed on to later Retrieve commands; failing to read it ends the
			// session setup with false.
			loginSessionId = mhubConnector.getSessionId();
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			Trace.write( "MHAccess: errCode:" + Status.getErrorCode() );
			Trace.write( "MHAccess: errMsg:" + Status.getErrorMsg() );

			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			if ( script != null )
			{
				script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			}
			else
			{
				Status.updateMvs( p, Status.getErrorCode(), Status.getErrorMsg() );
			}

			if ( script != null )
			{
				script.close();
				scriptClosed = true;
			}
			return false;
		}
		return true;
	}

	/*
		init:
		Creates the profile, redirects output, sets up trace, console and status,
		and dials up when auto-connect is on
	*/
	public boolean init( String s[] )
	{
		try
		{
			// Builds the profile from the arguments. Trace is not set up yet, so a failure is
			// printed to both stdout and stderr.
			p = new Profile( s );
		}
		catch ( MhxException e ){
			System.out.println("MHAccess:out:" + e.toString());
			System.err.println("MHAccess:Error:" + e.toString());
			return false;
		}

		// Points stdout at the profile's output file in append mode, unless a stream was already
		// redirected.
		if ( ! redirectOutStream()){
			return false;
		}
			
		// Tracing goes to the profile's log path when one is set, or to the default name held in
		// MHX_TRACE.
		if ( p.isTraceOn() )
		{
			if ( p.getLogPath() != null )
			{
				Trace.setTrace( p.getLogPath() );
			}
			else
			{
				Trace.setTrace( MHX_TRACE );
			}
		}
		Trace.write( "MHAccess: " + getVersion() );
		Trace.write( "MHAccess: " + new Date() );
						
		// Used to measure execution time of script
		start_t = System.currentTimeMillis();
		// The original profile path is traced, except for the one script type that uses the
		// current profile path; a missing original path also falls back to the current one.
		String ppath = p.getOrgProfilePath();
		if ( p.getScriptType().equals( "EDIAccess/MVS:TCPIP" ) )
		{
			ppath = null;
		}
		if ( ppath == null )
		{
			ppath = p.getProfilePath();
		}

		Trace.write( "MHAccess: Active Profile: " + ppath );

		// Initialize Console
		if ( p.getVerbose() )
		{
		}
		// Console verbosity follows the profile and is set before the first console message.
		Console.init( p.getVerbose() );
		Console.setUnixConsole( unixout );
		Console.append(I18NTemplate.getString("consolemsg8"));

		// Pass path to Status object
		if ( p.getStatusPath() != null )
		{
			// Only the "MHAccess" script type writes status to the profile's own path; other types
			// use the temporary status path. Neither is set when the profile has no status path.
			if ( p.getScriptType().equals( "MHAccess" ) )
			{
				Trace.write( "MHAccess: Status path set" );
				Status.setPath( p.getStatusPath() );
			}
			else
			{
				Status.setPath( p.getTMPMhxStatusPath() );
			}
			Trace.write( "MHAccess: Status path set" );
		}
		
		// Check for auto dial-up
		if ( p.getAutoConnect() )
		{
			// Reads the dialer type and target from the ini file, then dials with rasConnN in
			// verbose mode or with rasConnJ otherwise; any failure makes init return false.
			Console.append(I18NTemplate.getString("consolemsg9"));
			Trace.write( "MHAccess: Connecting through Dial-up.." );
			try
			{
				// Read RAS connection data
				String conData[] = getConnectionData();

				// Both branches run the same steps; only the dialer class differs.
				if ( p.getVerbose() )
				{
					rasConnN = new RasConnectN();
					if ( conData[0].equals( "RAS" ) )
					{
						// Handle error for password longer than 64 chars
						if ( p.getPassword().length() > PASSWORD_LENGTH )
						{
							// The dial-up password limit is PASSWORD_LENGTH (64) characters,
							// checked before any dialing.
							MhxException e = new MhxException(48, "max size:" + PASSWORD_LENGTH );
							Console.append( e.getMessage() );
							throw e;
						}
						Console.append(I18NTemplate.getString("consolemsg10"));
						Trace.write( "MHAccess: Connecting to RAS server" );
						// RAS dialing sends the user id and password as bytes in the platform
						// default charset, together with the telephone number.
						conResult = rasConnN.connect( p.getUserId().getBytes(), p.getPassword().getBytes(), conData[1] );
					}
					else
					{
						Console.append(I18NTemplate.getString("consolemsg11"));
						Trace.write( "MHAccess: Connecting to ISP server" );
						conResult = rasConnN.connect( conData[1] );
					}

					// The dialer's own error code and text become the exception code and message.
					if ( ! conResult )
					{
						Console.append(I18NTemplate.getString("consolemsg13"));
						Trace.write( "MHAccess: Dial-up connection failed" );
						int errno_dial = rasConnN.getErrorCode();
						String err_dial = rasConnN.getErrorString();
						Console.append(I18NTemplate.getString("consolemsg17") + err_dial );
						Trace.write( "MHAccess: Reason is:" + err_dial );
						Trace.write( "MHAccess: Reason code:" + errno_dial );
						throw new MhxException( errno_dial, err_dial );
					}
					else
					{
						Console.append(I18NTemplate.getString("consolemsg12"));
						Trace.write( "MHAccess: Dial-up connection successful" );
					}
				}
				else
				{
					// Non-verbose mode uses the other dialer class with the same steps.
					rasConnJ = new RasConnectJ();
					if ( conData[0].equals( "RAS" ) )
					{
						// Handle error for password longer than 64 chars
						if ( p.getPassword().length() > PASSWORD_LENGTH )
						{
							MhxException e = new MhxException(48,"max size:" + PASSWORD_LENGTH );
							Console.append( e.getMessage() );
							throw e;
						}
						Console.append(I18NTemplate.getString("consolemsg10"));
						Trace.write( "MHAccess: Connecting to RAS server" );
						conResult = rasConnJ.connect( p.getUserId().getBytes(), p.getPassword().getBytes(), conData[1] );
					}
					else
					{
						Console.append(I18NTemplate.getString("consolemsg11"));
						Trace.write( "MHAccess: Connecting to ISP server" );
						conResult = rasConnJ.connect( conData[1] );
					}

					if ( ! conResult )
					{
						Console.append(I18NTemplate.getString("consolemsg13"));
						Trace.write( "MHAccess: Dial-up connection failed" );
						int errno_dial = rasConnJ.getErrorCode();
						String err_dial = rasConnJ.getErrorString();
						Console.append(I18NTemplate.getString("consolemsg17") + err_dial );
						Trace.write( "MHAccess: Reason is:" + err_dial );
						Trace.write( "MHAccess: Reason code:" + errno_dial );
						throw new MhxException( errno_dial, err_dial );
					}
					else
					{
						Console.append(I18NTemplate.getString("consolemsg12"));
						Trace.write( "MHAccess: Dial-up connection successful" );
					}
				}

			}
			catch ( MhxException me )
			{
				// Status is not changed here; callers update Status with the code and message it
				// already holds.
				Trace.write( "MHAccess: " + me.toString() );
				Trace.write( "MHAccess: " + me.getTrace() );

				Trace.write( "MHAccess: errCode:" + Status.getErrorCode() );
				Trace.write( "MHAccess: errMsg:" + Status.getErrorMsg() );
				// A failed dial-up makes init fail, and no login is attempted.
				return false;
			}
		}
		Trace.write( "MHAccess: Leaving init()" );
		return true;
	}

	/*
		login:
		Creates a properties list and add commad line, userid, password and appid to it. Create a command object with the proprties list and calls loginMsg method
		@return true : for successfull execution of login command
		false : in case of errors
	*/
	public boolean login()
	{
		// Builds a Login command from the profile's user id, password, app id and optional new
		// password, writes it to the script, sends it through loginMsg, and reports any password
		// change to the profile. Returns false after writing the error and closing the script;
		// script must already exist.
		Trace.write( "MHAccess: In login()" );
		boolean result = false;

		// Create Login hashtable
		Properties loginHT = new Properties();
		// Values are trimmed before use, so surrounding spaces in the profile are dropped.
		String id = p.getUserId().trim();
		String pwd = p.getPassword().trim();
		String appid = p.getAppId().trim();
		String newPwd = p.getNewPassword();
		try
		{
			// The 64-character limit is checked on the trimmed password.
			if ( pwd.length() > PASSWORD_LENGTH )
			{
				throw new MhxException(48, "max size:" + PASSWORD_LENGTH );
			}
			loginHT.put( "Command", "Login" );
			loginHT.put( "Userid", id );
			loginHT.put( "Password", pwd );
			loginHT.put( "AppId", appid );
			// True at most once per calendar day, because the check saves today's date in the ini
			// file; it sets the flag that checkServerInfo later reads.
			if(requiredtoLookforUpdates())
			{
				Trace.write("MHAccess : Required to Look for MHX Updates");
				ServerInfo.setInfoRequested(true);
			}
			else
			{
				Trace.write("MHAccess : Not required to Look for MHX Updates");
			}
			// A new password is sent only when it is non-empty after trimming, and it is held to
			// the same length limit.
			if ( newPwd != null )
			{
				newPwd = newPwd.trim();
				if ( newPwd.length() > PASSWORD_LENGTH )
				{
					throw new MhxException(48, "max size:" + PASSWORD_LENGTH );
				}
				if ( ! newPwd.equals( "" ) )
				{
					loginHT.put( "NewPassword", newPwd );
				}
			}
			Trace.write( "MHAccess: Calling loginMsg()" );
			// Create a Cmd object

			cmd = new Cmd( p, loginHT );
			// Only the trace uses the validation result; a failing check is expected to surface as
			// an MhxException.
			if ( cmd.validate() )
			{
				Trace.write( "MHAccess: Command syntax is valid" );
			}
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			// Assumes script is not null; process, initUser and changePwd all create it before
			// calling login.
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			script.close();
			scriptClosed = true;
			return false;
		}

		// During recovery the Login line is not written again, so a resumed run keeps a single
		// Login line.
		if ( p.getRecovery() )
		{
			if ( recObj != null && recObj.shouldRecover() )
			{
				// do nothing

			}
			else
			{
				// write cmd to output script
				script.writeCmd( cmd.toString() );
			}
		}
		else
		{
			script.writeCmd( cmd.toString() );
		}
		// Call loginMsg to process a Login command
		try
		{
			// loginMsg throws on a non-zero Login status; both catch blocks below report the new
			// password to the profile with a false result.
			result = loginMsg();
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: NewPassword, if set, is to be removed, without changing password" );
			// The password report is skipped for the one script type also singled out in init, and
			// when no new password was given.
			if ( newPwd != null && ! newPwd.equals( "" ) && ! p.getScriptType().equals( "EDIAccess/MVS:TCPIP" ) )
			{
				boolean ures = p.updatePassword( newPwd, false );
				Trace.write( "MHAccess: Password update response:" + ures );
			}

			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			script.close();
			scriptClosed = true;
			return false;
		}
		catch ( Exception other )
		{
			Trace.write( "MHAccess: NewPassword to be removed, without changing password" );
			if ( newPwd != null && ! newPwd.equals( "" ) && ! p.getScriptType().equals( "EDIAccess/MVS:TCPIP" ) )
			{
				boolean ures = p.updatePassword( newPwd, false );
				Trace.write( "MHAccess: Password update response:" + ures );
			}

			Trace.write( "MHAccess: " + other.getMessage() );
			Console.append( other.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			script.close();
			scriptClosed = true;
			return false;
		}

		// On success the profile gets the new password together with the login result.
		if ( newPwd != null && ! newPwd.equals( "" ) && ! p.getScriptType().equals( "EDIAccess/MVS:TCPIP" ) )
		{
			p.updatePassword( newPwd, result );
		}

		return result;
	}

	/*
		changePwd:
		Call a change password API. Creates a properties list and add commad line, userid, password and appid to it. Create a command object with the proprties list and calls loginMsg method
		@return true : for successful execution
		false : in case of errors
	*/
	public boolean changePwd( String scrFilename, String newPwd )
	{
		// Changes the password through a Login that carries NewPassword, then ends the whole
		// session. Each exit after init calls endSession, which closes the trace and console.
		if ( ! redirectToNull()){
			return false;
		}
		String args[] = new String[1];
		args[0] = scrFilename;

		// Creates profile, log files, etc.
		if ( init( args ) == false )
		{
			// endSession runs even though login never happened; with loggedOn false it skips
			// logout and just closes down.
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			resetOutStream();
			endSession();
			return false;
		}

		try
		{
			p.setAPI( "true" );

			// The Script is created in API mode with no Recover object, as in initUser.
			script = new Script( p, null );
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			if ( script != null ) script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			if ( script != null ) script.close();
			scriptClosed = true;
			resetOutStream();
			endSession();
			return false;
		}

		// Returns true at once, because redirectToNull already stored a stream; stdout therefore
		// stays on the null device.
		if ( ! redirectOutStream()){
			return false;
		}

		Trace.write( "MHAccess: In changePwd() API" );

		// The login(String) overload always sends NewPassword, unlike login().
		if ( login( newPwd ) == false )
		{
			Trace.write( "MHAccess: login for changePwd is false" );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			resetOutStream();
			endSession();
			return false;
		}
		Trace.write( "MHAccess: login for changePwd is true" );

		loggedOn = true;
		// The profile keeps the new password in memory for the rest of this instance.
		p.setPassword( newPwd );
		Status.update( 0 );

		resetOutStream();

		Trace.write( "MHAccess: Leaving changePwd() API" );
		// Logs out, closes the script and calls errExit, leaving the trace and console closed.
		endSession();
		return true;
	}

	/*
		login:
		Creates a properties list and add commad line, userid, password, appid and newpassword to it. Create a command object with the proprties list and calls loginMsg method
		@return true : for successfull execution
		false : in case of errors
	*/
	public boolean login( String newPwd )
	{

		// Login with a required new password, used by changePwd. It skips the update-date check
		// and the recovery logic of login(), and it does not report the new password to the
		// profile. newPwd must not be null, because its length is read.
		Trace.write( "MHAccess: In login(String)" );

		// Create Login hashtable
		Properties loginHT = new Properties();
		String id = p.getUserId().trim();
		String pwd = p.getPassword().trim();
		String appid = p.getAppId().trim();

		try
		{
			// Both passwords must be 64 characters or shorter; newPwd is not trimmed.
			if ( pwd.length() > PASSWORD_LENGTH || newPwd.length() > PASSWORD_LENGTH )
			{
				throw new MhxException(48,"max size:" + PASSWORD_LENGTH );
			}
			loginHT.put( "Command", "Login" );
			loginHT.put( "Userid", id );
			loginHT.put( "Password", pwd );
			loginHT.put( "AppId", appid );
			// Sent even when empty, unlike login(), which drops an empty new password.
			loginHT.put( "NewPassword", newPwd );

			Trace.write( "MHAccess: Calling loginMsg()" );
			// Create a Cmd object

			cmd = new Cmd( p, loginHT );

			if ( cmd.validate() )
			{
				Trace.write( "MHAccess: Command syntax is valid" );
			}
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			script.close();
			scriptClosed = true;
			return false;
		}

		// write cmd to output script
		script.writeCmd( cmd.toString() );

		// Both profile paths are traced to show which profile the password change applies to.
		Trace.write( "MHAccess: profilepath:" + p.getProfilePath() );
		Trace.write( "MHAccess: org_profilepath:" + p.getOrgProfilePath() );

		// Call loginMsg to process a Login command
		try
		{
			// A non-zero Login status throws from processCmd and is handled by the catch blocks
			// below.
			return loginMsg();
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.toString() );
			Console.append( me.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			script.close();
			scriptClosed = true;
			return false;
		}
		catch ( Exception other )
		{
			Trace.write( "MHAccess: " + other.getMessage() );
			Console.append( other.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			script.close();
			scriptClosed = true;
			return false;
		}
	}

	/*
	* submitMsg:
	* Validates the Submit file; 
	* Create a Submit Cmd object using the hashtable.
	* Writes the command to script file and process the cmd line
	* @return the Response object; an error Response in case of errors,
	*         null if the output stream can not be redirected
	*/

	public Response submitMsg( Properties sht )
	{
		// API wrapper for Submit. It builds the Cmd from the caller's properties, writes it to the
		// script, runs the private submitMsg, and turns the script response into a Response whose
		// result modifyResObj sets. Returns null if stdout cannot be redirected, and an error
		// Response built by createResObj on MhxException.
		if ( ! redirectOutStream()){
			return null;
		}
		resetErr();
		// Writes the command key into the caller's Properties, so the caller's object is changed.
		sht.put( "Command", "Submit" );
		boolean result = false;

		Response r = null;

		try
		{
			// Cmd construction may throw MhxException for bad parameters; that is handled like a
			// submit failure.
			cmd = new Cmd( p, sht );
			Trace.write( "MHAccess: Cmd:" + cmd.getCmdLine() );
			script.writeCmd( cmd.getCmdLine() );
			// The boolean result is used only in trace output; the returned Response carries the
			// outcome.
			result = submitMsg();
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			// createResObj builds the failure Response from Status and clears the script's
			// response buffer.
			r = createResObj();
			resetOutStream();
			return r;
		}

		// The first entry of the response list is the map whose requestStatus modifyResObj reads.
		r = script.getResponseObj();
		// Sets the Response result from requestStatus and clears the script's response buffer.
		modifyResObj( r );

		Trace.write( "MHAccess: ht in the Response obj:" + ( ( List ) r.getReturnObj() ).get( 0 ) );
		if ( result )
		{
			Trace.write( "MHAccess: Success in submit API" );
		}
		else
		{
			Trace.write( "MHAccess: Failed in submit API" );
		}

		resetOutStream();
		return r;
	}

	/*
		submitMsg:
		Validates the Submit file; uploads the file to the server if valid; process the cmd line
		@return true : for successfull execution
		@throws - if error occured in client side
	
	*/
	private boolean submitMsg() throws MhxException
	{
		// Submit path. validateSubmitFile returns null for a single plain file and a list of
		// per-interchange Properties for E and X content. The single-file branch may zip, then
		// uploads once and runs the command once. The list branch changes cmd for each entry,
		// uploads, and runs the command once per entry, joining the results with AND.
		boolean result = true;
		List vhash = null;
		String oFileName = null;

		String command = cmd.getCommandStr();
		// initParams leaves transporter null after login, so the first Submit or Retrieve of a
		// session builds it and keeps the key returned as FSPwdfile.
		if ( transporter == null && ( command.equals( "Submit" ) || command.equals( "Retrieve" ) ) )
		{
			FSPwdfile = initTransporter( mhubConnector );
		}
		// Non-Submit commands fall through and return true without doing anything.
		if ( command.equals( "Submit" ) )
		{
			Trace.write( ":: MHAccess: In Submit ::" );
			String zipfilename = null;
			MhxIni mi = MhxIni.getInst();
			boolean isZip = mi.getZipParam();
			List filesAttached = cmd.getAttachedFilenames();
			int attchfilesize = filesAttached.size();
			Trace.write( "MHAccess:No of attachfiles :" + attchfilesize );
			String fshome = p.getFileServerHomeDir();
			String upload = p.getFileServerUploadDir();

			// When the ini file turns zipping on and the command names no zip file, the zip is
			// named after the submit file with ".zip" added.
			if ( isZip && ! cmd.hasZip() )
			{
				zipfilename = cmd.getFilename() + ".zip";
				cmd.setZipfile( zipfilename );
				Trace.write( "MHAccess: Cmd has no zipfile parameter. Adding zipfile:" + zipfilename );
			}

			// May change the profile's recipient type and the command's recipient id, and fills
			// fnames with split file names.
			vhash = validateSubmitFile();
			Trace.write( "MHAccess: After Validating SubmitFile" );

			// Single-file branch. oFileName keeps the local name before the upload replaces the
			// command's filename with the remote path.
			if ( vhash == null )
			{
				oFileName = cmd.getFilename();
				Trace.write( "MHAccess: filename:" + oFileName );

				if ( cmd.hasZip() )
				{
					// Zip the file
					ZipUtil zu = null;
					// Upload folder on the file server: home dir + trimmed lower-cased user id +
					// upload dir. Example: "/fs/" + "ab" + "/up/" gives "/fs/ab/up/".
					String uzpath = fshome + p.getUserId().trim().toLowerCase() + upload;
					String uzname = cmd.getFilename();
					Trace.write( "MHAccess: cmd.getFilename():" + cmd.getFilename() );

					Trace.write( "MHAccess:No of attachfiles :" + attchfilesize );

					File uznamef = new File( uzname );

					Trace.write( "MHAccess: Zip filename:" + cmd.getZipfile() );

					zu = new ZipUtil( cmd.getZipfile() );

					List fv = new ArrayList();
					fv.add( uzname );

					// With attachments, the message file and the attachments go into one zip, and
					// the command's filename then names an inner zip built from "inner" + the file
					// name + ".zip".
					if ( attchfilesize != 0 )
					{
						if ( ! zu.zip( fv, filesAttached ) )
						{
							Trace.write( "MHAccess: Failed in zipping file" );
							MhxException e1 = new MhxException( 50, " " );
							throw e1;
						}
						// uploadSubmitFile uploads the zip, sets the command's filename to the
						// remote name and deletes the local zip.
						uploadSubmitFile( FSPwdfile, cmd );

						Trace.write( "MHAccess: cmd.getFilename():" + cmd.getFilename() );
						// The remote name is the part after the last '/'. Example:
						// "/fs/ab/up/1000" gives "1000", so the zipfile becomes "/fs/ab/up/1000".
						String zname = cmd.getFilename().substring( cmd.getFilename().lastIndexOf( "/" ) + 1 );
						Trace.write( "MHAccess: file name after submitting " + zname );
						Trace.write( "MHAccess: seting zipfile name  in cmd " + uzpath + zname );

						cmd.setZipfile( uzpath + zname );

						// Example: submit file "order.edi" gives "/fs/ab/up/innerorder.edi.zip" as
						// the command's filename.
						String toset_innerzipname = "inner" + uznamef.getName() + ".zip";

						Trace.write( "MHAccess: inner zip file before setting to cmd " + uzpath + toset_innerzipname );

						cmd.setFilename( uzpath + toset_innerzipname );
					}
					else
					{
						// Without attachments only the message file is zipped, and the filename
						// keeps the plain name inside the upload folder.
						if ( ! zu.zip( fv, false ) )
						{
							Trace.write( "MHAccess: Failed in zipping the edi file" );
							MhxException e1 = new MhxException( 50, " " );
							throw e1;
						}
						uploadSubmitFile( FSPwdfile, cmd );

						Trace.write( "MHAccess: cmd.getFilename():" + cmd.getFilename() );
						String zname = cmd.getFilename().substring( cmd.getFilename().lastIndexOf( "/" ) + 1 );
						Trace.write( "MHAccess: file name after submitting " + zname );
						Trace.write( "MHAccess: seting zipfile name  in cmd " + uzpath + zname );

						cmd.setZipfile( uzpath + zname );

						cmd.setFilename( uzpath + uznamef.getName() );
					}
				}
				else
				{
					// Without zipping, the file itself is uploaded under a timestamp name.
					uploadSubmitFile( FSPwdfile, cmd );
				}

				// Runs the Submit with the remote names now set in cmd.
				result = processCmd();

				// For content type "E" the local submit file is deleted after the command runs,
				// whatever the result.
				if ( cmd.getContType().equals( "E" ) )
				{
					File fo = new File( oFileName );
					if ( ! fo.delete() )
					{
						Trace.write( "MHAccess: Failed to delete the file :" + fo );
					}
				}
			}
			else
			{
				// Per-interchange branch. With zipping, the first pass zips all split files once
				// and uploads them (zipUploaded); later passes only point the filename at their
				// own name in the upload folder.
				boolean zipUploaded = false;
				String uzname = null;
				Trace.write( "MHAccess: vhash.size():" + vhash.size() );
				Trace.write( "MHAccess: fnames.size():" + fnames.size() );
				int i = 0;
				// skipMsgcnt is set by recoverProcess for a partial resend; it is used once here
				// and then cleared.
				if ( skipMsgcnt > 0 )
				{
					i = skipMsgcnt;
					skipMsgcnt = 0;
				}
				// vhash and fnames come from the same validation call; the zip branch reads fnames
				// by the same index.
				for ( ; i < vhash.size(); i++ )
				{
					// Debug
					Trace.write( "MHAccess: Cmd before modification:" );
					Trace.write( cmd.toString() );

					// Overlays this interchange's filename, recipient and other fields on the
					// shared command.
					cmd.modify( ( Properties ) vhash.get( i ) );

					Trace.write( "MHAccess: Cmd after modification:" + cmd.toString() );

					String zipname = null;

					// The zip path depends on cmd.hasZip(), which the first branch may have set
					// from the ini zip flag.
					if ( cmd.hasZip() )
					{
						ZipUtil zu = null;
						String uzpath = fshome + p.getUserId().trim().toLowerCase() + upload;
						Trace.write( "MHAccess: upload path :" + uzpath );

						uzname = ( String ) fnames.get( i );
						Trace.write( "MHAccess: file name :" + uzname );

						File uznamef = new File( uzname );

						// Only the first pass builds and uploads the zip; zipname is the local zip
						// file's name.
						if ( ! zipUploaded )
						{
							Trace.write( "MHAccess: Zip filename:" + cmd.getZipfile() );

							File zipfile = new File( cmd.getZipfile() );
							zipname = zipfile.getName();
							Trace.write( "MHAccess: zipname " + zipname );

							zu = new ZipUtil( cmd.getZipfile() );

							// With attachments the split files are deleted right after zipping,
							// and the filename names "inner" + the zip name in the upload folder.
							if ( attchfilesize != 0 )
							{
								if ( ! zu.zip( fnames, filesAttached ) )
								{
									Trace.write( "MHAccess: Failed in zipping the files" );
									MhxException e1 = new MhxException( 50, "  " );
									throw e1;
								}
								// Removes the split temporary files once they are inside the zip.
								delFiles( fnames );
								uploadSubmitFile( FSPwdfile, cmd );

								Trace.write( "MHAccess: cmd.getFilename():" + cmd.getFilename() );
								String zname = cmd.getFilename().substring( cmd.getFilename().lastIndexOf( "/" ) + 1 );
								cmd.setZipfile( uzpath + zname );
								Trace.write( "MHAccess: zipfile name :" + uzpath + zname );
								Trace.write( "MHAccess: filename  name :" + uzpath + uznamef.getName() );

								// Example: zip "order.edi.zip" gives the inner name
								// "innerorder.edi.zip".
								String toset_innerzipname = "inner" + zipname;

								Trace.write( "MHAccess: inner zip file name before setting to cmd " + uzpath + toset_innerzipname );

								cmd.setFilename( uzpath + toset_innerzipname );

								zipUploaded = true;
							}
							else
							{
								if ( ! zu.zip( fnames, false ) )
								{
									Trace.write( "MHAccess: Failed in zipping file" );
									MhxException e1 = new MhxException( 50, " " );
									throw e1;
								}
								uploadSubmitFile( FSPwdfile, cmd );

								Trace.write( "MHAccess: cmd.getFilename():" + cmd.getFilename() );
								String zname = cmd.getFilename().substring( cmd.getFilename().lastIndexOf( "/" ) + 1 );
								cmd.setZipfile( uzpath + zname );
								Trace.write( "MHAccess: zipfile name :" + uzpath + zname );
								cmd.setFilename( uzpath + uznamef.getName() );

								Trace.write( "MHAccess: filename  name :" + uzpath + uznamef.getName() );

								zipUploaded = true;
							}

						}
						else
						{
							// Later passes reuse the uploaded zip and only change the filename.
							Trace.write( "MHAccess: In Else Part :" );
							String zname = cmd.getFilename().substring( cmd.getFilename().lastIndexOf( "/" ) + 1 );
							cmd.setFilename( uzpath + uznamef.getName() );
							Trace.write( "MHAccess: filename  name :" + uzpath + uznamef.getName() );
						}
					}
					else
					{
						// Without zipping, each split file is uploaded on its own.
						uploadSubmitFile( FSPwdfile, cmd );
					}

					// uzname is set only in the zip branch, so this delete handles zipped passes;
					// the non-zip split files are removed after the loop.
					if ( uzname != null )
					{
						File f = new File( uzname );
						if ( ! f.delete() )
						{
							Trace.write( "MHAccess: Failed to delete the file :" + uzname );
						}
						else
						{
							Trace.write( "MHAccess: deleted temp file: " + uzname );
						}
					}

					Trace.write( "MHAccess: Cmd before calling processCmd:" + cmd.toString() );

					// A failed interchange makes the overall result false, but the remaining
					// interchanges are still sent.
					result &= processCmd();

					// In script mode, the next index and the total are saved after each
					// interchange except the last, so recovery can resume mid-batch.
					if ( ! p.isAPI() )
					{
						if ( i + 1 < vhash.size() )
						{
							recObj.update( cmd.getCommandStr(), i + 1, String.valueOf( vhash.size() ) );
						}
					}
				}
				// Removes the non-zipped split files after every interchange has been sent.
				if ( ! cmd.hasZip() )
				{
					delFiles( fnames );
				}
			}

		}

		return result;

	}

	/*
	 * retrieveMsg:
	 * Create a Retrieve Cmd object using the given properties list.
	 * Writes the command to script and process the cmd line;
	 * Extracts file list from the response;
	 * Downloads the files in a loop; updates session at the end of the loop
	 * @param rht the Properties used to create Retrieve Cmd 
	 * @return the Response object; an error Response in case of errors,
	 *         null if the output stream can not be redirected
	 */

	public Response retrieveMsg( Properties rht )
	{
		// API wrapper for Retrieve, with the same redirect, Cmd, script-write, run and Response
		// steps as the Submit wrapper.
		if ( ! redirectOutStream()){
			return null;
		}
		resetErr();
		// Writes the command key into the caller's Properties.
		rht.put( "Command", "Retrieve" );
		boolean result = false;

		Response r = null;

		try
		{
			cmd = new Cmd( p, rht );

			Trace.write( "MHAccess: " + cmd.getCmdLine() );
			script.writeCmd( cmd.getCmdLine() );
			result = retrieveMsg();
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			r = createResObj();
			resetOutStream();
			return r;
		}

		r = script.getResponseObj();
		modifyResObj( r );

		Trace.write( "MHAccess: ht in the Response obj:" + ( ( List ) r.getReturnObj() ).get( 0 ) );
		if ( result )
		{
			Trace.write( "MHAccess: Success in retrieve API" );
		}
		else
		{
			Trace.write( "MHAccess: Failed in retrieve API" );
		}
		resetOutStream();
		return r;
	}

	/*
	
		retrieveMsg:
		Writes the command to script and process the cmd line;
		Extracts file list from the response;
		Downloads the files in a loop; updates session at the end of the loop
		@return true : for successfull execution
		@throws - if error occured in client side
	
	*/
	public boolean retrieveMsg() throws MhxException
	{
		// Runs a Retrieve in a loop. Each pass sends the command, reads the first reply line and,
		// on success, downloads the files, updates the retrieve session and scans the update
		// reply. With NoOfMsg set, another pass runs while the OK line count reaches that number
		// or the command uses a zip.
		Trace.write( "MHAccess: Cmd:" );
		Trace.write( cmd.toString() );
		String command = cmd.getCommandStr();

		// Get the retrieve file name and set to profile
		String retfilename = cmd.getRetrieveFilename();
		Trace.write( "MHAccess: retfilename :" + retfilename );


		// The profile keeps the local retrieve file path for the download helpers.
		p.setRetrievFilePath( retfilename );

		// Same lazy transporter setup as in submitMsg.
		if ( transporter == null && ( command.equals( "Submit" ) || command.equals( "Retrieve" ) ) )
		{
			FSPwdfile = initTransporter( mhubConnector );
		}

		// Passes on the session id that initUser or process read after login.
		if ( loginSessionId != null )
		{
			cmd.setLoginSessionId( loginSessionId );
		}

		String retrieveFile = null;
		retrieveFile = cmd.getFilename();
		// Both counters restart for each call, so split file numbering starts again at 1.
		filecnt = 0;
		retr_cycle = 0;
		// A NoOfMsg value that is not a number throws NumberFormatException, which the API wrapper
		// does not catch.
		String no_of_msg = cmd.getNoOfMsg();
		boolean no_of_msg_flag = false;
		int ino_of_msg = 0;
		if ( no_of_msg != null )
		{
			ino_of_msg = Integer.parseInt( no_of_msg );
			no_of_msg_flag = true;
		}
		Trace.write( "MHAccess: no_of_msg_flag:" + no_of_msg_flag );
		Trace.write( "MHAccess: ino_of_msg:" + ino_of_msg );
		// Downloading
		do
		{
			retr_cycle++;
			// From the second pass on, progress is saved to the session file, unless a recovery is
			// in progress.
			if ( retr_cycle >= 2 )
			{
				if ( recObj != null && ! recObj.shouldRecover() )
				{
					if ( cmd.hasZip() )
					{
						recObj.update( cmd.getCommandStr(), filecnt, no_of_msg, cmd.getZipfile() );
					}
					else
					{
						recObj.update( cmd.getCommandStr(), filecnt, no_of_msg );
					}
				}
			}
			Trace.write( "MHAccess: retr_cycle:" + retr_cycle );
			// A send failure ends the retrieve at once with false; earlier passes' downloads stay
			// in place.
			if ( ! processCmd() )
			{
				Trace.write( "MHAccess: processCmd() result is false" );
				return false;
			}

			String s = null;
			try
			{
				// Only the first reply line is read; a read error becomes MhxException 14.
				BufferedReader isr = new BufferedReader( new
				FileReader( p.getTMPServerRespPath() ) );
				s = isr.readLine().trim();
				isr.close();
			}
			catch ( IOException e )
			{
				Trace.write( "MHAccess: " + e.getMessage() );
				throw new MhxException( 14, "file:" + p.getTMPServerRespPath() );
			}

			// Status 0: download, then update the session.
			if ( s.indexOf( "requestStatus=0" ) != -1 )
			{
				Trace.write( "MHAccess: requestStatus=0" );
				// Only the first pass counts as the primary retrieve cycle.
				boolean isPrimaryRetrieveCycle = retr_cycle < 2;
				String session_id = new FileTransferHelper().downloadFiles(
				p.getTMPServerRespPath(), transporter, cmd, recObj,
				p, script, isPrimaryRetrieveCycle );
				int tryCount = 0;
				// With no destroy flag, updateSession returns true at once.
				boolean update_res = updateSession( session_id, mhubConnector );
				if ( update_res )
				{
					Trace.write( "MHAccess: update cmd execution is OK" );
					ServerResponse sr_u = new ServerResponse( p );
					sr_u.getResponse();
					ServerResponseLine sr_ul;
					String req_sta = null;
					String err_cd = null;
					String err_msg = null;
					int ctr = 0;
					// Same scan as in recoverProcess: non-zero lines fail, NO_SESSION is retried
					// while tryCount stays below 3, and each OK line adds one to no_ret_resp.
					while ( sr_u.hasNext() )
					{
						sr_ul = sr_u.next();
						req_sta = sr_ul.getRequestStatus();
						ctr++;
						if ( ! req_sta.equals( "0" ) )
						{
							Trace.write( "req_sta:\t" + req_sta );
							err_cd = sr_ul.getErrorCode();
							Trace.write( "err_code:\t" + err_cd );
							err_msg = sr_ul.getErrorMsg();
							Trace.write( "err_msg:\t" + err_msg );
							// A reply of NO_SESSION three times in a row ends the retrieve with
							// false.
							if ( err_cd.equals( NO_SESSION ) )
							{
								tryCount = tryCount + 1;
								if ( tryCount < 3 )
								{
									Trace.write( "MHAccess: Encountered 1896 Error, So re-trying ...Try Count is: " + tryCount );
									update_res = updateSession( session_id, mhubConnector );
									if ( update_res )
									{
										sr_u = null;
										sr_u = new ServerResponse( p );
										sr_u.getResponse();
										ctr = 0;
									}
									continue;
								}
							}
							return false;
						}
						else
						{
							Trace.write( "req_sta:\t" + req_sta );
							no_ret_resp++;
						}
					}
					// An empty update reply counts as failure.
					if ( ctr == 0 )
					{
						return false;
					}
					// Stops unless NoOfMsg was given and either the command uses a zip or
					// no_ret_resp reached the count. Example: NoOfMsg 10 with 10 OK lines runs
					// another pass; 7 lines end the loop; no NoOfMsg ends after one pass.
					if ( ! ( no_of_msg_flag && ( cmd.hasZip() || no_ret_resp >= ino_of_msg ) ) )
					{
						break;
					}
				}
				else
				{
					Trace.write( "MHAccess: update cmd execution is failure" );
					return false;
				}
			}
			else
				if ( s.indexOf( "requestStatus=1" ) != -1 && s.indexOf( "ErrorCode=null" ) != -1 && s.indexOf( "ErrorMsg=null" ) != -1 )
				{
                // Ignoring the error since no msg is found in req_type=R
					Trace.write( "MHAccess: No messages in mail box" );
					// Status 1 with null code and message means the mailbox is empty, which counts
					// as success.
					break;
				}
				else
				{
					// Any other status returns false without a session update.
					Trace.write( "MHAccess: requestStatus is not 0" );
					// In case of abnormality, the session will not be
					// updated
					return false;
				}
		}
		while ( true );
		return true;
	}

	/*
		listMsg:
		Create a List Cmd object using the given properties list.
		Writes the command to script and process the cmd line;
		@param lht the Properties used to create List Cmd object
		@return the Response object; an error Response in case of errors,
		null if the output stream can not be redirected
	
	*/

	public Response listMsg( Properties lht )
	{
		// API wrapper for List, with the same steps as the Submit wrapper.
		if ( ! redirectOutStream()){
			return null;
		}
		resetErr();
		lht.put( "Command", "List" );
		boolean result = false;

		Response r = null;

		try
		{
			cmd = new Cmd( p, lht );
			Trace.write( "MHAccess: Cmd" + cmd.getCmdLine() );
			script.writeCmd( cmd.getCmdLine() );
			result = listMsg();
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			r = createResObj();
			resetOutStream();
			return r;
		}

		r = script.getResponseObj();
		modifyResObj( r );

		Trace.write( "MHAccess: ht in the Response obj:" + ( ( List ) r.getReturnObj() ).get( 0 ) );
		if ( result )
		{
			Trace.write( "MHAccess: Success in list API" );
		}
		else
		{
			Trace.write( "MHAccess: Failed in list API" );
		}
		resetOutStream();
		return r;
	}

	/*
		listMsg:
		Writes the command to script and process the cmd line;
		@return true : for successfull execution
		@throws - if error occured in client side
	
	*/
	public boolean listMsg() throws MhxException
	{
		// Sends the current List command; the reply goes to the script response through
		// processCmd.
		boolean result = false;

		Trace.write( "MHAccess: In listMsg()" );
		Trace.write( "MHAccess: Cmd:" );
		Trace.write( cmd.toString() );
		String command = cmd.getCommandStr();

		result = processCmd();
		Trace.write( "MHAccess: Leaving listMsg() result:" + result );
		return result;
	}

	/*
		deleteMsg:
		Create a Delete Cmd object using the given hashtable.
		Writes the command to script and process the cmd line;
		@param dht the Properties used to create Delete object
		@return the Response object; an error Response in case of errors,
		null if the output stream can not be redirected
	*/
	public Response deleteMsg( Properties dht )
	{
		// API wrapper for Delete, with the same steps as the Submit wrapper.
		if ( ! redirectOutStream()){
			return null;
		}
		resetErr();
		dht.put( "Command", "Delete" );
		boolean result = false;

		Response r = null;

		try
		{
			cmd = new Cmd( p, dht );
			Trace.write( "MHAccess: Cmd:" + cmd.getCmdLine() );
			script.writeCmd( cmd.getCmdLine() );
			result = deleteMsg();
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			r = createResObj();
			resetOutStream();
			return r;
		}

		r = script.getResponseObj();
		modifyResObj( r );

		Trace.write( "MHAccess: ht in the Response obj:" + ( ( List ) r.getReturnObj() ).get( 0 ) );
		if ( result )
		{
			Trace.write( "MHAccess: Success in delete API" );
		}
		else
		{
			Trace.write( "MHAccess: Failed in delete API" );
		}

		resetOutStream();
		return r;
	}

	/*
		deleteMsg:
		Writes the command to script and process the cmd line;
		@return true : for successful execution
		@throws - if error occured in client side
	
	*/
	public boolean deleteMsg() throws MhxException
	{
		// Sends the current Delete command; a -1 status throws error 16 from processCmd.
		boolean result = false;

		Trace.write( "MHAccess: In deleteMsg()" );
		Trace.write( "MHAccess: Cmd:" );
		Trace.write( cmd.toString() );
		String command = cmd.getCommandStr();

		result = processCmd();
		Trace.write( "MHAccess: Leaving deleteMsg() result:" + result );
		return result;
	}

	/*
		logout:
		Create a Logout Cmd object using a properties list.
		Writes the command to script and process the cmd line;
		@return true : for successful execution
		false : in case of errors
	*/
	public boolean logout()
	{
		// Sends Logout and clears loggedOn. processCmd returns true for Logout even on status -1,
		// so only an exception leaves loggedOn true and returns false.
		Trace.write( "MHAccess: In logout()" );
		// Create Logout hashtable
		Properties logoutHT = new Properties();
		logoutHT.put( "Command", "Logout" );
		try
		{
			// Replaces the shared cmd with the Logout command.
			cmd = new Cmd( p, logoutHT );
			if ( cmd.validate() )
			{
				Trace.write( "MHAccess: Command syntax is valid" );
			}

			// write cmd to output script
			script.writeCmd( cmd.toString() );
			
			// The result is not checked, since processCmd already treats a failed Logout as done.
			processCmd();
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			return false;
		}
		// Cleared so that endSession does not send Logout again.
		loggedOn = false;
		Trace.write( "MHAccess: loggedOn set to false" );
		Trace.write( "MHAccess: Leaving logout()" );
		return true;
	}

	/*
		getLastError:
		Returs the most recent client/server error code and message pair to the caller
		@return string conating error code and message seperated by '|'
	*/
	public String getLastError()
	{
		// Returns the script's last error when a script exists; otherwise Status's code and
		// message joined by '|', for example "15|file not found".
		Trace.write( "MHAccess: In getLastError()" );
		if ( script == null )
			return Status.getErrorCode() + "|" + Status.getErrorMsg();
		else
			return script.getLastError();
	}

	/*
		endSession:
		Logs out of server if it is logged on, closes the script and
		write the status and error to the clients
	*/
	public void endSession()
	{
		// API close-down: tries to redirect stdout, but goes on even if that fails; logs out if
		// needed, restores stdout, closes the script if it is still open, and calls errExit, which
		// closes the trace and console.
		if ( ! redirectOutStream())
		{
			Trace.write( "MHAccess: Can not redirect Out stream" );
		}

		// Logout output goes to the redirected stream before it is reset below.
		if ( loggedOn )
			logout();
		resetOutStream();
		// scriptClosed stops a second close after an error path has already closed the script.
		if ( script != null && ! scriptClosed )
			script.close();
		// Passes a fixed localized console message as the final text.
		errExit(I18NTemplate.getString("consolemsg29"));
	}

	public void endSession( String s )
	{
		// Script close-down used by main. Unlike endSession(), it returns without logging out or
		// closing anything when stdout cannot be redirected.
		if ( ! redirectOutStream())
		{
			Trace.write( "MHAccess: Can not redirect Out stream" );
			return;
		}

		if ( loggedOn )
			logout();
		if ( script != null && ! scriptClosed )
			script.close();
		// errExit writes s to trace and console, drops any dial-up link and closes both.
		errExit( s );
	}

	/**
	 * Checks the submit file and prepares recipients. For content type E, EdiExtractor splits the
	 * file into interchanges; for X, EdiUtil validates X12 and returns per-file maps. Both build
	 * one Properties per interchange and fill fnames. Any other type resolves a distribution list
	 * or nickname into the command and returns null.
	 */
	public List validateSubmitFile() throws MhxException
	{
		List vhdr = null;
		// fnames is rebuilt on each call; submitMsg reads it after this returns.
		fnames = new ArrayList();
		Trace.write( "MHAccess: Entering validateSubmitFile()" );
		File f = new File( cmd.getFilename() );

		// A missing submit file throws error 15.
		if ( f.exists() != true )
		{
			Trace.write( "MHAccess: Submit file not found:" + cmd.getFilename() );
			MhxException e1 = new MhxException( 15, "file:" + cmd.getFilename() );
			throw e1;
		}

		String ct = cmd.getContType();
		Trace.write( "MHAccess: Message content type:" + ct );
		// EDI branch. Split files go into the profile's temporary folder, which must be writable.
		if ( ct.equalsIgnoreCase( "E" ) )
		{
			String fileParent = p.getDir().trim();
			Trace.write( "MHAccess: Dir of profile:" + fileParent );

			String submitFileDir = p.getTmpPath();
			Trace.write( "MHAccess: submitFileDir:" + submitFileDir );

			File dirTmp = new File( submitFileDir );

			// mkdirs does nothing when the folder already exists; canWrite then checks access.
			dirTmp.mkdirs();

			if ( dirTmp.canWrite() != true )
			{
				MhxException e = new MhxException(9, "file:" + dirTmp.getAbsolutePath() );
				Trace.write( "MHAccess: " + e.toString() );
				throw e;
			}
			try
			{
				// Any exception in this try, including the error 100 thrown for a failed
				// validation, is rethrown as error 5 with the same message.
				EdiExtractor ee = new EdiExtractor( cmd.getFilename() );

				// Set dist list and .ttable to EdiExtractor
				String dlistdir = null;
				// Distribution lists are looked up in the working dir when one is set, otherwise
				// in the current directory.
				if ( p.getWorkingDir() == null || p.getWorkingDir().equals( "" ) )
				{
					dlistdir = "";
				}
				else
				{
					dlistdir = p.getWorkingDir() + File.separator;
				}

				String nnfile = null;
				if ( p.getWorkingDir() == null || p.getWorkingDir().equals( "" ) )
				{
					nnfile = "ttable";
				}
				else
				{
					nnfile = p.getWorkingDir() + File.separator + "ttable";
				}

				// "lfl" is passed as the distribution list file extension; nnfile is the nickname
				// table path.
				ee.setDistAndNickData( dlistdir, "lfl", nnfile );

				ee.setTmpDir( dirTmp.getAbsolutePath() );

				long start_time = System.currentTimeMillis();
				// Validation time in milliseconds goes to the trace.
				boolean valid_result = ee.validate();
				long end_time = System.currentTimeMillis();
				Trace.write( "MHAccess: Edi file validation result: " + valid_result );
				Trace.write( "MHAccess: time for validation: " + ( end_time - start_time ) + " msec" );

				if ( valid_result == false )
				{
					MhxException e = new MhxException(100, ee.getErrMsg() );
					throw e;
				}
				else
				{
					Trace.write( "MHAccess: Number of edi files: " + ee.getIntrCount() );

					vhdr = new ArrayList();
					InterchangeInfo ii = null;				
					Trace.write( "MHAccess: Extracting Edi Info" );
					// One Properties per interchange: filename, recip_id, cont_id, doc_type, and
					// sender_id when the profile asks for it.
					while ( ee.hasNext() )
					{
						Properties hedifileHdr = null;
						ii = ee.next();
						hedifileHdr = new Properties();
						hedifileHdr.put( "filename", ii.getFilename() );
						Trace.write( "MHAccess: Assigning filename " + ii.getFilename() );

						fnames.add( ii.getFilename() );

						String reci = ii.getRecipient();
						int no_recips = ii.getNumOfRecipients();
						Trace.write( "MHAccess: Number of recipient(s): " + no_recips + " recipients: " + reci );
						// The profile's recipient type is set on every pass, so the last
						// interchange's value is the one left: "L" for more than one recipient,
						// "U" otherwise.
						if ( no_recips > 1 )
						{
							p.setRecipType( "L" );
						}
						else
						{
							p.setRecipType( "U" );
						}

						hedifileHdr.put( "recip_id", reci );
						Trace.write( "MHAccess: Assigning ic/cont_id : " + ii.getContId() );
						hedifileHdr.put( "cont_id", ii.getContId() );
						Trace.write( "MHAccess: Assigning doc_type: " + ii.getSubject() );
						hedifileHdr.put( "doc_type", ii.getSubject() );
						Trace.write( "MHAccess: senderidflag:" + p.getSenderIDFlag() );

						// chkAccountId drops a leading account prefix from ids without '@'; a null
						// sender adds no sender_id.
						if ( p.getSenderIDFlag() )
						{
							Trace.write( "MHAccess: Assigning sender id: " + ii.getSender() );
							// if sender account id, then trim accordingly
							String s = chkAccountId( ii.getSender() );
							if ( s != null )
							{
								hedifileHdr.put( "sender_id", s );
							}
						}

						Trace.write( "MHAccess: hedifileHdr:" + hedifileHdr.toString() );

						vhdr.add( hedifileHdr );
					}
				}

			}
			catch ( Exception e )
			{
				// The wrapped exception keeps only the message text; its class appears in the
				// trace.
				Trace.write( "MHAccess: Error while processing edi file" );
				Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
				MhxException e1 = new MhxException( 5, e.getMessage() );
				throw e1;
			}
		}
		else
			if ( ct.equalsIgnoreCase( "X" ) )
			{
				// X12 branch. It needs the same writable temporary folder as the EDI branch.
				String fileParent = p.getDir().trim();
				Trace.write( "MHAccess: Dir of profile " + fileParent );
				String submitFileDir = p.getTmpPath();
				Trace.write( "MHAccess: submitFileDir: " + submitFileDir );

				File dirTmp = new File( submitFileDir );

				dirTmp.mkdirs();


				if ( dirTmp.canWrite() != true )
				{
					MhxException e = new MhxException(9, "file:" + dirTmp.getAbsolutePath() );

					Trace.write( "MHAccess: " + e.toString() );
					throw e;
				}
				EdiUtil eu = new EdiUtil();
				// Each map holds "valid", "filename", "sender_id", "recip_type" and "recip_id"
				// values for one split file.
				List vx12 = eu.validateX12( cmd.getFilename(), submitFileDir );

				Map xhash = null;
				Map xhashNew = null;
				Trace.write( "vx12 size:" + vx12.size() );
				vhdr = new ArrayList();
				String validx12 = null;

				for ( int ii = 0; ii < vx12.size(); ii++ )
				{
					xhashNew = new Properties();
					xhash = ( Map ) vx12.get( ii );
					Trace.write( "xhash:" + xhash );
					validx12 = ( String ) xhash.get( "valid" );
					Trace.write( "validx12:" + validx12 );
					// One invalid entry throws error 13 for the whole file, before any upload.
					if ( validx12.equals( "false" ) )
					{
						MhxException e = new MhxException(13, "file:" + cmd.getFilename() );
						throw e;

					}
					else
					{

						xhashNew.put( "filename", xhash.get( "filename" ) );
						// Split names are collected only when zipping, because only the zip path
						// in submitMsg reads them.
						if ( cmd.hasZip() ) fnames.add( xhash.get( "filename" ) );
						
						Trace.write( "sender_flag " + p.getSenderIDFlag() );
						
						if ( p.getSenderIDFlag() )
						{
							Trace.write( "MHAccess: Assigning sender id: " + xhash.get( "sender_id" ) );
							// check if account id or email id
							String s = chkAccountId( ( String ) xhash.get( "sender_id" ) );
							if ( s != null )
							{
								xhashNew.put( "sender_id", s );
							}
							
							String FSUser = cmd.getSenderId();
							
							Trace.write( "MHAccess: userid: " + FSUser );
						
						}

						String rty = ( String ) xhash.get( "recip_type" );
						String recipient_id = ( String ) xhash.get( "recip_id" );
						Trace.write( "MHAccess: recip_type:" + rty );
						Trace.write( "MHAccess: recip_id:" + recipient_id );
						// Recipient type "LL" sets the profile to list ("L"); any other non-null
						// type sets it to single ("U").
						if ( rty != null )
						{
							if ( rty.equals( "LL" ) )
								p.setRecipType( "L" );
							else
								p.setRecipType( "U" );
						}

						// "LL" names a distribution list file <working dir>/<recip_id>.lfl, whose
						// ids are joined with commas.
						if ( "LL".equals( rty ) )
						{
							String dlistx = null;
							if ( p.getWorkingDir() == null || p.getWorkingDir().equals( "" ) )
							{
								dlistx = "";
							}
							else
							{
								dlistx = p.getWorkingDir() + File.separator;
							}
							// An empty or missing list result throws error 45.
							String r = processDistList( dlistx + recipient_id + ".lfl" );
							Trace.write( "MHAccess: dist. listx:" + r );
							if ( r == null || r.equals( "" ) )
							{
								Trace.write( "MHAccess: Recipient id(s) not found in dist file" );

								MhxException e = new MhxException(45, "dist list file:" + dlistx + recipient_id + ".lfl" );
								throw e;
							}
							else
							{
								xhashNew.put( "recip_id", r );
							}
						}
						else
							if ( rty.equals( "LL" ) || rty.startsWith( "ZZ" ) )
							{
								// Types starting with "ZZ" use the recipient id as given.
								xhashNew.put( "recip_id", recipient_id );
							}
							else
							{
								String dlistn = null;

								if ( p.getWorkingDir() == null || p.getWorkingDir().equals( "" ) )
								{
									dlistn = "";
								}
								else
								{
									dlistn = p.getWorkingDir() + File.separator;
								}
								Trace.write( "MHAccess: Nickname file from x12msg is " + dlistn + "ttable." + rty );
								Trace.write( "MHAccess: Nickname is " + recipient_id );
								// Other types look the nickname up in "ttable." + type. Example:
								// type "01" reads "ttable.01".
								String r = processNickName( recipient_id, dlistn + "ttable." + rty );
								Trace.write( "MHAccess: recip_id from nnfile:" + r );
								xhashNew.put( "recip_id", r );
							}
						vhdr.add( xhashNew );
					}
				}
			}
			else
			{
				// Plain content. With recipient type "D" the distribution list replaces the
				// recipient id; with "N" the nickname is resolved. Other types only set the
				// profile's recipient type.
				String rty = null;
				if ( ( rty = cmd.getRecipType() ) != null )
				{
					// "D" maps to the profile's list type "L", everything else to "U".
					if ( rty.equals( "D" ) )
						p.setRecipType( "L" );
					else
						p.setRecipType( "U" );

					if ( rty.equals( "D" ) )
					{
						String dlist = cmd.getDistList();
						if ( dlist == null || dlist.equals( "" ) )
						{
							Trace.write( "MHAccess: distribution list parameter is not specified" );
							MhxException e = new MhxException(44);
							throw e;
						}
						if ( ! dlist.equals( "" ) )
						{
							// A relative list path is resolved against the working dir when one is
							// set.
							File fd = new File( dlist );
							if ( fd.isAbsolute() != true )
							{
								if ( p.getWorkingDir() != null && ! p.getWorkingDir().equals( "" ) )
									dlist = p.getWorkingDir() + File.separator + dlist;

							}
						}

						// An empty or missing list result throws error 45 with the name as given
						// in the command.
						String distListStr = processDistList( dlist );
						Trace.write( "MHAccess: Distribution list: " + distListStr );
						if ( distListStr == null || distListStr.equals( "" ) )
						{
							Trace.write( "MHAccess: Recipient id(s) not found in dist file" );
							MhxException e = new MhxException(45, "dist list file:" + cmd.getDistList() );
							throw e;
						}
						cmd.setRecipId( distListStr );
					}

					// A nickname file is required for type "N" (error 46 when missing); a relative
					// path is resolved against the working dir.
					if ( rty.equals( "N" ) )
					{
						String nnfile = cmd.getNNfile();
						if ( nnfile == null || nnfile.equals( "" ) )
						{
							Trace.write( "MHAccess: Nickname file parameter is not " + "specified" );
							MhxException e = new MhxException(46);
							throw e;
						}
						File fn = new File( nnfile );
						if ( fn.isAbsolute() != true )
						{
							if ( p.getWorkingDir() != null && ! p.getWorkingDir().equals( "" ) )
								nnfile = p.getWorkingDir() + File.separator + nnfile;
						}
						Trace.write( "MHAccess: recip is " + cmd.getRecipId() );
						Trace.write( "MHAccess: Nickname file is " + nnfile );

						// processNickName throws error 43 when the nickname is not in the file.
						String nickStr = processNickName( cmd.getRecipId(), nnfile );
						cmd.setRecipId( nickStr );

					}
				}
				// null tells submitMsg to take its single-file branch.
				return null;
			}
		Trace.write( "MHAccess: Leaving validateSubmitFile()" );
		return vhdr;
	}

	/**
	 * Uploads the command's zip, or its file when there is no zip, under a timestamp name in the
	 * user's upload folder. On success the command's filename becomes the remote path and any
	 * local zip is deleted; on failure it throws error 25 with the transport's reason. keyfile is
	 * the key from initTransporter and is sent as the password.
	 */
	public boolean uploadSubmitFile( String keyfile, Cmd tmpCmd ) throws MhxException
	{

		Trace.write( "MHAccess: Entering uploadSubmitFile()" );

		String orgFN;
		//tmpCmd has either filename or zipfilename
		if ( tmpCmd.hasZip() )
			orgFN = tmpCmd.getZipfile();
		else
			orgFN = tmpCmd.getFilename();

		Trace.write( "MHAccess: zip file name in uploadSubmitFile" + orgFN );
		// The local name is made absolute against the current directory.
		File f = new File( orgFN );
		orgFN = f.getAbsolutePath();
		Trace.write( "MHAccess: absolutePath uploadSubmitFile" + orgFN );
		System.out.println( "Original filename is " + orgFN );
		String remoteFN;
		// The remote name is the current time in milliseconds, so two uploads in the same
		// millisecond would get the same name.
		long uniqueNo = System.currentTimeMillis();
		String filename = String.valueOf( uniqueNo );

		String profileUserId = p.getUserId().trim();
		String fshome = p.getFileServerHomeDir();
		String upload = p.getFileServerUploadDir();
		Trace.write( "MHAccess: user id " + profileUserId );
		Trace.write( "MHAccess: FileServerHomeDir From Profile Object::" + p.getFileServerHomeDir() );
		Trace.write( "MHAccess: FileServerUploadDir From Profile Object::" + p.getFileServerUploadDir() );
		Trace.write( "MHAccess: FileSureUserId From Profile Object::" + p.getFileSureUserId() );
		// Example: home "/fs/", user "AB", upload dir "/up/", time 1000 gives "/fs/ab/up/1000".
		remoteFN = fshome + profileUserId.toLowerCase() + upload + filename;

		// if local transport, path to be changed to what is the NFS path..
		if ( transporter instanceof LocalTransporter )
		{
			// A local transporter writes to the profile's NFS folder instead of the server path.
			remoteFN = p.getNFSPathForLocalTransport() + File.separator + filename;
		}

		Trace.write( "MHAccess: Local filename " + orgFN );
		Trace.write( "MHAccess: Remote filename " + remoteFN );

		String FSPwd = null;
		FSPwd = keyfile;
		boolean binary = true;
		// Transfer is binary when content type is "B" or missing, and always binary for a zip.
		if ( tmpCmd.getContType() != null )
			binary = "B".equals( tmpCmd.getContType() );
		else
			binary = true;
		if ( tmpCmd.hasZip() )
		{
			binary = true;
		}
		// The transporter reads these settings during uploadFile.
		transporter.setBinary( binary );
		transporter.setProfile( p );

		String FSIP = p.getHostIP().trim();
		String FSPort = p.getHostPort().trim();
		String FSUser = getFileSureUserId();
		// DEF_FSUSER replaces a missing file-server user id.
		if ( FSUser == null )
		{
			FSUser = DEF_FSUSER;
		}

		Trace.write( "MHAccess: File Sure Server Userid :" + FSUser );

		Console.append(I18NTemplate.getString("consolemsg15"));
		Console.append( orgFN + " " + new Date() );

		Trace.write( "MHAccess: Uploading file.. " + orgFN + new Date() );
		Trace.write( "MHAccessXX:" + FSUser + "|" + "****" + "|" + FSIP + "|" + FSPort + "|" + orgFN + "|" + remoteFN );

		// Host and port come from the profile; the password is masked in the trace line above.
		boolean result = transporter.uploadFile( FSUser, FSPwd, FSIP, FSPort, orgFN, remoteFN );
		Trace.write( "MHAccess: After Uploading file..." + new Date() );

		if ( result )
		{
			Trace.write( "MHAccess: Upload of " + orgFN + " completed successfully!" );
			Trace.write( "MHAccess: Remote filename " + remoteFN );
			if ( transporter instanceof LocalTransporter )
			{
				remoteFN = "file://" + remoteFN;
			}
			Trace.write( "MHAccess: Remote filename after update is :" + remoteFN );

			tmpCmd.setFilename( remoteFN );

			boolean bdelete = false;
			if ( bdelete && new File( orgFN ).delete() )
				Trace.write( "MHAccess: Uploaded file " + orgFN + " is deleted successfully!" );
			// The local zip is deleted after upload; a plain submit file is kept here.
			if ( tmpCmd.hasZip() )
			{
				Trace.write( "MHAccess: Going to Delete " + orgFN );
				new File( orgFN ).delete();
				Trace.write( "MHAccess: Deleted " + orgFN );
			}
			Trace.write( "MHAccess: Leaving uploadSubmitFile()" );
			return result;
		}
		else
		{
			Trace.write( "MHAccess: Upload of " + orgFN + " failed!" );
			Console.append(I18NTemplate.getString("consolemsg16"));
			Console.append( orgFN );

			String strCommsResult = transporter.getCommsResult();
			Trace.write( "MHAccess: Reason is " + strCommsResult );
			Console.append(I18NTemplate.getString("consolemsg17"));
			Console.append( strCommsResult );

			// The failure message holds the local name and the transport's reason text.
			MhxException e1 = new MhxException(25, "file:" + orgFN + " reason:" + strCommsResult );
			throw e1;
		}

	}

	/**
	 * Copies from to to in 10 KB chunks, creating one missing parent folder level with mkdir.
	 * Returns true only if at least one chunk was written, so an empty source returns false. A
	 * missing source throws 15, and an unwritable folder throws 14.
	 */
	private boolean copyFile( String from, String to ) throws MhxException
	{

		FileInputStream fstream = null;
		FileOutputStream out = null;
		final int BUFFSZ1 = 10 * 1024;
		boolean flag = false;
		try
		{
			fstream = new FileInputStream( from );
		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace();
			MhxException e1 = new MhxException( 15, "The file is not found:" + from );
			throw e1;
		}
		File f_to = new File( to );
		// The parent comes from the absolute path, so a bare file name resolves to the current
		// directory.
		File parent = new File( f_to.getAbsolutePath() ).getParentFile();
		Trace.write( "MHAccess:The parent file is :" + parent );
		if ( parent != null && ! parent.exists() )
		{

			// mkdir creates just one level; a deeper missing path leaves the parent absent and
			// leads to the error 14 branch.
			parent.mkdir(); // Create directory

		}
		if ( parent != null && parent.exists() && parent.canWrite() )
		{

			try
			{
				out = new FileOutputStream( f_to );
				byte b[] = new byte[BUFFSZ1];
				int count;
				// read returns -1 at end of file; flag turns true on the first chunk written.
				while ( ( count = fstream.read( b, 0, BUFFSZ1 ) ) != - 1 )
				{
					out.write( b, 0, count );
					flag = true;
				}
				out.close();
				fstream.close();
			}
			catch ( IOException e )
			{
				// Copy errors are traced and both streams are closed; the method then returns the
				// flag as it stands.
				e.printStackTrace();
				Trace.write( "MHAccess:Exception occured while copying file from: " + from + " to -->" + to );
				Trace.write( "MHAccess:Exception occured while copying file from: " + e.getMessage() );
				try
				{
					if ( fstream != null )
						fstream.close();
					if ( out != null )
						out.close();
				}
				catch ( IOException ioe )
				{
				}
			}
			// Returns false when nothing was copied or the first read failed.
			return flag;
		}
		else
		{
			// dir does not exist or is not writable
			MhxException e1 = new MhxException ( 14, "Either dir does not exists or no write permission for :"+to );
			// The error names the target path.
			throw e1;
		}
	}
	

	/**
	 * Downloads the files named in the temporary server response, one response line per message,
	 * and returns the first retrieve session id found. Split Y gives numbered local files; split N
	 * downloads to a ".tmp" file and appends it to the main retrieve file. Zipped replies are
	 * downloaded once and extracted. Also sets no_ret_resp to the number of lines read.
	 */
	public String downloadFiles( String keyfile ) throws MhxException
	{
		boolean downloadStatus = false;
		boolean appended = false;
		String remotePath = null;
		String msg = null;
		String session_id = null;
		String localdir = null;
		String userFN = null;
		String userFNorg = null;
		List v = new ArrayList();
		int remotefilecnt = 0;
		String remote_userFN = null;
		String zname = null;
		boolean fc = false;
		MhxIni mi ;
		String attachment = null;
		Trace.write( "MHAccess: Entering downloadFiles()" );

		try
		{
			 mi = MhxIni.getInst();
			String FSPwd = null;
			FSPwd = keyfile;


			// File-server user id with the DEF_FSUSER fallback, as in uploadSubmitFile.
			String FSUser = getFileSureUserId();
			if ( FSUser == null )
			{
				FSUser = DEF_FSUSER;
			}
			Trace.write( "MHAccess: File Sure Server Userid :" + FSUser );
			String profileUserId = p.getUserId().trim();
			String FSIP = p.getHostIP().trim();
			String FSPort = p.getHostPort().trim();
			String fshome = p.getFileServerHomeDir();
			String download = p.getFileServerDownloadDir();

			Trace.write( "MHAccess: FSHome from Profile Object" + fshome );
			Trace.write( "MHAccess: FSDownloadDir from Profile Object" + download );

			boolean binary = true;

			// Same binary rule as the upload: "B" or missing content type, or any zip.
			if ( cmd.getContType() != null )
				binary = "B".equals( cmd.getContType() );
			else
				binary = true;
			if ( cmd.hasZip() )
			{
				binary = true;
				Trace.write( "MHAccess: hasZip ::" + binary );
			}

			Trace.write( "MHAccess:value of binary :" + binary );
			transporter.setBinary( binary );
			transporter.setProfile( p );

			String localfile = null;
			localfile = cmd.getRetrieveFilename();
			Trace.write( "MHAccess: RetrieveFilename  :" + localfile );

			// Splits the retrieve name into a folder (localdir) and a bare file name (localfile).
			File f = new File( localfile );
			boolean abs = f.isAbsolute();
			Trace.write( "MHAccess: Is Absolute File   :" + abs );
			int index = 0;
			// Example: absolute "/data/in/orders" gives localdir "/data/in" and localfile
			// "orders".
			if ( abs )
			{
				localdir = f.getParent();
				index = localfile.lastIndexOf( File.separator );
				localfile = localfile.substring( index + 1 );
			}
			else
			{
				// A relative name goes under the working dir when set, otherwise under the current
				// directory, and is then split the same way.
				String wd = p.getWorkingDir();
				String absPath = null;
				if ( wd != null && ! wd.equals( "" ) )
				{
					localfile = wd + File.separator + localfile;
					File f1 = new File( localfile );
					absPath = f1.getAbsolutePath();
					localdir = absPath.substring( 0, absPath.lastIndexOf( File.separator ) );
					index = absPath.lastIndexOf( File.separator );
					localfile = absPath.substring( index + 1 );

				}
				else
				{
					absPath = f.getAbsolutePath();
					localdir = absPath.substring( 0, absPath.lastIndexOf( File.separator ) );
					index = absPath.lastIndexOf( File.separator );
					localfile = absPath.substring( index + 1 );
				}
			}
			Trace.write( "MHAccess: localdir is " + localdir );
			Trace.write( "MHAccess: localfile is " + localfile );
			String FS_RESPONSE_FILE = p.getTMPServerRespPath();

			// The response file must exist; a missing file throws error 15 and a read error throws
			// 14.
			BufferedReader isr = new BufferedReader( new FileReader( FS_RESPONSE_FILE ) );
			String s = isr.readLine();

			Trace.write( "MHAccess: value of server resp path ::" + s );
			// Holds the attachment list from the whole response, or "Noattachfiles"; a parse error
			// gives null.
			attachment = getAttachment();
			Trace.write( "MHAccess: value of attachment is ::" + attachment );
			// Counts every response line, not only the successful downloads.
			no_ret_resp = 0;
			while ( s != null )
			{
				no_ret_resp = no_ret_resp + 1;
				Trace.write( "MHAccess: no_ret_resp:" + no_ret_resp );
				s = s.trim();
				List vmsg_downloadStatus = new ArrayList();

				// Message ids starting with "M" are files to fetch; other lines are recorded as
				// not downloaded.
				msg = getMsgId( s );
				Trace.write( "MHAccess: value of msg is ::" + msg );
				// Only the first session id found is kept.
				if ( session_id == null )
				{
					Trace.write( "MHAccess: inside if condition of session_id::" );
					session_id = getRetSessionId( s );

				}
				Trace.write( "MHAccess: value of sessionid is ::" + session_id );
				// A missing path marks this message as not downloaded but does not stop the loop.
				if ( msg.startsWith( "M" ) )
				{
					remotePath = getRemotePath( s );
					Trace.write( "MHAccess: value of remotePath is ::" + remotePath );
					if ( remotePath == null )
					{
						Trace.write( "MHAccess: Path null for msg " + msg );
						downloadStatus = false;
					}
					else
					{ // for split=N ( same file)

						// Split N after an earlier download succeeded: the first such line appends
						// the ".tmp" file to the main file, and every such line deletes the ".tmp"
						// file without downloading.
						if ( ( downloadStatus ) && cmd.getSplit().equals( "N" ) )
						{

							if ( cmd.getSplit().equals( "N" ) )
							{
								Trace.write( "MHAccess: split is N, already downloaded" );
								if ( ! appended )
								{
									appended = true;
									Trace.write( "MHAccess:23 " + userFN + " append to " + userFNorg );
									Trace.write( "MHAccess:23 " + ( mi == null ? "ini=null" : "ini=nonnull" ) );
									fc = FileAppend.FileAppend( localdir + File.separator + userFN, localdir + File.separator + userFNorg, mi.getMsgNewLine() );
									if ( ! fc ) { throw new MhxException( 14, localdir + File.separator + userFN + " or " + localdir + File.separator + userFNorg ); }

								}
								// remove the temporary file
								File fz1 = new File( localdir + File.separator + userFN );
								if ( fz1.exists() )
								{
									fz1.delete();
								}
							}

						}
						else
						{ // for split Y( separate files)
							// Split Y numbers files from the shared filecnt. Example: filecnt 2
							// and localfile "orders" give "orders.3".
							if ( cmd.getSplit().equals( "Y" ) )
							{
								filecnt = filecnt + 1;
								userFN = localfile + "." + filecnt;
								Trace.write( "MHAccess: value of userFN if getsplit is = Y ::" + userFN );
							}
							else
							{ //append
								// Split N downloads to localfile + ".tmp", which is later appended
								// to localfile.
								userFN = localfile;
								userFNorg = userFN;
								userFN = userFN + ".tmp";
								Trace.write( "MHAccess: value of userFN ::" + userFN );
							}
							Trace.write( "MHAccess:1 Remote file path is " + remotePath );
							Trace.write( "MHAccess:1 userFNorg " + userFNorg );
							Trace.write( "MHAccess:1 userFN    " + userFN );
							// With a zip, the remote path is the zip's name under home + user id +
							// download dir, and this path replaces the one in the response line.
							if ( cmd.hasZip() )
							{
								Trace.write( "MHAccess: Cmd has zipfile" );
								zname = cmd.getZipfile().substring( cmd.getZipfile().lastIndexOf( "/" ) + 1 );

								Trace.write( "MHAccess: value of zipfile name is ::" + zname );

								remotePath = fshome + profileUserId + download + zname;
								Trace.write( "MHAccess: value of remotePath name if it has zipfile ::" + remotePath );
							}

							Trace.write( "MHAccess: Remote file path is " + remotePath );
							Trace.write( "MHAccess: Name of local file is " + userFN );
							Trace.write( "MHAccess: Name of local dir is " + localdir );

							Trace.write( "MHAccess: Downloading the file(s)" );
							Console.append(I18NTemplate.getString("consolemsg18"));
							// When the first cycle of a recovery is running, the remote name is
							// rebuilt from the local name with a separate counter (remotefilecnt),
							// and the local name uses the restored filecnt.
							if ( p.getRecovery() && ( recObj != null ) )
							{
								if ( recObj.shouldRecover() )
								{
									Trace.write( "MHAccess: recovering:Downloading" );

									if ( retr_cycle < 2 )
									{
										// download
										if ( cmd.getSplit().equals( "Y" ) )
										{
											remotefilecnt = remotefilecnt + 1;
											remote_userFN = localfile + "." + remotefilecnt;
											userFN = localfile + "." + filecnt;
										}
										else
										{ //append
											remote_userFN = localfile;
											userFN = localfile;
											userFNorg = userFN;
											userFN = userFN + ".tmp";
										}

										Trace.write( "MHAccess: recovering:local file:" + userFN );
										remotePath = fshome + profileUserId + download + remote_userFN;
										Trace.write( "MHAccess: recovering:remote path:" + remotePath );
									}
								}
							}

							// The local folder must be writable, otherwise error 9 is thrown
							// before any transfer.
							File f1 = new File( localdir );
							if ( f1.canWrite() != true )
							{
								MhxException e = new MhxException(9, "file:" + localdir + File.separator + userFN );
								Trace.write( "MHAccess: " + e.toString() );
								throw e;
							}
							else
							{
								Trace.write( "MHAccess: canwrite() true:dir:" + localdir );

								Trace.write( "MHAccess: the value of FSUser to download method param ::" + FSUser );
								Trace.write( "MHAccess: the value of FSPwd to download method param ::****" );
								Trace.write( "MHAccess: the value of FSIP to download method param ::" + FSIP );
								Trace.write( "MHAccess: the value of FSPort to download method param ::" + FSPort );
								
								Trace.write( "MHAccess: the value of local file path to download method param ::" + localdir + File.separator + zname );
								Trace.write( "MHAccess: the value of remotePath to download method param ::" + remotePath );
								Trace.write( "MHAccess: the value of local file path for non zipfile to download method param ::" + localdir + File.separator + userFN );
								// A zip is saved under its own name in localdir; other files are
								// saved under userFN.
								if ( cmd.hasZip() )
								{
									downloadStatus = transporter.downloadFile( FSUser, FSPwd, FSIP, FSPort, localdir + File.separator + zname, remotePath );

								}
								else
								{
									downloadStatus = transporter.downloadFile( FSUser, FSPwd, FSIP, FSPort, localdir + File.separator + userFN, remotePath );

								}
								Trace.write( "MHAccess: Local path: " + localdir + File.separator + userFN );

								// A failed download throws error 26 with the remote path and the
								// transport's reason.
								if ( ! downloadStatus )
								{
									Trace.write( "MHAccess: Failure in download of " + remotePath );
									Console.append(I18NTemplate.getString("consolemsg21"));
									Console.append( remotePath );
									String strCommsResult = transporter.getCommsResult();
									Trace.write( "MHAccess: Reason is " + strCommsResult );
									Console.append( "Failure reason is: " );
									Console.append( strCommsResult );
									MhxException e1 = new MhxException( 26, " remote file:" + remotePath + " reason:" + strCommsResult );
									throw e1;
								}
								else
								{
									Trace.write( "MHAccess: Download of " + remotePath + " completed successfully" );
									Console.append(I18NTemplate.getString("consolemsg19"));
									Console.append( localdir + File.separator + userFN +I18NTemplate.getString("consolemsg20"));

									// Unzipping and appending run unless a recovery is in progress
									// during its first cycle.
									if ( recObj == null || ! recObj.shouldRecover() || retr_cycle >= 2 )
									{
										Trace.write( "MHAccess: !(recObj != null && recObj.shouldRecover())" );

										// The zip handling below depends on split and on the
										// attachment list.
										if ( cmd.hasZip() )
										{
											ZipUtil zu = new ZipUtil( localdir + File.separator + zname );
											Trace.write( "MHAccess: zipfile path name ::" + localdir + File.separator + zname );
											// Split Y with a zip: all messages are extracted and
											// the loop ends after the first line.
											if ( cmd.getSplit().equals( "Y" ) )
											{
												// filecnt is lowered by one before extraction
												// numbers the files, then raised by the number of
												// files extracted. Example: 1 becomes 0, and 3
												// extracted files give 3.
												filecnt = filecnt - 1;
												Trace.write( "MHAccess: Before calling zipfile with attachment" );

												// With attachments, extractForAttachmentFromZip is
												// used and the downloaded zip is removed; without
												// them, unzip and Remove are used.
												if ( ! attachment.equals( "Noattachfiles" ) )
												{
													Trace.write( "MHAccess: Inside If block of zipfile with attachment" );

													if ( zu.extractForAttachmentFromZip( filecnt ) )
													{
														Trace.write( "MHAccess: Inflated the zip file " + localdir + File.separator + userFN );

														// Brings filecnt up by the number of files
														// extracted.
														filecnt = filecnt + zu.getNoOfUnzippedFiles();
														Trace.write( "MHAccess: filecnt after unzip:" + filecnt );
														// remove the downloaded zip file
														File fz1 = new File( localdir + File.separator + zname );
														if ( fz1.exists() )
														{
															fz1.delete();
														}
														// the zip holds all messages; stop reading response lines
														break;
													}
													else
													{
														Trace.write( "MHAccess: Failed in inflating the zip file " + localdir + File.separator + userFN );
														MhxException e1 = new MhxException(49, " zip file:" + localdir + File.separator + userFN );
														throw e1;
													}

												}
												else
												{
													Trace.write( "MHAccess: going to call zipfile without attachment" );

													// Extraction failure throws error 49 for the zip.
													if ( zu.unzip( filecnt ) )
													{
														Trace.write( "MHAccess: Inflated the zip file " + localdir + File.separator + userFN );
														
														Console.append("Inflated the zip file " + localdir + File.separator + userFN);
														
														filecnt = filecnt + zu.getNoOfUnzippedFiles();
														Trace.write( "MHAccess: filecnt after unzip:" + filecnt );
														zu.Remove();
														// the zip holds all messages; stop reading response lines
														break;
													}
													else
													{
														Trace.write( "MHAccess: Failed in inflating the zip file " + localdir + File.separator + userFN );
														Console.append("Failed in inflating the zip file " + localdir + File.separator + userFN);
														MhxException e1 = new MhxException(49, " zip file:" + localdir + File.separator + userFN );
														throw e1;
													}

												}

											}
											else
											{
												Trace.write( "MHAccess: The attached files lists are " + attachment );
												// Split N with a zip: with attachments,
												// unzipFilesFromMainZip runs and the files are
												// appended; without them, the zip is unzipped into
												// userFN and then appended.
												if ( ! attachment.equals( "Noattachfiles" ) )
												{
													Trace.write( "MHAccess: Split is NO and Attachment is true " );

													if ( ! zu.unzipFilesFromMainZip( localdir + File.separator + zname ) )
													{
														Trace.write( "MHAccess: Failed in inflating the zip file " + localdir + File.separator + zname );
														MhxException e1 = new MhxException(49, " zip file:" + localdir + File.separator + zname );
														throw e1;
													}
													else
													{

														Trace.write( "MHAccess: Inflated the zip file" + localdir + File.separator + zname );

														// The append runs once per call; the zip and the
														// extracted file are then deleted.
														if ( ! appended )
														{
															appended = true;
															Trace.write( "MHAccess:21 " + userFNorg + " append to " + userFN );
															Trace.write( "MHAccess:21 " + ( mi == null ? "ini=null" : "ini=nonnull" ) );
															fc = FileAppend.FileAppend( localdir + File.separator + userFNorg, localdir + File.separator + userFN, mi.getMsgNewLine() );
														
															if ( ! fc ) { throw new MhxException( 14, localdir + File.separator + userFN + " or " + localdir + File.separator + userFNorg ); }
															File fz1 = new File( localdir + File.separator + zname );
															File fz2 = new File( localdir + File.separator + userFN );
															if ( fz1.exists() )
																fz1.delete();
															if ( fz2.exists() )
																fz2.delete();
														}

													}

												}
												else
												{
													Trace.write( "MHAccess: zipfile without attachment" + userFN );
													// Extracts into userFN, then appends it to userFNorg
													// on the first pass and deletes it.
													if ( ! zu.unzip( userFN ) )
													{
														Trace.write( "MHAccess: Failed in inflating the zip file " + localdir + File.separator + userFN );
														Console.append("Failed in inflating the zip file " + localdir + File.separator + userFN);

														MhxException e1 = new MhxException(49, " zip file:" + localdir + File.separator + userFN );
														throw e1;
													}
													else
													{

														Trace.write( "MHAccess: Inflated the zip file" + localdir + File.separator + userFN );
														Console.append("Inflated the zip file" + localdir + File.separator + userFN);

														zu.Remove();
														if ( ! appended )
														{
															appended = true;
															Trace.write( "MHAccess:21 " + userFN + " append to " + userFNorg );
															Trace.write( "MHAccess:21 " + ( mi == null ? "ini=null" : "ini=nonnull" ) );
															fc = FileAppend.FileAppend( localdir + File.separator + userFN, localdir + File.separator + userFNorg, mi.getMsgNewLine() );
														
															if ( ! fc ) { throw new MhxException( 14, localdir + File.separator + userFN + " or " + localdir + File.separator + userFNorg ); }
															File fz1 = new File( localdir + File.separator + userFN );
															if ( fz1.exists() )
																fz1.delete();
														}

													}
												}
											}

										}
										else
										{ //if it has no zip file
											// Split N without a zip: the first download is
											// appended to the main file only when the attachment
											// value equals "null" ignoring case; the ".tmp" file
											// is deleted in both cases.
											if ( cmd.getSplit().equals( "N" ) && ! appended )
											{
												appended = true;
												Trace.write( "MHAccess:22 " + userFN + " append to " + userFNorg );
												Trace.write( "MHAccess:22 " + ( mi == null ? "ini=null" : "ini=nonnull" ) );
												// The message newline setting from the ini file is
												// passed to FileAppend.
												if ( attachment.equalsIgnoreCase( "null" ) )
												{
													fc = FileAppend.FileAppend( localdir + File.separator + userFN, localdir + File.separator + userFNorg, mi.getMsgNewLine() );
											
													if ( ! fc )
													{ throw new MhxException( 14, localdir + File.separator + userFN + " or " + localdir + File.separator + userFNorg ); }

												}
												// remove the temporary file
												File fz1 = new File( localdir + File.separator + userFN );
												if ( fz1.exists() )
												{
													fz1.delete();
												}

											}

										}
									}

								}

							}
						}
					}
					// Each entry pairs the message id with the download result of this line.
					vmsg_downloadStatus.add( msg );
					vmsg_downloadStatus.add( new Boolean( downloadStatus ) );
				}
				else
				{
					// Lines without an "M" id are stored as not downloaded.
					vmsg_downloadStatus.add( msg );
					vmsg_downloadStatus.add( new Boolean( false ) );
				}
				// v collects the (id, status) pairs in the form that updateMsgAndNotifStatus
				// reads.
				v.add( vmsg_downloadStatus );
				// Process next line of string values
				s = isr.readLine();

			}

		}
		catch ( FileNotFoundException e )
		{
			// A missing response file becomes error 15, naming the temporary response path.
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 15, "before downloading:tmp server response file:" + p.getTMPServerRespPath() );
			throw e1;
		}
		catch ( IOException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 14, "before downloading:tmp server response file:" + p.getTMPServerRespPath() );
			throw e1;
		}

		// Removes the "zipfiles" working folder that extraction may leave in localdir; errors
		// there are only printed.
		File folder = new File( localdir + File.separator + "zipfiles" );
		Trace.write( "MHAccess: Deleting folder after extraction" + localdir + File.separator + "zipfiles" );
		if ( folder.exists() )
		{
			try
			{
				recursivelyDeleteDirectory( folder );

			}
			catch ( Exception ee )
			{
				ee.printStackTrace();
			}
		}

		Trace.write( "MHAccess: Leaving downloadFiles()" );
		return session_id;
	}

	/**
	 * Deletes dir and everything under it, depth first. Any exception, such as a null file list
	 * for a path that is not a folder, is caught and printed, so callers never see a failure.
	 */
	public void recursivelyDeleteDirectory( File dir )
	{
		try
		{
			Trace.write( "MHAccess: " + dir + " this directory to be deleted" );
			if ( dir != null && dir.isDirectory() )
			{
			}
			else
			{
				Trace.write( "MHAccess: " + dir + " is not a directory" );
			}
			// listFiles returns null when dir is not a readable folder; the exception that follows
			// is caught below.
			File[] files = dir.listFiles();
			int size = files.length;
			int i = 0;
			for ( i = 0; i < size; i++ )
			{
				Trace.write( "MHAccess: File Name" + files[i].getName() );
				if ( files[i].isDirectory() )
				{
					Trace.write( "MHAccess: Inside of if condition" );
					// Subfolders are emptied first, since delete fails on a folder that still has
					// entries.
					recursivelyDeleteDirectory( files[i] );
				}
				else
				{
					Trace.write( "MHAccess: inside of else" );
				}
				files[i].delete();

			}
			// The delete result appears only in the trace.
			boolean status = dir.delete();
			Trace.write( "MHAccess: " + dir + " Is this directory deleted ?." + status );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Walks (message id, downloaded) pairs as built by downloadFiles. Ids that do not start with
	 * "M" are always sent an Update with destroy Y; "M" ids are sent one only when downloaded and
	 * the command's destroy flag is set. Update results are only traced.
	 */
	public void updateMsgAndNotifStatus( List v, MhubConnector mhubConnector )
	throws MhxException
	{
		List vmsg_downloadStatus;
		String msgId = null;
		boolean downloaded = false;

		Trace.write( "MHAccess: Entering updateMsgAndNotifStatus()" );
		boolean autoUpdate = false;
		// The command's destroy flag decides whether downloaded messages are updated.
		autoUpdate = cmd.getDestroy();
		Trace.write( "MHAccess: autoUpdate: " + autoUpdate );
		Iterator enumrtn = v.iterator();

		Trace.write( "MHAccess: In updateMsgAndNotifStatus()" );

		while ( enumrtn.hasNext() )
		{
			vmsg_downloadStatus = ( List ) enumrtn.next();
			msgId = ( String ) vmsg_downloadStatus.get( 0 );

			// Notifications have ids that do not start with "M" and are removed whatever the flag
			// says.
			if ( ! msgId.startsWith( "M" ) )
			{
				Trace.write( "MHAccess: The msgId of mail :" + msgId );
				Trace.write( "MHAccess: Deleting the notification" );
				boolean update;
				char destroy = 'Y';
				update = doUpdate( msgId, destroy, mhubConnector );
				Trace.write( "MHAccess: The notification(msgId)  " + msgId + " deletion status is " + update );
			}
			if ( msgId.startsWith( "M" ) )
			{
				downloaded = ( ( Boolean ) vmsg_downloadStatus.get( 1 ) ).booleanValue();

				// Messages that failed to download are left untouched on the server.
				if ( ( downloaded == true ) && autoUpdate == true )
				{
					Trace.write( "MHAccess: Updating message status: " + msgId );
					boolean update;
					char destroy = 'Y';
					update = doUpdate( msgId, destroy, mhubConnector );
					Trace.write( "MHAccess: The message " + msgId + " update status is " + update );

				}
				Trace.write( "MHAccess: autoUpdate: " + autoUpdate );
			}
		}
		Trace.write( "MHAccess: Leaving updateMsgAndNotifStatus()" );

	}

	/*
	
	updateSession
	-- sends an Update command with destroy=Y for the given retrieve session
	   when the command's destroy flag is set
	
		@param : string containing the session id
	
	*/
	public boolean updateSession( String session_id, MhubConnector mhubConnector )
	throws MhxException
	{

		// Without the destroy flag nothing is sent and true is returned, so callers go on to scan
		// the existing reply.
		Trace.write( "MHAccess: Entering updateSession()" );
		boolean autoUpdate = false;
		autoUpdate = cmd.getDestroy();

		Trace.write( "MHAccess: autoUpdate: " + autoUpdate );
		// autoUpdate comes from the current shared cmd, the Retrieve being processed.
		if ( ! autoUpdate )
		{
			Trace.write( "MHAccess: Returning without updating" );
			return true;
		}
		// A null session id, as when no response line carried one, returns false.
		if ( session_id != null )
		{
			Trace.write( "MHAccess: The retrieve session id :" + session_id );
			boolean result = false;
			Properties updateHt = null;
			Cmd updateCmd = null;
			boolean update = false;
			// Create properties list for update command
			updateHt = new Properties();
			updateHt.put( "Command", "Update" );
			updateHt.put( "session_id", session_id );
			char destroy = 'Y';
			char[] destroyArray = {
				destroy
			}
			;
			// Example: session "S1" sends Command=Update, session_id=S1, destroy=Y.
			updateHt.put( "destroy", new String( destroyArray ) );
			updateCmd = new Cmd( p, updateHt );
			update = updateCmd.doProcess( mhubConnector );
			Trace.write( "MHAccess: Leaving updateSession()" );
			return update;
		}
		else
		{
			Trace.write( "MHAccess: session_id is null" );
			return false;
		}

	}

	/**
	 * Reads the whole temporary response file with line breaks removed and returns the text after
	 * "attachmentFiles=" up to the next '|', or to the end. Returns "Noattachfiles" when the key
	 * is missing or the value is " " or "null", and null on any read error.
	 */
	public String getAttachment()
	{
		try
		{
			Trace.write( "MHAccess: In getAttachment()" );
			BufferedReader in = new BufferedReader( new
			FileReader( p.getTMPServerRespPath() ) );
			String s = in.readLine();
			Trace.write( "MHAccess Response :" + s );

			String res = "";
			// Lines are joined with no separator, so a value that spans lines is run together.
			while ( s != null )
			{
				res = res + s;
				s = in.readLine();
			}
			Trace.write( "MHAccess : Response as Whole :" + res );
			String attachfiles = null;

			// The search for '|' starts one past the key position; the key text holds no '|', so
			// the first bar after the value ends it.
			int msgIndex = res.indexOf( "attachmentFiles=" );
			String scrFilename = null;
			if ( msgIndex == - 1 ) return "Noattachfiles";
			// Example: "a|attachmentFiles=x.pdf,y.doc|b" gives "x.pdf,y.doc".
			int index = res.indexOf( "|", msgIndex + 1 );
			int len = "attachmentFiles=".length();
			if ( index != - 1 )
			{
				attachfiles = res.substring( msgIndex + len, index );
			}
			else
			{
				attachfiles = res.substring( msgIndex + len );
			}
			// Both a single space and the word "null" mean no attachments.
			if ( attachfiles.equals( " " ) || attachfiles.equals( "null" ) )
				attachfiles = "Noattachfiles";
			Trace.write( "MHAccess: Returning getAttachment  : " + attachfiles );

			return attachfiles;

		}
		catch ( Exception e )
		{
			Trace.write( "MHAccess: Error while parsing for Attachments in response line in: getAttachment()" );
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			e.printStackTrace();
		}
		// Reached only after an exception.
		return null;


	}

	//This method returns the Message Id from a single server response line.
	private String getMsgId( String resLine )
	{
		// Returns the value after "msgId=" up to the next '|' or the end of the line, or null when
		// the key is missing. Example: "msgId=M12|path=/in" gives "M12".
		Trace.write( "MHAccess: In getMsgId()" );
		String msgId = null;
		try
		{
			int msgIndex = resLine.indexOf( "msgId=" );
			String scrFilename = null;
			if ( msgIndex == - 1 )
				return null;
			// With no later '|', the value runs to the end of the line.
			int index = resLine.indexOf( "|", msgIndex + 1 );
			int len = "msgId=".length();
			if ( index != - 1 )
			{
				msgId = resLine.substring( msgIndex + len, index );
			}
			else
				msgId = resLine.substring( msgIndex + len );
			Trace.write( "MHAccess: Returning Message Id  : " + msgId );
			return msgId;
		}
		catch ( Exception e )
		{
			Trace.write( "MHAccess: Error while parsing for msgId in response line in: getMsgId()" );
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns the value after "retr_session=" up to the next '|' or the end of the line, or null
	 * when the key is missing or parsing fails. Example: "retr_session=R7|x" gives "R7".
	 */
	private String getRetSessionId( String resLine )
	{
		Trace.write( "MHAccess: In getRetSessionId()" );
		String sessionId = null;
		try
		{
			int sessionIndex = resLine.indexOf( "retr_session=" );
			String scrFilename = null;
			if ( sessionIndex == - 1 )
				return null;
			// The bar search starts one past the key position, as in getMsgId.
			int index = resLine.indexOf( "|", sessionIndex + 1 );
			int len = "retr_session=".length();
			if ( index != - 1 )
			{
				sessionId = resLine.substring( sessionIndex + len, index );
			}
			else
				sessionId = resLine.substring( sessionIndex + len );
			Trace.write( "MHAccess: Returning session Id  : " + sessionId );
			return sessionId;
		}
		catch ( Exception e )
		{
			Trace.write( "MHAccess: Error while parsing for msgId in response line in: getMsgId()" );
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the text after the first "path" in the line, skipping five characters for "path=",
	 * up to the first following '|'. With no '|', substring throws and the method returns null.
	 * Example: "a|path=/in/m1|b" gives "/in/m1".
	 */
	private String getRemotePath( String res )
	{/*Example string is: src_file=pdr_bulk,src_user=,ver=1,path=/tmp/mhbsdt01/v2x/inbox/200010101,mode=binary|
	 */
		int pathIndex = res.indexOf( "path" );

		try
		{
		 
			if ( pathIndex == - 1 )
				return null;
			// The offset of 5 assumes the key is followed by '='.
			String temp = res.substring( pathIndex + 5 );
			// indexOf gives -1 when no bar follows, and substring then throws.
			int vertIndex = temp.indexOf( "|" );
			Trace.write( "MHAccess: Returning remote path : " + temp.substring( 0, vertIndex ) );
			
			return temp.substring( 0, vertIndex );

		}
		catch ( Exception e )
		{
			Trace.write( "MHAccess: Error while parsing line for path in: getMsgId()" );
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads the transport class named in the profile, creates it, and sets binary mode, the
	 * profile and fixed options. It then asks the transport for the file-server key, using the key
	 * folder, user id, server IP and the connector's connection and cookies. Returns the key,
	 * which callers keep as FSPwdfile; class errors become MhxException 18, 19 or 20.
	 */
	public String initTransporter( MhubConnector mhbConnector ) throws MhxException
	{
		Trace.write( "MHAccess: Entering initTrasporter()" );
		Class classTransporter = null;

		try
		{
			// A missing driver class gives error 18, a failed instantiation 19, and no access 20.
			classTransporter = Class.forName( p.getTransportDriver() );
		}
		catch ( ClassNotFoundException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 18, "class:" + p.getTransportDriver() );
			throw e1;
		}

		// Binary mode here follows only content type "B"; the upload and download methods set it
		// again before each transfer.
		boolean binary = "B".equals( cmd.getContType() );
		try
		{
			transporter = ( Transporter ) classTransporter.newInstance();
		}
		catch ( InstantiationException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 19, "class:" + p.getTransportDriver() );
			throw e1;
		}
		catch ( IllegalAccessException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 20, "class:" + p.getTransportDriver() );
			throw e1;
		}

		transporter.setBinary( binary );
		transporter.setProfile( p );

		Trace.write( "MHAccess: Transporter version .. " + transporter.getTransporterVersion() );
		boolean showProgressGUI = true;
		// Only the third option, showProgressGUI, is true.
		transporter.setParam( false, false, showProgressGUI, false, false, false );
		String profileUserId = p.getUserId().trim();
		String serverIP = p.getServerIP().trim();
		String keyParent = null;
		// Key files are looked up in the working dir when set, otherwise in the JVM's current
		// directory.
		if ( p.getWorkingDir() != null && ! p.getWorkingDir().equals( "" ) )
		{
			keyParent = p.getWorkingDir();
		}
		else
		{
			keyParent = System.getProperty( "user.dir" );
		}

		String FSIP = p.getHostIP().trim();
		String FSPort = p.getHostPort().trim();
		Trace.write( "MHAccess: File ServerIP :" + FSIP );
		Trace.write( "MHAccess: File ServerPPort :" + FSPort );


		String FSUser = getFileSureUserId();
		Trace.write( "MHAccess: File Sure Server Userid :" + FSUser );
		if ( FSUser == null )
		{
			FSUser = DEF_FSUSER;
		}

		String FSPwd = null;

		// The transport fetches the key over the logged-in server connection, so login must come
		// first.
		FSPwd = transporter.getKey( keyParent, profileUserId, p.getVerbose(), p, serverIP, mhbConnector.getServerConnection(), mhbConnector.getServerCookies() );

		Trace.write( "MHAccess: Leaving initTrasporter()" );
		return FSPwd;
	}

	/*

	initParams
	-- Initialises file server setup data to the Transporter object
	-- Also initialises other related parameters 
	
	*/
	private void initParams( MhubConnector mhbConnector ) throws MhxException
	{
		// Creates a temporary transport from the profile's driver class and calls getParams, which
		// loads the file-server setup over the logged-in connection. Then it clears transporter,
		// so the next Submit or Retrieve builds a fresh one through initTransporter.
		Trace.write( "MHAccess: Entering initParams()" );
		Class classTransporter = null;
		try
		{
			classTransporter = Class.forName( p.getTransportDriver() );
			Trace.write( "MHAccess: classTransporter:: " + classTransporter );
		}
		catch ( ClassNotFoundException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 18, "class:" + p.getTransportDriver() );
			throw e1;
		}

		try
		{
			transporter = ( Transporter ) classTransporter.newInstance();
			Trace.write( "MHAccess: transporter:: " + transporter );
		}
		catch ( InstantiationException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 19, "class:" + p.getTransportDriver() );
			throw e1;
		}
		catch ( IllegalAccessException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 20, "class:" + p.getTransportDriver() );
			throw e1;
		}
		transporter.setProfile( p );

		transporter.setParam( false, false, true, false, false, false );

		String profileUserId = p.getUserId().trim();
		String serverIP = p.getServerIP().trim();
		String keyParent = null;
		if ( p.getWorkingDir() != null && ! p.getWorkingDir().equals( "" ) )
		{
			keyParent = p.getWorkingDir();
		}
		else
		{
			keyParent = System.getProperty( "user.dir" );
		}

		Trace.write( "MHAccess: before updating fileserver info " );
		// Uses the same key folder rule as initTransporter; getParams is expected to store the
		// file-server settings it reads.
		transporter.getParams( keyParent, profileUserId, p.getVerbose(), p, serverIP, mhbConnector.getServerConnection(), mhbConnector.getServerCookies() );

		Trace.write( "MHAccess: after getting and setting up File Server Info " );

		Trace.write( "MHAccess: Leaving initParams()" );
		// Cleared so that submitMsg and retrieveMsg call initTransporter and get a key.
		transporter = null;
	}

	/**
	 * Same steps and result as initTransporter: load the driver class, set binary mode from
	 * content type "B", set fixed options, and return the key from getKey. The only difference is
	 * the order of the lookups and traces in between.
	 */
	public String initTransporter_OLD( MhubConnector mhbConnector ) throws MhxException
	{
		Trace.write( "MHAccess: Entering initTrasporter()" );
		Class classTransporter = null;

		try
		{
			classTransporter = Class.forName( p.getTransportDriver() );
		}
		catch ( ClassNotFoundException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 18, "class:" + p.getTransportDriver() );
			throw e1;
		}

		boolean binary = "B".equals( cmd.getContType() );
		try
		{
			transporter = ( Transporter ) classTransporter.newInstance();
		}
		catch ( InstantiationException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 19, "class:" + p.getTransportDriver() );
			throw e1;
		}
		catch ( IllegalAccessException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 20, "class:" + p.getTransportDriver() );
			throw e1;
		}

		transporter.setBinary( binary );
		transporter.setProfile( p );

		Trace.write( "MHAccess: Transporter version .. " + transporter.getTransporterVersion() );
		boolean showProgressGUI = true;
		transporter.setParam( false, false, showProgressGUI, false, false, false );

		String FSIP = p.getHostIP().trim();
		String FSPort = p.getHostPort().trim();
		String FSUser = getFileSureUserId();
		if ( FSUser == null )
		{
			FSUser = DEF_FSUSER;
		}

		String profileUserId = p.getUserId().trim();

		Trace.write( "MHAccess: File Sure Server Userid :" + FSUser );

		String serverIP = p.getServerIP().trim();

		String keyParent = null;
		if ( p.getWorkingDir() != null && ! p.getWorkingDir().equals( "" ) )
		{
			keyParent = p.getWorkingDir();
		}
		else
		{
			keyParent = System.getProperty( "user.dir" );
		}

		String FSPwd = null;
		FSPwd = transporter.getKey( keyParent, profileUserId, p.getVerbose(), p, serverIP, mhbConnector.getServerConnection(), mhbConnector.getServerCookies() );
		Trace.write( "MHAccess: Leaving initTrasporter()" );
		return FSPwd;
		

	}

	/**
	 * Reads recipient ids from a distribution list file and joins them with commas. Reading stops
	 * at the first blank line or line starting with '@'. An empty file gives "". A missing file
	 * throws 15; a read error throws 14.
	 */
	private String processDistList( String fileName ) throws MhxException
	{
		Trace.write( "MHAccess: In processDistList(String)" );
		StringBuffer list = new StringBuffer();
		String str = null;
		BufferedReader in = null;
		try
		{
			in = new BufferedReader( new FileReader( fileName ) );
		}
		catch ( FileNotFoundException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 15, "dist list file:" + fileName );
			throw e1;
		}
		int cnt = 0;
		try
		{
			while ( ( str = in.readLine() ) != null )
			{
				// The first blank or '@' line ends the list, so lines after it are never read.
				if ( ! str.trim().equals( "" ) && ! str.trim().startsWith( "@" ) )
				{
					Trace.write( "MHAccess: A line in dist file:" + str );
					// Comma, semicolon and space all separate ids. Example: the line "a, b;c"
					// gives "a,b,c".
					StringTokenizer st = new StringTokenizer( str, ",; " );
					while ( st.hasMoreTokens() )
					{
						String tmp = st.nextToken();
						System.out.println( "token in a line:" + tmp );
						// cnt counts ids across all lines, so the comma goes before every id
						// except the first in the file.
						cnt = cnt + 1;
						if ( cnt == 1 )
						{
							list.append( tmp );
						}
						else
						{
							list.append( "," + tmp );
						}
					}
				}
				else
				{
					// Stops reading at the first blank or '@' line.
					break;
				}
			}
			in.close();
		}
		catch ( IOException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 14, "dist list file:" + fileName );
			throw e1;
		}

		// The caller treats "" as error 45.
		return list.toString();
	}

	private String processNickName( String nickName, String qualifier ) throws MhxException
	{
		String name = null;
		String str = null;
		String tmpNickName = null;
		String nickNameFile = qualifier;
		StringTokenizer st = null;
		boolean nameNotFound = true;
		BufferedReader in = null;

		Trace.write( "MHAccess: nickNameFile" + nickNameFile );
		// The file is opened before the nickname is checked, so a missing file is reported even
		// when the nickname is also empty.
		try
		{
			in = new BufferedReader( new FileReader( nickNameFile ) );
		}
		catch ( FileNotFoundException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 15, "nickname file:" + nickNameFile );
			throw e1;
		}

		// A null or empty nickname throws error 47.
		if ( nickName == null || nickName.equals( "" ) )
		{
			Trace.write( "MHAccess: Recip id(nickname) is not specified" );
			MhxException e = new MhxException( 47 );
			throw e;
		}

		try
		{
			while ( ( str = in.readLine() ) != null )
			{
				// After a match, or at the first blank or '@' line, reading stops.
				if ( nameNotFound && ! str.trim().equals( "" ) && ! str.trim().startsWith( "@" ) )
				{
					Trace.write( "MHAccess: inside while " );
					// Tokens are read in pairs, nickname first and then name.
					st = new StringTokenizer( str, "=," );

					while ( st.hasMoreTokens() )
					{
						tmpNickName = st.nextToken();
						tmpNickName = tmpNickName.trim();
						// A line with an odd number of tokens makes nextToken throw; the catch
						// below turns that into error 43.
						name = st.nextToken();
						name = name.trim();
						// Only one trailing semicolon is removed from the name.
						if ( name.endsWith( ";" ) )
						{
							int len = name.length();
							name = name.substring( 0, len - 1 );
						}
						System.out.println( "In NickName : Name = " + name + ", NickName = " + tmpNickName );
						// The match is exact and case-sensitive, after trimming the file's
						// nickname.
						if ( nickName.compareTo( tmpNickName ) == 0 )
						{
							nameNotFound = false;
							break;
						}

					}
				}
				else
				{
					break;
				}
			}
			in.close();
		}
		catch ( IOException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 14, "nickname file:" + nickNameFile );

			throw e1;
		}
		catch ( Exception e )
		{
			// Errors other than read errors, such as a malformed pair, become error 43 naming the
			// file.
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 43, nickNameFile );
			throw e1;
		}

		// name may still hold the last pair read, but the method throws unless a match set
		// nameNotFound to false.
		if ( nameNotFound )
		{
			MhxException e = new MhxException( 43, " nickname:" + nickName );
			Trace.write( "MHAccess: " + e.toString() );
			throw e;
		}

		return name;

	}

	/**
	 * Same lookup as processNickName without its trace lines and without its catch for other
	 * exceptions, so a malformed pair's tokenizer exception reaches the caller unchanged.
	 */
	private String processNickName_OLD( String nickName, String qualifier ) throws MhxException
	{
		String name = null;
		String str = null;
		String tmpNickName = null;
		String nickNameFile = qualifier;
		StringTokenizer st = null;
		boolean nameNotFound = true;
		BufferedReader in = null;
		try
		{
			in = new BufferedReader( new FileReader( nickNameFile ) );
		}
		catch ( FileNotFoundException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 15, "nickname file:" + nickNameFile );
			throw e1;
		}

		if ( nickName == null || nickName.equals( "" ) )
		{
			Trace.write( "MHAccess: Recip id(nickname) is not specified" );
			MhxException e = new MhxException( 47 );
			throw e;
		}

		try
		{
			while ( ( str = in.readLine() ) != null )
			{
				if ( nameNotFound && ! str.trim().equals( "" ) && ! str.trim().startsWith( "@" ) )
				{
					st = new StringTokenizer
					( str, "=," );

					while ( st.hasMoreTokens() )
					{
						tmpNickName = st.nextToken();
						tmpNickName = tmpNickName.trim();
						name = st.nextToken();
						name = name.trim();
						if ( name.endsWith( ";" ) )
						{
							int len = name.length();
							name = name.substring( 0, len - 1 );
						}
						System.out.println( "In NickName : Name = " + name + ", NickName = " + tmpNickName );
						if ( nickName.compareTo( tmpNickName ) == 0 )
						{
							nameNotFound = false;
							break;
						}
					}
				}
				else
				{
					break;
				}
			}
			in.close();
		}
		catch ( IOException e )
		{
			Trace.write( "MHAccess: " + e.getClass().getName() + " message:" + e.getMessage() );
			MhxException e1 = new MhxException( 14, "nickname file:" + nickNameFile );
			throw e1;
		}

		if ( nameNotFound )
		{
			MhxException e = new MhxException( 43, " nickname:" + nickName );
			Trace.write( "MHAccess: " + e.toString() );
			throw e;
		}

		return name;

	}

	private String chkAccountId( String id )
	{
		if ( id == null )
			return null;
		// if id does not contain '@', assume it is account id;
		// remove the account number to get sender id.
		if ( id.indexOf( "@" ) == - 1 )
		{
			// Only the first dot counts: "1.2.3" gives "2.3".
			int i = id.indexOf( "." );
			if ( i != - 1 )
			{
				i++;
				System.out.println( "trimming account id. returning " + id.substring( i ) );
				return id.substring( i );
			}
		}
		System.out.println( "returning " + id );
		return id;
	}

	/**
	 * Sends an Update command for one message id with the given destroy flag over the connector
	 * and returns doProcess's result. The reply is not written to the script here.
	 */
	public boolean doUpdate( String smsgid, char destroy, MhubConnector mhubConnector )
	throws MhxException
	{
		boolean result = false;
		Trace.write( "MHAccess: Entering update()" );

		Properties updateHt = null;
		Cmd updateCmd = null;
		boolean update = false;
		// Create properties list for update command
		updateHt = new Properties();
		updateHt.put( "Command", "Update" );
		updateHt.put( "msg_id", smsgid );
		char[] destroyArray = {
			destroy
		}
		;
		// Example: "M12" with 'Y' sends Command=Update, msg_id=M12, destroy=Y.
		updateHt.put( "destroy", new String( destroyArray ) );
		// Create Cmd object with the properties list and do the update
		updateCmd = new Cmd( p, updateHt );
		update = updateCmd.doProcess( mhubConnector );

		Trace.write( "MHAccess: Leaving update() " );
		return update;
	}
	/**
	 * Saves the real stdout in outStream and points System.out at the null device. With system
	 * property mhx.tonull set to "false", stdout is kept but outStream is still saved. Returns
	 * true when a stream was already saved, and false only when the null device cannot be opened.
	 */
	public boolean redirectToNull()
	{
		boolean redirected = false;

		// A saved stream means stdout has already been switched, so nothing is done.
		if ( outStream != null ){
			System.out.println("STDOUT Already Redirected");
			return true;
		}
		outStream = System.out;

		// Only the exact value "false" turns the redirect off.
		String mhx_nul = System.getProperty( "mhx.tonull" );

		if ( mhx_nul != null && mhx_nul.equals("false") ){
			System.out.println("Not redirecting to null");
			return true;
		}

		try {
			// FileOutputStream throws FileNotFoundException, an IOException, when the device
			// cannot be opened.
			System.setOut( new PrintStream( new FileOutputStream( "/dev/null" ) ) );
			redirected = true;
		}
		catch ( IOException ioe ) {
			System.out.println("Could not find the null file " );
			return false;
		} 
		finally {
			// On failure the real stdout is put back and outStream cleared, so a later redirect
			// can try again.
			if ( ! redirected){
				System.out.println("Unable to redirect to /dev/null");
				System.setOut( outStream );
				outStream = null;
			}
		}	
		return true;
	}


	/**
	 * Sends stdout, in append mode, to the profile's output file (MHXOUT), after creating the
	 * temporary folder if needed. Returns true when a stream is already saved, false on an IO
	 * error. Requires p to be set, since the temporary path comes from it.
	 */
	public boolean redirectOutStream()
	{
		boolean redirected = false;

		// If the out stream is already set return.
		if ( outStream != null ){
			System.out.println("STDOUT Already Redirected");
			return true;
		}

		// MHXOUT is set only with a profile; without one a warning is printed and the next step
		// uses p.
		if ( p != null  )
			MHXOUT = p.getTMPMhxOut();
		else
			System.out.println("WARNING MHAccess Profile not initialised yet ..." );


		try {
			String tempDir = p.getTmpPath();
			System.out.println("MHAccess: MHX TMP DIR " + tempDir);
			File tmpFile = new File(tempDir);
			// A failure to create the folder is only printed; opening the file then fails and
			// returns false.
			if ( ! tmpFile.exists()){
				System.out.println("MHAccess: MHX TMP DIR Doesn't exists");
				if ( tmpFile.mkdirs()){
					System.out.println("MHAccess: MHX TMP DIR created");
				}
				else {
					System.out.println("MHAccess: Unable to create MHX TMP DIR");
				}
			}
			else{
				System.out.println("MHAccess: MHX TMP DIR already exists");
			}
			outStream = System.out;
			// Appends, so output from earlier calls stays in the file.
			System.setOut( new PrintStream( new FileOutputStream( MHXOUT,true ) ) );
			redirected = true;
		}
		catch ( IOException e ) {
			System.out.println("MHAccess: " + e.getClass().getName() + " message: " + e.getMessage());
			System.out.println("MHAccess: IOException to "+MHXOUT);
			return false;
		}
		finally {
			// On failure the saved stream goes back to System.out and outStream is cleared.
			if ( ! redirected){
				System.out.println("Unable to redirect to "+ MHXOUT);
				System.setOut( outStream );
				outStream = null;
			}
		}
		return true;
	}
	/**
	 * Puts back the stdout saved by either redirect method and closes the stream being replaced.
	 * Returns false when nothing was saved. Clearing outStream lets the next API call redirect
	 * again.
	 */
	private boolean resetOutStream()
	{
		if(outStream != null)
		{
			PrintStream tmpStream = System.out;
			System.setOut( outStream );
			// Closes the stream that was in use, whether the output file or the null device.
			tmpStream.close();
			outStream = null;
			return true;
		}
		else
		{
			System.out.println("The output stream is previously not set to "+MHXOUT);
			return false;
		}

	}

	/**
	 * Finds the first "-u:" argument and sets the profile's temporary user folder from it.
	 * Arguments longer than 10 characters give characters 3 to 9, seven characters, untrimmed;
	 * shorter ones give the rest, trimmed. Example: "-u:abcdefghij" gives "abcdefg", and "-u: ab "
	 * gives "ab".
	 */
	public void setUserDir( String args[] )
	{
		String userid = null;
		boolean userid_found = false;
		for ( int i = 0; i < args.length && ! userid_found; i++ )
		{
			if ( args[i].startsWith( "-u:" ) )
			{
				// The length test counts the "-u:" prefix, so at most seven id characters are
				// kept.
				if ( args[i].length() > 10 )
				{
					userid = args[i].substring( 3, 10 );
				}
				else
				{
					userid = args[i].substring( 3 ).trim();
				}
				userid_found = true;
			}
		}

		if ( userid_found )
		{
			p.setTMPUserDir( userid );
		}
	}

	/**
	 * Returns the profile's file-server user id, which may be null; callers then use DEF_FSUSER.
	 */
	public String getFileSureUserId() throws MhxException
	{
		String id = p.getFileSureUserId();
		{
			Trace.write( "MHAccess: FileSureUserId: from Profile object" + p.getFileSureUserId() );
		}
		return id;
	}

	/**
	 * Returns {dialer type, target} from the ini properties, loading them first if needed. "RAS"
	 * pairs with RASTelephoneNumber and "ISP" with ISPConnectionName; for any other type the
	 * second entry repeats the type itself. A missing or blank type or target throws error 32.
	 */
	public String[] getConnectionData() throws MhxException
	{
		String cdata[] = new String[2];
		String dt = null;

		// The ini properties are loaded once per instance and then reused.
		if ( mhxini_prop == null )
		{
			loadMhxIni();
		}

		dt = mhxini_prop.getProperty( "DialerType" );

		// Blank counts as missing.
		if ( dt == null || dt.trim().equals( "" ) )
		{
			System.out.println( "MHAccess: DialerType property is not set" );
			MhxException e1 = new MhxException( 32 );
			throw e1;
		}
		else
		{
			cdata[0] = dt;
			// Case matters: "ras" is not treated as RAS.
			if ( dt.equals( "RAS" ) )
			{
				dt = mhxini_prop.getProperty( "RASTelephoneNumber" );
			}
			else
				if ( dt.equals( "ISP" ) )
				{
					dt = mhxini_prop.getProperty( "ISPConnectionName" );
				}

			// For a RAS or ISP type with no target, error 32 is thrown.
			if ( dt == null || dt.trim().equals( "" ) )
			{
				System.out.println( "MHAccess: telephone or connection property is not set" );
				MhxException e1 = new MhxException( 32 );
				throw e1;
			}
			else
			{
				cdata[1] = dt;
			}
		}
		return cdata;
	}
	/**
	 * Loads ini properties into mhxini_prop. The folder comes from key Mhx_home in resource bundle
	 * com.sydatro.mhx.props.mhx: with a non-empty value the file is <Mhx_home>/mhx.ini and
	 * mhxHomepath is set; otherwise "mhx.ini" in the current directory. A missing bundle throws
	 * 35, a missing file 15, a read error 14.
	 */
	public void loadMhxIni() throws MhxException
	{
		ResourceBundle rb = null;
		try
		{
			rb = ResourceBundle.getBundle( "com.sydatro.mhx.props.mhx" );
		}
		catch ( MissingResourceException mre )
		{
			System.out.println( "MHAccess: " + mre.getClass().getName() );

			MhxException e1 = new MhxException( 35, "Resource: com.sydatro.mhx.props.mhx.properties" );
			throw e1;
		}

		// ResourceBundle.getString throws MissingResourceException when the key is absent; that
		// runtime exception is not caught here.
		String mhxHome = rb.getString( "Mhx_home" );
		String INI_FILE = "mhx.ini";
		// mhxHomepath stays null when Mhx_home is empty, and updateSoftware then stops.
		if ( mhxHome != null && ! mhxHome.equals( "" ) )
		{
			// Set the mhxHomepath
			mhxHomepath = mhxHome;
			INI_FILE = mhxHome + File.separator + INI_FILE;
		}

		FileInputStream mhxini_fis = null;
		try
		{
			// A new Properties is created only after the file opens, so a failed load keeps any
			// earlier contents.
			mhxini_fis = new FileInputStream( INI_FILE );
			mhxini_prop = new Properties();
			mhxini_prop.load( mhxini_fis );
			mhxini_fis.close();

		}
		catch ( FileNotFoundException e )
		{
			System.out.println( "MHAccess: " + e.getClass().getName() );

			MhxException e1 = new MhxException( 15, "file: " + INI_FILE );
			throw e1;
		}
		catch ( IOException e )
		{
			System.out.println( "MHAccess: " + e.getClass().getName() );
			MhxException e1 = new MhxException( 14, "file: " + INI_FILE );
			throw e1;
		}
	}

	/**
	 * Writes mhxini_prop back to the same ini path that loadMhxIni uses, replacing the file with a
	 * comment header. Expects mhxini_prop to be loaded already. Errors map to 35, 15 and 14 as in
	 * loadMhxIni.
	 */
	public void saveMhxIni() throws MhxException
	{
		ResourceBundle rb = null;
		try
		{
			rb = ResourceBundle.getBundle( "com.sydatro.mhx.props.mhx" );
		}
		catch ( MissingResourceException mre )
		{
			System.out.println( "MHAccess: " + mre.getClass().getName() );
			MhxException e1 = new MhxException( 35, "Resource: com.sydatro.mhx.props.mhx.properties" );
			throw e1;
		}

		String mhxHome = rb.getString( "Mhx_home" );
		String INI_FILE = "mhx.ini";
		if ( mhxHome != null && ! mhxHome.equals( "" ) )
		{
			INI_FILE = mhxHome + File.separator + INI_FILE;
		}

		FileOutputStream mhxini_fos = null;

		try
		{
			mhxini_fos = new FileOutputStream( INI_FILE );
			// Properties.store writes a timestamp comment and escapes special characters, so the
			// file's layout and comments change on save.
			mhxini_prop.store( mhxini_fos, "MHX INI File" );
			mhxini_fos.close();
		}
		catch ( FileNotFoundException e )
		{
			System.out.println( "MHAccess: " + e.getClass().getName() );
			MhxException e1 = new MhxException( 15, "file: " + INI_FILE );
			throw e1;
		}
		catch ( IOException e )
		{
			System.out.println( "MHAccess: " + e.getClass().getName() );
			MhxException e1 = new MhxException( 14, "file: " + INI_FILE );
			throw e1;
		}
	}

	/**
	 * Version text built from Version.getVersionNo(), written to the trace by init.
	 */
	public static String getVersion()
	{
		return "MHAccess(Unix) Rel " + com.sydatro.mhx.util.Version.getVersionNo();
	}

	/**
	 * API call that sends Validate for a user id and returns processCmd's result. A -1 status
	 * gives false, not an exception. After stdout is restored, the parsed response lines are
	 * printed to the real stdout. An MhxException gives false with Status cleared.
	 */
	public boolean validateUser( String userId )
	{
		if ( ! redirectOutStream()){
			return false;
		}
		resetErr();
		Properties vht = new Properties();
		// Validate is sent with just the user id.
		vht.put( "Command", "Validate" );
		vht.put( "Userid", userId );

		boolean result = false;

		Response r = null;

		try
		{
			cmd = new Cmd( p, vht );
			Trace.write( "MHAccess: Cmd:" + cmd.getCmdLine() );
			script.writeCmd( cmd.getCmdLine() );
			// processCmd returns false for a Validate with status -1, so an unknown user is not an
			// error here.
			result = getMhubResponse();
		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			r = createResObj();
			// Status is cleared after the error Response is built, so the error does not carry
			// over to later calls.
			Status.clearError();
			resetOutStream();
			return false;
		}
		r = script.getResponseObj();
		modifyResObj( r );
		Trace.write( "MHAccess: ht in the Response obj:" + ( ( List ) r.getReturnObj() ).get( 0 ) );
		if ( result )
		{
			Trace.write( "MHAccess: Success in validateUser API" );
		}
		else
		{
			Trace.write( "MHAccess: Failed in validateUser API" );
		}

		// Output below goes to the restored stdout.
		resetOutStream();
		if ( r == null )
		{
			System.out.println( "response object not created.." );
			Trace.write( "MHAccess: Response object not created.." );
			return false;
		}

		// Each map in the return list is one successful response line; getMsgList holds the failed
		// lines as strings.
		System.out.println( "status r.isOk():" + r.isOk() );
		List v = ( List ) r.getReturnObj();
		System.out.println( "List size:" + v.size() );
		if ( v != null )
		{
			System.out.println( "Successful commands' response" );
			System.out.println( "----------------------------" );
			for ( int i = 0; i < v.size(); i++ )
			{
				System.out.println( "SUCCESSUL RESPONSE LINE NUMBER:" + ( i + 1 ) );
				Map resp = ( Map ) v.get( i );
				Iterator keys = resp.keySet().iterator();
				while ( keys.hasNext() )
				{
					String key = ( String ) keys.next();
					System.out.println( "parameter:\t\t" + key );
					System.out.println( "value:\t\t\t" + resp.get( key ) );
				}
			}
		}
		v = r.getMsgList();
		if ( v != null )
		{
			System.out.println( "Unsuccessful commands' response" );
			System.out.println( "------------------------------" );
			for ( int i = 0; i < v.size(); i++ )
			{
				System.out.println( "UNSUCCESSFUL RESPONSE LINE NUMBER:" + ( i + 1 ) );
				String resp = ( String ) v.get( i );
				System.out.println( "response: " + resp );
			}
		}
		return result;
	}

	/**
	 * Sends the current cmd and returns processCmd's result; validateUser uses it.
	 */
	public boolean getMhubResponse() throws MhxException
	{
		boolean result = false;

		Trace.write( "MHAccess: In getMhubResponse()" );
		Trace.write( "MHAccess: Cmd:" );
		Trace.write( cmd.toString() );
		String command = cmd.getCommandStr();

		result = processCmd();
		Trace.write( "MHAccess: Leaving getMhubResponse() result:" + result );
		return result;
	}
	/*
	 *
	 * getCertInfo - returns the certificate info of the user, with the
	 * cert DN decoded and the cert password decrypted
	 * 
	 */

	public Response getCertInfo( String userId )
	{
		// API call, allowed only after login with a non-null user id, that sends CertInfo through
		// invokeURL. On success, CERT_DN is Base64-decoded and CERT_PWD_ENC is decrypted by the
		// profile. A null user id gives error 0049, no login gives 0048, and an MhxException gives
		// 0050, each as an error Response.
		if ( loggedOn && userId != null )
		{
			if ( ! redirectOutStream()){
				return null;
			}
			Response res = null;
			resetErr();

			Properties vsht = new Properties();
			vsht.put( "Command", "CertInfo" );
			vsht.put( "UserId", userId );

			String result = null;

			try
			{
				cmd = new Cmd( p, vsht );
				Trace.write( "MHAccess: Cmd:" + cmd.getCmdLine() );
				// Parameters are URL-encoded as UTF-8. Example: user "a b" gives
				// "Command=CertInfo&UserId=a+b".
				String cmdLine = "Command=";
				try
				{
					cmdLine = cmdLine + URLEncoder.encode( ( String ) vsht.get( "Command" ), "UTF-8" );
				}
				catch ( UnsupportedEncodingException uee )
				{
					cmdLine = cmdLine + vsht.get( "Command" );
				}

				try
				{
					cmdLine = cmdLine + "&UserId=" + URLEncoder.encode( ( String ) vsht.get( "UserId" ), "UTF-8" );
				}
				catch ( UnsupportedEncodingException uee )
				{
					cmdLine = cmdLine + "&UserId=" + vsht.get( "UserId" );
				}

				Trace.write( "MHAccess: cmdLine:" + cmdLine );
				// Sent directly through the connector, not through Cmd.doProcess.
				mhubConnector.invokeURL( cmdLine );
				// write execution status/response to the response ojbect
				script.resetResponse();
				// The response buffer is cleared first so that only this reply is read; 0 is
				// passed as the cycle number.
				script.writeResponse( 0 );
				// now send the response object to the caller
				res = script.getResponseObj();
				Trace.write( "MHAccess: script.response " + res.isOk() );
				Response rs = new Response();
				Map ht = new HashMap();
				List vt = new ArrayList();
				rs.setResult( false );
				// A failed reply is returned unchanged, as the script built it.
				if ( res.isOk() )
				{
					vt = ( List ) res.getReturnObj();
					ht = ( Map ) vt.get( 0 );
					String cdn = ( String ) ht.get( "CERT_DN" );
					Trace.write( "MHAccess: Cert_DN:" + cdn );
					// decoding here
					if ( cdn != null )
					{
						// The decoded bytes become a String in the platform default charset.
						BASE64Decoder bec = new BASE64Decoder();
						byte[] bDecodedBuf = null;
						bDecodedBuf = bec.decodeBuffer( cdn );
						String dn_decoded = new String( bDecodedBuf );
						ht.remove( "CERT_DN" );
						ht.put( "CERT_DN", dn_decoded );
						Trace.write( "MHAccess: Cert_DN:" + dn_decoded );
					}

					String encpwd = ( String ) ht.get( "CERT_PWD_ENC" );
					Trace.write( "MHAccess: certpwdenc:" + encpwd );
					if ( encpwd != null )
					{
						Trace.write( "MHAccess: certpwdenc isnot null:" + encpwd );
						// A null decryption result removes the key from the map.
						String dec_pwd = p.getDecryptedString( encpwd );
						ht.remove( "CERT_PWD_ENC" );
						if ( dec_pwd != null )
						{
							ht.put( "CERT_PWD_ENC", dec_pwd );
						}

						Trace.write( "MHAccess: certpwd decrypted:" + ( dec_pwd != null ) );

					}

					rs.setResult( true );
					// The changed map is removed from the front and added at the end of the list.
					vt.remove( 0 );
					vt.add( ht );
					rs.setResultObj( vt );

					Object obj = rs.getReturnObj();
					if ( obj instanceof ArrayList )
					{
						Trace.write( "Found ArrayList" );
					}

					Trace.write( "MHAccess: getCert:Return" + rs.isOk() );
					Trace.write( "MHAccess: getCert: response lines:" + ( ( List ) rs.getReturnObj() ).size() );
					resetOutStream();
					return rs;
				}
				else
				{
					resetOutStream();
					return res;
				}
			}
			catch ( MhxException me )
			{
				Trace.write( "MHAccess: " + me.toString() );
				Trace.write( "MHAccess: " + me.getTrace() );
				// Error codes here are set as strings on Status directly.
				Status.setErrorCode( "0050" );
				Status.setErrorMsg( "Exception in getCertInfo" );
				resetOutStream();
				return createResObj();
			}
		}
		else
		{
			// A null user id is reported first, even when login is also missing.
			if ( userId == null )
			{
				Status.setErrorCode( "0049" );
				Status.setErrorMsg( "Please set user id" );
			}
			else
			{
				Status.setErrorCode( "0048" );
				Status.setErrorMsg( "InitUser not called" );
			}
			return createResObj();
		}
	}


	/**
	 * API call that sends ValidateSender with an email address as a raw HTTP request and returns
	 * the CMSID text from the reply, or null on a redirect, connection or parse failure.
	 */
	public String validateSender( String email )
	{
		if ( ! redirectOutStream()){
			return null;
		}
		resetErr();
		Properties vsht = new Properties();
		vsht.put( "Command", "ValidateSender" );
		vsht.put( "email", email );

		String result = null;

		try
		{
			cmd = new Cmd( p, vsht );
			Trace.write( "MHAccess: Cmd:" + cmd.getCmdLine() );
			// URL encode the params
			String cmdLine = "Command=";
			// Parameters are URL-encoded as UTF-8; the fallback uses the raw value.
			try
			{
				cmdLine = cmdLine + URLEncoder.encode( ( String ) vsht.get( "Command" ), "UTF-8" );
			}
			catch ( UnsupportedEncodingException uee )
			{
				cmdLine = cmdLine + vsht.get( "Command" );
			}

			try
			{
				cmdLine = cmdLine + "&email=" + URLEncoder.encode( ( String ) vsht.get( "email" ), "UTF-8" );
			}
			catch ( UnsupportedEncodingException uee )
			{
				cmdLine = cmdLine + "&email=" + vsht.get( "email" );
			}

			// Sends the session cookies so the server treats the call as part of the logged-in
			// session.
			result = getCmsId( cmdLine, mhubConnector.getServerCookies() );

		}
		catch ( MhxException me )
		{
			Trace.write( "MHAccess: " + me.toString() );
			Trace.write( "MHAccess: " + me.getTrace() );
			Console.append( me.getMessage() );
			script.writeErr( Status.getErrorCode(), Status.getErrorMsg() );
			Status.update( -1, Status.getErrorCode(), Status.getErrorMsg() );
			resetOutStream();
			return null;
		}

		if ( result != null )
		{
			Trace.write( "MHAccess: Success in validateSender API" );
		}
		else
		{
			Trace.write( "MHAccess: Failed in validateSender API" );
		}

		resetOutStream();
		return result;
	}

	public String getCmsId( String params, String cookies[] )
	{
		Trace.write( "MHAccess: Inside getCmdId()" );
		// params is appended directly, so the profile URL must end where the query starts.
		String URLString = "http://" + p.getServerIP().trim() + p.getURL() + params;
		Trace.write( "MHAccess: URLString:" + URLString );

		URL validate_senderURL = null;
		URLConnection vsconn = null;

		try
		{
			validate_senderURL = new URL( URLString );
		}
		catch ( MalformedURLException mue )
		{
			System.out.println( mue );
			Trace.write( "MHAccess: MalformedURLException caught" );
			return null;
		}

		try
		{
			vsconn = validate_senderURL.openConnection();
		}
		catch ( IOException ioe )
		{
			System.out.println( ioe );
			Trace.write( "MHAccess: IOException caught while connecting to server" );
			return null;
		}

		// set cookies if any.
		if ( cookies != null )
		{
			// Cookies are joined with "; ". Example: {"a=1","b=2"} gives the header "a=1; b=2".
			for ( int j = 0; j < cookies.length; j++ )
			{
				String cookie = j == 0 ? cookies[j] : vsconn.getRequestProperty( "Cookie" ) + "; " + cookies[j];
				vsconn.setRequestProperty( "Cookie", cookie );
			}
		}

		String vsresp = null;

		try
		{
			vsresp = IStoString( vsconn.getInputStream() );
		}
		catch ( IOException ioe )
		{
			System.out.println( ioe );
			Trace.write( "MHAccess: IOException caught while reading from server" );
			return null;
		}

		System.out.println( "key retrieved: " + vsresp );

		// The first <CMSID> and the first </CMSID> are used.
		int indx1 = vsresp.indexOf( "<CMSID>" );
		if ( indx1 == - 1 )
			return null;

		int indx2 = vsresp.indexOf( "</CMSID>" );
		if ( indx2 == - 1 )
			return null;

		// Example: "<CMSID>42</CMSID>" gives "42".
		String cmsId = vsresp.substring( indx1 + "<CMSID>".length(), indx2 );

		System.out.println( "Written decoded key into: " + cmsId );

		Trace.write( "MHAccess: Leaving getCmsId()" );
		return cmsId;
	}

	/**
	 * Reads the whole stream as text in the platform default charset, 32 characters at a time, and
	 * closes it. On a read error it returns what it had read so far.
	 */
	private String IStoString( InputStream in )
	{
		Trace.write( "MHAccess: In IStoString()" );
		StringBuffer sb = new StringBuffer();
		char[] cbuf = new char[32];
		// No charset is given, so the platform default decodes the bytes.
		InputStreamReader isr = new InputStreamReader( in );
		int i;
		try
		{
			i = isr.read( cbuf, 0, 32 );
			// read returns -1 at end of stream, which ends the loop.
			while ( i > 0 )
			{
				sb = sb.append( cbuf, 0, i );
				i = isr.read( cbuf, 0, 32 );
			}
		}
		catch ( Exception e )
		{
			// The finally block still closes the reader before the partial text is returned.
			e.printStackTrace();
			return new String( sb );
		}
		finally
		{
			try
			{
				isr.close();
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}

		Trace.write( "MHAccess: Server response string:" + new String( sb ) );
		Trace.write( "MHAccess: Leaving IStoString()" );
		return new String( sb );
	}
	/**
	 * Builds a failed Response whose single map holds requestStatus "-1" and Status's error code
	 * and message, in the same shape as a server reply map. It also clears the script's response
	 * buffer.
	 */
	public Response createResObj()
	{
		Trace.write( "MHAccess: In createResObj" );
		Response r = new Response();
		r.setResult( false );
		String errorMessage = "requestStatus=-1|ErrorCode=" + new Integer( Status.getErrorCode() ).toString() + "|ErrorMsg=" + Status.getErrorMsg();
		List vt = new ArrayList();
		Map ht = new HashMap();
		// modifyResObj and API callers read these three keys.
		ht.put( "requestStatus", "-1" );
		ht.put( "ErrorCode", Status.getErrorCode() + "" );
		ht.put( "ErrorMsg", Status.getErrorMsg() );

		vt.add( ht );

		r.setResultObj( vt );
		// Clearing the buffer keeps this failure's lines out of the next call's response.
		if ( script != null )
			script.resetResponse();
		Trace.write( "MHAccess: Leaving createResObj" );
		return r;
	}
	/**
	 * Sets res's result from the first map's requestStatus: "0" gives true; for Login anything
	 * else gives false; "1" on Retrieve, List or Delete gives true and adds MAILBOX_MSG with
	 * NO_MSG_ERROR; all other cases give false. It then clears the script's response buffer.
	 */
	public void modifyResObj( Response res )
	{
		List vres = null;
		Map htr = null;
		Trace.write( "MHAccess: In modifyResObj()" );
		vres = ( List ) res.getReturnObj();
		htr = ( Map ) vres.get( 0 );

		if ( htr.get( "requestStatus" ) == null && cmd.getCommandStr().equals( "ValidateSender" ) )
		{
		}

		// requestStatus is expected in the first map.
		if ( htr.get( "requestStatus" ).equals( "0" ) )
		{
			res.setResult( true );
		}
		else
			if ( cmd.getCommandStr().equals( "Login" ) )
			{
				res.setResult( false );
			}
			else
				if ( htr.get( "requestStatus" ).equals( "1" ) && ( cmd.getCommandStr().equals( "Retrieve" ) || cmd.getCommandStr().equals( "List" ) || cmd.getCommandStr().equals( "Delete" ) ) )
				{
					// Status 1 on these commands means an empty mailbox, reported as success with
					// a note.
					res.setResult( true );
					htr.put( MAILBOX_MSG, NO_MSG_ERROR );
				}
				else
				{
					res.setResult( false );
				}

		Trace.write( "MHAccess: ht in the Response obj:" + htr );
		Trace.write( "MHAccess: Leaving modifyResObj()" );
		// Clearing the buffer keeps the next API response free of this command's lines.
		script.resetResponse();
		return;
	}
	/**
	 * Clears Status and, once a script exists, the script's error fields, so the next call starts
	 * clean.
	 */
	public void resetErr()
	{
		Status.clearError();
		if ( script != null )
		{
			script.resetErr();
		}
	}
	/**
	 * Reads ServerInfo's code: 0 starts updateSoftware with vcsUpdateNow, while 1 and 2 are only
	 * traced, and other values do nothing. Any exception is traced and swallowed.
	 */
	public void handleMhubInfo(boolean vcsUpdateNow)
	{
		Trace.write("MHAccess : Checking any Special Info from M-Hub");
		try
		{
			// 0 means update info was received; main passes false, so the update is recorded and
			// not started.
			switch (ServerInfo.infoFromMhub())
			{
				case 0:
					{
						Trace.write("MHAccess : Received the Software update info From M-Hub");
						//calling vcs with option Update
						updateSoftware(vcsUpdateNow);
						break;
					}

				case 1:
					{
						Trace.write("MHAccess : Received the Special info From M-Hub");

						break;
					}

				case 2 :
					{
						Trace.write("MHAccess : No special info From M-Hub");
						break;
					}
			}
		}
		catch (Exception e)
		{
		      Trace.write("Exception caught while processing M-Hub info :" + e.getMessage());
		}
	}
	/**
	 * Returns ServerInfo's code, 2 by default. When info was already requested, the stored code is
	 * read. When manual is true, the request flag is set and initUser logs in with ProfilePath
	 * before the code is read. Otherwise 2 is returned without contacting the server.
	 */
	public  int checkServerInfo(String ProfilePath,boolean manual)
	{
		int server_info = 2;
		// The flag is set by login when requiredtoLookforUpdates returns true.
		if(ServerInfo.isInfoRequested())
		{
			System.out.println("MHACCESS.checkServerInfo: isInfoRequested is true");
			server_info = ServerInfo.infoFromMhub();
		}
		else if(manual)
		{
			System.out.println("MHACCESS.checkServerInfo: isInfoRequested is false");
			ServerInfo.setInfoRequested(true);

			// initUser's result is not checked; a failed login leaves whatever code ServerInfo
			// holds.
			initUser(ProfilePath);
			server_info = ServerInfo.infoFromMhub();
		}
		return server_info;
	}
	/**
	 * Makes sure mhxHomepath is known, loading the ini if needed, and gives the server message to
	 * a VCSIntegrator. false records it through updateVCSpro, true starts update. Any failure is
	 * printed and traced.
	 */
	public void updateSoftware(boolean vcsUpdateNow)
	{
		System.out.println("MHX updateSotfware is called");
		try
		{

			// mhxHomepath comes from loadMhxIni; with Mhx_home empty, the method returns early.
			if ( mhxHomepath == null )
			{
				loadMhxIni();
				if ( mhxHomepath == null )
				{
					System.out.println( "MHAccess : Failed to get the MHX_HOME PATH" );
					Trace.write( "MHAccess : Failed to get the MHX_HOME PATH" );
					return;
				}
			}
			VCSIntegrator vcsint = new VCSIntegrator(mhxHomepath,p);
			// false only records the update info; true starts the update now.
			if(vcsUpdateNow == false)
			{
				vcsint.updateVCSpro(getServerMessage());
			Trace.write("MHAccess : Autoupdate not set, VCS NOT trigered." + getServerMessage());
				System.out.println("MHAccess : Autoupdate not set, VCS NOT trigered." +getServerMessage());
			}
			else
			{
				vcsint.update(getServerMessage());
				Trace.write("MHAccess : Triggered the VCSIntegrator Successfully to update." + getServerMessage());
				System.out.println("MHAccess : Triggered the VCSIntegrator Successfully to update." + getServerMessage());
			}
		}
		catch(Exception e)
		{
			System.out.println("MHX failed to call vcs client.");
			Trace.write("Error while attempting to call VCS client ..." + e.getMessage());
		}

	}
	/**
	 * The text that ServerInfo holds from the last login reply.
	 */
	public String getServerMessage()
	{
		return ServerInfo.getInfoString();
	}
	/**
	 * Loads a profile from profilePath when given, otherwise keeps the current p, makes sure
	 * mhxHomepath is known, and asks VCSIntegrator to roll back. Errors are traced and swallowed.
	 */
	public void rollbackSoftware(String rollbackDir,String profilePath)
	{
		try
		{
			// Uses the Profile constructor that takes a single path string.
			if(profilePath != null)
				p = new Profile(profilePath);           
			if ( mhxHomepath == null )
			{
				loadMhxIni();
				if ( mhxHomepath == null )
				{
					Trace.write( "MHAccess : Failed to get the MHX_HOME PATH" );
					return;
				}
			}
			VCSIntegrator vcsint = new VCSIntegrator(mhxHomepath,p);
		vcsint.rollback();
		Trace.write("MHAccess : Triggered the VCS Client Successfully to do Rollback....");
		}
		catch(Exception e)
		{
			Trace.write("Error while calling VCS client to do Rollback ...." +e.getMessage());
		}

	}
	/**
	 * Returns true the first time it runs on a given day, comparing the stored LastVerifiedDate
	 * with today's yyyyMMdd string. On that first run it saves today's date to the ini file, so
	 * later calls the same day return false.
	 */
	public boolean requiredtoLookforUpdates() throws MhxException
	{
		Date ld = new Date();
		if ( mhxini_prop == null )
		{
			loadMhxIni();
		}
		String verifiedDate = null;
		verifiedDate = mhxini_prop.getProperty( "LastVerifiedDate" );
		Trace.write("MHAccess: Last Verified Date for Updates :" + verifiedDate);
		SimpleDateFormat vdformatter;

		vdformatter = new SimpleDateFormat( "yyyyMMdd" );

		String currentDate = vdformatter.format( ld );

		// A missing stored date also counts as a new day.
		if ( verifiedDate == null || ! verifiedDate.equals( currentDate ) )
		{
			mhxini_prop.setProperty( "LastVerifiedDate", currentDate );
			saveMhxIni();
			return true;
		}
		return false;
	}
	// Delete all files in list
	public void delFiles( List fnames )
	{
		// Deletes each named file; failures are only traced and the loop goes on.
		for ( int i = 0; i < fnames.size(); i++ )
		{
			String tf = ( String ) fnames.get( i );

			File f = new File( tf );
			if ( ! f.delete() )
			{
				Trace.write( "MHAccess: Failed to delete the file :" + tf );
			}
			else
			{
				Trace.write( "MHAccess: deleted temp file: " + fnames.get( i ) );
			}
		}
	}

	/**
	 * Null until loadMhxIni finds a non-empty Mhx_home.
	 */
	public String getMhxHomepath()
	{
		return mhxHomepath;
	}

	/**
	 * Returns the live Properties object, so changes by the caller are saved on the next
	 * saveMhxIni.
	 */
	public Properties getMhxIni_prop()
	{
		return mhxini_prop;
	}

	


	/**
	 * Created by init and read by nearly every method; a null p makes redirectOutStream and the
	 * command methods fail.
	 */
	public Profile p = null;

	/**
	 * At most one of these two dial-up objects is set by init; errExit disconnects the one that is
	 * set.
	 */
	public RasConnectN rasConnN = null;
	public RasConnectJ rasConnJ = null;
	/**
	 * Created by process, initUser or changePwd; login, the API wrappers and logout write to it.
	 */
	public Script script;
	/**
	 * The current command, replaced by each API call, login and logout; processCmd, updateSession
	 * and modifyResObj all read it.
	 */
	public Cmd cmd;
	/**
	 * Built on demand by initTransporter; initParams leaves it null after login.
	 */
	public Transporter transporter = null;
	private static String MHX_TRACE = "mhx_trace";
	/**
	 * Created by each login; sends commands and provides the connection and cookies for transport
	 * keys.
	 */
	MhubConnector mhubConnector = null;
	/**
	 * Key from initTransporter, sent as the file-server password on uploads.
	 */
	String FSPwdfile = null;

	/**
	 * Created only by process; null in API sessions, where the null checks skip recovery updates.
	 */
	private Recover recObj = null;
	private PrintStream unixout = null;
	/**
	 * Stdout saved by a redirect method; non-null means stdout is redirected and resetOutStream
	 * can put it back.
	 */
	private PrintStream outStream = null;
	/**
	 * Output file from the profile, set in redirectOutStream.
	 */
	private String MHXOUT = null;
	private boolean conResult = false;
	/**
	 * ini properties, loaded on first use and saved by saveMhxIni.
	 */
	private Properties mhxini_prop = null;
	public static String ver = "MHAccess(Solaris) Rel 1.5.4";
	/**
	 * Set after a successful login and cleared by logout or by a lost session; endSession logs out
	 * only when it is true.
	 */
	public boolean loggedOn = false;
	private boolean initCalled = false;

	/**
	 * Note added by modifyResObj to an empty-mailbox reply under the MAILBOX_MSG key.
	 */
	public static final String NO_MSG_ERROR = "Mailbox is empty";
	public static final String MAILBOX_MSG = "MailboxMsg";
	/**
	 * File-server user id used when the profile has none.
	 */
	public final String DEF_FSUSER = "mhbsdt01";
	/**
	 * Error code that marks a lost server session; it stops the script loop and triggers the
	 * update retries.
	 */
	private final String NO_SESSION = "1896";
	// for extracting messages from server's response data
	private int no_ret_resp = 0;
	/**
	 * Running count of split retrieve files, reset by retrieveMsg and restored from recObj during
	 * recovery.
	 */
	private int filecnt = 0;
	private int unzipfilecnt = 0;
	/**
	 * Maximum length, in characters, for passwords at login and dial-up.
	 */
	private final int PASSWORD_LENGTH = 64;
	/**
	 * Split file names from the last validateSubmitFile call, used by submitMsg to zip and delete
	 * them.
	 */
	private List fnames;

	/**
	 * Set in init; errExit measures the elapsed run time from it.
	 */
	private long start_t;
	private long end_t;
	private String DEFAULT_UPLOAD_ZIPFILE = "upload.zip";
	/**
	 * Retrieve pass counter, reset by retrieveMsg and read by processCmd as the cycle number for
	 * writeResponse.
	 */
	private int retr_cycle = 0;
	/**
	 * Folder from Mhx_home, used by the software update and rollback methods.
	 */
	private String mhxHomepath = null;
	/**
	 * Server session id from login, passed to Retrieve commands.
	 */
	private String loginSessionId = null;
	/**
	 * Set wherever the script is closed, so endSession does not close it again.
	 */
	private boolean scriptClosed = false;
	/**
	 * First interchange index for a partial resend, set by recoverProcess and cleared after
	 * submitMsg uses it.
	 */
	private int skipMsgcnt = 0;
}
