/*
 * One capability result as mapped from JSON: an authorized flag, a numeric code turned into a
 * CapabilityCode on read, and a server message, with getMsgForUser combining them.
 */
package com.braranex.android.service.capabilities;

import com.braranex.android.util.GsonMappedWithToString;

public class Capability extends GsonMappedWithToString {
    private boolean authorized = false;
    /**
     * Kept as the raw int; the default -1 matches InvalidCode when the JSON omits it.
     */
    private int code = -1;
    private String msg = null;

    public Capability() {
    }

    public Capability(boolean authorized, CapabilityCode code, String msg) {
        super();
        this.authorized = authorized;
        this.code = code.getCode();
        this.msg = msg;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public CapabilityCode getCode() {
        return CapabilityCode.forCode(code);
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgForUser() {
        CapabilityCode code = getCode();
        // For code 102 with msg "x", this gives the 102 user text followed by " (RdvrDisable, x)",
        // since the enum prints its name.
        return code.getUserMsg() + " (" + getCode() + ", " + msg + ")";
    }
}
