/*
 * Implements Transporter for a remote side that is reachable on the local file system, so upload
 * and download become plain file copies through copyFile, and key retrieval only makes sure a key
 * file exists. setProfile clears the error text that getCommsResult reports. The first time
 * setProfile succeeds, it also attaches a size-limited log file under the profile's working
 * directory to the class-wide logger. Parameter fetching is delegated to JSFTPTransporter, and the
 * home directory it sets is then prefixed with the NFS path.
 */
package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LocalTransporter implements Transporter {
    private static final DateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
    private static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Holds the message of the latest failed copy. setProfile clears it, and only copy exceptions
     * overwrite it, so a null-path failure leaves the previous text.
     */
    private String lastError = new String();

    private static Logger logger = Logger.getLogger(LocalTransporter.class.getName());

    /**
     * Static, so the file handler is attached once per loaded class; later profiles with other
     * working directories keep logging to the first file.
     */
    private static boolean isLogFileSet = false;

    public String getCommsResult() {
        return lastError;
    }

    public String getKey(String parentDir, String userId, boolean verbose, Profile profile, String serverIP,
            URLConnection urlConnection, String[] cookies) throws MhxException {

        // For parentDir "/work" and userId "u1" this is "/work/u1.key" with the platform
        // separator; the same string is returned whether the file existed, was created empty, or
        // could not be created.
        String keyFilePath = parentDir + File.separator + userId + ".key";

        File keyFile = new File(MHAccessTextFilter.encodeValue(keyFilePath));
        if (keyFile.exists()) {
            return keyFilePath;
        }

        // create an empty key file
        try {
            // Only an IOException is traced; the caller still receives the path.
            keyFile.createNewFile();
        } catch (IOException e) {
            // ignore the failure
            Trace.write("LocalTransporter: " + "Ignoring the failure to create key file" + " " + keyFilePath);
        }

        return keyFilePath;
    } // end of getKey()

    public void getParams(String workingFolder, String userId, boolean verbose, Profile profile, String appServer,
            URLConnection urlConnection, String[] cookies) throws MhxException {
        new JSFTPTransporter().getParams(workingFolder, userId, verbose, profile, appServer, urlConnection, cookies);
        // Runs after the delegate has filled the profile, prepending the NFS path so later copies
        // resolve the home directory locally; each call adds the prefix again.
        profile.setFileServerHomeDir(profile.getNFSPathForLocalTransport() + profile.getFileServerHomeDir());
    } // end of getParams()

    public String getTransporterVersion() {
        return "1.0";
    }

    public void setBinary(boolean b) {

    }

    public void setParam(boolean copyDirRecursive, boolean showVerboseMessages, boolean showGui, boolean showHostInfo,
            boolean compress, boolean showTrace) {

    }

    public void setProfile(Profile profile) {
        // Resets the last error at the start of each profile.
        lastError = new String();

        if (!isLogFileSet) {
            String logFilePath = profile.getWorkingDir() + File.separator + "filetransfer.log";
            // 10485760 bytes; with a single file, the file is truncated and restarted when this
            // limit is reached.
            int maxFileSize = 1024 * 1024 * 10; // 10 MB

            int maxNoOfLogFiles = 1;

            try {
                // Produces lines of the form "yyyy-MM-dd HH:mm:ss logger [LEVEL]: message",
                // followed by the stack trace when the record carries a throwable; a null logger
                // name prints as "root".
                Formatter logFormatter = new Formatter() {
                    public String format(LogRecord record) {
                        String loggerName = record.getLoggerName();

                        if (loggerName == null) {
                            loggerName = "root";
                        }

                        StringBuffer output = new StringBuffer()
                                .append(LOG_DATE_FORMAT.format(new Date(record.getMillis()))).append(loggerName)
                                .append(" [").append(record.getLevel()).append("]: ").append(record.getMessage())
                                .append(NEWLINE);

                        if (record.getThrown() != null) {
                            Throwable exception = record.getThrown();
                            StringWriter exceptionWriter = new StringWriter();
                            PrintWriter exceptionPrinter = new PrintWriter(exceptionWriter);
                            exception.printStackTrace(exceptionPrinter);
                            output.append(exceptionWriter.toString()).append(NEWLINE);
                        }

                        return output.toString();
                    } // end of method format()
                };

                // Opens in append mode so earlier runs are kept; if opening fails, the exception
                // is swallowed and isLogFileSet stays false, so the next setProfile call tries
                // again.
                FileHandler fileHandler = new FileHandler(logFilePath, maxFileSize, maxNoOfLogFiles, true);
                fileHandler.setFormatter(logFormatter);

                // Attach the file handler to this class's logger
                logger.addHandler(fileHandler);

                isLogFileSet = true;

            } catch (SecurityException securityException) {
            } catch (IOException ioException) {
            }
        }
    } // end of function setProfile()

    /**
     * Copies the file at <code>localPath</code> to <code>remotePath</code> on
     * the local file system
     */
    public boolean uploadFile(String user, String privateKeyFile, String host, String port, String localPath,
            String remotePath) {
        // localPath is the source and remotePath the target; the result of copyFile is passed
        // through unchanged.
        boolean isFileCopied = copyFile(localPath, remotePath);

        if (isFileCopied) {
            logger.info("Uploaded (locally copied) " + localPath + " successfully to " + remotePath);
        } else {
            logger.severe("Failed to upload " + localPath + " to " + remotePath);
        } // end of if else

        return isFileCopied;
    } // end of function uploadFile()

    /**
     * Copies the file at <code>remotePath</code> to <code>localPath</code> on
     * the local file system
     */
    public boolean downloadFile(String user, String privateKeyFile, String host, String port, String localPath,
            String remotePath) {
        // Same copy in the other direction: remotePath is the source.
        boolean isFileCopied = copyFile(remotePath, localPath);

        if (isFileCopied) {
            logger.info("Downloaded (locally copied) " + remotePath + " successfully to " + localPath);
        } else {
            logger.severe("Failed to download " + remotePath + " to " + localPath);
        } // end of if else

        return isFileCopied;
    } // end of function downloadFile()

    protected boolean copyFile(String sourceFilePath, String targetFilePath) {
        logger.info("Requested to copy the file " + sourceFilePath + " to " + targetFilePath);

        if (sourceFilePath == null || targetFilePath == null) {
            logger.severe("Either one of the given file path was null. Could not perform file copy");
            return false;
        } // end of if

        // Don't allow same file copy
        if (targetFilePath.equals(sourceFilePath)) {
            logger.warning("Request for file copy on " + targetFilePath + " ignored as "
                    + "source and target file are same");
            // Only exact string equality is detected here, and it counts as success without
            // copying.
            return true;
        } // end of if

        boolean isCopied = false;
        long startTime = System.currentTimeMillis();

        try {
            FileInputStream inputStream = new FileInputStream(sourceFilePath);
            // Opening the output creates or truncates the target before any byte is read.
            FileOutputStream outputStream = new FileOutputStream(targetFilePath);
            byte[] buffer = new byte[1024 * 5]; // 5 KB

            // Start the copy process
            int bytesRead = -1;

            // read returns -1 only at end of stream, which ends the loop; each chunk holds up to
            // 5120 bytes, and only bytesRead of them are written.
            while ((bytesRead = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, bytesRead);
            } // end of while

            // Close the streams
            outputStream.close();
            inputStream.close();

            File targetFile = new File(targetFilePath);
            isCopied = true;

            // Integer division truncates, so a 1500 ms copy logs 1 sec.
            long timeTaken = (System.currentTimeMillis() - startTime) / 1000; // secs

            logger.info("Copied " + sourceFilePath + " to " + targetFilePath);
            logger.info("Size of the copied file " + targetFilePath + " is " + targetFile.length()
                    + " bytes and the time taken for copy is " + timeTaken + " secs");
        } // end of try block
        catch (FileNotFoundException e) {
            // Any failure to open, read, write or close lands here with isCopied still false.
            lastError = "Error while performing file copy from " + sourceFilePath + " to " + targetFilePath + " - "
                    + e.getMessage();
            logger.log(Level.SEVERE, lastError, e);
        } // end of block - catch FileNotFoundException
        catch (IOException e) {
            lastError = "Error while performing file copy from " + sourceFilePath + " to " + targetFilePath + " - "
                    + e.getMessage();
            logger.log(Level.SEVERE, lastError, e);
        } // end of block - catch IOException

        return isCopied;
    } // end of method copyFile()
}
