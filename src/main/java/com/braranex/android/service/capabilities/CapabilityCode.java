/*
 * Numeric result codes, each with the text shown to users for it. Capability uses forCode to turn
 * its stored int into a constant and getUserMsg to build its message.
 */
package com.braranex.android.service.capabilities;

public enum CapabilityCode {
    Success(0, "Success"),
    SystemFailure(100, "We apologize, but we are unable to fulfill your request at this time. Please try again later."),
    /**
     * Codes 101, 103 and 107 share the same user text, so the message alone does not tell them
     * apart.
     */
    SmartTvDisabled(101,
            "The account holder has either blocked access to this feature or does not subscribe to an eligible video package."),
    RdvrDisable(102, "It appears the DVR service has been disabled.  Please call customer care to activate."),
    StbNone(103,
            "The account holder has either blocked access to this feature or does not subscribe to an eligible video package."),
    RdvrNone(104, "No settops are associated with this account. Contact customer care for assistance."),
    CommercialDenied(105, "ExampleTV is not available for Commercial Customers"),
    RemoteMasUnsupported(106, "Division does not support Remote MAS Operations"),
    PackageLevelUnauthoized(107,
            "The account holder has either blocked access to this feature or does not subscribe to an eligible video package."),
    SoaOffline(108, "The Internet connection appears to be offline. Please connect to the Internet."),
    RequestTimeout(109, "We are unable to present the selected channel at this time. Please try a different channel or try again later."),
    StbUnreachable(110, "Unable to communicate with STB"),
    RdvrUnreachable(111, "Unable to communicate with DVR"),
    /**
     * Fallback returned by forCode for any unknown number; its -1 also matches Capability's
     * default code.
     */
    InvalidCode(-1, "Unrecognized Error");

    private final int code;
    private final String userMsg;

    private CapabilityCode(int code, String userMsg) {
        this.code = code;
        this.userMsg = userMsg;
    }

    public int getCode() {
        return code;
    }

    public String getUserMsg() {
        return userMsg;
    }

    /**
     * Linear scan over the constants; e.g. 104 returns RdvrNone and 200 returns InvalidCode. Never
     * returns null.
     */
    public static CapabilityCode forCode(int code) {
        for (CapabilityCode c : values()) {
            if (c.getCode() == code) {
                return c;
            }
        }
        return InvalidCode;
    }
}
