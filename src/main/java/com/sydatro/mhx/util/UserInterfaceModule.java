/*
 * Builds and drives the single main window of the GUI. The constructor creates one static JFrame
 * with four menus, and every item is routed to actionPerformed, which opens the matching screen
 * with the loaded profile. The loaded profile lives in the static profilename. The static
 * profileItems list gathers the items that need a profile, so setMenus, disableMenu, enableMenu
 * and loadProfile keep those items and the status label in step with it, and other screens can
 * call the static ones without an instance. Connection tests and script runs call MHAccess on a
 * SwingWorker thread and report back with dialogs on the event thread. main either opens the
 * window or starts the command-line profile set-up.
 */
package com.sydatro.mhx.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

/**
 * The main window of the MHAccess GUI ("Main Interface" in HelpGUI).
 * Its menus open every screen with the loaded profile.
 * There is only one main window: a second instance reuses it.
 */
public class UserInterfaceModule implements ActionListener
{
	/** path of the loaded profile, null when none is loaded */
	public static String profilename = null;

	/**
	 * Static, so a second constructor call finds the window already built and returns at once; it
	 * is also the parent of every dialog shown here.
	 */
	private static JFrame frame = null;
	private static JLabel profileLabel = null;
	/**
	 * Filled by item() with each item created with needsProfile true; setMenus enables or greys
	 * them as a group.
	 */
	private static Vector profileItems = new Vector();
	private static ImageIcon imageicon;
	private static String mhxHome;

	private JMenuItem createItem, selectItem, editItem, deleteItem, activeItem, exitItem;
	private JMenuItem sendItem, receiveItem, listItem, deleteReqItem, openItem, runItem, viewScriptItem, viewResponseItem;
	private JMenuItem commsItem, testItem, passwordItem, helpItem;

	/** Opens the main window, unless it is already open. */
	public UserInterfaceModule()
	{
		// Later instances return here with every menu field null, so only the first instance is
		// registered as the listener of the menu items.
		if (frame != null)
			return;
		System.out.println("UserInterfaceModule: opening the main window");
		ResourceBundle rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
		// Mhx_home from the mhx resource bundle is the folder whose mhx.ini the active-profile
		// item writes.
		mhxHome = rb.getString("Mhx_home");
		imageicon = new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));

		frame = new JFrame(I18NTemplate.getString("maintitle") + " " + Version.getVersionNo());
		frame.setIconImage(imageicon.getImage());

		JMenuBar menuBar = new JMenuBar();
		JMenu profileMenu = menu(menuBar, "profilemenu");
		// The third argument of item() marks items that only work with a loaded profile; create,
		// select, delete, exit, comms and help stay usable without one.
		createItem = item(profileMenu, "createprofilemenu", false);
		selectItem = item(profileMenu, "selectprofilemenu", false);
		editItem = item(profileMenu, "editprofilemenu", true);
		deleteItem = item(profileMenu, "deleteprofilemenu", false);
		activeItem = item(profileMenu, "activeprofilemenu", true);
		profileMenu.addSeparator();
		exitItem = item(profileMenu, "exitmenu", false);

		JMenu requestMenu = menu(menuBar, "requestmenu");
		sendItem = item(requestMenu, "sendmenu", true);
		receiveItem = item(requestMenu, "receivemenu", true);
		listItem = item(requestMenu, "listmenu", true);
		deleteReqItem = item(requestMenu, "deletemenu", true);
		requestMenu.addSeparator();
		openItem = item(requestMenu, "openscriptmenu", true);
		runItem = item(requestMenu, "runscriptmenu", true);
		requestMenu.addSeparator();
		viewScriptItem = item(requestMenu, "viewscriptmenu", true);
		viewResponseItem = item(requestMenu, "viewresponsemenu", true);

		JMenu connMenu = menu(menuBar, "connectionmenu");
		commsItem = item(connMenu, "commsmenu", false);
		testItem = item(connMenu, "testconnmenu", true);
		passwordItem = item(connMenu, "changepwdmenu", true);

		JMenu helpMenu = menu(menuBar, "helpmenu");
		helpItem = item(helpMenu, "helpcontentsmenu", false);
		frame.setJMenuBar(menuBar);

		Container con = frame.getContentPane();
		Image image = Toolkit.getDefaultToolkit().getImage(MhxHome.getImageResource("mhub-logo.gif"));
		SideImagePanel imagePanel = new SideImagePanel(image);
		imagePanel.setPreferredSize(new Dimension(364, 319));
		profileLabel = new JLabel();
		// Components are named by their keys so they can be looked up by name, as GuiJobsTest does
		// with the menu items.
		profileLabel.setName("profileLabel");
		profileLabel.setBorder(new EmptyBorder(4, 8, 4, 8));
		con.setBackground(Color.white);
		con.add(imagePanel, BorderLayout.CENTER);
		con.add(profileLabel, BorderLayout.SOUTH);

		// A profile loaded before the window was built (profilename is static) enables the menus
		// and label at once; otherwise they start greyed with the no-profile text.
		if (profilename != null)
			setMenus(true);
		else
			disableMenu();
		WindowMonitor.addWindow(frame);
		frame.pack();
		frame.setLocation(100, 80);
		frame.setVisible(true);
	}

	private JMenu menu(JMenuBar menuBar, String key)
	{
		JMenu m = new JMenu(I18NTemplate.getString(key));
		m.setName(key);
		menuBar.add(m);
		return m;
	}

	/**
	 * The key is both the I18N lookup for the label and the component name.
	 */
	private JMenuItem item(JMenu m, String key, boolean needsProfile)
	{
		JMenuItem mi = new JMenuItem(I18NTemplate.getString(key));
		mi.setName(key);
		mi.addActionListener(this);
		m.add(mi);
		if (needsProfile)
			profileItems.add(mi);
		return mi;
	}

	private static void setMenus(boolean enable)
	{
		for (int i = 0; i < profileItems.size(); i++)
			((JMenuItem) profileItems.get(i)).setEnabled(enable);
		// The label is null until the window is built; profileItems is also empty then, so an
		// earlier call changes nothing.
		if (profileLabel != null)
			profileLabel.setText(enable ? I18NTemplate.getString("loadedprofile") + " " + profilename
					: I18NTemplate.getString("noprofileloaded"));
	}

	/** Greys every menu item that needs a loaded profile. */
	public static void disableMenu()
	{
		System.out.println("UserInterfaceModule: disableMenu()");
		setMenus(false);
	}

	/** Makes the given profile the loaded one and enables the menus that need it. */
	public void enableMenu(String profilename)
	{
		System.out.println("UserInterfaceModule: enableMenu(" + profilename + ")");
		// Writes the same static field as loadProfile, although this is an instance method.
		UserInterfaceModule.profilename = profilename;
		setMenus(true);
	}

	/** Loads the profile selected in SelectUser. */
	public static void loadProfile(String path)
	{
		System.out.println("UserInterfaceModule: loading profile " + path);
		profilename = path;
		setMenus(true);
	}

	/** @return true if the profile at profilePath holds the user id userid. */
	public static boolean checkUser(String userid, String profilePath)
	{
		// A file that cannot be read, or one with no UserID key, gives false. Otherwise both ids
		// are trimmed and compared ignoring case, so a stored " UserA " matches "usera".
		Properties prop = new Properties();
		try (FileInputStream fis = new FileInputStream(profilePath))
		{
			prop.load(fis);
		}
		catch (IOException ioe)
		{
			System.out.println("UserInterfaceModule: checkUser: " + ioe);
			return false;
		}
		String user = prop.getProperty("UserID");
		System.out.println("UserInterfaceModule: checkUser: " + userid + " profile user: " + user);
		return user != null && user.trim().equalsIgnoreCase(userid.trim());
	}

	/** Logs in with the loaded profile: TestConnectionUI meanwhile, TestFailedUI on failure. */
	public void checkConnection()
	{
		System.out.println("UserInterfaceModule: checkConnection() " + profilename);
		// Copied into a final local so the worker uses the profile that was loaded at click time,
		// even if another is loaded while it runs.
		final String path = profilename;
		// The progress window opens before the worker starts and is closed in finished().
		new TestConnectionUI();
		SwingWorker worker = new SwingWorker()
		{
			String err = null;

			public Object construct()
			{
				MHAccess mhx = new MHAccess();
				// err stays null on success; a failed initUser records getLastError. endSession
				// runs in both cases.
				if (!mhx.initUser(path))
					err = mhx.getLastError();
				mhx.endSession();
				return err;
			}

			// Runs on the event thread after construct(), so it may build dialogs and close the
			// progress window.
			public void finished()
			{
				TestConnectionUI.close();
				if (err == null)
				{
					JOptionPane.showMessageDialog(frame, I18NTemplate.getString("connsuccessmsg"),
							I18NTemplate.getString("connstatustitle"), JOptionPane.INFORMATION_MESSAGE, imageicon);
				}
				else
				{
					// Exceptions from TestFailedUI are printed, so none escapes the event-thread
					// callback.
					try
					{
						new TestFailedUI(err);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		worker.start();
	}

	/** Runs the input script of the loaded profile through MHAccess, then shows the response. */
	private void runScript()
	{
		final String path = profilename;
		// Reading the profile up front also validates it; null means getProfile has already warned
		// the user.
		Profile p = getProfile();
		if (p == null)
			return;
		// a failed run leaves its lock file until exit (deleteOnExit); one that was there before is another run's
		final boolean locked = new File(p.getWorkingDir() + File.separator + p.getUserId() + ".lock").exists();
		SwingWorker worker = new SwingWorker()
		{
			boolean result;
			String err;

			public Object construct()
			{
				MHAccess mhx = new MHAccess();
				mhx.resetErr();
				// Same arguments as a command-line run with -p and the profile path.
				result = mhx.process(new String[] {"-p", path});
				err = mhx.getLastError();
				// The session is ended with a text that names success or failure before the lock
				// file is handled.
				mhx.endSession(result ? "Successful execution of script" : "Failed in execution of script");
				// For example, if usera.lock did not exist before the run, the run's own lock is
				// deleted here; if it did exist, it is left in place.
				if (!locked)
					mhx.deleteLockFile();
				System.out.println("UserInterfaceModule: script run result " + result);
				return null;
			}

			public void finished()
			{
				if (result)
					JOptionPane.showMessageDialog(frame, I18NTemplate.getString("runsuccessmsg"),
							I18NTemplate.getString("runstatustitle"), JOptionPane.INFORMATION_MESSAGE, imageicon);
				else
					JOptionPane.showMessageDialog(frame, I18NTemplate.getString("runfailmsg") + "\n" + err,
							I18NTemplate.getString("runstatustitle"), JOptionPane.WARNING_MESSAGE, imageicon);
				// The profile is read again on the event thread, and the response is shown whether
				// the run succeeded or not.
				Profile p = getProfile();
				if (p != null)
					new ViewOutputScript(p);
			}
		};
		worker.start();
	}

	/** @return the loaded profile, read afresh; null (after a warning) if it cannot be read */
	private static Profile getProfile()
	{
		try
		{
			// Each call builds a new Profile from the file, so changes saved by other screens are
			// seen. A MhxException becomes a warning dialog and a null result.
			return new Profile(profilename);
		}
		catch (MhxException e)
		{
			System.out.println("UserInterfaceModule: " + e);
			JOptionPane.showMessageDialog(frame, e.getMessage(), I18NTemplate.getString("warningtitle"),
					JOptionPane.WARNING_MESSAGE, imageicon);
			return null;
		}
	}

	/** Opens the request screen of the command in the input script. */
	private void openScript(Profile p)
	{
		// A missing Command becomes "", which falls through to the message20 warning; the script's
		// properties are passed to the request screen it opens.
		Properties script = MHAccessScriptHelper.readMHAccessCommandScript(p.getInputScriptPath());
		String command = script.getProperty("Command", "");
		System.out.println("UserInterfaceModule: input script command " + command);
		if (command.equals("Submit"))
			new SendRequest(p, script, true);
		else if (command.equals("Retrieve"))
			new ReceiveRequest(p, script, true);
		else if (command.equals("List"))
			new ListRequest(p, script, true);
		else if (command.equals("Delete"))
			new DeleteRequest(p, script, true);
		else
			JOptionPane.showMessageDialog(frame, I18NTemplate.getString("message20"),
					I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
	}

	/**
	 * Dispatches on the identity of the source item. Items that need no profile are handled first;
	 * all others read the profile and stop if it cannot be read.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		Object src = ae.getSource();
		System.out.println("UserInterfaceModule: " + ae.getActionCommand());
		if (src == createItem)
		{
			// A new profile map from CreateProfile goes to SetupConfig with false and two nulls,
			// unlike the command-line set-up in main.
			Map newProfile = new CreateProfile().createProfile();
			new SetupConfig(newProfile, false, null, null);
		}
		else if (src == selectItem)
			new SelectUser();
		else if (src == deleteItem)
			new DeleteUser();
		else if (src == editItem)
			new SetupConfig(profilename, false);
		else if (src == activeItem)
		{
			// Records the loaded profile as the active one in mhx.ini under Mhx_home, then
			// confirms it with a dialog that names the path.
			new SetActiveProfile(mhxHome + File.separator + "mhx.ini", profilename);
			JOptionPane.showMessageDialog(frame, I18NTemplate.getString("activeprofilemsg") + " " + profilename,
					I18NTemplate.getString("defaultprofiletitle"), JOptionPane.INFORMATION_MESSAGE, imageicon);
		}
		else if (src == exitItem)
			System.exit(0);
		else if (src == commsItem)
			new CommsSetup();
		else if (src == testItem)
			checkConnection();
		else if (src == runItem)
			runScript();
		else if (src == helpItem)
			new HelpGUI();
		else
		{
			// Shared path for every profile-dependent screen, so none of them opens on a profile
			// that cannot be read.
			Profile p = getProfile();
			if (p == null)
				return;
			if (src == sendItem)
				new SendRequest(p, new Properties(), false);
			else if (src == receiveItem)
				new ReceiveRequest(p, new Properties(), false);
			else if (src == listItem)
				new ListRequest(p, new Properties(), false);
			else if (src == deleteReqItem)
				new DeleteRequest(p, new Properties(), false);
			else if (src == openItem)
				openScript(p);
			else if (src == viewScriptItem)
				new ViewInputScript(p);
			else if (src == viewResponseItem)
				new ViewOutputScript(p);
			else if (src == passwordItem)
				new PasswordChange(p, p.getLogPath(), p.getResponsePath());
		}
	}

	/**
	 * With no arguments opens the main window.
	 * With &lt;userid&gt; &lt;profile&gt; sets up that profile from the command line:
	 * ErrorFrame if the profile exists, else SetupConfig on the mhxgui.pro template.
	 */
	public static void main(String[] args)
	{
		// Exactly two arguments select the set-up; any other count opens the main window.
		if (args.length == 2)
		{
			String userid = args[0];
			// Made absolute so the existence check, ErrorFrame and SetupConfig all get the same
			// full path.
			String path = new File(args[1]).getAbsolutePath();
			System.out.println("UserInterfaceModule: command line set-up of " + path + " for " + userid);
			if (new File(path).exists())
				new ErrorFrame(userid, path, path);
			else
				new SetupConfig(new CreateProfile().createProfile(), true, userid, path);
			return;
		}
		new UserInterfaceModule();
	}
}
