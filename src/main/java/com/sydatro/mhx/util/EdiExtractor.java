/*
 * Checks a file of EDI interchanges bounded by UNB header and UNZ trailer segments, then cuts it
 * into one file per interchange. Callers set the distribution data and the temp directory, then
 * call validate. validate works on a copy in the temp directory and walks each UNB/UNZ pair. It
 * records each interchange's start and end byte offsets in vec and one InterchangeInfo per
 * interchange in intrInfoVec. If every check passes, split copies each offset range into its own
 * file, whose name matches the filename already set on the matching InterchangeInfo. After that,
 * hasNext and next walk the collected InterchangeInfo objects.
 */
package com.sydatro.mhx.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Vector;

public class EdiExtractor {

  private static final String FILE_NOT_FOUND = "Input File Cannot be Found";
  private static final String ZERO_FILE_SIZE = "Input File Is Empty";
  private static final String MSG_COUNT_NOT_FOUND =
      "Message Count Field Is Null";
  private static final String INT_CONTROL_REFERENCE_NOT_MATCH =
      "Interchange Control Reference Not Match";
  private static final String SEGMENT_TERMINATOR_NOT_FOUND =
      "Segment Terminator Not Found";
  private static final String UNB_NOT_FOUND =
      "UNB Segment Cannot Be Found";
  private static final String NOT_VALID =
      "Edi file is not valid";
  private static final String ERROR =
      "Unexpected error encountered while validating file";

  private static final String INTERCHANGE_HEADER = "UNB";
  private static final String INTERCHANGE_TRAILER = "UNZ";
  private static final String UNA_SEGMENT = "UNA:+.? '";
  private static final String COMPONENT_DELIMITER = "+";
  private static final String SEGMENT_TERMINATOR = "'";

  /**
   * Main Constructor of the Class
   * @param filename Name of the file to be splitted
   */
  public EdiExtractor(String filename) {
                System.out.println("Inside the EdiExtractor constructor");
    this.filename = filename;
    org_filename = filename;
    vec = new Vector();
    intrInfoVec = new Vector();
                System.out.println("Leaving EdiExtractor constructor");
    // A single timestamp per instance, shared by every output name, so all pieces from one run
    // carry the same stamp.
    ltime = System.currentTimeMillis();
  }

  /**
   * These values are only passed to each ParseUNB created in validate, so they must be set before
   * validate runs.
   */
  public void setDistAndNickData(String distpath,String distext,String nickfile) {
      this.distpath = distpath;
      this.distext = distext;
      this.nickfile = nickfile;
  }
  
  /**
   * Must be called before validate, since the working path is built from tmpDir and tmpName; a
   * missing trailing separator is added so the two can be joined directly.
   */
  public void setTmpDir(String s) {
  	tmpDir = s;
  			
  			if (!tmpDir.endsWith(File.separator))
  					tmpDir+=File.separator;
  			
   		File f = new File(filename);
		tmpName = f.getName();
    
  }

  /**
   * Validates the file and, if it is valid, splits it into one file per
   * interchange. It verifies the correctness of the file such as whether file
   * exist or zero file size, whether first line start with 'UNA:+.?' or 'UNB',
   * whether UNB segment terminated with ''', whether UNZ segment terminated
   * with ''', message count not null and interchange control reference match.
   * @return true if file is valid and was split, false otherwise
   */
  public boolean validate() throws Exception {
    
    try {
    	String err = null;
    	long pos = 0;

				// From here on, filename is the copy target handed to FileCopy; every check and
				// the split read this path, and it is deleted at the end while org_filename is
				// left alone.
				filename = tmpDir+tmpName;
				FileCopy fc = new FileCopy(org_filename,filename);
				fc.copyWithoutCrlf();
				
        fw = new Fw(filename);

        File inf = new File(filename);
        if (inf.exists() == false) {
                setErrMsg(FILE_NOT_FOUND);
                valid = false;
                return valid;
        }
        System.out.println("file existing");

        size = inf.length();
        if (size == -1 || size == 0) {
                setErrMsg(ZERO_FILE_SIZE);
                valid = false;
                return valid;
        } 
        System.out.println("file size is not zero");
        
                // The string fw.getstr(15) returns must begin with the UNA_SEGMENT prefix or with
                // "UNB"; otherwise the file is rejected with the UNB-not-found message.
                String unas = getUNAsegment();
                if(unas == null) {
                        System.out.println(UNB_NOT_FOUND);
                        setErrMsg(UNB_NOT_FOUND);
                        valid = false;
                        return valid;
                }

                System.out.println("unas:"+unas);
      
        while(true) {
                String unbs = null;
   
                        
                        // The first interchange is located with the plain "UNB" pattern and its
                        // start offset is 0; later ones use the terminator-prefixed pattern, and a
                        // null result there is the normal end of the loop.
                        if(no_intrs < 1) {
                                unbs = getUNBsegment();
                                if(unbs == null) {
                                        setErrMsg(UNB_NOT_FOUND);
                                        valid = false;
                                        return valid;
                                }

                                vec.add(new Long(0));
                        }
                        else { 
                                unbs = getUNB1segment();
                                if(unbs == null) {
                                        fw.close();
                                        break;
                                }
                                // A later interchange starts one byte after the previous recorded
                                // end, so the ranges in vec follow each other with no gap and no
                                // overlap.
                                vec.add(new Long(previousUnzPos+1));
                                System.out.println(
                                        "UNB POS:"+(fw.getPosition()+1)); 
                               
                        }

                // The search starts at index 1, so a terminator at index 0 is not taken as the
                // end; the segment is cut just before the first one after it.
                int indb1 = unbs.indexOf(SEGMENT_TERMINATOR,1);
        if (indb1 == -1) {
          setErrMsg(SEGMENT_TERMINATOR_NOT_FOUND);
          valid = false;
                        return valid;
        }
        unbs = unbs.substring(0,indb1);
        
				ParseUNB parser = new ParseUNB(unbs);
	      parser.setDistAndNickData(distpath,distext,nickfile);
				InterchangeInfo intr_info = parser.parse();
                                if(intr_info == null) {
                                        System.out.println(
                                                "err:"+parser.getErrMsg());
                                        setErrMsg(parser.getErrMsg());
                                        valid = false;
                                        return valid;
                                }

                String unzs = getUNZ1segment();
        System.out.println("unzs:"+unzs);
        // For a trailer such as "UNZ+3+R1'", indz1 and indz2 are the two plus signs, the message
        // count is "3", and after the cut at indz3 the text after indz2 is "R1", which must equal
        // the control reference parsed from the UNB.
        int indz1 = unzs.indexOf(COMPONENT_DELIMITER);
        int indz2 = unzs.indexOf(COMPONENT_DELIMITER,indz1+1);
        if (indz1 == -1 || indz2 == -1 || (indz1 == indz2)) {
          setErrMsg(MSG_COUNT_NOT_FOUND);
          valid = false;
                        return valid;
        }

        int indz3 = unzs.indexOf(SEGMENT_TERMINATOR,1);
        if (indz3 == -1) {
          setErrMsg(SEGMENT_TERMINATOR_NOT_FOUND);
          valid = false;
                        return valid;

        }
        unzs = unzs.substring(0,indz3);
                System.out.println("unzs length:"+unzs.length());
                // This end offset is inclusive and becomes the second half of the pair; the next
                // interchange's start is built from it.
                previousUnzPos = fw.getPosition()+unzs.length();
        
                vec.add(new Long(previousUnzPos));
                System.out.println("UNZ POS:"+(fw.getPosition()+unzs.length()));
                no_intrs++;

        String smsg = unzs.substring(indz1+1,indz2);
        // A count that is not a number throws here and is reported through the outer catch as the
        // generic error.
        int msg = Integer.parseInt(smsg);
                                                
        intr_info.setNumOfMesg(msg);
                                    
        if (!unzs.substring(indz2+1).equals(intr_info.getContId())) {
          setErrMsg(INT_CONTROL_REFERENCE_NOT_MATCH);
          valid  = false;
                        return valid;
        }

                                    
            String newname = null;
            
            // no_intrs has already been incremented, so the nth interchange gets the suffix ".n",
            // the same name split gives the nth output file; for example tmpName "a.edi" and ltime
            // 123 give "a.edi_123.2" for the second one.
            if(tmpDir == null)
		newname = filename+"_"+ltime+"."+no_intrs;
	    else
		newname = tmpDir+tmpName+"_"+ltime+"."+no_intrs;		    
		
            intr_info.setFilename(newname);
            intrInfoVec.add(intr_info);
       } 
     
    } catch (Exception e) {
      e.printStackTrace();
      setErrMsg(ERROR);
      valid = false;
      return valid;
    }

    valid = true;
    // split runs only after every interchange has passed, so a failure anywhere leaves no output
    // files and no later InterchangeInfo entries.
    boolean split_res = split();
    // The working copy is always removed after splitting; a failed delete is only logged and does
    // not change the result.
    if(!new File(filename).delete())
	System.out.println(
	    "EdiExtractor: Failed in removing tmp file: "+filename);
    return split_res;
  }
    

  public int getIntrCount() {
    return no_intrs;
  }



   /**
    * The buffer size reaches fw only if validate has already created it; a value set earlier
    * affects only split's copy buffer.
    */
   public void setBuf(int bs) {
   	BUFSIZE = bs;

   	if (fw != null)
   		fw.setBuf(bs);
   		
   	System.out.println("BUFSIZE:"+BUFSIZE);
   }


  /**
   * this method is used to split the file, after validate method is called successfully.
   *
   */
  private boolean split() {

    // Guards against being run before a successful validate, since vec holds usable pairs only
    // then.
    if(!valid) {
      System.out.println(NOT_VALID);
      setErrMsg(NOT_VALID);
      return false;
    }

    RandomAccessFile raf = null;

    try{ 
            raf = new RandomAccessFile(filename,"r");
    } catch (FileNotFoundException e) {
            System.out.println("Filenotfound:"+filename);
            setErrMsg(FILE_NOT_FOUND);
            return false;         
    }

    byte[] cpbuf = new byte[BUFSIZE];
    Iterator iter = vec.iterator();
    String newname = null;
    int namectr = 0;
    
    try {
      RandomAccessFile out = null;

      while(iter.hasNext()) {
        namectr++;
        
	if(tmpDir == null)      
		newname = filename+"_"+ltime+"."+namectr;
	else
		newname = tmpDir+tmpName+"_"+ltime+"."+namectr;		    
                                        
        out = new RandomAccessFile(newname,"rw");
        
        // vec holds start and end offsets in pairs, one pair per interchange, so two values are
        // read on each pass.
        long start_pos = ((Long)iter.next()).longValue();
        long end_pos = ((Long)iter.next()).longValue();
        
        // Both ends are inclusive: start 0 and end 99 give 100 bytes.
        long intr_size = end_pos - start_pos + 1;
        
        raf.seek(start_pos);
        int cnt = 0;
        int read_size = intr_size < BUFSIZE ? (int)intr_size : BUFSIZE;
        long remaining_cnt = intr_size;
        // Reads at most the remaining byte count, so a 2500-byte interchange with BUFSIZE 1024 is
        // copied in reads of 1024, 1024 and 452, and no bytes of the next interchange are copied.
        while (remaining_cnt > 0 && (cnt = raf.read(cpbuf,0,read_size)) != -1) {
          out.write(cpbuf,0,cnt);
          remaining_cnt -= cnt;
          read_size = remaining_cnt < BUFSIZE ? (int)remaining_cnt : BUFSIZE;        
        }
        out.close();
 
      }
      raf.close();
      return true;
      
    } catch(IOException e) {
      e.printStackTrace();
      System.out.println("IOException:"+e.getMessage());
      setErrMsg("IOException:"+e.getMessage());
      return false;
    }
   }

   private void setErrMsg(String s) {
	errMsg = s;
  } 

  public String getErrMsg() {
    return errMsg;
  }

  public String getUNAsegment() {
                System.out.println("Inside the getUNAsegment()");
        String s = fw.getstr(15);

        if(!s.startsWith(UNA_SEGMENT) && 
                        !s.startsWith(INTERCHANGE_HEADER))
                        return null;
        return s;
  }

  public String getUNBsegment() {
                System.out.println("Inside the getUNBsegment()");
                return fw.getstr(INTERCHANGE_HEADER.getBytes(),256);
  }

  public String getUNB1segment() {
                System.out.println("Inside the getUNB1segment()");
                // Putting the terminator before the tag matches "UNB" only where it starts a new
                // segment; getUNZ1segment does the same for "UNZ".
                return fw.getstr((SEGMENT_TERMINATOR+INTERCHANGE_HEADER).getBytes(),256);
  }

  public String getUNZsegment() {
                System.out.println("Inside the getUNZsegment()");
                return fw.getstr(INTERCHANGE_TRAILER.getBytes(),30);
  }
  
  public String getUNZ1segment() {
                System.out.println("Inside the getUNZ1segment()");
                return fw.getstr((SEGMENT_TERMINATOR+INTERCHANGE_TRAILER).getBytes(),30);
  }

  public String getVersion() {
    return "EdiExtractor Ver 1.0";
  }

  /**
   * The iterator is created on the first call only and never reset, so the list can be walked once
   * per instance.
   */
  public boolean hasNext() {
    if(!looping) {
      looping = true;
      iter = intrInfoVec.iterator();
    }
    has_next = iter.hasNext();
    return has_next;
  }

  /**
   * Returns null unless the last hasNext call returned true, including when hasNext was never
   * called.
   */
  public InterchangeInfo next() {
    if(has_next) 
      return (InterchangeInfo)iter.next();
    else
      return null;
  }

  /**
   * Demo run with fixed Windows paths; it prints the details of each interchange only when the
   * file held more than one.
   */
  public static void main(String args[]) {

    long start_time = System.currentTimeMillis();
    EdiExtractor ee = new EdiExtractor(
     "D:\\myfiles\\new ediutil\\500unb.edi");
     
     ee.setDistAndNickData("D:\\myfiles\\new ediutil\\","lfl","D:\\myfiles\\new ediutil\\ttable");
             
     ee.setTmpDir("D:\\myfiles\\new ediutil\\tmp");

    try {
      boolean res = ee.validate();
      System.out.println("validate res:"+res);
      if(res) {
        System.out.println("intr count:"+ee.getIntrCount());
        if(ee.getIntrCount() > 1) {
                while(ee.hasNext()) {
                  InterchangeInfo ii = ee.next();
                  System.out.println("filename:"+ii.getFilename());
                  System.out.println("sender:"+ii.getSender());
                  System.out.println("recip:"+ii.getRecipient());
                  System.out.println("ic:"+ii.getContId());
                  System.out.println("doc type:"+ii.getSubject());
                  System.out.println("msgs:"+ii.getNumOfMesg());
                  System.out.println();
                }
        }
      }
      else {
        System.out.println("err msg:"+ee.getErrMsg());
      }
      long end_time = System.currentTimeMillis();
      System.out.println("time elapsed:"+(end_time-start_time));
    } catch (Exception e) {
      System.out.println("Exception caught"+e.getMessage());
      e.printStackTrace();
    }
  }

  private int BUFSIZE = 1024;
  private String errMsg;
  private String filename;
  private String org_filename;
  private long size;
  private Fw fw;
  /**
   * Start and end byte offsets in the working file, stored in pairs in interchange order; split
   * depends on this pairing.
   */
  private Vector vec;
  private int no_intrs;
  private boolean valid = false;
  private Vector intrInfoVec;
  private boolean looping = false;
  private Iterator iter;
  private boolean has_next;
  private String distpath;
  private String distext;
  private String nickfile;
  private String tmpDir;
  private String tmpName;
  private long ltime;
  
  /**
   * Inclusive end offset of the last accepted interchange; the next interchange's start is one
   * past it.
   */
  private long previousUnzPos = 0;
  
}
