package garteto;

/**
 * A swiper found by discovery or connected: its name, address and a free-text note.
 */
public final class DeviceInfo2 {
    public final String name;
    public final String address;
    public final String note;

    public DeviceInfo2(String name, String address, String note) {
        this.name = name;
        this.address = address;
        this.note = note;
    }
}
