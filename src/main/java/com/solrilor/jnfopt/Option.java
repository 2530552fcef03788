/*
 * Defines the command-line options that Parser matches and converts. Parser calls each option's
 * convert with the option's argument text, or null when it takes none, and with the prefix "--" or
 * "-" that it was written with. Most subclasses then store a value into a caller-supplied
 * Reference holder, locking that holder while they write; Help, Usage and Version instead print
 * through the parser's writer and end the program. Ranges, key/value pairs and the static append
 * helpers back the validation and the error messages.
 */
package com.solrilor.jnfopt;

import java.util.Vector;

public abstract class Option {
  /**
   * '\0' means the option has no short form; Help and Parser both test for it.
   */
  char shortname;
  String longname; /* interned or null */
  /**
   * Null means the option takes no argument, so Parser passes null as arg to convert.
   */
  String argname;
  /**
   * Null hides the option from the Help listing and from long-name prefix matching in Parser.
   */
  String helpmsg;

  public abstract void convert(Parser p, String arg, String prefix)
    throws ParseException;

  public
  Option(char _shortname, String _longname, String _argname, String _helpmsg) {
    shortname=_shortname;
    // Interning lets Parser find a long option with == against its own interned token.
    longname = _longname == null ? null : _longname.intern();
    argname=_argname;
    helpmsg=_helpmsg;
  }

  /**
   * Builds the option's spelling for error messages, e.g. "--width" or "-w". The == tests hold
   * because Parser passes the literals "--" and "-", which are the same interned constants; any
   * other string throws.
   */
  protected StringBuffer thisarg(String prefix) throws ParseException {
    StringBuffer sb = new StringBuffer(prefix);
    prefix.intern();
    if ("--"==prefix) {
      return sb.append(longname);
    } else if ("-"==prefix) {
      return sb.append(shortname);
    } else {
      throw new ParseException("Unhandled prefix "+prefix+
			       " given to thisarg");
    }
  }

  /**
   * Appends each element in order and returns the same buffer so calls can be chained; a null
   * element is appended as "null".
   */
  public static
  StringBuffer StringBufferMulti(StringBuffer b, Object[] objs) {
    for (int i=0; i<objs.length; i++) {
      b.append(objs[i]);
    }
    return b;
  }

  public static
  Vector VectorAddMulti(Vector v, Object[] objs) {
    for (int i=0; i<objs.length; i++) {
      v.add(objs[i]);
    }
    return v;
  }

  public static
  class ValueRange {
    public int lo, hi;
    public ValueRange(int lo_, int hi_) { lo=lo_; hi=hi_; }
  }

  public static
  class DoubleRange {
    public double lo, hi;
    public boolean loIncl, hiIncl;
    /**
     * Both ends are inclusive with this constructor.
     */
    public DoubleRange(double lo_, double hi_) {
      this(lo_, true, hi_, true);
    }
    public DoubleRange(double lo_, boolean loIncl_,
		       double hi_, boolean hiIncl_) {
      lo=lo_; hi=hi_; loIncl=loIncl_; hiIncl=hiIncl_;
    }
    void check(double val, StringBuffer thisarg) throws ParseException {
      boolean ok = true;

      // NaN needs its own test because every comparison with NaN is false, so the two range tests
      // below would let it through.
      if (java.lang.Double.isNaN(val)) ok=false;
      if (val<lo || (!loIncl && val==lo)) ok=false;
      if (val>hi || (!hiIncl && val==hi)) ok=false;

      // Example: range 0 exclusive to 1 inclusive, val 0 fails the loIncl test and reports
      // "(allowable range: 0.0 < x <= 1.0 )".
      if (!ok) {
	throw new ParseException("Illegal argument for "+thisarg
				 +" (allowable range: "+lo
				 +' '+(loIncl?"<=":"<")
				 +" x "+(hiIncl?"<=":"<")
				 +' '+hi+" )");
      }
    }
   }

  public static
  class KeyVal {
    public String key;
    public int value;
    public KeyVal(String key_, int value_) { key=key_; value=value_; }
  }

  public static
  class MessageLine extends Option {
    public
    MessageLine(String message) {
      // With no short or long name, Help prints helpmsg as a line of its own instead of as an
      // option entry.
      super('\0', null, null, message);
    }

    public void convert(Parser p, String arg, String prefix)
      throws ParseException {
      throw new RuntimeException("CAN'T HAPPEN: MessageLine converted");
    }
  }

  public static
  class Help extends Option { 
    /**
     * Column at which the help text of each option entry starts.
     */
    static final int HELP_COLUMN = 28; // UGLY NASTY HARDCODED CONSTANT

    public 
    Help(char shortname, String longname, String helpmsg) {
      super(shortname,longname,null,helpmsg);
    }

    /**
     * Prints the version, usage, each visible entry and the parser's trailing help text, then
     * exits, so parsing never returns after help.
     */
    public void convert(Parser p, String arg, String prefix)
             throws ParseException {
      // Options with a null helpmsg are omitted from the listing.
      Vector v = new Vector(p.options.length+8);

      VectorAddMulti(v,new String[] {
	p.version,
	"",
	"Usage: "+p.usage,
	"",
	"Options:"
      });

      for (int i=0; i<p.options.length; i++) {
	Option o = p.options[i];
	if (null != o.helpmsg) {
	  if (null == o.longname && '\0' == o.shortname) {  // message line
	    v.add(o.helpmsg);
	  } else {		    // real option
	    // Both branches below add exactly six characters ("      " or "  -x, "), and "--" adds two
	    // more (spaces stand for ", --" without a long name). That is why c starts at
	    // HELP_COLUMN minus 8.
	    StringBuffer sb = new StringBuffer(HELP_COLUMN+o.helpmsg.length());

	    if (o.shortname == '\0') {
	      sb.append("      ");
	    } else {
	      sb.append("  -");
	      sb.append(o.shortname);
	      sb.append(null == o.longname ? "  " : ", ");
	    }

	    // Example: -w, --width, argname N gives "  -w, --width=N" (15 chars); c = 28-8-5-2 = 13
	    // spaces, so the text starts at column 28.
	    int c = HELP_COLUMN;
	    sb.append(null == o.longname ? "  " : "--");     c -= 8;
	    if (null != o.longname) {
	      sb.append(o.longname);
	      c -= o.longname.length();
	    }

	    if (o.argname != null) {
	      sb.append(null == o.longname ? " " : "=");
	      sb.append(o.argname);
	      c -= o.argname.length() + 1;
	    }

	    // always at least one space before the help text
	    do {
	      sb.append(' ');
	    } while (--c > 0);

	    // Texts shorter than two characters are copied unchanged; otherwise "$t" goes right after
	    // the second character.
	    if (o.helpmsg.length() < 2) {
	      sb.append(o.helpmsg);
	    } else {
	      sb.append(o.helpmsg.charAt(0));
	      sb.append(o.helpmsg.charAt(1)); /* so can mark with $ */
	      sb.append("$t");
	      sb.append(o.helpmsg.substring(2));
	    }

	    v.add(sb.toString());
	  }
	}
      }

      v.add("");
      v.add(p.helpmsg);

      String[] ss = (String[])v.toArray(new String[] {});
      
      for (int i=0; i<ss.length; i++) {
	p.out.println(ss[i]);
      }

      // Ends the JVM with status 0 once the listing is printed.
      System.exit(0);
    }
  }

  public static
  class Usage extends Option {
    public 
    Usage(char shortname, String longname) {
      super(shortname,longname,null,
            "Displays a brief usage summary.");
    }


    public void convert(Parser p, String arg, String prefix)
      throws ParseException {
      p.out.println("Usage: "+p.usage);
      System.exit(0);
    }
  }

  public static
  class Version extends Option {
    public 
    Version(char shortname, String longname) {
      super(shortname,longname,null,
            "Displays the version number of this program.");
    }


    public void convert(Parser p, String arg, String prefix)
      throws ParseException {
      p.out.println(p.version);
      System.exit(0);
    }
  }

  public static
  class Flag extends Option {
    /**
     * Several Flag and Unflag options may share one holder, each owning the bits in its mask.
     */
    Reference.Integer outref;
    int bitmask;

    public
    Flag(char shortname, String longname, String helpmsg,
	 Reference.Integer outref, int bitmask) {
      super(shortname,longname,null,helpmsg);
      this.bitmask=bitmask;
      this.outref=outref;
    }

    public void convert(Parser p, String arg, String prefix) {
      synchronized(outref) {
	// Example: ival 0b0100 with bitmask 0b0001 becomes 0b0101.
	outref.ival |= bitmask;
      }
    }
  } 

  public static
  class Unflag extends Option {
    Reference.Integer outref;
    int bitmask;

    public
    Unflag(char shortname, String longname, String helpmsg,
	 Reference.Integer outref, int bitmask) {
      super(shortname,longname,null,helpmsg);
      this.bitmask=bitmask;
      this.outref=outref;
    }

    public void convert(Parser p, String arg, String prefix) {
      synchronized(outref) {
	// Example: ival 0b0101 with bitmask 0b0100 becomes 0b0001.
	outref.ival &= ~bitmask;
      }
    }
  } 

  public static
  class FlagBoolTrue extends Option {
    Reference.Bool outref;

    public
    FlagBoolTrue(char shortname, String longname, String helpmsg,
		 Reference.Bool outref) {
      super(shortname,longname,null,helpmsg);
      this.outref=outref;
    }

    public void convert(Parser p, String arg, String prefix) {
      synchronized(outref) { outref.bval = true; }
    }
  } 

  public static
  class FlagBoolFalse extends Option {
    Reference.Bool outref;

    public
    FlagBoolFalse(char shortname, String longname, String helpmsg,
		  Reference.Bool outref) {
      super(shortname,longname,null,helpmsg);
      this.outref=outref;
    }

    public void convert(Parser p, String arg, String prefix) {
      synchronized(outref) { outref.bval = false; }
    }
  }

  public static
  class Integer extends Option {
    Reference.Integer outref;
    ValueRange vr;

    public
    Integer(char shortname, String longname, String argname,
		    String helpmsg, Reference.Integer outref, ValueRange vr) {
      super(shortname,longname,argname,helpmsg);
      this.outref=outref;
      this.vr=vr;

      if (null == argname) {
	throw new IllegalStateException("Argument name for an Integer must be specified");
      }
    }

    public void convert(Parser p, String arg, String prefix)
             throws ParseException {
      // decode accepts a sign and decimal, 0x/0X/# hex or leading-0 octal. Malformed text is
      // reported as a ParseException, as Double does.
      int number;
      try {
	number = java.lang.Integer.decode(arg).intValue();
      }
      catch (NumberFormatException e) {
	throw new ParseException("Couldn't parse argument `"+arg
				 +"' for "+thisarg(prefix));
      }
      // A null range accepts any int. Example: range 1..10 with "0x0B" decodes to 11 and is
      // rejected. The holder is written only after both checks pass, so a rejected argument leaves
      // it unchanged.
      if (vr != null && (number > vr.hi || number < vr.lo)) {
	throw new ParseException("Illegal argument for "+thisarg(prefix)
	    +" (must be between "+vr.lo+" and "+vr.hi+")");
      }
      synchronized(outref) {
	outref.ival = number;
      }
    }
  }

  public static
  class IncDec extends Option {
    Reference.Integer outref;
    int step;
    ValueRange vr;

    public
    IncDec(char shortname, String longname, String helpmsg,
	           Reference.Integer outref, int step, ValueRange vr) {
      super(shortname,longname,null,helpmsg);
      this.step=step;
      this.outref=outref;
      this.vr=vr;
    }

    public void convert(Parser p, String arg, String prefix) {
      synchronized(outref) {
	// A negative step decrements. Example: ival 9, step 2, range 0..10 gives 11, clamped to 10.
	outref.ival += step;
	if (vr!=null) {
	  if (outref.ival>vr.hi) { outref.ival=vr.hi; }
	  if (outref.ival<vr.lo) { outref.ival=vr.lo; }
	}
      }
    }
  }

  public static
  class Enum extends Option {
    Reference.Integer outref;
    KeyVal[] values;

    public
    Enum(char shortname, String longname, String argname,
		 String helpmsg, Reference.Integer outref, KeyVal[] values) {
      super(shortname,longname,argname,helpmsg);
      this.outref=outref;
      this.values=values;

      if (null == argname) {
	throw new IllegalStateException("Argument name for an Enum must be specified");
      }
    }

    public void convert(Parser p, String arg, String prefix)
             throws ParseException {
      /* Searches for partial (prefix) matches; an ambiguous match is
       * an error. Matching is case-sensitive.
       *
       * Recall that interned strings may be compared using ==.
       */
      int found = 0;
      String cand = null;
      int retval = 0;

      // An empty key list is thrown as a RuntimeException, not a ParseException, so Parser.parse
      // does not print it as a user error.
      if (1 > values.length) {
	throw new RuntimeException("No values for "+thisarg(prefix));
      }

      // Keys are interned below as well, so == compares contents.
      arg = arg.intern();

      boolean exact = false;
      // First pass only records whether arg equals some key, so a prefix candidate met before the
      // exact key does not count as ambiguous.
      for (int i=values.length; i-->0; ) {
	if (values[i].key.intern() == arg) exact = true;
      }

      // Scans from the last key down. An exact match stops the scan and replaces any prefix
      // candidate seen so far. Unless arg is a key, a second prefix match throws at once.
      for (int i=values.length; i-->0; ) {
	// Example: keys add, adder, del. For "ad", adder becomes the candidate, then add is a second
	// match and throws "might be `adder' or `add'". For "add", exact is set, so adder is passed
	// over and the exact key wins.
	if (values[i].key.intern().startsWith(arg)) {
	  if (values[i].key.intern() == arg) { // exact match
	    found = 1;
	    retval = values[i].value;
	    break;
	  }
	  if (found++ != 0 && !exact) {
	    StringBuffer msg;
	    msg=StringBufferMulti
              (new StringBuffer(),
               new Object[] {
                 "Ambiguous value ", arg, " for ", thisarg(prefix),
                 " (might be `", cand, "'"
               });
	    StringBufferMulti
	      (msg, new Object[] { " or `", values[i].key, "')",  });
	    throw new ParseException(msg.toString());
	  }
	  cand=values[i].key;
	  retval=values[i].value;
	}
      }

      if (0==found) {
	StringBuffer msg;
      
	// Example: keys a, b, c list as "`c', `b' and `a'", from the last key down to the first.
	if (1 == values.length) {
	  msg=StringBufferMulti
	    (new StringBuffer(),
	     new Object[] {
	       "Unrecognized value `", arg, "' for `", thisarg(prefix),
	       "' (permitted value is `", values[0].key, "')"
	     });
	} else {
	  msg=StringBufferMulti
	    (new StringBuffer(),
	     new Object[] {
	       "Unrecognized value `", arg, "' for `", thisarg(prefix),
	       "' (permitted values are "
	     });
	  for (int i=values.length; i-->2; ) {
	   StringBufferMulti(msg, new Object[] { "`", values[i].key, "', " });
	  }
	  StringBufferMulti
	    (msg, new Object[] {
	      "`", values[1].key, "' and `", values[0].key, "')"
	    });
	}
      
	throw new ParseException(msg.toString());
      }

      /* that did the check for us, now we just have to add it in */

      synchronized(outref) {
	outref.ival = retval;
      }
    }
  }

  public static
  class StringArg extends Option {
    Reference.String outref;

    public
    StringArg(char shortname, String longname, String argname,
		  String helpmsg, Reference.String outref) {
      super(shortname,longname,argname,helpmsg);
      this.outref=outref;

      if (null == argname) {
	throw new IllegalStateException("Argument name for a String must be specified");
      }
    }

    public void convert(Parser p, String arg, String prefix)
             throws ParseException {
      synchronized(outref) { outref.sval = arg; }
    }
  }
  
  public static
  class Mutex extends Option {
    /* Options which *mutually exclude* each other
     */

    Reference.Integer mutex;
    /**
     * Value stored in the shared holder when this option is the first Mutex converted; the holder
     * must be zero before that.
     */
    int muval;
    Option subopt;

    public
    Mutex(char shortname, String longname, String argname,
		  String helpmsg, Reference.Integer mutex, int muval,
                  Option subopt) {
      super(shortname,longname,argname,helpmsg);
      this.mutex=mutex;
      this.muval=muval;
      this.subopt=subopt;

      if (null != subopt && null == argname) {
	throw new IllegalStateException("Argument name for a Mutex with suboption must be specified");
      }
    }

    public void convert(Parser p, String arg, String prefix)
             throws ParseException {
      synchronized(mutex) {
	// The message names every Mutex in p.options, not only those sharing this holder. Example:
	// --a, --b, --c gives "Only one of `--a', `--b' and `--c' may be specified."
	if (0 != mutex.ival) {
	  boolean firstelem = true;
	  Mutex lastfound = null;
	  StringBuffer msg = new StringBuffer("Only one of ");

	  for (int i=0; i < p.options.length; i++) {
	    Option o = p.options[i];
	    if (o instanceof Mutex) {
	      Mutex m = (Mutex)o;
	      if (lastfound != null) {
		StringBufferMulti(msg, new Object[] {
		  firstelem ? "" : ", ",
		  "`--", lastfound.longname, "'"
		});
		firstelem = false;
	      }
	      lastfound=m;
	    }
	  }

	  StringBufferMulti
	    (msg, new Object[] {
	      firstelem ? "" : " and ", "`--", lastfound.longname,
	      "' may be specified."
	    });

	  throw new ParseException(msg.toString());
	}
	mutex.ival=muval;
      }

      // After claiming the slot, the same argument is passed on to subopt to be stored; the
      // constructor requires argname in this case, so Parser always supplies one.
      if (null != subopt) subopt.convert(p,arg,prefix);
    }
  }

  public static
  class NYI extends Option {
    String message;

    public
    NYI(char shortname, String longname, String helpmsg, String message) {
      super(shortname,longname,null,helpmsg);
      this.message=message;
    }

    public void convert(Parser p, String arg, String prefix)
             throws ParseException {
      // Fails every time it is used, with the message given at construction.
      throw new ParseException(message);
    }
  }

  public static
  class Double extends Option {
    Reference.Double outref;
    DoubleRange vr;

    public
    Double(char shortname, String longname, String argname,
		   String helpmsg, Reference.Double outref, DoubleRange vr) {
      super(shortname,longname,argname,helpmsg);
      this.outref=outref;
      this.vr=vr;

      if (null == argname) {
	throw new IllegalStateException("Argument name for a Double must be specified");
      }
    }

    public void convert(Parser p, String arg, String prefix)
             throws ParseException {
      double number;

      try {
	// Accepts decimal and exponent forms as well as "NaN" and "Infinity"; NaN is rejected only
	// when a range is set.
	number = java.lang.Double.valueOf(arg).doubleValue();
      }
      catch (NumberFormatException e) {
	throw new ParseException("Couldn't parse argument `"+arg
				 +"' for "+thisarg(prefix));
      }

      if (vr != null) vr.check(number,thisarg(prefix));

      synchronized(outref) {
	outref.dval = number;
      }
    }
  }
}
