/*
 * Static helpers for parsing numbers, splitting semicolon-terminated lists and showing a repeated
 * toast. The toast helpers share static state: showEndMessage() starts a Handler loop that shows
 * the same toast again every period until deleteEndMessage() cancels it.
 */
package symeto.awale.common;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class Shared
{
  private static int _period;
  private static Toast _popup = null;
  private static Handler _timer = null;
  private static Context _ctx = null;

  /**
   * Returns 0 for null or blank input and -1 when the trimmed text is not an int; a parsed value,
   * negative ones included, is returned as is.
   */
  public static int positiveNumber(String counter)
    {
    if (counter == null)
      return 0;

    counter = counter.trim();
    if (counter.length() == 0)
      return 0;
    
    int result = 0;
    try
      {
      result = Integer.parseInt(counter);
      }
    catch (NumberFormatException e)
      {
      Debug.trace("NumberFormatexception for : " + counter + " - msg " + e.getLocalizedMessage());
      result = -1;
      }
    return result;
    }

  public static int base24Number(String text)
    {
    // Digits are 0-9 and a-n in either case; "10" gives 24, and unparsable or null text gives -1.
    int result = -1;
    try
      {
      result = Integer.parseInt(text, 24);
      }
    catch (NumberFormatException e)
      {
      }
    return result;
    }

  // --------------------------------------------------------------------------
  /// suppose syntaxe "xx;xx;xx;"
  public static ArrayList<String> extract(String code)
    {
    // Each item must end with ';': "ab;cd;" gives [ab, cd], and an empty string gives an empty
    // list.
    ArrayList<String> result = new ArrayList<String>();
    int start = 0;
    while (start < code.length())
      {
      int end = code.indexOf(";", start);
      String text = code.substring(start, end);
      result.add(text);
      start = end + 1;
      }
    return result;
    }

  // --------------------------------------------------------------------------
  public static String[] toStringArray(ArrayList<String> liste)
    {
    // An empty list yields a one-element array holding null, since toArray fills a large enough
    // array and nulls the slot after the last element.
    String[] result = new String[1];
    result = liste.toArray(result);
    return result;
    }

  // -------------------------------------------------------------------------
  public static boolean isEqual(ArrayList<String> list1, ArrayList<String> list2)
    {
    String[] array1 = toStringArray(list1);
    String[] array2 = toStringArray(list2);
    return Arrays.equals(array1, array2);
    }

  // -------------------------------------------------------------------------
  /// message de fin en popup, 
  public static void showEndMessage(Context ctx, int period, String msg)
    {
    // A different context cancels the current toast, so a fresh one is built for it.
    if (ctx != _ctx)
      deleteEndMessage();
    _ctx = ctx;
    _period = (period > 0) ? period : 1000;

    // When a loop is already running only the text changes; the new period is read at its next
    // repost.
    if (_timer == null)
      {
      _popup = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
      _popup.setGravity(Gravity.TOP, 0, 0);
      _popup.show();
      _timer = new Handler();
      loop();
      }
    else
      _popup.setText(msg);
    }

  public static void deleteEndMessage()
    {
    if (_popup != null)
      _popup.cancel();
    _ctx = null;
    // Dropping the pending repost ends loop(), so a new show starts a single loop.
    if (_timer != null)
      _timer.removeCallbacksAndMessages(null);
    _timer = null;
    _popup = null;
    }

  private static void loop()
    {
    if (_timer != null)
      {
      _popup.show();
      _timer.postDelayed(new Runnable()
        {
        public void run()
          {
          loop();
          }
        }, _period);
      }
    }

  }
