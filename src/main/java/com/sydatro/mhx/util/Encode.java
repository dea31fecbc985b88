/*
 * Encrypts and decrypts strings with Triple DES in ECB mode with PKCS5 padding, and exchanges the
 * ciphertext as Base64 text. The key is also Base64 text. It is either passed in by the caller or
 * read whole from a key file on each call, then decoded into the raw DESede key bytes. encrypt and
 * decrypt each build a new Cipher through getInitedCipher, which gets its key from getKey, and
 * every checked crypto exception is rethrown unchecked. Plain text goes in as one byte per char
 * and comes back through ISO-8859-1, so only characters up to U+00FF survive a round trip.
 */
package com.sydatro.mhx.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Encode
{ 

	/**
	 * Read again by getDefaultKeyText on every one-argument encrypt or decrypt call, so a change
	 * to the file takes effect without a new instance.
	 */
	private File keyfile;
  	/**
  	 * Only the key file path is stored; the first argument does not affect any state.
  	 */
  	public Encode(String propfile, String keyfile)
{
		this.keyfile = new File(keyfile);
 	}
  	public Encode()
{
		// A relative path, resolved against the working directory of the process.
		this.keyfile = new File("key.txt");
	}

	/**
	 * Transformation string; getKey takes the part before the first slash, DESede, as the key
	 * algorithm name.
	 */
	private final String TRIPLE_DES_ECB_PKCS5PAD_ALGORITHM = "DESede/ECB/PKCS5Padding";

	/**
	 * A Triple DES key is 24 bytes, three 8-byte DES keys.
	 */
	private final int TRIPLE_DES_KEY_LENGTH = 24;

	private final String ALGORITHM = 
							TRIPLE_DES_ECB_PKCS5PAD_ALGORITHM;

	// use one of the TRIP... le length vars as defined above
	private final int KEY_LENGTH = TRIPLE_DES_KEY_LENGTH;

   /** 
	 * Get the key text from the keyfile, in whatever form it takes.  
	 * (No DES involved here.)
	 * Return that text, return null if reading the file fails,
	 * or return a built-in default key if the file can't be read.
	 */
	private String getDefaultKeyText()
{
		// A missing or unreadable file falls back to the built-in key text rather than null, so
		// callers still get a key to decode.
		if( keyfile == null || !keyfile.canRead() ) {
			System.out.println( "Could not read the MHub Crypto Key from default key file: " + keyfile );
			return "REPLACE_WITH_DEFAULT_KEY";
		}
		StringBuffer keyText = new StringBuffer();

		try {
			// Each 1024-byte chunk is decoded with the platform default charset; getKey later
			// Base64-decodes the text, and for ASCII content a chunk boundary cannot split a
			// character.
			BufferedInputStream fileStream = new BufferedInputStream(new FileInputStream(keyfile));

			byte[] byteBuffer = new byte[1024]; 
			int numberBytesRead = -1;

			while( (numberBytesRead = fileStream.read(byteBuffer)) > -1 ) {
				keyText.append( new String(byteBuffer, 0, numberBytesRead));
			}
			fileStream.close();
		}
		catch( java.io.FileNotFoundException e) {
			// Null marks a read failure, which is different from the fallback text used when the
			// file is absent or unreadable.
			keyText = null;
			e.printStackTrace();
			System.out.println("Failed to read the Key file " + keyfile + ". The MhbCrypto could not process the request." );
		}
		catch( java.io.IOException e) {
			keyText = null;
			e.printStackTrace();
			System.out.println("Failed to read the Key file " + keyfile + ". The MhbCrypto could not process the request." );
		}

		return keyText == null ? null : keyText.toString();
	}

	public String encrypt(String plainData, String keySeed)
{
		String cipherAlgorithm = ALGORITHM;
		int keyLength = KEY_LENGTH; 
		
		Cipher cipher = getInitedCipher(cipherAlgorithm, keyLength, keySeed, Cipher.ENCRYPT_MODE);

		byte[] encryptedBytes = null;
		try
{
			// toBytes turns each char into one byte, and PKCS5 padding then rounds up to the
			// 8-byte block; for example, the 8-char "superboy" gains a full pad block and becomes
			// 16 bytes of ciphertext, which is 24 Base64 chars.
			encryptedBytes = cipher.doFinal(toBytes(plainData));
		}
		catch (IllegalBlockSizeException e)
{
			e.printStackTrace();
			// Checked cipher errors become unchecked so callers need not declare them; the stack
			// trace is printed first.
			throw new RuntimeException(e);
		}
		catch (BadPaddingException e)
{
			e.printStackTrace();
			throw new RuntimeException(e);
		}	

		return new BASE64Encoder().encode(encryptedBytes);
	}
	
	public String decrypt(String encryptedData, String keySeed)
{

		String cipherAlgorithm = ALGORITHM;
		int keyLength = KEY_LENGTH; 
					
		Cipher cipher = getInitedCipher(cipherAlgorithm, keyLength, keySeed, Cipher.DECRYPT_MODE);
		
		// The ciphertext arrives as Base64 text and is decoded before decryption; with a wrong
		// key, the padding check below usually fails as BadPaddingException.
		byte[] decodedBytes = 
						new BASE64Decoder().decodeBuffer(encryptedData);

		byte[] decryptedBytes = null;
		try
{
			decryptedBytes = cipher.doFinal(decodedBytes);
		}
		catch (IllegalBlockSizeException e)
{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		catch (BadPaddingException e)
{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// ISO-8859-1 maps each byte back to the char with the same code, which mirrors toBytes, so
		// text up to U+00FF round-trips unchanged.
		return new String(decryptedBytes, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Gets a Cipher for the transformation and initialises it in the given mode with the key from
	 * getKey; each failing step is rethrown unchecked.
	 */
	private Cipher getInitedCipher(
										String cipherAlgorithm,
										int keyLength, 
										String keySeed,
										int initMode)
{
		Cipher cipher = null;
		try
{
			cipher = Cipher.getInstance(cipherAlgorithm);
		}
		catch (NoSuchAlgorithmException e)
{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		catch (NoSuchPaddingException e)
{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		Key randomKey = getKey(keyLength, cipherAlgorithm, keySeed);

		try
{
			cipher.init(initMode, randomKey);
		}
		catch (InvalidKeyException e)
{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		return cipher;
	}
	
	/**
	 * The Base64-decoded seed bytes are used as the key as they are, so they must decode to a
	 * length the DESede cipher accepts, or cipher.init throws InvalidKeyException.
	 */
	private Key getKey(
										int keyLength, 
										String cipherAlgorithm, 
										String keySeed)
{
		byte[] seedBytes = null;
		
			seedBytes = new BASE64Decoder().decodeBuffer(keySeed);

			// For example, DESede/ECB/PKCS5Padding has its first slash at index 6, so the key
			// algorithm becomes DESede; a name with no slash is used unchanged.
			if ( cipherAlgorithm.indexOf("/") > 0)
{
				cipherAlgorithm = cipherAlgorithm.substring(0, cipherAlgorithm.indexOf("/"));
			}
		return new SecretKeySpec(seedBytes, cipherAlgorithm);
	}
	
	private byte[] toBytes(String data)
{
		if ( data == null) return null;
		
		// Each char keeps only its low 8 bits: 'é' (U+00E9) becomes 0xE9, while a char above
		// U+00FF loses its high byte.
		byte[] bytes = new byte[data.length()];
		for( int i=0; i < bytes.length; i++){
			bytes[i] = (byte) data.charAt(i);
		}
		
		return bytes;
	}
	
	public String encrypt( String msg)
{
		// The key is the text of the key file, read again on this call.
		return encrypt( msg, getDefaultKeyText() );
	}

	public String decrypt(String msg)
{
		return decrypt( msg, getDefaultKeyText() );
	}



	/**
	 * Demonstration run: encrypts a fixed word with the key from key.txt, writes the Base64 result
	 * to encrypt.txt, then decrypts a fixed ciphertext literal and writes the result to
	 * decrypt.txt.
	 */
	public static void main(String[] args) 
    throws Exception
{
		
		System.out.println("Printing");
		
 	    String toencrypt;

		toencrypt= ("superboy");

		// Set up the output to a file
		
		PrintStream ps = new PrintStream(new FileOutputStream("encrypt.txt"));

		initProvider();

		Encode e=new Encode("security\\mhx.properties","key.txt");

		String encrypted=e.encrypt(toencrypt);
	
		System.out.println("bbbbbbbbbbbb " + encrypted);

		ps.print (encrypted);
		
		ps.close();
	 
		// This gives readable text only if the literal was produced with the same key file;
		// otherwise decryption usually throws.
		String rdecrypted=e. decrypt("9biJ5RJr/wjQycnxoOf+3g==");
		System.out.println(rdecrypted);
		PrintStream ps1 = new PrintStream(new FileOutputStream("decrypt.txt"));
		ps1.println(rdecrypted);
		ps1.close();

	}

	public static void initProvider()
{
	}
 	
}
