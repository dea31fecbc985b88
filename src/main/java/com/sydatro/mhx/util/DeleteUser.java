/*
 * Shows a small Swing window that lists the profiles stored in mhx.ini and deletes the one the
 * user picks. The constructor builds the window and calls getUserId, which loads mhx.ini into prop
 * and fills the combo box with the suffix of every key that starts with "Profile". On OK,
 * actionPerformed removes that key from prop. It also removes ActiveProfile when that key points
 * to the same path, and clears the loaded profile in UserInterfaceModule when that is the one
 * being deleted. It then writes prop back to the file, reloads it and closes the window.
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
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class DeleteUser extends JFrame implements ActionListener {
    
    Container con;
    ImageIcon imageicon,imageicon_big;
    ImageIcon buttonicon1,buttonicon2,buttonicon3,buttonicon4;
    JPanel buttonpanel;
    JPanel userpanel;
    JLabel userLabel;
    JButton ok,cancel;
    JComboBox userCombo;
    GridBagConstraints gc;
    GridBagLayout gridbag;
    private ResourceBundle rb;
    private FileInputStream fis;
    /**
     * Filled by getUserId during construction and reused by actionPerformed for lookups, removal
     * and the rewrite, so it holds mhx.ini as it was when the dialog opened.
     */
    private Properties prop;
    private String mhxHome;
    private Vector userList;
    
    public DeleteUser() {
        
        setTitle("  Delete Profile ");
        con=getContentPane();

        gridbag=new GridBagLayout();
        gc=new GridBagConstraints();

        /* Creating Image Icons */
        
        imageicon= new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));
        imageicon_big= new ImageIcon(MhxHome.getImageResource("mhub_logo_white2.gif"));
                
        buttonicon1=new ImageIcon(MhxHome.getImageResource("butt_ok.gif"));
        buttonicon2=new ImageIcon(MhxHome.getImageResource("butt_cancel.gif"));
        buttonicon3=new ImageIcon(MhxHome.getImageResource("butt_ok_ov.gif"));
        buttonicon4=new ImageIcon(MhxHome.getImageResource("butt_cancel_ov.gif"));
                
        setIconImage(imageicon.getImage());

        buttonpanel= new JPanel(gridbag);
        
        ok= new JButton(buttonicon1);
        ok.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        ok.setBackground(Color.white);
       
        // The same GridBagConstraints object is reused for both buttons, so every field is set
        // again before each setConstraints call: ok goes in column 1 and cancel in column 2 of row
        // 0.
        gc.weighty=0;
        gc.weightx=0;
        gc.fill=gc.HORIZONTAL; 
        gc.gridx=1;gc.gridy=0;
        gc.gridwidth=1;gc.gridheight=1;
        gc.ipadx=10;gc.ipady=10;
        gc.insets=new Insets(0,0,0,0);
        gridbag.setConstraints(ok,gc);
        ok.addActionListener(this);
        ok.setRolloverIcon(buttonicon3);
        buttonpanel.add(ok);
        
        
        cancel= new JButton(buttonicon2);
        cancel.setBackground(Color.white);
        cancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        
        gc.weighty=0;
        gc.weightx=0;
        gc.fill=gc.HORIZONTAL; 
        gc.gridx=2;gc.gridy=0;
        gc.gridwidth=1;gc.gridheight=1;
        gc.ipadx=10;gc.ipady=10;
        gc.insets=new Insets(0,0,0,0);
        gridbag.setConstraints(cancel,gc);
        cancel.addActionListener(this);
        cancel.setRolloverIcon(buttonicon4);
        buttonpanel.add(cancel);
 
        userpanel= new JPanel();
        userLabel= new JLabel("Select profile");
        
        userpanel.add(userLabel);
        userCombo= new JComboBox();
        // On any load failure this is null, so the combo stays empty and OK later returns at the
        // null-selection check.
        userList=getUserId();
        if(userList!=null) {
            Enumeration enumrtn=userList.elements();
            while(enumrtn.hasMoreElements()) {
                userCombo.addItem(enumrtn.nextElement());
            }
        }
        userpanel.add(userCombo);
        
        userpanel.setBackground(Color.white);
        buttonpanel.setBackground(Color.white);
        // Two equal rows, with the profile picker above the button row.
        con.setLayout(new GridLayout(2,1));
        
        con.add(userpanel);
        con.add(buttonpanel);
                
        setResizable(false);
        setSize(260,120);
        setLocation(180,150);
        setVisible(true);
    }
    
    public Vector getUserId() {
        try{
            Vector v = new Vector();
            // Mhx_home from the bundle is the folder that holds mhx.ini, and actionPerformed
            // rewrites the file at the same path.
            rb=ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
            mhxHome=rb.getString("Mhx_home");
           
            fis=new FileInputStream(mhxHome+File.separator+"mhx.ini");
            prop=new Properties();
            prop.load(fis);
            fis.close();
            String key;
            Enumeration enumrtn=prop.propertyNames();
            while(enumrtn.hasMoreElements()) {
            	key=(String)enumrtn.nextElement();
            	
            	// "Profile" is seven characters, so a key such as "Profilesales" shows up as
            	// "sales", and actionPerformed rebuilds the key by putting the prefix back.
            	if(key.startsWith("Profile")){
            		key=key.substring(7);
            		v.add(key);
            		System.out.println("UserId is : "+key);
            	}
            }
            
            return v;
            
        }
        catch(FileNotFoundException fnfe) { fnfe.printStackTrace();
                return null;
        }
        catch(IOException ioe) { ioe.printStackTrace(); 
        	return null;
        }
        catch(Exception e) {
            e.printStackTrace(); 
            return null;
        }
    }
    
    public void actionPerformed(ActionEvent ave) {
        if(ave.getSource().equals(ok) ) {
        	// An empty combo (no profiles, or a failed load) makes OK do nothing and leaves the
        	// window open.
        	if(userCombo.getSelectedItem()==null)
        		return;
        	String selectedUser=userCombo.getSelectedItem().toString().trim();
        	// The value of the profile key is its path, which is compared with the path of the
        	// loaded profile and with ActiveProfile.
        	String selected_path=prop.getProperty("Profile"+selectedUser);
        	String actpath=prop.getProperty("ActiveProfile");
        	String loaded_path=UserInterfaceModule.profilename;
        	System.out.println("loaded_path:"+loaded_path);
        	System.out.println("selected_path:"+selected_path);
        	System.out.println("actpath:"+actpath);
        	
        	// Both branches remove the profile key, and ActiveProfile too when it names the same
        	// path; only when the deleted profile is the one currently loaded is the loaded name
        	// cleared and the menu disabled.
        	if (loaded_path!=null && loaded_path.equals(selected_path)) {
            	if (actpath!=null && actpath.equals(selected_path)){
            		prop.remove("ActiveProfile");
            	}            	
        		prop.remove("Profile"+selectedUser);
        		UserInterfaceModule.profilename=null;
        		UserInterfaceModule.disableMenu();
        		
        	}else {
            	if (actpath!=null && actpath.equals(selected_path)){
            		prop.remove("ActiveProfile");
            	}            	
        		prop.remove("Profile"+selectedUser);
        	}
        	FileOutputStream fos1=null;
        	try{
	        	fos1=new FileOutputStream(mhxHome+File.separator+"mhx.ini");
	        	// store writes out every property left in prop, replacing the whole file, so other
	        	// keys survive and only the removed ones disappear.
	        	prop.store(fos1,"mhx.ini");
        	}catch (FileNotFoundException e) {
        		System.out.println(e);
        		e.printStackTrace();
        	}catch (IOException e) {
        		System.out.println(e);
        		e.getMessage();
        	}
        	try{
	        	fis=new FileInputStream(mhxHome+File.separator+"mhx.ini");
	        	// Loading into the same Properties object adds to what it already holds rather
	        	// than clearing it first.
	        	prop.load(fis);
        	}catch (FileNotFoundException e) {
        		System.out.println(e);
        		e.printStackTrace();
        	}catch (IOException e) {
        		System.out.println(e);
        		e.getMessage();
        	}
        	
        	System.out.println("Deleted Entry in mhx.ini");
        	// The window closes even if writing or reloading failed; those errors are only
        	// printed.
        	dispose();
        }
        if(ave.getSource().equals(cancel) ) {
        	dispose();
        }
    }

}
