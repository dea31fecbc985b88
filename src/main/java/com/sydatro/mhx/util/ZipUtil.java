package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files of a Submit and unzips what a Retrieve downloads.
 * A message with attachments travels as a zip entry commented "isZipFile", holding the
 * message (commented "isPayLoad") and its attachments, as FileTransferHelper reads it.
 */
public class ZipUtil
{
	private static final String ZIP_FILE_COMMENT = "isZipFile";
	private static final String PAYLOAD_COMMENT = "isPayLoad";

	private File zipFile;
	private int noOfUnzippedFiles = 0;

	public ZipUtil(String zipPath)
	{
		zipFile = new File(zipPath);
	}

	/**
	 * Zips the files; with attachments the files go into an inner zip
	 * ("inner" + file name + ".zip" for one file, else "inner" + zip name),
	 * stored with the attachments in this zip.
	 */
	public boolean zip(List files, List attachments)
	{
		// Example: one file "a.txt" goes into "innera.txt.zip". Several files zipped into
		// "out.zip" go into "innerout.zip".
		return zip(files, attachments, files.size() == 1 ? "inner" + new File((String) files.get(0)).getName() + ".zip"
			: "inner" + zipFile.getName());
	}

	/** Zips the files, each under its own name; the flag is kept for the callers' form. */
	public boolean zip(List files, boolean attachments)
	{
		// The boolean is not read. With no inner zip, each file becomes a top-level entry without
		// a comment.
		return zip(files, new ArrayList(), null);
	}

	/** Zips the files, into the inner zip of that name unless it is null, and the attachments. */
	private boolean zip(List files, List attachments, String inner)
	{
		try
		{
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			try
			{
				ZipOutputStream filesOut = out;
				if (inner != null)
				{
					ZipEntry entry = new ZipEntry(inner);
					entry.setComment(ZIP_FILE_COMMENT);
					out.putNextEntry(entry);
					// The inner zip is written straight into the open outer entry.
					filesOut = new ZipOutputStream(out);
				}
				for (int i = 0; i < files.size(); i++)
					addFile(filesOut, (String) files.get(i), inner == null ? null : PAYLOAD_COMMENT);
				if (inner != null)
				{
					// finish() completes the inner zip without closing the outer stream under it.
					// The entry must be closed before the attachments are added as top-level
					// entries.
					filesOut.finish();
					out.closeEntry();
				}
				for (int i = 0; i < attachments.size(); i++)
					addFile(out, (String) attachments.get(i), null);
			}
			finally
			{
				// Closing writes the zip's directory. After an IOException the file may be left
				// partly written, and false is returned.
				out.close();
			}
			return true;
		}
		catch (IOException e)
		{
			// Any I/O failure, including a missing source file, ends the whole zip and returns
			// false.
			Trace.write("ZipUtil: failed to zip " + zipFile + ": " + e);
			return false;
		}
	}

	/**
	 * Unzips each message into the zip's folder as the file named after the zip (without ".zip")
	 * with the suffix "." + n, n counting on from fileCount (a split receive); the payload only of a message zip.
	 */
	public boolean unzip(int fileCount)
	{
		return extract(fileCount, false, null);
	}

	/** As unzip(int), each message's attachments going into the folder of its file's name + ".attachments". */
	public boolean extractForAttachmentFromZip(int fileCount)
	{
		return extract(fileCount, true, null);
	}

	/** Unzips the messages of the zip one after another into the file of that name in the zip's folder. */
	public boolean unzip(String fileName)
	{
		// The target is deleted first because extract appends every message to it.
		new File(zipFile.getAbsoluteFile().getParentFile(), fileName).delete();
		return extract(0, false, fileName);
	}

	/**
	 * Appends the messages of the zip at the path to the file named after the zip (without ".zip") in its
	 * folder (a receive with split=N), their attachments going into the folder of that name + ".attachments".
	 */
	public boolean unzipFilesFromMainZip(String zipPath)
	{
		zipFile = new File(zipPath);
		String name = zipFile.getName();
		// Example: "data.ZIP" gives "data". The test for ".zip" ignores case.
		return extract(0, true, name.toLowerCase().endsWith(".zip") ? name.substring(0, name.length() - 4) : name);
	}

	public int getNoOfUnzippedFiles()
	{
		return noOfUnzippedFiles;
	}

	/** Deletes the zip file. */
	public void Remove()
	{
		// A failed delete is only traced.
		if (!zipFile.delete())
			Trace.write("ZipUtil: failed to delete " + zipFile);
	}

	/**
	 * Unzips the messages appended to the file oneFile, or, when it is null, one file each named after the zip
	 * (without ".zip") and numbered on from fileCount.
	 */
	private boolean extract(int fileCount, boolean withAttachments, String oneFile)
	{
		// The count restarts on each extract and counts every top-level entry, message zips
		// included.
		noOfUnzippedFiles = 0;
		File dir = zipFile.getAbsoluteFile().getParentFile();
		String base = zipFile.getName().toLowerCase().endsWith(".zip")
			? zipFile.getName().substring(0, zipFile.getName().length() - 4) : zipFile.getName();
		boolean append = oneFile != null;
		try
		{
			ZipFile zf = new ZipFile(zipFile);
			try
			{
				Enumeration entries = zf.entries();
				while (entries.hasMoreElements())
				{
					ZipEntry entry = (ZipEntry) entries.nextElement();
					// Numbering goes on from fileCount: with 3, the entries become "base.4",
					// "base.5" and so on.
					File target = new File(dir, append ? oneFile : base + "." + (fileCount + noOfUnzippedFiles + 1));
					noOfUnzippedFiles++;
					// The comment match ignores case. An entry with no comment is written out as a
					// plain message.
					if (!ZIP_FILE_COMMENT.equalsIgnoreCase(entry.getComment()))
					{
						write(zf.getInputStream(entry), target, append);
						continue;
					}
					// ZipFile needs a real file, so the message zip is copied to a temporary file
					// in the same folder. The finally block below removes it.
					File messageZip = File.createTempFile("msg", ".zip", dir);
					write(zf.getInputStream(entry), messageZip, false);
					ZipFile message = new ZipFile(messageZip);
					try
					{
						Enumeration inners = message.entries();
						while (inners.hasMoreElements())
						{
							ZipEntry inner = (ZipEntry) inners.nextElement();
							// The payload goes to the message's target. Other entries are written
							// only when attachments are wanted, otherwise they are skipped.
							if (PAYLOAD_COMMENT.equalsIgnoreCase(inner.getComment()))
								write(message.getInputStream(inner), target, append);
							else if (withAttachments)
							{
								// Example: target "data.4" keeps its attachments in the folder
								// "data.4.attachments".
								File attachments = new File(target.getPath() + ".attachments");
								attachments.mkdirs();
								// Only the last part of the entry name is kept, so paths inside
								// the zip never create subfolders.
								write(message.getInputStream(inner), new File(attachments, new File(inner.getName()).getName()), false);
							}
						}
					}
					finally
					{
						message.close();
						messageZip.delete();
					}
				}
			}
			finally
			{
				zf.close();
			}
			return true;
		}
		catch (IOException e)
		{
			Trace.write("ZipUtil: failed to unzip " + zipFile + ": " + e);
			return false;
		}
	}

	private void addFile(ZipOutputStream out, String path, String comment) throws IOException
	{
		// Entries carry only the file name. Two files with the same name from different folders
		// give a duplicate entry, and zipping fails.
		ZipEntry entry = new ZipEntry(new File(path).getName());
		entry.setComment(comment);
		out.putNextEntry(entry);
		InputStream in = new FileInputStream(path);
		try
		{
			copy(in, out);
		}
		finally
		{
			in.close();
		}
		out.closeEntry();
	}

	private void write(InputStream in, File target, boolean append) throws IOException
	{
		OutputStream out = new FileOutputStream(target, append);
		try
		{
			copy(in, out);
		}
		finally
		{
			out.close();
		}
	}

	private void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		// read returns -1 at end of stream. A read of 0 bytes writes nothing and the loop goes on.
		for (int n; (n = in.read(buffer)) >= 0; )
			out.write(buffer, 0, n);
	}
}
