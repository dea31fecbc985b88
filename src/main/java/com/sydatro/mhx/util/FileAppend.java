/*
 * Copies or appends one file's bytes onto another through static methods, and returns true on
 * success or false after tracing any failure. The FileAppend overloads append, the two-argument
 * FileCopy overwrites, and all three call the four-argument FileCopy, which can write a line
 * separator between existing content and the appended data. The streams, the result flag and the
 * new-file flag are static fields, so every call shares them.
 */
package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileAppend {

    private final static int BUFSZ = 10240; // Copy to file buffer 
    private static boolean rc = false;
    private static FileOutputStream trgFile ; //Target File OutputStream
    private static FileInputStream srcFile;   //Source File Input Stream
    private static boolean crlf = false; // Does Carriage return Linefeed
    /**
     * Set on each call to whether the target was absent before the copy; a separator is never
     * written before a file's first content.
     */
    private static boolean newfile = false;

    public static boolean FileAppend(String src, String trg) {

        return FileCopy(src, trg, true, false);

    }

    public static boolean FileAppend(String src, String trg, boolean CRLF) {
        crlf = CRLF;
        return FileCopy(src, trg, true, CRLF);

    }

    public static boolean FileCopy(String src, String trg) {
        crlf = false;
        return FileCopy(src, trg, false, crlf);
        

    }

    public static boolean FileCopy(String src, String trg, boolean appendornot, boolean crlf) {
        int readlen = 0;
        byte buffer[] = new byte[BUFSZ];
        String lineSeperator = null;
        
        try {
 
            Trace.write("FileCopy : Source" + src);
            Trace.write("FileCopy : Source" + trg);
	    File fx = new File(trg);
	    newfile = fx.exists() ? false : true;

	    // getProperty returns null only when the property is unset; CRLF is used then.
	    if ((lineSeperator = System.getProperty("line.separator")) == null) {
                

		  lineSeperator =  new String("\r\n");

	    }


            // true opens the target for appending and false truncates it; a missing target is
            // created.
            trgFile = new FileOutputStream(trg, appendornot);
            srcFile = new FileInputStream(src);
            // For example, appending with crlf to an existing file ending in abc writes abc, then
            // the separator, then the source bytes; a new or overwritten target gets no leading
            // separator.
            if (crlf && appendornot && !newfile) trgFile.write(lineSeperator.getBytes());
	    while ((readlen = srcFile.read(buffer)) != -1) {
                trgFile.write(buffer, 0, readlen);
	    }

	    trgFile.flush();

	    rc = true;

        } catch (FileNotFoundException exio) {
            Trace.write("FileCopy : filenotfound " + exio.toString());
            rc = false;
        } catch (Exception ex) {
            Trace.write("FileCopy : exception " + ex.toString());
            rc = false;
	} finally {

                   // Close errors are only traced and do not change the result already set in rc.
                   try { 
		    trgFile.close();
                    srcFile.close();
                   }catch(Exception ft) { Trace.write("FileCopy :Exception in final " + ft.toString());};

	}
               
	  return rc;
    }

    public static void main(String args[]) {
        boolean mode      = false;
	boolean newline   = false;
	// Arguments: source, target, an optional A for append mode and an optional Y for a separator;
	// any other third or fourth value means overwrite or no separator.
	if (args.length < 2) {
	    System.out.println("Invalid Argument: Valid=source target appendmode");
	    System.exit(0);
	}
	if (args.length > 2 ) {
	    mode = (args[2].equalsIgnoreCase("A")) ? true:false;
	}
	if (args.length > 3 ) {

	     newline = (args[3].equalsIgnoreCase("Y")) ? true:false;

	}
	
	// Both paths go through MHAccessTextFilter.encodeValue before the copy.
	FileCopy(MHAccessTextFilter.encodeValue(args[0]),MHAccessTextFilter.encodeValue(args[1]),mode, newline);

    }


}
