/*
 * Carries a numeric error code and a message. Both constructors fill the message according to the
 * code, capture the current stack trace as text, and pass code and message to Status.setError.
 * Codes up to 99 take fixed text from the table in setMsg, with the caller's text appended in the
 * two-argument form. Code 100 is remapped from known EDI message texts to codes 101 to 122. Codes
 * 600 to 999 use the caller's text as is. toString renders the error as a response line.
 */
package com.sydatro.mhx.util;

import java.io.PrintWriter;
import java.io.StringWriter;

class MhxException extends Exception 
{

	/**
	 * Stays null when no branch sets it, e.g. the two-argument constructor with a code from 101 to
	 * 599 or above 999.
	 */
	String message;
	String trace;
	int code;
	
	//Constructor	
	public MhxException(int err)
	{
		code=err;
		// The message must be set before Status.setError receives it.
		setMsg();
		setTrace();
		Status.setError(code,message);
	}
	
	//Constructor when code & msg are assigned
	public MhxException(int err,String msg)
	{
		code=err;
		// E.g. (14, "file:/tmp/r.txt") gives "File read/write error,  file:/tmp/r.txt".
		if(code <=99)
		{
			setMsg();
			message+=",  "+msg;
		}
		else if(code==100)
		{
			setCode(msg);
		}
		else if(code >599 && code <1000)
		{
			message=msg;
		}
		setTrace();
		Status.setError(code,message);
	}
	
	 
	//Sets the trace.
	public void setTrace()
	{
		StringWriter sw = new StringWriter();
		// The trace is taken at construction, so it shows where the exception was created.
		printStackTrace( new PrintWriter( sw ) );
		trace=sw.toString();
	}

	//Returns the error string in the response line form
	public String toString()
	{
		// E.g. code 10 gives "requestStatus=-1|ErrorCode=10|ErrorMsg=Server connection error."
		return "requestStatus=-1"+"|ErrorCode="+code+"|ErrorMsg="+message;
	}

	//Returns the trace.
	public String getTrace()
	{
		return trace;
	}

	private void setMsg()
	{	
		// Codes 1 to 51 have fixed texts; -1 leaves the message unchanged, and any other code,
		// such as 0 or 52, gets the default text. Each call also prints the message and code to
		// standard output.
		switch(code)
		{
		case -1:
		break;
		case 1: message="Command line in script is not starting with 'Command='. Commandline";
		break;
		case 2: message="Parameter, value not separated by an '='";
		break;
		case 3: message="Mandatory parameter missing in submission commandline";
		break;
		case 4: message="Mandatory parameter missing in retrieval commandline";
		break;
		case 5: message="Error while processing edi message";
		break;
		case 6: message="Unknown Command";
		break;
		case 7: message="No login command. Processing of script terminated";
		break;
		case 8: message="File empty";
		break;
		case 9: message="Unable to write due to lack of write permission to dir";
		break;
		case 10: message="Server connection error.";
		break;
		case 11: message="Mandatory parameter missing in update commandline";
		break;
		case 12: message="Mandatory parameter missing in login commandline";
		break;
		case 13: message="Error in X12 message";
		break;
		case 14:message="File read/write error"; 
		break;
		case 15:message="File Not Found";
		break;
		case 16:message="Command response is failure"; 
		break;
		case 17:message="Malformed url";
		break;
		case 18:message="Class file not found";
		break;
		case 19:message="Class obj can not be instantiated because it is either interface or abstract class";
		break;
		case 20:message="Class is not public and in different package";
		break;
		case 21:message="Error in conversion of input script:index out of bounds in input script";
		break;
		case 22:message="Error in conversion to response script:index out of bounds in input script";
		break;
		case 23:message="Can not delete file";
		break;
		case 24:message="Can not rename file";
		break;
		case 25:message="Error in upload of file(s)";
		break;
		case 26:message="Error in download of file(s)";
		break;
		case 27:message="ActiveProfile property is not set";
		break;
		case 28:message="ScriptType property is not set";
		break;
		case 29:message="Can not create directory";
		break;
		case 30:message="Dial-up connection failed";
		break;
		case 31:message="MhxDialer.dll not found";
		break;
		case 32:message="Dialer info not set properly";
		break;
		case 33:message="User profile not found";
		break;
		case 34:message="Error while redirecting the out stream to file";
		break;
		case 35:message="Resource is missing";
		break;
		case 36:message="Mandatory parameter missing in validate command";
		break;
		case 37:message="Mandatory parameter missing in validate sender command";
		break;
		case 38:message="The retrieve file is a directory";
		break;
		case 39:message="Unable to create retrieve file";
		break;
		case 40:message="KeyFile path not set in profile";
		break;
		case 41:message="Download keyfile is empty";
		break;
		case 42:message="M-Hub is down";
		break;
		case 43:message="Recipient id not found in nickname file";
		break;
		case 44:message="Distribution file name is not specified in the command";
		break;
		case 45:message="Recipient id(s) not found in distribution file";
		break;
		case 46:message="Nickname file is not specified in the command";
		break;
		case 47:message="Recipient id(nickname) is not specified in the command";
		break;
		case 48:message="Password length should not exceeded the maximum allowable size";
		break;
		case 49:message="Inflation of zip file failed";
		break;
		case 50:message="Error in File Processing";
		break;
		case 51:message="User Profile is already in Use. Please ensure your previous session has ended";
		break;
		default: message="Default error message";
		break;

		}
		
		System.out.println("Error is "+getMessage());
		System.out.println("ERR:<"+code+">");
			
	}
	
	
	private void setCode(String msg)
	{	
		// Called here only when the code is 100, so the default branch is not reached from the
		// constructor.
		switch(code)
		{
		// Exact, case-sensitive matches change the code, e.g. "Input File Is Empty" becomes 103;
		// unmatched text keeps code 100 with the caller's text.
		case 100: if (msg.equals("Input File Contains Error") )
		          {
					code=101;
					message=msg;
			      }
		          else if ( msg.equals("Input File Cannot be Found") )
				  {
					code=102;
					message=msg;
				  }
		 		  else if ( msg.equals("Input File Is Empty") )
				  {
				    code=103;
					message=msg;
				  }
		          else if ( msg.equals("Interchange Header And Trailer Don't Match") )
				  {
				    code=104;
					message=msg;
				  }
		          else if ( msg.equals("Interchange Count Per File Exceed 999") )
				  {
				      code=105;
					  message=msg;
				  }
		          else if ( msg.equals("UNB Segment Cannot Be Found") )
				  {
					code=106;
					message=msg;
				  }
		          else if ( msg.equals("UNZ Segment Cannot Be Found") )
			  	  {
					code=107;
					message=msg;
			       }
		          else if ( msg.equals("UNB Segment Not Following UNZ In File") )
			      {
					code=108;
	                message=msg;
  			      }
		          else if ( msg.equals("Segment Terminator Not Found") )
			      {
					code=109;
					message=msg;
				  }
		          else if ( msg.equals("Sender Field Is Null") ) 
				  {
					code=110;
					message=msg;
			      }
		          else if ( msg.equals("Nick Name Cannot Be Found") )
			      {
					code=111;
					message=msg;
				  }
		          else if ( msg.equals("Recipient Field Is Null") )
 			      {
					code=112;
					message=msg;
				  }
		          else if ( msg.equals("APPLICATION REFERENCE NOT FOUND") )
               	  {
					code=113;
					message=msg;
			   	  }
		          else if ( msg.equals("Doc Type Field Is Null") )
				  {
					code=114;
					message=msg;
				  }
		          else if ( msg.equals("Message Count Field Is Null") )
                  {
					code=115;
					message=msg;
			 	  }
		 	      else if ( msg.equals("Interchange Control Reference Not Found") ) 
				  {
					code=116;
					message=msg;
				  }
		 	      else if ( msg.equals("Interchange Control Reference Not Match") ) 
				  {
					code=117;
					message=msg;
				  }
		 	      else if ( msg.equals("Edi file is not valid") ) 
				  {
					code=118;
					message=msg;
				  }
		 	      else if ( msg.equals("Unexpected error encountered while validating file") ) 
				  {
					code=119;
					message=msg;
				  }
				  
			      else if ( msg.equals("Error in processing nick name") )
                  {
					code=120;
					message=msg;
				  }
			      else if ( msg.equals("Error in processing distribution list") )
				  {
					code=121;
					message=msg;
				  }
			      else if ( msg.equals("Distribution list for sender not allowed") )
				  {
					code=122;
					message=msg;
				  }
			      else
					message=msg;
		break;
		  
		default: message="Unknown error in commandline '"+msg+"'!";
		break;
		}
		
		// Every message from this path carries the prefix, e.g. "Edi Error Msg:Input File Is
		// Empty".
		message="Edi Error Msg:"+message;
		System.out.println("Error is "+getMessage());
		System.out.println("ERR:<"+code+">");
			
	}

	/**
	 * Returns this class's own field rather than Throwable's message, which is never set by these
	 * constructors.
	 */
	public String getMessage()
	{
		return message;
	}
	
}
