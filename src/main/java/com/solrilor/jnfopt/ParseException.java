package com.solrilor.jnfopt;

import java.io.PrintWriter;

/**
 * A mistake in the arguments. The message is written to the parser's out, or the exception reaches
 * the caller of Parser.parse(String[],int,boolean) when asked to.
 */
public class ParseException extends Exception {
  public
  ParseException(String message_) {
    super(message_);
  }

  public void sendMessage(PrintWriter out_) {
    out_.println(getMessage());
  }

  /**
   * The error has already been described to the user.
   */
  public static
  class HaveDescribed extends ParseException {
    public
    HaveDescribed() {
      super("Error already described");
    }
  }
}
