/*
 * Integer ids for binding variable names, matched by InnerBrLookup in DataBinderMapperImpl.
 */
package com.quavitor.player;

public class BR {
  public static final int _all = 0;
  
  public static final int first = 1;
  
  public static final int item = 2;
}
