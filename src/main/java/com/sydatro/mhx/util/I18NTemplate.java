package com.sydatro.mhx.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JComboBox;

/**
 * Generic Static class for internationalization helper methods</I>
 */
public class I18NTemplate
{

	public static Locale currentLocale = null;

	/**
	 * Parses the fixed 14-digit form day, month, year, hour, minute, second, so the day comes
	 * first and a value is always read in that order.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
        
	private static ResourceBundle i18n = null;

	/* Static Initializer - get the bundle object and assign it for future usage */

	static
	{
		try
		{
			System.out.println("ENTERED INTO STATIC INITIALIZER");
			// The mhx bundle only supplies Language and Country. The locale must be built from
			// them before the mhxwin bundle, which holds the texts, can be loaded.
			ResourceBundle rb = ResourceBundle.getBundle("com.sydatro.mhx.props.mhx");
			String language = rb.getString("Language");
			String country = rb.getString("Country");
			currentLocale = new Locale(language, country);
			i18n = ResourceBundle.getBundle("com.sydatro.mhx.props.mhxwin",currentLocale);
		} catch (MissingResourceException e)
		{
			System.out.println("I18NTemplate:missing resouce exception:resource:mhx");
			e.printStackTrace();
		} catch (Exception ex)
		{
			System.out.println("I18NTemplate: resouce exception:resource:mhx");
			ex.printStackTrace();
		}
	}

	/**
	 * Get Localized String from the resource bundle for the given String
	 * symbol</I>
	 * 
	 * @return String
	 */

	public static String getString(String message)
	{
		try
		{
			// The key is trimmed, so " Title " and "Title" find the same entry. A key missing from
			// the bundle gives null rather than an exception.
			return i18n.getString(message.trim());
		} catch (MissingResourceException e)
		{
			System.out.println("I18NTemplate getString():missing resouce exception:resource:mhx");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Function to compare to dates</I>
	 * 
	 * @return boolean
	 */

	public static boolean compareDates(String startDate, String endDate)
	{
		try
		{
			Date startDateValue = dateFormat.parse(startDate);
			Date endDateValue = dateFormat.parse(endDate);
			// Equal instants count as in order. Only a start strictly after the end gives false.
			if (startDateValue.compareTo(endDateValue) > 0)
			{
				return false;
			} else
			{
				return true;
			}

		} catch (ParseException e)
		{
			System.err.println("Error parsing the dates " + startDate + " and " + endDate);
			// Unparseable input is not reported as out of order.
			return true;
		}

	}

	/**
	 * Function to get Date comboBox</I>
	 * 
	 * @return JComboBox
	 */

	public static JComboBox getDate()
	{
		// Item 0 is a placeholder label, so selected index n is day n. The values are two-digit
		// strings matching the dd field of the date format.
		JComboBox combo = new JComboBox();
		combo.addItem("dd");
		for (int i = 1; i < 10; i++)
		{
			combo.addItem("0" + i);
		}
		for (int i = 10; i < 32; i++)
		{
			combo.addItem("" + i);
		}
		return combo;
	}

	/**
	 * Function to get Month comboBox</I>
	 * 
	 * @return JComboBox
	 */

	public static JComboBox getMonth()
	{
		JComboBox combo = new JComboBox();
		combo.addItem("MM");
		for (int i = 1; i < 10; i++)
		{
			combo.addItem("0" + i);
		}
		for (int i = 10; i < 13; i++)
		{
			combo.addItem("" + i);
		}
		return combo;
	}

	/**
	 * Function to get Year comboBox</I>
	 * 
	 * @return JComboBox
	 */

	public static JComboBox getYear()
	{
		JComboBox combo = new JComboBox();
		combo.addItem("yyyy");
		// Covers years 1970 to 2069 inclusive.
		for (int i = 1970; i < 2070; i++)
		{
			combo.addItem("" + i);
		}
		return combo;
	}

	/**
	 * Function to get Hour comboBox</I>
	 * 
	 * @return JComboBox
	 */

	public static JComboBox getHour()
	{
		JComboBox combo = new JComboBox();
		combo.addItem("HH");
		// Hours start at 00, so here selected index n is hour n-1. The same holds for minutes and
		// seconds.
		for (int i = 0; i < 10; i++)
		{
			combo.addItem("0" + i);
		}
		for (int i = 10; i < 24; i++)
		{
			combo.addItem("" + i);
		}
		return combo;
	}

	/**
	 * Function to get Minutes comboBox</I>
	 * 
	 * @return JComboBox
	 */

	public static JComboBox getMinutes()
	{
		JComboBox combo = new JComboBox();
		combo.addItem("mm");
		for (int i = 0; i < 10; i++)
		{
			combo.addItem("0" + i);
		}
		for (int i = 10; i < 60; i++)
		{
			combo.addItem("" + i);
		}
		return combo;
	}

	/**
	 * Function to get Second comboBox</I>
	 * 
	 * @return JComboBox
	 */

	public static JComboBox getSeconds()
	{
		JComboBox combo = new JComboBox();
		combo.addItem("ss");
		for (int i = 0; i < 10; i++)
		{
			combo.addItem("0" + i);
		}
		for (int i = 10; i < 60; i++)
		{
			combo.addItem("" + i);
		}
		return combo;
	}
	
	public static String createScript(Map commandParams)
    {
        Properties parameters = new Properties();
        // Non-String values read back as null through getProperty, so they are written as "null"
        // in the script line.
        parameters.putAll(commandParams);
        return MHAccessScriptHelper.formatMHAccessScriptLine(parameters);
    }

}
