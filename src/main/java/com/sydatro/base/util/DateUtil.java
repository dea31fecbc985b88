package com.sydatro.base.util;

import java.sql.Date;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

	/** Utility class for date manipulation.
	 * Provides the following functionality 
	 * (1) Convert date to string (default locale/with supplied locale).  
	 * (2) Convert string to date.
	 */

	public class DateUtil {
		/* date formats */
		public static final String DATE_TIME_STAMP = "ddMMyyyyHHmmssSS";    
        /**
         * Compare constants describe toDate relative to fromDate: EARLIER_DATE (1) means toDate is
         * before fromDate.
         */
        public static final String SQL_TIME_STAMP = "yyyy-MM-dd HH:mm:ss";    
		
		/* used for compare */
		public static final int EARLIER_DATE = 1;			
		public static final int EQUAL_DATE	=0;
		public static final int LATER_DATE = -1;
		
	/** Internal Ctor to prevent instantiation */
	DateUtil() {}

	/**
	 * Converts <tt>java.util.Date</tt> to <tt>java.sql.Date</tt>
	 * @param utilDate Input java.util.Date instance
	 * @return Date java.sql.Date converted instance.
	 */

	public static Date convertToSQLDate(java.util.Date utilDate) {
		if (utilDate == null)
			return null;
			
		// The millisecond value is kept as is, so any time of day carries into the java.sql.Date.
		return new Date(utilDate.getTime());
	}

	/**
	 * Converts a date as a string of particular format and locale to a java.sql.Date.
	 * @param dateStr Input date as a string.
	 * @param format Format of the input string date.
	 * @return java.sql.Date The date parsed in the input string
	 */
	public static Date convertToSQLDate(String dateStr, String format, Locale l)
	{
		// A null string returns null before parsing. An unparseable string also gives null.
		if (dateStr == null)
			return null;
			
		java.util.Date utilDate = convertToUtilDate(dateStr, format, l);
		if (utilDate == null)
			return null;

		return new Date(utilDate.getTime());	
	}
	/**
	 * Converts a date as a string of particular format to a java.sql.Date.(With default locale)
	 * @param dateStr Input date as a string.
	 * @param format Format of the input string date.
	 * @return java.sql.Date The date parsed in the input string
	 */	
	public static Date convertToSQLDate(String dateStr, String format)
	{
		return convertToSQLDate(dateStr, format, Locale.getDefault());
	}
	
	/**
	 * Converts a date as a string of particular format and locale to a java.util.Date.
	 * @param dateStr Input date as a string.
	 * @param format Format of the input string date.
	 * @param l Locale used.
	 * @return java.util.Date The date parsed in the input string. 
	 */
	public static java.util.Date convertToUtilDate(String dateStr, String format, Locale l) {
		// Parsing with a ParsePosition returns null on mismatch instead of throwing. A new
		// formatter is built per call so concurrent callers never share one.
		ParsePosition pp = new ParsePosition(0);
		
		// create the formats for input	
		SimpleDateFormat inputFormat = new SimpleDateFormat(format, l);
	
		// Parsing is lenient and stops at the last matched character. With "dd/MM/yyyy",
		// "32/01/2020" becomes 1 February 2020, and "31/12/2020xyz" parses as 31 December.
		java.util.Date inputDate = inputFormat.parse(dateStr, pp);
	
		if (inputDate == null) {
			System.out.println("DateUtil::Format [" + format + "] does not match with date string [" + dateStr + "]");
			return null;
		}	    
		
		return inputDate;
	}

	/**
	 * Converts a date as a string of particular format to a java.util.Date.
	 * @param dateStr Input date as a string.
	 * @param format Format of the input string date.
	 * @return java.util.Date The date parsed in the input string. 
	 */
	public static java.util.Date convertToUtilDate(String dateStr, String format) {
	
		return convertToUtilDate(dateStr,format, Locale.getDefault());
	}                       


	/**
	 * Validates a string representation of a date. If the string is valid input date for 
	 * the input date format then returns the string in the output format.
	 * If the input string is not a valid date in input format then an empty string is returned.
	 * @param dateStr dateStr string that is to be validated
	 * @param fromStr the date format for dateStr.
	 * @param toStr the expected date format for dateStr.
	 * @return String the formatted date string corresponding to the format param passed. If dateStr 
	 *			does not match fromStr pattern then an empty string will be returned.
	 */
	public static String convertDateFormat(String dateStr, String fromStr, String toStr)
	{
		return convertDateFormat(dateStr, fromStr, toStr,
							 Locale.getDefault(), Locale.getDefault());
	}

	public static String convertDateFormat(String dateStr, String fromStr, String toStr, Locale toL)
	{
		return convertDateFormat(dateStr, fromStr, toStr,
								 Locale.getDefault(), toL);
	}

	/**
	 * Returns an empty string, not null, when dateStr does not match fromStr.
	 */
	public static String convertDateFormat(String dateStr, String fromStr, String toStr,
										   Locale fromL, Locale toL)
	{

		// create the formats for input	
		SimpleDateFormat inputFormat = new SimpleDateFormat(fromStr, fromL);
		SimpleDateFormat outputFormat = new SimpleDateFormat(toStr, toL);	
		ParsePosition pp = new ParsePosition(0);	
		
		java.util.Date inputDate = inputFormat.parse(dateStr, pp);
	
		if (inputDate == null) {
			System.out.println("DateUtil::Format [" + fromStr + "] does not match with date string [" + dateStr + "]");
			return "";
		}	    

		return outputFormat.format(inputDate);

	}
	/**
	 * Converts a java.sql.Date to a string of particular format.
	 * @param date Input date as a java.sql.Date.
	 * @param format Output pattern format type.
	 * @return String The formatted date, or null if date is null.
	 */
	public static String convertToDateString(Date date, String format) {
		if (date != null)
		return convertToDateString(new java.util.Date(date.getTime()), format, Locale.getDefault());
		else
		return null;
	}

	/**
	 * Converts a java.sql.Date to a string of particular format.
	 * @param date Input date as a java.sql.Date.
	 * @param format Output pattern format type.
	 * @param l Locale Locale to be used.
	 * @return String The formatted date, or null if date is null.
	 */
	public static String convertToDateString(Date date, String format, Locale l) {
		
		if (date != null)
		return convertToDateString(new java.util.Date(date.getTime()), format, l);
		else
		return null;
	}

	/**
	 * Converts a java.util.Date to a string of particular format.
	 * @param date Input date as a java.util.Date.
	 * @param format Output pattern format type.
	 * @return String The formatted date, or null if date is null.
	 */
	public static String convertToDateString(java.util.Date date, String format) {
		// Formats in the JVM default time zone, unlike getCurrentDateTime, which uses
		// getDefaultTimeZone.
		return convertToDateString(date, format, Locale.getDefault());
	}

	

	private static TimeZone getDefaultTimeZone() {
    
      // TimeZone.getTimeZone returns GMT for an ID it does not know, so a changed ID means the OS
      // value was not recognised.
      String javaTimeZoneId = System.getProperty("user.timezone");  // TimeZone in format passed by OS
        TimeZone zone = TimeZone.getTimeZone(javaTimeZoneId);   // TimeZone has own list of representation (compatible or not with OS)
        
        String zoneID = zone.getID();        
        
      // Java did not recognise the id, so look it up in the local list
        if (!javaTimeZoneId.equals(zoneID)){
        // Falls back to TimeZoneList, for example "SGT". If that also fails, the GMT zone from
        // above is kept.
        TimeZone compTimeZone = TimeZoneList.get(javaTimeZoneId);
        if (compTimeZone != null) {
            zone = compTimeZone;
        }
      }
      return zone;
    }

	/**
	 * Converts a java.util.Date to a string of particular format.
	 * @param date Input date as a java.util.date.
	 * @param format Output pattern format type.
	 * @param l Locale Locale to be used.
	 * @return String The formatted date, or null if date is null.
	 */
	public static String convertToDateString(java.util.Date date, String format, Locale l) {

		if (date == null) return null; 
		
		SimpleDateFormat outputDate = new SimpleDateFormat(format, l);
		return outputDate.format(date);
	}
	
	/**
	 * Returns the current date and time in the given format (default locale).
	 * @param format Output pattern format type.
	 * @return String The formatted current date and time.
	 */
	public static String getCurrentDateTime(String format) 
	{
		return getCurrentDateTime(format, Locale.getDefault());

	}
	
	/**
	 * Returns the current date and time in the given format and locale,
	 * using the default time zone.
	 * @param format Output pattern format type.
	 * @param l Locale to be used.
	 * @return String The formatted current date and time.
	 */
	public static String getCurrentDateTime(String format, Locale l) 
	{
		    java.util.Date inputDate = new java.util.Date();
			SimpleDateFormat outputDate = new SimpleDateFormat(format, l);
			outputDate.setTimeZone(getDefaultTimeZone());
			return outputDate.format(inputDate);
	}
	
	/**
	 * Compare two java.util.Dates for specific fields of time.  
	 * @param toDate The date to which to compare. 
	 * @param fromDate The date from which to compare.
	 * @return int. See constants EQUAL_DATE, EARLIER_DATE and LATER_DATE
	 */
	public static int compareDates(java.util.Date toDate, java.util.Date fromDate)
			throws IllegalArgException {  
				
		if (toDate == null || fromDate == null)
			throw new IllegalArgException("The TO Date or FROM Date cannot be null!");

		// Equality is to the millisecond, so two dates on the same day with different times never
		// give EQUAL_DATE.
		if (toDate.before(fromDate))
			return EARLIER_DATE;

		return toDate.equals(fromDate) ? EQUAL_DATE : LATER_DATE;
	}

	/**
	 * Compare two java.sql.Dates for specific fields of time.  
	 * @param toDate The date to which to compare. 
	 * @param fromDate The date from which to compare.
	 * @return int. See constants EQUAL_DATE, EARLIER_DATE and LATER_DATE
	 */
	public static int compareDates(Date toDate, Date fromDate)
			throws IllegalArgException {  

		if (toDate == null || fromDate == null)
			throw new IllegalArgException("The TO Date or FROM Date cannot be null!");
			  	
		if (toDate.before(fromDate))
			return EARLIER_DATE;
		
		return toDate.equals(fromDate) ? EQUAL_DATE : LATER_DATE;
	}  

	/**
	 * check if the dt param is between mindt & maxdt.
	 * @param dt The date to check for.
	 * @param low Date param for lower limit.
	 * @param high Date param for maximum limit.
	 * @return boolean true if dt lies between low & high.
	 */
	public static boolean isInRange(java.util.Date dt, java.util.Date low, java.util.Date high)
	{
		// Both bounds are inclusive. A reversed range returns false, and a null argument throws
		// NullPointerException.
		if (high.before(low))	{
			System.out.println("DateUtil::isInRange toDate cannot be earlier than fromDate");
			return false; 
		}

		if ( (!dt.before(low)) && (!dt.after(high)) ) {
			return true;
		} else {
			return false;
		}	

	}	

	/**
	 * check if the dt param is between mindt & maxdt.
	 * @param dt The date to check for.
	 * @param low Date param for lower limit.
	 * @param high Date param for maximum limit.
	 * @return boolean true if dt lies between low & high.
	 */
	public static boolean isInRange(String dt, String low, String high)
	{
		if ((low == null) || (high == null)) {
			System.out.println("DateUtil:: isInRange fromDate or toDate cannot be null");
			return false;
		}

		// Strings are compared by character, which matches date order only for formats such as
		// "yyyyMMdd". "20200115" lies in ["20200101", "20200131"], but with "ddMMyyyy" the order
		// breaks.
		if(high.compareTo(low) < 0) {
			System.out.println("DateUtil:: isInRange toDate cannot be earlier than fromDate");
			return false;
		}
		
 		// dt must not be null, since compareTo is called on it.
 		if ((dt.compareTo(low) >= 0) && 
 			(dt.compareTo(high) <= 0)) {
			return true;
		}

		return false;
	}	

	/**
	 * Checks if the given date string is valid for the format given.
	 * @param dateStr The string representation of the date to validate.
	 * @param format String fromat of the given date string.
	 * @return boolean true if the format of the date parsed is valid.
	 */
	public static boolean isValidFormat(String dateStr, String format) {
		
		boolean valid = false;
		
		try {
			// A round trip through the same pattern rejects lenient rollovers and non-padded
			// input. With "dd/MM/yyyy", "32/01/2020" returns "01/02/2020" and "1/2/2020" returns
			// "01/02/2020", so neither equals the input.
			String resStr = convertDateFormat(dateStr, format, format); 
			if (dateStr.equals(resStr)) {
				valid = true;
			} else {
				valid = false;	
			}

		} catch (Exception dfe) {
			// A null dateStr or an invalid pattern throws inside the parse and ends up here as
			// false.
			valid = false;
		}
		
		return valid;

	}

	/** compute date for fiekd specified
	 * computes sub or add from referance date a number of days (calendarfields) specified and
	 * it's val
	 * @param refDate The referance date for time arithmatic
	 * @param calendarField Calendar enum fields which to compute(Calendar.DATE etc).
	 * @param amount the amount to add/substract the refDate at the calendar fields specified
	 * @return java.util.Date a calculated date
	 */
	public static java.util.Date computeDate(java.util.Date refDate, int calendarField, int amount, Locale l)
	{
		// Calendar.add rolls larger fields over and accepts negative amounts. With Calendar.MONTH,
		// 31 January plus 1 gives the last day of February.
		Calendar cal = Calendar.getInstance(l);
		cal.setTime(refDate);
				
		// computes the time baced on the calendar field	
		cal.add(calendarField, amount);		
		return cal.getTime();
	}
	
	/** compute difference between two date for the calendar field specified
	 * computes delta time of seconds, minutes, horurs, days between two dates
	 * @param toDate Date to which we are seeding the differnce to
	 * @param fromDate Date from which we are seeding the differnce from
	 * @param calendarField Calendar enum fields which to compute(Calendar.DATE etc).	   	 
	 */
	
	public static long computeDifference(java.util.Date toDate, java.util.Date fromDate, int calendarField) 
		throws IllegalArgException
	{
		// The difference is elapsed milliseconds divided by a fixed unit, truncated toward zero.
		// 1.9 days gives 1, and -36 hours gives -1 day.
		long deltaTime = toDate.getTime() - fromDate.getTime();
		long retVal = 0;
		
		// Only DATE, HOUR, MINUTE and SECOND are accepted. HOUR_OF_DAY, for example, throws.
		switch(calendarField)
		{
			case Calendar.DATE			:	retVal = deltaTime / (1000 * 60 * 60 * 24); //days
				break;
			case Calendar.HOUR	    	:	retVal = deltaTime / (1000 * 60 * 60);	//hours
				break;
			case Calendar.MINUTE		:	retVal = deltaTime / (1000 * 60);		//minutes
				break;
			case Calendar.SECOND	 	:	retVal = deltaTime / (1000);				//seconds
				break;
			default						:	//throw no option exception
				throw new IllegalArgException("Illegal argument supplied");
		}
		
		return retVal;

	}
	
	/** convert time zone for the date and format specified
	 * @param refDateTime The referance date for time zone arithmatic
	 * @param dateFormat Date format to parse it to 
	 * @param destTimeZoneId Destination time zone to convert refDateTime to
	 * @param l Locale to use 
	 * @return String date convertrded to destime zone
	 */
	public static String convertTimeZone(java.util.Date refDateTime, 
										 String dateFormat,
									     String destTimeZoneId,
										 Locale l)
	{
		// find destination time zone
		TimeZone zone = TimeZone.getTimeZone(destTimeZoneId);
				
		// if cannot look up by time zone id look by related name
		if (zone.getID().equals(destTimeZoneId) == false) {
			// Unknown IDs fall back to TimeZoneList. If that also fails, the date is formatted in
			// the JVM default zone.
			zone = TimeZoneList.get(destTimeZoneId);
			
			// Cannot find timezone
			if (zone == null) {
				// convert date to time using current timezone
				return convertToDateString(refDateTime, dateFormat, l);
			}
		}

		// create the formats for input	
		SimpleDateFormat outputDate = new SimpleDateFormat(dateFormat, l);

		outputDate.setTimeZone(zone);		
		return outputDate.format(refDateTime);

	}

	   /** Validate date.
	   * Validate the date string passed as arguments
	   * @param day The string format of date
	   * @param month The string format of month
	   * @param year The string forma of year
	   * @return boolean true or false 
	   */		

	public static boolean isValidDate(String day, String month, String year)
	{
		int intDay, intYear, intMonth;
		// Parse the string parameters into integers
		    try
		    {
		       intDay = Integer.parseInt(day);
		       intYear = Integer.parseInt(year);
		       intMonth = Integer.parseInt(month);
		    }
		    catch (NumberFormatException Ex)
		    {
		      /* We got an invalid entry */
		      return false;
		    }
		   // The month is checked before it is used as an array index, which keeps the lookup
		   // within 1 to 12.
		   if (intMonth < 1 || intMonth > 12)
		      return false; // Invalid month
		   // see if there is any possibility of building a date
		   // from the parameters passed.
		   int daysInMonth[] = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		   // Check for a leap year   
		   if(((intYear % 4 == 0) && (intYear % 100 != 0)) || (intYear % 400 == 0))
		      daysInMonth[2] = 29; // Leap Year
		   else
		      daysInMonth[2] = 28; // Non-leap year

		   // Index 0 of daysInMonth is a placeholder so months index directly. Leap years follow
		   // the Gregorian rule: 2000 is a leap year, 1900 is not.
		   if ( intDay <= daysInMonth[intMonth] && intDay > 0)
		      return true; // Valid date.
		   else
		      return false; // Invalid date
	}


	public static void main(String args[]) {
		// create a calender to provide current date and time
		Calendar aCal = Calendar.getInstance();
		java.util.Date aDate = aCal.getTime();
		// start the tests
		System.out.println("Convert date to string test. current date:  " + aDate);
		// Each pattern is printed first, then the current date formatted with it.
		System.out.println("Converting to MM/yyyy will be               " + "MM/yyyy");
		System.out.println("Converting to MM/yyyy will be               " +
				convertToDateString(aDate, "MM/yyyy"));
		System.out.println("Converting to HH/yyyy will be               " + "HH/yyyy");
		System.out.println("Converting to HH/yyyy will be               " +
				convertToDateString(aDate, "HH/yyyy"));
		System.out.println("Convert yyyyMMddhhmmssS                     " +
				"yyyyMMddhhmmssS");
		System.out.println("Convert yyyyMMddhhmmssS                     " +
				convertToDateString(aDate, "yyyyMMddhhmmssS"));


 		}


	/**
	 * Get specified Zone's current date string.
	 * @param zone    java.util.TimeZone instance
	 * @return String A date string with zone name.
	 */
	private static String dateString(TimeZone zone) {
		SimpleDateFormat sdf =
		    new SimpleDateFormat("EE MMM dd yyyy HH:mm:ss zzzz");
		sdf.setTimeZone(zone);
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(zone);
		return sdf.format(cal.getTime());
    }
}
