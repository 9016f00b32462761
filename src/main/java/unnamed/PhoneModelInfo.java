/*
 * A plain holder with a setter per field and no getters or checks: each setter stores the value as
 * given, nulls included. Fields never set stay null, and uploadFlag stays false.
 */
package unnamed;

/**
 * The phone and terminal record DeviceInfoHelper fills for the audio reader.
 */
public class PhoneModelInfo {
    /**
     * Every text field starts null, so anything reading this record has to allow for unset values.
     */
    private String appId;
    private String brand;
    private String cardType;
    /**
     * Kept as text; no date format is enforced here.
     */
    private String date;
    private String deviceToken;
    private String extraInfo;
    private String jniVersion;
    private String merchantId;
    private String model;
    private String serialNumber;
    private String terminalId;
    /**
     * The only non-text field; it is false until setUploadFlag is called.
     */
    private boolean uploadFlag;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setJniVersion(String jniVersion) {
        this.jniVersion = jniVersion;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }
}
