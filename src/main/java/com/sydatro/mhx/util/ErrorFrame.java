/*
 * Builds and at once shows a fixed-size warning window saying a profile already exists at the
 * given path, and offers two exclusive choices: ignore it or modify it. The constructor puts a
 * message and two grouped checkboxes in the centre and image OK and Cancel buttons along the
 * bottom, with the frame itself as listener for both buttons. On OK, ignoring builds a new profile
 * through CreateProfile and hands it to SetupConfig. Modifying first checks the user id against
 * the stored attribute through UserInterfaceModule and ends the process on a mismatch. Cancel ends
 * the process.
 */
package com.sydatro.mhx.util;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/** 
 * Warning frame shown when a profile already exists in the pathname.
 *	It lets the user either ignore or modify the existing profile.
 */
class ErrorFrame extends JFrame implements ActionListener
{
	 Container con;
	
	ImageIcon imageicon, imageicon_big,buttonicon1, buttonicon2, buttonicon3,buttonicon4;
	JPanel buttonpanel, checkboxpanel,ignorepanel,editpanel;
	CheckboxGroup group;
	Checkbox ignore,edit;
	JLabel  message;
	JButton ok,cancel;
	GridBagConstraints gc; 
	GridBagLayout gridbag ;
	/**
	 * Kept for actionPerformed: the user id and path go to SetupConfig for a new profile, and the
	 * attribute is checked against the user and passed on when modifying.
	 */
	String userid, profilepath,attribute;

	/** Public constructor
  	*/
	public ErrorFrame(String user,String path, String attr )
	{


		setTitle ("  Warning ");

		userid=user;
		profilepath=path;
		attribute=attr;

		con=getContentPane();


		gridbag = new GridBagLayout();

		gc = new GridBagConstraints();

		// Images are loaded through MhxHome.getImageResource; the small logo becomes the window
		// icon and is reused in the mismatch dialog.
		imageicon=new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));
		imageicon_big=new ImageIcon(MhxHome.getImageResource("mhub_logo_white2.gif"));

		buttonicon1=new ImageIcon(MhxHome.getImageResource("butt_ok.gif"));
		buttonicon2=new ImageIcon(MhxHome.getImageResource("butt_cancel.gif"));
		buttonicon3=new ImageIcon(MhxHome.getImageResource("butt_ok_ov.gif"));
		buttonicon4=new ImageIcon(MhxHome.getImageResource("butt_cancel_ov.gif"));

          setIconImage (imageicon.getImage());

		
		//ADD BUTTONS
		buttonpanel = new JPanel(gridbag);
		
		ok=new JButton(buttonicon1);

		ok.setBorder(new EmptyBorder (new Insets( 0,0,0,0)));
		ok.setBackground (Color.white);

		// One GridBagConstraints object is reused for both buttons; setConstraints stores a copy,
		// so changing gc for cancel does not move ok.
		gc.weighty = 0.0;
		gc.weightx = 0.0;
		gc.fill=GridBagConstraints.HORIZONTAL;
		// Column 1 and column 2 of row 0 put OK to the left of Cancel; ipadx and ipady add
		// internal padding around each button image.
		gc.gridx=1;
		gc.gridy=0;
		gc.gridwidth=1;
		gc.gridheight=1;
		gc.ipadx=10;
		gc.ipady=10;
		gc.insets = new Insets(0,0,0,0);
		gridbag.setConstraints(ok,gc);
		ok.addActionListener(this);

		// The _ov images show while the pointer is over a button.
		ok.setRolloverIcon(buttonicon3);

		buttonpanel.add(ok);


		cancel=new JButton( buttonicon2);

		cancel.setBackground (Color.white);
		cancel.setBorder(new EmptyBorder (new Insets( 0,0,0,0)));

		gc.weighty = 0.0;
		gc.weightx = 0.0;


		gc.fill=GridBagConstraints.HORIZONTAL;
		gc.gridx=2;
		gc.gridy=0;
		gc.gridwidth=1;
		gc.gridheight=1;
		gc.ipadx=10;
		gc.ipady=10;
		gc.insets = new Insets(0,0,0,0);
		gridbag.setConstraints(cancel,gc);
		cancel.addActionListener(this);

		cancel.setRolloverIcon(buttonicon4);

		buttonpanel.add(cancel);

		//ADD CHECKBOXES
		
		checkboxpanel = new JPanel(new GridLayout(3,1));

		message = new JLabel(" Profile already exists in the pathname" );
	
		checkboxpanel.add(message);	


		// Both checkboxes join one group, so they act as radio buttons: selecting one clears the
		// other, and ignore starts selected.
		group=new CheckboxGroup();
		ignorepanel = new JPanel();

		ignore=new Checkbox("Ignore the existing profile",true,group );
		ignorepanel.add(ignore);
		
		checkboxpanel.add(ignorepanel);
	
		editpanel = new JPanel();
		edit=new Checkbox("Modify the existing profile",false,group );
		editpanel.add(edit);
		checkboxpanel.add(editpanel);


		ignorepanel.setBackground(Color.white);
		editpanel.setBackground(Color.white);
		checkboxpanel.setBackground(Color.white);

		buttonpanel.setBackground (Color.white);

			//build frame
		con.add(checkboxpanel,BorderLayout.CENTER);	
		
		con.add(buttonpanel,BorderLayout.SOUTH);


	      
        	// Size 380 by 185 at screen position 180,150; setVisible comes last, so the window
        	// appears fully built.
        	setResizable (false);
        	setSize (380,185);
        	setLocation (180,150);
        	setVisible (true);

	}

	public void actionPerformed(ActionEvent ave)
	{
		// Comparing the event source tells which of the two buttons fired.
		if(ave.getSource().equals(ok))
		{
			//ignore the existing profile: set up a newly created one
			if(ignore.getState())
			{
				// A new profile map is built and handed to SetupConfig with the user id and target
				// path.
				CreateProfile cp=new CreateProfile();
							
				Map newProfile=cp.createProfile();
				new SetupConfig(newProfile, true,userid, profilepath );


			}
			//modify the existing profile, only if the userid matches it
			if(edit.getState())
			{
		
				// The existing profile is opened for editing only when checkUser matches the user
				// id to the stored attribute.
				boolean checkuser= UserInterfaceModule.checkUser(userid,attribute);
				if (checkuser)
				{
					new SetupConfig(attribute, true); 
				}
				else
				{
				
					JOptionPane.showMessageDialog (this, "Userid does not match with the one in the profile file.","Error",JOptionPane.WARNING_MESSAGE,imageicon);
					// The dialog is modal, so the process ends after it is dismissed, and dispose
					// below is not reached.
					System.exit(0);
				}

			}
	
			// Reached after either OK branch without a mismatch; only the warning window is
			// released.
			dispose();
		}

		if(ave.getSource().equals(cancel))
		{
			// Cancel ends the process without touching any profile.
			System.exit(0);
		}
	}
}
