/*
 * Keeps one process-wide log output in static fields. On a system whose os.name starts with "Win",
 * init(true) shows a Swing frame with a scrolling text area; on other systems it switches to
 * printing through a PrintStream given to setUnixConsole, and init(false) turns logging off.
 * setTitle must run before init, since the title is read when the frame is built. setUnixConsole
 * has effect only after init has chosen command-line mode.
 */
package com.sydatro.mhx.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RepaintManager;

/**
 * Console is a invisible (unless you init it with verbose)
 * console window that print program information such as connection
 * information and errors and debugging information.
 * 
 **/
public class Console {
	private static boolean initialized = false;
	private static JFrame frame = null;
	private static boolean unixconsole = false;
	private static PrintStream unixout = null;
	private static JScrollPane scrollpane = null;
	static RepaintManager rm;
	private static JTextArea textarea;
	private static String title = null;

	
	/**
	 * For t "demo" the result has the form "<mhxconsole>- [<mhxconsole1>: demo]" with both parts
	 * localized.
	 */
	public static void setTitle(String t){
		title =  I18NTemplate.getString("mhxconsole")+"- ["+ I18NTemplate.getString("mhxconsole1")+": " + t+ "]";		
	}
	
	public static void init(boolean verbose)
	{
		if( verbose )
		{
			initialized = true;
			if(System.getProperty("os.name").startsWith("Win"))
			{
				//display a GUI version console window
				frame = new JFrame(title);
		
				Toolkit tk = Toolkit.getDefaultToolkit();
				Dimension screen_size = tk.getScreenSize();
				int GUI_WIDTH = 575;
				int GUI_HEIGHT = 250;
				int x = (screen_size.width - GUI_WIDTH) / 2;
				int y = (screen_size.height - GUI_HEIGHT) / 2;
		
				frame.setSize(GUI_WIDTH, GUI_HEIGHT);
				frame.setLocation(x, y);
		
				JPanel pane = new JPanel();
		
				pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				pane.setLayout(new GridLayout(0, 1));
		
				textarea = new JTextArea(20, 10);
				scrollpane = new JScrollPane(textarea);
				scrollpane.setPreferredSize(new Dimension(GUI_WIDTH-50, GUI_HEIGHT-50));
				pane.add(scrollpane);

				ImageIcon imageicon = new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));
				frame.setIconImage(imageicon.getImage());

				frame.getContentPane().add(pane, BorderLayout.CENTER);
				// The user cannot close this window; a close attempt only shows an explanatory
				// message.
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				
				frame.addWindowListener(new WindowAdapter(){
					public void windowClosing(WindowEvent e){
						JOptionPane.showMessageDialog(frame, I18NTemplate.getString("onconsoleext"));
					}
				});
				rm = rm.currentManager(frame);

				rm.validateInvalidComponents();
				// pack resizes the frame to its preferred size, so the 575x250 above mainly fixes
				// the centered position, e.g. (352, 275) on a 1280x800 screen.
				frame.pack();
				frame.setVisible(true);
			}
			else
			{
				// display a Command Line version
				unixconsole = true;
			}
		}
		else
		{
			initialized = false;
		}

	}

	public static void setUnixConsole(PrintStream ps)
	{
		if( unixconsole )
			unixout = ps;
	}

	public static void append(String s)
	{
		// Messages are dropped before init(true) or after close. In command-line mode they are
		// also dropped until setUnixConsole supplies a stream.
		if( initialized )
		{
			if( unixconsole )
			{
				if( unixout != null )
					unixout.println(s);
			}
			else
			{
				textarea.append(s+"\n");
			}
		}

	}

	public static boolean getUserConfirmation(String msgTitle,String msgString){
		// Command-line mode shows no dialog and always answers yes.
		if(!unixconsole){
			int option = JOptionPane.showConfirmDialog(frame,msgTitle,msgString,JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);		
			if(option == JOptionPane.YES_OPTION)
				return true;
			else
				return false;
		}
		return true;
	}
	
	public static void close()
	{
		// Clearing initialized first turns later append calls into no-ops.
		initialized = false;
		if(frame != null)
		{
			frame.setVisible(false);
			frame.dispose();
			frame = null;
		}
		if( unixout != null )
			unixout.close();

	}

	public static void main(String args[]){
		Console c = new com.sydatro.mhx.util.Console();
		c.init(true);
		for(int i=0;i<15;i++)
			try{
				// Each test line already ends in a newline and append adds another, so blank lines
				// separate the entries.
				c.append("Test information "+i+"\n");
				Thread.sleep(1000);
		}catch(InterruptedException ee){}
	}
}
