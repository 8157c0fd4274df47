/*
 * Holds an app version as a number string, an integer code and a flag saying whether an update is
 * required.
 */
package app.model;

public class AppVersionInfo {

    public String number;
    public boolean isUpdateRequired;
    public int code;

    public AppVersionInfo() {
    }

    public AppVersionInfo(String number, boolean isUpdateRequired, int code) {
        this.number = number;
        this.isUpdateRequired = isUpdateRequired;
        this.code = code;
    }
}
