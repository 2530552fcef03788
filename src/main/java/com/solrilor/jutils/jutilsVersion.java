/*
 * Holds fixed build identification for the component as private constants and exposes each one
 * through a static accessor. A private constructor prevents instances, and main prints the version
 * number, check-in string and full tag list to standard output.
 */
package com.solrilor.jutils;

public class jutilsVersion {
    /**
     * Private so the class serves only as a holder of static values and is never instantiated.
     */
    private jutilsVersion() { }

/* BEGIN VERSION SPECIFICATION --------------------------------------------*/

    private static final int version_releasemajor= 1;
    private static final int version_releaseminor= 7;
    private static final int version_releasepatch= 1;

    private static final char version_infixchar= '.';
    private static final char version_suffixchar= ' ';

    public static final double version() { return 1.0070009999999998; }
    public static final String versionString() { return "1.7.1 "; }

    private static final long version_checkintimehigh=
        0x00000000L;
    private static final long version_checkintimelow=
        0x485f63baL;
    private static final String version_checkinstring=
        "2008-06-23 09:50:02";

    public static final String checkinString()
        { return version_checkinstring; }

    private static final String version_buildstring=
        "2008-06-23 09:50:02";

    public static final String buildString()
        { return version_buildstring; }

    private static final String version_compname= "jutils";

    public static final String compnameString()
        { return version_compname; }
    
    private static final String version_no= "1.7.1cam9";

    public static final String versionnoString()
        { return version_no; }
        
    private static final String version_str= "1.7.1cam9";

    public static final String versionstrString()
        { return version_str; }
        
    /**
     * One line per component, separated by newlines with no trailing newline, each giving a name
     * followed by its tag.
     */
    private static final String version_alltagsstring= 
"jutils 1.7.1cam9\n"+
"jutils/build 2.64.1cam2\n"+
"jutils/cutils 2.13.1cam9";

    public static final String alltagsString()
	{ return version_alltagsstring; }
	
    public static void main(String[] a) {
	// The first line joins the fixed prefix, version number and check-in string with single
	// spaces, and the tag list follows on its own lines.
	System.out.println("This is jutilsVersion "+versionnoString()+" "+checkinString());
	System.out.println(version_alltagsstring);
    }

/*
 * Build tags of sub-components.
 */

    private static final String version_sub_cutils= "2.13.1cam9";

    /**
     * These sub-component tags repeat values inside the tag list, so edits must update both
     * places.
     */
    public static final String subcutilsString()
	{ return version_sub_cutils; }

    private static final String version_sub_build= "2.64.1cam2";

    public static final String subbuildString()
	{ return version_sub_build; }

/* END VERSION SPECIFICATION -----------------------------------------------*/

};
