/*
 * Callback that receives a checkbox row's new state and the row's uid.
 */
package symeto.awale.common;

public interface PickBooleanObserver
{
  public void newBoolean(boolean value, int uid);
  }
