/*
 * Wraps access to the private "AwelePrefs" SharedPreferences file and packs string lists into one
 * tab-separated string and back.
 */
package symeto.awale.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

class PrefsBase {

	static SharedPreferences getSharedPreferences(Context caller) {
		return caller.getSharedPreferences("AwelePrefs", Context.MODE_PRIVATE);
	}
	
	static SharedPreferences.Editor getPreferencesEditor(Context caller) {
		return getSharedPreferences(caller).edit();
	}
	
	static String packNames(ArrayList<String> list) {
		// Every name is followed by a tab, including the last one, so ["a","b"] becomes "a\tb\t".
		String result = "";
		for (String cur : list)
			result += cur + '\t';
		return result;
	}
	
	static ArrayList<String> extractNames(String packedNames) {
		return extractChains(packedNames, '\t');
	}
	
	static ArrayList<String> extractChains(String packedNames, char separator) {
		ArrayList<String> result = new ArrayList<String>();
		int left = 0, right;
		// A trailing separator adds no empty final entry, but an inner empty field is kept. For
		// example, "a\t\tb" yields ["a","","b"], and an empty string yields an empty list.
		while (left < packedNames.length()) {
			right = packedNames.indexOf(separator, left);
			if (right < 0)
				right = packedNames.length();
			result.add(packedNames.substring(left, right));
			left = right+1;
		}
		return result;
	}

}
