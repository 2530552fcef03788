/*
 * These tests drive Parser through the shared holders bits, num and str and one StringWriter sw,
 * which receives everything the parser prints. Each test builds a parser with parser() or
 * common(), parses small argument arrays and checks either the holders or the error message.
 * fails() uses the three-argument parse, so the ParseException comes back to the test instead of
 * being printed to sw. The last test runs the demo program in a child JVM, so it needs the built
 * classes in target/classes.
 */
package com.solrilor.jnfopt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import org.junit.jupiter.api.Test;

class ParserTest {
  /**
   * JUnit Jupiter makes a new instance for each test method, so every test starts with empty
   * output and holders at 0 or null.
   */
  StringWriter sw = new StringWriter();
  Reference.Integer bits = new Reference.Integer();
  Reference.Integer num = new Reference.Integer();
  Reference.String str = new Reference.String();

  Parser parser(Option... options_) {
    return new Parser("u", "v", "h", options_, new PrintWriter(sw));
  }

  /**
   * The three flags share bits with the values 1, 2 and 4, so the sum shows which were given.
   * "alpha" and "all" share a prefix, which makes `--a` ambiguous.
   */
  Parser common() {
    return parser(new Option.Flag('a', "all", "all", bits, 1),
		  new Option.IncDec('v', "verbose", "more", num, 1, null),
		  new Option.StringArg('o', "output", "F", "file", str),
		  new Option.Flag('\0', "secret", null, bits, 2),
		  new Option.Flag('\0', "alpha", "alpha", bits, 4));
  }

  String fails(Parser p, String... args) {
    return assertThrows(ParseException.class, () -> p.parse(args, 0, true)).getMessage();
  }

  @Test
  void longOptions() throws Exception {
    Parser p = common();
    // "--verb" is accepted as a prefix of verbose. The "--" is used up by the parser, so the
    // result 4 is the index of "op".
    assertEquals(4, p.parse(new String[] {"--all", "--verb", "--output=x", "--", "op"}, 0));
    assertEquals(1, bits.ival);
    assertEquals(1, num.ival);
    assertEquals("x", str.sval);
    // Parsing starts at index 1, so "skip" is ignored. "--output" takes "y" as its value, which
    // makes 3 the index of the first operand.
    assertEquals(3, p.parse(new String[] {"skip", "--output", "y", "op"}, 1));
    assertEquals("y", str.sval);
    assertEquals(1, p.parse(new String[] {"--secret", "op"}, 0));
    // Holders keep their values between parse calls, so the 1 from the first parse and the 2 from
    // --secret give 3.
    assertEquals(3, bits.ival);
    assertEquals("No match for option `secr'", fails(p, "--secr"));
    assertEquals("Ambiguous option `--a' (might be `--alpha' or `--all')", fails(p, "--a"));
    assertEquals("Argument required for `--output'", fails(p, "--output"));
    // An empty name after "--" is a prefix of every long name. The message leaves out --secret,
    // the option with null help.
    assertEquals("Ambiguous option `--' (might be `--alpha', `--output', `--verbose' or `--all')",
		 fails(p, "--="));
  }

  @Test
  void shortOptions() throws Exception {
    Parser p = common();
    assertEquals(1, p.parse(new String[] {"-avv", "op"}, 0));
    assertEquals(1, bits.ival);
    assertEquals(2, num.ival);
    // After -a in the cluster, -o takes the rest of the word, "file", as its value.
    p.parse(new String[] {"-aofile"}, 0);
    assertEquals("file", str.sval);
    // "-o" takes the next word. A lone "-" is an operand, so 2 is returned.
    assertEquals(2, p.parse(new String[] {"-o", "next", "-"}, 0));
    assertEquals("next", str.sval);
    assertEquals("Unrecognised option `-x'", fails(p, "-ax"));
    assertEquals("Argument required for `-o'", fails(p, "-ao"));
  }

  @Test
  void duplicateNamesRefused() {
    Exception e = assertThrows(RuntimeException.class, () ->
	parser(new Option.Flag('a', "x", "", bits, 1), new Option.Flag('a', "y", "", bits, 1)));
    assertEquals("Error in options: Duplicate short names 'a'.", e.getMessage());
    e = assertThrows(RuntimeException.class, () ->
	parser(new Option.Flag('a', "x", "", bits, 1), new Option.Flag('b', "x", "", bits, 1)));
    assertEquals("Error in options: Duplicate long names \"x\".", e.getMessage());
  }

  @Test
  void errorIsDescribedOrHandedOn() throws Exception {
    Parser p = common();
    // With the two-argument parse, the message is written to sw and only HaveDescribed is thrown.
    assertThrows(ParseException.HaveDescribed.class, () -> p.parse(new String[] {"-z"}, 0));
    assertEquals("Unrecognised option `-z'" + System.lineSeparator(), sw.toString());
    sw.getBuffer().setLength(0);
    assertEquals("Unrecognised option `-z'", fails(p, "-z"));
    assertEquals("", sw.toString());
  }

  @Test
  void optionKinds() throws Exception {
    Reference.Bool b = new Reference.Bool();
    Reference.Integer mu = new Reference.Integer();
    Reference.Double d = new Reference.Double();
    Option.KeyVal[] kv = {new Option.KeyVal("gre", 4), new Option.KeyVal("red", 1),
			  new Option.KeyVal("green", 2), new Option.KeyVal("grey", 3)};
    // bits is shared by Flag, Unflag and Enum, so each assertion depends on the parse just before
    // it.
    Parser p = parser(new Option.Flag('f', "flag", "", bits, 6),
		      new Option.Unflag('u', "unflag", "", bits, 2),
		      new Option.FlagBoolTrue('t', "true", "", b),
		      new Option.FlagBoolFalse('F', "false", "", b),
		      new Option.Integer('n', "number", "N", "", num, new Option.ValueRange(-1, 9)),
		      new Option.Enum('e', "enum", "E", "", bits, kv),
		      new Option.Mutex('m', "one", null, "", mu, 1, null),
		      new Option.Mutex('M', "two", "S", "", mu, 2,
				       new Option.StringArg('\0', null, "S", null, str)),
		      new Option.NYI('y', "nyi", "", "not yet"),
		      new Option.Double('d', "double", "D", "", d,
					new Option.DoubleRange(0, false, 1, true)));
    // "-fu" sets 6 and then clears 2, leaving 4. In "-tFt" the last letter wins. "-n0x9" gives 9.
    // "-d1" is accepted because the upper bound of the range is inclusive.
    p.parse(new String[] {"-fu", "-tFt", "-n0x9", "-d1"}, 0);
    assertEquals(4, bits.ival);
    assertTrue(b.bval);
    assertEquals(9, num.ival);
    assertEquals(1.0, d.dval);
    assertEquals("Illegal argument for --number (must be between -1 and 9)",
		 fails(p, "--number=10"));
    assertEquals("Couldn't parse argument `abc' for -n", fails(p, "-nabc"));
    assertEquals("Illegal argument for -d (allowable range: 0.0 < x <= 1.0 )", fails(p, "-d0"));
    assertEquals("Couldn't parse argument `x' for --double", fails(p, "--double=x"));
    p.parse(new String[] {"-egreen"}, 0);
    assertEquals(2, bits.ival);
    p.parse(new String[] {"-er"}, 0);
    assertEquals(1, bits.ival);
    // "gre" is an exact key, so it is chosen even though it is also a prefix of grey and green.
    p.parse(new String[] {"-egre"}, 0);
    assertEquals(4, bits.ival);
    assertEquals("Ambiguous value gr for -e (might be `grey' or `green')", fails(p, "-egr"));
    assertEquals("Unrecognized value `blue' for `-e' (permitted values are `grey', `green', `red'"
		 + " and `gre')", fails(p, "-eblue"));
    assertEquals("not yet", fails(p, "--nyi"));
    p.parse(new String[] {"--two=s"}, 0);
    assertEquals(2, mu.ival);
    assertEquals("s", str.sval);
    // -m is refused because --two was already given in an earlier parse on the same parser.
    assertEquals("Only one of `--one' and `--two' may be specified.", fails(p, "-m"));
  }

  @Test
  void wrapsAndIndents() {
    WordWrapPrintWriter w = new WordWrapPrintWriter(new PrintWriter(sw));
    String words = "word ".repeat(20).trim();
    // The marker stands at column 2, so continuation lines get two spaces. "abcd " plus fifteen
    // words is exactly 79 characters, and the other five words wrap.
    w.println("ab$tcd " + words);
    w.println(words);
    // The 90-character word does not fit, so it stays whole and breaks at the space that follows
    // it.
    w.println("x".repeat(90) + " y");
    // The marker at the end is removed, which leaves the trailing space in "short ".
    w.println("short $t");
    String nl = System.lineSeparator();
    assertEquals("abcd " + "word ".repeat(14) + "word" + nl + "  " + "word ".repeat(4) + "word"
		 + nl + "word ".repeat(15) + "word" + nl + "word ".repeat(3) + "word" + nl
		 + "x".repeat(90) + nl + "y" + nl + "short " + nl, sw.toString());
  }

  /**
   * Runs the demo source file with the running JVM's own java binary, with stderr merged into
   * stdout. It asserts the exit status, using the output as the failure message, and changes line
   * separators to "\n".
   */
  String runExample(int status_, String... args) throws Exception {
    String[] cmd = new String[args.length + 4];
    cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    cmd[1] = "-cp";
    cmd[2] = "target" + File.separator + "classes";
    cmd[3] = "example" + File.separator + "OptionsDemo.java";
    System.arraycopy(args, 0, cmd, 4, args.length);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), Charset.defaultCharset());
    assertEquals(status_, p.waitFor(), out);
    return out.replace(System.lineSeparator(), "\n");
  }

  @Test
  void exampleHelpUsageVersionExit() throws Exception {
    String help = runExample(0, "--help");
    assertTrue(help.startsWith("OptionsDemo 1.0\n\nUsage: OptionsDemo [OPTION]... [FILE]...\n"));
    assertTrue(help.contains("  -o, --output=FILE         Writes the results to FILE instead of"
			     + " to standard\n                              output,"));
    assertEquals("Usage: OptionsDemo [OPTION]... [FILE]...\n", runExample(0, "--usage"));
    assertEquals("OptionsDemo 1.0\n", runExample(0, "-V"));
    // "--col=n" is a prefix of colour with a prefix of never, which gives 0. "-rh" gives where 2
    // and host h. "--ratio" takes ".25" as its value, and "x" is left as the operand.
    assertEquals("flags=1 quiet=true count=3 verbose=2 colour=0\noutput=f where=2 host=h"
		 + " ratio=0.25\noperands=[x]\n",
		 runExample(0, "-aqvv", "-n3", "--col=n", "-of", "-rh", "--ratio", ".25", "x"));
  }
}
