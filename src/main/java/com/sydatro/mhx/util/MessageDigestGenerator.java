package com.sydatro.mhx.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MessageDigestGenerator is utility class to generate message digest
 * for a given inputstream message
 */
public class MessageDigestGenerator 
{

    /**
     * Method accepts a inputstream and generates a message digest String
     * @param inputstreamMessage
     * @return Message digest String
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
	public String generateMessageDigest(InputStream inputstreamMessage) throws NoSuchAlgorithmException, IOException
	{
		//Message Digest generator using SHA-256 algorithm
		MessageDigest messagedigest = MessageDigest.getInstance("SHA-256");
		
		int n = 0;
		// Buffer size only changes how many reads are made, not the digest.
		byte buffer[] = new byte[1000];

		//loop through the input stream updating message digest instance.
		while((n = inputstreamMessage.read(buffer)) > -1)
			messagedigest.update(buffer, 0, n);

		// The stream is read to its end but not closed; the caller keeps ownership of it.
		buffer = messagedigest.digest();
		//Hex formatted String
		return getHexCode(buffer);
	}

    
    //every 4 bit pattern represented as hexadecimal character   
    private static final char[] hexDigit =
    {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    /**
     * Generates a Hex formatted message digest string from the binary digest.
     * @param inbytes
     * @return Hex formatted message digest String
     */
    private String getHexCode(byte inbytes[])
    {
        // SHA-256 gives 32 bytes, so the result is 64 hex characters; the extra 2 is spare
        // capacity.
        StringBuffer strHex = new StringBuffer(inbytes.length * 2 + 2);
        
        //table lookup convert to higher order and lower
        //order 4 bit patterns to hex equivalent
        
        for (int i = 0; i < inbytes.length; i++)
        {
            // byte is signed, so 0xAB (-85) >> 4 is -6. toHex masks that to 0xA, giving 'A', and
            // the low nibble gives 'B'. Output is uppercase.
            strHex.append(toHex(inbytes[i] >> 4));
            strHex.append(toHex(inbytes[i] & 0xf));
        }
        return strHex.toString();
    }

    /**
     * hex character equivalent for the given argument 4 bit pattern
     * @param nibble
     * @return hex character for the lowest 4 bits of the argument
     */
    public static char toHex(int nibble)
    {
        return hexDigit[(nibble & 0xf)];
    }

    /**
     * Provides a mechanism to test the generator methods
     * @param args
     */
    public static void main(String args[])
    {
    	try
    	{
    		// Expects a file path as the first argument. Without one, the exception is caught
    		// below and its stack trace printed.
    		FileInputStream fileinputstream = new FileInputStream(args[0]);
    		MessageDigestGenerator generator = new MessageDigestGenerator();
    		System.out.println("The Message Digest is :"+generator.generateMessageDigest(fileinputstream));
    		//close stream
    		fileinputstream.close();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }

}
