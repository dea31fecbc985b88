/*
 * Splits a UNB segment string on "+" into sender, recipient, interchange control reference and an
 * optional application reference, and returns them as an InterchangeInfo. Sender and recipient are
 * split on ":" into id and qualifier: a qualifier starting with "ZZ" keeps the id, "LL" on the
 * recipient replaces it with the ids in a distribution file, and any other qualifier looks the id
 * up in a nickname file for that qualifier. Those file paths come from setDistAndNickData, which
 * must be called before parse for such qualifiers. On failure parse prints and keeps a message for
 * getErrMsg and returns null.
 */
package com.sydatro.mhx.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

/**
 * Parses UNB and returns the relevant information 
 * contained in the segment
 * This can be done by the following.
 *   com.sydatro.mhx.util.ParseUNB pu = new ParseUNB(unb_string);
 *         InterchangeInfo ii =  pu.parse();
 *
*/

public class ParseUNB {

    private static final String COMPONENT_DELIMITER = "+";

    public ParseUNB(String s){
        this.s=s;
    }

    public void setDistAndNickData(String distpath, String distext, String nickfile){
        DISTRIBUTION_FILE_PATH  = distpath;
        DISTRIBUTION_FILE_EXTENSION = distext;
        NICKNAME_TABLE_PATH = nickfile;
    }

    /**
    * Parses UNB and returns the relevant information contained in the segment
    * @return <code>InterchangeInfo</code>
    */
    public InterchangeInfo parse(){
    
        InterchangeInfo intr_info = null;

        //get sender identifier
        int indx1=s.indexOf(COMPONENT_DELIMITER);
        indx1=s.indexOf(COMPONENT_DELIMITER, indx1+1);
        indx1=indx1+1;
        // A "+" must follow the sender element, otherwise indx2 is -1 and substring throws.
        int indx2=s.indexOf(COMPONENT_DELIMITER, indx1);

        String sender_info=s.substring(indx1, indx2);
        sender_id = getId(sender_info, "sender");
        if(sender_id == null){
            System.out.println(getErrMsg());
            return null;
        }
    
        //get recipient identifier
        indx2=indx2+1;
        int indx3=s.indexOf(COMPONENT_DELIMITER, indx2);

        String recip_info=s.substring(indx2, indx3);
            recip_id = getId(recip_info, "recip");
        if(recip_id == null){
            System.out.println(getErrMsg());
            return null;
        }

        //get interchange reference number
        indx3=s.indexOf(COMPONENT_DELIMITER, indx3+1);
        indx3=indx3+1;
        int indx4=s.indexOf(COMPONENT_DELIMITER, indx3);
        // A segment ending at the reference gives an InterchangeInfo with no subject.
        if(indx4 == -1){ //no element after the interchange control reference
            ic = s.substring(indx3);
            
            return new InterchangeInfo(sender_id,recip_id,ic);
        }
        ic = s.substring(indx3, indx4);
        
        
        //check if interchange reference is null
        if ( ic == null ) {
            setErrMsg(INT_CONTROL_REFERENCE_NOT_FOUND);	
            return null;
        }
         
        //get applicationreference
        int indx5 = s.indexOf(COMPONENT_DELIMITER, indx4+1);
        intr_info = new InterchangeInfo(sender_id,recip_id,ic);
        if(indx5 == -1){
            //no application reference
            System.out.println("no appref");
            return intr_info; 
        }
        int indx6 = s.indexOf(COMPONENT_DELIMITER, indx5+1);
        if(indx6==-1){
            //no other element
            app_ref = s.substring(indx5+1);
        }else{
            app_ref = s.substring(indx5+1, indx6);
        }
        intr_info.setSubject(app_ref);

        return intr_info;
    }


    private String getId(String info, String type){
        String qual = null;
        String id = null;

        // The id is the text before the first ":" and the qualifier the text up to a second ":" if
        // any; "RCV:14:X" gives id "RCV" and qualifier "14". With no ":" the whole element is the
        // id and no lookup happens.
        int s_indx1 = info.indexOf(ELEMENT_DELIMITER);
        if(s_indx1 !=-1){
            int s_indx2 = info.indexOf(ELEMENT_DELIMITER, s_indx1+1);
            if(s_indx2 == -1){
                qual=info.substring(s_indx1+1);
            }else{
                info.substring(s_indx2+1);
                qual=info.substring(s_indx1+1, s_indx2);
            }
            System.out.println(type+" qualifier:"+qual);

            id=info.substring(0, s_indx1);
            if(qual.startsWith("ZZ")){
                //ok leave as is.
            }else{
                if(qual.equals("LL")){	
                    if(type.equals("sender")){
                        // A sender with an "LL" qualifier is refused, so parse returns null.
                        id = null;//sender does not support LL
                        setErrMsg(ILLEGAL_SENDER);
                    }else{
                        //distribution list file.
                        id = processDistributionList(id);
                    }
                }else{
                    //nick name.
                    id = processNickName(id,qual);
                }
            }
       }else{
            System.out.println("no qualifier");
            id=info;
       }

        return id;
    }

    private void setErrMsg(String s){
        errMsg = s;
    }

    public String getErrMsg(){return errMsg;}


    private String processNickName(String nickName, String qualifier)
    {

	String name = null;
	String str = null;
	String tmpNickName = null;

	// The qualifier picks the table: a path of "nick" with qualifier "14" reads "nick.14".
	String nickNameFile = NICKNAME_TABLE_PATH + "." + qualifier;

	StringTokenizer st = null;

	boolean nameNotFound = true;

	BufferedReader in = null;

	try{
            in = new BufferedReader(new FileReader(MHAccessTextFilter.encodeValue(nickNameFile)));

            // reading stops at the end of file, a blank line or a comment line
            while ( ( (str = in.readLine()) != null ) && nameNotFound
                    && !str.trim().equals("") && !str.trim().startsWith("@")){

	    	// Each line holds name=nickname pairs in the order nickname then name, separated by
	    	// "=" or ","; "ABC=Real Name;" pairs "ABC" with "Real Name" after the trailing ";" is
	    	// cut.
	    	st = new StringTokenizer(str, "=,");

		while (st.hasMoreTokens()){
		    tmpNickName = st.nextToken();
		    tmpNickName = tmpNickName.trim();	
		    // A line with an odd number of tokens makes nextToken throw, which is reported as
		    // NICKNAME_ERROR.
		    name = st.nextToken();	
		    name = name.trim();
		    if (name.endsWith(";")) { 
			int len = name.length();
			name = name.substring(0,len-1); 
		    } 
		    System.out.println("In NickName : Name = " + name + ", NickName = " + tmpNickName);
		    // Matching is exact and case-sensitive; a match ends both loops through nameNotFound.
		    if (nickName.compareTo(tmpNickName) == 0 ) {
			nameNotFound = false;
			break;	
		    }
		}//while nameNotFound

	    }
		in.close();
	} catch (Exception e){
	    System.out.println("Caught an Exception in processNickName : " + e.getMessage());
	    String err = new String(NICKNAME_ERROR);
	    setErrMsg(err);
	    return null;
	}
	    
	if (nameNotFound) {
	   System.out.println("This nickName {" + nickName + "} not found in nickName file : " + nickNameFile);
	   name = null;
	}

	return name;
    }

    private String processDistributionList(String distFile)
    {
	String id = null;
	String fileName = null;
	// The directory and file name are joined with no separator, so the configured path must end in
	// one; without an extension no dot is added.
	if (DISTRIBUTION_FILE_EXTENSION == null) {
	    fileName = DISTRIBUTION_FILE_PATH + distFile;
	} else {
	    fileName = DISTRIBUTION_FILE_PATH + distFile + "." + DISTRIBUTION_FILE_EXTENSION;
	}

	String str = null;
	try {
	    BufferedReader in = new BufferedReader(new FileReader(MHAccessTextFilter.encodeValue(fileName)));
	    // reading stops at the end of file, a blank line or a comment line
	    while ( (str = in.readLine()) != null
	            && !str.trim().equals("") && !str.trim().startsWith("@")) {

		// Every token on the lines before the first blank or "@" line is joined with commas, so
		// "A;B C" becomes "A,B,C".
		StringTokenizer st = new StringTokenizer(str, ",; ");  // ids may also be separated by blanks

		while (st.hasMoreTokens()){
                    String tmp = st.nextToken();
                    System.out.println("processDistributionList():token:"+tmp);
                    if ( id == null ) {
                        id = tmp;
                    } else {
                        id = id + "," + tmp;
                    }
		}
	    }
	    
	    in.close();
	    return id;

	} catch (Exception e) {
	    System.out.println("Caught an Exception in processDistributionList : " + e.getMessage());
	    String err = new String(DISTLIST_ERROR);
	    setErrMsg(err);
	    return null;
	} 
    }



    /**
     * ":" separates id and qualifier inside an element, while COMPONENT_DELIMITER separates
     * elements.
     */
    private static String ELEMENT_DELIMITER = ":";
    private String DISTRIBUTION_FILE_PATH;
    private String DISTRIBUTION_FILE_EXTENSION;
    private String NICKNAME_TABLE_PATH;

    private static final String INT_CONTROL_REFERENCE_NOT_FOUND = "Interchange Control Reference Not Found";
    private static final String NICKNAME_ERROR = "Error in processing nick name";
    private static final String DISTLIST_ERROR = "Error in processing distribution list";
    private static final String ILLEGAL_SENDER = "Distribution list for sender not allowed";


    /**
     * The raw segment and the values found by the last parse are held per instance.
     */
    private String s;
    private String sender_id;
    private String recip_id;
    private String ic;
    private String app_ref;
    private String errMsg; 

}
