/*
 * Start screen where two players are picked from spinners, a preference set is chosen and a game
 * is launched. Entry 0 of the player list is always the automaton, followed by the saved player
 * names, and the selected indexes decide the automaton seat passed to the game. Each player
 * selection saves the choice through Players and refreshes the Go button. onResume rebuilds the
 * lists and restores the last saved choice, so edits made on the players or preference screens
 * show up on return.
 */
package symeto.awale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import symeto.awale.common.Shared;
import symeto.awale.game.GameActivity;
import symeto.awale.prefs.Players;
import symeto.awale.prefs.PlayersActivity;
import symeto.awale.prefs.Prefs;
import symeto.awale.prefs.PrefsActivity2;

public class WelcomeActivity2 extends ActivityWithMenu {

	private ArrayList<String> allPlayers;

	private Button goButton;
	private TextView tvError;

	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;

	/**
	 * Positions in allPlayers; -1 means nothing selected and 0 is the automaton.
	 */
	private int player1Index;
	private int player2Index;

	private Prefs prefs;
	private int prefsIndex;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_2);

		prefs = Prefs.getPrefs();

		ImageButton imgBtnPrefs = findViewById(R.id.imageButton_prefs);
		imgBtnPrefs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent prefsIntent = new Intent(WelcomeActivity2.this,
						PrefsActivity2.class);
				startActivity(prefsIntent);
			}
		});

		ImageButton imgBtnPlayer = findViewById(R.id.imageButton_players);
		imgBtnPlayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent playersIntent = new Intent(WelcomeActivity2.this, PlayersActivity.class);
					startActivity(playersIntent);
				}
		});

		spinner1 = findViewById(R.id.spinner1);
		spinner2 = findViewById(R.id.spinner2);
		spinner3 = findViewById(R.id.spinner3);

		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				player1Index = position;
				updateState();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				player1Index = -1;
				updateState();
			}
		});
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				player2Index = position;
				updateState();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				player2Index = -1;
				updateState();
			}

		});

		spinner3.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				updatePrefsIndex(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, preference set 0 is used.
				updatePrefsIndex(0);
			}

		});

		goButton = findViewById(R.id.button1);
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				partie();
			}
		});

		tvError = findViewById(R.id.textView_error);

		View inverser = findViewById(R.id.imageButton1);
		inverser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inverser();
			}
		});
		// Only a fresh start, with no saved state, forces a new consent request.
		this.loadAdsWithConsent(savedInstanceState == null);
	}
	
	@Override
	public void onResume(){
		super.onResume();

		// Rebuilt on each resume. Index 0 must stay the automaton because getAutoNumber and
		// saveWelcomeState rely on it.
		allPlayers = new ArrayList<>();
		allPlayers.add(this.getString(R.string.automate));

		ArrayList<String> players = Players.getPlayers(this).getPlayers();
		allPlayers.addAll(players);
		
        ArrayAdapter <String> adapter1 = new ArrayAdapter<>(this,R.layout.list_item, allPlayers);
        spinner1.setAdapter(adapter1);

        ArrayAdapter <String> adapter2 = new ArrayAdapter <>(this,R.layout.list_item, allPlayers);
        spinner2.setAdapter(adapter2);

        ArrayList <String> prefsNames = prefs.getPrefsNames();

		ArrayAdapter<String> adapter3 = new ArrayAdapter <>(this,R.layout.list_item_16, prefsNames);
		spinner3.setAdapter(adapter3);

        fillSelectedNames();
		updateState();
	}

	/**
	 * Swaps the two choices, e.g. 0 and 3 become 3 and 0, which also moves the automaton to the
	 * other seat.
	 */
	private void inverser() {
		int select1 = player1Index;
		player1Index = player2Index;
		player2Index = select1;
		spinner1.setSelection(player1Index);
		spinner2.setSelection(player2Index);
		updateState();
	}
	
	/**
	 * Returns the automaton's seat: 1, 2, or 0 for none. If both seats hold it, 2 wins, but Go is
	 * then disabled since the indexes match.
	 */
	private int getAutoNumber(){
		int res = 0;
		if( player1Index == 0 ){
			res = 1;
		}
		if( player2Index == 0 ){
			res = 2;
		}
		return res;
	}

	/**
	 * Reached only from Go, which is enabled only when both indexes are valid and different.
	 */
	private void partie(){
		int autoNumber = getAutoNumber();

		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("aut_number",autoNumber);
		intent.putExtra("player_1", allPlayers.get(player1Index));
		intent.putExtra("player_2", allPlayers.get(player2Index));
		startActivity(intent);
	}

	private void updateState(){
		saveWelcomeState();
		checkGoEnabling();
	}
	
	private void fillSelectedNames() {
		// Expects three entries: the automaton seat, then the names for seats 1 and 2.
		ArrayList<String> welcomeState= Players.getWelcomeState(this);
		int autoNumber = Shared.positiveNumber(welcomeState.get(0));
		String name1 = welcomeState.get(1);
		String name2 = welcomeState.get(2);
		player1Index = allPlayers.indexOf(name1);
		player2Index = allPlayers.indexOf(name2);
		// Names are matched by text, so a removed player yields -1. Example: ["1", "", "Ann"] with
		// Ann at index 2 gives indexes 0 and 2. If Ann is gone, seat 2 falls back to index 1 when
		// a real player exists.
		if( autoNumber == 1 ){
			player1Index = 0;
			if( (player2Index < 0) && (allPlayers.size() > 1) ){
				player2Index = 1;
			}
		}else if( autoNumber == 2 ){
			player2Index = 0;
			if( (player1Index < 0) && (allPlayers.size() > 1) ){
				player1Index = 1;
			}
		}else{
			// With no automaton, seat 2 is filled with index 1 only when both names are missing.
			boolean isPlayer1Missing = (player1Index < 0);
			if( (player2Index < 0) && isPlayer1Missing && ( allPlayers.size() > 1) ){
				player2Index = 1;
			}
		}
		spinner1.setSelection(player1Index);
		spinner2.setSelection(player2Index);
		prefsIndex = prefs.getPrefsIndex();
		spinner3.setSelection(prefsIndex);
	}

	private void checkGoEnabling(){
		boolean active = (player1Index >= 0)
				&& (player2Index >= 0)
				&& (player1Index != player2Index);
		goButton.setEnabled(active);
		// The error text shows whenever Go is disabled, e.g. both spinners on the same entry.
		tvError.setVisibility(active ? View.INVISIBLE : View.VISIBLE );
	}
	
	private void saveWelcomeState(){
		ArrayList <String> welcomeState = new ArrayList<>();
		welcomeState.add(Integer.toString(getAutoNumber()));
		// The automaton and an empty choice are both stored as an empty name; the first entry
		// records the automaton seat instead.
		if( player1Index> 0) {
			welcomeState.add(allPlayers.get(player1Index));
		}else{
			welcomeState.add("");
		}
		if( player2Index> 0) {
			welcomeState.add(allPlayers.get(player2Index));
		}else{
			welcomeState.add("");
		}
		Players.saveWelcomeState(this, welcomeState);
	}

	private void updatePrefsIndex(int index){
		prefsIndex = index;
		// The chosen set is applied through prefs as soon as it is selected.
		prefs.selectPrefs(this, prefsIndex);
	}
}
