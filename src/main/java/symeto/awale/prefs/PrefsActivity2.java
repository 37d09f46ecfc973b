/*
 * Edits one of several named preference sets in an Android screen. prefsList is the working copy
 * that the controls edit and savedPrefsList is the stored copy; isModified compares the two, and
 * that result gates the spinner and the cancel, save and add buttons. setupControls builds one
 * control per index in Prefs.controlsOrder, each with uid = index + 101, and the observer
 * callbacks subtract 101 to write the new value back into prefsList. After each change,
 * updateControlsEnabling refreshes which buttons and controls are enabled. Switching sets through
 * the spinner, saving, adding, deleting, cancelling and resetting all reload the lists and rebuild
 * the controls.
 */
package symeto.awale.prefs;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;

import symeto.awale.R;
import symeto.awale.common.CountTreeBase;
import symeto.awale.common.Debug;
import symeto.awale.common.PickBoolean;
import symeto.awale.common.PickBooleanObserver;
import symeto.awale.common.PickText;
import symeto.awale.common.PickTextObserver;
import symeto.awale.common.Shared;
import symeto.awale.common.TreeBase;

public class PrefsActivity2 extends SequenceRoot implements
		CountTreeBase.CountObserver, PickTextObserver, PickBooleanObserver {
	
	private ImageButton btnCancel, btnDelPrefs, btnResetPrefs;
	private Spinner spinner1;
	private ArrayList<String> prefsList;
	private ArrayList<String> savedPrefsList;
	private ArrayList<String> prefsNames;
	private int currentPrefsIndex;
	private Prefs prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = Prefs.getPrefs();
		btnCancel = findViewById(R.id.imageButton_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancel();
			}
		});
		btnResetPrefs = findViewById(R.id.imageButton_default);
		btnResetPrefs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetPrefs();
			}
		});
		btnDelPrefs = findViewById(R.id.imageButton_del_prefs);
		btnDelPrefs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delPrefs();
			}
		});
		spinner1 = findViewById(R.id.spinner1);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				onNewIndex(pos);
			}
			public void onNothingSelected(AdapterView<?> parent) {
				Debug.trace("PrefsActivity2 onNothgingSelected ....");
			}
		});

		// After recreation the unsaved working copy comes from the bundle, so fillPrefsLists is
		// told not to overwrite it. Controls must exist before SequenceRoot.onStart hands them to
		// the sequence manager.
		if (savedInstanceState != null) {
			prefsList = savedInstanceState.getStringArrayList("Sav prefs");
		}
        fillPrefsLists(savedInstanceState != null);
        fillNamesAndSelect();
        
	}
	private void onNewIndex(int pos) {
        // A selection equal to the current index, such as the one fillNamesAndSelect sets, does
        // nothing, so it cannot throw away the loaded working copy.
        if (pos != currentPrefsIndex) {
        	currentPrefsIndex = pos;
        	prefs.selectPrefs(this, pos);
        	fillPrefsLists(false);
    		replaceList();
            updateControlsEnabling(true);
        }
		
	}
	/**
	 * savedPrefsList is always reloaded from prefs. prefsList is copied from it only when not
	 * restoring, so edits kept in the bundle survive. The controls are then rebuilt from
	 * prefsList.
	 */
	private void fillPrefsLists(boolean restoring) {
		savedPrefsList = prefs.getPrefsList();
		if (!restoring)
			prefsList =  new ArrayList<String>(savedPrefsList);
		setupControls();
	}
	/**
	 * Re-reads the set names and the current index, then rebinds the spinner, because adding,
	 * deleting or saving can change both.
	 */
	private void fillNamesAndSelect() {
		prefsNames = prefs.getPrefsNames();
		currentPrefsIndex = prefs.getPrefsIndex();
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.list_item, prefsNames);
		spinner1.setAdapter(adapter1);
		spinner1.setSelection(currentPrefsIndex);
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
	    super.onSaveInstanceState(bundle);
	    // Keeps the unsaved working copy under the key that onCreate reads back.
	    bundle.putStringArrayList("Sav prefs", prefsList);
	}
	
	/**
	 * Chooses the control by the kind of preference. A numeric value is parsed from text and
	 * bounded to the range 1..Prefs.maxNum[k]. A boolean is true only for "T". An extended-hexa
	 * value uses PickText with BaseType, and anything else uses TypeType. For example, k = 4 gives
	 * uid 105, and the callbacks map that back to index 4.
	 */
	private void setupControls() {
		TreeBase one;
		controls = new ArrayList<TreeBase>();
		for (int i=0; i<Prefs.controlsOrder.length; i++) {
			int k = Prefs.controlsOrder[i];
			String valueString = prefsList.get(k);
			int title = Prefs.optionMsgs[k];
			if (Prefs.isNumericPref(k)) {
				one = new CountTreeBase(this, title, 0, k+101);
				((CountTreeBase)one).setValueMinMax(Shared.positiveNumber(valueString), 1, Prefs.maxNum[k]);
			} else if (Prefs.isBooleanPref(k)) {
				boolean val = valueString.equals("T");
				one = new PickBoolean(this, k+101, title, val);
			} else if (Prefs.isExtHexaPref(k)) {
				one = new PickText(this, TreeBase.BaseType, k+101, title, valueString);
			} else {
				one = new PickText(this, TreeBase.TypeType, k+101, title, valueString);
			}
			controls.add(one);
		}			
	}
	
	@Override
	public void newCount(int uid, int count) {
		int k = uid-101;
		if (Prefs.isNumericPref(k)) {
			// Counts are stored as decimal text, since every entry in prefsList is a string.
			prefsList.set(k, Integer.toString(count));
			updateControlsEnabling(true);
		}
	}
	@Override
	public void newBoolean(boolean newValue, int uid) {
		int k = uid-101;
		if (Prefs.isBooleanPref(k)) {
			prefsList.set(k, newValue?"T":"F");
			updateControlsEnabling(true);
		} else
			Debug.trace("PrefsActivity newBoolean mauvais uid", uid);
	}

	@Override
	public void newText(int button, int uid, int dataType, String text, boolean isValid) {
		int k = uid-101;
		// Only extended-hexa and option-name indices accept text. Any other uid is traced, yet
		// enabling is still refreshed.
		if (Prefs.isExtHexaPref(k)) {
			prefsList.set(k, text);
		} else if (Prefs.isOptionsName(k)) {
			prefsList.set(k, text);
		} else 
			Debug.trace("PrefsActivity newText inattendu uid " +uid+ " text " +text);
		updateControlsEnabling(true);
	}

	private boolean checkValidity() {
		boolean goodValues=true;
		// Once one control is invalid, goodValues stays false for the rest of the loop.
		for (TreeBase cur : controls) {
			if (!goodValues || !cur.isValid())
				goodValues = false;
		}
		if (goodValues) {
			// au plus 99 graines au total
			goodValues = Prefs.getHolesCount(prefsList) < 100;
			if (!goodValues)
				setErrorText(R.string.too_many_seeds);
			else
				setErrorText(0);
		} else
			setErrorText(R.string.inv_char);
		return goodValues;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.prefs_panel;
	}

	@Override
	public void onButtonClick(View view, int button, int uid, int dataType) {
	}

	@Override
	protected void add() {
		Debug.trace("PrefsActivity add");
        prefs.addPrefs(this);
        setupForChanges();
	}

	@Override
	protected void save() {
        prefs.saveCurrentPrefs(this, prefsList);
        // Making the saved copy equal to the working copy makes isModified false, which unlocks
        // the spinner and disables cancel.
        savedPrefsList = new ArrayList<String>(prefsList);
        fillNamesAndSelect();
        updateControlsEnabling(true);
	}

	@Override
	protected boolean canSave() {
		return checkValidity() && isModified();
	}

	@Override
	protected boolean canAdd() {
		// Adding a new set is allowed only when there are no unsaved edits.
		return !isModified();
	}
	private void onCancel() {
		// Discards edits by copying the stored list again, then rebuilds and redisplays the
		// controls.
		prefsList = new ArrayList<String>(savedPrefsList);
		setupControls();
		replaceList();
        updateControlsEnabling(true);
	}
	protected boolean isModified() {
		return !Shared.isEqual(prefsList, savedPrefsList);
	}
	private boolean isDefault() {
		return prefs.isDefault(prefsList);
	}

	private void resetPrefs() {
		Debug.trace("Prefs clickDefaut  ");
		// prefsList is passed to resetToDefaults, and the controls are then rebuilt from it.
		prefs.resetToDefaults(prefsList);
        setupControls();
		replaceList();
        updateControlsEnabling(true);
	}

	@Override
	protected void updateControlsEnabling(boolean enabled) {
		super.updateControlsEnabling(enabled);
		boolean modified = enabled && isModified();
		// The spinner stays locked while edits are pending, so switching sets cannot lose them.
		// Delete needs at least two sets to exist, and reset is disabled when the values already
		// equal the defaults.
		spinner1.setEnabled(enabled && !modified);
		btnCancel.setEnabled(modified);
		btnDelPrefs.setEnabled(enabled && prefsNames.size() > 1);
		btnResetPrefs.setEnabled(enabled && !isDefault());
	}
	
	@Override
	public void onBackPressed() {
		// When an overlay is showing, this falls through to super, which closes the overlay.
		// Otherwise, pending edits require confirmation before the screen closes.
		if (!hasConfirmOverlay()) {
			if (isModified()) {
				// 203 : abandon des modifications
		        showConfirm(203, getString(R.string.cancel_modifs), 0);
				return;
			}
		}
		super.onBackPressed();
	}

	private void delPrefs() {
		Debug.trace("PrefgsActivirt delPrefs");
		// 202 : suppression du jeu de préférences courant
        showConfirm(202, getString(R.string.cancel_prefs), 0);
		
	}
	@Override
	public void onConfirmOk(int commandCode, int uid) {
		// After a delete, another set becomes current, so the lists, spinner and controls are all
		// reloaded. super then clears the overlay for either command.
		if (commandCode == 202) {
        	prefs.deleteCurrent(this);
        	Debug.trace("PrefsActivity2 onConfirmOk CONF_DELETE");
	        setupForChanges();
		} else if (commandCode == 203)
			finish();
		super.onConfirmOk(commandCode, uid);
	}
	/**
	 * Used after add and delete. The working copy is replaced from the stored list, discarding any
	 * edits.
	 */
	private void setupForChanges() {
		fillPrefsLists(false);
		fillNamesAndSelect();
		replaceList();
        updateControlsEnabling(true);
	}


}
