package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class is used for migrating User Profiles.
 * It takes the Profile Paths as command line parameters and migrates
 * each profile. A back up of the original profile file 
 * is created with the format [Original profile name].yyyyMMdd in the same location. 
 * The Profile Path should be complete.
 *
 */
public class MigrateProfile {

	/**
	 * The trailing space separates the timestamp from the message. SimpleDateFormat is not
	 * thread-safe, and this shared instance is used only by the formatter below.
	 */
	private static final DateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
    private static final String NEWLINE = System.getProperty("line.separator");
	private static final Logger logger = Logger.getLogger(MigrateProfile.class.getName());

	/**
	 * Appends to migrate-profile.log in the working directory. With one file and a limit of 10 *
	 * 1024 * 1024 = 10485760 bytes, FileHandler starts that file over once the limit is reached.
	 */
	private static void setLogHandler() {
		String logFilePath = "." + File.separator + "migrate-profile.log";
		int maxFileSize = 10 * 1024 * 1024;
		int maxNoOfLogFiles = 1;
		
		/**
		 * Overriding the format of the log messages: date, message and
		 * the stack trace of any thrown exception.
		 */
		try {
			Formatter logFormatter = new Formatter() {

				@Override
				public String format(LogRecord record) {

					String loggerName = record.getLoggerName();
					if (loggerName == null)
						loggerName = "root";

					// Each record is the timestamp, the raw message text and a line break. Message
					// parameters are not substituted.
					StringBuffer output = new StringBuffer()
							.append(
									LOG_DATE_FORMAT.format(new Date(record
											.getMillis()))).append(
									record.getMessage()).append(NEWLINE);

					if (record.getThrown() != null) {
						Throwable exception = record.getThrown();
						StringWriter exceptionWriter = new StringWriter();
						PrintWriter exceptionPrinter = new PrintWriter(
								exceptionWriter);
						exception.printStackTrace(exceptionPrinter);

						output.append(exceptionWriter.toString()).append(
								NEWLINE);
					}

					return output.toString();

				}/* format method. */

			};/* JULFormatter. */
			
			FileHandler fileHandler = new FileHandler(logFilePath, 
					maxFileSize, maxNoOfLogFiles, true);
			fileHandler.setFormatter(logFormatter);
			
			//Overriding the existing Handlers, so that the logs are 
			//not written to console.
			Handler handlers[] = logger.getHandlers();
			for(int i=0; i<handlers.length; i++) {
				logger.removeHandler(handlers[i]);
			}//for
			logger.addHandler(fileHandler);
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}//setLogHandler()
	
	public static void main(String args[]) {
		
		setLogHandler();
		
		if(args.length < 1) {
			System.out.println("Usage: java -cp mhx.jar " +
					"com.sydatro.mhx.util.MigrateProfile " +
					"[-verbose-off] <Path_To_Profile_File>");
			return;
		}//if
		boolean setVerboseOff = false;
		// Only the first argument is checked, and any argument containing "-verbose-off" counts as
		// the flag.
		if(args[0].indexOf("-verbose-off") >=0)
			setVerboseOff = true;
		
		if(args.length == 1 && setVerboseOff){
			System.out.println("Usage: java -cp mhx.jar " +
					"com.sydatro.mhx.util.MigrateProfile " +
					"-verbose-off <Path_To_Profile_File>");
			return;
		}//if
		
		// args.length includes the flag when it is given, so "-verbose-off a b" is reported as 3
		// profiles here and in the summary.
		logger.info("Beginning migration process for " + args.length 
				+ " profiles");
		
		MigrateProfile migrateProfile = new MigrateProfile();
		boolean isMigrated = false;
		
		int successfulMigrationCount = 0;
		
		// Starts at 1 to skip the flag. A failed profile is logged and the loop moves on to the
		// next one.
		for(int i=(setVerboseOff?1:0);i<args.length;i++) {
			
			logger.info("Migrating profile - " + args[i]);
			isMigrated = migrateProfile.migrateProfile(args[i], setVerboseOff);
			
			if(isMigrated) {
				
				logger.info("Migration successful for profile - " + args[i]);
				successfulMigrationCount++;
				
			}//if
			
			else {
				
				logger.severe("Failed to migrate profile - " + args[i]);
				
			}//else
			
		}//for

		logger.info("Migrated " + successfulMigrationCount + 
				" profiles out of given " + args.length + " profiles successfully");
		logger.info("Completed migration process");
		
	}//main()
	
	/**
	 * The method does the Migration of a profile file.
	 * 
	 * @param profileFilePath - Complete path of the Profile file.
	 * @param setVerboseOff - true results in setting the
	 * Verbose property to false.
	 */
	protected boolean migrateProfile(String profileFilePath, boolean setVerboseOff) {

		File profileFile = new File(profileFilePath);
		
		// The file must exist and be writable, because it is rewritten in place later.
		if(!(profileFile.exists() && profileFile.canWrite())) {
			
			logger.severe("Could not read " + profileFilePath);
			return false;
			
		}//if

		// The suffix is the current date as yyyyMMdd, so a second run on the same day targets the
		// same backup name and renameTo may fail.
		String backupFilePath = profileFilePath + 
			(new SimpleDateFormat(".yyyyMMdd")).format(new Date());
		
		File backupFile = new File(MHAccessTextFilter.encodeValue(backupFilePath));
		// This is a rename, not a copy. Until the rewrite succeeds, the profile exists only under
		// the backup name, and any later failure leaves it there.
		boolean isProfileFileRenamed = profileFile.renameTo(backupFile);
		
		if(!isProfileFileRenamed) {
			
			logger.severe("Could not create backup for " + profileFilePath);
			if(backupFile.exists())
				logger.severe("File exists in the name of backup " + backupFilePath);
			return false;
			
		}//if
		
		else {
			
			logger.info("Backup created for " + profileFilePath + " as " + 
					backupFilePath);
			
		}//else
		
		Properties profile = new Properties();
		
		try {
			
			// Reads from the backup because the original path no longer exists.
			FileInputStream profileInputStream = new FileInputStream(backupFile);
			profile.load(profileInputStream);
			profileInputStream.close();
			
		} catch (FileNotFoundException e) {
			logger.log(Level.SEVERE, "Error while reading profile values from " + 
					backupFile.getPath(), e);
			return false;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Error while reading profile values from " + 
					backupFile.getPath(), e);
			return false;
		}//catch

		// Removing an absent key does nothing, so migrating an already migrated profile gives the
		// same settings.
		profile.remove("PROGLOGFILE");
		profile.remove("SecurityProvider");
		profile.setProperty("TransportDriver", 
				"com.sydatro.mhx.util.JSFTPTransporter");
		profile.remove("HTTPSProtocol");
		profile.remove("sslProvider0");
		
		// Without the flag, Verbose keeps its existing value.
		if(setVerboseOff) {
			profile.setProperty("Verbose", "false");
		}//if
		
		try {
			
			// store writes all keys in no fixed order under a comment header and a date line.
			// Comments from the old file are not carried over.
			FileOutputStream out = new FileOutputStream(profileFile);
			profile.store( out, " Migrated profile on " + new Date() );
			out.close();
			
		} catch (FileNotFoundException e) {
			logger.log(Level.SEVERE, "Error while writing profile values to " + 
					profileFile.getPath(), e);
			return false;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Error while writing profile values to " + 
					profileFile.getPath(), e);
			return false;
		}//catch

		return true;
		
	}//migrateProfile()
	
}//MigrateProfile
