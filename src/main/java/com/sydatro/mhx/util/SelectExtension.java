package com.sydatro.mhx.util;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and profile (.pro) files.
 */
public class SelectExtension extends FileFilter
{
	public boolean accept(File f)
	{
		// Folders always pass so the chooser can move through them. The extension test ignores
		// case, so "A.PRO" is shown.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".pro");
	}

	public String getDescription()
	{
		return "Profile files (*.pro)";
	}
}
