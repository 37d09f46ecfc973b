/*
 * Text-entry row that validates its text by data type and reports every edit to a
 * PickTextObserver. Validity is computed in the constructor from the initial text and again by
 * textChange(), which runs on each edit, on focus gain and once at the end of fillControlView().
 * textChange() trims the text, marks the field with a red error message when it is invalid,
 * notifies newText and shows the delete button only for non-empty text.
 */
package symeto.awale.common;

import android.content.res.Resources;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import symeto.awale.R;

public class PickText extends TreeBase
{
  private final PickTextObserver caller;
  private final int headerId;
  private String currentText;
  private EditText control = null;
  private SpannableString invalidChar;
	private ImageButton btnDelete = null;
  private boolean valid;
  
  public PickText(PickTextObserver caller, int dataType, int uid, int headerId, String text)
    {
    super(dataType, uid);
    this.caller = caller;
    this.currentText = text;
    this.headerId = headerId;
    // Runs before any view exists, so isValid() is correct even for rows never displayed.
    valid = checkValidity();
    }

  public boolean isValid()
    {
    return valid;
    }
  
  @Override
  protected void fillControlView(final View view, boolean visible)
    {
    Resources resources = view.getContext().getResources();

    // The error text is coloured red across its whole length and reused for every invalid state.
    String errMsg = resources.getString(R.string.inv_char);
    invalidChar = new SpannableString(errMsg);
    ForegroundColorSpan fcs = new ForegroundColorSpan(resources.getColor(R.color.Red));
    invalidChar.setSpan(fcs, 0, errMsg.length(), 0);
    TextView panelHeader = view.findViewById(R.id.textView_header);
    panelHeader.setText(headerId);

    control = view.findViewById(R.id.editText1);
    // The text is set before the watcher is attached, so this fill does not trigger an extra
    // textChange().
    setDisplayedText();
    control.addTextChangedListener(new Watcher());
    control.selectAll();
    control.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
      public void onFocusChange(View v, boolean hasFocus)
        {
        if (hasFocus)
          textChange();
        }
      });

		btnDelete = view.findViewById(R.id.imageButton_delete);
		if (btnDelete != null)
			{
			btnDelete.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					Debug.trace("PickText onClick delete");
					// The delete button reports button code 2; textChange() reports edits as
					// button 0.
					caller.onButtonClick(view, 2, getUid(), getDataType());
					}
				});
			}
    textChange();
    }

  private void setDisplayedText()
    {
    control.setText(currentText);
    }

  private String getDisplayedText()
    {
    return control.getText().toString();
    }

  // -------------------------------------------------------------------------
  private class Watcher implements TextWatcher
    {
    public void afterTextChanged(Editable s)
      {
      textChange();
      }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      // None
      }

    public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      // None
      }
    }

  // -------------------------------------------------------------------------
  private void textChange()
    {
    // Trimming means text made only of spaces counts as empty, both for validity and for the
    // delete button.
    currentText = getDisplayedText().trim();
    valid = checkValidity();
    control.setError(valid ? null : invalidChar);
    caller.newText(0, getUid(), getDataType(), currentText, valid);
		updateVisibility();
    }

  //------------------------------------------------
  // retour vrai si valeurs OK
  private boolean checkValidity()
    {
    boolean result = false;
    // TypeType needs non-empty text; BaseType needs at most six characters forming a positive
    // base-24 number, so "10" (24) passes while "0" or a non-digit fails; any other type is valid.
    switch (getDataType())
      {
      case TreeBase.TypeType:
        result = currentText.length() > 0;
        break;
      case TreeBase.BaseType:
        result = currentText.length() < 7 && (Shared.base24Number(currentText) > 0);
        break;

      default:
        result = true;
      }

    return result;
    }

  // ---------------------------------------------------------------
	@Override
  public int getLayoutLine()
    {
		// NameType uses the name layout; every other type uses the base-24 layout.
		return (getDataType() == TreeBase.NameType) ? R.layout.pick_text_type_name : R.layout.pick_base24;
    }

	// ---------------------------------------------------------------
  private void updateVisibility()
    {
		if (btnDelete != null)
			{
			if (currentText.length() > 0)
				btnDelete.setVisibility(View.VISIBLE);
			else
				btnDelete.setVisibility(View.INVISIBLE);
			}
    }

  // ---------------------------------------------------------------
  @Override
  public void enableControls(boolean enabled)
    {
    if (control != null)
      control.setEnabled(enabled);
		if (btnDelete != null)
			btnDelete.setEnabled(enabled);
    }
  }
