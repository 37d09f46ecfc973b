/*
 * Base activity for sequence-style editing screens. It inflates the subclass layout, wires the
 * modify and plus buttons to the abstract save and add methods, and hands the subclass-built
 * controls list to a SimpleSequence for display. It also runs one confirmation overlay; its
 * command, message and uid are saved in the bundle so onStart can show it again after recreation.
 * While the overlay is up, updateControlsEnabling(false) disables the list and buttons. Subclasses
 * must fill controls in onCreate after calling super, because onStart reads that list.
 */
package symeto.awale.prefs;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import symeto.awale.ActivityWithMenu;
import symeto.awale.R;
import symeto.awale.common.ConfirmObserver;
import symeto.awale.common.ConfirmPicker;
import symeto.awale.common.Debug;
import symeto.awale.common.SimpleSequence;
import symeto.awale.common.TreeBase;

public abstract class SequenceRoot  extends ActivityWithMenu implements ConfirmObserver {

	private FrameLayout activityFrame;
	protected ArrayList<TreeBase> controls;
	private SimpleSequence mngr;
	private TextView tvTitle2;
	private ImageButton btnModify, btnPlus; 
	private Bundle savedTreeState;
	
	/**
	 * Holds the command code that onConfirmOk receives back; the message and uid are stored so the
	 * overlay can be rebuilt.
	 */
	private int confirmCommand;  // -1 : pas de confirmation en cours
	private String confirmMsg;
	private int confirmUid;
	private ConfirmPicker confirmPicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(activityFrame = (FrameLayout) View.inflate(this, getLayoutId(), null));
		tvTitle2 = findViewById(R.id.textView_title2);
		btnModify = findViewById(R.id.button_modify2);
		btnModify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		btnPlus = findViewById(R.id.imageButton_plus);
		btnPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add();
			}
		});
		// mngr stays null until the SimpleSequence is built below, and updateControlsEnabling
		// checks for that.
		mngr = null;		
		confirmPicker = null;
		if (savedInstanceState == null) {
			savedTreeState = null;
			confirmCommand = -1;
		} else {
			savedTreeState = savedInstanceState.getBundle("Tree state");
			confirmCommand = savedInstanceState.getInt("Conf command");
			confirmMsg = savedInstanceState.getString("Conf msg");
			confirmUid = savedInstanceState.getInt("Conf uid");
		}
		mngr = new SimpleSequence(activityFrame, R.id.linear_sequence, savedTreeState);
	}

	@Override
	public void onStart() {
		// A saved tree state means the list is restored with its previous display state rather
		// than filled fresh.
		if (savedTreeState != null)
			mngr.restoreList(controls);
		else
			mngr.fillNewList(controls);
		updateControlsEnabling(true);
		// Shows a confirmation that was pending when the activity was stopped or recreated.
		if (confirmCommand >= 0) 
			showConfirm(confirmCommand, confirmMsg, confirmUid);
		super.onStart();
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
	    super.onSaveInstanceState(bundle);
		bundle.putBundle("Tree state", mngr.getTreeListState());
	    bundle.putInt("Conf command", confirmCommand);
	    bundle.putString("Conf msg", confirmMsg);
	    bundle.putInt("Conf uid", confirmUid);
	}

	protected void replaceList() {
		mngr.replaceList(controls);
	}
	protected void replaceExtended() {
		mngr.replaceExtended(controls);
	}
	@Override
	public void onBackPressed()	{
		// Back first closes a pending confirmation, and only finishes the activity when none is
		// shown.
		if (hasConfirmOverlay())
			clearConfirm();
		else 
			finish();
	}
	
	@Override
	protected boolean hasConfirmOverlay() {
		return confirmCommand >= 0;
	}
	protected void showConfirm(int commandCode, String msg, int uid) {
		// These fields are saved by onSaveInstanceState, so the overlay can be rebuilt later.
		confirmCommand = commandCode;
		confirmMsg = msg;
		confirmUid = uid;
		Debug.trace("SequenceRoot showConfirm commandCode " + commandCode + " uid " + uid + " msg " + msg);
		if (confirmPicker != null) confirmPicker.clear(); // onStart after a plain stop shows it again
		confirmPicker = new ConfirmPicker(this, activityFrame, commandCode, msg, uid);
		updateControlsEnabling(false);
	}

	@Override
	public void onConfirmOk(int commandCode, int uid) {
		clearConfirm();
	}
	public void clearConfirm() {
		// Setting -1 makes hasConfirmOverlay false before the controls are re-enabled.
		confirmCommand = -1;
		updateControlsEnabling(true);
		if (confirmPicker != null) {
			confirmPicker.clear();
			confirmPicker = null;
		}
	}

	@Override
	protected void updateControlsEnabling(boolean enabled) {
		if (mngr != null)
			mngr.enableList(controls, enabled);
		// Both buttons also depend on the subclass rules, so they stay disabled while a
		// confirmation is shown.
		btnModify.setEnabled(enabled && canSave());
		btnPlus.setEnabled(enabled && canAdd());
		super.updateControlsEnabling(enabled);
	}	

	protected void setErrorText(int errorCode) {
		// A positive code is used as a string resource id, and any other value clears the title
		// text.
		if (errorCode > 0)
			tvTitle2.setText(errorCode);
		else
			tvTitle2.setText(null);
	}

	protected abstract int getLayoutId();
	protected abstract void save();
	protected abstract boolean canSave();
	protected abstract void add();
	protected abstract boolean canAdd();

}
