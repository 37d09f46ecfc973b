/*
 * Counter row with plus and minus buttons; pressing and holding a button steps a value between a
 * minimum and an optional maximum, and the result goes to a CountObserver. Touching a button
 * starts a Handler loop that applies one step at once and then repeats with shrinking delays;
 * release, cancel or reaching a limit stops it. Only stopTimer() reports, and only when the count
 * differs from the last reported value, so a whole hold yields one callback. setValueMinMax()
 * seeds the value without reporting, and the view fields exist only after fillControlView().
 */
package symeto.awale.common;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import symeto.awale.R;

public class CountTreeBase extends TreeBase
{
  public interface CountObserver
    {
    public void newCount(int uid, int count);
    }
  // ---------------------------------------------------------------
  private final CountObserver caller;
  private int _min = 0;
  private int _max = 0;
  private int _count = 0;
  private String unity;
  private ImageButton _plus = null;
  private ImageButton _moins = null;
  private TextView _counter;
  private Handler _timer = null;
  private boolean _hasMax = false;
  private int oldSentValue = 0;
  private final int labelId;
  private final int unityId;

  public CountTreeBase(CountObserver caller, int labelId, int unityId, int uid)
    {
    super(TreeBase.CountType, uid);

    this.caller = caller;
    this.labelId = labelId;
    this.unityId = unityId;
    }

  // ---------------------------------------------------------------
  public void setValueMinMax(int count, int min, int max)
    {
    if (count < min)
      count = min;
    if (count > max)
      count = max;
    _min = min;
    _max = max;
    _hasMax = max >= min;
    _count = count;

    oldSentValue = count;
    stopTimer();
    if (_plus != null)
      _plus.setEnabled(false);
    if (_moins != null)
      _moins.setEnabled(false);
    }

  // ---------------------------------------------------------------
  protected void fillControlView(final View line, boolean selected)
    {
    _plus = line.findViewById(R.id.button_counter_plus);
    _moins = line.findViewById(R.id.button_counter_moins);
    _counter = line.findViewById(R.id.textView_counter_count);
    TextView title = line.findViewById(R.id.textView_counter_title);
    title.setText(labelId);

    _plus.setOnTouchListener(new OnKey(true));
    _moins.setOnTouchListener(new OnKey(false));
    Context ctx = line.getContext();
		// A unityId of 0 or less means no unit suffix; otherwise the count shows as the value
		// followed by the unit in parentheses.
		unity = (unityId > 0) ? (" (" + ctx.getString(unityId) + ")") : "";
    _counter.setText(getCountString(_count));
    enableButtons();
    }

  private String getCountString(int value)
    {
    return value + unity;
    }
  
  // ---------------------------------------------------------------
  @Override
  public void enableControls(boolean enabled)
    {
    // Before fillControlView() the buttons are null, so this does nothing.
    if (_plus == null || _moins == null)
      return;

    if (!enabled)
      {
      _plus.setEnabled(false);
      _moins.setEnabled(false);
      }
    else
      enableButtons();
    }

  // ---------------------------------------------------------------------
  // ---------------------- Timer sur boutons défilement des valeurs -----
  private void newValue(int value)
    {
    _count = value;
    _counter.setText(getCountString(value));
    }

  private void enableButtons()
    {
    _plus.setEnabled(!_hasMax || _count < _max);
    _moins.setEnabled(_count > _min);
    }

  // ---------------------------
  private void onPlus()
    {
    if (!_hasMax || _count < _max)
      newValue(_count + 1);
    enableButtons();
    if (!_plus.isEnabled())
      stopTimer();
    }

  private void onMoins()
    {
    if (_count > _min)
      newValue(_count - 1);
    enableButtons();
    if (!_moins.isEnabled())
      stopTimer();
    }

  // -------------------------------------
  private class OnKey implements View.OnTouchListener
    {
    private final boolean keyUp;

    OnKey(boolean keyUp)
      {
      this.keyUp = keyUp;
      }

    @Override
    public boolean onTouch(View v, MotionEvent me)
      {
      if (me.getAction() == MotionEvent.ACTION_DOWN)
        startTimer(keyUp);
      else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL)
        stopTimer();
      // Returning false leaves the event unconsumed, so the button's own touch handling still
      // runs.
      return false;
      }
    }

  // ------------------------------------------------
  private void startTimer(boolean keyUp)
    {
    // stopTimer() drops the pending step and nulls this field, which ends the loop.
    _timer = new Handler();
    timerLoop(keyUp, 0);
    }

  private void stopTimer()
    {
    // A step still pending would otherwise run on under the next press's timer.
    if (_timer != null)
      _timer.removeCallbacksAndMessages(null);
    _timer = null;
		// For example, holding plus from 3 up to 7 reports 7 once, on release.
		if (_count != oldSentValue)
			sendNewValue(_count);
		oldSentValue = _count;
    }

	private void sendNewValue(int value)
		{
		caller.newCount(getUid(), value);
		}
  
  // ------------------------------------------------
  private void timerLoop(final boolean keyUp, final int iteration)
    {
    // The first call, iteration 0, steps immediately on touch-down.
    if (_timer != null)
      {
      if (keyUp)
        onPlus();
      else
        onMoins();
      }
    // Checked again because onPlus() and onMoins() call stopTimer() at a limit, which nulls _timer
    // and must end the loop.
    if (_timer != null)
      {
      // The delay is 300 ms times a factor that falls by 0.15 per iteration: 300 ms before the
      // second step, shrinking to about 120 ms by iteration 4, then fixed at 75 ms, so a held
      // button speeds up.
      float tx = 1f;
      if (iteration < 5)
        tx -= 0.15f * iteration;
      else
        tx = 0.25f;
      int elapse = (int) (tx * 300f);
      _timer.postDelayed(new Runnable()
        {
        @Override
        public void run()
          {
          timerLoop(keyUp, iteration + 1);
          }
        }, elapse);
      }
    }

	// ---------------------------------------------------------------
	@Override
	public int getLayoutLine()
		{
		return R.layout.pick_count;
		}

	}
