/*
 * Collects what detection learned about a device's connection and identity. Strings default to
 * empty except serialNumber, brand and sp, which stay null, and devType starts at -1. toString
 * lists every field except serialNumber.
 */
package app.device.cam;

public class SocDetectInfo {
    public int devType = -1;
    public String ipaddr = "";
    public String serialNumber;
    public String ssid = "";
    public String bssid="";
    public String password = "";
    public String fwVersion = "";
    public String uuid = "";
    public String model = "";
    public String brand;
    public String sp;

    @Override
    public String toString() {
        return "SocDetectInfo{" +
                "devType=" + devType +
                ", ipaddr='" + ipaddr + '\'' +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", password='" + password + '\'' +
                ", fwver='" + fwVersion + '\'' +
                ", uuid='" + uuid + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", sp='" + sp + '\'' +
                '}';
    }
}
