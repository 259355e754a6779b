/*
 * Keeps a process-wide static open count that release lowers by one each time, with no lower
 * bound.
 */
package com.tormerix.services;

public class UsageCounter
{
  private static int instanceLimit = 1;
  private static int openCount = 0;

  public static void release()
  {
    openCount -= 1;
  }
}
