package unnamed;

/** A UPnP device found by DlnaScanner: description url, address and AVTransport control url. */
public final class DlnaDevice {
    public String name;
    public String ip;
    public boolean renderer;
    public String controlUrl;
    public String location;
}
