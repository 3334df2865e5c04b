/*
 * Caches activity themes in SharedPreferences as a fastjson array string, and rebuilds a
 * SparseArray keyed by theme id on read.
 */
package com.belsalin.community.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.model.PartyTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动主题的本地缓存(以 id 为键), 未缓存时返回 null
 */
public class PartyThemePreference {

	private static final String KEY = "party_themes";
	private SharedPreferences sp;

	public PartyThemePreference(Context context) {
		sp = context.getSharedPreferences("party_theme", Context.MODE_PRIVATE);
	}

	public SparseArray<PartyTheme> getPartTheme() {
		String json = sp.getString(KEY, null);
		if (json == null) {
			// Null rather than an empty array tells callers nothing has been cached yet, unlike
			// PhotoTagPreference.
			return null;
		}
		SparseArray<PartyTheme> array = new SparseArray<PartyTheme>();
		for (PartyTheme theme : JSON.parseArray(json, PartyTheme.class)) {
			// If the stored list has duplicate ids, the later entry wins.
			array.put(theme.getId(), theme);
		}
		return array;
	}

	public void savePartyTheme(SparseArray<PartyTheme> themes) {
		List<PartyTheme> list = new ArrayList<PartyTheme>();
		// Only values are saved; keys are rebuilt from each theme's id on read, so a theme stored
		// under a different key comes back under its id.
		for (int i = 0; i < themes.size(); i++) {
			list.add(themes.valueAt(i));
		}
		sp.edit().putString(KEY, JSON.toJSONString(list)).apply();
	}
}
