/*
 * Spinner adapter over plain strings that adds nothing to AbstractSpinerAdapter except fixing its
 * element type.
 */
package com.renvelor.brc.adapter;

import android.content.Context;

/**
 * 普通Spinner适配器
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}
}
