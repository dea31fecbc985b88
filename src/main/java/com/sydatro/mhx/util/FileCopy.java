/*
 * Copies a file while dropping every CR LF pair and every bare LF byte, streaming it through two
 * fixed-size buffers. copyWithoutCrlf reads each chunk into read_buf, removeCrlf filters it into
 * write_buf and sets w_count, and the loop then writes that many bytes. The two methods share
 * start_pos and len, which place the next read after a CR carried over from the previous chunk.
 */
package com.sydatro.mhx.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileCopy {
	
	public static void main(String args[]) {
		FileCopy fc = new FileCopy("D:\\myfiles\\new_ediutil\\inputfile",
			   "D:\\myfiles\\new_ediutil\\outputfile");
		fc.copyWithoutCrlf();
	}
	
	public FileCopy(String src_file, String des_file) {
		this.src_file = src_file;
		this.des_file = des_file;
	}
	
	/**
	 * Only takes effect on a later copyWithoutCrlf call, because the buffers are allocated there.
	 */
	public void setBuf(int buf_size) {
		BUFSZ = buf_size;
	}
	
	public void copyWithoutCrlf() { 
		read_buf = new byte[BUFSZ]; 
		write_buf = new byte[BUFSZ]; 
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src_file);
			fos = new FileOutputStream(des_file);
			start_pos = 0;
			len = BUFSZ;
			while ((r_count = fis.read(read_buf, start_pos, len)) != -1) {
				removeCrlf();
				fos.write(write_buf, 0, w_count);
			} 
			fis.close();
			fos.close();
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("Exception:" + e.getMessage());
			try {
				if (fis != null) fis.close();
				if (fos != null) fos.close();
			} catch(Exception e2) {
			}
		}
	}
	
	public void removeCrlf() {
		int i = 0;
		int j = 0;
		// Counts the carried CR too, so r_count becomes the number of valid bytes in read_buf.
		r_count = start_pos + r_count; 
		// Stops before the last byte so that read_buf[i + 1] stays inside the data. A CR not
		// followed by LF is copied.
		while (i < r_count - 1) { 
			if (read_buf[i] == CR && read_buf[i + 1] == LF) {
				i = i + 2; 
			} else if (read_buf[i] == LF) {
				i = i + 1;
			} else {
				write_buf[j] = read_buf[i];
				i = i + 1; 
				j = j + 1;
			} 
		} 
		// Example: "AB\r\nC\r" with r_count 6 leaves i at 5, so the trailing CR is carried over
		// and w_count is 3.
		if (i == r_count){
			start_pos = 0;
			len = BUFSZ;
			w_count = j;
		} else if (i == r_count - 1) {
			if (read_buf[i] == CR || read_buf[i] == LF) {  
				if (read_buf[i] == LF) { 
					start_pos = 0;
					len = BUFSZ;
					w_count = j;
				} else if (read_buf[i] == CR) {
					// a trailing CR is kept at the buffer start so the next read can pair it with LF
					start_pos = 1;
					read_buf[0] = CR;
					len = BUFSZ - 1;
					w_count = j;
				} 
			} else{
				write_buf[j] = read_buf[i];
				start_pos = 0;
				len = BUFSZ;
				w_count = j + 1;
			} 
		} 
	} 
	
	
	private int BUFSZ = 1024*10;
	private byte[] read_buf;
	private byte[] write_buf;
	private String src_file;
	private String des_file;
	private int r_count;
	private byte CR = 0xd;
	private byte LF = 0xa;
	private int start_pos;
	private int len;
	private int w_count;
}
