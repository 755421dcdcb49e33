/*
 * One callback carries source, target, action and data strings plus a bundle; MainActivity
 * dispatches on the third.
 */
package com.selvilia.oteklibrary2;

import android.os.Bundle;

/** Hands four strings and an optional bundle from a screen to its host or to another screen. */
public interface DataPassListener {
    public void passData(String data1, String data2, String data3, String data4, Bundle extraData);
}
