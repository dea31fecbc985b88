package com.sydatro.mhx.util;

/** 
 * Returns the MHAccess version number.
 */
public class Version {
   /**
    * This value is written to VCS.pro as CurrentVersion.
    */
   private static String VersionNo = "3.4.4";

   /**
     * Returns the current MHAccess version number.
     *
     * @return the MHAccess version number
     */
   public static String getVersionNo() {
      return VersionNo;
   }

   /**
     * Returns the display version; currently empty.
     *
     * @return Returns the version
     */
   public static String getVersion() {
      return "";
   }
}
