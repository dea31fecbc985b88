/*
 * Static status and error holder for a script run. The update overloads rewrite the file given to
 * setPath with one to three lines, status code first, and log each value through Trace. updateMvs
 * turns the two-line MHX status file into a one-line tag for the MVS side, using mapCode for the
 * return code. The error setters keep the first code and message reported; later ones are only
 * logged until clearError resets both.
 */
package com.sydatro.mhx.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Status {
    
    /**
     * Must be called before any update overload, since a null path turns each of them into a
     * no-op.
     */
    public static void setPath(String statuspath) {
        path = statuspath;        
    }
    
    public static void update(int code) {
        
        if(path != null) {
            try {
                // FileOutputStream without append truncates the file, so each call replaces the
                // previous status instead of adding to it.
                statusWriter = new PrintWriter(new FileOutputStream(path));
                statusWriter.println(code);
                Trace.write("Status: code:" + code);
                statusWriter.close();
            } catch(IOException e) {
                Trace.write("Status: Error in updating the status file: "
                    + " " + path);
            }          
        }        
    }
    
    public static void update(int code, String s) {
        
        if(path != null) {
            try {
                statusWriter = new PrintWriter(new FileOutputStream(path));
                statusWriter.println(code);
                statusWriter.println(s);
                
                Trace.write("Status: code:" + code);
                Trace.write("Status: s:" + s);
                statusWriter.close();
            } catch(IOException e) {
                Trace.write("Status: Error in updating the status file: "
                    + " " + path);
            }          
        }       
    }
    
    public static void update(int scode, String s, String s1) {
        
        if(path != null) {
            try {
                statusWriter = new PrintWriter(new FileOutputStream(path));
                statusWriter.println(scode);
                statusWriter.println(s);
                statusWriter.println(s1);
                
                Trace.write("Status: scode:" + scode);
                Trace.write("Status: s:" + s);
                Trace.write("Status: s1:" + s1);
                statusWriter.close();
            } catch(IOException e) {
                Trace.write("Status: Error in updating the status file: "
                    + " " + path);
            }
        }
    }

    public static void update(int scode, int code, String s1) {
        
        if(path != null) {
            try {
                statusWriter = new PrintWriter(new FileOutputStream(path));
                statusWriter.println(scode);
                statusWriter.println(code);
                // Only this overload passes its text through MHAccessTextFilter.encodeValue before
                // writing; the trace gets the raw value.
                statusWriter.println(MHAccessTextFilter.encodeValue(s1));
                
                Trace.write("Status: scode:" + scode);
                Trace.write("Status: code:" + code);
                Trace.write("Status: s1:" + s1);
                statusWriter.close();
            } catch(IOException e) {
                Trace.write("Status: Error in updating the status file: "
                    + " " + path);
            }
        }
    }
    
    /**
    * This method is used to update the status file
    * which MVS uses.
    * The MHX status file is read and a PMM level status
    * file (as specified in the profile) is written, so that
    * the UI which triggered the script may know the status
    * of the current script.
    * The first line of the MHX status file tells whether the
    * session was established, the second line holds the
    * return code.
    */
    public static void updateMvs(Profile p, int code, String message) {
        BufferedReader mhxstatf = null;
        PrintWriter statf = null;

        // Get the path of the status file
        String mhxstatfile = p.getTMPMhxStatusPath();
        // Two files are involved: the MHX status file is read and the profile's status path is
        // written.
        String statfile = p.getStatusPath();

        try {
            // Open the mhx status file
            mhxstatf = new BufferedReader(new FileReader(mhxstatfile));
            statf = new PrintWriter(new FileWriter(statfile));

            String statLine = null;
            statLine = mhxstatf.readLine();

            // Check if session was really established
            if(statLine == null || statLine.trim().equals("0")) {
                // Session was not established, return with error code
                statf.println("PMMSESS000");
            } else {
                // Read the return code
                statLine = mhxstatf.readLine();

                // The trimmed code is mapped; for an MVS script type, " 42" becomes PMMMHX0042,
                // while a missing second line gives PMMSERUMAP.
                String statcode = statLine == null ? null : mapCode(p.getScriptType(), statLine.trim());
                if(statcode != null) {
                    statf.println(MHAccessTextFilter.encodeValue(statcode));
                } else {
                    statf.println("PMMSERUMAP");
                }
            }
            statf.close();
            mhxstatf.close();
        } catch (FileNotFoundException e) {
            if(Trace.getWriter() == null) {
            }
            Trace.write("Status: " + e.getClass().getName() +
                " message:" + e.getMessage());
            // The MhxException is created but not thrown, so control leaves the catch and the
            // method returns normally.
            new MhxException(15, "mhx status file:" + mhxstatfile);
        } catch (IOException e) {
            if(Trace.getWriter() == null) {
            }
            Trace.write("Status: " + e.getClass().getName() +
                " message:" + e.getMessage());
            new MhxException(14, "status file(s)");
        } catch(MhxException e) {
            if(statf != null) {
                statf.println("PMMSERUMAP");
                statf.close();
            }
        }
        return;
    }

    /**
     * Script types other than the two MVS ones get the code back unchanged, numeric or not. For
     * MVS types the code must parse as an int, otherwise PMMSERUMAP is returned; a parsed code is
     * tagged by range and padded or cut to four characters.
     */
    public static String mapCode(String scriptType, String code) throws MhxException {

        if(!scriptType.equals("EDIAccess/MVS:DOS") &&
                !scriptType.equals("EDIAccess/MVS:WIN")) {
            // Not MVS script type, so no mapping required
            return code;
        }

        int req_len = 4;
        int intcode;
        try {
             intcode = Integer.parseInt(code);
        } catch(NumberFormatException e) {
            Trace.write("Script: the code returned is not number:" + e.getMessage());
	    return "PMMSERUMAP";
        }

        // Map the range of the code to the mainframe code tag
        String tag;
       	// Ranges: 1 to 100 PMMMHX, 101 to 199 PMMEDI, 600 to 999 PMMRAS; zero, negatives, 200 to
       	// 599 and 1000 up all fall to PMMSER.
       	if(0 < intcode && intcode <= 100) {
            tag = "PMMMHX";
       	} else if(100 < intcode && intcode < 200) {
            tag = "PMMEDI";
       	} else if(599 < intcode && intcode < 1000) {
            tag = "PMMRAS";
       	} else {
            tag = "PMMSER";
       	}

        // Now, pad/or chop the return code in code string
        // so that it is four digits
        if(code.length() > req_len) {
            // Chop the remaining code (only four digits reqd)
            code = code.substring(0,req_len);
        } else if(code.length() < req_len) {
            // append zeros to the front
            int len = code.length();
            while(len < req_len) {
                code = "0" + code;
                len = code.length();
            }
        }
        return tag + code;
    }

    /**
     * Code and message are checked separately, so one call can fill the message even when the code
     * is already set, and the reverse.
     */
    public static void setError(int code, String message) {
        if(errCode == null) {
            errCode = Integer.toString(code);
        } else {
            Trace.write("Status: errCode is already set.");
            Trace.write("Status: Old code:"+ errCode);
            Trace.write("Status: New code:"+ code);
        }
        if(errMsg == null) {
            errMsg = message;
        } else {
            Trace.write("Status: errMsg is already set.");
            Trace.write("Status: Old msg:"+ errMsg);
            Trace.write("Status: New msg:"+ message);
        }
    }

    public static void setErrorCode(int code) {
        if(errCode == null) {
            errCode = Integer.toString(code);
        } else {
            Trace.write("Status: errCode is already set.");
            Trace.write("Status: Old code:"+ errCode);
            Trace.write("Status: New code:"+ code);
        }
    }

    /**
     * The string is stored as given; getErrorCode later parses it, so a non-numeric value makes
     * that call throw NumberFormatException.
     */
    public static void setErrorCode(String scode) {
        if(errCode == null) {
            errCode = scode;
        } else {
            Trace.write("Status: errMsg is already set.");
            Trace.write("Status: Old msg:"+ errCode);
            Trace.write("Status: New msg:"+ scode);
        }
    }

    public static void setErrorMsg(String message) {
        if(errMsg == null) {
            errMsg = message;
        } else {
            Trace.write("Status: errMsg is already set.");
            Trace.write("Status: Old msg:"+ errMsg);
            Trace.write("Status: New msg:"+ message);
        }
    }

    /**
     * Returns NOT_SET, -1, while no code has been recorded.
     */
    public static int getErrorCode() {
        if(errCode != null) {
            return Integer.parseInt(errCode);
        }
        return NOT_SET;
    }

    public static String getErrorMsg() {
        return errMsg;
    }

    /**
     * Needed between runs, because otherwise the first-error rule keeps the old code and message.
     */
    public static void clearError() {
        errCode = null;
        Trace.write("Status: errCode is set to null.");
        errMsg = null;
        Trace.write("Status: errMsg is set to null.");
    }

    public static void main (String[] args) {

    }

    /**
     * Null until setPath; each update overload checks it before writing.
     */
    static String path;

    /**
     * Shared by every update overload and reopened on each call.
     */
    static PrintWriter statusWriter;

    /**
     * Kept as a string so the int and string setters share one slot.
     */
    static String errCode = null;

    static String errMsg = null;

    static int NOT_SET  = -1;
}
