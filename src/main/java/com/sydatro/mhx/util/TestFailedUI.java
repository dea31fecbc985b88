/*
 * Shows a fixed-size connection-failure window holding an icon, the formatted error message and
 * two image labels that act as Retry and Cancel buttons, swapping icons on hover. A click runs
 * buttonAction, which sets the static status flag, runs a connection check for Retry, and closes
 * the window through the static close(). Both statics act on the last-built instance, kept in f.
 */
package com.sydatro.mhx.util;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class TestFailedUI extends JFrame {

	private Container con;
	private ImageIcon buttonicon1,buttonicon2, buttonicon3, buttonicon4,buttonicon5,imageicon;
	private JPanel mainPanel, buttonPanel;	
	private JLabel imgLabel,msgLabel,cancel,retry;
	private FlowLayout flow;
	private static JFrame f;
	/**
	 * Set true by Retry and false by Cancel; closing the window any other way leaves it unchanged.
	 */
	public static boolean status = false;

	public TestFailedUI(String errMsg) throws Exception {
		super();

		System.out.println("In TestFailedUI");

		buttonicon1 = new ImageIcon (MhxHome.getImageResource("link-failed.gif"));
		buttonicon2 = new ImageIcon (MhxHome.getImageResource("butt_cancel.gif"));
		buttonicon3 = new ImageIcon (MhxHome.getImageResource("butt_cancel_ov.gif"));    
		buttonicon4 = new ImageIcon (MhxHome.getImageResource("butt_retry.gif"));
		buttonicon5 = new ImageIcon (MhxHome.getImageResource("butt_retry_ov.gif")); 
		System.out.println("In TestFailedUI1");
		setTitle(I18NTemplate.getString("connstatustitle"));
		con = getContentPane();    	
		setIconImage(buttonicon1.getImage());
		
		flow = new FlowLayout(FlowLayout.CENTER);
		flow.setHgap(8);
		mainPanel = new JPanel(flow);    
		imgLabel = new JLabel(buttonicon1);		    
		mainPanel.add(imgLabel);
		msgLabel = new JLabel(formatErrMsg(errMsg));		        
		mainPanel.add(msgLabel);
		        
		buttonPanel = new JPanel(flow);		        	       
		retry = new JLabel(buttonicon4);
		retry.setBorder(new EmptyBorder(new Insets(0,0,0,0))); 
		buttonPanel.add(retry);
		retry.addMouseListener(new MouseAdapter() {//mouselistener added to retry button label
			// overridden the  mouseEntered method
			public void mouseEntered(MouseEvent me){
				retry.setIcon(buttonicon5);
			}
			public void mouseExited(MouseEvent me){
				retry.setIcon(buttonicon4);	
			}
			public void mouseClicked(MouseEvent me){
				// If the connection check throws, the exception is dropped here and close() is
				// skipped, so the window stays open with status already true.
				try {
					buttonAction(1);
				} catch (Exception e) {
					
				}
			}
		});
		cancel = new JLabel(buttonicon2);
		cancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));		        
		buttonPanel.add(cancel);
		cancel.addMouseListener(new MouseAdapter() {//mouselistener added to cancel button label
			// overridden the  mouseEntered method
			public void mouseEntered(MouseEvent me){
				cancel.setIcon(buttonicon3);
			}
			public void mouseExited(MouseEvent me){
				cancel.setIcon(buttonicon2);
			}
			public void mouseClicked(MouseEvent me){
				try {
					buttonAction(2);
				} catch (Exception e) {
					
				}
			}
		});
		mainPanel.setBorder(new EmptyBorder(new Insets(20,15,0,15)));
		buttonPanel.setBorder(new EmptyBorder(new Insets(0,15,20,15)));
		this.setBackground(Color.white);
		con.setBackground(Color.white);
		mainPanel.setBackground(Color.white); 
		buttonPanel.setBackground(Color.white); 
		con.setLayout(new GridLayout(2,1));

		con.add(mainPanel);
		con.add(buttonPanel);
		setResizable(false);

		// Change the sizes here to change the popup size

		int screenWidth = (int)mainPanel.getPreferredSize().getWidth();
		// Width comes from the message panel alone; height adds both panels' preferred heights,
		// then grows by 5/3 with integer division, so 60 + 40 = 100 gives 166.
		int screenHeight = (int)mainPanel.getPreferredSize().getHeight() + (int)buttonPanel.getPreferredSize().getHeight();
		int locWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int locHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		setSize(screenWidth,(screenHeight*5)/3);
		// Offset by a quarter of the free screen space, not centred: a 400-wide panel on a
		// 1280-wide screen gives x = (1280 - 400) / 4 = 220.
		setLocation((locWidth-screenWidth)/4,(locHeight-screenHeight)/4);
		System.out.println("TestFailed ScreenWidth : "+screenWidth);
		System.out.println("TestFailed ScreenHeight : "+screenHeight);
		System.out.println("TestFailed LocWidth : "+locWidth);
		System.out.println("TestFailed LocHeight : "+locHeight);
		setVisible(true);
		// f is set only after the window is shown, so close() needs a constructor to have finished
		// first.
		f = this;        
	}

	/*
	 * This method is used by the buttons for their action
	 * 
	 */
	private void buttonAction (int buttonNo) throws Exception {
		
		// 1 is Retry and 2 is Cancel; other numbers do nothing.
		if (buttonNo == 1) {
			status=true;
			UserInterfaceModule um = new UserInterfaceModule();
			um.checkConnection();
			close();
		} else if (buttonNo == 2) {
			status=false;
			close();
		}
	}
	/**
	 * Expects code|message, so "7|Link down" becomes "0007:Link down"; the code is zero-padded to
	 * four digits and a message over 80 characters is rewrapped word by word. With no pipe the
	 * whole text is taken as the code, so "Timeout" becomes "Timeout:", and leading pipes are
	 * skipped, so "|text" gives "text:".
	 */
	public String formatErrMsg(String s) {
		int MAX_STR_SIZE = 80;
		StringTokenizer st = new StringTokenizer(s,"|");
		String s1 = null;
		if(st.hasMoreTokens()) {
			String code = st.nextToken();
			while (code.length() < 4) {
				code = "0"+code;
			}
			s1 = code+":";
		}
		if(st.hasMoreTokens()) {
			String msg = st.nextToken();
			String new_msg = new String();
			if (msg.length() > MAX_STR_SIZE) {
				StringTokenizer st1 = new StringTokenizer(msg);
				String line1;
				line1 = new String();
				while (st1.hasMoreTokens()) {
					line1 += st1.nextToken()+ " ";					
					// The break goes after the word that pushes the line past 80, so a wrapped
					// line can run longer than 80 and keeps a trailing space.
					if(line1.length() > MAX_STR_SIZE) {
						new_msg += line1 + "\n";
						line1 = new String();
					}
				}						
				if (line1.length() != 0) 
					new_msg += line1;
				s1 += new_msg;
			} else {
				s1 += msg;
			}			
		}
		// Only happens when s has no tokens, such as an empty string or only pipes.
		if(s1 == null)
			s1 = s;
		return s1;
	}
	public static void close() {
		f.setVisible(false);
		f.dispose();
	}
	public static boolean getStatus() {
		return status;
	}
/**
 * Prints a line and builds no window.
 */
public static void main(String[] srgs)   {
	System.out.println("Starting UI Connection");
	
}
}
