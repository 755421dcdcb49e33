/*
 * Extends the shared library listener with a callback that passes four strings and an extra
 * Bundle.
 */
package com.selvilia.xyword2000library;

import android.os.Bundle;

public interface DataPassListener extends com.selvilia.oteklibrary2.DataPassListener {
    public void passData(String data1, String data2, String data3, String data4,Bundle extraData);

}
