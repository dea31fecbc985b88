/*
 * Swing window that either edits an existing profile file or creates a new one, then saves what
 * the user entered. One constructor fills the form from a Profile read from the static
 * profilename, the other from a map of default values; both build the same grid of labels, fields,
 * browse labels, On/Off checkbox pairs and the ok, reset and exit buttons. Browse clicks and
 * checkbox clicks write into the shared map ht, and actionPerformed validates the form, refills ht
 * from the widgets and hands it to SetProfile. Saving also updates mhx.ini under mhxHome and
 * writes a PMM file beside the profile, and in command-line mode ends the JVM.
 */
package com.sydatro.mhx.util;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

//Setup Class

class SetupConfig extends JFrame implements ActionListener {
	/**
	 * Content pane of this frame; at the end of each constructor lpanel, rpanel and spanel are
	 * placed into its BorderLayout regions.
	 */
	public Container con;
	/**
	 * Each column grid has 8 rows of one cell. The vertical gap decides row spacing: 17 pixels for
	 * the first label column, 8 for both field columns and 12 for the path labels and the browse
	 * labels.
	 */
	private GridLayout labelGrid,
			fieldGrid,
			buttonGrid,
			proxyLabelGrid,
			proxyFieldGrid,
			checkBoxGrid,labelComboGrid;
	private GridBagLayout gridbag;
	private GridBagConstraints gc;
	private Toolkit tool;
	/**
	 * One group per On/Off pair, so checking one box of a pair unchecks the other; group1 to
	 * group5 belong to dialer, verbose, recovery, trace and proxy in that order.
	 */
	private CheckboxGroup
			group1,
			group2,
			group3,
			group4,
			group5;
	/**
	 * Each pair's starting state comes from the loaded Profile or the defaults map. At save time
	 * only the On box's state is written to ht, as the text "true" or "false".
	 */
	private Checkbox
			dialerOnCheckbox,
			dialerOffCheckbox,
			verboseOnCheckbox,
			verboseOffCheckbox,
			recOnCheckbox,
			recOffCheckbox,
			traceOnCheckbox,
			traceOffCheckbox,
			proxyOnCheckbox,
			proxyOffCheckbox;
	/**
	 * On save each field's text is copied into ht under its own key, for example logPathTextField
	 * under logpath and workingDirPathTextField under workingdir.
	 */
	private JTextField
			userTextField,
			serverTextField,
			fileServerTextField,
			proxyServerTextField,
			proxyPortTextField,
			appIDTextField,
			logPathTextField,
			resPathTextField,
			scriptPathTextField,
			statusPathTextField,
			recPathTextField,
			sslcertPathTextField,
			historyPathTextField,
			workingDirPathTextField;
	/**
	 * Save goes ahead only when both fields are non-empty and equal; on a mismatch both are
	 * emptied so the user must type them again.
	 */
	private JPasswordField pwdTextField,confPwdTextField;
	/**
	 * logButton through workdirButton are JLabels used as buttons: each has a mouse listener that
	 * swaps bimg and bimg1 on hover and calls browseDisplay with its own slot number, 1 to 8, on
	 * click.
	 */
	private JLabel
			userLabel,
			pwdLabel,
			serverLabel,
			fileServerLabel,
			proxyServerLabel,
			proxyPortLabel,
			appIDLabel,
			logPathLabel,
			resPathLabel,
			scriptPathLabel,
			statusPathLabel,
			recPathLabel,
			sslcertPathLabel,
			historyPathLabel,
			scriptTypeLabel,
			confPwdLabel,
			workingDirLabel,
			logButton,
			resButton,
			scriptButton,
			statusButton,
			recButton,
			sslcertButton,
			historyButton,
	        workdirButton;
	/**
	 * firstPanel to fifthPanel are the five columns of lpanel (labels, fields, path labels, path
	 * fields, browse labels); subPanel1 to subPanel5 hold the checkbox pairs; spanel holds the
	 * toggle groups and rpanel the three buttons.
	 */
	private JPanel
			lpanel,
			rpanel,
			spanel,
			firstPanel,
			secondPanel,
			thirdPanel,
			fourthPanel,
			fifthPanel,
			proxyPanel,
			proxyFieldPanel,
			subPanel1,
			subPanel2,
			subPanel3,
			subPanel4,
			subPanel5;
	/**
	 * ok, reset and exit are the bottom buttons handled by actionPerformed; okButton and
	 * cancelButton are only compared against inside OnOffListener.actionPerformed.
	 */
	private JButton
			ok,
			exit,
			reset,
			okButton,
			cancelButton;
	/**
	 * Logo icon shown in every message and confirm dialog of this window and also set as the frame
	 * icon.
	 */
	private ImageIcon imageicon;
	private JFileChooser fileChooser,fileSaver;
	/**
	 * buttonicon1 to buttonicon3 are the normal faces of ok, reset and exit, buttonicon4 to
	 * buttonicon6 their rollover faces; bimg1 is the browse label's normal image and bimg its
	 * hover image.
	 */
	private ImageIcon
			buttonicon1,
			buttonicon2,
			buttonicon3,
			buttonicon4,
			buttonicon5,
			buttonicon6,
			bimg,
			bimg1;
	/**
	 * Holds four fixed localized entries; the selected entry's text is stored unchanged under
	 * scripttype when saving.
	 */
	private JComboBox scriptType;
	/**
	 * Values handed to SetProfile. browseDisplay and OnOffListener add entries while the user
	 * works, and actionPerformed overwrites the main keys from the widgets just before saving, so
	 * the widgets win over earlier entries.
	 */
	private Map ht;
	/**
	 * Default values for create mode, read by key (ServerIP, LogPath, AutoConnect and so on). Text
	 * values are cast to String; boolean ones go through new Boolean, so anything other than
	 * "true" in any letter case, null included, counts as false.
	 */
	private Map createProfile;
	/**
	 * Reused for every read and write of mhx.ini in the mhxHome directory.
	 */
	private FileInputStream defaultFis;
	private FileOutputStream defaultFos;
	private Properties defaultProp;
	private ResourceBundle rb;
	/**
	 * current takes user.dir from the system properties and is the starting folder for every file
	 * chooser in this class.
	 */
	private Properties prop = System.getProperties();
	private String current = prop.getProperty("user.dir");
	/**
	 * Last known state of each On/Off pair and its text form; both OnOffListener and
	 * actionPerformed write them before putting the text into ht.
	 */
	private boolean flag,
			dialerState,
			verboseState,
			recoveryState,
			proxyState,
			traceState;
	private String  dialerSetting,
			verboseSetting,
			recoverySetting,
			proxySetting,
			traceSetting;
	/**
	 * Directory from the Mhx_home key of the mhx resource bundle; mhx.ini, mhxgui.pro and key.txt
	 * are all looked up under it.
	 */
	private String mhxHome;
	/**
	 * Being static, these hold the values set by the most recently constructed window and every
	 * open window reads them: createprofile picks the create or edit branches of actionPerformed,
	 * commandParameter makes the user id read-only and makes save and exit end the JVM, and
	 * profilename is the profile file path.
	 */
	private static boolean createprofile,commandParameter;
	public static String profilename;
	/**
	 * Profile loaded in edit mode; it stays null in create mode, and a null after loading makes
	 * the edit constructor stop before any layout is built.
	 */
	private Profile p;
	private PMMSetupConfig pmmFile;
	/**
	 * User id exactly as loaded; after saving, if it differs from the lowercased id that was
	 * entered, the Profile entry in mhx.ini is moved to the new id.
	 */
	private String org_userid;


    /**
     * Edit-mode entry point. It stores the path and the command flag in the static fields and then
     * constructs a second SetupConfig with the no-argument constructor, which reads them, builds
     * the form and shows it; the instance being built by this constructor gets no widgets of its
     * own.
     */
    public SetupConfig(String profileName, boolean command) {
        System.out.println("Entered block to load profile file");

        // profilename is static, so setting it here is how the path reaches the no-argument
        // constructor called below.
        profilename = profileName;
        commandParameter = command;

        System.out.println("********* LOADING PROFILE FILE :" + profilename + " *********");
        new SetupConfig();
	}


/**
 * Builds the edit window for the profile at profilename. Icons, the bundle and the three buttons
 * come first, then the Profile is loaded; if that fails a warning is shown and the constructor
 * returns with the frame never shown. Otherwise each widget is filled from the profile, the panels
 * are laid out, a fixed focus order is installed, and the window is sized, placed and made
 * visible.
 */
public SetupConfig() {
	gridbag		= new GridBagLayout();
	gc			= new GridBagConstraints();
	con 		= getContentPane();
	lpanel 		= new JPanel(gridbag);
	tool 		= Toolkit.getDefaultToolkit();
	// Marks edit mode for actionPerformed; the flag is static and shared by every instance.
	createprofile = false;
	// Orientation follows I18NTemplate.currentLocale; a right-to-left locale makes orientation
	// false, which later puts each Off box before its On box.
	ComponentOrientation	co 	= ComponentOrientation.getOrientation(I18NTemplate.currentLocale);
	boolean	orientation = co.isLeftToRight();
	// ResourceBundle.getBundle and getString throw MissingResourceException when the bundle or the
	// Mhx_home key is absent, so construction stops here in that case.
	rb=ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
	mhxHome= rb.getString("Mhx_home");
	setTitle(I18NTemplate.getString("viewedittitle"));
	// Every image goes through getScaledImage, which narrows it on screens under 1024 pixels wide
	// and keeps its height.
	buttonicon1	 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_save.gif")));
	buttonicon2	 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_reset.gif")));
	buttonicon3	 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_cancel.gif")));
	buttonicon4 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_save_ov.gif")));
	buttonicon5 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_reset_ov.gif")));
	buttonicon6 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_cancel_ov.gif")));
	bimg = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_browse_ov.gif")));
    bimg1 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_browse.gif")));
	Dimension d = tool.getScreenSize();
	// Each window starts with an empty ht, so values from other windows never carry over.
	ht = new HashMap();
	imageicon = new ImageIcon(getScaledImage(MhxHome.getImageResource("mhub_logo_white.gif")));
	rpanel = new JPanel();
	// The buttons show only icons with empty borders; the rollover icon gives the hover face, and
	// this frame is the action listener for all three.
	ok = new JButton(buttonicon1);
	ok.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
	ok.setBackground(Color.white);
	ok.addActionListener(this);
	ok.setRolloverIcon(buttonicon4);
	rpanel.add(ok);
	reset = new JButton(buttonicon2);
	reset.setBackground(Color.white);
	reset.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
	reset.addActionListener(this);
	reset.setRolloverIcon(buttonicon5);
	rpanel.add(reset);
	exit = new JButton(buttonicon3);
	exit.setBackground(Color.white);
	exit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
	exit.addActionListener(this);
	exit.setRolloverIcon(buttonicon6);
	rpanel.add(exit);
	// The profile is read only when the file exists; a missing file and any exception thrown while
	// building the Profile both leave p null.
	File f = new File(profilename);
    if(f.exists()){
		try{
			p=new Profile(profilename);
		}catch(Exception ex) {
			ex.getMessage();
		}
	}
	// The warning names the path; returning here skips setVisible, so no window appears for a
	// profile that could not be loaded.
	if(p==null){
		JOptionPane.showMessageDialog(this,I18NTemplate.getString("message49")+"\n"+profilename,I18NTemplate.getString("warningtitle"),JOptionPane.WARNING_MESSAGE,imageicon);
		return;
	}
	// All column grids have 8 rows so the columns line up row by row; the first two columns fill 6
	// rows (user, password, confirm, server, application id, script type) and the three path
	// columns fill all 8.
	labelGrid		= new GridLayout(8, 1);
	labelGrid.setHgap(2);
	labelGrid.setVgap(12);
	labelComboGrid		= new GridLayout(8, 1);
	labelComboGrid.setHgap(2);
	labelComboGrid.setVgap(17);
	fieldGrid		= new GridLayout(8, 1);
	fieldGrid.setHgap(2);
	fieldGrid.setVgap(8);
	buttonGrid		= new GridLayout(8, 1);
	buttonGrid.setHgap(2);
	buttonGrid.setVgap(12);
	// One row of two cells 12 pixels apart for an On/Off pair; the same layout object serves all
	// five checkbox panels in this constructor.
	checkBoxGrid 	= new GridLayout(1,2);
	checkBoxGrid.setHgap(12);
	firstPanel = new JPanel(labelComboGrid);
	secondPanel = new JPanel(fieldGrid);
	thirdPanel = new JPanel(labelGrid);
	fourthPanel = new JPanel(fieldGrid);
	fifthPanel = new JPanel(buttonGrid);

	userLabel = new JLabel(I18NTemplate.getString("userid"));
	firstPanel.add(userLabel);
	userTextField = new JTextField(10);
	// org_userid keeps the id as loaded so it can be compared with the lowercased entry when
	// saving.
	userTextField.setText(p.getUserId());
    org_userid = p.getUserId();

    /** If command line parameter is provided, then make the userid as read only */
    if(commandParameter==true) {
        userTextField.setEditable(false);
    }

	secondPanel.add(userTextField);
	pwdLabel = new JLabel(I18NTemplate.getString("password"));
	firstPanel.add(pwdLabel);
	pwdTextField = new JPasswordField(10);
	// Both password fields start with the stored password, so saving without touching them passes
	// the match check.
	pwdTextField.setText(p.getPassword());
	secondPanel.add(pwdTextField);
	confPwdLabel = new JLabel(I18NTemplate.getString("confirmpwd"));
	firstPanel.add(confPwdLabel);
	confPwdTextField = new JPasswordField(10);
	confPwdTextField.setText(p.getPassword());
	secondPanel.add(confPwdTextField);

	serverLabel = new JLabel(I18NTemplate.getString("server"));
	firstPanel.add(serverLabel);
	serverTextField = new JTextField(10);
	serverTextField.setText(p.getServerIP());
	secondPanel.add(serverTextField);

	// This field is filled but not added to any panel, so it is not shown; its text is still saved
	// under host.
	fileServerLabel = new JLabel(I18NTemplate.getString("fileserver"));
	fileServerTextField = new JTextField(10);
	fileServerTextField.setText(p.getHostIP());

	appIDLabel = new JLabel(I18NTemplate.getString("applicationid"));
	firstPanel.add(appIDLabel);
	appIDTextField = new JTextField(10);
	appIDTextField.setText(p.getAppId());
	secondPanel.add(appIDTextField);

	scriptTypeLabel = new JLabel(I18NTemplate.getString("scripttype"));
	firstPanel.add(scriptTypeLabel);
	scriptType = new JComboBox();
	scriptType.addItem(I18NTemplate.getString("mhaccess"));
	scriptType.addItem(I18NTemplate.getString("ediaccessdos"));
	scriptType.addItem(I18NTemplate.getString("ediaccesswin"));
	scriptType.addItem(I18NTemplate.getString("ediaccessunix"));
	// The combo box is not editable, so if the stored type matches none of the four entries
	// setSelectedItem leaves the first entry selected.
	scriptType.setSelectedItem(p.getScriptType());
	scriptType.setBackground(Color.white);
	secondPanel.add(scriptType);

	logPathLabel = new JLabel(I18NTemplate.getString("logpath"));
	thirdPanel.add(logPathLabel);
	logPathTextField = new JTextField(10);
	logPathTextField.setText(p.getLogPathGui());
	fourthPanel.add(logPathTextField);

    // Browse label for slot 1, the log path; hover shows bimg, leaving restores bimg1, and a click
    // opens browseDisplay(1).
    logButton = new JLabel(bimg1);
    logButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            logButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            logButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(1);
        }
    });
    fifthPanel.add(logButton);

	resPathLabel = new JLabel(I18NTemplate.getString("responsepath"));
	thirdPanel.add(resPathLabel);
	resPathTextField = new JTextField(10);
	resPathTextField.setText(p.getResponsePathGui());
	fourthPanel.add(resPathTextField);

	// Browse label for slot 2, the response path; same hover and click pattern as the log label.
	resButton = new JLabel(bimg1);
    resButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            resButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            resButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(2);
        }
    });
    fifthPanel.add(resButton);

	scriptPathLabel = new JLabel(I18NTemplate.getString("scriptpath"));
	thirdPanel.add(scriptPathLabel);
	scriptPathTextField = new JTextField(10);
	scriptPathTextField.setText(p.getInputScriptPathGui());
	fourthPanel.add(scriptPathTextField);

    // Browse label for slot 3, the script path.
    scriptButton = new JLabel(bimg1);
    scriptButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            scriptButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            scriptButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(3);
        }
    });
    fifthPanel.add(scriptButton);

	statusPathLabel = new JLabel(I18NTemplate.getString("statuspath"));
	thirdPanel.add(statusPathLabel);
	statusPathTextField = new JTextField(10);
	statusPathTextField.setText(p.getStatusPathGui());
	fourthPanel.add(statusPathTextField);

    // Browse label for slot 4, the status path.
    statusButton = new JLabel(bimg1);
    statusButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            statusButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            statusButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(4);
        }
    });
    fifthPanel.add(statusButton);

	recPathLabel = new JLabel(I18NTemplate.getString("recoverypath"));
	thirdPanel.add(recPathLabel);
	recPathTextField = new JTextField(10);
	recPathTextField.setText(p.getRecoveryFileGui());
	fourthPanel.add(recPathTextField);

    // Browse label for slot 5, the recovery path.
    recButton = new JLabel(bimg1);
    recButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            recButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            recButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(5);
        }
    });
    fifthPanel.add(recButton);

	sslcertPathLabel = new JLabel(I18NTemplate.getString("certificatepath"));
	thirdPanel.add(sslcertPathLabel);
	sslcertPathTextField = new JTextField(10);
	sslcertPathTextField.setText(p.getTrustStorePathGui());
	fourthPanel.add(sslcertPathTextField);

    // Browse label for slot 6, the certificate path.
    sslcertButton = new JLabel(bimg1);
    sslcertButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            sslcertButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            sslcertButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(6);
        }
    });
    fifthPanel.add(sslcertButton);

	historyPathLabel = new JLabel(I18NTemplate.getString("historypath"));
	thirdPanel.add(historyPathLabel);
	historyPathTextField = new JTextField(10);
	historyPathTextField.setText(p.getHistoryPathGui());
	fourthPanel.add(historyPathTextField);

	// Browse label for slot 7, the history path.
	historyButton = new JLabel(bimg1);
    historyButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            historyButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            historyButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(7);
        }
    });
    fifthPanel.add(historyButton);

    workingDirLabel = new JLabel(I18NTemplate.getString("workingdir"));
    thirdPanel.add(workingDirLabel);
	workingDirPathTextField = new JTextField(10);
	workingDirPathTextField.setText(p.getWorkingDir());
	fourthPanel.add(workingDirPathTextField);

    // Browse label for slot 8, the working directory; browseDisplay lets this slot pick
    // directories only.
    workdirButton = new JLabel(bimg1);
    workdirButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            workdirButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            workdirButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(8);
        }
    });
    fifthPanel.add(workdirButton);

	// The pair starts from p.getAutoConnect, with exactly one box checked and the group keeping it
	// that way.
	group1 = new CheckboxGroup();
	if(p.getAutoConnect()) {
		dialerOnCheckbox = new Checkbox(I18NTemplate.getString("on"),true, group1);
		dialerOffCheckbox = new Checkbox(I18NTemplate.getString("off"), false, group1);
	}else {
		dialerOnCheckbox = new Checkbox(I18NTemplate.getString("on"),false, group1);
		dialerOffCheckbox = new Checkbox(I18NTemplate.getString("off"), true, group1);
	}
	// Each box gets its own OnOffListener; a click updates ht, and for the proxy pair it also
	// switches editing of the proxy fields.
	dialerOnCheckbox.addMouseListener(new OnOffListener());
	dialerOffCheckbox.addMouseListener(new OnOffListener());
	subPanel1 = new JPanel(checkBoxGrid);
	subPanel1.setBorder(new TitledBorder(new EtchedBorder(),I18NTemplate.getString("dialer")));

	group2 = new CheckboxGroup();
	if(p.getVerbose()) {
		verboseOnCheckbox = new Checkbox(I18NTemplate.getString("on"), true, group2);
		verboseOffCheckbox = new Checkbox(I18NTemplate.getString("off"), false, group2);
	}else {
		verboseOnCheckbox = new Checkbox(I18NTemplate.getString("on"), false, group2);
		verboseOffCheckbox = new Checkbox(I18NTemplate.getString("off"), true, group2);
	}
	verboseOnCheckbox.addMouseListener(new OnOffListener());
	verboseOffCheckbox.addMouseListener(new OnOffListener());
	subPanel2 = new JPanel(checkBoxGrid);
	subPanel2.setBorder(new TitledBorder(new EtchedBorder(),I18NTemplate.getString("verbose")));

	group3 = new CheckboxGroup();
	if(p.getRecovery()) {
		recOnCheckbox = new Checkbox(I18NTemplate.getString("on"),true, group3);
		recOffCheckbox = new Checkbox(I18NTemplate.getString("off"), false, group3);
	}else {
		recOnCheckbox = new Checkbox(I18NTemplate.getString("on"),false, group3);
		recOffCheckbox = new Checkbox(I18NTemplate.getString("off"), true, group3);
	}
	recOnCheckbox.addMouseListener(new OnOffListener());
	recOffCheckbox.addMouseListener(new OnOffListener());
	subPanel3 = new JPanel(checkBoxGrid);
	subPanel3.setBorder(new TitledBorder(new EtchedBorder(),I18NTemplate.getString("recovery")));

	group4 = new CheckboxGroup();
	if(p.getTrace()) {
		traceOnCheckbox = new Checkbox(I18NTemplate.getString("on"),true, group4);
		traceOffCheckbox = new Checkbox(I18NTemplate.getString("off"), false, group4);
	}else {
		traceOnCheckbox = new Checkbox(I18NTemplate.getString("on"),false, group4);
		traceOffCheckbox = new Checkbox(I18NTemplate.getString("off"), true, group4);
	}
	traceOnCheckbox.addMouseListener(new OnOffListener());
	traceOffCheckbox.addMouseListener(new OnOffListener());
	subPanel4 = new JPanel(checkBoxGrid);
	subPanel4.setBorder(new TitledBorder(new EtchedBorder(),I18NTemplate.getString("trace")));

	group5 = new CheckboxGroup();
	if(p.getProxySetting()) {
		proxyOnCheckbox = new Checkbox(I18NTemplate.getString("on"),true, group5);
		proxyOffCheckbox = new Checkbox(I18NTemplate.getString("off"), false, group5);

	}else {
		proxyOnCheckbox = new Checkbox(I18NTemplate.getString("on"),false, group5);
		proxyOffCheckbox = new Checkbox(I18NTemplate.getString("off"), true, group5);
	}
	proxyOnCheckbox.addMouseListener(new OnOffListener());
	proxyOffCheckbox.addMouseListener(new OnOffListener());
	subPanel5 = new JPanel(checkBoxGrid);

	proxyLabelGrid = new GridLayout(2, 1);
	proxyLabelGrid.setVgap(6);
	JPanel innerPane7 = new JPanel(proxyLabelGrid);
	proxyServerLabel = new JLabel(I18NTemplate.getString("server"));
	innerPane7.add(proxyServerLabel);
	proxyPortLabel = new JLabel(I18NTemplate.getString("port"));
	innerPane7.add(proxyPortLabel);
	proxyFieldGrid = new GridLayout(2, 1);
	proxyFieldGrid.setVgap(2);
	JPanel innerPane8 = new JPanel(proxyFieldGrid);
	proxyServerTextField = new JTextField(10);
	// With proxy off, host and port start empty and read-only; only a click on the proxy On box or
	// a reset with proxy on makes them editable.
	if(p.getProxySetting()){
		proxyServerTextField.setText(p.getProxyHost());
	}else {
		proxyServerTextField.setText("");
	}
	proxyServerTextField.setEditable(p.getProxySetting());
	innerPane8.add(proxyServerTextField);
	proxyPortTextField = new JTextField(10);
	if(p.getProxySetting())	{
		proxyPortTextField.setText(p.getProxyPort());
	}else {
		proxyPortTextField.setText("");
	}
	proxyPortTextField.setEditable(p.getProxySetting());
	innerPane8.add(proxyPortTextField);

	// proxyFieldPanel puts the proxy labels next to the proxy fields, and proxyPanel stacks the
	// proxy On/Off row above them inside a titled border.
	proxyFieldPanel = new JPanel();
	BoxLayout b = new BoxLayout(proxyFieldPanel,BoxLayout.X_AXIS);
	proxyFieldPanel.add(innerPane7);
	proxyFieldPanel.add(innerPane8);
	proxyPanel = new JPanel(new BorderLayout());
	proxyPanel.add(subPanel5,BorderLayout.NORTH);
	proxyPanel.add(proxyFieldPanel,BorderLayout.CENTER);
	proxyPanel.setBorder(new TitledBorder(new EtchedBorder(),I18NTemplate.getString("proxysettings")));

	// The four toggle panels take proxyPanel's preferred width with a fixed height of 60, so
	// proxyPanel must be complete before this point; measured earlier it would report a narrower
	// width.
	subPanel1.setPreferredSize(new Dimension((int)proxyPanel.getPreferredSize().getWidth(),60));
	subPanel2.setPreferredSize(new Dimension((int)proxyPanel.getPreferredSize().getWidth(),60));
	subPanel3.setPreferredSize(new Dimension((int)proxyPanel.getPreferredSize().getWidth(),60));
	subPanel4.setPreferredSize(new Dimension((int)proxyPanel.getPreferredSize().getWidth(),60));

	// Display order is dialer, verbose, trace, recovery, proxy; trace is placed before recovery
	// even though recovery is built first.
	spanel = new JPanel();
	spanel.add(subPanel1);
	spanel.add(subPanel2);
	spanel.add(subPanel4);
	spanel.add(subPanel3);
	spanel.add(proxyPanel);

	// lpanel is replaced by a new panel that holds the five columns side by side.
	lpanel = new JPanel();
	BoxLayout c = new BoxLayout(lpanel, BoxLayout.X_AXIS);
	lpanel.add(firstPanel);
	lpanel.add(secondPanel);
	lpanel.add(thirdPanel);
	lpanel.add(fourthPanel);
	lpanel.add(fifthPanel);

	// getinterPanelGap gives 10 pixels on screens at least 1024 wide and 5 below; it becomes the
	// side insets of every column and of spanel and rpanel.
	int	interPanelGap = getinterPanelGap();

	// Top insets of 100 for the first two columns and 65 for the path columns make the two groups
	// start at different heights, 35 pixels apart.
	firstPanel.setBorder(new EmptyBorder(new Insets(100,	interPanelGap,  10, interPanelGap)));
	secondPanel.setBorder(new EmptyBorder(new Insets(100,	interPanelGap,  10, interPanelGap)));
	thirdPanel.setBorder(new EmptyBorder(new Insets(65,	interPanelGap,  10, interPanelGap)));
	fourthPanel.setBorder(new EmptyBorder(new Insets(65,	interPanelGap,  10, interPanelGap)));
	fifthPanel.setBorder(new EmptyBorder(new Insets(65,	interPanelGap,  10, interPanelGap)));
	spanel.setBorder(new EmptyBorder(new Insets(10, interPanelGap,  10, interPanelGap)));
	rpanel.setBorder(new EmptyBorder(new	Insets(0,	interPanelGap,  10, interPanelGap)));

	// Left-to-right locales get each pair as On then Off, right-to-left locales as Off then On.
	if(orientation){
		subPanel1.add(dialerOnCheckbox);
		subPanel1.add(dialerOffCheckbox);
		subPanel2.add(verboseOnCheckbox);
		subPanel2.add(verboseOffCheckbox);
		subPanel3.add(recOnCheckbox);
		subPanel3.add(recOffCheckbox);
		subPanel4.add(traceOnCheckbox);
		subPanel4.add(traceOffCheckbox);
		subPanel5.add(proxyOnCheckbox);
		subPanel5.add(proxyOffCheckbox);
	}else{
		subPanel1.add(dialerOffCheckbox);
		subPanel1.add(dialerOnCheckbox);
		subPanel2.add(verboseOffCheckbox);
		subPanel2.add(verboseOnCheckbox);
		subPanel3.add(recOffCheckbox);
		subPanel3.add(recOnCheckbox);
		subPanel4.add(traceOffCheckbox);
		subPanel4.add(traceOnCheckbox);
		subPanel5.add(proxyOffCheckbox);
		subPanel5.add(proxyOnCheckbox);
	}
	setBackground(Color.white);
	con.setBackground(Color.white);
	lpanel.setBackground(Color.white);
	rpanel.setBackground(Color.white);
	spanel.setBackground(Color.white);
	firstPanel.setBackground(Color.white);
	secondPanel.setBackground(Color.white);
	thirdPanel.setBackground(Color.white);
	fourthPanel.setBackground(Color.white);
	fifthPanel.setBackground(Color.white);

	userLabel.setHorizontalAlignment(JLabel.LEFT);
	pwdLabel.setHorizontalAlignment(JLabel.LEFT);
	serverLabel.setHorizontalAlignment(JLabel.LEFT);
	fileServerLabel.setHorizontalAlignment(JLabel.LEFT);
	proxyServerLabel.setHorizontalAlignment(JLabel.LEFT);
	proxyPortLabel.setHorizontalAlignment(JLabel.LEFT);
	appIDLabel.setHorizontalAlignment(JLabel.LEFT);
	logPathLabel.setHorizontalAlignment(JLabel.LEFT);
	resPathLabel.setHorizontalAlignment(JLabel.LEFT);
	scriptPathLabel.setHorizontalAlignment(JLabel.LEFT);
	statusPathLabel.setHorizontalAlignment(JLabel.LEFT);
	recPathLabel.setHorizontalAlignment(JLabel.LEFT);
	sslcertPathLabel.setHorizontalAlignment(JLabel.LEFT);
	historyPathLabel.setHorizontalAlignment(JLabel.LEFT);
	scriptTypeLabel.setHorizontalAlignment(JLabel.LEFT);
	confPwdLabel.setHorizontalAlignment(JLabel.LEFT);
    workingDirLabel.setHorizontalAlignment(JLabel.LEFT);
    logButton.setHorizontalAlignment(JLabel.LEFT);
    resButton.setHorizontalAlignment(JLabel.LEFT);
    scriptButton.setHorizontalAlignment(JLabel.LEFT);
    statusButton.setHorizontalAlignment(JLabel.LEFT);
    recButton.setHorizontalAlignment(JLabel.LEFT);
    sslcertButton.setHorizontalAlignment(JLabel.LEFT);
    historyButton.setHorizontalAlignment(JLabel.LEFT);
    workdirButton.setHorizontalAlignment(JLabel.LEFT);

	// Every panel and input takes the locale orientation so text and layout run right to left
	// where the locale needs it.
	lpanel.setComponentOrientation(co);
	rpanel.setComponentOrientation(co);
	spanel.setComponentOrientation(co);
	firstPanel.setComponentOrientation(co);
	secondPanel.setComponentOrientation(co);
	thirdPanel.setComponentOrientation(co);
	fourthPanel.setComponentOrientation(co);
	fifthPanel.setComponentOrientation(co);
	proxyPanel.setComponentOrientation(co);
	proxyFieldPanel.setComponentOrientation(co);
	subPanel1.setComponentOrientation(co);
	subPanel2.setComponentOrientation(co);
	subPanel3.setComponentOrientation(co);
	subPanel4.setComponentOrientation(co);
	subPanel5.setComponentOrientation(co);
	userTextField.setComponentOrientation(co);
	serverTextField.setComponentOrientation(co);
	fileServerTextField.setComponentOrientation(co);
	proxyServerTextField.setComponentOrientation(co);
	proxyPortTextField.setComponentOrientation(co);
	appIDTextField.setComponentOrientation(co);
	logPathTextField.setComponentOrientation(co);
	resPathTextField.setComponentOrientation(co);
	scriptPathTextField.setComponentOrientation(co);
	statusPathTextField.setComponentOrientation(co);
	recPathTextField.setComponentOrientation(co);
	sslcertPathTextField.setComponentOrientation(co);
	historyPathTextField.setComponentOrientation(co);
	workingDirPathTextField.setComponentOrientation(co);
	pwdTextField.setComponentOrientation(co);
	confPwdTextField.setComponentOrientation(co);
	scriptType.setComponentOrientation(co);
	// The content pane keeps its default BorderLayout: the five-column form goes west, the toggle
	// groups centre and the buttons south.
	con.add(lpanel,BorderLayout.WEST);
	con.add(rpanel,BorderLayout.SOUTH);
	con.add(spanel,BorderLayout.CENTER);
	setIconImage(imageicon.getImage());
	setResizable(false);

    // Fixed Tab order: user, both passwords, server, application id, script type, then each path
    // field followed by its browse label, then ok, exit and reset. The list is filled on the first
    // call to any method, so every widget named here must already be assigned, which holds because
    // the policy is installed after they are built.
    FocusTraversalPolicy focusTraversalPolicy = new FocusTraversalPolicy() {
        private List focusTraverseList = new ArrayList();
        private boolean isInitialized = false;

        private void initTraverseList() {
            focusTraverseList.add(userTextField);
            focusTraverseList.add(pwdTextField);
            focusTraverseList.add(confPwdTextField);
            focusTraverseList.add(serverTextField);
            focusTraverseList.add(appIDTextField);
            focusTraverseList.add(scriptType);
            focusTraverseList.add(logPathTextField);
            focusTraverseList.add(logButton);
            focusTraverseList.add(resPathTextField);
            focusTraverseList.add(resButton);
            focusTraverseList.add(scriptPathTextField);
            focusTraverseList.add(scriptButton);
            focusTraverseList.add(statusPathTextField);
            focusTraverseList.add(statusButton);
            focusTraverseList.add(recPathTextField);
            focusTraverseList.add(recButton);
            focusTraverseList.add(sslcertPathTextField);
            focusTraverseList.add(sslcertButton);
            focusTraverseList.add(historyPathTextField);
            focusTraverseList.add(historyButton);
            focusTraverseList.add(workingDirPathTextField);
            focusTraverseList.add(workdirButton);
            focusTraverseList.add(ok);
            focusTraverseList.add(exit);
            focusTraverseList.add(reset);
            isInitialized = true;
        }

        // Returns the last entry of the list, the reset button.
        public Component getLastComponent(Container container) {
            if (!isInitialized) {
                initTraverseList();
            }
            return (Component)focusTraverseList.get(focusTraverseList.size()-1);
        }

        // Focus starts at the user id field.
        public Component getFirstComponent(Container container) {
            if (!isInitialized) {
                initTraverseList();
            }
            return (Component)focusTraverseList.get(0);
        }

        public Component getDefaultComponent(Container container) {
            if (!isInitialized) {
                initTraverseList();
            }
            return (Component)focusTraverseList.get(0);
        }

        // indexOf gives 0 for the first entry and -1 for a component not in the list; both return
        // null, so Shift+Tab from the user id field has no predecessor.
        public Component getComponentBefore(Container container, Component component) {
            if (!isInitialized) {
                initTraverseList();
            }
            if(focusTraverseList.indexOf(component)<=0) {
                return null;
            }        else {
                return (Component)focusTraverseList.get(focusTraverseList.indexOf(component) -
                                                        1);
            }
        }

        public Component getComponentAfter(Container container, Component component) {
            if (!isInitialized) {
                initTraverseList();
            }
            // Example: from ok at index 22 the next is exit at 23; from reset at index 24, the
            // last of 25 entries, the result is null.
            int index = focusTraverseList.indexOf(component);
            // no successor for the last component in the list
            if(index>=0 && index<focusTraverseList.size()-1) {
                return (Component)focusTraverseList.get(index + 1);
            }
            else {
                return null;
            }

        }
    };

    // With this policy Tab follows the list above instead of the order in which the panels were
    // filled.
    setFocusTraversalPolicy(focusTraversalPolicy);

	// Width is the form plus the proxy box, scaled for narrow screens. Example on an
	// 800-pixel-wide screen: preferred widths 700 and 200 give getPrefWidth(900) = 900*800/1024 =
	// 703.
	int screenWidth =
			getPrefWidth(((int) lpanel.getPreferredSize().
						  getWidth()) + ((int) proxyPanel.getPreferredSize().
										 getWidth()));

	// Height is the form plus the button row, scaled against 768 in the same way.
	int screenHeight =
		   getPrefHeight((int) lpanel.getPreferredSize().
						 getHeight() + (int) rpanel.getPreferredSize().
						 getHeight());
	// Full screen size, used only to place the window.
	int locWidth =
			(int) Toolkit.getDefaultToolkit().
			getScreenSize().getWidth();
	int locHeight =
			(int) Toolkit.getDefaultToolkit().
			getScreenSize().getHeight();
	// Adds 38 and 120 pixels of margin and scales again. Example on a 1280 by 1024 screen with
	// screenWidth 900 and screenHeight 600: the frame is 938 by 720 and its corner sits at (380/4,
	// 424/8) = (95, 53).
	setSize(getPrefWidth(screenWidth + 38),getPrefHeight(screenHeight + 120));
	setLocation((locWidth - screenWidth) / 4, (locHeight - screenHeight) / 8);


	System.out.println(
			"ProfileSetup ScreenWidth : " + screenWidth);
	System.out.println(
			"ProfileSetup ScreenHeight : " + screenHeight);
	System.out.println(
			"ProfileSetup LocWidth : " + locWidth);
	System.out.println(
			"ProfileSetup LocWidth : " + locWidth);
	// On screens below 768 pixels tall pack replaces the computed size with the preferred size; on
	// taller screens the explicit size stays.
	if(! highResolution())
		pack();
	setVisible(true);
 }

 /**
  * Create-mode constructor: newProfile supplies default values, command selects command-line
  * behaviour, userid is shown read-only only in command mode, and profilepath becomes the static
  * profilename. It builds the same form as the edit constructor but has no Profile to load, so
  * there is no early return.
  */
 public SetupConfig(Map newProfile,boolean command,String userid,String profilepath){
	System.out.println("Entered into SetupProfile for creating new profile");
	int i=0;
	commandParameter = command;
	profilename = profilepath;
	this.createProfile = newProfile;
	// Switches actionPerformed to its create branches; the flag is static and shared by every
	// instance.
	createprofile = true;
	gridbag		= new GridBagLayout();
	gc			= new GridBagConstraints();
	con 			= getContentPane();
	lpanel 		= new JPanel(gridbag);
	tool 		= Toolkit.getDefaultToolkit();
	ComponentOrientation	co 	= ComponentOrientation.getOrientation(I18NTemplate.currentLocale);
	boolean	orientation = co.isLeftToRight();
	rb=ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
	mhxHome= rb.getString("Mhx_home");
	setTitle(I18NTemplate.getString("createtitle"));
	buttonicon1	 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_save.gif")));
	buttonicon2	 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_reset.gif")));
	buttonicon3	 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_cancel.gif")));
	buttonicon4 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_save_ov.gif")));
	buttonicon5 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_reset_ov.gif")));
	buttonicon6 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_cancel_ov.gif")));
	bimg = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_browse_ov.gif")));
    bimg1 = new ImageIcon(getScaledImage(MhxHome.getImageResource("butt_browse.gif")));
	Dimension d = tool.getScreenSize();
	ht = new HashMap();
	// Here the logo is used at its loaded size without going through getScaledImage.
	imageicon = new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));
	rpanel = new JPanel();
	ok = new JButton(buttonicon1);
	ok.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
	ok.setBackground(Color.white);
	ok.addActionListener(this);
	ok.setRolloverIcon(buttonicon4);
	rpanel.add(ok);
	reset = new JButton(buttonicon2);
	reset.setBackground(Color.white);
	reset.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
	reset.addActionListener(this);
	reset.setRolloverIcon(buttonicon5);
	rpanel.add(reset);
	exit = new JButton(buttonicon3);
	exit.setBackground(Color.white);
	exit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
	exit.addActionListener(this);
	exit.setRolloverIcon(buttonicon6);
	rpanel.add(exit);
	labelGrid		= new GridLayout(8, 1);
	labelGrid.setHgap(2);
	labelGrid.setVgap(12);
	labelComboGrid		= new GridLayout(8, 1);
	labelComboGrid.setHgap(2);
	labelComboGrid.setVgap(17);
	fieldGrid		= new GridLayout(8, 1);
	fieldGrid.setHgap(2);
	fieldGrid.setVgap(8);
	buttonGrid		= new GridLayout(8, 1);
	buttonGrid.setHgap(2);
	buttonGrid.setVgap(12);
	checkBoxGrid 	= new GridLayout(1,2);
	checkBoxGrid.setHgap(12);
	firstPanel = new JPanel(labelComboGrid);
	secondPanel = new JPanel(fieldGrid);
	thirdPanel = new JPanel(labelGrid);
	fourthPanel = new JPanel(fieldGrid);
	fifthPanel = new JPanel(buttonGrid);
	userLabel = new JLabel(I18NTemplate.getString("userid"));
	firstPanel.add(userLabel);
	userTextField = new JTextField(10);
	// Outside command mode the user id starts empty and editable.
	if(commandParameter==true) {
		userTextField.setText(userid);
		userTextField.setEditable(false);
	}
	secondPanel.add(userTextField);
	pwdLabel = new JLabel(I18NTemplate.getString("password"));
	firstPanel.add(pwdLabel);
	// Both password fields start empty, so a new password must be typed and confirmed.
	pwdTextField = new JPasswordField(10);
	secondPanel.add(pwdTextField);
	confPwdLabel = new JLabel(I18NTemplate.getString("confirmpwd"));
	firstPanel.add(confPwdLabel);
	confPwdTextField = new JPasswordField(10);
	secondPanel.add(confPwdTextField);
	serverLabel = new JLabel(I18NTemplate.getString("server"));
	firstPanel.add(serverLabel);
	serverTextField = new JTextField(10);
	// The (String) casts require each default to be a String; a missing key simply leaves the
	// field empty.
	serverTextField.setText((String) createProfile.get("ServerIP"));
	secondPanel.add(serverTextField);
	fileServerLabel = new JLabel(I18NTemplate.getString("fileserver"));
	fileServerTextField = new JTextField(10);
	fileServerTextField.setText((String) createProfile.get("HostIP"));
	appIDLabel = new JLabel(I18NTemplate.getString("applicationid"));
	firstPanel.add(appIDLabel);
	appIDTextField = new JTextField(10);
	appIDTextField.setText((String) createProfile.get("AppId"));
	secondPanel.add(appIDTextField);
	scriptTypeLabel = new JLabel(I18NTemplate.getString("scripttype"));
	firstPanel.add(scriptTypeLabel);
	scriptType = new JComboBox();
	scriptType.addItem(I18NTemplate.getString("mhaccess"));
	scriptType.addItem(I18NTemplate.getString("ediaccessdos"));
	scriptType.addItem(I18NTemplate.getString("ediaccesswin"));
	scriptType.addItem(I18NTemplate.getString("ediaccessunix"));
	// The map must hold a ScriptType value, since a null throws NullPointerException at equals. A
	// value matching none of the four entries selects the mhaccess entry.
	String stype = (String) createProfile.get("ScriptType");
	if(!(stype.equals(I18NTemplate.getString("mhaccess"))) && !(stype.equals(I18NTemplate.getString("ediaccessdos"))) && !(stype.equals(I18NTemplate.getString("ediaccesswin"))) && !(stype.equals(I18NTemplate.getString("ediaccessunix")))){
			scriptType.setSelectedItem(I18NTemplate.getString("mhaccess"));
	}else{
		scriptType.setSelectedItem(stype);
	}
	scriptType.setBackground(Color.white);
	secondPanel.add(scriptType);
	logPathLabel = new JLabel(I18NTemplate.getString("logpath"));
	thirdPanel.add(logPathLabel);
	logPathTextField = new JTextField(10);
	logPathTextField.setText((String) createProfile.get("LogPath"));
	fourthPanel.add(logPathTextField);

    logButton = new JLabel(bimg1);
    logButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            logButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            logButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(1);
        }
    });
    fifthPanel.add(logButton);
  
	resPathLabel = new JLabel(I18NTemplate.getString("responsepath"));
	thirdPanel.add(resPathLabel);
	resPathTextField = new JTextField(10);
	resPathTextField.setText((String) createProfile.get("ResponsePath"));
	fourthPanel.add(resPathTextField);

    resButton = new JLabel(bimg1);
    resButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            resButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            resButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(2);
        }
    });
    fifthPanel.add(resButton);
 

	scriptPathLabel = new JLabel(I18NTemplate.getString("scriptpath"));
	thirdPanel.add(scriptPathLabel);
	scriptPathTextField = new JTextField(10);
	scriptPathTextField.setText((String) createProfile.get("InputScriptPath"));
	fourthPanel.add(scriptPathTextField);

    scriptButton = new JLabel(bimg1);
    scriptButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            scriptButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            scriptButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(3);
        }
    });
    fifthPanel.add(scriptButton);
   

	statusPathLabel = new JLabel(I18NTemplate.getString("statuspath"));
	thirdPanel.add(statusPathLabel);
	statusPathTextField = new JTextField(10);
	statusPathTextField.setText((String) createProfile.get("StatusPath"));
	fourthPanel.add(statusPathTextField);

	statusButton = new JLabel(bimg1);
    statusButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            statusButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            statusButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(4);
        }
    });
    fifthPanel.add(statusButton);

	
	recPathLabel = new JLabel(I18NTemplate.getString("recoverypath"));
	thirdPanel.add(recPathLabel);
	recPathTextField = new JTextField(10);
	recPathTextField.setText((String) createProfile.get("RecoveryFile"));
	fourthPanel.add(recPathTextField);

    recButton = new JLabel(bimg1);
    recButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            recButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            recButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
          browseDisplay(5);
        }
    });
    fifthPanel.add(recButton);
  

	sslcertPathLabel = new JLabel(I18NTemplate.getString("certificatepath"));
	thirdPanel.add(sslcertPathLabel);
	sslcertPathTextField = new JTextField(10);
	sslcertPathTextField.setText((String) createProfile.get("trustStorePath"));
	fourthPanel.add(sslcertPathTextField);

    sslcertButton = new JLabel(bimg1);
	sslcertButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            sslcertButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            sslcertButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(6);
        }
    });
    fifthPanel.add(sslcertButton);

	
	historyPathLabel = new JLabel(I18NTemplate.getString("historypath"));
	thirdPanel.add(historyPathLabel);
	historyPathTextField = new JTextField(10);
	historyPathTextField.setText((String) createProfile.get("HistoryPath"));
	fourthPanel.add(historyPathTextField);
  
    historyButton = new JLabel(bimg1);
    historyButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            historyButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            historyButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(7);
        }
    });
    fifthPanel.add(historyButton);
 

    workingDirLabel = new JLabel(I18NTemplate.getString("workingdir"));
    thirdPanel.add(workingDirLabel);
    workingDirPathTextField = new JTextField(10);
    workingDirPathTextField.setText((String) createProfile.get("WorkingDir"));
    fourthPanel.add(workingDirPathTextField);
   
    workdirButton = new JLabel(bimg1);
    workdirButton.addMouseListener(new MouseAdapter(){
        public void mouseEntered(MouseEvent me){
            workdirButton.setIcon(bimg);
        }
        public void mouseExited(MouseEvent me){
            workdirButton.setIcon(bimg1);
        }
        public void mouseClicked(MouseEvent me){
            browseDisplay(8);
        }
    });
    fifthPanel.add(workdirButton);

	group1 = new CheckboxGroup();
	// new Boolean parses the text: "true" or "TRUE" turns the dialer On, while null, "yes" or "1"
	// leave it Off.
	if(new Boolean((String)createProfile.get("AutoConnect")).booleanValue()) {
		System.out.println("AutoConnect is true");
		dialerOnCheckbox = new Checkbox(I18NTemplate.getString("on"),true, group1);
		dialerOffCheckbox = new Checkbox(I18NTemplate.getString("off"), false, group1);
	}else {
		System.out.println("AutoConnect is false");
		dialerOnCheckbox = new Checkbox(I18NTemplate.getString("on"),false, group1);
		dialerOffCheckbox = new Checkbox(I18NTemplate.getString("off"), true, group1);
	}
	dialerOnCheckbox.addMouseListener(new OnOffListener());
	dialerOffCheckbox.addMouseListener(new OnOffListener());
	// In this constructor each toggle panel gets its own two-cell grid instead of a shared one.
	subPanel1 = new JPanel(new GridLayout(1,2));
	subPanel1.setBorder(new TitledBorder(new EtchedBorder(),I18NTemplate.getString("dialer")));
	group2 = new CheckboxGroup();
	if(new Boolean((String)createProfile.get("Verbose")).booleanValue()) {
		verboseOnCheckbox = new Checkbox(I18NTemplate.getString("on"), true, group2);
		verboseOffCheckbox = new Checkbox(I18NTemplate.getString("off"), false, group2);
	}else {
		verboseOnCheckbox = new Checkbox(I18NTemplate.getString("on"), false, group2);
		verboseOffCheckbox = new Checkbox(I18NTemplate.getString("off"), true, group2);
	}
	verboseOnCheckbox.addMouseListener(new OnOffListener());
	verboseOffCheckbox.addMouseListener(new OnOffListener());
	subPanel2 = new JPanel(new GridLayout(1,2));
	subPanel2.setBorder(new TitledBorder(new EtchedBorder(),I18NTemplate.getString("verbose")));
	group3 = new CheckboxGroup();
	if(new Boolean((String)createProfile.get("Recovery")).booleanValue()) {
		recOnCheckbox = new Checkbox(I18NTemplate.getString("on"),true, group3);
		recOffCheckbox = new Checkbox(I18NTemplate.getString("off"), false, group3);
	}else {
		recOnCheckbox = new Checkbox(I18NTemplate.getString("on"),false, group3);
		recOffCheckbox = new Checkbox(I18NTemplate.getString("off"), true, group3);
	}
	recOnCheckbox.addMouseListener(new OnOffListener());
	recOffCheckbox.addMouseListener(new OnOffListener());
	subPanel3 = new JPanel(new GridLayout(1,2));
	subPanel3.setBorder(new TitledBorder(new EtchedBorder(),I18NTemplate.getString("recovery")));
	group4 = new CheckboxGroup();
	if(new Boolean((String)createProfile.get("Trace")).booleanValue()) {
		traceOnCheckbox = new Checkbox(I18NTemplate.getString("on"),true, group4);
		traceOffCheckbox = new Checkbox(I18NTemplate.getString("off"), false, group4);
	}else {
		traceOnCheckbox = new Checkbox(I18NTemplate.getString("on"),false, group4);
		traceOffCheckbox = new Checkbox(I18NTemplate.getString("off"), true, group4);
	}
	traceOnCheckbox.addMouseListener(new OnOffListener());
	traceOffCheckbox.addMouseListener(new OnOffListener());
	subPanel4 = new JPanel(new GridLayout(1,2));
	subPanel4.setBorder(new TitledBorder(new EtchedBorder(),I18NTemplate.getString("trace")));
	group5 = new CheckboxGroup();
	if(new Boolean((String)createProfile.get("ProxyConnect")).booleanValue()){
		proxyOnCheckbox = new Checkbox(I18NTemplate.getString("on"),true, group5);
		proxyOffCheckbox = new Checkbox(I18NTemplate.getString("off"), false, group5);
	}else {
		proxyOnCheckbox = new Checkbox(I18NTemplate.getString("on"),false, group5);
		proxyOffCheckbox = new Checkbox(I18NTemplate.getString("off"), true, group5);
	}
	proxyOnCheckbox.addMouseListener(new OnOffListener());
	proxyOffCheckbox.addMouseListener(new OnOffListener());
	subPanel5 = new JPanel(new GridLayout(1,2));
	proxyLabelGrid = new GridLayout(2, 1);
	proxyLabelGrid.setVgap(6);
	JPanel innerPane7 = new JPanel(proxyLabelGrid);
	proxyServerLabel = new JLabel(I18NTemplate.getString("server"));
	innerPane7.add(proxyServerLabel);
	proxyPortLabel = new JLabel(I18NTemplate.getString("port"));
	innerPane7.add(proxyPortLabel);
	proxyFieldGrid = new GridLayout(2, 1);
	proxyFieldGrid.setVgap(2);
	JPanel innerPane8 = new JPanel(proxyFieldGrid);
	proxyServerTextField = new JTextField(10);
	// Unlike edit mode, the proxy host and port are filled even when proxy is off; they are only
	// read-only then.
	proxyServerTextField.setText((String) createProfile.get("proxyHost"));
	proxyServerTextField.setEditable(new Boolean((String)createProfile.get("ProxyConnect")).booleanValue());
	innerPane8.add(proxyServerTextField);
	proxyPortTextField = new JTextField(10);
	proxyPortTextField.setText((String) createProfile.get("proxyPort"));
	proxyPortTextField.setEditable(new Boolean((String)createProfile.get("ProxyConnect")).booleanValue());
	innerPane8.add(proxyPortTextField);
	proxyFieldPanel = new JPanel();
	BoxLayout b = new BoxLayout(proxyFieldPanel,BoxLayout.X_AXIS);
	proxyFieldPanel.add(innerPane7);
	proxyFieldPanel.add(innerPane8);
	proxyPanel = new JPanel(new BorderLayout());
	proxyPanel.add(subPanel5,BorderLayout.NORTH);
	proxyPanel.add(proxyFieldPanel,BorderLayout.CENTER);
	proxyPanel.setBorder(new TitledBorder(new EtchedBorder(),I18NTemplate.getString("proxysettings")));
	subPanel1.setPreferredSize(new Dimension((int)proxyPanel.getPreferredSize().getWidth(),60));
	subPanel2.setPreferredSize(new Dimension((int)proxyPanel.getPreferredSize().getWidth(),60));
	subPanel3.setPreferredSize(new Dimension((int)proxyPanel.getPreferredSize().getWidth(),60));
	subPanel4.setPreferredSize(new Dimension((int)proxyPanel.getPreferredSize().getWidth(),60));
	spanel = new JPanel();
	spanel.add(subPanel1);
	spanel.add(subPanel2);
	spanel.add(subPanel4);
	spanel.add(subPanel3);
	spanel.add(proxyPanel);
	lpanel = new JPanel();
	BoxLayout c = new BoxLayout(lpanel, BoxLayout.X_AXIS);
	lpanel.add(firstPanel);
	lpanel.add(secondPanel);
	lpanel.add(thirdPanel);
	lpanel.add(fourthPanel);
	lpanel.add(fifthPanel);

	int	interPanelGap = getinterPanelGap();

	firstPanel.setBorder(new EmptyBorder(new Insets(100,interPanelGap,  10, interPanelGap)));
	secondPanel.setBorder(new EmptyBorder(new Insets(100,interPanelGap,  10, interPanelGap)));
	thirdPanel.setBorder(new EmptyBorder(new Insets(65,interPanelGap,  10, interPanelGap)));
	fourthPanel.setBorder(new EmptyBorder(new Insets(65,interPanelGap,  10, interPanelGap)));
	fifthPanel.setBorder(new EmptyBorder(new Insets(65,interPanelGap,  10, interPanelGap)));
	spanel.setBorder(new EmptyBorder(new Insets(10, interPanelGap,  10, interPanelGap)));
	rpanel.setBorder(new EmptyBorder(new Insets(0,interPanelGap,  10, interPanelGap)));

	if(orientation){
		subPanel1.add(dialerOnCheckbox);
		subPanel1.add(dialerOffCheckbox);
		subPanel2.add(verboseOnCheckbox);
		subPanel2.add(verboseOffCheckbox);
		subPanel3.add(recOnCheckbox);
		subPanel3.add(recOffCheckbox);
		subPanel4.add(traceOnCheckbox);
		subPanel4.add(traceOffCheckbox);
		subPanel5.add(proxyOnCheckbox);
		subPanel5.add(proxyOffCheckbox);
	}else{
		subPanel1.add(dialerOffCheckbox);
		subPanel1.add(dialerOnCheckbox);
		subPanel2.add(verboseOffCheckbox);
		subPanel2.add(verboseOnCheckbox);
		subPanel3.add(recOffCheckbox);
		subPanel3.add(recOnCheckbox);
		subPanel4.add(traceOffCheckbox);
		subPanel4.add(traceOnCheckbox);
		subPanel5.add(proxyOffCheckbox);
		subPanel5.add(proxyOnCheckbox);
	}
	setBackground(Color.white);
	con.setBackground(Color.white);
	lpanel.setBackground(Color.white);
	rpanel.setBackground(Color.white);
	spanel.setBackground(Color.white);
	firstPanel.setBackground(Color.white);
	secondPanel.setBackground(Color.white);
	thirdPanel.setBackground(Color.white);
	fourthPanel.setBackground(Color.white);
	fifthPanel.setBackground(Color.white);

	userLabel.setHorizontalAlignment(JLabel.LEFT);
	pwdLabel.setHorizontalAlignment(JLabel.LEFT);
	serverLabel.setHorizontalAlignment(JLabel.LEFT);
	fileServerLabel.setHorizontalAlignment(JLabel.LEFT);
	proxyServerLabel.setHorizontalAlignment(JLabel.LEFT);
	proxyPortLabel.setHorizontalAlignment(JLabel.LEFT);
	appIDLabel.setHorizontalAlignment(JLabel.LEFT);
	logPathLabel.setHorizontalAlignment(JLabel.LEFT);
	resPathLabel.setHorizontalAlignment(JLabel.LEFT);
	scriptPathLabel.setHorizontalAlignment(JLabel.LEFT);
	statusPathLabel.setHorizontalAlignment(JLabel.LEFT);
	recPathLabel.setHorizontalAlignment(JLabel.LEFT);
	sslcertPathLabel.setHorizontalAlignment(JLabel.LEFT);
	historyPathLabel.setHorizontalAlignment(JLabel.LEFT);
	scriptTypeLabel.setHorizontalAlignment(JLabel.LEFT);
	confPwdLabel.setHorizontalAlignment(JLabel.LEFT);
    workingDirLabel.setHorizontalAlignment(JLabel.LEFT);
    logButton.setHorizontalAlignment(JLabel.LEFT);
    resButton.setHorizontalAlignment(JLabel.LEFT);
    scriptButton.setHorizontalAlignment(JLabel.LEFT);
    statusButton.setHorizontalAlignment(JLabel.LEFT);
    recButton.setHorizontalAlignment(JLabel.LEFT);
    sslcertButton.setHorizontalAlignment(JLabel.LEFT);
    historyButton.setHorizontalAlignment(JLabel.LEFT);
    workdirButton.setHorizontalAlignment(JLabel.LEFT);
	
	lpanel.setComponentOrientation(co);
	rpanel.setComponentOrientation(co);
	spanel.setComponentOrientation(co);
	firstPanel.setComponentOrientation(co);
	secondPanel.setComponentOrientation(co);
	thirdPanel.setComponentOrientation(co);
	fourthPanel.setComponentOrientation(co);
	fifthPanel.setComponentOrientation(co);
	proxyPanel.setComponentOrientation(co);
	proxyFieldPanel.setComponentOrientation(co);
	subPanel1.setComponentOrientation(co);
	subPanel2.setComponentOrientation(co);
	subPanel3.setComponentOrientation(co);
	subPanel4.setComponentOrientation(co);
	subPanel5.setComponentOrientation(co);
	userTextField.setComponentOrientation(co);
	serverTextField.setComponentOrientation(co);
	fileServerTextField.setComponentOrientation(co);
	proxyServerTextField.setComponentOrientation(co);
	proxyPortTextField.setComponentOrientation(co);
	appIDTextField.setComponentOrientation(co);
	logPathTextField.setComponentOrientation(co);
	resPathTextField.setComponentOrientation(co);
	scriptPathTextField.setComponentOrientation(co);
	statusPathTextField.setComponentOrientation(co);
	recPathTextField.setComponentOrientation(co);
	sslcertPathTextField.setComponentOrientation(co);
	historyPathTextField.setComponentOrientation(co);
	workingDirPathTextField.setComponentOrientation(co);
	pwdTextField.setComponentOrientation(co);
	confPwdTextField.setComponentOrientation(co);
	scriptType.setComponentOrientation(co);
	// Same regions as in edit mode; only the order of adding differs.
	con.add(spanel,BorderLayout.CENTER);
	con.add(lpanel,BorderLayout.WEST);
	con.add(rpanel,BorderLayout.SOUTH);
	setIconImage(imageicon.getImage());
	setResizable(false);

    // Same Tab order and null rules as the edit-mode policy.
    FocusTraversalPolicy focusTraversalPolicy = new FocusTraversalPolicy() {
        private List focusTraverseList = new ArrayList();
        private boolean isInitialized = false;

        private void initTraverseList() {
            focusTraverseList.add(userTextField);
            focusTraverseList.add(pwdTextField);
            focusTraverseList.add(confPwdTextField);
            focusTraverseList.add(serverTextField);
            focusTraverseList.add(appIDTextField);
            focusTraverseList.add(scriptType);
            focusTraverseList.add(logPathTextField);
            focusTraverseList.add(logButton);
            focusTraverseList.add(resPathTextField);
            focusTraverseList.add(resButton);
            focusTraverseList.add(scriptPathTextField);
            focusTraverseList.add(scriptButton);
            focusTraverseList.add(statusPathTextField);
            focusTraverseList.add(statusButton);
            focusTraverseList.add(recPathTextField);
            focusTraverseList.add(recButton);
            focusTraverseList.add(sslcertPathTextField);
            focusTraverseList.add(sslcertButton);
            focusTraverseList.add(historyPathTextField);
            focusTraverseList.add(historyButton);
            focusTraverseList.add(workingDirPathTextField);
            focusTraverseList.add(workdirButton);
            focusTraverseList.add(ok);
            focusTraverseList.add(exit);
            focusTraverseList.add(reset);
            isInitialized = true;
        }

        public Component getLastComponent(Container container) {
            if (!isInitialized) {
                initTraverseList();
            }
            return (Component)focusTraverseList.get(focusTraverseList.size()-1);
        }

        public Component getFirstComponent(Container container) {
            if (!isInitialized) {
                initTraverseList();
            }
            return (Component)focusTraverseList.get(0);
        }

        public Component getDefaultComponent(Container container) {
            if (!isInitialized) {
                initTraverseList();
            }
            return (Component)focusTraverseList.get(0);
        }

        public Component getComponentBefore(Container container, Component component) {
            if (!isInitialized) {
                initTraverseList();
            }
            if(focusTraverseList.indexOf(component)<=0) {
                return null;
            }else {
                return (Component)focusTraverseList.get(focusTraverseList.indexOf(component) -1);
            }
        }

        public Component getComponentAfter(Container container, Component component) {
            if (!isInitialized) {
                initTraverseList();
            }
            int index = focusTraverseList.indexOf(component);
            // no successor for the last component in the list
            if(index>=0 && index<focusTraverseList.size()-1) {
                return (Component)focusTraverseList.get(index + 1);
            }
            else {
                return null;
            }
        }
    };

    setFocusTraversalPolicy(focusTraversalPolicy);

	int screenWidth =
			getPrefWidth(((int) lpanel.getPreferredSize().
						  getWidth()) + ((int) proxyPanel.getPreferredSize().
										 getWidth()));

	int screenHeight =
		    getPrefHeight((int) lpanel.getPreferredSize().
						 getHeight() + (int) rpanel.getPreferredSize().
						 getHeight());
	int locWidth =
			(int) Toolkit.getDefaultToolkit().
			getScreenSize().getWidth();
	int locHeight =
			(int) Toolkit.getDefaultToolkit().
			getScreenSize().getHeight();
	// Here the sum is not scaled a second time, so only the 38 and 120 pixel margins are added to
	// the computed size.
	setSize(screenWidth + 38,screenHeight + 120);
	setLocation((locWidth - screenWidth) / 4, (locHeight - screenHeight) / 8);
    
	System.out.println(
			"ProfileSetup ScreenWidth : " + screenWidth);
	System.out.println(
			"ProfileSetup ScreenHeight : " + screenHeight);
	System.out.println(
			"ProfileSetup LocWidth : " + locWidth);
	System.out.println(
			"ProfileSetup LocWidth : " + locWidth);
	if(! highResolution())
		pack();
	setVisible(true);
 }

	/**
	 * Side padding for panels: 10 pixels when the screen is at least 1024 wide, 5 otherwise.
	 */
	private int getinterPanelGap() {
    	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    	if(d.width >= 1024)
    			return 10;
    	else
    			return 5;
    }
    
    /**
     * Returns the width unchanged on screens at least 1024 wide, else scales it by screen width
     * over 1024. The product is divided as ints before rounding, so the fraction is dropped: at
     * 800 wide, 1000 becomes 800000/1024 = 781.
     */
    private int getPrefWidth(int calculatedWidth){
    	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    	if(d.width >= 1024)
    			return (calculatedWidth);
    	else
    			return Math.round((calculatedWidth * d.width)/1024);
    }
    
    /**
     * Same rule for heights against 768: at 600 tall, 500 becomes 300000/768 = 390.
     */
    private int getPrefHeight(int calculatedHeight){
    	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    	if(d.height >= 768)
    			return calculatedHeight;
    	else
    			return Math.round((calculatedHeight * d.height)/768);
    }
    
    /**
     * Loads the image from the URL and blocks on a MediaTracker until it is loaded, so getWidth
     * and getHeight report real sizes rather than -1. On screens at least 1024 wide the image is
     * returned as is; otherwise only its width is scaled. Example: an 80 by 20 image on an
     * 800-wide screen becomes 63 by 20, since 80*800/1024 = 62.5 rounds to 63.
     */
    public Image getScaledImage(URL imagePath){
    	MediaTracker 	mT  = new MediaTracker(this);
    	Image 			im  = Toolkit.getDefaultToolkit().getImage(imagePath);
   		mT.addImage(im, 0);
    	try	{
    		mT.waitForID(0);
    	} catch(InterruptedException ie) {
    		System.out.println("InterruptedException");
    	}
    	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    	Dimension imageSize = 	new Dimension(	im.getWidth(this), im.getHeight(this)); 
    	if(d.width >= 1024)
    		return im;
    	else{
    		// The multiplication is done in float, so unlike getPrefWidth the fraction survives
    		// until Math.round.
    		float widthNumerator = im.getWidth(this) * d.width;
    		int h = im.getHeight(this);
    		int w = Math.round(widthNumerator/1024);
    		Image im2 = im.getScaledInstance(w, h, Image.SCALE_SMOOTH);
    		mT.addImage(im2, 1);
    		try	{
    			mT.waitForID(0);
    		} catch(InterruptedException ie) {
    			System.out.println("InterruptedException");
    		}
    		return im2;
    	}
    }
	
	/**
	 * True when the screen is at least 768 pixels tall; both constructors call pack only when this
	 * is false.
	 */
	private boolean highResolution(){
    	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    	if(d.height >= 768)
    			return true;
    	else
    			return false;
    }

	/**
	 * Opens a chooser rooted at user.dir for one path slot: 1 log, 2 response, 3 script, 4 status,
	 * 5 recovery, 6 certificate, 7 history, 8 working directory. Slot 8 accepts only directories,
	 * the others files or directories. On approval the absolute path goes into that slot's field
	 * and into ht; cancelling or selecting nothing changes nothing.
	 */
	private void browseDisplay(int buttonNo){
        fileChooser = new JFileChooser(new File(current));
		if(buttonNo == 8) {
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		else {
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		}
        fileChooser.setMultiSelectionEnabled(false);
        // showOpenDialog blocks until the dialog closes and returns APPROVE_OPTION only when the
        // user approves.
        int i = fileChooser.showOpenDialog(this);
        File path = fileChooser.getSelectedFile();
        if(path != null && i == JFileChooser.APPROVE_OPTION){
            if(buttonNo == 1) {
                fileChooser.setDialogTitle(I18NTemplate.getString("logpathtitle"));
                logPathTextField.setText(path.getAbsolutePath());
                // These ht keys match the ones actionPerformed writes, and at save time they are
                // replaced by the field text, so a path edited by hand after browsing still wins.
                ht.put("logpath", path.getAbsolutePath());
            }else if(buttonNo == 2){
                fileChooser.setDialogTitle(I18NTemplate.getString("responsepathtitle"));
                resPathTextField.setText(path.getAbsolutePath());
                ht.put("respath", path.getAbsolutePath());
            } else if(buttonNo == 3){
                fileChooser.setDialogTitle(I18NTemplate.getString("scriptpathtitle"));
                scriptPathTextField.setText(path.getAbsolutePath());
                ht.put("scriptpath", path.getAbsolutePath());
            }else if(buttonNo == 4){
                fileChooser.setDialogTitle(I18NTemplate.getString("statuspathtitle"));
                statusPathTextField.setText(path.getAbsolutePath());
                ht.put("statuspath", path.getAbsolutePath());
            }else if(buttonNo == 5){
                fileChooser.setDialogTitle(I18NTemplate.getString("recoverypathtitle"));
                recPathTextField.setText(path.getAbsolutePath());
                ht.put("recoverypath", path.getAbsolutePath());
            }else if(buttonNo == 6){
                fileChooser.setDialogTitle(I18NTemplate.getString("certificatepathtitle"));
			    sslcertPathTextField.setText(path.getAbsolutePath());
                ht.put("sslcertificatepath", path.getAbsolutePath());
            }else if(buttonNo == 7){
                fileChooser.setDialogTitle(I18NTemplate.getString("historypathtitle"));
			    historyPathTextField.setText(path.getAbsolutePath());
                ht.put("historypath", path.getAbsolutePath());
            }else if(buttonNo == 8){
                fileChooser.setDialogTitle(I18NTemplate.getString("workingdirtitle"));
			    workingDirPathTextField.setText(path.getAbsolutePath());
                // A slot number outside 1 to 8 matches no branch and nothing is stored.
                ht.put("workingdir", path.getAbsolutePath());
            }
        }
    }

/**
 * Handles the three bottom buttons. For ok it checks required fields, then proxy fields, then
 * password match, then the working directory, and only then fills ht and saves; reset reloads the
 * widgets; exit asks for confirmation. The static createprofile chooses between the create and
 * edit forms of ok and reset.
 */
public void actionPerformed(ActionEvent e){
	// String.valueOf on the char arrays gives the entered text; an empty field gives an empty
	// string, which fails the required check.
	char[] pwd 				  = pwdTextField.getPassword();
	String password 	  = String.valueOf(pwd);
	char[] confpwd 			  = confPwdTextField.getPassword();
	String confpassword = String.valueOf(confpwd);
	if(e.getSource().equals(ok) && createprofile == false){
		// Required fields: user, both passwords, server, certificate, history, application id and
		// the log, response, script, status and recovery paths. File server, working directory and
		// the proxy fields are not in this list.
		if(!(userTextField.getText().equals("")) && !(password.equals("")) && !(confpassword.equals("")) && !(serverTextField.getText().equals("")) && !(sslcertPathTextField.getText().equals("")) && !(historyPathTextField.getText().equals("")) && !(appIDTextField.getText().equals("")) && !(logPathTextField.getText().equals("")) && !(resPathTextField.getText().equals("")) && !(scriptPathTextField.getText().equals("")) && !(statusPathTextField.getText().equals("")) && !(recPathTextField.getText().equals(""))){
				// With proxy On, host and port must both be filled; otherwise message32 is shown
				// and nothing is saved.
				if(proxyOnCheckbox.getState() && ((proxyServerTextField.getText().equals(""))|| (proxyPortTextField.getText().equals("")))){
						
						JOptionPane.showMessageDialog(this,I18NTemplate.getString("message32"),I18NTemplate.getString("warningtitle"),JOptionPane.WARNING_MESSAGE,imageicon);
				}else{
					
					if(password.equals(confpassword)){
						String workingDir = workingDirPathTextField.getText().trim();
                        File wd = new File(workingDir);
						// An empty working directory is accepted; a non-empty one must name an
						// existing directory, else message30 is shown, the field is cleared and
						// nothing is saved.
						if(!(workingDir.equals("")) && !wd.isDirectory()){
                            
                            JOptionPane.showMessageDialog(this,I18NTemplate.getString("message30"),I18NTemplate.getString("warningtitle"),JOptionPane.WARNING_MESSAGE,imageicon);
                            workingDirPathTextField.setText("");
                        }else{
                            
                            String pass = new String(pwd);
                            System.out.println("In view/edit profile");
						    // The Encode instance is built from the loaded profile's properties
						    // path and key file, and initProvider runs before encrypt; the
						    // returned text is what goes into ht under encryptpwd.
						    Encode encode	 = new Encode(p.getPropertiesPath(),p.getKeyFile());
						    Encode.initProvider();
						    String encryptpwd = encode.encrypt(pass);
						    // The user id is stored lowercased, so "UserA" is saved as "usera".
						    ht.put("user",userTextField.getText().toLowerCase());
						    System.out.println("**************  "+userTextField.getText());
						    ht.put("encryptpwd",encryptpwd);
						    ht.put("serv",serverTextField.getText());
						    ht.put("host",fileServerTextField.getText());
						    ht.put("proxy",proxyServerTextField.getText());
						    ht.put("proxyport",proxyPortTextField.getText());
						    ht.put("appId",appIDTextField.getText());
						    ht.put("logpath",logPathTextField.getText());
						    ht.put("respath",resPathTextField.getText());
						    ht.put("scriptpath",scriptPathTextField.getText());
						    ht.put("statuspath",statusPathTextField.getText());
						    ht.put("recoverypath",recPathTextField.getText());
						    ht.put("sslcertificatepath",sslcertPathTextField.getText());
						    ht.put("historypath",historyPathTextField.getText());
						    // getSelectedItem returns the localized entry text, which is stored
						    // unchanged.
						    ht.put("scripttype",scriptType.getSelectedItem());
						    ht.put("workingdir",workingDirPathTextField.getText());
						    // Each toggle's value in ht is the On box's state as text: On checked
						    // gives "true", Off checked gives "false".
						    dialerState = dialerOffCheckbox.getState();
						    dialerState = dialerOnCheckbox.getState();
						    dialerSetting = dialerState+"";
						    ht.put("ConnectionMode",dialerSetting);
						    verboseState = verboseOffCheckbox.getState();
						    verboseState = verboseOnCheckbox.getState();
						    verboseSetting = verboseState+"";
						    ht.put("Verbose",verboseSetting);
						    recoveryState = recOffCheckbox.getState();
						    recoveryState = recOnCheckbox.getState();
						    recoverySetting = recoveryState+"";
						    ht.put("Recovery",recoverySetting);
						    traceState = traceOffCheckbox.getState();
						    traceState = traceOnCheckbox.getState();
						    traceSetting = traceState+"";
						    ht.put("Trace",traceSetting);
						    proxyState = proxyOffCheckbox.getState();
						    proxyState = proxyOnCheckbox.getState();
						    proxySetting = proxyState+"";
						    ht.put("Proxy",proxySetting);
							// mhx.ini is read from mhxHome. defaultProp is created before the
							// stream is opened, so if the file is missing it stays empty,
							// ActiveProfile reads as null, and the prompt below is still shown.
							try{
								defaultProp = new Properties();
								defaultFis = new FileInputStream(mhxHome+File.separator+"mhx.ini");
							
								defaultProp.load(defaultFis);
							}catch(FileNotFoundException fnfe){
								System.out.println("Could not find the MHX.ini file "+fnfe);
								fnfe.printStackTrace();
							}catch(IOException ioe){
								System.out.println("Could not find the MHX.ini file "+ioe);
								ioe.printStackTrace();
							}
						    // Offers to make this profile active only when its path differs from
						    // ActiveProfile; answering Yes passes the ini path and profile path to
						    // SetActiveProfile.
						    if(!(profilename.equals(defaultProp.getProperty("ActiveProfile")))){
							    int setProfile = JOptionPane.showConfirmDialog(this,I18NTemplate.getString("message1"),I18NTemplate.getString("defaultprofiletitle"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,imageicon);
							    if(setProfile == JOptionPane.YES_OPTION){
								    new SetActiveProfile(mhxHome+File.separator+"mhx.ini",profilename);
								    System.out.println("Setting active profile in load/save section as "+profilename );
							    }
						    }
						    System.out.println("Calling SetProfile()**********");
						    // SetProfile receives ht, the path and false for edit mode, after any
						    // active-profile change has been made.
						    new SetProfile(ht,profilename,createprofile);

                            // The loaded id is compared with the lowercased entry, so a profile
                            // loaded as "UserA" and saved unchanged still takes this path as
                            // "usera".
                            if(!(org_userid.equals(ht.get("user")))){
                                System.out.println("userid changed in profile");
                                try{
                                defaultFis = new FileInputStream(mhxHome+File.separator+"mhx.ini");
                                        defaultProp = new Properties();
                                        defaultProp.load(defaultFis);
                                        System.out.println("org_userid:"+org_userid);
                                        // Moves the mapping: the value under Profile plus the old
                                        // id is copied to Profile plus the new id when it exists,
                                        // the old key is removed either way, and the file is
                                        // rewritten with the header comment CONFIGFILE.
                                        String oldattrib = defaultProp.getProperty("Profile"+org_userid);
                                        if(oldattrib!=null)
                                        defaultProp.setProperty("Profile"+ht.get("user"),oldattrib);
                                        defaultProp.remove("Profile"+org_userid);

                                        String actpro = defaultProp.getProperty("ActiveProfile");
                                        System.out.println("actpro:"+actpro);

                                        defaultFos = new FileOutputStream(mhxHome+File.separator+"mhx.ini");
                                        defaultProp.store(defaultFos,"CONFIGFILE");
                                        defaultFos.close();
                                    }catch(FileNotFoundException fnfe){
                                        System.out.println("Could not find the MHX.ini file "+fnfe);
                                        fnfe.printStackTrace();
                                    }catch(IOException ioe){
                                            System.out.println("Could not find the MHX.ini file "+ioe);
                                            ioe.printStackTrace();
                                    }
                                    }

						    pmmFile = new PMMSetupConfig();
						    // The PMM file goes into the directory holding the profile file, with
						    // the id as typed rather than lowercased and the encryptpwd value.
						    pmmFile.createPMMFile(userTextField.getText(),encryptpwd,new File(profilename).getAbsoluteFile().getParent());


                            // The frame is disposed before the success dialog, which still uses it
                            // as parent; in command mode the JVM exits once that dialog is closed.
                            dispose();
						    JOptionPane.showMessageDialog(this,I18NTemplate.getString("message29"),I18NTemplate.getString("profilesetupstatustitle"),JOptionPane.INFORMATION_MESSAGE,imageicon);
						    if(commandParameter == true){

							    System.exit(0);
						    }
                        }
					}else{
						// Mismatched passwords show message31 and both fields are emptied so they
						// must be typed again.
						JOptionPane.showMessageDialog(this,I18NTemplate.getString("message31"),I18NTemplate.getString("warningtitle"),JOptionPane.WARNING_MESSAGE,imageicon);
						pwdTextField.setText("");
						confPwdTextField.setText("");
					}
				}
			}else{
				JOptionPane.showMessageDialog(this,I18NTemplate.getString("message2"),I18NTemplate.getString("warningtitle"),JOptionPane.WARNING_MESSAGE,imageicon);
			}
	}

	// Create branch: same checks as edit mode, but encryption uses mhxgui.pro and key.txt under
	// mhxHome because there is no loaded profile to supply them.
	if(e.getSource().equals(ok) && createprofile == true){
		if(!(userTextField.getText().equals("")) && !(password.equals("")) && !(confpassword.equals("")) && !(serverTextField.getText().equals("")) && !(sslcertPathTextField.getText().equals("")) && !(historyPathTextField.getText().equals("")) && !(appIDTextField.getText().equals("")) && !(logPathTextField.getText().equals("")) && !(resPathTextField.getText().equals("")) && !(scriptPathTextField.getText().equals("")) && !(statusPathTextField.getText().equals("")) && !(recPathTextField.getText().equals(""))){
			if(proxyOnCheckbox.getState() && ((proxyServerTextField.getText().equals(""))|| (proxyPortTextField.getText().equals("")))){
					JOptionPane.showMessageDialog(this,I18NTemplate.getString("message32"),I18NTemplate.getString("warningtitle"),JOptionPane.WARNING_MESSAGE,imageicon);
			}else{
				if(password.equals(confpassword)){
					String workingDir = workingDirPathTextField.getText().trim();
                    File wd = new File(workingDir);
                    if(!(workingDir.equals("")) && !wd.isDirectory()){
                        
                        JOptionPane.showMessageDialog(this,I18NTemplate.getString("message30"),I18NTemplate.getString("warningtitle"),JOptionPane.WARNING_MESSAGE,imageicon);
                        workingDirPathTextField.setText("");
                    }else{
                        
                        String pass = new String(pwd);
                        System.out.println("SetupConfig:mhxHome:"+mhxHome);
					    System.out.println("In create profile");

					    Encode encode	 = new Encode(mhxHome+File.separator+"mhxgui.pro",mhxHome+File.separator+"key.txt");
					    Encode.initProvider();
					    String encryptpwd = encode.encrypt(pass);
					    ht.put("user",userTextField.getText().toLowerCase());
					    ht.put("encryptpwd",encryptpwd);
					    ht.put("serv",serverTextField.getText());
					    ht.put("host",fileServerTextField.getText());
					    ht.put("proxy",proxyServerTextField.getText());
					    ht.put("proxyport",proxyPortTextField.getText());
					    ht.put("appId",appIDTextField.getText());
					    ht.put("logpath",logPathTextField.getText());
					    ht.put("respath",resPathTextField.getText());
					    ht.put("scriptpath",scriptPathTextField.getText());
					    ht.put("statuspath",statusPathTextField.getText());
					    ht.put("recoverypath",recPathTextField.getText());
					    ht.put("sslcertificatepath",sslcertPathTextField.getText());
					    ht.put("historypath",historyPathTextField.getText());
					    ht.put("scripttype",scriptType.getSelectedItem());
					    ht.put("workingdir",workingDirPathTextField.getText());
					    // Create mode also passes HostPort, TransportDriver, KeyFile and
					    // SecuredURL unchanged from the defaults map.
					    ht.put("HostPort",createProfile.get("HostPort"));
					    ht.put("TransportDriver",createProfile.get("TransportDriver"));
					    ht.put("KeyFile",createProfile.get("KeyFile"));
					    ht.put("SecuredURL",createProfile.get("SecuredURL"));
					    dialerState = dialerOffCheckbox.getState();
					    dialerState = dialerOnCheckbox.getState();
					    dialerSetting = dialerState+"";
					    ht.put("ConnectionMode",dialerSetting);
					    verboseState = verboseOffCheckbox.getState();
					    verboseState = verboseOnCheckbox.getState();
					    verboseSetting = verboseState+"";
					    ht.put("Verbose",verboseSetting);
					    recoveryState = recOffCheckbox.getState();
					    recoveryState = recOnCheckbox.getState();
					    recoverySetting = recoveryState+"";
					    ht.put("Recovery",recoverySetting);
					    traceState = traceOffCheckbox.getState();
					    traceState = traceOnCheckbox.getState();
					    traceSetting = traceState+"";
					    ht.put("Trace",traceSetting);
					    proxyState = proxyOffCheckbox.getState();
					    proxyState = proxyOnCheckbox.getState();
					    proxySetting = proxyState+"";
					    ht.put("Proxy",proxySetting);
					    System.out.println("Calling SetProfile()**********");

					    // Command mode with a known path registers the profile at profilename
					    // directly; otherwise the user first chooses where to save it.
					    if(commandParameter == true && (profilename != null)){
	
						    try{
							    defaultFis = new FileInputStream(mhxHome+File.separator+"mhx.ini");
							    defaultProp = new Properties();
							
								defaultProp.load(defaultFis);
								// mhx.ini maps Profile plus the lowercased user id to a profile
								// path. A new id is written at once; an existing one is replaced
								// only after Yes to message3, and No leaves the old path in place.
								String attribute =  defaultProp.getProperty("Profile"+(userTextField.getText().toLowerCase()));	
							    if(attribute == null){
							    defaultProp.setProperty("Profile"+(userTextField.getText().toLowerCase()),profilename);
							    defaultFos = new FileOutputStream(mhxHome+File.separator+"mhx.ini");
								defaultProp.store(defaultFos,"CONFIGFILE");
							    }else{
								    int replaceOption = 	JOptionPane.showConfirmDialog(this,I18NTemplate.getString("message3"),I18NTemplate.getString("profilematchtitle"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,imageicon);
								    if(replaceOption == JOptionPane.YES_OPTION){
									    defaultProp.setProperty("Profile"+(userTextField.getText().toLowerCase()),profilename);
									    defaultFos = new FileOutputStream(mhxHome+File.separator+"mhx.ini");
									    defaultProp.store(defaultFos,"CONFIGFILE");
								    }
							    }
							if(defaultFos!=null)
							defaultFos.close();
						    }
						    catch(FileNotFoundException fnfe){
							    System.out.println("Could not find the MHX.ini file "+fnfe);
							    fnfe.printStackTrace();
						    }
						    catch(IOException ioe){
							    System.out.println("Could not find the MHX.ini file "+ioe);
							    ioe.printStackTrace();
						    }
						// The active-profile question is asked whatever happened to the ini entry
						// above, since ini errors are only printed.
						int setProfile = JOptionPane.showConfirmDialog(this,I18NTemplate.getString("message1"),I18NTemplate.getString("defaultprofiletitle"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,imageicon);
						if(setProfile == JOptionPane.YES_OPTION){
							new SetActiveProfile(mhxHome+File.separator+"mhx.ini",profilename);
						}
						System.out.println("Profile name in SetupConfig is "+profilename);					    
						// SetProfile runs with createprofile true, then the PMM file is written
						// beside the new profile.
						new SetProfile(ht,profilename,createprofile);
                        pmmFile = new PMMSetupConfig();
                        pmmFile.createPMMFile(userTextField.getText(),encryptpwd,new File(profilename).getAbsoluteFile().getParent());
	
						if(commandParameter != true){	
						    System.out.println("Opening UserInterface");
							UserInterfaceModule user = new UserInterfaceModule();
							user.enableMenu(profilename);
							dispose();
							JOptionPane.showMessageDialog(this,I18NTemplate.getString("message33"),I18NTemplate.getString("profilesetupstatustitle"),JOptionPane.INFORMATION_MESSAGE,imageicon);
					    }else{
							// Command mode ends with the JVM exiting after the success dialog is
							// closed.
							dispose();
						    JOptionPane.showMessageDialog(this,I18NTemplate.getString("message33"),I18NTemplate.getString("profilesetupstatustitle"),JOptionPane.INFORMATION_MESSAGE,imageicon);
							System.exit(0);
						}
					}else{
						// Save dialog rooted at user.dir that offers only the SelectExtension
						// filter; cancelling leaves this window open with nothing written.
						fileSaver = new JFileChooser(new File(current));
                        fileSaver.addChoosableFileFilter(new SelectExtension());
						fileSaver.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
						fileSaver.setMultiSelectionEnabled(false);
                        fileSaver.setAcceptAllFileFilterUsed(false);
						int i = fileSaver.showSaveDialog(this);
						File check = fileSaver.getSelectedFile();
						 if(check != null && i == JFileChooser.APPROVE_OPTION){
							System.out.println("Entered into the loop");
									
							// Forces a .pro extension: "site" becomes "site.pro", "site.PRO" is
							// kept because the match ignores case, and "site.txt" becomes
							// "site.txt.pro".
							String filename = check.getName();
							int dotIndex = filename.lastIndexOf(".");
							if(dotIndex == -1){
								profilename = check.getAbsolutePath()+".pro";
							    System.out.println("In the first if block profilename : "+profilename);
							}else{
								String ext = filename.substring(dotIndex + 1).trim();
								if(ext.equalsIgnoreCase("pro")){
									profilename = check.getAbsolutePath();
							        System.out.println("In the second if block profilename : "+profilename);
								}else{
									profilename = check.getAbsolutePath()+".pro";
							        System.out.println("In the second else block profilename : "+profilename);
								}
							}
							// Same registration rule as the command-mode path, using the chosen
							// file path as the value.
							try{
							    defaultFis = new FileInputStream(mhxHome+File.separator+"mhx.ini");
							    defaultProp = new Properties();
							
							    defaultProp.load(defaultFis);
							    String attribute =  defaultProp.getProperty("Profile"+(userTextField.getText().toLowerCase()));	
							    if(attribute == null){
							    defaultProp.setProperty("Profile"+(userTextField.getText().toLowerCase()),profilename);
							    defaultFos = new FileOutputStream(mhxHome+File.separator+"mhx.ini");
							    defaultProp.store(defaultFos,"CONFIGFILE");
							    }
							    else{
								    int replaceOption = 	JOptionPane.showConfirmDialog(this,I18NTemplate.getString("message3"),I18NTemplate.getString("profilematchtitle"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,imageicon);
								    if(replaceOption == JOptionPane.YES_OPTION){
								    defaultProp.setProperty("Profile"+(userTextField.getText().toLowerCase()),profilename);
								    defaultFos = new FileOutputStream(mhxHome+File.separator+"mhx.ini");
								    defaultProp.store(defaultFos,"CONFIGFILE");
								    }
							    }
								if(defaultFos!=null)
								defaultFos.close();
							 }
							catch(FileNotFoundException fnfe){
								System.out.println("Could not find the MHX.ini file "+fnfe);
								fnfe.printStackTrace();
							}
							catch(IOException ioe){
							    System.out.println("Could not find the MHX.ini file "+ioe);
							    ioe.printStackTrace();
							}
							// Same active-profile question as in command mode, now for the chosen
							// path.
							int setProfile = JOptionPane.showConfirmDialog(this,I18NTemplate.getString("message1"),I18NTemplate.getString("defaultprofiletitle"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,imageicon);
							if(setProfile == JOptionPane.YES_OPTION){
							new SetActiveProfile(mhxHome+File.separator+"mhx.ini",profilename);
							}
							System.out.println("Profile name in SetupConfig is "+profilename);
							new SetProfile(ht,profilename,createprofile);
							pmmFile = new PMMSetupConfig();
							// Here the PMM file gets the lowercased id, unlike the command-mode
							// path, which passes the id as typed.
							pmmFile.createPMMFile(userTextField.getText().toLowerCase(),encryptpwd,new File(profilename).getAbsoluteFile().getParent());
							// Outside command mode the main interface is opened with the new
							// profile before this frame closes.
							UserInterfaceModule user = new UserInterfaceModule();
							user.enableMenu(profilename);
							dispose();
							JOptionPane.showMessageDialog(this,I18NTemplate.getString("message33"),I18NTemplate.getString("profilesetupstatustitle"),JOptionPane.INFORMATION_MESSAGE,imageicon);
						}
					 }
					}
                    }else{
					// Mismatched passwords in create mode: message31, and both fields are emptied.
					JOptionPane.showMessageDialog(this,I18NTemplate.getString("message31"),I18NTemplate.getString("warningtitle"),JOptionPane.WARNING_MESSAGE,imageicon);
					pwdTextField.setText("");
					confPwdTextField.setText("");
				}
			}
		}else{
			// Any required field empty shows message2 and leaves every entered value in place.
			JOptionPane.showMessageDialog(this,I18NTemplate.getString("message2"),I18NTemplate.getString("warningtitle"),JOptionPane.WARNING_MESSAGE,imageicon);
		}
	}

	// Edit-mode reset reloads every widget from p as loaded when the window opened; ht is not
	// cleared, but save overwrites its main keys from the widgets anyway.
	if(e.getSource().equals(reset) && createprofile == false){
		userTextField.setText(p.getUserId());
		pwdTextField.setText(p.getPassword());
		confPwdTextField.setText(p.getPassword());
		serverTextField.setText(p.getServerIP());
		fileServerTextField.setText(p.getHostIP());
		// The proxy fields are set here and set again in the proxy branch below, which blanks them
		// and makes them read-only when proxy is off.
		proxyServerTextField.setText(p.getProxyHost());
		proxyPortTextField.setText(p.getProxyPort());
		appIDTextField.setText(p.getAppId());
		logPathTextField.setText(p.getLogPathGui());
		resPathTextField.setText(p.getResponsePathGui());
		scriptPathTextField.setText(p.getInputScriptPathGui());
		statusPathTextField.setText(p.getStatusPathGui());
		recPathTextField.setText(p.getRecoveryFileGui());
		sslcertPathTextField.setText(p.getTrustStorePathGui());
		historyPathTextField.setText(p.getHistoryPathGui());
		workingDirPathTextField.setText(p.getWorkingDir());
		scriptType.setSelectedItem(p.getScriptType());
		if(p.getAutoConnect()) {
			dialerOnCheckbox.setState(true);
			dialerOffCheckbox.setState(false);
		}else {
			dialerOnCheckbox.setState(false);
			dialerOffCheckbox.setState(true);
		}
		if(p.getVerbose()) {
			verboseOnCheckbox.setState(true);
			verboseOffCheckbox.setState(false);
		}else {
			verboseOnCheckbox.setState(false);
			verboseOffCheckbox.setState(true);
		}
		if(p.getRecovery()) {
			recOnCheckbox.setState(true);
			recOffCheckbox.setState(false);
		}else {
			recOnCheckbox.setState(false);
			recOffCheckbox.setState(true);
		}
		if(p.getTrace()) {
			traceOnCheckbox.setState(true);
			traceOffCheckbox.setState(false);
		}else {
			traceOnCheckbox.setState(false);
			traceOffCheckbox.setState(true);
		}
		if(p.getProxySetting()) {
			proxyOnCheckbox.setState(true);
			proxyOffCheckbox.setState(false);
			proxyServerTextField.setEditable(true);
			proxyPortTextField.setEditable(true);
			proxyServerTextField.setText(p.getProxyHost());
			proxyPortTextField.setText(p.getProxyPort());
		}else {
			proxyOnCheckbox.setState(false);
			proxyOffCheckbox.setState(true);
			proxyServerTextField.setEditable(false);
			proxyPortTextField.setEditable(false);
			proxyServerTextField.setText("");
			proxyPortTextField.setText("");
		}
		System.out.println("Reset the values to loaded profile");
	}

	// Create-mode reset blanks the user id and both passwords and reloads everything else from the
	// defaults map, with the same script type fallback and Boolean parsing as the constructor.
	if(e.getSource().equals(reset) && createprofile == true){
		userTextField.setText("");
		pwdTextField.setText("");
		confPwdTextField.setText("");
		serverTextField.setText((String) createProfile.get("ServerIP"));
		fileServerTextField.setText((String) createProfile.get("HostIP"));
		appIDTextField.setText((String) createProfile.get("AppId"));
		logPathTextField.setText((String) createProfile.get("LogPath"));
		resPathTextField.setText((String) createProfile.get("ResponsePath"));
		scriptPathTextField.setText((String) createProfile.get("InputScriptPath"));
		statusPathTextField.setText((String) createProfile.get("StatusPath"));
		recPathTextField.setText((String) createProfile.get("RecoveryFile"));
		sslcertPathTextField.setText((String) createProfile.get("trustStorePath"));
		historyPathTextField.setText((String) createProfile.get("HistoryPath"));
		workingDirPathTextField.setText((String) createProfile.get("WorkingDir"));
		String stype = (String) createProfile.get("ScriptType");
		if(!(stype.equals(I18NTemplate.getString("mhaccess"))) && !(stype.equals(I18NTemplate.getString("ediaccessdos"))) && !(stype.equals(I18NTemplate.getString("ediaccesswin"))) && !(stype.equals(I18NTemplate.getString("ediaccessunix")))){
				scriptType.setSelectedItem(I18NTemplate.getString("mhaccess"));
		}else{
			scriptType.setSelectedItem(stype);
		}
		if(new Boolean((String)createProfile.get("AutoConnect")).booleanValue()) {
			dialerOnCheckbox.setState(true);
			dialerOffCheckbox.setState(false);
		}else {
			dialerOnCheckbox.setState(false);
			dialerOffCheckbox.setState(true);
		}
		if(new Boolean((String)createProfile.get("Verbose")).booleanValue()) {
			verboseOnCheckbox.setState(true);
			verboseOffCheckbox.setState(false);
		}else {
			verboseOnCheckbox.setState(false);
			verboseOffCheckbox.setState(true);
		}
		if(new Boolean((String)createProfile.get("Recovery")).booleanValue()) {
			recOnCheckbox.setState(true);
			recOffCheckbox.setState(false);
		}else {
			recOnCheckbox.setState(false);
			recOffCheckbox.setState(true);
		}
		if(new Boolean((String)createProfile.get("Trace")).booleanValue()) {
			traceOnCheckbox.setState(true);
			traceOffCheckbox.setState(false);
		}else {
			traceOnCheckbox.setState(false);
			traceOffCheckbox.setState(true);
		}
			if(new Boolean((String)createProfile.get("ProxyConnect")).booleanValue()) {
			proxyOnCheckbox.setState(true);
			proxyOffCheckbox.setState(false);
			proxyServerTextField.setEditable(true);
			proxyPortTextField.setEditable(true);
			proxyServerTextField.setText((String) createProfile.get("proxyHost"));
			proxyPortTextField.setText((String) createProfile.get("proxyPort"));
		}else {
			proxyOnCheckbox.setState(false);
			proxyOffCheckbox.setState(true);
			proxyServerTextField.setEditable(false);
			proxyPortTextField.setEditable(false);
			proxyServerTextField.setText("");
			proxyPortTextField.setText("");
		}
		System.out.println("Reset the values to default profile");
	}
	// Outside command mode Yes to message4 only closes this window; in command mode Yes to
	// message5 ends the JVM. No leaves everything open in both cases.
	if(e.getSource().equals(exit)){
		if(commandParameter != true){
				int option = JOptionPane.showConfirmDialog(this, I18NTemplate.getString("message4"),I18NTemplate.getString("exitsetuptitle"), JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,imageicon);
				if (option == JOptionPane.YES_OPTION)
					this.dispose();
		}else{
				int option = JOptionPane.showConfirmDialog(this, I18NTemplate.getString("message5"),I18NTemplate.getString("exitconfirmtitle"), JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,imageicon);
				if (option == JOptionPane.YES_OPTION){
					System.exit(0);
				}
		}
	}
} /*actionPerformed()*/


/**
 * Prints a greeting and returns without opening a window.
 */
public static void main(String args[]){
	System.out.println("Hello World!");
}

  /**
   * Mouse listener for the On/Off boxes; it writes the clicked box's state into the outer
   * instance's state fields and ht, and for the proxy pair also switches the proxy fields.
   */
  class OnOffListener extends MouseAdapter implements ActionListener{
	private JLabel 		serverProxy,
						port;
	private JTextField	enterServer,
						enterPort;
	private Container	con2;
	private ImageIcon	imageicon;
	private JFrame		f;

	public void mouseClicked(MouseEvent me){

		// For the dialer, verbose, recovery and trace pairs the stored value is the clicked box's
		// own state, whichever box it is; at save, actionPerformed replaces these keys with the On
		// box's state.
		if(me.getSource().equals(dialerOnCheckbox)){
			dialerState 	= dialerOnCheckbox.getState();
			dialerSetting 	= dialerState+"";
			ht.put("ConnectionMode",dialerSetting);
		}

		if(me.getSource().equals(dialerOffCheckbox)){
			dialerState 	= dialerOffCheckbox.getState();
			dialerSetting 	= dialerState+"";
			ht.put("ConnectionMode",dialerSetting);
		}

		if(me.getSource().equals(verboseOnCheckbox)){
			verboseState 	= verboseOnCheckbox.getState();
			verboseSetting 	= verboseState+"";
			ht.put("Verbose",verboseSetting);
		}

		if(me.getSource().equals(verboseOffCheckbox)){
			verboseState = verboseOffCheckbox.getState();
			verboseSetting  = verboseState+"";
			ht.put("Verbose",verboseSetting);
		}

		if(me.getSource().equals(recOnCheckbox)){
			recoveryState = recOnCheckbox.getState();
			recoverySetting 	= recoveryState+"";
			ht.put("Recovery",recoverySetting);
		}

		if(me.getSource().equals(recOffCheckbox)){
			recoveryState = recOffCheckbox.getState();
			recoverySetting 	= recoveryState+"";
			ht.put("Recovery",recoverySetting);
		}

		if(me.getSource().equals(traceOnCheckbox)){
			traceState = traceOnCheckbox.getState();
			traceSetting = traceState+"";
			ht.put("Trace",traceSetting);
		}

		if(me.getSource().equals(traceOffCheckbox)){
			traceState = traceOffCheckbox.getState();
			traceSetting = traceState+"";
			ht.put("Trace",traceSetting);
		}

		// Proxy On makes host and port editable; apart from reset, this is the only place their
		// editing is switched on after construction.
		if(me.getSource().equals(proxyOnCheckbox)){
			proxySetting = "true";
			proxyServerTextField.setEditable(true);
            proxyPortTextField.setEditable(true);
            ht.put("Proxy",proxySetting);
		}

		// Proxy Off empties and locks both fields and puts empty proxyhost and proxyport entries
		// into ht; at save the proxy and proxyport keys come from the now empty fields.
		if(me.getSource().equals(proxyOffCheckbox)){
			proxySetting = "false";
			proxyServerTextField.setEditable(false);
            proxyPortTextField.setEditable(false);
			proxyServerTextField.setText("");
			proxyPortTextField.setText("");
			ht.put("Proxy",proxySetting);
			ht.put("proxyhost","");
			ht.put("proxyport","");

		}
	}

	 /**
	  * Reacts only to the outer okButton and cancelButton fields: ok just prints a line, cancel
	  * disposes the frame held in f.
	  */
	 public void actionPerformed(ActionEvent event){
	 	System.out.println("*** Starting MHXLoginVariant: actionPerformed() ***");
	 	if (event.getSource().equals(okButton)) {
	 		System.out.println("okButton selected!!");
	 	}
	 	if (event.getSource().equals(cancelButton)) {
	 	    System.out.println("cancelButton selected!!");
	 	    f.dispose();
	 	}
	 }

  } // class OnOffListener

/**
 * Copies src to des in 256-byte chunks and returns true; a FileNotFoundException or IOException
 * prints its message and returns false. Example: a 600-byte file is written as 256, 256 and 88
 * bytes before read returns -1. FileOutputStream truncates an existing des, so its old content is
 * replaced.
 */
private boolean copyFile(String src,String des){
	int count = 0;
	byte[] buffer = new byte[256];
	try{
		FileInputStream cfis = new FileInputStream(src);
		FileOutputStream cfos = new FileOutputStream(des);
		while((count = cfis.read(buffer)) != -1)
		{
			cfos.write(buffer, 0, count);
		}
		cfis.close();
		cfos.close();
		return true;
	}catch(FileNotFoundException e){
		System.out.println("Error:"+e.getMessage());
		return false;
	}catch(IOException e){
		System.out.println("Error:"+e.getMessage());
		return false;
	}
}
} //class
