/*
 * Checkbox row that shows a label and an initial state and reports each change of the box, with
 * its uid, to a PickBooleanObserver.
 */
package symeto.awale.common;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import symeto.awale.R;

public class PickBoolean extends TreeBase
{
  private final PickBooleanObserver caller;
  private final boolean isTrue;
  private final int labelId;
  private CheckBox control;

  public PickBoolean(PickBooleanObserver caller, int uid, int labelId, boolean isTrue)
    {
    super(TreeBase.BooleanType, uid);
    this.caller = caller;
    this.labelId = labelId;
    this.isTrue = isTrue;
    }

  @Override
  protected void fillControlView(View view, boolean visible)
    {
    control = view.findViewById(R.id.checkBox1);
    // The initial state is set before the listener is attached, so filling the view reports
    // nothing.
    control.setChecked(isTrue);
    TextView text = view.findViewById(R.id.textView_title);
    text.setText(labelId);

    control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
        // Every toggle reports, including one back to the initial state.
        caller.newBoolean(isChecked, getUid());
        }
      });
    }

  @Override
  public void enableControls(boolean enabled)
    {
    // Does nothing until fillControlView() has found the checkbox.
    if (control != null)
      control.setEnabled(enabled);
    }

	@Override
	public int getLayoutLine()
		{
		return R.layout.pick_boolean;
		}

  }
