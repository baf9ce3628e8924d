/*
 * Extends the preference wrapper with enum values kept under their constant names, and makes
 * edit() return an editor that offers putEnum.
 */
package com.weltaza.astro.preference;

import android.content.SharedPreferences;

import unnamed.AppLog;

public class PreferenceStore extends SharedPreferencesWrapper {

	public static class EditorWrapper extends SharedPreferencesWrapper.EditorWrapper {
		
		public EditorWrapper(SharedPreferences.Editor editor) {
			super(editor);
		}
		
		public EditorWrapper putEnum(String key, Enum<?> value) {
			putString(key, value.name());
			return this;
		}
		
	}
	
	public PreferenceStore(SharedPreferences prefs) {
		super(prefs);
	}
	
	@Override
	public EditorWrapper edit() {
		return getEditor();
	}
	public EditorWrapper getEditor() {
		return new EditorWrapper(super.edit());
	}

	public <E extends Enum<E>> E getEnum(String key, E defaultValue) {
		@SuppressWarnings("unchecked")
		Class<E> clazz = (Class<E>) defaultValue.getDeclaringClass();
		String value = getString(key, defaultValue.name());
		try {
			// An unknown stored name (IllegalArgumentException) or a null stored string
			// (NullPointerException) is logged, and the default is returned.
			return Enum.valueOf(clazz, value);
		} catch(IllegalArgumentException ex) {
			AppLog.error(this, ex);
		} catch(NullPointerException ex) {
			AppLog.error(this, ex);
		}
		return defaultValue;
	}
	
}
