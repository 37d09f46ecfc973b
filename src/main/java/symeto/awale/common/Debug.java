/*
 * Logging helpers under the tag "Awele": warnings always log, while trace output appears only when
 * traceOn is set.
 */
package symeto.awale.common;

import android.util.Log;

public class Debug
{
  public static boolean traceOn = false;

  public static void warning(String msg)
    {
    Log.w("Awele", "Warning :" + msg);
    }

  public static void trace(String msg)
    {
    if (traceOn)
      Log.i("Awele", "Logi :" + msg);
    }

  public static void trace(String msg, int val1)
    {
    if (!traceOn)
      return;
    // A message without a %1$d placeholder gets one appended, so ("x", 3) logs "x : 3".
    String text = msg + (msg.contains("%1$d") ? "" : " : %1$d");
    trace(String.format(text, val1));
    }

  public static void trace(String msg, int val1, int val2)
    {
    if (traceOn)
      trace(String.format(msg, val1, val2));
    }
  }
