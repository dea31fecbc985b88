/*
 * Shows a fixed-size window for changing the password of the user held in a Profile, with a
 * read-only user ID field, three password fields, OK and Cancel image buttons and a side image.
 * Pressing OK checks that no field is empty, that the current password equals the profile's stored
 * one and that both new entries agree. It then copies the inputs into fields and passes the new
 * password to changePassword, which runs the change through an MHAccess inside a SwingWorker and
 * reports the outcome in a dialog. The mhx field is shared by that worker, the Cancel button and
 * windowClosing, and the latter two end its session if one is still held. Labels and messages come
 * from I18NTemplate keys, and the layout follows the orientation of the current locale.
 */
package com.sydatro.mhx.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class PasswordChange extends JFrame implements ActionListener, WindowListener
{
    private JButton okButton;
    private JButton cancelButton;
    private ImageIcon imageicon;
    private ImageIcon okIcon;
    private ImageIcon okIconroll;
    private ImageIcon cancelIcon;
    private ImageIcon cancelIconroll;
    private JFrame  fa;
    private Toolkit tool;
    private JFrame frame;
    private JPanel leftPanel;
    private JPanel buttonPanel;
    private JPanel firstPanel;
    private JPanel secondPanel;
    private JPanel mainPanel;
    private JPanel dummyPanel;
    private JTextField keyInUserID;
    private JPasswordField reconfirmPassword;
    private JPasswordField keyInOldPassword;
    private JPasswordField keyInNewPassword;
    private JLabel userIDLabel;
    private JLabel oldPasswordLabel;
    private JLabel newPasswordLabel;
    private JLabel confirmNewPassword;
    private JLabel dummyLabel;
    private Container con;
    private GridLayout fieldGrid;
    private GridLayout labelGrid;
    private GridBagLayout gridbag;
    private GridBagConstraints  gc;
    /**
     * The three actual* strings start out empty in the constructor.
     */
    private String actualUserID;
    private String actualOldPassword;
    private String actualNewPassword;
    /**
     * Filled from the profile in the constructor and overwritten by setUserID when OK succeeds.
     */
    private String userID;
    /**
     * oldPass, newPass and confirmPass are plain-string copies of the three password fields, taken
     * again on each OK press.
     */
    private String oldPass;
    private String newPass;
    private String confirmPass;
    /**
     * Set by setOldPassword and setNewPassword; newPassword is the value changePassword receives.
     */
    private String oldPassword;
    private String newPassword;
    //instance of Profile class
    private Profile profile;
    private String trace;
    private String response;
    private boolean flagChangePwd;
    /**
     * Set only around the changePwd call inside the worker; Cancel and windowClosing end its
     * session when it is non-null.
     */
    MHAccess mhx = null;
    /**
     * Written by the worker as "0" on success or "2" on failure, and read by finished() to choose
     * the status dialog.
     */
    String result = null;


    // Constructor ****************************************
    public PasswordChange(Profile passedInProfile, String passedInTrace, String passedInResponse)
    {
        //Display message
        System.out.println("*** Starting PasswordChangeVariant: Constructor() ***");
        trace = passedInTrace;
        response = passedInResponse;
        // Get an instance of profile from constructor parameter
        profile = passedInProfile;
        //get the userID from the profile instance

         userID      = profile.getUserId();

        //Set layout direction as per the  Locale
        ComponentOrientation co = ComponentOrientation.
        getOrientation(I18NTemplate.currentLocale);

        //Imageicon
        imageicon = new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));
        //Ok Button icon
        okIcon = new ImageIcon(MhxHome.getImageResource("butt_ok.gif"));
        //OK Roll over icon
        okIconroll = new ImageIcon(MhxHome.getImageResource("butt_ok_ov.gif"));
        //Cancel Button icon
        cancelIcon = new ImageIcon(MhxHome.getImageResource("butt_cancel.gif"));
        //Cancel Roll over icon
        cancelIconroll = new ImageIcon(MhxHome.getImageResource("butt_cancel_ov.gif"));



        // This local Toolkit shadows the tool field and is the one used to load the logo image for
        // the side panel.
        Toolkit tool = Toolkit.getDefaultToolkit();
        tool.getScreenSize();

        //instance of GridBagLayout
        gridbag = new GridBagLayout();
        gc = new GridBagConstraints();
        leftPanel = new JPanel(gridbag);
        leftPanel.setBackground(Color.white);

        // The window title comes from the changepwdtitle key, like every other text on this
        // screen.
        setTitle(I18NTemplate.getString("changepwdtitle"));
        Image image = tool.getImage(MhxHome.getImageResource("mhub-logo.gif"));
        // The side panel's preferred size is fixed at 364x319 further down, and that size feeds
        // the window size calculation.
        SideImagePanel imagePanel = new SideImagePanel(image);
        con = getContentPane();
        actualUserID = new String();
        actualOldPassword = new String();
        actualNewPassword = new String();


        // creating ok and cancel Buttons
        buttonPanel = new JPanel();
        // Both buttons use this frame as their listener, and actionPerformed tells them apart by
        // the event source.
        okButton = new JButton(okIcon);
        okButton.addActionListener(this);
        okButton.setRolloverIcon(okIconroll);
        okButton.setBackground(Color.white);
        // Replaces the default button border with 4 pixels of blank padding around the icon.
        okButton.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));
        buttonPanel.add(okButton);
        cancelButton = new JButton(cancelIcon);
        cancelButton.addActionListener(this);
        cancelButton.setRolloverIcon(cancelIconroll);
        cancelButton.setBackground(Color.white);
        cancelButton.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));
        buttonPanel.add(cancelButton);


        // Lets windowClosing end any open mhx session before the frame is disposed.
        addWindowListener(this);
        // Label and field columns both have four rows and are filled in the same order (user ID,
        // current, new, confirm), so row n of one faces row n of the other.
        labelGrid = new GridLayout(4, 1);
        labelGrid.setHgap(2);
        labelGrid.setVgap(16);
        fieldGrid = new GridLayout(4, 1);
        fieldGrid.setHgap(2);
        fieldGrid.setVgap(12);
        firstPanel = new JPanel(labelGrid);
        secondPanel = new JPanel(fieldGrid);
        userIDLabel = new JLabel(I18NTemplate.getString("enteruserid"));
        firstPanel.add(userIDLabel);
        oldPasswordLabel = new JLabel(I18NTemplate.getString("currentpwd"));
        firstPanel.add(oldPasswordLabel);
        newPasswordLabel = new JLabel(I18NTemplate.getString("newpwd"));
        firstPanel.add(newPasswordLabel);
        confirmNewPassword = new JLabel(I18NTemplate.getString("confirmnewpwd"));
        firstPanel.add(confirmNewPassword);
        // Eight columns wide, read-only and grey, showing the profile's user ID.
        keyInUserID = new JTextField(userID, 8);
	keyInUserID.setEditable(false);
	keyInUserID.setBackground(Color.lightGray);
        secondPanel.add(keyInUserID);
        keyInOldPassword = new JPasswordField(8);
        secondPanel.add(keyInOldPassword);
        keyInNewPassword = new JPasswordField(8);
        secondPanel.add(keyInNewPassword);
        reconfirmPassword = new JPasswordField(8);
        secondPanel.add(reconfirmPassword);

        // leftPanel holds the label column next to the field column.
        leftPanel = new JPanel();
        new BoxLayout(leftPanel,BoxLayout.Y_AXIS);


        leftPanel.add(firstPanel);
        leftPanel.add(secondPanel);
        // Form in the centre, buttons underneath.
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(leftPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        imagePanel.setPreferredSize(new Dimension(364, 319));

        // Setting alignment to all labels
        userIDLabel.setHorizontalAlignment(SwingConstants.LEFT);
	oldPasswordLabel.setHorizontalAlignment(SwingConstants.LEFT);
	newPasswordLabel.setHorizontalAlignment(SwingConstants.LEFT);
	confirmNewPassword.setHorizontalAlignment(SwingConstants.LEFT);
	
	// Applying the locale orientation to each panel and field mirrors the form for right-to-left
	// locales.
	leftPanel.setComponentOrientation(co);
	buttonPanel.setComponentOrientation(co);
	firstPanel.setComponentOrientation(co);
	secondPanel.setComponentOrientation(co);
	keyInUserID.setComponentOrientation(co);
	reconfirmPassword.setComponentOrientation(co);
	keyInOldPassword.setComponentOrientation(co);
	keyInNewPassword.setComponentOrientation(co);



        mainPanel.setBorder(new EmptyBorder(new Insets(60, 15, 20, 15)));
        con.setLayout(new BorderLayout());
        // Form on the west side, image filling the centre.
        con.add(mainPanel, BorderLayout.WEST);
        con.add(imagePanel, BorderLayout.CENTER);
        con.setBackground(Color.white);
        mainPanel.setBackground(Color.white);
        leftPanel.setBackground(Color.white);
        firstPanel.setBackground(Color.white);
        secondPanel.setBackground(Color.white);
        buttonPanel.setBackground(Color.white);
        setIconImage(imageicon.getImage());
        // The size is fixed from the preferred sizes below, so the user cannot resize.
        setResizable(false);
        // Width is the sum of both parts and height the larger of them; for example a 250x300 form
        // beside the 364x319 image gives 614 by 319, and setSize then makes the frame 644x363.
        int screenWidth = (int) mainPanel.getPreferredSize().getWidth() + (int) imagePanel.getPreferredSize().getWidth();
        int screenHeight = Math.max((int) mainPanel.getPreferredSize().getHeight(), (int) imagePanel.getPreferredSize().getHeight());
        int locWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int locHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        setSize(screenWidth + 30, screenHeight+ 44);
        // On a 1280x1024 screen with the 614x319 example this places the window at
        // x=(1280-614)/4=166, y=(1024-319)/8=88.
        setLocation((locWidth - screenWidth)/4, (locHeight - screenHeight)/8);

	System.out.println("ProfileSetup ScreenWidth : "+screenWidth);
	System.out.println("ProfileSetup ScreenHeight : "+screenHeight);
	System.out.println("ProfileSetup LocWidth : "+locWidth);
	System.out.println("ProfileSetup LocWidth : "+locWidth);



	// The window is shown from inside the constructor, so creating the object is enough to display
	// it.
	setVisible(true);


        System.out.println("Change password proceed!!");


    }

        // ActionListener Interface Methods for Jbutton ***********************

    public  void actionPerformed (ActionEvent event)
    {
        //Display message
        System.out.println("*** Starting MHXLoginVariant: actionPerformed() ***");

        // OK branch: validate the inputs, then start the change.
        if (event.getSource().equals(okButton))
        {
            //Check if userID, password field are blank

            char[] strOld = keyInOldPassword.getPassword();
            // String.valueOf builds a string from the char array, so an empty field gives "".
            oldPass = String.valueOf(strOld);

            char[] strNew = keyInNewPassword.getPassword();
            newPass = String.valueOf(strNew);


            char[] strConfirm = reconfirmPassword.getPassword();
            confirmPass = String.valueOf(strConfirm);


            // All four fields must be non-empty; otherwise message7 is shown.
            if (!keyInUserID.getText().equals("") && !oldPass.equals("") && !newPass.equals("") && !confirmPass.equals(""))

            {
                System.out.println(keyInUserID.getText());

                // Compared against the password held by the Profile passed to the constructor.
                String pass = profile.getPassword();

                if (oldPass.equals(pass))
                {
                    //check if the new password and confirm password are same
                    //and change the password

                    if (newPass.equals(confirmPass))
                    {
                        // These setters must run before changePassword, because it is handed the
                        // newPassword field they fill.
                        setUserID(keyInUserID.getText());
                        setOldPassword(new String(keyInOldPassword.getPassword ()));
                        setNewPassword(new String(keyInNewPassword.getPassword ()));

                        //change the password
                        changePassword(profile, newPassword);
                        // The frame is disposed right after the worker starts, so the status
                        // dialog appears later with a null parent.
                        dispose();
                    }

                    else
                    {
                        //give error popup
                        JOptionPane.showMessageDialog(this, I18NTemplate.getString("message8"),
                        I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);

                        System.out.println("*** On ln 197: actionPerformed() ***");
                    }

                }



                else
                {
                    //give error message
                    JOptionPane.showMessageDialog(this, I18NTemplate.getString("message9"),
                    I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                }


            }

            else
            {
                // Shown when any field is blank.
                JOptionPane.showMessageDialog(this, I18NTemplate.getString("message7"),
                I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);

            }


        }


        // The Cancel check is a separate if rather than an else, but an event comes from only one
        // button.
        if (event.getSource().equals(cancelButton))
        {
            System.out.println("cancelButton selected!!");


            // A non-null mhx means a changePwd call is still in progress, so its session is ended
            // before closing.
            if (mhx == null)
                System.out.println("mhx is null");
            else
            {
                System.out.println("mhx is not null");
                mhx.endSession();
                mhx=null;
            }


            
            // The frame is disposed whether or not a session was ended.
            dispose();




        }
    }

    /**
     * Starts the password change for the given profile in a SwingWorker and returns without
     * waiting for it; the outcome is shown later in a dialog.
     */
    private void changePassword(Profile prof, String newPassword)
    {

        // Final copies let the anonymous worker read the profile path and the new password.
        final String profilePath=prof.getProfilePath();
        final String newPwd=newPassword;

        SwingWorker worker=new SwingWorker()
        {

            public Object construct()
            {
                // A new MHAccess is created for each change.
                mhx = new MHAccess();
                System.out.println("profile:"+profilePath);
                // The boolean from changePwd is mapped to result: true gives "0" and false gives
                // "2".
                boolean changed = mhx.changePwd(profilePath,newPwd);
                // Cleared right after the call, so Cancel or a window close no longer tries to end
                // this session.
                mhx = null;
                if(!changed)
                {
                    System.out.println("changePwd() returned false");
                    result = "2";
                }
                else
                {
                    System.out.println("changePwd() returned true");
                    result = "0";
                }
                if(mhx != null)
                {
                    mhx.endSession();
                    mhx = null;
                }
               return null;
            }
            // Picks a dialog from result: "0" shows message10 as information, "1" message11 and
            // "2" message12 as errors, and null or any other value shows nothing.
            public void finished()
            {
                if (result != null)
                {
                    if (result.equals("0"))
                    {
                        JOptionPane.showMessageDialog(null,
                        I18NTemplate.getString("message10"), I18NTemplate.getString("pwdchangestatustitle"),
                        JOptionPane.INFORMATION_MESSAGE, imageicon);
                    }
                    else if (result.equals("1"))
                    {
                        JOptionPane.showMessageDialog(null,
                        I18NTemplate.getString("message11"), I18NTemplate.getString("pwdchangestatustitle"),
                        JOptionPane.ERROR_MESSAGE, imageicon);

                    }
                    else if (result.equals("2"))
                    {

                        JOptionPane.showMessageDialog(null,
                        I18NTemplate.getString("message12"), I18NTemplate.getString("pwdchangestatustitle"),
                        JOptionPane.ERROR_MESSAGE, imageicon);
                    }
                 }
            }
        };
        // Starts the worker, so changePassword returns before the change finishes.
        worker.start();
    }


// WindowListener Interface Methods ***********************
    public void windowOpened(WindowEvent we)
    {
    }


    public void windowClosed(WindowEvent we)
    {
    }


    public void windowActivated(WindowEvent we)
    {
    }


    public void windowDeactivated(WindowEvent we)
    {
    }


    public void windowIconified(WindowEvent we)
    {
    }


    public void windowDeiconified(WindowEvent we)
    {
    }


    /**
     * Does the same cleanup as Cancel: ends any mhx session still held, then disposes the frame.
     */
    public void windowClosing(WindowEvent we)
    {
        System.out.println("window closing");


        if (mhx == null)
                System.out.println("mhx is null");
            else
            {
                System.out.println("mhx is not null");
                mhx.endSession();
                mhx=null;
            }

        dispose();

    }




    /**
     * Writes s to both Trace and Console and then closes both; the frame itself stays open.
     */
    public void errExit(String s)
    {
        //Display message
        Trace.write(s);
        Console.append(s);
        // Close trace file
        Trace.close();
        // Close console window
	      Console.close();
    }



/**
 * setUserID, setOldPassword and setNewPassword only store their argument, logging on entry and
 * exit.
 */
public void setUserID(String msg)
   {
        //Display message
        System.out.println("*** Starting PasswordChange: setUserID() ***");

        //get user input userID
        userID = msg;

        //Display message
        System.out.println("*** Leaving PasswordChange: setUserID() ***");
   }


public void setOldPassword(String msg)
   {
        //Display message
        System.out.println("*** Starting PasswordChange: setOldPassword() ***");

        //get user input password
        oldPassword = msg;

        //Display message
        System.out.println("*** Leaving PasswordChange: setOldPassword() ***");
   }

public void setNewPassword(String msg)
   {
        //Display message
        System.out.println("*** Starting PasswordChange: setNewPassword() ***");

        //get user input password
        newPassword = msg;

        //Display message
        System.out.println("*** Leaving PasswordChange: setNewPassword() ***");
   }




}
