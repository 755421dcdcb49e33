package com.selvilia.kkphonicslibrary;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Expansion file downloader service; the library reads the key, salt and alarm receiver from these
 * overrides.
 */
public class SampleDownloaderService extends DownloaderService {
    // You must use the public key belonging to your publisher account
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    // You should also modify this salt
    public byte[] getSALT() {
        return SALT;
    }

    public String getAlarmReceiverClassName() {
        return SampleAlarmReceiver.class.getName();
    }

    /**
     * The salt must be 20 bytes long, as this array is.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0 };
}
