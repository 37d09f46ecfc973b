/*
 * Lays out a list of TreeBase rows in a vertical LinearLayout inside a ScrollView, then restores
 * or sets the scroll position. Each public fill method picks a target scroll offset and posts the
 * rebuild to the frame's message queue. The rebuild empties the layout, reuses each row's existing
 * view or inflates and fills a new one, and scrolls to the target half a second later.
 * getTreeListState() saves the offset that restoreList() reads back.
 */
package symeto.awale.common;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import symeto.awale.R;

public class SimpleSequence
{
  private final Bundle savedTreeState;
  private final View activityFrame;
  private final Context ctx;
  private final ScrollView scrollView;
  private final LinearLayout linearView;
  private final LinearLayout.LayoutParams layoutParams;
  private int yScroll;

  public SimpleSequence(View frame, int linearViewId, Bundle bundle)
    {
    savedTreeState = bundle;
    activityFrame = frame;
    ctx = frame.getContext();
    scrollView = frame.findViewById(R.id.scrollView1);
    linearView = frame.findViewById(linearViewId);
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.TOP | Gravity.START;
    yScroll = 0;
    }

  // ---------------------------------------------------------------
  public Bundle getTreeListState()
    {
    Bundle result = new Bundle();
    result.putInt("Scroll y", getScrollY());
    return result;
    }

  private int getScrollY()
    {
    return scrollView.getScrollY();
    }

  // ---------------------------------------------------------------
  private void fillSequence(final ArrayList<TreeBase> controls)
    {
    // Removing all rows first detaches reused views, which could not be added again while still
    // attached here.
    linearView.removeAllViews();

    for (TreeBase control: controls)
      {
      View line = control.getControlsPanel();
			if (line == null)
				{
				int layout = control.getLayoutLine();
				line = View.inflate(ctx, layout, null);
				control.fillView(line, false);
				}
      linearView.addView(line, layoutParams);
      }

    // An offset of 0 skips the scroll; the runnable resets yScroll so a later replaceList() does
    // not scroll again.
    if (yScroll > 0)
      scrollView.postDelayed(new Runnable()
        {
        @Override
        public void run()
          {
          scrollView.smoothScrollTo(0, yScroll);
          yScroll = 0;
          }
        }, 500);
    }
  // ---------------------------------------------------------------
  public void fillNewList(final ArrayList<TreeBase> controls)
    {
    yScroll = 0;
    refreshViews(controls);
    }

  public void replaceList(final ArrayList<TreeBase> controls)
    {
    // Keeps yScroll as is, which is 0 unless an earlier offset has not been applied yet.
    refreshViews(controls);
    }

  public void replaceExtended(final ArrayList<TreeBase> controls)
    {
    // Scrolls down by one frame height; for example, a 1200-pixel frame gives an offset of 1200.
    yScroll = activityFrame.getHeight();
    refreshViews(controls);
    }

  public void restoreList(final ArrayList<TreeBase> controls)
    {
    // Without a saved bundle, the offset set by an earlier call is kept.
    if (savedTreeState != null)
      yScroll = savedTreeState.getInt("Scroll y", 0);
    refreshViews(controls);
    }
  
  private void refreshViews(final ArrayList<TreeBase> controls)
    {
    activityFrame.post(new Runnable()
      {
      @Override
      public void run()
        {
        fillSequence(controls);
        }
      });
    }

  // ---------------------------------------------------------------
  public void enableList(ArrayList<TreeBase> list, boolean enabled)
    {
    if (list == null)
      return;
    for (TreeBase item: list)
      item.enableControls(enabled);
    }

  // ------------------------------------------------------------------
  }
