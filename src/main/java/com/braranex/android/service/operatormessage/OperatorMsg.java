package com.braranex.android.service.operatormessage;

import com.braranex.android.util.GsonMappedWithToString;

import java.util.ArrayList;

/**
 * A message from the operator, with a list of filters that select the devices it applies to.
 *
 * Each filter has:
 * - A _name_, which must match the name of a {@link DeviceProperty} value.
 * - A _value_, which must match the value of the corresponding device property (case-insensitive, trimmed).
 *
 * Multiple filters are treated as AND.
 *
 * For the available _name_ fields, see the list of values in the enum {@link DeviceProperty}.
 */

public class OperatorMsg extends GsonMappedWithToString {
    private String id;
    private String title;
    private String message;
    private boolean enabled;
    private ArrayList<Filter> filters;

    /**
     * A list of the names of the device properties available to use in filtering
     * operator messages. See {@link OperatorMsgService} method getDeviceValueForFilter.
     */
    public enum DeviceProperty {
        OS, VERSION_SDK_INT, VERSION_RELEASE, BOARD, BOOTLOADER, BRAND,
        CPU_ABI, CPU_ABI2, DEVICE, DISPLAY, FINGERPRINT, HARDWARE,
        HOST, ID, IS_DEBUGGABLE, MANUFACTURER, MODEL, PRODUCT,
        SERIAL, TAGS, TYPE, HAS_RDVR2, MAS_DIVISION, HEADEND, LIVETV_TMS_ID, TIMEZONE_OFFSET,
        BHTV_VERSION
    }

    public static class Filter extends GsonMappedWithToString {
        private String name;
        private String value;

        /**
         * Builds a filter carrying only a property name, with a null value; used to read a device
         * value without matching anything.
         */
        public Filter(DeviceProperty deviceProperty) {
            name = deviceProperty.toString();
        }

        /**
         * Returns null, rather than throwing, when the JSON name is not a DeviceProperty constant,
         * so the caller can treat an unknown name as a non-match.
         */
        public DeviceProperty getName() {
            DeviceProperty prop = null;
            try {
                prop = DeviceProperty.valueOf(name);
            } catch (Throwable t) {
                // Bad property name in JSON filter. Don't crash, just return null.
            }

            return prop;
        }

        public String getValue() {
            return value;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isEnabled() { return enabled; }

    /**
     * Can be null if the JSON omits "filters"; callers that iterate it must allow for that.
     */
    public ArrayList<Filter> getFilters() {
        return filters;
    }
}
