/*
 * Callback that receives a wheel with its old and new values when changed.
 */
package com.renvelor.brc.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
