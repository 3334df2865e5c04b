/*
 * Converts emoticon codes inside text into display characters, using a fixed table filled once in
 * a static block. The LinkedHashMap keeps insertion order, so codes are replaced in the order they
 * were put.
 */
package com.belsalin.community.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情: 消息里存表情代码(如 "[微笑]"), 显示时换成对应的表情字符
 */
public class SmileUtils {

	public static final Map<String, String> SMILES = new LinkedHashMap<String, String>();

	static {
		SMILES.put("[微笑]", "\uD83D\uDE42");
		SMILES.put("[大笑]", "\uD83D\uDE04");
		SMILES.put("[眨眼]", "\uD83D\uDE09");
		SMILES.put("[喜欢]", "\uD83D\uDE0D");
		SMILES.put("[难过]", "\uD83D\uDE1E");
		SMILES.put("[大哭]", "\uD83D\uDE2D");
		SMILES.put("[生气]", "\uD83D\uDE20");
		SMILES.put("[惊讶]", "\uD83D\uDE2E");
		SMILES.put("[赞]", "\uD83D\uDC4D");
		SMILES.put("[握手]", "\uD83E\uDD1D");
		SMILES.put("[爱心]", "\u2764\uFE0F");
		SMILES.put("[玫瑰]", "\uD83C\uDF39");
	}

	public static Spannable getSmiledText(Context context, String text) {
		// A null text gives an empty Spannable rather than an exception.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		for (Map.Entry<String, String> smile : SMILES.entrySet()) {
			int index;
			// Loops until no occurrence is left, so every copy of a code is replaced; for example,
			// two "[赞]" in one message both change.
			while ((index = builder.toString().indexOf(smile.getKey())) >= 0) {
				builder.replace(index, index + smile.getKey().length(), smile.getValue());
			}
		}
		return builder;
	}
}
