package unnamed;

/** Told, on the scanner's handler thread, of each device that answered and was described. */
public interface DeviceFoundCallback {
    void onDeviceFound(DlnaDevice device);
}
