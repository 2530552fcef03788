/*
 * Holds the usage, version and help texts with the option table and walks an argument array,
 * handing each option it recognises to that option's convert. Scanning stops at the first word
 * that is not an option, at a lone "-", or just after "--", and the index of the first unconsumed
 * argument is returned. A long option is found by exact name or by a unique prefix; short options
 * may be clustered, and a short option that takes an argument uses the rest of its cluster or the
 * next element. Conversion errors surface as ParseException, which the public parse methods either
 * print or rethrow.
 */
package com.solrilor.jnfopt;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class Parser {
  String usage;
  String version;
  String helpmsg;
  Option[] options;
  /**
   * The writer that Help, Usage, Version and parse error messages print to.
   */
  WordWrapPrintWriter out;

  public
  Parser(String usage_, String version_, String helpmsg_, Option[] options_,
	 PrintWriter out_) {
    usage   =usage_;
    version =version_;
    helpmsg =helpmsg_;
    options =options_;
    out=new WordWrapPrintWriter(out_);

    // Duplicate names are rejected here, before any parsing.
    SanityCheckOptions(options);
  }

  public
  Parser(String usage_, String version_, String helpmsg_, Option[] options_,
	 PrintStream out_) {
    // Wraps the stream in an autoflushing PrintWriter.
    this(usage_,version_,helpmsg_,options_,new PrintWriter(out_,true));
  }

  static
  void SanityCheckOptions(Option[] options) {
    HashSet shortset = new HashSet(options.length);
    HashSet longset = new HashSet(options.length);
    HashSet errs = new HashSet();
    
    for (int i=0; i<options.length; i++) {
      Option o;

      o=options[i];

      if (o.shortname != '\0') {
	Character c = new Character(o.shortname);
	
	if (shortset.contains(c)) {
	  errs.add((" Duplicate short names '"+c+"'.").intern());
	} else {
	  shortset.add(c);
	}
      }

      if (o.longname != null) {
	if (longset.contains(o.longname.intern())) {
	  errs.add((" Duplicate long names \""+o.longname+"\".").intern());
	} else {
	  longset.add(o.longname);
	}
      }
    }

    if (! errs.isEmpty()) {
      Iterator i = errs.iterator();
      StringBuffer sb=new StringBuffer("Error");
      if (errs.size()>1) sb.append('s');
      sb.append(" in options:");
      while (i.hasNext()) {
	sb.append(i.next());
      }
      throw new RuntimeException(sb.toString());
    }
  }

  public
  int parse(String[] args, int startarg)
  throws ParseException.HaveDescribed {
    try {
      return parse(args,startarg,false);
    } catch (ParseException.HaveDescribed e) {
      throw e;
    } catch (ParseException e) {
      throw new RuntimeException("ASSERT: Unhandled ParseException made it to parse(String[],int)");
    }
  }

  public
  int parse(String[] args, int startarg, boolean printstderr)
  throws ParseException, ParseException.HaveDescribed {
    try {
      return parseInternal(args,startarg);
    } catch (ParseException e) {
      if (printstderr) {
	throw e;
      }
      e.sendMessage(out);
      throw new ParseException.HaveDescribed();
    }
  }

  /**
   * Example: {"-v","--width=5","file"} from 0 returns 2, and {"--","-x"} returns 1, since "--"
   * itself is consumed.
   */
  int parseInternal(String[] args, int startarg) throws ParseException {
    int i = startarg;

    while (i < args.length) {
      String arg = args[i];
      char[] argv = arg.toCharArray();

      // An empty string, a word not starting with '-', or a lone "-" ends option scanning and
      // stays unconsumed.
      if (argv.length == 0 || argv[0] != '-' || argv.length == 1)  break;

      if ('-' == argv[1]) {
	if (argv.length==2) {
	  i++;
	  break;
	}

	String longname, suboption;
	int eq = arg.indexOf('=');

	if (-1==eq) {
	  longname = new String(argv,2,argv.length-2).intern();
	  suboption = null;
	} else {
	  longname = new String(argv,2,eq-2).intern();
	  suboption = new String(argv,eq+1,argv.length-(eq+1));
	}
        
	Option o = null;
	Vector foundoptions = new Vector();

	// An exact interned match wins at once. Prefix matches count only for options with help text,
	// so hidden options need their full name; "--ver" with --verbose and --version is ambiguous.
	for (int j=0; j<options.length; j++) {
	  Option op = options[j];
	  if (null != op.longname) {
	    if (longname == op.longname) { o=op; break; }
	    if (op.longname.startsWith(longname) && op.helpmsg!=null) {
	      foundoptions.add(op);
	    }
	  }
	}

	if (null == o) {
	  switch (foundoptions.size()) {
	  case 0:
	    throw new ParseException("No match for option `"+longname+"'");
	  case 1:
	    o = (Option)foundoptions.get(0);
	    break;
	  default: 
	    Option[] fcs = (Option[])foundoptions
	      .toArray(new Option[] {});
	    StringBuffer msg = new StringBuffer();
	    Option.StringBufferMulti(msg,new Object[] {
	      "Ambiguous option `--", longname, "' (might be `--",
	      fcs[fcs.length - 1].longname, "'"
	    });
	    // For matches [a,b,c,d] the message reads "`--d', `--c', `--b' or `--a'"; with two matches
	    // the loop adds nothing.
	    for (int j=fcs.length - 1; j-- > 1; ) {
	      Option.StringBufferMulti(msg, new Object[] {
		", `--", fcs[j].longname, "'"
	      });
	    }
	    Option.StringBufferMulti(msg, new Object[] {
	      " or `--", fcs[0].longname, "')"
	    });
	    throw new ParseException(msg.toString());
	  }
	}

	String optarg;

	// A needed argument comes from "=value" or else the next element, which is taken even if it
	// starts with '-'. An "=value" on an option without an argument is ignored.
	if (null == o.argname) {
	  optarg=null;
	} else if (null == suboption) {
	  i++;
	  if (i >= args.length) {
	    throw new ParseException("Argument required for `--"+o.longname+"'");
	  }
	  optarg=args[i];
	} else {
	  optarg=suboption;
	}

	o.convert(this,optarg,"--");
      } else {
	// Example: "-vw5" converts v as a flag, then gives w the argument "5"; "-w 5" takes the next
	// element. After an option that takes an argument, the rest of the cluster is used up.
	jshortargloop:
	for (int j=0; j < argv.length - 1; ) {
	  j++;
	  char shortopt=argv[j];
	  for (int k=0; k < options.length; k++) {
	    Option o = options[k];
	    if (shortopt==o.shortname) {
	      if (null == o.argname) {
		o.convert(this,null,"-");
		continue jshortargloop;
	      } else if (j+1 == argv.length) {
		i++;
		if (i == args.length) {
		  throw new ParseException("Argument required for `-"+o.shortname+"'");
		}
		o.convert(this,args[i],"-");
		break jshortargloop;
	      } else {
		j++;
		o.convert(this,new String(argv,j,argv.length-j),"-");
		break jshortargloop;
	      }
	    }
	  }
	  // Reached only when no option has this character, since every match either continues or
	  // breaks the labelled loop.
	  throw new ParseException("Unrecognised option `-"+shortopt+"'");
	}
      }

      // Moves past this element, or past the argument element already consumed above.
      i++;
    }

    return i;
  }
}
