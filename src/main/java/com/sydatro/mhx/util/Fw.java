/*
 * Searches a file, opened read-only, for a byte token and returns n bytes starting at each match,
 * moving forward one match per getstr call. The first call loads the buffer through move(0).
 * search_buffer then resumes at start_i, just past the last match. When the token is missing, move
 * carries the buffer's tail forward and reads more, so a token split across two reads is still
 * found. final_pos counts scanned bytes for getPosition.
 */
package com.sydatro.mhx.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Fw {
  public Fw(String filename){
   try {
      raf = new RandomAccessFile(filename, "r");
      buf = new byte[BUFSIZE];
      try {
        // Failures are printed, not thrown; start is zero, so the seek leaves reading at the
        // file's beginning.
        raf.seek(start);
      }
      catch (IOException e) {
	    System.out.println("IOException:"+e.getMessage());
      }
    }
    catch (FileNotFoundException e) {
      System.out.println("Filenotfound:"+filename);
    }
  }

  public String getstr(int n) {
      if(first_buf) {
        move(0);
        first_buf = false;
      }
      return new String(buf, 0, n);
  }

  public void setBuf(int bs) {
      BUFSIZE = bs;
      // The new array is empty, so any bytes already loaded are lost.
      buf = new byte[BUFSIZE];
      System.out.println("BUFSIZE::"+BUFSIZE);
  }

  public String getstr(byte[] tok, int n) {
    int pos=0;
    int tok_len = new String(tok).length();
    //check for the token
    //if first time msg then call move

    if(first_buf) {
      move(0);
      first_buf = false;
    }

    // len is swapped plus buf_read, the carried-over bytes plus the fresh ones. A read shorter
    // than bufsize means the file ended, so null is returned. Otherwise move(tok_len - 1) keeps
    // the tail: with a 4-byte token and a 1024-byte buffer, bytes 1021..1023 move to 0..2. tok_len
    // counts characters, which equals bytes for single-byte text.
    while((pos = search_buffer(swapped+buf_read, tok)) == -1) {
          if(buf_read < bufsize){
	          System.out.println("token not found:"+new String(tok));
	          return null;
          }
          else
              move(tok_len - 1);
      }
      System.out.println("tok found:");
      System.out.println("before::pos:"+pos);
      System.out.println("char at::pos:"+new String(buf, pos, 1));
      System.out.println("before::final_pos infile:"+final_pos);
      //return the string starting from pos, till n
      int excess = pos + n - BUFSIZE;
      // When pos + n runs past the buffer, move(BUFSIZE - pos) shifts the match to index 0 and
      // refills behind it. For example, pos 1000 and n 50 give excess 26, copy 24 bytes and return
      // buf[0..49]. final_pos gets back the 24 that move subtracted, and buf_flag makes the next
      // search take off one.
      if(excess > 0) {
         move(BUFSIZE - pos);
         start_i = 0;
         buf_flag = true;
         System.out.println("start_i::pos:"+start_i);
         System.out.println("char at::pos:"+new String(buf, start_i, 1));
         final_pos += BUFSIZE - pos;
         System.out.println("after::final_pos infile:"+final_pos);
         return new String(buf, 0, n);
      }
       return new String(buf, pos, n);
  }

  public long getPosition() {
      // final_pos counts each index scanned including the match, so one less is the match's
      // zero-based offset.
      if(final_pos == 0)
        return final_pos;
      else
        return final_pos-1;
  }

  private int search_buffer(int len, byte[] tok){
      boolean found = false;
      System.out.println("inside fun. len:"+len);
      System.out.println("start_i:"+start_i);
      if (start_i == BUFSIZE) {
         start_i = 0;
      }
      if(buf_flag) {
         final_pos -= 1;
         buf_flag = false;
      }
      System.out.println("start_i:"+start_i);
      int tok_len = new String(tok).length();
      int i;
      boolean tok_cmp = true;
      // i still advances once after a match is set, so the match index is i - 1 and start_i lands
      // just after it: a token at index 5 returns 5 and leaves start_i at 6.
      for(i = start_i; (i < len) && !found; i++) {
          final_pos += 1;
          tok_cmp = true;
          int k = i;
          int j;
          for(j = 0; (j < tok_len) && (k < len) && tok_cmp; j++) {
              if(buf[k] == tok[j]) {
                 k++;
              }
              else
                  tok_cmp = false;
          }
          if(tok_cmp) {
              if(j == tok_len)
              found = true;
          }
      }
      System.out.println("final_pos infile:"+final_pos);
      start_i = i;
      //return the index in buf where we find the token
      if(found)
          return i-1;
      else
          return -1;
  }

  public void move(int swap) {
      //copy last swap bytes to beginning of buffer
      swapped = swap;
      int kk = 0;
      byte[] sbuf = new byte[BUFSIZE];
	  // Each carried byte will be scanned again, so final_pos is pulled back one per byte.
	  for(int k = BUFSIZE - swap; k < BUFSIZE; k++) {
		  sbuf[kk] = buf[k];
          final_pos -= 1;
		  kk++;
      }
      buf = null;
      buf = sbuf;
      //fill the rest of the buffer
      try {
          // bufsize keeps the requested count so getstr can tell a short read, meaning end of
          // file, from a full one.
          bufsize = BUFSIZE - swap;
          buf_read =
              raf.read(buf, swap, BUFSIZE - swap);
          fbytes_read += buf_read;
          System.out.println("buf:--"+new String(buf));
      } catch (Exception e) {
	      e.printStackTrace();
      }
  }

  public void close() {
    try { raf.close(); }
    catch (IOException e) {}
  }

  private int BUFSIZE = 1024;

  private byte[] tmpbuf = new byte[256];
  private RandomAccessFile raf;
  private long start = 0;
  private byte[] buf = null;
  private int bufsize = 0;
  private int buf_read = 0;
  private long fbytes_read = 0L;
  private int swapped = 0;
  private long final_pos = 0;
  private boolean first_buf = true;
  private int start_i = 0;
  private boolean buf_flag = false;
}
