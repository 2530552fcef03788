// How a caller uses the option parser. After `mvn -B verify`, run:
//   java -cp target/classes example/OptionsDemo.java --help
import com.solrilor.jnfopt.Option;
import com.solrilor.jnfopt.ParseException;
import com.solrilor.jnfopt.Parser;
import com.solrilor.jnfopt.Reference;
import java.util.Arrays;

public class OptionsDemo {
  public static void main(String[] args) {
    // Each holder is filled by the options given it and read after parsing. A holder that is never
    // assigned keeps the Java default: 0, false, null or 0.0.
    Reference.Integer flags = new Reference.Integer();
    Reference.Bool quiet = new Reference.Bool();
    Reference.Integer count = new Reference.Integer();
    Reference.Integer verbose = new Reference.Integer();
    Reference.Integer colour = new Reference.Integer();
    Reference.String output = new Reference.String();
    Reference.Integer where = new Reference.Integer();
    Reference.String host = new Reference.String();
    Reference.Double ratio = new Reference.Double();
    // A value assigned before parse is what remains when the option is absent. For example, count
    // stays 1 without -n and colour stays 2 without -c.
    count.ival = 1;
    colour.ival = 2;
    ratio.dval = 0.5;

    // flags is shared by --all and --no-all, quiet by --quiet and --loud, and where by --local and
    // --remote. The nested StringArg takes HOST for -r, so "-rh" gives where=2 and host=h.
    Option[] options = {
      new Option.Help('h', "help", "Displays this help and exits."),
      new Option.Usage('\0', "usage"),
      new Option.Version('V', "version"),
      new Option.MessageLine("What to show:"),
      new Option.Flag('a', "all", "Shows hidden entries too.", flags, 1),
      new Option.Unflag('\0', "no-all", "Shows visible entries only.", flags, 1),
      new Option.FlagBoolTrue('q', "quiet", "Prints the results only.", quiet),
      new Option.FlagBoolFalse('\0', "loud", "Prints progress too.", quiet),
      new Option.Integer('n', "count", "N", "Runs N times, 1 to 10.", count,
			 new Option.ValueRange(1, 10)),
      new Option.IncDec('v', "verbose", "Adds detail; give it up to three times.", verbose, 1,
			new Option.ValueRange(0, 3)),
      new Option.Enum('c', "colour", "WHEN", "Colours the output: never, always or auto.",
		      colour, new Option.KeyVal[] {
			new Option.KeyVal("never", 0),
			new Option.KeyVal("always", 1),
			new Option.KeyVal("auto", 2)
		      }),
      new Option.StringArg('o', "output", "FILE",
			   "Writes the results to FILE instead of to standard output, creating it"
			   +" when it does not exist and replacing what it held before.", output),
      new Option.Mutex('l', "local", null, "Works on this machine.", where, 1, null),
      new Option.Mutex('r', "remote", "HOST", "Works on HOST.", where, 2,
		       new Option.StringArg('\0', null, "HOST", null, host)),
      new Option.NYI('\0', "parallel", "Runs in parallel.", "--parallel is not yet implemented"),
      new Option.Double('R', "ratio", "R", "Keeps the share R of entries, 0 < R <= 1.", ratio,
			new Option.DoubleRange(0, false, 1, true))
    };

    // The test shows that --help, --usage and -V print these texts and end the process with status
    // 0 before any values are printed.
    Parser parser = new Parser("OptionsDemo [OPTION]... [FILE]...", "OptionsDemo 1.0",
			       "OptionsDemo lists the entries of each FILE, or of standard input"
			       +" when no FILE is given. Only one of --local and --remote may be"
			       +" given.", options, System.out);
    int first;
    try {
      // Returns the index of the first operand. A "--" separator is used up, so it never appears
      // among the operands.
      first = parser.parse(args, 0);
    } catch (ParseException.HaveDescribed e) {
      // HaveDescribed means the parser has already printed the message, so only the exit status is
      // left to set.
      System.exit(1);
      // Without this return, first would not be definitely assigned when it is read below.
      return;
    }

    System.out.println("flags=" + flags.ival + " quiet=" + quiet.bval + " count=" + count.ival
		       + " verbose=" + verbose.ival + " colour=" + colour.ival);
    System.out.println("output=" + output.sval + " where=" + where.ival + " host=" + host.sval
		       + " ratio=" + ratio.dval);
    System.out.println("operands=" + Arrays.asList(args).subList(first, args.length));
  }
}
