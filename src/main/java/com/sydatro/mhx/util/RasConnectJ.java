/*
 * A frame that owns a RasConnect and forwards connect, disconnect and error queries to it,
 * mirroring the connection state in its own connected flag. It sets a zero size, packs and shows
 * itself on construction, and hides itself when it is closed, iconified or deactivated.
 */
package com.sydatro.mhx.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JTextArea;

public class RasConnectJ extends JFrame
{
    public RasConnectJ()
    {
        setTitle("Dial-up");
        Toolkit tk=Toolkit.getDefaultToolkit();
        Dimension screen_size=tk.getScreenSize();
        int GUI_WIDTH=450;
        int GUI_HEIGHT=200;
        int x=(screen_size.width-GUI_WIDTH)/2;
        int y=(screen_size.height-GUI_HEIGHT)/2;

        // Starts at zero size before pack sets the size from the (empty) content.
        setSize(0,0);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Closing only hides the frame; it is not disposed.
                setVisible(false);
            }

            public void windowIconified(WindowEvent e)
            {
                setVisible(false);
            }

            public void windowDeactivated(WindowEvent e)
            {
                setVisible(false);
            }
        });

        pack();

        setVisible(true);

        // The RasConnect, and so the native library load, is created after the frame is shown.
        rc=new RasConnect();
    }

    public static void main(String args[])
    {
    }

    public boolean connect(byte[] userid, byte[] pwd, String telno)
        throws MhxException
    {
        boolean connectionStatus=rc.connect(userid,pwd,telno);
        // connected mirrors the result of the last connect.
        connected=connectionStatus;
        return connectionStatus;
    }

    public boolean connect(String conName) throws MhxException
    {
        boolean connectionStatus=rc.connect(conName);
        connected=connectionStatus;
        return connectionStatus;
    }

    public boolean disconnect()
    {
        boolean disconnectionStatus=rc.disconnect();
        // connected stays true only when the disconnect fails.
        connected=(disconnectionStatus?false:true);
        return disconnectionStatus;
    }

    public String getErrorString()
    {
        return rc.getErrorString();
    }

    public int getErrorCode()
    {
        return rc.getErrorCode();
    }

    private boolean      connected=false;

    private RasConnect   rc=null;

    private JTextArea    textarea;
}
