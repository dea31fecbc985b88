/*
 * Wraps native dial-up functions from the MhxDialer library: a RAS dial with user ID, password and
 * phone number, or a named ISP connection, plus disconnect, a phone book listing and error
 * queries. Each connect method records its kind in conType, and disconnect, getErrorString and
 * getErrorCode use it to pick the matching native call. main is a console tester that connects,
 * waits briefly and then disconnects.
 */
package com.sydatro.mhx.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class RasConnect
{
    /**
     * The user ID and password are passed as byte arrays and the phone number as a String.
     */
    private native boolean connectRas(byte[] userid, byte[] pwd, String telno);

    private native boolean connectIsp(String conName);

    private native boolean disconnectRas();

    private native boolean disconnectIsp();

    /**
     * Returns the phone book entries as one comma-separated string, which main splits on ",".
     */
    private native String  getPbkEntriesC();

    private native String  getRasErrorString();

    private native String  getInetErrorString();

    private native int     getRasErrorCode();

    private native int     getInetErrorCode();

    /**
     * Loads the native library from the home directory if it is there, otherwise by name from the
     * library path.
     */
    public RasConnect()
    {
        try
        {
            String libpath=MhxHome.getHomePath();
            // With a null home path the file check is skipped and loadLibrary is used.
            if(libpath != null)
            {
                libpath=libpath+File.separator+"MhxDialer.dll";
            }
            System.out.println("libpath:"+libpath);
            File flib=(libpath != null) ? new File(libpath) : null;
            if(flib != null && flib.exists())
            {
                // System.load needs an absolute path to the file.
                System.load(flib.getAbsolutePath());
                System.out.println("MhxDialer.dll loadedfrom:"+libpath);
            }
            else
            {
                // loadLibrary searches java.library.path for the platform's file name for
                // MhxDialer.
                System.loadLibrary("MhxDialer");
                System.out.println("MhxDialer.dll loadedfrom:PATH");
            }
            System.out.println("MhxDialer.dll loaded");
        }
        catch(java.lang.UnsatisfiedLinkError e)
        {
            // A load failure is only printed and the object is still created; the native methods
            // then throw UnsatisfiedLinkError when called.
            System.out.println("UnsatisfiedLinkError");
        }
    }

    public static void main(String args[])
    {
        // The library is loaded before the arguments are checked.
        RasConnect rc=new RasConnect();
        if(args.length!=1)
        {
            System.out.println("Usage:RasConnect RAS/ISP/PBK");
            return;
        }
        boolean r=false;
        BufferedReader br=new BufferedReader(new InputStreamReader(System.in));
        if(args[0].equalsIgnoreCase("RAS"))
        {
            System.out.println("enter <userid>|<password>|<telno>");
            String s;
            try
            {
                s=br.readLine();
            }
            catch(java.io.IOException e)
            {
                System.out.println("IOException caught");
                return;
            }
            // Expects "id|pwd|telno", for example "joe|secret|5551234", with each part trimmed;
            // fewer than three parts makes nextToken throw NoSuchElementException.
            StringTokenizer st1=new StringTokenizer(s,"|");
            // getBytes uses the platform default charset.
            byte[] id=st1.nextToken().trim().getBytes();
            byte[] pwd=st1.nextToken().trim().getBytes();
            String telno=st1.nextToken().trim();
            System.out.print("userid:");
            System.out.println(new String(id));
            System.out.println("telno:"+telno);
            try
            {
                r=rc.connect(id,pwd,telno);
                System.out.println("RasConnect:result:"+r);
            }
            catch(MhxException e)
            {
                System.out.println("exception caught");
            }
        }
        else if(args[0].equalsIgnoreCase("ISP"))
        {
            System.out.println("enter <connection name>");
            String conName;
            try
            {
                conName=br.readLine();
            }
            catch(java.io.IOException e)
            {
                System.out.println("IOException caught");
                return;
            }
            System.out.println("connection name:"+conName);
            try
            {
                r=rc.connect(conName);
                System.out.println("RasConnect:result:"+r);
            }
            catch(MhxException e)
            {
                System.out.println("exception caught");
            }
        }
        else if(args[0].equalsIgnoreCase("PBK"))
        {
            String s=rc.getPbkEntries();
            StringTokenizer st=new StringTokenizer(s,",");
            System.out.println("List of Phone book entries");
            while(st.hasMoreTokens())
            {
                System.out.println("Entry:"+st.nextToken());
            }
        }
        else
        {
            System.out.println("unkown option");
            return;
        }

        // Only the RAS and ISP modes opened a connection, so only they disconnect.
        if(args[0].equalsIgnoreCase("RAS")||args[0].equalsIgnoreCase("ISP"))
        {
            if(!r)
            {
                // The error text comes from the RAS or ISP native function, depending on conType.
                System.out.println("RasConnect:errStr:"+rc.getErrorString());
                return;
            }
            try
            {
                System.out.println("sleeping for 7 secs.");
                // Holds the connection for 7*100 = 700 milliseconds, then disconnects.
                Thread.sleep(7*100);
            }
            catch(InterruptedException e)
            {
                System.out.println("sleep interrupted");
                return;
            }
            if(rc.disconnect())
                System.out.println("disconnected successfully");
            else
                System.out.println("failed to disconnect");
        }
    }

    public boolean connect(byte[] userid, byte[] pwd, String telno)
        throws MhxException
    {
        // conType is set before the native call, so error queries after a failed RAS dial use the
        // RAS error functions.
        conType="RAS";
        boolean connectionStatus=false;
        try
        {
            // A null phone number is passed to native code as an empty string.
            if(telno==null)
                telno="";
            connectionStatus=connectRas(userid,pwd,telno);
            connected=connectionStatus;
        }
        catch(java.lang.UnsatisfiedLinkError e)
        {
            System.out.println("UnsatisfiedLinkError");
            // If the library could not be loaded, the error becomes MhxException with code 31.
            throw new MhxException(31);
        }
        return connectionStatus;
    }

    public boolean connect(String conName) throws MhxException
    {
        // Same as the RAS connect, but for a named connection, with null passed as "".
        conType="ISP";
        boolean connectionStatus=false;
        try
        {
            if(conName==null)
                conName="";
            connectionStatus=connectIsp(conName);
            connected=connectionStatus;
        }
        catch(java.lang.UnsatisfiedLinkError e)
        {
            System.out.println("UnsatisfiedLinkError");
            throw new MhxException(31);
        }
        return connectionStatus;
    }

    public boolean disconnect()
    {
        boolean disconnectionStatus=false;
        // If nothing was ever connected through this object there is nothing to disconnect, so it
        // reports success.
        if(conType==null)
        {
            return true;
        }
        if(conType.equals("RAS"))
        {
            disconnectionStatus=disconnectRas();
            // connected stays true only when the native disconnect fails.
            connected=(disconnectionStatus?false:true);
        }
        else if(conType.equals("ISP"))
        {
            disconnectionStatus=disconnectIsp();
            connected=(disconnectionStatus?false:true);
        }
        return disconnectionStatus;
    }

    public String getPbkEntries()
    {
        return getPbkEntriesC();
    }

    public String getErrorString()
    {
        // "" when no connect was attempted or conType is not recognised.
        String s="";
        if("RAS".equalsIgnoreCase(conType))
            s=getRasErrorString();
        else if("ISP".equalsIgnoreCase(conType))
            s=getInetErrorString();
        return s;
    }

    public int getErrorCode()
    {
        // 0 when no connect was attempted.
        int code=0;
        if("RAS".equalsIgnoreCase(conType))
            code=getRasErrorCode();
        else if("ISP".equalsIgnoreCase(conType))
            code=getInetErrorCode();
        return code;
    }

    private boolean connected=false;

    /**
     * null until a connect call, then "RAS" or "ISP".
     */
    private String  conType=null;
}
