/*
 * Converts between a one-line command script of name=value pairs separated by | and a Properties
 * map, and moves that line to and from a file. Parsing and formatting undo each other only while
 * names and values contain neither separator and values carry no outer spaces. Formatting always
 * puts Command first.
 */
package com.sydatro.mhx.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MHAccessScriptHelper
{
    public static final String PARAMETER_SEPARATOR = "|";
    public static final String KEY_VALUE_SEPARATOR = "=";
    private static final Logger logger = Logger.getLogger(MHAccessScriptHelper.class.getName());
    
    public static Properties parseMHAccessScriptLine(String scriptLine)
    {
        Properties parameters = new Properties();
        // StringTokenizer drops empty tokens, so "A=1||B=2" gives two entries; tokens without =
        // are ignored.
        StringTokenizer st = new StringTokenizer(scriptLine, PARAMETER_SEPARATOR);

        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            // The split is at the first =, so "Opt=a=b" gives name "Opt" and value "a=b"; only the
            // value is trimmed, and a repeated name keeps its last value.
            int separatorIndex = token.indexOf(KEY_VALUE_SEPARATOR);

            if (separatorIndex != -1)
            { // We found a parameter
                String parameterName = token.substring(0, separatorIndex);
                String value = token.substring(separatorIndex + KEY_VALUE_SEPARATOR.length()).trim();

                if (value != null) {
                	parameters.put(parameterName, value);
                }
            }
        }
        
        return parameters;
    } // end of method parseMHAccessScriptLine()

    public static Properties readMHAccessCommandScript(String scriptFilePath)
    {
        Properties scriptParameters = new Properties();
        String script = null;
        
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    scriptFilePath)));

            // Only the first line is parsed; an empty file, a missing file or a read error all
            // give an empty Properties.
            script = reader.readLine();
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            logger.log(Level.SEVERE, "Failed to read the script from the given script file path - " + scriptFilePath, e);
        }
        catch (IOException e)
        {
            logger.log(Level.SEVERE, "Failed to read the script from the given script file path - " + scriptFilePath, e);
        }
        
        if (script != null)
        { // We are set to proceed
            scriptParameters = parseMHAccessScriptLine(script);
        }
        
        return scriptParameters;
    } // end of method readMHAccessCommandScript()

    public static String formatMHAccessScriptLine(Properties scriptParameters)
    {
        StringBuffer script = new StringBuffer();

        // Add the command parameter
        String commandType = scriptParameters.getProperty("Command");
        // A missing Command is written as "Command=null", because StringBuffer.append prints a
        // null String that way.
        script.append("Command").append(KEY_VALUE_SEPARATOR).append(commandType).append(PARAMETER_SEPARATOR);

        // The remaining pairs follow in hash-table order, not insertion order; keys must be
        // Strings, and a value that is not a String comes out as "null" through getProperty.
        Iterator parameterNames = scriptParameters.keySet().iterator();

        while (parameterNames.hasNext())
        {
            String parameterName = (String) parameterNames.next();

            if (!parameterName.equals("Command"))
            {
                String value = scriptParameters.getProperty(parameterName);
                script.append(parameterName).append(KEY_VALUE_SEPARATOR).append(value)                        
                      .append(PARAMETER_SEPARATOR);
            } // end of if
        } // end of while

        // Remove the last parameter separator
        int lastSeparatorIndex = script.lastIndexOf(PARAMETER_SEPARATOR);
        // The Command segment always ends with a separator, so one is always found; {Command=send,
        // File=a} becomes "Command=send|File=a".
        script.delete(lastSeparatorIndex, lastSeparatorIndex + PARAMETER_SEPARATOR.length());

        return script.toString();
    } // end of formatMHAccessScriptLine()

    public static boolean createMHAccessCommandScript(String scriptFilePath, Properties scriptParameters)
    {
        boolean isScriptWritten = false;

        String script = formatMHAccessScriptLine(scriptParameters);

        try
        {
            // Overwrites any existing file; println ends the line with the platform separator,
            // which readLine strips when the file is read back.
            PrintStream out = new PrintStream(new FileOutputStream(scriptFilePath, false));
            out.println(script);
            out.close();
            isScriptWritten = true;
        }
        catch (FileNotFoundException e)
        {
            logger.log(Level.SEVERE, "Failed to write the script - " + script + " to the given script file path - " 
                       + scriptFilePath, e);
        }

        return isScriptWritten;
    } // end of createMHAccessCommandScript()
}
