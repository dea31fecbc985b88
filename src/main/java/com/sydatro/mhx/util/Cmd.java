package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 *  A command with its parameters, formatted into a request line for the mail hub.
 */
public class Cmd {

    /**
     *  File names reserved under Windows
     */
    private static final String[] RESERVED_FILE_NAMES = {
        "AUX", "CLOCK$", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6",
        "COM7", "COM8", "COM9", "CON", "LPT1", "LPT2", "LPT3", "LPT4",
        "LPT5", "LPT6", "LPT7", "LPT8", "LPT9", "NUL", "PRN"
    };

    /**
     *  Set of the reserved file names
     */
    private static final Set RESERVED_FILE_NAMES_SET =
        new HashSet(Arrays.asList(RESERVED_FILE_NAMES));

    /**
     *  Constructor for the Cmd object
     *
     * @param prof        the user profile
     * @param params        the command parameters
     * @exception MhxException  if an error occurs
     */
    public Cmd(Profile prof, Properties params) throws MhxException {
        this.profile = prof;
        // The entries are copied into this object's own Properties, so later changes here do not
        // alter the caller's object.
        this.params.putAll(params);
        // This is captured before setDefaults rewrites the parameters, so cmdLine keeps the values
        // as given, with passwords masked. getRetrieveFilename and getDestroy reparse it to get
        // the local file name and the user's own destroy option.
        cmdLine = this.toString();
        setDefaults();
        Trace.write("Cmd: Obj constructed");
    }

    /**
     *  Adds further parameters to the command.
     *
     * @param additionalParameters  the parameters to add
     */
    public void modify(Properties additionalParameters) {
        // Existing keys are overwritten. Neither the defaults nor cmdLine are recomputed.
        this.params.putAll(additionalParameters);
    }

    /**
     *  Sets the default parameters for the command.
     *
     * @exception MhxException  if a parameter is missing or invalid
     */
    private void setDefaults() throws MhxException {
        String command = getCommandStr().trim();

        if (command.equals("Submit")) {
            Trace.write("Cmd: Command is submit");
        }
        else if (command.equals("Retrieve")) {
            Trace.write("Cmd: Command is Retrieve");

            if (!params.containsKey("filename")) {
                throw new MhxException(4);
            }

            String retPath = (String) params.get("filename");

            // let f be the retrieve file.
            File f = new File(retPath);

            if (!f.isAbsolute()) {
                // let f be the absolute retrieve file path.
                String wd = this.profile.getWorkingDir();

                if ((wd != null) && (!wd.equals(""))) {
                    retPath = wd + File.separator + retPath;
                    f = new File(retPath);
                }
            }

            // keep must be read before the stream is opened, since opening creates the file.
            // getSplit() still returns the caller's value here, because the "Y" default is put in
            // only further down. A missing split therefore counts as not "Y", and an existing file
            // is removed after the probe.
            try {
                // check if the file can be created; split files are named
                // file.1, file.2, so an existing file is then kept.
                boolean keep = f.exists() && "Y".equalsIgnoreCase(getSplit());
                // Append mode opens the file without truncating it. A FileNotFoundException here
                // means the path cannot be opened for writing, which includes the case where it
                // names a directory.
                FileOutputStream fos = new FileOutputStream(f, true);
                fos.close();

                if (f.exists() && !keep) {
                    f.delete();
                }
            }

            catch (java.io.FileNotFoundException e) {
                if (!f.isDirectory()) {
                    // file name is invalid.
                    Trace.write(
                        "Cmd: Unable to create retrieve file. filename:" +
                        retPath);
                    throw new MhxException(39, retPath);
                }
                else {
                    // A directory path is accepted only when the renamedownloadfile option is set
                    // to something other than "none". The file then gets a generated name inside
                    // that directory.
                    if (!renameDownloadedFile() ||
                            ("none".equalsIgnoreCase(getRenameDownloadFileOption()))) {
                        // rename download file option is not enabled.
                        // input filename is a directory.
                        // throw exception.
                        Trace.write(
                            "Cmd: The retrieve file is a directory. filename:" +
                            retPath);
                        MhxException e1 = new MhxException(38,
                                " filename:" + retPath);
                        throw e1;
                    }

                    // rename download file option is enabled.
                    // input filename is a directory.
                    // generate name for the downloaded file.
                    String userFN = "download_" +
                        System.currentTimeMillis();
                    // For example, a directory /data/in becomes /data/in/download_ followed by the
                    // current millisecond clock value. The profile keeps this path as the retrieve
                    // file path.
                    f = new File(f.getPath() + File.separator + userFN);
                    this.profile.setRetrievFilePath(f.getPath());
                    Trace.write(
                        "Cmd: The retrieve file is a directory. temporary filename is set to :" +
                        f.getPath());
                }
            }
            catch (IOException e) {
                    // throw an exception.
                    Trace.write(
                        "Cmd: Error while closing the file:" +
                        retPath);
                    MhxException e1 = new MhxException(14,
                            " filename:" + retPath);
                    throw e1;
            }

            String userFN = f.getName();

            // If it is a reserved filename under Windows, then bomb out
            retPath = f.getParent();

            // This matches a reserved name case-insensitively, either as the whole name or as the
            // part before the first dot when that dot is at index 3 or 4. So "con.txt" and
            // "Com1.log" are rejected, and "console.txt" is not. CLOCK$ is caught only as a whole
            // name.
            if (RESERVED_FILE_NAMES_SET.contains(userFN.toUpperCase()) ||
                    ((userFN.indexOf('.') == 3) &&
                    RESERVED_FILE_NAMES_SET.contains(
                            userFN.substring(0, 3).toUpperCase())) ||
                    ((userFN.indexOf('.') == 4) &&
                    RESERVED_FILE_NAMES_SET.contains(
                            userFN.substring(0, 4).toUpperCase()))) {
                Trace.write(
                    "Cmd: Unable to create retrieve file. filename: " +
                    f.getPath());
                throw new MhxException(39, f.getPath());
            }

            if (params.get("split") == null) {
                // The default is set after the probe above, so it never affects keep.
                params.put("split", "Y");
            }

            System.out.println("");

            // The server-side user directory uses the trimmed, lower-cased user id.
            String FSUser = this.profile.getUserId().trim();
            FSUser = FSUser.toLowerCase();

            String temp;

            // The parts are joined without separators, so the profile values must carry their own.
            // Home "/home/", user " ABC", download dir "/out/" and file "data.txt" give
            // "/home/abc/out/data.txt".
            if (params.get("split").equals("N")) {
                temp = this.profile.getFileServerHomeDir() + FSUser +
                    this.profile.getFileServerDownloadDir() +
                    userFN;
            }
            else {
                temp = this.profile.getFileServerHomeDir() + FSUser +
                    this.profile.getFileServerDownloadDir() + userFN;
            }

            // From here on params holds the server path. The local target is only available by
            // reparsing cmdLine.
            params.put("filename", temp);

            String zipfilename = null;

            if (params.get("zipfile") != null) {
                zipfilename = (String) params.get("zipfile");
            }
            else {
                MhxIni mi = MhxIni.getInst();
                    boolean isZip = mi.getZipParam();

                    if (isZip) {
                        String zfn = (String) params.get("filename");
                        // The name is taken from the last component of the server path, so
                        // "data.txt" gives "data.txt.zip".
                        zipfilename = new File(zfn).getName() + ".zip";
                    }
                 
            }

            if (zipfilename != null) {
                File zf = new File(zipfilename);

                if (!zf.isAbsolute()) {
                    String wd = this.profile.getWorkingDir();

                    if ((wd != null) && (!wd.equals(""))) {
                        zipfilename = wd + File.separator + zipfilename;
                    }
                }

                zf = new File(zipfilename);
                // Only the last name component of the zip file is kept, and it is placed in the
                // same server download directory as the file.
                zipfilename = this.profile.getFileServerHomeDir() + FSUser +
                    this.profile.getFileServerDownloadDir() +
                    zf.getName();
                params.put("zipfile", zipfilename);
            }

            // Destroy is always sent to the hub as "N". getDestroy reads the user's own value from
            // cmdLine instead.
            params.put("destroy", "N");
            Trace.write("Cmd: Set destroy to " + params.get("destroy"));

            if (!params.containsKey("no_of_msg")) {
                Trace.write("Cmd: User command has no no_of_msg parameter");

                MhxIni mini = MhxIni.getInst();
                String no_of_msg = mini.getNoOfMsg();

                // no_of_msg is left unset when neither the command nor mhx.ini gives a value.
                if (no_of_msg != null) {
                    params.put("no_of_msg", no_of_msg);
                }
                else {
                    Trace.write(
                        "Cmd: no_of_msg parameter is not set in mhx.ini");
                }
            }
        }
        else if (command.equals("Login")) {
            // AppId is filled from the profile only when the command does not give one.
            if (!params.containsKey("AppId") &&
                    (this.profile.getAppId() != null)) {
                params.put("AppId", this.profile.getAppId().trim());
                Trace.write("Cmd: Set AppId to default " +
                    params.get("AppId"));
            }

            // Any Userid or Password given in the command is replaced by the profile's encrypted
            // values.
            params.put("Userid", this.profile.getEncryptedUserId());

            params.put("Password", this.profile.getEncryptedPassword());

            if (params.containsKey("NewPassword")) {
                // A plain NewPassword from the command is encrypted with the profile's key file.
                // If the profile already holds an encrypted new password, that one takes
                // precedence.
                if (this.profile.getEncryptedNewPassword() == null) {
                    String keyfilePath = this.profile.getKeyFile();
                    Encode encode = new Encode(null, keyfilePath);

                    String enc_newpassword = encode.encrypt((String) params.get(
                                "NewPassword"));
                    params.put("NewPassword", enc_newpassword);
                    Trace.write("enc_newpassword<********>");
                }
                else {
                    params.put("NewPassword",
                        this.profile.getEncryptedNewPassword());
                }
            }

            params.put("Encrypted", "true");
            Trace.write("Cmd: EncryptedUserId<" +
                this.profile.getEncryptedUserId() + ">");
            Trace.write("Cmd: EncryptedPassword<********>");

            // The login flag is set before isInfoRequested is read. Version info is added only
            // when that call reports a request.
            ServerInfo.setInfoLogin(true);
            Trace.write("ServerInfo Request is : " +
                ServerInfo.isInfoRequested());

            if(ServerInfo.isInfoRequested()) {
                params.put("ClientId", "MHXWIN");
                params.put("CurrentVersion", Version.getVersionNo());
                Trace.write("MHAccess :Added version info into login params");
            }
        }
    }

    /**
    @returns Internationalised command string
     */
    public String getI18NCommandStr() {
        // Commands without a translation key, such as Recover, are returned unchanged. A missing
        // Command parameter fails with a NullPointerException.
        String command = (String) params.get("Command");

        if (command.equals("Login")) {
            command = new String(I18NTemplate.getString("logincommand"));
        }

        if (command.equals("Logout")) {
            command = new String(I18NTemplate.getString("logoutcommand"));
        }

        if (command.equals("Submit")) {
            command = new String(I18NTemplate.getString("submitcommand"));
        }

        if (command.equals("Retrieve")) {
            command = new String(I18NTemplate.getString("retrievecommand"));
        }

        if (command.equals("List")) {
            command = new String(I18NTemplate.getString("listcommand"));
        }

        if (command.equals("Delete")) {
            command = new String(I18NTemplate.getString("deletecommand"));
        }

        if (command.equals("Update")) {
            command = new String(I18NTemplate.getString("updatecommand"));
        }

        if (command.equals("Validate")) {
            command = new String(I18NTemplate.getString("validatecommand"));
        }

        if (command.equals("ValidateSender")) {
            command = new String(I18NTemplate.getString("validatesendercommand"));
        }

        return command;
    }

    /**
     *  Formats the command line and sends it to the mail hub.
     *
     * @param mhubConnector                 the connector to the mail hub
     * @return                              the result of the invocation
     * @exception MhxException  if an error occurs
     */
    public boolean doProcess(MhubConnector mhubConnector) throws MhxException {
        // The Command value itself is not URL-encoded. formatLine appends each of the other
        // parameters as "&name=value".
        String cmdLine = "Command=" + getCommandStr();
        String command = getCommandStr();

        if (command.equals("Submit")) {
            Trace.write("Cmd: Command is submit");
            Trace.write("Cmd: Calling formatLine()");
            // Submit is checked here against submit2, which also requires recip_id, while
            // validate() checks submit1.
            cmdLine = formatLine(submit2, optSubmit1, cmdLine);
        }
        else if (command.equals("Retrieve")) {
            Trace.write("Cmd: Command is Retrieve");
            Trace.write("Cmd: Calling formatLine()");
            cmdLine = formatLine(retrieve, optRetrieve, cmdLine);
        }
        else if (command.equals("List")) {
            cmdLine = formatLine(list, optList, cmdLine);
        }
        else if (command.equals("Delete")) {
            cmdLine = formatLine(delete, optDelete, cmdLine);
        }
        else if (command.equals("Update")) {
            cmdLine = formatLine(update, optUpdate, cmdLine);
        }
        else if (command.equals("Recover")) {
            cmdLine = formatLine(recover, optRecover, cmdLine);
        }
        else if (this.getCommandStr().equals("Login")) {
            cmdLine = formatLine(login, optLogin, cmdLine);
        }
        else if (this.getCommandStr().equals("Logout")) {
            cmdLine = formatLine(logout, optLogout, cmdLine);
        }
        else if (this.getCommandStr().equals("Validate")) {
            cmdLine = formatLine(validate, optValidate, cmdLine);
        }
        else if (this.getCommandStr().equals("ValidateSender")) {
            cmdLine = formatLine(validate_sender, optValidate_sender, cmdLine);
        }
        else {
            // Unknown commands are reported on the console and fail with error 6 before anything
            // is sent.
            Console.append(I18NTemplate.getString("consolemsg1"));

            Trace.write("Cmd: Command does not exist");
            cmdLine = "";
            throw new MhxException(6);
        }

        // invoke URL
        return mhubConnector.invokeURL(cmdLine);
    }

    /**
     *  Gets the commandStr attribute of the Cmd object
     *
     * @return    The commandStr value
     */
    public String getCommandStr() {
        return params.getProperty("Command");
    }

    public String getAttachment() {
    	return params.getProperty("attachment_files");
    }
    
    /**
     *  Returns the filename to submit or retrieve to or from respectively.
     *
     * @return    The filename value
     */
    public String getFilename() {
        Trace.write("Cmd: In getFilename()");

        String s = (String) params.get("filename");
        Trace.write("Cmd: In getFilename()" + s);

        // Relative paths are resolved against the working directory without changing params.
        if ((s != null) && (!new File(s).isAbsolute())) {
            String wd = this.profile.getWorkingDir();
            Trace.write("Cmd:  getworkingdir()" + wd);

            if ((wd != null) && (!wd.equals(""))) {
                s = wd + File.separator + s;
                Trace.write("Cmd: dir " + s);
            }
        }

        return s;
    }
    
    
    /**
     *  Returns the paths of the attached files.
     *
     * @return    The attached file names
     */
    public List getAttachedFilenames() {
    	List attachdFilesVec = new ArrayList();
    	try{
    	Trace.write("Cmd: Inside  getAttachedFilename()");

        String s = (String) params.get("attachment_files");
        Trace.write("Cmd: Attached files" + s);
        
        // Names are separated by commas. Empty entries are skipped, and relative ones are resolved
        // against the working directory. Any exception is traced, and the names collected so far
        // are returned.
        if (s == null) {
                Trace.write("Cmd: No Attached files");
        } else if ((s != null) && (!s.equals(""))) {
            
            StringTokenizer st = new StringTokenizer(s, ","); 
            
            while (st.hasMoreTokens()) {
                String attchFile = st.nextToken();
                Trace.write("Cmd: Attached files"+ attchFile );
            
                File f = new File(attchFile);
                if ((attchFile != null) && (!f.isAbsolute())) {
                    String wd = this.profile.getWorkingDir();
                    Trace.write("Cmd: get working dir in attached files" + wd);

                    if ((wd != null) && (!wd.equals(""))) {
                        attchFile = wd + File.separator + attchFile;
                        Trace.write("Cmd: working dir and attached files" + attchFile);
                    }
                }
                attachdFilesVec.add(attchFile);
            }
        }
    	} catch(NullPointerException e) {
    		e.printStackTrace();
    		Trace.write("Cmd:  Attachements ::" + e.getMessage());
    	}

    	catch(Exception e) {
    		e.printStackTrace();
    		Trace.write("Cmd:  Attachements ::" + e.getMessage());
    	}
    	
        return attachdFilesVec;
    }

    /**
     *  Sets the filename attribute of the Cmd object
     *
     * @param  file  The new filename value
     */
    public void setFilename(String file) {
        this.params.put("filename", file);
    }

    /**
     *  Gets the contType attribute of the Cmd object
     *
     * @return    The contType value
     */
    public String getContType() {
        return (String) params.get("cont_type");
    }

    /**
     *  Gets the recipType attribute of the Cmd object
     *
     * @return    The recipType value
     */
    public String getRecipType() {
        return (String) params.get("recip_type");
    }

    /**
     *  Sets the recipId attribute of the Cmd object
     *
     * @param  id  The new recipId value
     */
    public void setRecipId(String id) {
        params.put("recip_id", id);
    }

    /**
     *  Gets the recipId attribute of the Cmd object
     *
     * @return    The recipId value
     */
    public String getRecipId() {
        return (String) params.get("recip_id");
    }

    /**
     *  Sets the senderId attribute of the Cmd object
     *
     * @param  s  The new senderId value
     */
    public void setSenderId(String s) {
        params.put("sender_id", s);
    }

    /**
     *  Gets the senderId attribute of the Cmd object
     *
     * @return    The senderId value
     */
    public String getSenderId() {
        return (String) params.get("sender_id");
    }

    /**
     *  Gets the distList attribute of the Cmd object
     *
     * @return    The distList value
     */
    public String getDistList() {
        return (String) params.get("distList");
    }

    /**
     *  Gets the nNfile attribute of the Cmd object
     *
     * @return    The nNfile value
     */
    public String getNNfile() {
        return (String) params.get("Nnfile");
    }

    /**
     *  Gets the no_of_msg attribute of the Cmd object
     *
     * @return    The no_of_msg value
     */
    public String getNoOfMsg() {
        return (String) params.get("no_of_msg");
    }

    /**
     *  Tells whether a zip file is set.
     *
     * @return    The zip value
     */
    public boolean hasZip() {
        return params.containsKey("zipfile");
    }

    /**
     *  Returns the zip file path, resolved against the working directory.
     *
     * @return    The zipfile value
     */
    public String getZipfile() {
        String s = (String) params.get("zipfile");

        if ((s != null) && (!new File(s).isAbsolute())) {
            String wd = this.profile.getWorkingDir();

            if ((wd != null) && (!wd.equals(""))) {
                s = wd + File.separator + s;
            }
        }

        return s;
    }

    /**
     *  Sets the zip file.
     *
     * @param  s  The new zipfile value
     */
    public void setZipfile(String s) {
        params.put("zipfile", s);
    }

    /**
     *  Sets the loginSessionId attribute of the Cmd object
     *
     * @param  id  The new loginSessionId value
     */
    public void setLoginSessionId(String id) {
        params.put("retr_session_id", id);
    }

    /**
     *  Gets the split attribute of the Cmd object
     */
    public String getSplit() {
        String s = (String) params.get("split");
        Trace.write("Cmd: In getSplit() value:" + s);

        return s;
    }

    /**
     *  Returns the command line with the passwords masked.
     *
     * @return    The string value
     */
    @Override
     public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Command=").append(params.getProperty("Command"));


        // Properties iterates in hash order, so apart from Command coming first, the order of the
        // pairs is not fixed.
        Iterator keynames = params.keySet().iterator();

        while (keynames.hasNext()) {
            String name = (String) keynames.next();
            String value = params.getProperty(name);
            // Command has been processed above
            if (name.equals("Command")) {
                continue;
            }
            if (name.equals("Password") || name.equals("NewPassword")) {
                // Give no hint regarding the number of chars in password.
                value = "********";
            }

            else if (name.equals("Userid")) {
                // This shows the plain profile user id instead of the stored Userid value, which
                // after setDefaults for Login is the encrypted one.
                value = profile.getUserId();
            }

            buffer.append("|").append(name).append("=").append(value);
        }
        return buffer.toString();
    }

    /**
     *  Format the command line using the data in the params Properties.
     *
     * @param  essentialParamNames  the parameters that must be set
     * @param  optionalParamNames   the parameters added when set
     * @param  cmdLine              the command line to extend
     * @return                      the formatted command line
     * @exception  MhxException     if an essential parameter is missing
     */
    private String formatLine(String essentialParamNames[],
        String optionalParamNames[], String cmdLine)
         throws MhxException {
        // The domain prefix is stripped from sender_id and recip_id in params itself, so the
        // change stays for later calls.
        String command = (String) params.get("Command");
        // Remove domain prefix from sender
        String senderId = (String) params.get("sender_id");

        senderId = chkAccountId(senderId);

        if (senderId != null && senderId.length() >0 ) {
            params.put("sender_id",senderId);
        }

        // Remove domain prefix from recip_id
        String recipientIds = (String) params.get("recip_id");

        recipientIds = chkRecipId(recipientIds);

        if (recipientIds != null && recipientIds.length() >0 ) {
            params.put("recip_id",recipientIds);
        }

        // first check that all essential parameters have been set
        for (int i = 0; i < essentialParamNames.length; i++) {
            // Parameters are appended in array order. A missing essential parameter fails with the
            // command's own error code. List, Delete and Logout have no essential parameters, so
            // they never fail here. Unlike validate(), a blank value passes.
            if (params.containsKey(essentialParamNames[i])) {
                try {
                    // URLEncoder turns spaces into "+" and escapes "&" and "=", so values cannot
                    // break the pair structure. UTF-8 must be supported by every Java platform, so
                    // the raw fallback below is not expected to run.
                    cmdLine = cmdLine + "&" + essentialParamNames[i] + "=" +
                        URLEncoder.encode((String)
                            params.get(essentialParamNames[i]), "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    cmdLine = cmdLine + "&" + essentialParamNames[i] + "=" +
                        params.get(essentialParamNames[i]);
                }
            }
            else {
                if (command.equals("Login")) {
                    throw new MhxException(12);
                }

                if (command.equals("Submit")) {
                    throw new MhxException(3);
                }

                if (command.equals("Retrieve")) {
                    throw new MhxException(4);
                }

                if (command.equals("Update")) {
                    throw new MhxException(11);
                }

                if (command.equals("Recover")) {
                    throw new MhxException(11);
                }

                if (command.equals("Validate")) {
                    throw new MhxException(36);
                }

                if (command.equals("ValidateSender")) {
                    throw new MhxException(37);
                }

                throw new MhxException(6);
            }
        }

        // now add all of the optional parameters
        for (int i = 0; i < optionalParamNames.length; i++) {
            if (params.containsKey(optionalParamNames[i])) {
                try {
                    cmdLine = cmdLine + "&" + optionalParamNames[i] + "=" +
                        URLEncoder.encode((String)
                            params.get(optionalParamNames[i]), "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    cmdLine = cmdLine + "&" + optionalParamNames[i] + "=" +
                        params.get(optionalParamNames[i]);
                }
            }
        }

        // The pattern also covers NewPassword, whose key ends in "Password=". For example,
        // "&NewPassword=abc&x=1" is traced as "&NewPassword=********&x=1".
        Trace.write("Cmd: Final commandline is " + cmdLine.replaceAll("Password=[^&]*", "Password=********"));
        return cmdLine;
    }

    /**
     * Ensure that each comma separated recipient id does not have
     * a domain prefix.  If there is such a prefix
     * then remove it.  If the string passed in is null then return null
     * @param  id  a list of recipient ids separated by commas
     * @return    The sanitised value
     */
    private String chkRecipId(String id) {
    	
        if (id == null) {
            return null;
        }

        if (id.indexOf(",") == -1) {
            return chkAccountId(id);
        }

        // StringTokenizer skips empty tokens, so "a,,b" yields "a,b". The comma appended after the
        // last id is removed below.
        StringTokenizer st = new StringTokenizer(id, ",");
        StringBuffer sb = new StringBuffer();

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            sb.append(chkAccountId(token)).append(",");
        }

        sb = sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Ensure that the account id does not have a domain prefix.
     * If there is such a prefix then remove it.  If the string passed in
     * is null then return null
     * @param  id  the account id
     * @return    The sanitised value
     */
    private String chkAccountId(String id) {


        if (id == null || id.length() ==0 ){
            return id;
        }

        // Ids containing "@" are kept as they are. Otherwise everything up to and including the
        // first dot is dropped, unless that dot is the last character. So "DOM.user1" gives
        // "user1", "a.b.c" gives "b.c", and "user." stays.
        if (id.indexOf("@") <0) {
            if ( id.indexOf(".") >=0){
                int i = id.indexOf(".");
                if (i != id.length()-1){
                    return id.substring(i + 1);
                }
            }
        }
        return id;
    }

    /**
     * This method is to check the mandatory parameters.
     *
     */
    public boolean validate() throws MhxException {
        Trace.write("Cmd: Entering validate()");

        String essential[] = null;

        String command = (String) params.get("Command");

        if (command.equals("Login")) {
            essential = login;
        }
        else if (command.equals("Submit")) {
            essential = submit1;
        }
        else if (command.equals("Retrieve")) {
            essential = retrieve;
        }
        else if (command.equals("List")) {
            essential = list;
        }
        else if (command.equals("Delete")) {
            essential = delete;
        }
        else if (command.equals("Update")) {
            essential = update;
        }
        else if (command.equals("Recover")) {
            essential = recover;
        }
        else if (command.equals("Logout")) {
            essential = logout;
        }
        else if (command.equals("Validate")) {
            essential = validate;
        }
        else if (command.equals("ValidateSender")) {
            essential = validate_sender;
        }
        else {
            throw new MhxException(6);
        }

        for (int i = 0; i < essential.length; i++) {
            String essentialParamName = essential[i];

            // This check is stricter than formatLine: missing, null and whitespace-only values all
            // count as unset. The method returns true or throws; it never returns false.
            if (!params.containsKey(essentialParamName)
                    || params.get(essentialParamName) == null
                    || ((String) params.get(essentialParamName)).trim().equals("")) {
                Trace.write("Mandatory parameter " + essentialParamName +
                    " not set for the command " + command);

                if (command.equals("Login")) {
                    throw new MhxException(12);
                }

                if (command.equals("Submit")) {
                    throw new MhxException(3);
                }

                if (command.equals("Retrieve")) {
                    throw new MhxException(4);
                }

                if (command.equals("Update")) {
                    throw new MhxException(11);
                }

                if (command.equals("Recover")) {
                    throw new MhxException(11);
                }

                if (command.equals("Validate")) {
                    throw new MhxException(36);
                }

                if (command.equals("ValidateSender")) {
                    throw new MhxException(37);
                }

                throw new MhxException(6);
            }
        }

        Trace.write("Cmd: Leaving validate()");
        return true;
    }

    /**
     * Returns the command line as given at construction.
     * @return
     */
    public String getCmdLine() {
        return this.cmdLine;
    }
    
    /**
     * Get the file name for the file to download.
     * @return
     */
    public String getRetrieveFilename(){
        Trace.write("Cmd: In getRetrieveFilename()" );
        String scrline = getCmdLine();

        Properties commandParams =  MHAccessScriptHelper.parseMHAccessScriptLine(scrline);

        // This reparses the command line captured at construction, so the result is the local path
        // the user gave, not the server path now in params.
        String retrieveFilePath = commandParams.getProperty("filename");
        if (!new File(retrieveFilePath).isAbsolute() && (this.profile.getWorkingDir() != null) && (!this.profile.getWorkingDir().equals("")))
            retrieveFilePath = this.profile.getWorkingDir() + File.separator + retrieveFilePath;
        // For a directory target, the file is named after the last component of the server
        // filename now in params.
        if (this.renameDownloadedFile() && new File(retrieveFilePath).isDirectory()){
            String tempRemoteFilePath = getValue("filename");
            retrieveFilePath = retrieveFilePath+File.separator+new File(tempRemoteFilePath).getName();
        }
        return retrieveFilePath;
    }
    /**
     * Find out whether the downloaded file should be destroyed on the server.
     * @return
     */
    public boolean getDestroy(){
        boolean doDestroy=true;
        Trace.write("Cmd: In getDestroy()" );
        String scrline = getCmdLine();

        Properties commandParams =  MHAccessScriptHelper.parseMHAccessScriptLine(scrline);

        String destroyOption = commandParams.getProperty("destroy");

        // Only an exact, case-sensitive "N" turns destroying off. A missing value means destroy.
        if ("N".equals(destroyOption)){
            doDestroy = false;
        }else{
            doDestroy=true;
        }
        return doDestroy;
    }
    /**
     * Find out whether file name option for the file to be downloaded should
     * be generated at client.
     * @return
     */
    public boolean renameDownloadedFile(){
        String renameOption = getRenameDownloadFileOption();
        // Any non-blank value counts as enabled here, including "none", which setDefaults handles
        // on its own.
        return renameOption!= null && renameOption.trim().length() >0;
    }

    /**
     * Gets the renameDownloadFileOption attribute of the Cmd object
     *
     * @return    The renameDownloadFileOption value
     */
    public String getRenameDownloadFileOption() {
        return getValue("renamedownloadfile");
    }

    /**
     * Get the value from the params Properties.
     * @param key
     * @return
     */
    protected  String getValue(String key){
        if (params== null){
            return null;
        }
        return params.getProperty(key);
    }

    private Properties params = new Properties();
    private Profile profile;
    private String cmdLine;

    /**
     * These are the essential parameter names for each command. Their order is the order of the
     * pairs in the request line.
     */
    static final String login[] =
        {
            "Userid", "Password", "AppId"
        };

    static final String submit1[] = {"cont_type", "filename"};
    static final String submit2[] =
        {
            "cont_type", "filename", "recip_id"
        };
    static final String retrieve[] = {"filename", "loc"};

    static final String list[] = new String[0];
    static final String delete[] = new String[0];

    static final String update[] = {"session_id", "destroy"};
    static final String recover[] = {"req_type", "sessionId"};

    static final String logout[] = new String[0];
    static final String validate[] = {"Userid"};
    static final String validate_sender[] = {"email"};

    /**
     * These optional parameter names are appended after the essential ones, only when set and in
     * this order.
     */
    static final String optLogin[] = {"NewPassword", "Encrypted", "ClientId", "CurrentVersion"};

    static final String optSubmit[] =
        {
            "recip_type", "subj", "cont_id", "enc_type", "doc_type",
            "notifn", "sender_id", "distList", "Nnfile",
            "zipfile"
        };

	static final String optSubmit1[] =
    {
        "subj", "cont_id", "enc_type", "doc_type" ,
        "notifn", 
        "sender_id", "zipfile",
        "attachment"
    };
static final String optRetrieve[] =
    {
        "sender_id", "cont_type", "doc_type", "mail_type",
        "msg_id", "start_date", "end_date", 
        "cont_id",
        "subj", "split", 
        "sor",
        "sfl", "destroy", "no_of_msg","zipfile", "retr_session_id" 
    };

static final String optList[] =
    {
        "sender_id", "cont_type", "doc_type", "mail_type",
        "msg_id", "start_date", "end_date", "loc", "cont_id",
        "subj", 
    };

    static final String optDelete[] =
    {
        "recip_id", "sender_id", "cont_type", "doc_type", "mail_type",
        "msg_id", "start_date", "end_date", 
    };

    static final String optUpdate[] = new String[0];

    static final String optRecover[] = new String[0];
    static final String optLogout[] = new String[0];
    static final String optValidate[] = new String[0];
    static final String optValidate_sender[] = new String[0];
    final String DEFAULT_DOWNLOAD_ZIPFILE = "download.zip"; 
}
