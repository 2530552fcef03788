package com.solrilor.jutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OutsideWorld
{
    /** Get an environment variable value.

        This is done by invoking an external process.

        Only the first line of the process output is used, so the
        value returned does not contain newlines.

        This method is potentially slow, so its use should be kept
        to a minimum.

        It returns "" if there is no such variable, or if the name
        contains characters that cannot be passed safely to the shell.

        If security problems occur in an attempt to find a value, it may
        propagate a SecurityException.

        It may also throw IOException if things have gone wrong.
    */
    public static String getenv(String s) throws IOException
    {
        String v = "";

        // Names that fail the check give "" without starting a process, so only screened names
        // reach the shell command line.
        if (s == null || !isSafeName(s)) return v;

        // On POSIX, exec printf %s prints the value with no trailing newline; an unset variable
        // prints nothing, so readLine returns null.
        String[] command=
            (isNT)
                ?new String[] { "cmd", "/C", "\"set "+s+"\"" } 
                :new String[] { "sh", "-c", "exec printf %s \"$"+s+"\"" };

        Process p=null;
        BufferedReader br=null;
        
        try {

            p=Runtime.getRuntime().exec(command);

            br=new BufferedReader(new InputStreamReader(p.getInputStream()));

            v=br.readLine();
            // A process with no output makes readLine return null, which becomes "".
            if (v==null) v="";

            // The set command prints NAME=value; keep the text after the first '=' only when the
            // part before it equals the name exactly.
            if (isNT) {
                int j=v.indexOf('=');
                if (j<0 || j+1>=v.length() || !s.equals(v.substring(0,j)))
                    v="";
                else
                    v=v.substring(j+1);
            }
        
            // An interrupted wait leaves p set, so the finally block destroys the process.
            try {
                p.waitFor();
                p=null;
            } catch (InterruptedException e) {
            }

        } finally {
            if (br!=null) br.close();
            if (p!=null) p.destroy();
        }
            
        return v;
    }

    /*
     * Rejects variable names that would let the shell command line
     * be altered.
     */
    private static boolean isSafeName(String s)
    {
        if (s.length() == 0) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isNT) {
                // The Windows check bars only shell metacharacters and line breaks; the POSIX
                // check needs a letter or underscore first, then letters, digits or underscores.
                if ("\"%&|<>^\r\n".indexOf(c) >= 0) return false;
            } else if (!(c == '_' || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                         || (i > 0 && c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Computed once at class load; getenv and isSafeName read this field.
     */
    public static final boolean isNT=isNT();
    public static boolean isNT()
    {
        return System.getProperty("os.name").toLowerCase().indexOf("windows")>=0;
    }

    public static String getVariableValue(String what)
    {
        // A system property of the same name wins over the environment; lookup failures become "".
        String val = System.getProperty(what);

        if (val == null) {
            try {
                val = getenv(what);
            } catch (IOException e) {
                val = "";
            } catch (SecurityException e) { 
                val = "";
            }
        }

        return val;
    }

    public static synchronized String nFastHome() {
        // After the first call the value is never null, so the external lookup runs at most once.
        if (nFastHome_cache != null) return nFastHome_cache;
        String val = getVariableValue("NFAST_HOME");
        if (val == null || val.length() == 0)
            val = isNT ? "C:\\nfast" : "/opt/nfast";
        nFastHome_cache = val;
        return nFastHome_cache;
    }
    private static String nFastHome_cache = null;

    ///////////////////////////////////////////////////////////////////////
    // Loading JNI libraries

    static public void loadJNI(String libName) throws UnsatisfiedLinkError
    {
        String fn = System.mapLibraryName(libName);
        String fileSep = System.getProperty("file.separator");
        String libFN =
            nFastHome() + fileSep + "java" + fileSep + "lib" + fileSep + fn;
        String lib64FN =
            nFastHome() + fileSep + "java" + fileSep + "lib64" + fileSep + fn;
        // Any failure loading from lib falls back to lib64; a failure there reaches the caller.
        try {
            System.load(libFN);
        } catch (Throwable e) {
            System.load(lib64FN);
        }
    }

    /*
     * protect ourselves against instantiation
     */
    private OutsideWorld() { } 
}

/*
 * class OutsideWorld
 */
