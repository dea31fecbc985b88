/*
 * Reads settings from the resource bundle "com.sydatro.mhx.props.mhx". The install home path is
 * loaded lazily and cached in a static field. Image and help file URLs are resolved under folders
 * named from the bundle's Language and Country values. Each method loads the bundle again; a
 * missing bundle is printed and rethrown.
 */
package com.sydatro.mhx.util;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
 * Gets the installation Home for Mhx.
 * 
 */


public class MhxHome
{
	/**
	 * Null until setHome succeeds.
	 */
	static private String mhxHome=null;
	
	//Reads the home path from mhx.properties
	public static void setHome() throws MissingResourceException
	{	
		ResourceBundle rb=null;
		//Load the required properties file.
		try
		{
			rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
		}
		catch (MissingResourceException mre) 
		{
			System.out.println("MhxHome:missing resouce exception:resource:mhx");
		 	throw mre;
		}
		
		//Get the Mhx Home path.
		mhxHome=rb.getString("Mhx_home");
		System.out.println("mhxHome:"+mhxHome);
		return;
	}

	//To get installation path.
	 
	public static String getHomePath()
	{
			
		// A missing bundle or key gives null here instead of an exception; the field stays null,
		// so the next call tries again.
		if(mhxHome ==null)
		{	try
			{	setHome();
				if(mhxHome == null)
					return null;	
			}
			catch(MissingResourceException err)
			{
				return null;
			}
		}
		return mhxHome;
	}

	public static URL getImageResource(String imgFile) throws MissingResourceException
	{
		ResourceBundle rb=null;
		//Load the required properties file.
		try
		{
			rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
		}
		catch (MissingResourceException mre) 
		{
			System.out.println("MhxHome:missing resouce exception:resource:mhx");
		 	throw mre;
		}

		// E.g. Language "en", Country "US" and "logo.gif" look up "images/en_US/logo.gif" through
		// the system class loader, which returns null if it is not found.
		String language = rb.getString("Language");
		String country = rb.getString("Country"); 	
		return ClassLoader.getSystemResource("images/"+language+"_"+country+"/"+imgFile);
	}

	public static URL getHelpResource(String helpFile) throws MissingResourceException
	{
		ResourceBundle rb=null;
		//Load the required properties file.
		try
		{
			rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
		}
		catch (MissingResourceException mre) 
		{
			System.out.println("MhxHome:missing resouce exception:resource:mhx");
		 	throw mre;
		}
		
		String language = rb.getString("Language");
		String country = rb.getString("Country"); 	
		// The lookup uses the same locale folder scheme as images, under "help/".
		return ClassLoader.getSystemResource("help/"+language+"_"+country+"/"+helpFile);
	}


	public static void main(String args[])
	{
		System.out.println("Hello World!");
		try
		{		
		String s = MhxHome.getHomePath();
		System.out.println("s:"+s);

		}
		catch(MissingResourceException mre)
		{
			
		}
	}

}
