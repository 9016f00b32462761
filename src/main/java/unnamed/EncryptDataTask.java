/*
 * Runnable that passes one encrypted-data string to the QPOSService listener when run; the
 * listener is read at run time and nothing happens if it is null.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;

public class EncryptDataTask implements Runnable {
    public final QPOSService service;
    public final String encryptedData;

    public EncryptDataTask(QPOSService service, String encryptedData) {
        this.service = service;
        this.encryptedData = encryptedData;
    }

    @Override
    public void run() {
        QPOSService.QPOSServiceListener callback = service.qposServiceListener;
        if (callback != null) {
            callback.onEncryptData(encryptedData);
        }
    }
}
