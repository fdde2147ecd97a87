/*
 * Called with no details after the orientation or the dp width or height changes.
 */
package com.deepe.device.state;

public interface ScreenListener {

    void onChanged();
}
