/*
 * A JFrame log window that init builds: it centers a 450x200 frame, fills it with a scrolling text
 * area and shows it. append adds one line per call, and init must run first because the text area
 * is created there. Closing the window through its title bar ends the whole program with
 * System.exit(0).
 */
package com.sydatro.mhx.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Console1 extends JFrame {
	private JTextArea textarea;

	public void init(boolean verbose)
	{
		this.setTitle("MHX Console");

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screen_size = tk.getScreenSize();
		int GUI_WIDTH = 450;
		int GUI_HEIGHT = 200;
		int x = (screen_size.width - GUI_WIDTH) / 2;
		int y = (screen_size.height - GUI_HEIGHT) / 2;

		this.setSize(GUI_WIDTH, GUI_HEIGHT);
		this.setLocation(x, y);

		JPanel pane = new JPanel();

		pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		pane.setLayout(new GridLayout(0, 1));

		textarea = new JTextArea(20, 10);
		JScrollPane scrollpane = new JScrollPane(textarea);
		scrollpane.setPreferredSize(new Dimension(GUI_WIDTH-50, GUI_HEIGHT-50));
		pane.add(scrollpane);

		getContentPane().add(pane, BorderLayout.CENTER);
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				System.exit(0);
			}
		});
		this.pack();
		this.setVisible(true);
	}

	public void append(String s)
	{
		textarea.append(s+"\n");
	}

	public void close()
	{
		// Hiding keeps the frame and its text, so the window can be shown again.
		this.setVisible(false);
	}

	public static void main(String args[]){
		Console c1 = new Console();
		c1.init(true);
		for(int i=0;i<15;i++)
			try{
				c1.append("Test information "+i+"\n");
				Thread.sleep(1000);
		}catch(InterruptedException ee){}
	}
}
