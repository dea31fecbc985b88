/*
 * A log window that its constructor builds and shows, and that accepts text from any thread.
 * append hands each string to the event dispatch thread through the textstr field, and updateText
 * then adds it as one line. updateText relies on textstr having been set first. Closing the window
 * or calling close disposes only this frame.
 */
package com.sydatro.mhx.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ConsoleA extends JFrame {
	private JTextArea textarea;
	private JScrollPane scrollpane = null;

	public ConsoleA(String title)
	{
		setTitle(title);

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screen_size = tk.getScreenSize();
		int GUI_WIDTH = 450;
		int GUI_HEIGHT = 200;
		int x = (screen_size.width - GUI_WIDTH) / 2;
		int y = (screen_size.height - GUI_HEIGHT) / 2;

		setSize(GUI_WIDTH, GUI_HEIGHT);
		setLocation(x, y);

		JPanel pane = new JPanel();

		pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		pane.setLayout(new GridLayout(0, 1));

		textarea = new JTextArea(20, 10);
		scrollpane = new JScrollPane(textarea);
		scrollpane.setPreferredSize(new Dimension(GUI_WIDTH-50, GUI_HEIGHT-50));
		pane.add(scrollpane);

		// The icon is read from a file named relative to the working directory, not from a bundled
		// resource.
		ImageIcon imageicon = new ImageIcon("mhub_logo_white.gif");
		setIconImage(imageicon.getImage());

		getContentPane().add(pane, BorderLayout.CENTER);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				dispose();
			}
		});
		pack();
		setVisible(true);
		System.out.println("ConsoleA initialised");
	}

	private String textstr = null;

	public void append(String s)
	{
		System.out.println("ConsoleA: in append(String)");
			System.out.println("ConsoleA:isEventDispatchThread:append:"+SwingUtilities.isEventDispatchThread());
			Runnable textareaUpdate = new Runnable() {
				public void run() {
					textstr = s;
					updateText();
				}
			};
			try {
				// invokeAndWait cannot be called on the event dispatch thread, so there the update
				// runs directly. From other threads the caller blocks until the line has been
				// appended.
				if (SwingUtilities.isEventDispatchThread())
					textareaUpdate.run();
				else
					SwingUtilities.invokeAndWait(textareaUpdate);
			} catch (Exception ex) {
				// If the wait is interrupted or the update throws, the line may be missing and the
				// method returns without its closing log message.
				System.out.println("ConsoleA: invokeAndWait() interrupted");
				return;
			}
		System.out.println("ConsoleA: leave append(String)");
	}

	public void updateText()
	{
		System.out.println("ConsoleA:isEventDispatchThread:updateText:"+SwingUtilities.isEventDispatchThread());
		textarea.append(textstr + "\n");
	}

	public void close()
	{
		dispose();
	}

	public static void main(String args[]){
		Console console = new com.sydatro.mhx.util.Console();
		console.init(true);
		for(int i=0;i<15;i++)
		{
			try
			{
				console.append("Test information "+i+"\n");
				Thread.sleep(1000);
			}
			catch(InterruptedException ee)
			{

			}
		}
	}
}
