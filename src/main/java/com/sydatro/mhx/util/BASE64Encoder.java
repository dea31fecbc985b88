package com.sydatro.mhx.util;

import java.util.Base64;

/**
 * Base64 encoding of a byte array.
 */
public class BASE64Encoder
{
	public String encode(byte[] data)
	{
		// The output has no line breaks. The decoder here accepts text with or without them.
		return Base64.getEncoder().encodeToString(data);
	}
}
