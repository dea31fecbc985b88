/*
 * Shows a small window that lets the user pick a profile listed in mhx.ini and then opens it. The
 * constructor builds the window and fills the combo box from getUserId. getUserId also loads
 * mhx.ini into the shared prop field and records the home directory in mhxHome, and
 * actionPerformed later reuses both. On OK, an existing profile file is handed to
 * UserInterfaceModule.loadProfile. A missing file instead brings up a dialog to create the
 * profile, delete its mhx.ini entry or cancel, and Cancel and most OK outcomes dispose the window.
 */
package com.sydatro.mhx.util;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class SelectUser extends JFrame implements ActionListener
{
	Container con;
	ImageIcon imageicon;
	ImageIcon imageicon_big;
	ImageIcon buttonicon1, buttonicon2, buttonicon3, buttonicon4;
	JPanel buttonpanel;
	JPanel userpanel;
	JLabel userLabel;
    JButton ok;
    JButton cancel;
    JComboBox userCombo;
	GridBagConstraints gc;
	GridBagLayout gridbag;
	private ResourceBundle rb;
	private FileInputStream fis;
	/**
	 * prop and mhxHome are filled by getUserId during construction and reused by actionPerformed.
	 * prop holds the whole mhx.ini content, so deleting one entry writes every other key back as
	 * it was.
	 */
	private Properties prop;
	private String mhxHome;
	/**
	 * Null when reading mhx.ini failed, otherwise the profile names without their Profile prefix.
	 */
	private Vector userList;

  	public SelectUser()
  	{
		setTitle("  Select Profile ");

		con = getContentPane();
		gridbag = new GridBagLayout();
		gc = new GridBagConstraints();

		imageicon = new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));
		imageicon_big = new ImageIcon(MhxHome.getImageResource("mhub_logo_white2.gif"));
		buttonicon1 = new ImageIcon(MhxHome.getImageResource("butt_ok.gif"));
		buttonicon2 = new ImageIcon(MhxHome.getImageResource("butt_cancel.gif"));
		buttonicon3 = new ImageIcon(MhxHome.getImageResource("butt_ok_ov.gif"));
		buttonicon4 = new ImageIcon(MhxHome.getImageResource("butt_cancel_ov.gif"));

		setIconImage(imageicon.getImage());

		// start buttonpanel
		buttonpanel = new JPanel(gridbag);

		// 'ok' button for buttonpanel
		ok = new JButton(buttonicon1);
		ok.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		ok.setBackground(Color.white);
		// One GridBagConstraints object serves both buttons, so every field is set again before
		// each setConstraints call. setConstraints keeps its own copy, so the later changes for
		// cancel do not alter the layout of ok.
		gc.weighty = gc.weightx = 0.0;
		gc.fill = gc.HORIZONTAL;
		// ok sits in column 1 and cancel in column 2 of the single row 0, and the ipadx and ipady
		// values of 10 enlarge each button by internal padding.
		gc.gridx = 1;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.ipadx = 10;
		gc.ipady = 10;
		gc.insets = new Insets(0,0,0,0);
		gridbag.setConstraints(ok,gc);
		ok.addActionListener(this);

		// The rollover icon replaces the normal image while the pointer is over the button.
		ok.setRolloverIcon(buttonicon3);
		buttonpanel.add(ok);

		// 'cancel' button for buttonpanel
		cancel = new JButton(buttonicon2);
		cancel.setBackground(Color.white);
		cancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		gc.weighty= gc.weightx = 0.0;
		gc.fill = gc.HORIZONTAL;
		gc.gridx = 2;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.ipadx = 10;
		gc.ipady = 10;
		gc.insets = new Insets(0,0,0,0);
		gridbag.setConstraints(cancel,gc);
		cancel.addActionListener(this);

		cancel.setRolloverIcon(buttonicon4);
		buttonpanel.add(cancel);
		// end buttonpanel

		userpanel = new JPanel();
		userLabel = new JLabel ("Select profile");
		userpanel.add(userLabel);
		userCombo = new JComboBox();
		// Any failure inside getUserId yields null, which leaves the combo empty. actionPerformed
		// then returns at its null-selection check and never touches prop.
		userList = getUserId();
		if ( userList != null)
		{
			Enumeration enumrtn = userList.elements();
			while ( enumrtn.hasMoreElements())
			{
				userCombo.addItem(enumrtn.nextElement());
			}
		}
		userpanel.add(userCombo);
		userpanel.setBackground(Color.white);
		buttonpanel.setBackground(Color.white);

		// Two equal rows are used: the label and combo on top, the two buttons below.
		con.setLayout(new GridLayout(2,1));
	    con.add(userpanel);
         con.add(buttonpanel);

		this.setResizable(false);
         this.setSize(260,120);
		this.setLocation(180,150);
		// The frame becomes visible as soon as it is constructed, so a caller only has to create
		// it.
		this.setVisible(true);
  	}

	/**
	 * Reads the home directory from key Mhx_home of the com.sydatro.mhx.props.mhx bundle and loads
	 * mhx.ini from that directory into prop. It returns what follows the first seven characters of
	 * each key starting with Profile, so key Profileabc gives abc. The order follows Properties
	 * enumeration, not the file. Any exception, including a missing bundle key, prints a trace and
	 * returns null.
	 */
	public Vector getUserId()
	{
		try
		{
			Vector v = new Vector();

			rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
			mhxHome = rb.getString("Mhx_home");

			fis = new FileInputStream(mhxHome +
												 File.separator
												 + "mhx.ini");
			prop = new Properties();
			prop.load(fis);
			fis.close();

			Enumeration enumrtn = prop.propertyNames();

			while (enumrtn.hasMoreElements())
			{
				String key = (String) enumrtn.nextElement();

				if (key.startsWith("Profile"))
				{
					key = key.substring(7);
					v.add(key);
					System.out.println("UserId is : " + key);
				}
			}
			return v;
		}
		catch (FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
			return null;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public void actionPerformed(ActionEvent ave)
	{
		if(ave.getSource().equals (ok))
		{
			if (userCombo.getSelectedItem() == null)
				return;
			// The trimmed name is turned back into the mhx.ini key Profile plus name to find the
			// profile file path.
			String selectedUser = (userCombo.getSelectedItem()).toString().trim();
			String mhxpath = prop.getProperty("Profile"+selectedUser);
			File mhxFile = new File(mhxpath);
			if (mhxFile.exists())
			{
				UserInterfaceModule.loadProfile(mhxpath);
				this.dispose();
				return;
			}
			else
			{
				// showOptionDialog returns the index of the chosen button. So 0 (YES_OPTION) means
				// create, 1 (NO_OPTION) means delete, and 2 or a closed dialog (-1) falls through
				// to the final else.
				Object[] options = {"Create new profile", "Delete entry", "Cancel"};
				int option = JOptionPane.showOptionDialog(this,
														"Warning : Profile " + mhxpath + " corresponding to \n" +
														"user " + selectedUser + " does not exist.\n",
                                                      "Warning",
														JOptionPane.YES_NO_CANCEL_OPTION,
														JOptionPane.QUESTION_MESSAGE,
														imageicon,
														options,
														options[2]);
				if (option == JOptionPane.YES_OPTION)
				{
					try
					{
						// Creating a profile requires mhxgui.pro in the mhx home directory. The
						// map from CreateProfile is passed to SetupConfig together with the
						// selected user name and the missing path.
						File mhxGuiFile = new File(mhxHome + File.separator + "mhxgui.pro");
						if (mhxGuiFile.exists())
						{
							System.out.println("Before creating object of CreateProfile class");
							CreateProfile cp = new CreateProfile();
							Map newProfile = cp.createProfile();
							new SetupConfig(newProfile, true, selectedUser, mhxpath);
							this.dispose();
							return;
						}
						else
						{
							JOptionPane.showMessageDialog(this,
                                            "Could not find the mhxgui.pro file in the current working directory.",
											"Warning",
											JOptionPane.WARNING_MESSAGE,
											imageicon);
							this.dispose();
							return;
						}
					}
					catch (Exception me)
					{
						// A failure while creating prints the trace and leaves the window open.
						me.printStackTrace();
					}
				}
				else if (option == JOptionPane.NO_OPTION)
				{
					System.out.println("Delete Entry selected");
					// Removes the key only in memory, then rewrites mhx.ini from all remaining
					// properties.
					prop.remove("Profile" + selectedUser);
					FileOutputStream fos1 = null;
					try
					{
						fos1 = new FileOutputStream(mhxHome +
														 File.separator
														 + "mhx.ini");
						prop.store(fos1, "mhx.ini");
					}
					catch (java.io.FileNotFoundException e)
					{
						System.out.println(e);
						e.printStackTrace();
					}
					catch (java.io.IOException e)
					{
						System.out.println(e);
						e.getMessage();
					}

					try
					{
						// Loading into the same prop only adds keys, so if the write above failed,
						// the old entry comes back from disk.
						fis = new FileInputStream(mhxHome +
														 File.separator
														 + "mhx.ini");
						prop.load(fis);
					}
					catch (java.io.FileNotFoundException e)
					{
						System.out.println(e);
						e.printStackTrace();
					}
					catch (java.io.IOException e)
					{
						System.out.println(e);
						e.getMessage();
					}
					System.out.println("Deleted Entry in mhx.ini");
					this.dispose();
					return;
				}
				else
				{
					this.dispose();
					return;
				}
			}
		}
		// Cancel just closes the window without reading or changing mhx.ini.
		if(ave.getSource() .equals(cancel))
		{
			dispose();
		}
	}
}
