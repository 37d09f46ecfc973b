/*
 * Callback that receives the code and uid of a confirmation the user accepted.
 */
package symeto.awale.common;

public interface ConfirmObserver
{
    public void onConfirmOk(int code, int uid);
}
