package com.solrilor.jnfopt;

/**
 * Holders that the options write and the caller reads after parsing. The caller sets a default
 * by assigning the field before parse.
 */
public class Reference {
  public static
  class Integer {
    public int ival;
  }

  public static
  class Bool {
    public boolean bval;
  }

  public static
  class String {
    public java.lang.String sval;
  }

  public static
  class Double {
    public double dval;
  }
}
