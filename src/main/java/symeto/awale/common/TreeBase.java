/*
 * Base for one row of a SimpleSequence: it holds the row's uid and data type and caches the view
 * given to fillView(), which subclasses fill, enable and pick a layout for. isValid() is true
 * unless overridden.
 */
package symeto.awale.common;

import android.view.View;

public abstract class TreeBase
{
	/**
	 * Data-type codes passed to the constructor; PickText chooses its validation and layout by
	 * them.
	 */
	public static final int BooleanType = 102;
	public static final int BaseType = 108;
	public static final int CountType = 101;
	public static final int NameType = 107;
	public static final int TypeType = 109;
	
  private final int branchUid;
  private final int dataType;
  private View lineView = null;

  TreeBase(int dataType, int uid)
    {
    this.branchUid = uid;
    this.dataType = dataType;
    }

  View getControlsPanel()
    {
    return lineView;
    }

	void fillView(View line, boolean selected)
		{
    lineView = line;
    fillControlView(lineView, selected);
		}
	
  public int getUid()
    {
    return branchUid;
    }

  int getDataType()
    {
    return dataType;
    }

  public boolean isValid()
    {
    return true;
    }

  public abstract void enableControls(boolean enabled);
	protected abstract void fillControlView(View line, boolean selected);
  public abstract int getLayoutLine();
	}
