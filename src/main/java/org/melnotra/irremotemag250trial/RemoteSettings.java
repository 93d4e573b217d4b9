/*
 * Holds one remote device's settings as plain strings, with getters and setters and no checks on
 * any value.
 */
package org.melnotra.irremotemag250trial;

public class RemoteSettings {
    private String type;
    private String title;
    private String ip;
    private String serialNumber;
    /**
     * Port stays text, so whoever reads it must parse it, as RemoteKeySender's constructor does
     * with its port string.
     */
    private String port;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPort() {
        return port;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIp() {
        return ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

}
