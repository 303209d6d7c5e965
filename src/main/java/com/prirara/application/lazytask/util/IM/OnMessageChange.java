/*
 * Callback that hands one changed String value to whoever implements it.
 */
package com.prirara.application.lazytask.util.IM;

public interface OnMessageChange {
    void onChanged(String val);
}
