package resources;

/**
 * Each field name is its value in hexadecimal, e.g. 0x7f0d0004 is 2131558404.
 */
public final class ResourceIds {
  public static final int id7f0d0004 = 2131558404;
  public static final int id7f0d010d = 2131558669;
  public static final int id7f0d0119 = 2131558681;
}
