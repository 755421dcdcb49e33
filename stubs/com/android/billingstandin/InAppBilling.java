/*
 * Stand-in for the store's in-app billing (buying an in-app product, restoring one bought
 * before); the store's billing service cannot be had here. No store is asked: a purchase or a
 * restore answers unpaid. Only a test's own call to setPaidForTest makes a product answer paid.
 */
package com.android.billingstandin;

import java.util.HashSet;
import java.util.Set;

public final class InAppBilling {

    private static final Set<Integer> paidForTest = new HashSet<Integer>();

    private InAppBilling() {
    }

    /** For tests only: purchases and restores of the product answer paid (true) or unpaid (false). */
    public static void setPaidForTest(int product, boolean paid) {
        if (paid)
            paidForTest.add(product);
        else
            paidForTest.remove(product);
    }

    /** Buys the product; the answer tells whether it is paid. */
    public static boolean purchase(int product) {
        return paidForTest.contains(product);
    }

    /** Restores the product bought before; the answer tells whether it is paid. */
    public static boolean restore(int product) {
        return paidForTest.contains(product);
    }
}
