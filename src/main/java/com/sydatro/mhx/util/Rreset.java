/*
 * Prints a reminder to rerun the program if recovery was enabled.
 */
package com.sydatro.mhx.util;

public class Rreset 
{
	Rreset() 
	{
		System.out.println("If recovery was enabled please rerun PHOENIX");
	}

	public static void main(String args[]) {
		new Rreset(); 
	}
}
