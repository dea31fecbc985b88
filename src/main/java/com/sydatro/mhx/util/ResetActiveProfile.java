package com.sydatro.mhx.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Rewrites the ini file so that ActiveProfile names the profile stored under "Profile" + userId;
 * userId 7 reads Profile7. With no match, ActiveProfile is removed.
 */
public class ResetActiveProfile
{
    private Properties prop;
    private FileInputStream fis;
    private FileOutputStream fos;

    public ResetActiveProfile(String iniPath, String userId)
    {
        try
        {
            String profilePath=null;

            prop=new Properties();
            fis=new FileInputStream(iniPath);

            prop.load(fis);
            fis.close();
            //if a user id is given, look up its profile
            if (userId!=null)
                profilePath=prop.getProperty("Profile"+userId);

            // if a profile is configured for the user id
            // then make it the active profile
            if (profilePath!= null)
                prop.setProperty("ActiveProfile",profilePath);
            //otherwise remove the entry for key "ActiveProfile"
            else
                prop.remove("ActiveProfile");

            // Properties.store rewrites the whole file and drops its original comments and
            // ordering. Errors are only printed, never thrown.
            fos = new FileOutputStream(iniPath);
            prop.store(fos,"CONFIGFILE");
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
