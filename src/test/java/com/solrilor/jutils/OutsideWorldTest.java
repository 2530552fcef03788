/*
 * These tests check OutsideWorld's lookups of environment variables and properties, native library
 * loading under the NFAST_HOME property, and the printed output of jutilsVersion.main. The loading
 * test needs gcc and /dev/null to build an empty shared library. versionMain swaps System.out and
 * restores it in a finally block.
 */
package com.solrilor.jutils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class OutsideWorldTest
{
    @Test
    void getenv() throws Exception
    {
        assertEquals(System.getenv("PATH"), OutsideWorld.getenv("PATH"));
        // An unset name, a name with ";", a name starting with a digit and an empty name all give
        // "" rather than null.
        assertEquals("", OutsideWorld.getenv("JUTILS_SURELY_UNSET_VARIABLE"));
        assertEquals("", OutsideWorld.getenv("A;B"));
        assertEquals("", OutsideWorld.getenv("1X"));
        assertEquals("", OutsideWorld.getenv(""));
    }

    @Test
    void propertyWinsOverEnvironment()
    {
        assertEquals(System.getenv("PATH"), OutsideWorld.getVariableValue("PATH"));
        // A system property of the same name is preferred over the environment. Clearing it in
        // finally gives later tests the environment value again.
        System.setProperty("PATH", "from-property");
        try {
            assertEquals("from-property", OutsideWorld.getVariableValue("PATH"));
        } finally {
            System.clearProperty("PATH");
        }
    }

    // Surefire sets the NFAST_HOME property to target/nfast before the first call.
    @Test
    void loadJNIFallsBackToLib64() throws Exception
    {
        String home = System.getProperty("NFAST_HOME");
        assertEquals(home, OutsideWorld.nFastHome());
        File lib64 = new File(home, "java" + File.separator + "lib64");
        // isDirectory comes first because mkdirs returns false when the directory already exists.
        assertTrue(lib64.isDirectory() || lib64.mkdirs());
        File lib = new File(lib64, System.mapLibraryName("jutilsprobe"));
        // mapLibraryName gives the platform's file name for the library, so loadJNI has to find it
        // under java/lib64.
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-x", "c", "/dev/null",
                                         "-o", lib.getPath()).inheritIO().start();
        assertEquals(0, gcc.waitFor());
        OutsideWorld.loadJNI("jutilsprobe");
        assertThrows(UnsatisfiedLinkError.class, () -> OutsideWorld.loadJNI("jutilsabsent"));
    }

    @Test
    void versionMain()
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            jutilsVersion.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String nl = System.lineSeparator();
        // The assertion expects "\n" between the three component lines, with the platform
        // separator elsewhere.
        assertEquals("This is jutilsVersion 1.7.1cam9 2008-06-23 09:50:02" + nl
                     + "jutils 1.7.1cam9\njutils/build 2.64.1cam2\njutils/cutils 2.13.1cam9" + nl,
                     buf.toString());
    }
}
