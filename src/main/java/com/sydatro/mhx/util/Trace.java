/*
 * Keeps one static trace file; write encodes each line with MHAccessTextFilter.encodeValue and
 * flushes it, and does nothing until setTrace has opened a file.
 */
package com.sydatro.mhx.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Trace {
	private static PrintWriter trace = null;		
	public static void setTrace(String path) {
		if (path != null) {
			try {
				// FileWriter truncates an existing file; on IOException trace keeps its previous
				// value.
				trace = new PrintWriter(new FileWriter(path),true);
			} catch (java.io.IOException e){
				e.printStackTrace();
			}
		}
	}

	public static boolean isTracing () {
		if (trace == null)
			return false;
		else
			return true;
	}
	
	public static void write (String s) {
		if (trace != null) {
			trace.println(MHAccessTextFilter.encodeValue(s));
			trace.flush();
		}
	}

	public static void main (String[] args) {
		
	}
	
	public static void close() {
		if(trace != null) {
			trace.close();
		}
	}

	public static PrintWriter getWriter() {
		return trace;
	}
}
