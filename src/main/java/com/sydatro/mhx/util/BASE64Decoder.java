package com.sydatro.mhx.util;

import java.util.Base64;

/**
 * Base64 decoding of a text; line breaks and other white space are skipped.
 */
public class BASE64Decoder
{
	public byte[] decodeBuffer(String data)
	{
		// White space is removed first because the basic decoder rejects it. Any other bad
		// character throws IllegalArgumentException.
		return Base64.getDecoder().decode(data.replaceAll("\\s", ""));
	}
}
