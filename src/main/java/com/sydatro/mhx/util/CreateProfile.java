/*
 * Loads mhxgui.pro from the Mhx_home directory into a Properties object and returns it as a Map.
 */
package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public class CreateProfile{

	public Map createProfile(){

		Properties prop = new Properties();
		FileInputStream fis;
		ResourceBundle rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
		String mhxHome = rb.getString("Mhx_home");
		try {
			fis = new FileInputStream(mhxHome + File.separator + "mhxgui.pro");
			prop.load(fis);
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		System.out.println("Created an empty new set of Profile values");
		return prop;
	}
}
