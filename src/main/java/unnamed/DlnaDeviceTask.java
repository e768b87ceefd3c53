/*
 * Runs one of two steps for a found DLNA device, chosen by which constructor built the task. Step
 * 0 fetches the control URL from the device's location, stores it, logs the device and posts step
 * 1 to the scanner's handler. Step 1 hands the device to the callback. Both steps check the
 * scanner's running flag, so stopping the scanner between them suppresses the callback.
 */
package unnamed;

import android.util.Log;

import java.util.Objects;

public final class DlnaDeviceTask implements Runnable {

    /**
     * 1 when built with the listener before the device, 0 when built with the device before the
     * listener.
     */
    public final int kind;
    public final DeviceFoundCallback listener;
    public final DlnaDevice device;
    public final DlnaScanner scanner;

    public DlnaDeviceTask(DlnaScanner s, DeviceFoundCallback l, DlnaDevice d) {
        this.kind = 1;
        this.scanner = s;
        this.listener = l;
        this.device = d;
    }

    public DlnaDeviceTask(DlnaScanner s, DlnaDevice d, DeviceFoundCallback l) {
        this.kind = 0;
        this.scanner = s;
        this.device = d;
        this.listener = l;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DlnaScanner s = this.scanner;
                DlnaDevice d = this.device;
                DeviceFoundCallback l = this.listener;
                if (s.running) {
                    // Any exception from the fetch ends this step silently, so that device is
                    // never posted.
                    try {
                        String controlUrl = DlnaScanner.fetchControlUrl(d.location);
                        // A null control URL leaves the device unchanged but still reports it.
                        if (controlUrl != null) {
                            DlnaScanner.applyControlUrl(d, controlUrl);
                        }
                        Log.i("DlnaScanner", "Found device: name=" + d.name + ", ip=" + d.ip + ", renderer=" + d.renderer + ", controlUrl=" + d.controlUrl + ", location=" + d.location);
                        s.handler.post(new DlnaDeviceTask(s, l, d));
                    } catch (Exception e) {
                    }
                }
                break;
            }
            default:
                DlnaScanner scanner = this.scanner;
                DeviceFoundCallback listener = this.listener;
                DlnaDevice device = this.device;
                if (scanner.running) {
                    Objects.requireNonNull(listener);
                    Log.i("PlayerActivity", "DLNA device found: " + device.name + " @ " + device.ip);
                    listener.onDeviceFound(device);
                }
                break;
        }
    }
}
