/*
 * Fetches a JSON list of operator messages from the configured URL and picks the ones to show on
 * this device. refreshMessages replaces the shared messages list, and getActiveMessages then
 * filters it through wasRecentlyShown and isMessageForThisDevice. Each filter is compared against
 * a device value read from Build fields, set-top box info, the live channel list or the app
 * version. recordShown keeps the last five shown ids in memory and in a private file that the
 * constructor reads back, so the skip survives a restart. Until refreshMessages succeeds,
 * getActiveMessages returns an empty list.
 */
package com.braranex.android.service.operatormessage;

import android.content.Context;
import android.os.Build;

import com.braranex.android.AppVersion;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.livestreaming.StreamingChannelList;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbInfo;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.stb.StbRoot;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.JsonEntity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class OperatorMsgService {
    /**
     * Starts empty and is swapped for a new list on each successful refresh; a failed refresh
     * throws before the assignment, so the previous list stays.
     */
    private OperatorMsgList messages;
    /**
     * Oldest id first: recordShown trims from index 0, so this keeps the most recently shown ids.
     */
    private final ArrayList<String> recentMessageIds;

    public final static ServiceSingleton<OperatorMsgService> instance =
            new ServiceSingleton<OperatorMsgService>(OperatorMsgService.class, ServiceSingleton.clearAllEvents);
    
    public OperatorMsgService() {
        messages = new OperatorMsgList();
        recentMessageIds = new ArrayList<String>();
        // Must come after the list is created on the line above, since loading starts by clearing
        // it.
        loadRecentMessageIds();
    }
    
    /**
     * Logs every device property value first, so each refresh records what the filters will be
     * compared against. Errors from the request propagate to the caller.
     */
    public void refreshMessages() throws IOException, IllegalAccessException, InstantiationException {
        logDeviceFilterValues();
        final String url = ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getOperatorMessageUrl(); 

        HttpRequest request = new HttpRequest(url);
        messages = request.acceptJson().expectOk().readJsonStream(OperatorMsgList.class);
    }

    /**
     * Messages must be enabled, not among the recent five, and match every filter. Any exception
     * stops the scan and returns whatever matched up to that point.
     */
    public ArrayList<OperatorMsg> getActiveMessages() {
        ArrayList<OperatorMsg> result = new ArrayList<OperatorMsg>();
        try 
        {
            for (OperatorMsg message: messages) {
                // The && chain short-circuits, so the filter check, which logs and reads device
                // state, runs only for enabled messages not shown recently.
                if (message.isEnabled() && !wasRecentlyShown(message) && isMessageForThisDevice(message)) {
                    result.add(message);
                }
            }
            
        } catch (Throwable t) {
            AppLog.logException("OperatorMsgService", "Error getting operator messages: ", t);
        }

        return result;
    }

    /**
     * Filters are ANDed: the first failing filter ends the loop. An empty or missing list matches
     * every device.
     */
    private boolean isMessageForThisDevice(OperatorMsg message) {
        String messageId = message.getId();
        AppLog.info("OperatorMsgService", "isMessageForThisDevice() id=", messageId);
        boolean result = true;
        ArrayList<OperatorMsg.Filter> filters = message.getFilters();
        if (filters == null) {
            return result;
        }

        for (OperatorMsg.Filter filter : filters) {
            if (!deviceMatchesFilter(filter)) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * A filter whose name is not a known property, or whose value is missing, never matches, so
     * one such filter rules out the whole message. Otherwise both sides are upper-cased and
     * trimmed before equals: filter value " samsung " and device value "Samsung" both become
     * "SAMSUNG" and match. A null device value also fails the filter.
     */
    private boolean deviceMatchesFilter(OperatorMsg.Filter filter) {
        boolean match = false;

        if (    filter.getName()  != null &&
                filter.getValue() != null) {
            String deviceValue = getDeviceValueForFilter(filter);

            if (deviceValue != null) {
                final String matchValue = deviceValue.toUpperCase().trim();
                final String filterValue = filter.getValue().toUpperCase().trim();

                match = matchValue.equals(filterValue);

                AppLog.info("OperatorMsgService", "deviceMatchesFilter()",
                        "filterName=", filter.getName(),
                        ", filterValue=", filterValue,
                        ", deviceValue=", matchValue,
                        ", result=", match, true);
            }
        }

        return match;
    }

    /**
     * Each probe filter has a null value, so LIVETV_TMS_ID always logs null here.
     */
    public void logDeviceFilterValues() {
        // Loop over all enum values
        for (OperatorMsg.DeviceProperty deviceProperty: OperatorMsg.DeviceProperty.values()) {
            AppLog.info("OperatorMsgService", "logDeviceFilterValues() ", deviceProperty, "=", getDeviceValueForFilter(new OperatorMsg.Filter(deviceProperty)));
        }
    }

    /**
     * Returns null for an unset property. This switch is on the enum, so a filter whose name is
     * null would throw here; deviceMatchesFilter checks for that first.
     */
    private String getDeviceValueForFilter(OperatorMsg.Filter filter) {
        String value = null;
        // Every enum constant has its own case, so the default is reached only if a constant is
        // added to the enum without a matching case; it returns null and such filters never match.
        switch (filter.getName()) {
            case OS:
                value = "ANDROID";
                break;
            case VERSION_SDK_INT:
                // Decimal form, e.g. API level 19 becomes "19", so the filter value must be the
                // bare number.
                value = "" + android.os.Build.VERSION.SDK_INT;
                break;
            case VERSION_RELEASE:
                value = android.os.Build.VERSION.RELEASE;
                break;
            case BOARD:
                // These cases pass the constant whose name equals the Build field to read; if
                // Build has no public field of that name, getBuildField yields null and the filter
                // fails.
                value = getBuildField(OperatorMsg.DeviceProperty.BOARD);
                break;
            case BOOTLOADER:
                value = getBuildField(OperatorMsg.DeviceProperty.BOOTLOADER);
                break;
            case BRAND:
                value = getBuildField(OperatorMsg.DeviceProperty.BRAND);
                break;
            case CPU_ABI:
                value = getBuildField(OperatorMsg.DeviceProperty.CPU_ABI);
                break;
            case CPU_ABI2:
                value = getBuildField(OperatorMsg.DeviceProperty.CPU_ABI2);
                break;
            case DEVICE:
                value = getBuildField(OperatorMsg.DeviceProperty.DEVICE);
                break;
            case DISPLAY:
                value = getBuildField(OperatorMsg.DeviceProperty.DISPLAY);
                break;
            case FINGERPRINT:
                value = getBuildField(OperatorMsg.DeviceProperty.FINGERPRINT);
                break;
            case HARDWARE:
                value = getBuildField(OperatorMsg.DeviceProperty.HARDWARE);
                break;
            case HOST:
                value = getBuildField(OperatorMsg.DeviceProperty.HOST);
                break;
            case ID:
                value = getBuildField(OperatorMsg.DeviceProperty.ID);
                break;
            case IS_DEBUGGABLE:
                value = getBuildField(OperatorMsg.DeviceProperty.IS_DEBUGGABLE);
                break;
            case MANUFACTURER:
                value = getBuildField(OperatorMsg.DeviceProperty.MANUFACTURER);
                break;
            case MODEL:
                value = getBuildField(OperatorMsg.DeviceProperty.MODEL);
                break;
            case PRODUCT:
                value = getBuildField(OperatorMsg.DeviceProperty.PRODUCT);
                break;
            case SERIAL:
                value = getBuildField(OperatorMsg.DeviceProperty.SERIAL);
                break;
            case TAGS:
                value = getBuildField(OperatorMsg.DeviceProperty.TAGS);
                break;
            case TYPE:
                value = getBuildField(OperatorMsg.DeviceProperty.TYPE);
                break;
            case HAS_RDVR2:
                // Lower-case "true"/"false" here, but matching upper-cases both sides, so a filter
                // value "TRUE" also matches.
                value = (hasRdvr2SetTopBox() ? "true" : "false");
                break;
            case MAS_DIVISION:
                // These three give "" rather than null when set-top box info is unavailable, so a
                // filter value that trims to "" matches then.
                value = getMasDivision2();
                break;
            case HEADEND:
                value = getHeadend2();
                break;
            case TIMEZONE_OFFSET:
                value = getTimezoneOffset();
                break;
            case LIVETV_TMS_ID:
                // The filter's own value is echoed back only when a channel with that id exists,
                // so the comparison succeeds exactly when the channel is present; otherwise null
                // means no match.
                if (hasChannelWithTmsId(filter.getValue())) {
                    value = filter.getValue();
                }
                break;
            case BHTV_VERSION:
                value = AppVersion.getVersion();
                break;
            default:
                AppLog.info("OperatorMsgService", "getDeviceValueForFilterName() unrecognized filter name " + filter.getName());
        }

        return value;
    }

    public boolean hasChannelWithTmsId(final String tmsId) {
        final StreamingChannelList channelList = LiveStreamingService.instance.get().getChannelList();
        return (channelList != null && channelList.getChannelByTmsId(tmsId) != null);
    }

    /**
     * Reads the public static field of the Build class with the given name, via reflection.
     */
    public String getBuildField(OperatorMsg.DeviceProperty fieldName) {
        String retv = null;

        try {
            Field f = Build.class.getField(fieldName.toString());
            // The instance argument is ignored for static fields, hence null. A missing field, a
            // null field value (its toString would throw) or any other failure is caught and gives
            // null.
            Object retvObj = f.get(null);
            retv = retvObj.toString();
        } catch (Throwable t) {
            AppLog.info("OperatorMsgService", "getBuildField() bad fieldName=", fieldName);
            retv = null;
        }

        return retv;
    }

    private boolean wasRecentlyShown(OperatorMsg message) {
        return recentMessageIds.contains(message.getId());
    }
    
    /**
     * Add message id to recent history, and write updates to persistent file.
     */
    public void recordShown(OperatorMsg msg) {
        // No duplicate check: showing the same message twice stores its id twice, using two of the
        // five slots. Trimming drops the oldest: with A,B,C,D,E stored, recording F leaves
        // B,C,D,E,F.
        recentMessageIds.add(msg.getId());
        while (recentMessageIds.size() > 5) {
            recentMessageIds.remove(0);
        }
        // Rewrites the whole file on every call; a write failure is only logged, and the in-memory
        // list stays updated.
        saveRecentMessageIds();
    }

    /**
     * Kept in the app's private file storage, one id per line, oldest first.
     */
    private static final String RECENT_MESSAGE_ID_FILE = "RecentOperatorMessageIds.txt";
    
    private void loadRecentMessageIds() {
        recentMessageIds.clear();
        BufferedReader input = null;
        try {
            // A missing file, as on first run, raises FileNotFoundException and leaves the list
            // empty without logging; on other read errors the ids read so far are kept.
            input = new BufferedReader(new InputStreamReader(ServiceManager.getAppContext().openFileInput(RECENT_MESSAGE_ID_FILE)));
            String id = input.readLine();
            while (id != null) {
                recentMessageIds.add(id);
                id = input.readLine();
            }
            input.close();
        } catch (FileNotFoundException e) {
            // Do nothing
        } catch (Throwable t) {
            AppLog.logException("OperatorMsgService", "Error while reading file " + RECENT_MESSAGE_ID_FILE, t);
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    AppLog.error("OperatorMsgService", "Error while closing bufferedReader " + ioe);
                }
            }
        }
    }
    
    private void saveRecentMessageIds() {
        BufferedWriter output = null;
        try {
            // MODE_PRIVATE replaces any existing content, so the file mirrors the current list.
            output = new BufferedWriter(new OutputStreamWriter(ServiceManager.getAppContext().openFileOutput(RECENT_MESSAGE_ID_FILE, Context.MODE_PRIVATE)));
            for (String id: recentMessageIds) {
                output.write(id + System.getProperty("line.separator"));
            }
            output.flush();
            output.close();
        } catch (Throwable t) {
            AppLog.logException("OperatorMsgService", "Error while writing file " + RECENT_MESSAGE_ID_FILE, t);
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    AppLog.error("OperatorMsgService", "Error while closing bufferedWriter " + ioe);
                }
            }
        }
    }

    /**
     * Does it have set-top boxes?
     */
    private static boolean hasStbInfo() {
        // Before ServiceManager is ready the box data is treated as absent, which turns the
        // dependent filter values into "" or "false".
        if (!ServiceManager.isReady()) {
            return false;
        }
        final StbRoot stbRoot = StbManager.holder.get().getStbRoot();
        if (stbRoot == null) return false;
        final StbInfo stbInfo = stbRoot.getStbInfo();
        return (stbInfo != null && stbInfo.getSetTopBoxes() != null);
    }

    private static boolean hasRdvr2SetTopBox() {
        if (hasStbInfo()) {
            // hasStbInfo has just checked each link of this chain for null; returns true on the
            // first box whose RDVR version is "2".
            for (Stb stb: StbManager.holder.get().getStbRoot().getStbInfo().getSetTopBoxes()) {
                if (stb.getRdvrVersion().equals("2")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getMasDivision2() {
        return (!hasStbInfo() ? "" : StbManager.holder.get().getStbRoot().getStbInfo().getMasDivision());
    }

    private static String getHeadend2() {
        return (!hasStbInfo() ? "" : StbManager.holder.get().getStbRoot().getStbInfo().getHeadend());
    }

    private static String getTimezoneOffset() {
        // The offset is turned into text by concatenation, so a filter value must match that text
        // form after trimming and upper-casing.
        return (!hasStbInfo() ? "" : ""+StbManager.holder.get().getStbRoot().getStbInfo().getOffsetFromGMT());
    }

    /**
     * A concrete subclass fixes the element type, so readJsonStream can be handed a class instead
     * of a generic type. toString renders the list as JSON with the shared Gson from HttpRequest.
     */
    private static class OperatorMsgList extends ArrayList<OperatorMsg> implements JsonEntity {
        @Override
        public String toString() {
            return HttpRequest.getGson().toJson(this);
        }
    }
}
