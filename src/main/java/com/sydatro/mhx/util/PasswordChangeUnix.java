/*
 * Command-line password change: takes the old password, the new one and the retyped new one,
 * optionally preceded by a profile name, and checks them against the profile loaded by
 * SetupUnixConfig before asking it to change the password. During the work standard output goes to
 * /dev/null unless the system property mhx.tonull is "false", and results are printed through the
 * saved original stream.
 */
package com.sydatro.mhx.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class PasswordChangeUnix{

       
   /**********************************************************************
     * Change password in the profile file and server
     *********************************************************************/
    public static void main(String args[])
    {
    		String prof = null;
    		String oldPwd = null;
    		String newPwd = null;
    		String reNewPwd = null;
    		
    		/* check the content */
    		if( args.length < 3 || args.length > 4 ) {
    			System.out.println("Usage: chgpass [profile] <oldpassword> <newpassword> <newpassword>");
    			return;
    		}
    			
    		if( args.length == 3 ) {
    			oldPwd = args[0];
    			newPwd = args[1];
    			reNewPwd = args[2];
    		}
    		if(args.length == 4 ) {
    			prof = args[0];
    			oldPwd = args[1];
    			newPwd = args[2];
    			reNewPwd = args[3];
    		}

    		String prof_pwd = null;    		

    	try {	
    		// ps keeps the original standard output, so messages still reach the console while
    		// System.out is redirected.
    		PrintStream ps = System.out;
    		
    		/* Suppress output unless mhx.tonull is set to false */
		    String mhx_nul = System.getProperty("mhx.tonull");
			// Output is suppressed when the property is missing or has any value other than
			// exactly "false".
			if( mhx_nul == null || !mhx_nul.equals("false") )
				System.setOut(new PrintStream(new FileOutputStream("/dev/null")));
			
		    SetupUnixConfig suc = null;
	
			/* if profile is not sent, get the default */
			if( args.length == 3 )  {
				suc = new SetupUnixConfig();
			}
			
			else if( args.length == 4 ) {
				suc = new SetupUnixConfig(prof);
			}
			
			// The profile must be loaded before getPassword can return its stored password.
			suc.loadProfile();   	
				
			prof_pwd = suc.getPassword();
			if( !oldPwd.equals(prof_pwd)) {
				ps.println( "CURRENT PASSWORD IS WRONG ");
				return;
			}
			
			if( !newPwd.equals(reNewPwd)) {
				ps.println( "NEW PASSWORD AND RE-TYPED NEW PASSWORD DOES NOT MATCH "); 
				return;
			}
			
			// System.out is restored only on this path, before the success or failure report is
			// printed.
			boolean result = suc.changePassword(newPwd);
			
			/* restore writing to the output */
			System.setOut(ps);
	    	
	    	/* Report whether the change was successful */
	    	if( result ) 
	    		System.out.println("Password change successful");
	   		else
	   			System.out.println("Password could not be changed in server");
    	} catch (FileNotFoundException e) {
    		// Reached when /dev/null cannot be opened for the redirect.
    		System.out.println("File /dev/null is could not be found");
    	} catch (IOException e) {
    		System.out.println("IOException to /dev/null");
    	}
    	return;
    }
}
