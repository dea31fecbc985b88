/*
 * A command-line tool that sets the ActiveProfile entry of mhx.ini in the mhx home directory to a
 * given profile name, creating the file when it is absent.
 */
package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class SetDefProfile {

	/**
	 * Computed when the object is created, before the constructor body runs.
	 */
	public final String INI_FILE = MhxHome.getHomePath()+File.separator+"mhx.ini";

    public SetDefProfile( String profname) 
    {
		Properties defaultProp = new Properties();
		FileOutputStream fos = null;
		FileInputStream fis = null;

           try {
				File f = new File(INI_FILE);
				// Without an existing file the properties stay empty, so the new file holds only
				// ActiveProfile.
				if(f.exists())
				{
					fis = new FileInputStream(INI_FILE);
					defaultProp.load(fis);
				}else
				{
					System.out.println("Init file does not exist. " +
									   "Creating new file: "+INI_FILE);
				}
               // If the init file does not already exists, 
               // create a new one otherwise just update it, don't overwrite it.
               fos = new FileOutputStream(INI_FILE);
   
               // Opening the output stream truncated the file, which is why the existing keys were
               // loaded first; they are written back along with the new value.
               defaultProp.setProperty("ActiveProfile", profname);
   
               defaultProp.store(fos, "Mhx init file");
			   System.out.println("Default profile set to "+profname);
			   return;
            } catch (FileNotFoundException ioe)
			{
                System.out.println("Init file does not exist. " +
								   "Created new file: "+INI_FILE);
                return;
            }catch (IOException e)
			{
               System.out.println("Default profile could not be set " +
								  "due to read/write error");
			   return;
           }
    }

    public static void main( String[] args) {
        if( args.length==0){
            System.out.println( "Usage: setpro <profile>");
			return;
        }

        // The first argument is taken as the profile value; any extra arguments are ignored.
        new SetDefProfile( args[0]);
    }
    
}
