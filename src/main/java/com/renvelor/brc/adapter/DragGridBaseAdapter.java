/*
 * Callbacks a draggable grid adapter implements to move items and hide one.
 */
package com.renvelor.brc.adapter;

/**
 * 该接口用于处理可拖动的gridview的响应事件
 */
public interface DragGridBaseAdapter {
	void reorderItems(int oldPosition, int newPosition);

	void setHideItem(int hidePosition);
}
