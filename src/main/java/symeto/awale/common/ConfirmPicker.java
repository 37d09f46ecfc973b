/*
 * Shows a confirmation panel, inflated from pick_confirm, inside a given frame and reports a tap
 * on its OK button to the observer, passing back the code and uid given at construction. The
 * constructor creates and shows the panel, and clear() removes it again.
 */
package symeto.awale.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import symeto.awale.R;

public class ConfirmPicker
{
  private final FrameLayout parentFrame;
  private View frame;

  public ConfirmPicker(final ConfirmObserver caller, FrameLayout parentFrame, final int code, String msg, final int uid)
    {
    this.parentFrame = parentFrame;

    // The OK button gets its listener only when the message view is found; otherwise the panel
    // stays shown but reports nothing.
    if (createFrame())      
      {
      final TextView tvMsg = frame.findViewById(R.id.textView_confirm_msg);
      if (tvMsg != null)
        {
        tvMsg.setText(msg);
        View btn = frame.findViewById(R.id.button_confirm_ok);
        btn.setOnClickListener(new View.OnClickListener()
          {
          @Override
          public void onClick(View v)
            {
            caller.onConfirmOk(code, uid);
            }
          });
        }
      else
        Debug.trace("ConfirmPicker tvMsg null");
      }
    else
      Debug.trace("ConfirmPicker \u00e9chec cr\u00e9ation frame");
    }

// -----------------------------------------------
  private boolean createFrame() 
    {
    frame = View.inflate(parentFrame.getContext(), R.layout.pick_confirm, null);
    if (frame == null)
      return false;
    parentFrame.addView(frame);
    frame.setVisibility(View.VISIBLE);
    return true;
    }
// -----------------------------------------------
  public void clear() 
    {
    // A second call finds frame null and only logs, so clear() may be repeated.
    if ((parentFrame == null) || (frame == null))
      {
      Debug.trace("ConfirmPicker clear frame ou parentFrame null");
      return;
      }

    parentFrame.removeView(frame);
    frame.setVisibility(View.INVISIBLE);
    frame = null;
    Debug.trace("ConfirmPicker clear frame supprim\u00e9e");
    }

  }
