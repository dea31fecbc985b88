package com.sydatro.mhx.util;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Listens for window closing events and responds by calling dispose on
 * the associated window. This ensures that all windows are disposed of before
 * calling <code>System.exit</code>
 */
public class WindowMonitor extends WindowAdapter {
	static WindowMonitor oneMonitor;
	Vector windowList;

	WindowMonitor() {
		windowList = new Vector();
	}

	public static void addWindow(Window w) {
		if(oneMonitor == null) {
			oneMonitor = new WindowMonitor();
		}
		oneMonitor.add(w);
	}

	public void add(Window w) {
		// A window added twice is registered only once, so it gets one listener.
		if(windowList.indexOf(w) == -1) {
			windowList.addElement(w);
			w.addWindowListener(this);
		}
	}

	public void windowClosing(WindowEvent we) {
		Window source;
		int i;
		source = we.getWindow();
		if((i = windowList.indexOf(source)) == -1) {
			throw new IllegalStateException
				("Window closing event was received from an unregistered window. " +
				 "Use the monitor's add method to register a window!");
		}
		windowList.removeElementAt(i);
		// When the last registered window closes, the program exits instead of disposing it.
		// Earlier windows are disposed one at a time.
		if(windowList.size() == 0) {
			System.exit(0);
		}else {
			source.dispose();
		}
	}
}
