/*
 * Stand-in for the phone system server's "language_service": a string table for each language,
 * default and customed. updateLanguage switches to the system's language, updateLanguageCustomed
 * to the one given; getValue reads the current table. The host's part fills the tables with put
 * and registers it with ShadowServiceManager.addBinderService.
 */
package com.base.module.host;

import com.base.module.language.GuiDisplay;
import com.base.module.language.ILanguageManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageService extends ILanguageManager.Stub {
	private final Map<String, Map<Integer, String>> mTables = new HashMap<String, Map<Integer, String>>();
	private String mCurrent = table(Locale.getDefault().getLanguage(), false);

	private static String table(String language, boolean customed) {
		return (customed ? GuiDisplay.LANG_TYPE_CUSTOMED : GuiDisplay.LANG_TYPE_DEFAULT) + ":" + language;
	}

	public void put(String language, boolean customed, int id, String value) {
		String name = table(language, customed);
		if (!mTables.containsKey(name)) {
			mTables.put(name, new HashMap<Integer, String>());
		}
		mTables.get(name).put(id, value);
	}

	@Override
	public String getValue(int id) {
		Map<Integer, String> table = mTables.get(mCurrent);
		return table == null ? null : table.get(id);
	}

	@Override
	public void updateLanguage() {
		mCurrent = table(Locale.getDefault().getLanguage(), false);
	}

	@Override
	public void updateLanguageCustomed(String language, boolean customed) {
		mCurrent = table(language, customed);
	}
}
