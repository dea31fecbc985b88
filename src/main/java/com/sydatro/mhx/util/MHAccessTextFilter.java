package com.sydatro.mhx.util;

/**
 * <I>MHAccessTextFilter</I> is a static helper class for filtering string
 * data entered by users.
 */
public class MHAccessTextFilter
{

    /**
     * Returns a character by character copy of the given text, or null when
     * the text is null
     */
    public static String encodeValue(String data)
    {
        if (data != null)
            {
            StringBuffer buf = new StringBuffer();
            char[] chars = data.toCharArray();

            for (int i=0; i<chars.length; i++)
                {
                // The char-to-int-to-char round trip keeps every UTF-16 unit, including surrogate
                // halves, unchanged.
                int intValue = chars[i];
                char c = (char)intValue;
                buf.append(c);
                } // end of for loop

            return buf.toString();
            }
        else
            {
            return null;
            }
    } // end of method encodeValue()

    /**
     * Returns null for null. Otherwise each of " ' % ; ( ) & / becomes '_', so "a/b(1)" gives
     * "a_b_1_" and the length never changes.
     */
    public static String replaceHtmlChar(String attribute)
    {

        String retrnString = null;

        if (attribute != null) {
            retrnString = encodeValue(attribute);

            retrnString = retrnString.replace('"', '_');
            retrnString = retrnString.replace('\'', '_');
            retrnString = retrnString.replace('%', '_');
            retrnString = retrnString.replace(';', '_');
            retrnString = retrnString.replace('(', '_');
            retrnString = retrnString.replace(')', '_');
            retrnString = retrnString.replace('&', '_');
            retrnString = retrnString.replace('/', '_');
        }

        return retrnString;
    } // end of method replaceHtmlChar()
}
