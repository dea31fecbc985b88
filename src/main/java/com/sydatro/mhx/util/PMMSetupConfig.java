/*
 * Writes a short settings file named Phoenix.pro, holding a user id and password, into the given
 * directory, first handing the user id to a new EDIAccwIni when the system property edx.unix.win
 * is "true". Any failure ends the method without telling the caller.
 */
package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class PMMSetupConfig {
 
	private FileOutputStream fos;
	private PrintStream out;
	
	public PMMSetupConfig() {
	}
	
	public void createPMMFile(String userId, String password, String path) {
		
		String sysCltType = System.getProperty("edx.unix.win","false");
		if(sysCltType.equalsIgnoreCase("true")) {
			EDIAccwIni edxIni = new EDIAccwIni();
			edxIni.setUserId(userId);
		}//if
	
		try {

			System.out.println("ENTERED INTO PMMSETUPCONFIG CLASS");
			// the password is limited to 16 characters
			if(password.length() > 16) {
				System.out.println("In PMMSetupConfig original password length : " + password.length());
				StringBuffer sb = new StringBuffer(password);
				// Passwords longer than 16 characters keep only their first 16; a 20-character
				// password loses its last 4.
				password = sb.substring(0, 16);
				System.out.println("In PMMSetupConfig password trimmed to length : " + password.length());
			}//if

			// Opening with append set to false replaces any existing Phoenix.pro in that
			// directory.
			out = new PrintStream(new FileOutputStream(path + File.separator + "Phoenix.pro", false));
			out.println("Version:02.01;");
			out.println("PMM User ID:" + userId + ";");	
			out.println("PMM Password:" + password + ";");	
			out.println("Recovery:C;");	
			out.println("End;");	
						
		} catch (FileNotFoundException fnfe) {
			return;
		} catch (IOException ioe) {
			return;
		}
		catch (Exception e) {
			return;
		} finally {
			// Runs on every exit, including the silent returns above, so the stream is closed once
			// it has been opened.
			if (out != null) {
				out.close();
			}
		}//finally
	} 
}//class()
