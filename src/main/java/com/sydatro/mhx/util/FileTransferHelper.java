package com.sydatro.mhx.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utility class that provides download files functionality in MailHUB
 */
public class FileTransferHelper
{
    /*
     * Comment to be applied to zip files within message zips that are zip files.
     */
    private final static String ZIP_FILE_IN_ZIP_ENTRY_COMMENT = "isZipFile";

    /*
     * Comment to be applied to files within message zips that correspond to actual payload.
     */
    private final static String PAYLOAD_ZIP_ENTRY_COMMENT = "isPayLoad";

    /*
     * A key to identify unmodified response lines internally
     */
    private final static String UNMODIFIED_RESPONSE_LINE_KEY = "UNMODIFIED_RESPONSE_LINE";
    
    public FileTransferHelper()
    {
    }

    /**
     * Downloads the retrieved file(s) from the file server and processes them according to the retrieve
     * command options. If the download is not successfull, throws a MhxException
     * @param retrieveResponseFilePath a string containing the path of the file holding the server's retrieve response
     * @param transporter a Transporter object to download files with
     * @param command a Cmd object from which the downloaded file names are considered
     * @param recoveryHelper a Recover object to update the retrieved files in 
     * @param profile a Profile that contains the server connectivity information
     * @param script a Script whose responses are updated with the downloaded file paths
     * @param isPrimaryRetrieveCycle a boolean indicating is this a primary retrieve cycle/operation
     * @return the retrieve session id, null if no response carries one
     * @throws MhxException if the downloads are not successfull
     */
    public String downloadFiles(String retrieveResponseFilePath, Transporter transporter, Cmd command, 
                                Recover recoveryHelper, Profile profile, Script script, boolean isPrimaryRetrieveCycle) 
    throws MhxException
    {
        String retrieveSessionId = null;
        boolean downloadStatus = false;
        boolean keepDownloadedFilesSplit = "Y".equalsIgnoreCase(command.getSplit());
        boolean areDownloadFilesZipped = command.hasZip();
        Properties[] responses = null;
        try
        {
            // A failure to read the response file is reported as MhxException 14.
            responses = parseRetrieveResponse(retrieveResponseFilePath);
        }
        catch (IOException e)
        {
            throw new MhxException(14, 
                                    "error reading server response from the file :" + retrieveResponseFilePath);
        }
        // Takes the retr_session value of the first response that has one. The result stays null
        // if no response carries it.
        for(int i = 0; retrieveSessionId == null && i < responses.length; i++)
        {
            retrieveSessionId = responses[i].getProperty("retr_session");
        }
        File retrieveFile = getRetrieveFile(command, profile);
        // The zip, split message files and the merged retrieve file all land in the folder of the
        // retrieve file.
        String localDownloadFolder = retrieveFile.getParent();
        String remoteDownloadFolder = getRemoteDownloadFolderPath(profile);
        if (areDownloadFilesZipped)
        {
            String zipFilePath = command.getZipfile();
            // Only the base name of the configured zip file is used, both on the server and
            // locally.
            String remoteZipFilePath = remoteDownloadFolder + new File(zipFilePath).getName();
            String localZipFilePath = localDownloadFolder + File.separator +  new File(zipFilePath).getName();
            boolean isDownloaded = 
                downloadFile(remoteZipFilePath, localZipFilePath, transporter, profile);
            if(!isDownloaded)
            {
                Trace.write("DownloadFiles: Failure in download of " + remoteZipFilePath);
                Console.append(I18NTemplate.getString("consolemsg21"));
                Console.append(remoteZipFilePath);
                String transporterErrorMessage = transporter.getCommsResult();
                Trace.write("DownloadFiles: Failure reason is " + transporterErrorMessage);
                Console.append(I18NTemplate.getString("consolemsg17"));
                Console.append(transporterErrorMessage);
                throw new MhxException(26,
                                     " remote file:" + remoteZipFilePath + " reason:" + transporterErrorMessage);
            }
            if (keepDownloadedFilesSplit)
            {
                try
                {
                    // In split mode, names are chosen before extraction, and the script's response
                    // lines are rewritten to the new local paths at the same time.
                    Properties downloadFileNames = getFileNames(script.getResponsePath(), script, command, 
                                                        recoveryHelper, responses, localDownloadFolder);
                    // Split mode always overwrites, because getFileNames has already chosen a
                    // distinct name for each message.
                    boolean overwriteExistingFile = true;
                    downloadStatus = 
                        extractZip(localZipFilePath, localDownloadFolder, downloadFileNames, true, overwriteExistingFile);
                }
                catch (IOException e)
                {
                    throw new MhxException(50, 
                                           "error extracting zip/renaming files: " + localZipFilePath +
                                           " retrieve session id: " + retrieveSessionId);
                }
            }
            else
            {
                // With an empty map, extractZip keeps each entry's own name.
                Properties emptyDownloadFileNames = new Properties();
                // In merge mode, only a primary cycle replaces existing files. Later cycles append
                // their entries to the files the earlier cycle produced.
                boolean overwriteExistingFile = isPrimaryRetrieveCycle;
                downloadStatus = 
                    extractZip(localZipFilePath, localDownloadFolder, emptyDownloadFileNames, 
                               false, overwriteExistingFile);
            }
            (new File(MHAccessTextFilter.encodeValue(localZipFilePath))).delete();
        }
        else
        {
            downloadStatus = 
                downloadNonZippedFiles(script.getResponsePath(), retrieveFile.getPath(), remoteDownloadFolder, responses, transporter,           
                                       script, command, recoveryHelper, profile);
        }
        // The zipped path can report false from extractZip. downloadNonZippedFiles only ever
        // returns true or throws.
        if (!downloadStatus)
        {
            throw new MhxException(50, 
                                   "retreive file local path: " + retrieveFile.getPath() + 
                                   " retrieve session id: " + retrieveSessionId);
        }
        Trace.write("DownloadFiles: Finished downloading files for retrieve_session_id " + retrieveSessionId);
        return retrieveSessionId;
    }
    
    /**
     * Downloads the files and seperates or merges based on the retrieve commands options set. This is used when
     * the messages are downloaded in a non zipped format, one file per message.
     * @param retrieveResponseFilePath a string containing the path to the file where the retrieve response is stored
     * @param retrieveFilePath a string containing the path of the file to which the messages are to be downloaded
     * @param remoteFolderPath a string containing the path of the remote folder where the messages are located
     * @param responses an array of properties containing the response of the server 
     * @param transporter a Transporter object to download files with
     * @param script a Script whose responses are updated with the downloaded file paths
     * @param command a Cmd object from which the downloaded file names are considered
     * @param recoveryHelper a Recover object to update the retrieved files in
     * @param profile a Profile that contains the server connectivity information
     * @return a boolean indicating if the downloads are successfull
     * @throws MhxException if the downloads are not successfull
     */
    protected boolean downloadNonZippedFiles(String retrieveResponseFilePath, String retrieveFilePath, 
                                             String remoteFolderPath, Properties[] responses, 
                                             Transporter transporter, Script script,
                                             Cmd command, Recover recoveryHelper, Profile profile) 
    throws MhxException
    {
        boolean keepDownloadedFilesSplit = "Y".equalsIgnoreCase(command.getSplit());
        String localDownloadFolder = (new File(retrieveFilePath)).getParent();
        Properties downloadFileNames = null;
        if (keepDownloadedFilesSplit)
        {
            try 
            {
                downloadFileNames = getFileNames(retrieveResponseFilePath, script, command, 
                                                 recoveryHelper, responses, localDownloadFolder);
            }
            catch (IOException e) 
            {
                throw new MhxException(50, 
                                       "error while determining names for : " + retrieveFilePath);
            }
        }
        int downloadCount = 0;
        for (int i = 0; i < responses.length; i++)
        {
            Properties responseDetails = responses[i];
            String requestStatus = responseDetails.getProperty("requestStatus");
            // Any status other than "0", including a missing one, skips the response and does not
            // fail the download.
            if(!"0".equals(requestStatus))
            {
                Trace.write("DownloadFiles: requestStatus is not 0, ignoring download for - " + responseDetails);
                continue;
            }
            String messageId = responseDetails.getProperty("msgId");
            Trace.write("DownloadFiles: processing download for " + messageId);
            String messageType = responseDetails.getProperty("mail_type");
            // Only mail_type "1" is downloaded here, and a missing mail_type is skipped.
            // getFileNames does assign names for a missing mail_type.
            if ("1".equals(messageType))
            {
                String requestFilePath = responseDetails.getProperty("path");
                String requestFileName = (new File(requestFilePath)).getName();
                String remoteFilePath = remoteFolderPath + requestFileName;
                if (keepDownloadedFilesSplit)
                {
                    // The lookup key is the base name of the response's path, which matches the
                    // key getFileNames stores.
                    String newUniqueDownloadFileName = downloadFileNames.getProperty(requestFileName);
                    String downloadFilePath = localDownloadFolder + File.separator + newUniqueDownloadFileName;
                    boolean isDownloaded = downloadFile(remoteFilePath, downloadFilePath, transporter, profile);
                    if(!isDownloaded)
                    {
                        Trace.write("DownloadFiles: Failure in download of " + remoteFilePath);
                        Console.append(I18NTemplate.getString("consolemsg21"));
                        Console.append(remoteFilePath);
                        String transporterErrorMessage = transporter.getCommsResult();
                        Trace.write("DownloadFiles: Failure reason is " + transporterErrorMessage);
                        Console.append(I18NTemplate.getString("consolemsg17"));
                        Console.append(transporterErrorMessage);
                        throw new MhxException(26,
                                             " remote file:" + remoteFilePath + " reason:" + transporterErrorMessage);
                    }
                }
                else
                {
                    // In merge mode, each message is downloaded to "<retrieve file>.tmp" and
                    // appended to the retrieve file using the configured message newline. Messages
                    // are therefore concatenated in response order.
                    String downloadFilePath = retrieveFilePath + ".tmp";
                    boolean isDownloaded = downloadFile(remoteFilePath, downloadFilePath, transporter, profile);
                    if(!isDownloaded)
                    {
                        Trace.write("DownloadFiles: Failure in download of " + remoteFilePath);
                        Console.append(I18NTemplate.getString("consolemsg21"));
                        Console.append(remoteFilePath);
                        String transporterErrorMessage = transporter.getCommsResult();
                        Trace.write("DownloadFiles: Failure reason is " + transporterErrorMessage);
                        Console.append(I18NTemplate.getString("consolemsg17"));
                        Console.append(transporterErrorMessage);
                        throw new MhxException(26,
                                             " remote file:" + remoteFilePath + " reason:" + transporterErrorMessage);
                    }
                    boolean isAppended = FileAppend.FileAppend(downloadFilePath, retrieveFilePath,
                                                              MhxIni.getInst().getMsgNewLine());
                    if(!isAppended)
                    {
                        throw new MhxException(14,
                                               downloadFilePath + " or " + retrieveFilePath);
                    }
                    (new File(downloadFilePath)).delete();
                    try
                    {
                        // Points the message's response line at the merged retrieve file.
                        modifyMessageDownloadFilePath(retrieveResponseFilePath, responseDetails.getProperty(UNMODIFIED_RESPONSE_LINE_KEY),
                                                      retrieveFilePath, script);
                    }
                    catch (IOException e)
                    {
                        throw new MhxException(50,
                                               "error while modifying the response path for : " + retrieveFilePath);
                    }
                }
                // Counts only status-0, mail_type "1" responses.
                downloadCount++;
            }      
        }
        Trace.write("DownloadFiles: Successfully downloaded " + downloadCount + " files" +
                     (keepDownloadedFilesSplit ? " individually" : " and appended them to a single file"));
        return true;
    }
    
    /**
     * function to extract messages (each enclosed in a separate zip) from the downloaded zip
     * @param zipFilePath a string containing the path of the downloaded zip file 
     * @param targetFolderPath a string containing the path of the target folder where the files from the zip file are 
     * to be extracted
     * @param targetFileNames a Properties object mapping zip entry names to target file names
     * @param extractPayloadInAttachmentZipFiles a boolean indicating if the payload within message zips is to be extracted
     * @param overwriteExistingFile a boolean indicating if the extracted files should overwrite existing files while extracting
     * @return a boolean indicating if the zip file is successfully extracted
     */
    protected boolean extractZip(String zipFilePath, String targetFolderPath, Properties targetFileNames, 
                              boolean extractPayloadInAttachmentZipFiles, boolean overwriteExistingFile)
    {
        boolean isZipExtracted = false;

        File inputZipFile = new File(MHAccessTextFilter.encodeValue(zipFilePath));
        int extractCount = 0;
        int attachmentExtractCount = 0;
        try
        {
            ZipFile zipFile = new ZipFile(inputZipFile);
            Enumeration zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements())
            {
                ZipEntry zipEntry = (ZipEntry)zipEntries.nextElement();
                String entryName = zipEntry.getName();
                String comment = zipEntry.getComment();
                boolean isEntryAZipAgain = ZIP_FILE_IN_ZIP_ENTRY_COMMENT.equalsIgnoreCase(comment);
                boolean doesMessageHasAttachments = isEntryAZipAgain;
                // Entries without a mapping keep their zip entry name.
                String targetFileName = targetFileNames.getProperty(entryName, entryName);
                String targetFilePath = targetFolderPath + File.separator + targetFileName;
                File targetFile = new File(targetFilePath);
                // Rejects any entry whose resolved path is not inside the target folder, for
                // example a name like "../x". The added separator stops a sibling folder such as
                // "out2" from matching the prefix "out". The IOException is caught below and the
                // method returns false.
                if (!targetFile.getCanonicalPath().startsWith(new File(targetFolderPath).getCanonicalPath() + File.separator))
                {
                    throw new IOException("zip entry " + entryName + " is outside " + targetFolderPath);
                }
                byte buffer[] = new byte[1024];                                                                                                                         
                InputStream zipEntryReadStream = zipFile.getInputStream(zipEntry);
                // The second argument is the append flag, so with overwriteExistingFile false each
                // entry's bytes are added to the end of any file already at the target path rather
                // than replacing it.
                FileOutputStream fileWriteStream = new FileOutputStream(targetFile, !overwriteExistingFile);
                // read returns -1 at end of stream, which ends the loop. A zero-byte read writes
                // nothing and the loop continues.
                for (int bytesRead=-1; (bytesRead = zipEntryReadStream.read(buffer)) >= 0; )
                {
                    fileWriteStream.write(buffer, 0, bytesRead);
                }
                fileWriteStream.close();
                zipEntryReadStream.close();
                extractCount++;
                Trace.write("DownloadFiles: Extracted " + entryName + " from " + zipFile.getName() + 
                             " as " + targetFile.getPath());
                // An entry whose comment is "isZipFile" (case ignored) is itself a zip. After it
                // is written out, it is unpacked into "<target>.attachments".
                if (doesMessageHasAttachments)
                {
                    extractMessageZip(targetFile.getPath(), extractPayloadInAttachmentZipFiles);
                    Trace.write("DownloadFiles: Finished extracting attachments for " + entryName);
                    attachmentExtractCount++;
                }
            }
            zipFile.close();
            isZipExtracted = true;
            Trace.write("DownloadFiles: Extracted " + extractCount + " message files" +
                        ((attachmentExtractCount > 0) ? " (including " + attachmentExtractCount + " with attachments)" :"")
                        + " from " + inputZipFile.getPath());
        }
        catch (IOException e)
        {
             // Any IOException, including the outside-folder check and failures in
             // extractMessageZip, ends extraction. The method then reports false, and the caller
             // raises MhxException 50.
             Trace.write("DownloadFiles: Error extracting zip - " + zipFilePath);
        }
        return isZipExtracted;
    }
    
    /**
     * function to extract messages/attachments found within a zip enclosing two or more files
     * @param zipFilePath a string containing the path to the zip that needs to be extracted
     * @param extractPayload a boolean indicating if files that correspond to the actual message is to be extracted or not
     * @throws IOException if errors occur while either reading from file or writing to files
     */
    protected void extractMessageZip(String zipFilePath, boolean extractPayload)
    throws IOException
    {
        String payloadFilePath = zipFilePath;
        // Non-payload entries go under "<zip path>.attachments". For example, "r.out.1" puts them
        // in "r.out.1.attachments".
        String attachmentFolderPath = payloadFilePath + ".attachments";
        File zipFile = new File(zipFilePath);   
        // The payload is written at the inner zip's own path, so the zip is first moved to a
        // unique temporary name in the same folder. Without this, the payload would overwrite the
        // zip while it is still being read.
        if (extractPayload)
        {
            File renamedZipFile = File.createTempFile(zipFile.getName(), ".zip", zipFile.getParentFile());
            // createTempFile creates the file to reserve its name; it is deleted so that renameTo
            // can move the zip onto that name.
            renamedZipFile.delete();
            zipFile.renameTo(renamedZipFile);
            zipFile = renamedZipFile;
            Trace.write("DownloadFiles: Renamed zip " + zipFilePath + " to " + zipFile.getPath());
        }
        boolean isPayloadIdentified = false; //there could be multiple files which have comment PAYLOAD_ZIP_ENTRY_COMMENT, the first enumerated element with the comment is considered as the payload file
        ZipFile file = new ZipFile(zipFile);                                                                                                                                       
        Enumeration zipEntries = file.entries();
        while (zipEntries.hasMoreElements()) 
        {
            ZipEntry zipEntry = (ZipEntry)zipEntries.nextElement();
            String entryName = zipEntry.getName();
            String targetFilePath = attachmentFolderPath + File.separator + entryName;
            // Uses the same outside-folder rule as extractZip, relative to the attachments folder.
            if (!new File(targetFilePath).getCanonicalPath().startsWith(new File(attachmentFolderPath).getCanonicalPath() + File.separator))
            {
                throw new IOException("zip entry " + entryName + " is outside " + attachmentFolderPath);
            }
            String comment = zipEntry.getComment();
            boolean isPayload = PAYLOAD_ZIP_ENTRY_COMMENT.equalsIgnoreCase(comment);
            // Only the first entry marked as payload goes to the message file path. Any later
            // payload-marked entries are extracted into the attachments folder like ordinary
            // entries.
            if (!isPayloadIdentified && isPayload)
            {
                targetFilePath = payloadFilePath;
                isPayloadIdentified = true;
                // When payloads are not extracted, the payload entry is skipped, and the inner zip
                // itself stays at the message file path.
                if (!extractPayload)
                {
                    continue;
                }
            }
            File targetFile = new File(targetFilePath);
            // Entry names may contain subfolders, so missing parent folders are created first.
            if (!targetFile.getParentFile().exists())
            {
                targetFile.getParentFile().mkdirs();
            }
            FileOutputStream fileWriter = new FileOutputStream(targetFile);
            byte buffer[] = new byte[1024];
            int byteRead = -1;
            InputStream zipEntryReader = file.getInputStream(zipEntry);
            while ( (byteRead = zipEntryReader.read(buffer)) >= 0) 
            {
                fileWriter.write(buffer, 0, byteRead);
            }
            fileWriter.close();
            Trace.write("DownloadFiles: Extracted " + targetFile.getPath() + " from message zip " + zipFile.getPath());
            zipEntryReader.close();
        }
        file.close();
        // The moved zip is removed only when its payload replaced it. Otherwise the zip remains as
        // the message file.
        if (extractPayload)
        {
            zipFile.delete();
        }
    }
    
    /**
     * method to get names for payload files
     * @param retrieveResponseFilePath a string containing the path of the file where the server sent response is stored 
     * @param script a Script object whose responses are updated with the new file paths
     * @param command a Cmd object that has retrieve options set in it
     * @param recoveryHelper a Recover object that contains any recoverable parameters related to retrieve
     * @param responses an array of Properties objects that contains the server response
     * @param targetFolder a string containing the path of the folder the files are downloaded to
     * @return a Properties object that maps each of the zippedFile in the payload zip to a new filename
     * @throws MhxException if errors occur while reading or storing the file name suffix index
     * @throws IOException if errors occur while reading either the file names from the 
     * response file or writing new file paths to the same file
     */
    protected Properties getFileNames(String retrieveResponseFilePath, Script script, Cmd command, Recover recoveryHelper,
                                    Properties[] responses, String targetFolder)
    throws MhxException, IOException
    {
        /*
         * The filenames are derived from one of the following approaches : 
         * a. the user specifies a variable option (-renamedownloadfile) to base the new file name on one of the response attributes;
         *    a numeric suffix is added if that name is already taken
         * b. otherwise a running numeric suffix is appended to the retrieve file name, e.g. retrieve.out.1, retrieve.out.2
         */
        Properties fileNames = new Properties();
        String retrieveFileName = command.getRetrieveFilename();
        String baseRetrieveFileName = new File(retrieveFileName).getName();
        String retrieveFolderPath = targetFolder;
        String renameDownloadFileByField = null;
        boolean renameDownloadOption =  command.renameDownloadedFile();
        if (renameDownloadOption)
        {
            renameDownloadFileByField = command.getRenameDownloadFileOption();
        }
        for (int i = 0; i < responses.length; i++)
        {
            Properties responseDetails = responses[i];
            String messageType = responseDetails.getProperty("mail_type");
            // A missing mail_type is treated like "1", so such responses also get a name and a
            // rewritten response line.
            if (messageType == null || "1".equals(messageType))
            {
                Trace.write("DownloadFiles: Processing response - " + responseDetails.getProperty("msgId"));
                // The map key is the base name of the response's remote path.
                String responseFileName = (new File(responseDetails.getProperty("path"))).getName();
                String downloadFileName = baseRetrieveFileName;
                if (renameDownloadOption)
                {
                    String customFieldValue = responseDetails.getProperty(renameDownloadFileByField);
                    // A missing or blank field value falls back to the retrieve file's base name.
                    if (customFieldValue != null && customFieldValue.trim().length() > 0)
                    {
                        // Only the last name component of the field value is kept. For example,
                        // "a/b/c.txt" becomes "c.txt".
                        downloadFileName = new File(customFieldValue.trim()).getName();
                    }
                    // A name counts as taken if a file already exists in the target folder or if
                    // this call has already assigned it to an earlier message.
                    if((new File(targetFolder + File.separator + downloadFileName)).exists() ||
                            fileNames.containsValue(downloadFileName))
                    {
                        String indexSelector =  downloadFileName + "_RetrieveFileNameSuffixIndex";
                        // The counter is kept per base name. For example, a stored value of 3 for
                        // "c.txt" makes the loop try "c.txt.4", then "c.txt.5", until a free name
                        // is found.
                        int nextUniqueIndex = getRecentFileNameSuffixIndex(indexSelector, command, recoveryHelper);
                        String uniqueNextFileName;
                        do
                        {
                            nextUniqueIndex++;
                            uniqueNextFileName = downloadFileName + '.' + nextUniqueIndex;
                        }while((new File(targetFolder + File.separator + uniqueNextFileName)).exists() ||
                                fileNames.containsValue(uniqueNextFileName) || nextUniqueIndex >= Integer.MAX_VALUE);
                        downloadFileName = uniqueNextFileName;
                        // The chosen index is stored so the next clash for this name starts after
                        // it.
                        setRecentFileNameSuffixIndex(indexSelector, nextUniqueIndex, command, recoveryHelper);
                    }
                }
                else
                {
                    // Without renaming, every message gets a suffix without checking the disk. For
                    // example, with no stored index, "retrieve.out" becomes "retrieve.out.1" and
                    // the stored index becomes 1, so the next message gets "retrieve.out.2".
                    String indexSelector =  downloadFileName + "_RetrieveFileNameSuffixIndex";
                    int suffixIndex = getRecentFileNameSuffixIndex(indexSelector, command, recoveryHelper);
                    suffixIndex++;
                    downloadFileName = downloadFileName + '.' + suffixIndex;
                    setRecentFileNameSuffixIndex(indexSelector, suffixIndex, command, recoveryHelper);
                }
                
                fileNames.put(responseFileName, downloadFileName);                                           
                
                // The response line is rewritten only when the local name differs from the remote
                // file's base name.
                if (!(new File(responseFileName)).equals(new File(downloadFileName)))
                {
                    String downloadFilePath = retrieveFolderPath + File.separator + downloadFileName;
                    modifyMessageDownloadFilePath(retrieveResponseFilePath, responseDetails.getProperty(UNMODIFIED_RESPONSE_LINE_KEY),
                                                  downloadFilePath, script);
                }
            }
        }
        return fileNames;
    }
    
    /**
     * function to modify the path of the mailitem in the response. The first response line matching the given one
     * gets its path set to the download file path and its attachment files set to paths in the folder named after
     * the download file with the suffix ".attachments". The updated response file is then reloaded into the script.
     * @param retrieveResponseFilePath a string containing the path of the file into which the server sends its response
     * @param responseLine a string containing the unmodified response from the server 
     * @param downloadFilePath a string containing the path of the payload file
     * @param script a Script from which the responseFilePath and responses are needed
     * @throws IOException if errors occur while reading or writing the response file
     * @throws MhxException if the script fails to reload or update its responses
     */
    protected void modifyMessageDownloadFilePath(String retrieveResponseFilePath, String responseLine,
                                                 String downloadFilePath, Script script)
    throws IOException, MhxException
    {
        File retrieveResponseFile = new File(MHAccessTextFilter.encodeValue(retrieveResponseFilePath));
        File retrieveResponseUpdatedFile = new File(retrieveResponseFilePath + ".tmp");
        PrintWriter responseWriter = new PrintWriter(new FileWriter(retrieveResponseUpdatedFile));
        BufferedReader responseReader = new BufferedReader(new FileReader(retrieveResponseFile));
        String aResponseLine = null;
        // The script response file holds each server response prefixed with "RES:", and the stored
        // unmodified line lacks that prefix.
        String responseLineAsInScript = "RES:" + responseLine;
        String responseLineUpdateForPaths = null;
        boolean isResponseModificationDone = false;
        while ((aResponseLine = responseReader.readLine()) != null)
        {
            // Only the first line that matches exactly is changed. Identical later lines are
            // copied unchanged.
            if (!isResponseModificationDone && aResponseLine.equals(responseLineAsInScript))
            {
                int pathStartIndex = aResponseLine.indexOf("|path=");
                int pathEndIndex = aResponseLine.indexOf("|", pathStartIndex + "|path=".length());
                // The path is replaced only when "|path=" is followed by another "|". For example,
                // "|path=/r/m1|x=1" becomes "|path=<downloadFilePath>|x=1". A path in the last
                // field is left as is.
                if (pathStartIndex >= 0 && pathEndIndex > pathStartIndex)
                {
                    Trace.write("Modifying path " + aResponseLine.substring(pathStartIndex + "|path=".length(), pathEndIndex) + " to " + downloadFilePath);
                    aResponseLine = aResponseLine.substring(0, pathStartIndex) + "|path=" + downloadFilePath + aResponseLine.substring(pathEndIndex);
                }
                
                int attachmentStartIndex = aResponseLine.indexOf("|attachmentFiles=");
                // The attachments value may run to the next "|" or to the end of the line; both
                // cases are handled below.
                if (attachmentStartIndex > 0)
                {
	                int attachmentEndIndex = aResponseLine.indexOf("|", attachmentStartIndex + "|attachmentFiles=".length());
	                String attachments = 
	                	(attachmentEndIndex > attachmentStartIndex) ? aResponseLine.substring(attachmentStartIndex + "|attachmentFiles=".length(), attachmentEndIndex)
	                											: aResponseLine.substring(attachmentStartIndex + "|attachmentFiles=".length()); 	                
					StringTokenizer attachmentFiles = new StringTokenizer(attachments, ",");
	                StringBuffer localAttachmentFilePaths = new StringBuffer();
	                while (attachmentFiles.hasMoreTokens())
	                {
	                	String attachmentFileName = attachmentFiles.nextToken();
	                	// Each attachment keeps only its base name and is placed in the download
	                	// file's attachments folder. For example, "x/a.pdf,b.doc" with download
	                	// file "/w/r.out.1" becomes
	                	// "/w/r.out.1.attachments/a.pdf,/w/r.out.1.attachments/b.doc".
	                	attachmentFileName = (new File(attachmentFileName)).getName();
	                	String localAttachmentFilePath = downloadFilePath + ".attachments" + File.separator + attachmentFileName;
	                	if (localAttachmentFilePaths.length() > 0)
	                	{
	                		localAttachmentFilePaths.append(",");
	                	}
	                	localAttachmentFilePaths.append(localAttachmentFilePath);
	                }
	                Trace.write("Modifying attachmentFiles from " + attachments + " to " + localAttachmentFilePaths.toString());
                	aResponseLine = aResponseLine.substring(0, attachmentStartIndex) +
                					"|attachmentFiles=" + localAttachmentFilePaths.toString() + (attachmentEndIndex > attachmentStartIndex ? aResponseLine.substring(attachmentEndIndex) : "");
                }
                responseLineUpdateForPaths = aResponseLine;
	            isResponseModificationDone = true;
            }                                           
            // Every line, changed or not, is encoded and written to the temporary file, so the
            // whole file is rewritten once per call.
            responseWriter.println(MHAccessTextFilter.encodeValue(aResponseLine));
        }
        responseReader.close();
        responseWriter.close();
        // The script replaces its response file with the rewritten copy and reloads it. This must
        // happen after both streams are closed.
        script.renameAndReloadResponseFile(retrieveResponseFilePath, retrieveResponseUpdatedFile.getPath());
        String originalResponseLineForOutScript = responseLineAsInScript.substring("RES:".length());
        String updatedResponseLineForOutScript = responseLineUpdateForPaths.substring("RES:".length());
        // The API response is updated with the same change, using the lines without their "RES:"
        // prefix.
        script.updateScriptResponseInAPIResponse(originalResponseLineForOutScript, updatedResponseLineForOutScript);
    }
    
    /**
     * Gets the last index used to construct unique names for downloaded files
     * based on whether it is a recovery cycle/recoverable command or normal
     * processing, it gets the number from either saved recovery parameters or
     * the values of the command
     * @param indexSelector a string that helps us access the specific index
     * from command values/recovery parameters
     * @param command a Cmd object to get the stored index from
     * @param recoveryHelper a Recover object to get recovery parameters from
     * @return an integer that represents the latest outfile suffix by
     * which last file name was created
     * @throws MhxException if errors occur while getting the recovery parameters
     */
    protected int getRecentFileNameSuffixIndex(String indexSelector, Cmd command, Recover recoveryHelper)
    throws MhxException
    {
        int suffix = 0;
        String lastSuffix = null;
        // Saved recovery parameters are consulted first, and only while recovering. Otherwise, or
        // if no value was saved, the command's value is used. If neither exists, the index is 0.
        boolean useRecoveryParams = recoveryHelper != null && recoveryHelper.shouldRecover();
        if (useRecoveryParams)
        {
            lastSuffix = recoveryHelper.getRecoveryParameters().getProperty(indexSelector);
        }
        if (lastSuffix == null)
        {
            lastSuffix = command.getValue(indexSelector);
        }
        
        if (lastSuffix != null)
        {
            // A non-numeric stored value makes parseInt throw NumberFormatException, which is not
            // wrapped in MhxException.
            suffix = Integer.parseInt(lastSuffix);                                                                    
        }
        return suffix;
    }
    
    /**
     * Sets the last index used to construct unique names for downloaded files
     * into the command values and, for a recovery cycle/recoverable command,
     * into the saved recovery parameters as well
     * @param indexSelector a string that helps us access the specific index
     * to set into command values/recovery parameters
     * @param suffix an integer value which needs to be used as a file name suffix
     * @param command a Cmd object to store the index in
     * @param recoveryHelper a Recover object to set recovery parameters into
     * @throws MhxException if encounters errors while setting the recoverable parameter
     */
    protected void setRecentFileNameSuffixIndex(String indexSelector, int suffix,
                                                Cmd command, Recover recoveryHelper)
    throws MhxException
    {
        Properties suffixProperties = new Properties();
        suffixProperties.put(indexSelector, Integer.toString(suffix));
        // The index is always written to the command. It is also written to the recovery
        // parameters while recovering, so a resumed cycle continues the same numbering instead of
        // reusing names.
        command.modify(suffixProperties);
        boolean useRecoveryParams = recoveryHelper != null && recoveryHelper.shouldRecover();
        if (useRecoveryParams)
        {
            recoveryHelper.addRecoveryParameters(suffixProperties);
        }
    }
    
    /**
     * parses the retrieve response file for the information about the retrieved files
     * @param retrieveResponseFilePath a string containing the path to the file where the server response is stored.
     * Each line in the file represents one file/mail retrieved by the server. Each file/mail has a set of properties that
     * describe them.
     * @return an array of Properties objects that each object containing the properties for one file
     * @throws IOException if errors occur while reading from file
     */
    private Properties[] parseRetrieveResponse(String retrieveResponseFilePath)
    throws IOException
    {
        List responses = new ArrayList();
        BufferedReader responseReader = new BufferedReader(new FileReader(retrieveResponseFilePath));
        String responseLine = null;
        while ((responseLine = responseReader.readLine()) != null)
        {
            Properties responseDetails = MHAccessScriptHelper.parseMHAccessScriptLine(responseLine);
            responseDetails.setProperty(UNMODIFIED_RESPONSE_LINE_KEY, responseLine);
            responses.add(responseDetails);
        }
        responseReader.close();
        return (Properties[])responses.toArray(new Properties[0]);
    }
    
    /*
     * method to download a file
     * @param remoteFilePath a string containing the remote file path
     * @param localFilePath a string containing the local file path
     * @param transporter a Transporter object to download files with
     * @param profile a Profile that contains the server connectivity information
     * @return true if the download is successfull or false.
     */
    private boolean downloadFile(String remoteFilePath, String localFilePath, 
                                 Transporter transporter, Profile profile)
    {
        boolean isFileDownloaded = false;
        // Message files and zips are transferred in binary mode.
        transporter.setBinary(true);
        transporter.setProfile(profile);
        String fileTransferUserId =  profile.getFileSureUserId().trim();   
        String fileTransferUserKey = profile.getFileServerAuthenticationKeyFile();
        // An authentication key file takes precedence over the password, which is used only when
        // no key file is set.
        if (fileTransferUserKey == null)
        {
            fileTransferUserKey = profile.getPassword();
        }
        String fileServerName = profile.getHostIP().trim();
        String fileServerPort = profile.getHostPort();
        isFileDownloaded = transporter.downloadFile(fileTransferUserId, fileTransferUserKey, fileServerName, 
                                                    fileServerPort, localFilePath, remoteFilePath);
        if (isFileDownloaded)
        {
            Trace.write("DownloadFiles: Download of " + remoteFilePath + " completed successfully");
            Console.append(I18NTemplate.getString("consolemsg19"));
            Console.append(localFilePath + " " + I18NTemplate.getString("consolemsg20"));                                     
        }
        else
        {
            Trace.write("DownloadFiles: Failed to download " + remoteFilePath + " from " + fileServerName);
        }
        return isFileDownloaded;
    }
    
    /*
     * get the file under which the downloaded/downloading is to be stored.
     * @param command a Cmd object from which the retrieve file path is identified
     * @param profile a Profile from which the working folder path is needed to create the retrieve file path
     * @return a File that represents the retrieve file path
     */
    private File getRetrieveFile(Cmd command, Profile profile)
    {
        String retrieveFilePath = command.getRetrieveFilename();
        File retrieveFile = new File(retrieveFilePath);
        // A relative retrieve file name is resolved against the profile's working folder, or
        // against the process's current folder when none is set.
        if(!retrieveFile.isAbsolute())
        {
            String workingFolder = profile.getWorkingDir();
            if(workingFolder !=null && !workingFolder.equals(""))
            {
                String absolutePath = workingFolder + File.separator + retrieveFilePath;
                retrieveFile = new File(absolutePath);
            }
            else
            {
                retrieveFile = retrieveFile.getAbsoluteFile();
            }
        }
        return retrieveFile;
    }
    
    /*
     * method to get the directory on the file server from which file needs to be downloaded.
     * @param profile a Profile object which contains the information about the download directory on the file server
     * @return a string containing the path of the download directory on the file server
     */
    private String getRemoteDownloadFolderPath(Profile profile)
    {
        // The result always ends in "/", and callers append a bare file name to it. For example,
        // home "/data", user " ABC " and download folder "dl" give "/data/abc/dl/". With nothing
        // configured, the path is "/fshome/mhub/abc/download/".
        String fshomeFolderPath = profile.getFileServerHomeDir();
        if (fshomeFolderPath == null)
        {
            fshomeFolderPath = "/fshome/mhub/"; 
        }
        else if (!fshomeFolderPath.endsWith("/"))
        {
            fshomeFolderPath = fshomeFolderPath + "/";
        }
        // The user id is trimmed and lower-cased before it becomes a path component.
        String userId = profile.getUserId().trim().toLowerCase();
        String downloadSubfolderFolderPath = profile.getFileServerDownloadDir();
        if (downloadSubfolderFolderPath == null)
        {
            downloadSubfolderFolderPath = "/download/";
        }
        else
        {
            if (!downloadSubfolderFolderPath.startsWith("/"))
            {
                downloadSubfolderFolderPath = "/" + downloadSubfolderFolderPath;
            }
            if (!downloadSubfolderFolderPath.endsWith("/"))
            {
                downloadSubfolderFolderPath = downloadSubfolderFolderPath + "/";
            }
        }
        return fshomeFolderPath + userId + downloadSubfolderFolderPath;
    }
}
