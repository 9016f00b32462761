/*
 * Declares a PSAM manager with a static getInstance, synchronized command, reset and query methods
 * that return PSAMResult, and a presence check; as written, every one of these methods returns
 * null and isPresent returns false.
 */
package android.psammanager;

import android.psam.PSAMResult;

public class PsamManager {
    public static final String TAG = "PSAMManager";

    public static PsamManager getInstance(){
        return null;
    }

    public synchronized PSAMResult sendCommand(byte[] apduCommand, int slot) {
        return null;
    }

    public synchronized PSAMResult reset(){
        return null;
    }

    public synchronized PSAMResult getSerialNumber(){
        return null;
    }

    public synchronized PSAMResult getStatus(){
        return null;
    }

    public synchronized PSAMResult getVersion(){
        return null;
    }

    public boolean isPresent(){
        return false;
    }
}
