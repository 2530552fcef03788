package com.solrilor.jnfopt;

import java.io.PrintWriter;

/**
 * Flushes after each line and wraps each println(String) at spaces so that no printed line is
 * longer than WIDTH, dropping the space at each break. The marker "$t" is never printed: the
 * continuation lines of its line are indented to the column where it stood, else to column 0.
 */
public class WordWrapPrintWriter extends PrintWriter {
  static final int WIDTH = 79;

  public
  WordWrapPrintWriter(PrintWriter out_) {
    super(out_, true);
  }

  public void println(String line_) {
    int mark = line_.indexOf("$t");
    String pad = " ".repeat(mark < 0 ? 0 : mark);
    String rest = line_.replace("$t", "");
    String lead = "";

    while (lead.length() + rest.length() > WIDTH) {
      int room = WIDTH - lead.length();
      int brk = rest.lastIndexOf(' ', room);
      // A word longer than the room stays whole and breaks at the next space.
      if (brk <= 0) brk = rest.indexOf(' ', room);
      if (brk < 0) break;
      super.println(lead + rest.substring(0, brk));
      rest = rest.substring(brk + 1);
      lead = pad;
    }
    super.println(lead + rest);
  }
}
