/*
 * Callbacks for a text row's edits, with their validity, and for its buttons.
 */
package symeto.awale.common;

import android.view.View;

public interface PickTextObserver
{
  public void newText(int button, int uid, int dataType, String text, boolean isValid);
	public void onButtonClick(View view, int button, int uid, int dataType);
	}
