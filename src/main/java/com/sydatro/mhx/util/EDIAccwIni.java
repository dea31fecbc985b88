/*
 * Reads and writes the UserID line of an INI file found at DATA/EDIACCW.INI under the Mhx_home
 * folder named in the mhx resource bundle. The constructor resolves that path once; getUserId
 * scans the file for the value, and setUserId replaces the file with a single section.
 */
package com.sydatro.mhx.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ResourceBundle;

class EDIAccwIni {

	public static void main(String args[]) {
		System.out.println("Hello World!");
	}

	public EDIAccwIni() {

		System.out.println("EDIAccwIni:in EDIAccwIni()");
		try {

		    ResourceBundle rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
                    mhxHome = rb.getString("Mhx_home");		
		} catch (Exception e) {
			System.out.println("EDIAccwIni: "+e);		
		}
		// If the bundle lookup failed, INI_FILE stays relative to the working directory.
		if(mhxHome != null)
		    INI_FILE = mhxHome + File.separator + INI_FILE;
	}

	public String getUserId() {

		String tLine = null;
		Trace.write("EDIAccwIni: INI path :" + INI_FILE);

		File ediIni = new File(INI_FILE);
		if (!ediIni.exists()) {
			Trace.write("EDIAccwIni: INI file doesn't exists");
			return null;
		}
		
		try {
			
			BufferedReader edxIn =
                new BufferedReader(
                    new FileReader(INI_FILE));
			
			// Stops at the first line starting with "UserID"; if none matches, tLine ends as null
			// and the method returns null.
			while ( (tLine = edxIn.readLine()) != null) {
				if (tLine.startsWith("UserID")) 
					break;
			}
			edxIn.close();
		} catch (Exception e) {
			System.out.println("EDIAccwIni: "+e);
		}

		if(tLine != null){
			tLine = tLine.trim();
			// "UserID=" is seven characters, so "UserID=abc" yields "abc", and a bare "UserID="
			// gives null.
			if(tLine.length() < 8)
				return null;
			return tLine.substring(7);
		}
		return null;
	}

	public void setUserId(String user) {

		File ediIni = new File(INI_FILE);
		Trace.write("EDIAccwIni: INI path :" + INI_FILE);
		
		if (ediIni.exists()) {
			Trace.write("EDIAccwIni: INI file exists");
			// The old file is deleted and rewritten, so any other content it held is lost.
			ediIni.delete();
		}

		try {
			
			FileOutputStream ediOut = new FileOutputStream(ediIni);
			ediOut.write("[UserProfile]\r\n".getBytes());
			ediOut.write("UserID=".getBytes());
			ediOut.write(user.getBytes());
			ediOut.write("\r\n".getBytes());
			ediOut.close();
		} catch (Exception e) {
			System.out.println("EDIAccwIni: "+e);
		}
	}

	private static EDIAccwIni edxIni = null;
	private String mhxHome = null;
	
	/**
	 * Field initializers run before the constructor body, so this relative path is in place before
	 * the constructor prefixes it with Mhx_home.
	 */
	private String INI_FILE = "DATA"+File.separator+"EDIACCW.INI";
}
