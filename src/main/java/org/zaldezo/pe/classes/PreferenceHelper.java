/*
 * Keeps one static SharedPreferences handle and wraps typed reads and writes of fixed keys: the
 * session, section and final session ids, EULA acceptance, a PIN with two question and answer
 * pairs, and five anchor texts. All the accessors, including those of the nested Security and
 * Anchors classes, go through that one handle, so init must run before any of them. The nested
 * classes either read the outer field directly or call the outer string and int helpers. Every
 * write uses commit, which writes synchronously, and its boolean result is dropped.
 */
package org.zaldezo.pe.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's shared preferences; PECoachApplication hands it the application
 * context once at start.
 */
public class PreferenceHelper {

	/**
	 * Null until init runs, so a getter or setter called before that throws NullPointerException.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getStringForKey(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	/**
	 * Each setter opens its own editor and commits a single key, so setting several keys costs one
	 * synchronous write per key.
	 */
	public static void setStringForKey(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * Returns the given default when the key was never stored.
	 */
	public static int getIntForKey(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public static void setIntForKey(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	/**
	 * The session, section and final session ids all read 0 when never stored.
	 */
	public static int getLastSessionId() {
		return getIntForKey("lastSessionId", 0);
	}

	public static void setLastSessionId(int id) {
		setIntForKey("lastSessionId", id);
	}

	public static int getLastSectionId() {
		return getIntForKey("lastSectionId", 0);
	}

	public static void setLastSectionId(int id) {
		setIntForKey("lastSectionId", id);
	}

	public static int getFinalSessionId() {
		return getIntForKey("finalSessionId", 0);
	}

	public static void setFinalSessionId(int id) {
		setIntForKey("finalSessionId", id);
	}

	public static boolean getIsEulaAccepted() {
		return prefs.getBoolean("eulaAccepted", false);
	}

	public static void setIsEulaAccepted(boolean accepted) {
		prefs.edit().putBoolean("eulaAccepted", accepted).commit();
	}

	public static class Security {

		public static boolean isEnabled() {
			return prefs.getBoolean("securityEnabled", false);
		}

		public static void setEnabled(boolean enabled) {
			prefs.edit().putBoolean("securityEnabled", enabled).commit();
		}

		public static String getPin() {
			return getStringForKey("securityPin", "");
		}

		public static void setPin(String pin) {
			setStringForKey("securityPin", pin);
		}

		public static String getQuestion1() {
			return getStringForKey("securityQuestion1", "");
		}

		public static String getAnswer1() {
			return getStringForKey("securityAnswer1", "");
		}

		public static String getQuestion2() {
			return getStringForKey("securityQuestion2", "");
		}

		public static String getAnswer2() {
			return getStringForKey("securityAnswer2", "");
		}

		/**
		 * Question and answer go in two separate commits rather than one editor, so they are
		 * written one after the other.
		 */
		public static void setChallenge1(String question, String answer) {
			setStringForKey("securityQuestion1", question);
			setStringForKey("securityAnswer1", answer);
		}

		public static void setChallenge2(String question, String answer) {
			setStringForKey("securityQuestion2", question);
			setStringForKey("securityAnswer2", answer);
		}
	}

	/**
	 * Five text values stored under keys built from 0, 25, 50, 75 and 100, with a matching getter
	 * and setter for each key.
	 */
	public static class Anchors {

		public static String Get0() {
			return getStringForKey("anchor0", "");
		}

		public static String Get25() {
			return getStringForKey("anchor25", "");
		}

		public static String Get50() {
			return getStringForKey("anchor50", "");
		}

		public static String Get75() {
			return getStringForKey("anchor75", "");
		}

		public static String Get100() {
			return getStringForKey("anchor100", "");
		}

		public static void Set0(String value) {
			setStringForKey("anchor0", value);
		}

		public static void Set25(String value) {
			setStringForKey("anchor25", value);
		}

		public static void Set50(String value) {
			setStringForKey("anchor50", value);
		}

		public static void Set75(String value) {
			setStringForKey("anchor75", value);
		}

		public static void Set100(String value) {
			setStringForKey("anchor100", value);
		}
	}
}
