package com.sydatro.base.util;

import java.util.Hashtable;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * TimeZoneList holds a static list of time zones. The time zones are
 * identified by a unique key.
 */

public class TimeZoneList {
	
    /**
     * Maximum timezones per offset.
     */
    public static final int MAXIMUM_ZONES_PER_OFFSET = 13;

    /**
     * Offsets are in milliseconds: 28800000 / 3600000 = 8 hours ahead of GMT.
     */
    public static SimpleTimeZone[] zones = new SimpleTimeZone[] {
      new SimpleTimeZone(28800000, "Asia/Shanghai"), 
      new SimpleTimeZone(28800000, "Asia/Singapore") 
    };
    
    private static final int millisPerHour = 3600*1000;
    
    // Pairs of alternative short ID and the zone ID it maps to
    private static final String[] compatibilityMap = {
      "SGT","Asia/Singapore"
    };

    private static Hashtable lookup = new Hashtable(zones.length);
    
    static {
        // Index the time zones by their IDs.
        for (int i=0; i<zones.length; ++i) {
            lookup.put(zones[i].getID(), zones[i]);
        }
        
        // Add compatibility timezone
      SimpleTimeZone[] temp=new SimpleTimeZone[zones.length+compatibilityMap.length/2];
      System.arraycopy(zones,0,temp,0,zones.length);
      // Entries come in pairs: an even index holds the short ID, the next holds its target. The
      // target must already be in zones, or class initialisation fails.
      for (int i=0;i<compatibilityMap.length;i+=2) {
        // The zone is cloned so renaming it to the short ID leaves the original entry's ID intact.
        SimpleTimeZone stz = (SimpleTimeZone) ((TimeZone)lookup.get(compatibilityMap[i+1])).clone();
        stz.setID(compatibilityMap[i]);
        temp[zones.length+i/2]=stz;
        lookup.put(compatibilityMap[i],stz);
      }
      // With 2 zones and one pair, zones grows to 3 entries, the short-ID copy last.
      zones=temp;                
    }

    /** 
     * Returns the requested time zone based on its unique key.
     * 
     * @param id Unique time zone key
     * @return A copy of the desired time zone, or null if it doesn't exist
     */
    public static final TimeZone get(String id)
    {
        Object tz = lookup.get(id);
        if (tz != null) {
            // A copy is returned so callers can change it without altering the shared table.
            return (TimeZone )((TimeZone)tz).clone();
        }
        return null;
    }
    
    // Maps a zone ID to its alternative short ID, or returns it unchanged
    static final String mapLongIDtoShortID(String aID) {
    	// Checks only target IDs (odd indexes) and returns the first matching short ID, or the
    	// input unchanged.
    	for (int i=1;i<compatibilityMap.length;i+=2) {
    		if (aID.equals(compatibilityMap[i]))
    			return compatibilityMap[i-1];
    	}    		
    	return aID;
    }    	
 }
