/*
 * Changes the ActiveProfile key of the properties file at iniPath to profilePath while keeping its
 * other keys. All the work happens inside the constructor.
 */
package com.sydatro.mhx.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class SetActiveProfile
{
	private Properties prop;
	private FileInputStream fis;
	private FileOutputStream fos;

	public SetActiveProfile(String iniPath, String profilePath)
	{
		try
		{
			prop = new Properties();
			fis = new FileInputStream(iniPath);
			prop.load(fis);
			fis.close();

			// store rewrites the whole file, so the loaded keys survive, but the header becomes
			// CONFIGFILE and the key order may change. Errors are only printed, never thrown.
			prop.setProperty("ActiveProfile", profilePath);
			fos = new FileOutputStream(iniPath);

			prop.store(fos, "CONFIGFILE");
			fos.close();
			System.out.println("Returning after setting Active Profile");
		}
		catch(FileNotFoundException fnfe)
		{
			System.out.println("Active Profile could not be changed!");
			fnfe.printStackTrace();
		}
		catch(IOException ioe)
		{
			System.out.println("Active Profile could not be changed!");
			ioe.printStackTrace();
		}
	}
}
