package com.sydatro.mhx.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event dispatch thread.
 */
public abstract class SwingWorker
{
	/** Computes the value; runs on the worker thread. */
	public abstract Object construct();

	/** Called on the event dispatch thread once construct() has returned. */
	public void finished()
	{
	}

	public void start()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// The return value of construct() is dropped. Subclasses keep their results in
				// fields for finished() to read.
				construct();
				// This is only reached when construct() returns normally. If it throws, finished()
				// is never called.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						finished();
					}
				});
			}
		}).start();
	}
}
