// Stand-in for the unserved Android-WVersionManager library: told the HTTP status and body of the version check;
// returning true lets the manager go on to its update dialog.
package com.winsontan520.wversionmanager;

public interface OnReceiveListener {
    boolean onReceive(int status, boolean isCheckUpdateOnly, String s);
}
