/*
 * Shows a window where the user picks either a RAS dial-up with a telephone number or an ISP
 * phone-book connection, and saves that choice to mhx.ini in the Mhx_home directory. The
 * constructor reads the saved DialerType and RASTelephoneNumber from that file and asks RasConnect
 * for the phone-book entries. It then builds the radio panels, sets which widgets are enabled, and
 * makes the window visible, so creating an instance is enough to show it. The ras and isp flags
 * are shared by the constructor, the two checkbox mouse listeners and actionPerformed. On a valid
 * OK, actionPerformed rewrites the file and closes the window; on Cancel it only closes it.
 */
package com.sydatro.mhx.util;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

//This dialog takes inputs from the user for setting up the preference

class CommsSetup
	extends JFrame implements ActionListener{

	private Container con;
	private GridLayout mainGrid, componentGrid;
	private GridBagLayout gridbag = new GridBagLayout();
	private GridBagConstraints gc = new GridBagConstraints();
	private Toolkit tool;
	private CheckboxGroup connGroup;
	private Checkbox rasCheckbox, ispCheckbox;
	private JTextField teleTextField;
	private JLabel rasLabel, ispLabel;
	private JPanel buttonPanel, rasCheckboxPanel, rasTelePanel, ispCheckboxPanel, ispConnPanel, commsPanel;
	private JButton ok, cancel;
	private ImageIcon imageicon;
	private ImageIcon buttonicon1,buttonicon2,buttonicon3,buttonicon4;
	private JComboBox connectionType;
	private Hashtable ht;
	private FileInputStream fis;
	private FileOutputStream fos;
	private Properties prop;
	private ResourceBundle rb;
	private String mhxHome, telNo, connectionName;
	/**
	 * These are meant to follow the selected radio button. Both stay false only if mhx.ini could
	 * not be read, the phone book has entries and the user has not clicked a checkbox.
	 */
	private boolean ras, isp;

	public CommsSetup(){
		con = getContentPane();
		tool = Toolkit.getDefaultToolkit();

		ComponentOrientation componentOrientation = ComponentOrientation.getOrientation(
		I18NTemplate.currentLocale);
		boolean orientation = componentOrientation.isLeftToRight();

		buttonicon1 = new ImageIcon(MhxHome.getImageResource("butt_ok.gif"));
		buttonicon2 = new ImageIcon(MhxHome.getImageResource("butt_cancel.gif"));
		buttonicon3 = new ImageIcon(MhxHome.getImageResource("butt_ok_ov.gif"));
		buttonicon4 = new ImageIcon(MhxHome.getImageResource("butt_cancel_ov.gif"));

		imageicon = new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));

		tool.getScreenSize();

		ht = new Hashtable();

		rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
		mhxHome = rb.getString("Mhx_home");

		setTitle(I18NTemplate.getString("commstitle"));

		buttonPanel = new JPanel();
		ok = new JButton(buttonicon1);
		ok.setBorder(new EmptyBorder(new Insets(0,0,0,0))); //set the border of the Button
    	ok.setBackground(Color.white);
    	this.gc.weighty = 0;
    	this.gc.weightx = 0;
    	ok.addActionListener(this);
    	ok.setRolloverIcon(buttonicon3);
    	buttonPanel.add(ok);
		cancel = new JButton(buttonicon2);
		cancel.setBackground(Color.white);
		cancel.setBorder(new EmptyBorder(new Insets(0,0,0,0))); //set the border of the button
		cancel.addActionListener(this);
		cancel.setRolloverIcon(buttonicon4);
		buttonPanel.add(cancel);

		rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
		mhxHome = rb.getString("Mhx_home");

		try{
			// The saved settings decide which button starts selected. If the file is missing or
			// has no DialerType, the exception is printed and ras and isp both stay false.
			fis = new FileInputStream(mhxHome + File.separator +"mhx.ini");
			prop = new Properties();
			prop.load(fis);
			String dialer = prop.getProperty("DialerType");
			telNo = prop.getProperty("RASTelephoneNumber");
			// Case is ignored, so "ras" and "Ras" both select RAS; any other value, e.g. "ISP",
			// selects ISP.
			if(dialer.equalsIgnoreCase("RAS")){
				ras = true;
				isp = false;
		 	}else{
		 		isp = true;
		 		ras = false;
		 	}
		 }catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		 } catch (IOException ioe) {
			ioe.printStackTrace();
		 } catch (Exception e) {
			e.printStackTrace();
		 }

		mainGrid = new GridLayout (4,1);
		mainGrid.setVgap(8);

		componentGrid = new GridLayout (1,2);
		componentGrid.setHgap(6);

	 // To set up the RAS checkbox and a telephone number text field
		FlowLayout commsFlow = new FlowLayout();
		// One FlowLayout instance serves all four row panels, so the alignment set further down
		// applies to every row at once.
		commsFlow.setHgap(8);
		commsFlow.setVgap(4);
		rasCheckboxPanel = new JPanel(commsFlow);
		// Putting both checkboxes in one CheckboxGroup makes them behave as radio buttons, so
		// selecting one clears the other.
		connGroup = new CheckboxGroup();

		rasCheckbox = new Checkbox(I18NTemplate.getString("rasradiobutton"), ras, connGroup);
		// Clicking RAS makes the phone field editable and disables the connection list. The flags
		// are updated here because actionPerformed uses them to choose its warning text.
		rasCheckbox.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent event){
				teleTextField.setEditable(true);
				connectionType.setEnabled(false);
				isp = false;
				ras = true;
			}
		});
		rasCheckboxPanel.add(rasCheckbox);

		rasTelePanel = new JPanel(commsFlow);
		rasLabel = new JLabel(I18NTemplate.getString("rasphone"));
		rasTelePanel.add(rasLabel);
		teleTextField = new JTextField(10);
		// A null number leaves the field empty.
		if(telNo != null){
			teleTextField.setText(telNo);
			System.out.println("The RASTelephoneNumber is "+telNo);
		}
		rasTelePanel.add(teleTextField);

		//To set the up the ISP checkbox and a combobox to select the phone book connection
		ispCheckboxPanel = new JPanel(commsFlow);
		ispCheckbox = new Checkbox(I18NTemplate.getString("ispradiobutton"), isp, connGroup);
		// Mirror of the RAS listener: the phone field becomes read-only and the connection list
		// becomes selectable.
		ispCheckbox.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent event){
				teleTextField.setEditable(false);
				connectionType.setEnabled(true);
				ras = false;
				isp = true;
			}
		});
		ispCheckboxPanel.add(ispCheckbox);

		ispConnPanel = new JPanel(commsFlow);
		ispLabel = new JLabel(I18NTemplate.getString("selectconnection"));
		ispConnPanel.add(ispLabel);
		connectionType = new JComboBox();

		String entries=null;
		try{
			// The result is split on commas below. If the native library cannot be loaded,
			// UnsatisfiedLinkError is caught, the user is warned, and entries stays null.
			RasConnect rasConnect = new RasConnect();
			  entries = rasConnect.getPbkEntries();
		}catch(UnsatisfiedLinkError ule){
			System.out.println("Unable to LOAD THE MHXDIALLER.DLL");
			JOptionPane.showMessageDialog( this,
			I18NTemplate.getString("message58"),
			I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		}
		// A null result is treated like an empty phone book.
		if(entries == null){
			entries = "";
		}
		// With no phone-book entries ISP cannot be chosen: a placeholder item is shown, the ISP
		// button is disabled, and RAS is forced on, overriding what mhx.ini said.
		if(entries.equals("")){
			connectionType.addItem(I18NTemplate.getString("noconnection"));
			ispCheckbox.setEnabled(false);
			rasCheckbox.setState(true);
			connectionType.setEnabled(false);
			ras = true;
			isp = false;
		}else{
			// Each token is trimmed, so "Home, Work" yields the items "Home" and "Work".
			StringTokenizer st = new StringTokenizer(entries,",");
			System.out.println("List of Phone book entries");
			while(st.hasMoreTokens()){
				connectionType.addItem(st.nextToken().trim());
			}
		}
		// The list's events reach actionPerformed but match neither button there, so choosing an
		// item only changes the selection. The list starts disabled and is re-enabled just below
		// only for ISP with real entries.
		connectionType.addActionListener(this);
		connectionType.setEnabled(false);
		ispConnPanel.add(connectionType);

		// Final sync of the widgets with the flags. With RAS the phone field stays editable and
		// the list stays disabled; otherwise the phone field is read-only and the list is enabled
		// when entries exist.
		if(ras){
			teleTextField.setText(telNo);
			isp = false;
			connectionType.setEnabled(false);
		}else{
			ras= false;
			teleTextField.setEditable(false);
			if(!entries.equals(""))
				connectionType.setEnabled(true);
		}

		// Rows line up on the left edge in left-to-right locales and on the right edge otherwise.
		if(orientation){
			commsFlow.setAlignment(FlowLayout.LEFT);
		}else{
			commsFlow.setAlignment(FlowLayout.RIGHT);
		}

		

		rasCheckboxPanel.setBorder(new EmptyBorder(new Insets(20,15,0,15)));
		rasTelePanel.setBorder(new EmptyBorder(new Insets(0,25,0,15)));
		ispCheckboxPanel.setBorder(new EmptyBorder(new Insets(0,15,0,15)));
		ispConnPanel.setBorder(new EmptyBorder(new Insets(0,25,20,15)));


		// Four grid rows, top to bottom: RAS button, phone field, ISP button, connection list.
		commsPanel = new JPanel(mainGrid);
		commsPanel.add(rasCheckboxPanel);
		commsPanel.add(rasTelePanel);
		commsPanel.add(ispCheckboxPanel);
		commsPanel.add(ispConnPanel);
		
        /* Change the component orientation here*/
		buttonPanel.setComponentOrientation(componentOrientation);
		rasTelePanel.setComponentOrientation(componentOrientation);
		ispConnPanel.setComponentOrientation(componentOrientation);
		teleTextField.setComponentOrientation(componentOrientation);
		connectionType.setComponentOrientation(componentOrientation);

		setBackground(Color.white);
		con.setBackground(Color.white);
		rasCheckboxPanel.setBackground(Color.white);
		rasTelePanel.setBackground(Color.white);
		ispCheckboxPanel.setBackground(Color.white);
		ispConnPanel.setBackground(Color.white);
		buttonPanel.setBackground(Color.white);
		commsPanel.setBackground(Color.white);

		con.setLayout(new BorderLayout());
		con.add(commsPanel, BorderLayout.CENTER);
		con.add(buttonPanel, BorderLayout.SOUTH);

		setIconImage(imageicon.getImage());
		setResizable(false);

		// Estimates about 8 pixels per character of the longer radio label so a long translated
		// label still fits; e.g. a 25-character label gives 200 pixels.
		int radioButtonSize =
			Math.max(
				I18NTemplate.getString("ispradiobutton").length() * 8,
			I18NTemplate.getString("rasradiobutton").length() * 8);
		int screenWidth =
			Math.max((int) commsPanel.getPreferredSize().getWidth(), radioButtonSize);

		int screenHeight =
			(int) commsPanel.getPreferredSize().getHeight()
			+ (int) buttonPanel.getPreferredSize().getHeight();

		int locWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int locHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		// The window gets 52 extra pixels of width and 30 of height on top of the computed content
		// size.
		setSize(screenWidth + 52, screenHeight + 30);
		// Places the window a quarter of the free width from the left and an eighth of the free
		// height from the top; e.g. a 1024x768 screen with a 400x200 content size gives (156, 71).
		setLocation((locWidth - screenWidth) / 4, (locHeight - screenHeight) / 8);

		System.out.println("ProfileSetup radioWidth : " + radioButtonSize);
		System.out.println("ProfileSetup ScreenWidth : " + screenWidth);
		System.out.println("ProfileSetup ScreenHeight : " + screenHeight);
		System.out.println("ProfileSetup LocWidth : " + locWidth);
		System.out.println("ProfileSetup LocWidth : " + locWidth);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent event){
		if(event.getSource().equals(ok)){
			// OK is accepted only when RAS is selected with a non-empty phone number, or ISP is
			// selected with an item other than the literal "No Connection Defined". This check
			// reads the checkbox states, not the ras and isp flags.
			if((rasCheckbox.getState() && (!teleTextField.getText().equals(""))) || (ispCheckbox.getState() && (!connectionType.getSelectedItem().equals("No Connection Defined")))){
				try{
					// The existing file is loaded before the output stream is opened, because
					// opening a FileOutputStream truncates the file. Loading first means keys this
					// window does not touch are written back unchanged.
					fis = new FileInputStream(mhxHome +File.separator + "mhx.ini");
					prop = new Properties();
					prop.load(fis);
					fos = new FileOutputStream(mhxHome + File.separator + "mhx.ini");
					// RAS writes the phone number and leaves ISPConnectionName as it was; ISP
					// writes the connection name and leaves RASTelephoneNumber as it was.
					if(rasCheckbox.getState()){
						prop.setProperty("DialerType", "RAS");
						prop.setProperty("RASTelephoneNumber",teleTextField.getText());
					}
					if(ispCheckbox.getState()){
						prop.setProperty("DialerType","ISP");
						if(connectionType.getSelectedItem().equals("No Connection Defined"))
							prop.setProperty("ISPConnectionName","");
						else{
							prop.setProperty("ISPConnectionName",connectionType.getSelectedItem().toString());
						}
					}
					// Every loaded and changed key is written back, under a "CONFIGFILE" header
					// comment.
					prop.store(fos,"CONFIGFILE");
					fos.close();
					System.out.println("After writing to the file");
				 }catch (FileNotFoundException fnfe) {
						fnfe.printStackTrace();
						JOptionPane.showMessageDialog(this, fnfe.getMessage(), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
				 } catch (IOException ioe) {
						ioe.printStackTrace();
						JOptionPane.showMessageDialog(this, ioe.getMessage(), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
				 } catch (Exception e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(this, e.getMessage(), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
				 } finally{
				 	// The window closes whether or not the write succeeded. On failure the warning
				 	// dialog appears first, because the catch block runs before finally.
				 	dispose();
				 }

			}else{
				// The warning is chosen by the flags, not by the checkboxes. If both flags are
				// false, no message appears and the window stays open.
				if(ras)
					JOptionPane.showMessageDialog( this,
					I18NTemplate.getString("message46"),
				I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
				else if(isp)
					JOptionPane.showMessageDialog( this,
					I18NTemplate.getString("message47"),
					I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
			}
		}
		// Cancel closes the window without touching mhx.ini.
		if(event.getSource().equals(cancel)){
			dispose();
		}
	}
}
