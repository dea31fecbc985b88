/*
 * Command-line tool that encrypts a new password into a profile through SetupUnixConfig. With one
 * argument that argument is the password; with two, the first is the profile file and the second
 * the password. Standard output is redirected while the config object runs, which hides its
 * progress prints, then restored before the single result line.
 */
package com.sydatro.mhx.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
* Sets a new password in a user profile.
* Usage: setpass [profile] <password>
* Without a profile argument the ActiveProfile entry of mhx.ini is used.
*/
public class SetNewPasswordUnix
{
	
	public static void main( String args[])
	{
		
		// Zero or more than two arguments cannot form a profile and password pair, so only the
		// usage line is printed.
		if (args.length == 0 || args.length > 2){
			System.out.println ("Usage: setpass [profile] <password>");
			return;
		}
			
		try {
		
		    // Kept before the redirect so the final result still reaches the real console.
		    PrintStream ps = System.out;
		
		    // Silence stdout unless mhx.tonull is "false"
		    String mhx_nul = System.getProperty ("mhx.tonull");
		    // Only the exact lowercase string "false" keeps output visible; "FALSE" or any other
		    // value still silences it.
		    if (mhx_nul == null || !mhx_nul.equals ("false"))
			System.setOut (new PrintStream (new FileOutputStream ("/dev/null")));
    
		    SetupUnixConfig suc = null;
		    if (args.length == 1){
				suc = new SetupUnixConfig ();
		    }else
		    if (args.length == 2){
			suc = new SetupUnixConfig (args[0]);
	            }
		    // Must run before setNewPassword, which returns false while no Profile has been built.
		    suc.loadProfile ();
    		
		    boolean result = false;

		    if (args.length == 1){	
			result = suc.setNewPassword (args[0]);
		    }else
		    if (args.length == 2){	
			result = suc.setNewPassword (args[1]);
		    }
		    System.setOut (ps);
			
		    if (result == true)
			System.out.println ("Password set in the user profile");
		    else
			System.out.println ("Password could not be set");
		}catch (FileNotFoundException e){
		    System.out.println ("File /dev/null is could not be found");
		}catch (IOException e){
		    System.out.println ("IOException to /dev/null");
		}
    }
}
