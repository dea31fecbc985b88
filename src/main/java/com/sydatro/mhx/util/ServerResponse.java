package com.sydatro.mhx.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads a server response file and turns each line into a ServerResponseLine, which is then handed
 * out in file order.
 */
public class ServerResponse {

    /**
     * Manual test driver with fixed local paths.
     */
    public static void main(String list[]) 
    {
        System.out.println("Hello World!");
        ServerResponse sr=new ServerResponse("d:\\myfiles\\modify2mhx\\testout");
	    Trace.setTrace("d:\\myfiles\\modify2mhx\\serverlog");
        try
        {
      sr.getResponse();
   
        }catch(Exception e)
        {
         System.out.println("e:" + e.getMessage());
        }
   
        while(sr.hasNext())
			{
	     
        System.out.println("respline-----:");
        ServerResponseLine srl=sr.next();
        System.out.println("req_sta:" + "\t" + srl.getRequestStatus());
        System.out.println("err_code:" + "\t" + srl.getErrorCode());
        System.out.println("err_msg:" + "\t" + srl.getErrorMsg());
			}
         return;
    }
    
    /** Constructor
     * Constructs path of server response from profile
     */
    public ServerResponse(Profile pr) {
        path=pr.getTMPServerRespPath();      
    }

    /** Constructor, creates an object with path of server response file as specified
     * @param path Full path of server response file
     */
    public ServerResponse(String path) {
        this.path=path;
    }

    private Iterator iter;
    private String path;
	
    /** checks if there are more lines in server response
     * @return true if there are more lines in server response
	 */
    public boolean hasNext() {
        // iter is only assigned by getResponse, which must run before hasNext or next.
        return iter.hasNext();
    }

    /** Returns the next ServerResponseLine object
     * @return next ServerResponseLine object
	 */
    public  ServerResponseLine next() {
        return (ServerResponseLine) iter.next();
    }
	
    /** Reads the server response file and populates iterator
     * @exception MhxException
	 */
    public void getResponse() throws MhxException {

        BufferedReader br = null;
        try
        {
           // A missing file is reported as MhxException 15. A read failure is reported as 14.
           br = new BufferedReader(new FileReader(path));
        }catch(FileNotFoundException e)
        {
            Trace.write("ServerResponse: " + e.getClass().getName() + 
                        " message:" + e.getMessage());

            MhxException e1= new MhxException(
                15, "file:" + path);
            throw(e1);
        }
		
        List v=new ArrayList();
        try 
        {
            String s;
            // Every line becomes an entry, blank lines included.
            while((s = br.readLine()) != null) {
                ServerResponseLine sr=new ServerResponseLine(s);
                v.add(sr);
            }

        }catch(IOException e)
        {
            Trace.write("ServerResponse:" + e.getMessage());			
            throw(new MhxException(
                      14,
                      "file:" +path));
        }finally
        {
            // A close failure is only traced, so it does not replace the result or an exception
            // already thrown.
            try
            {
                if(br != null)
                    br.close();
            }catch(IOException e){
                Trace.write("ServerResponse:" + e.getMessage());				
            }
        }
		
        // Each call re-reads the file and replaces the iterator, so iteration starts over.
        iter=v.iterator();

    }
    
}
