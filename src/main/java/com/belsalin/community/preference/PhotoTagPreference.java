/*
 * Caches photo tags in SharedPreferences as a fastjson array string, and reads them back into a
 * SparseArray keyed by each tag's id.
 */
package com.belsalin.community.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.model.PhotoTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 随手拍标签的本地缓存(以 id 为键)
 */
public class PhotoTagPreference {

	private static final String KEY = "photo_tags";
	private SharedPreferences sp;

	public PhotoTagPreference(Context context) {
		sp = context.getSharedPreferences("photo_tag", Context.MODE_PRIVATE);
	}

	/** 不会返回 null */
	public SparseArray<PhotoTag> getPhotoTag() {
		SparseArray<PhotoTag> array = new SparseArray<PhotoTag>();
		String json = sp.getString(KEY, null);
		// With nothing cached the loop is skipped, so callers cannot tell an empty cache from no
		// cache, since both give size 0.
		if (json != null) {
			for (PhotoTag tag : JSON.parseArray(json, PhotoTag.class)) {
				// If two tags share an id, the later one wins.
				array.put(tag.getId(), tag);
			}
		}
		return array;
	}

	public void savePhotoTag(SparseArray<PhotoTag> tags) {
		List<PhotoTag> list = new ArrayList<PhotoTag>();
		// Only values are written; keys are rebuilt from each tag's id on the next read.
		for (int i = 0; i < tags.size(); i++) {
			list.add(tags.valueAt(i));
		}
		sp.edit().putString(KEY, JSON.toJSONString(list)).apply();
	}
}
