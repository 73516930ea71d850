/*
 * Keeps the account's set-top boxes and the default box in one shared instance and makes the
 * box-related HTTP calls. fetchStbRoot loads the list, restores the default box from its saved MAC
 * and restores saved names; later calls reuse the cached root until a refresh is forced.
 * setDefaultStb stores the new default's MAC and broadcasts the change. Tune, rename and flick
 * each post one request for a given box, and names and the default MAC persist through
 * StringListStorage.
 */
package com.braranex.android.service.stb;

import android.content.Intent;

import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class StbManager  {
    public static final com.braranex.android.service.ServiceSingleton<StbManager> holder =
        new com.braranex.android.service.ServiceSingleton<StbManager>(StbManager.class,
            com.braranex.android.service.ServiceSingleton.logoutPreloginEvents);

    private static final String tag = StbManager.class.getSimpleName();
	/**
	 * All endpoint URLs are read once, when this manager is constructed.
	 */
	private final String stbInfoUrl = ServiceUrls.getInstance().getStbsUrl();
	private final String tuneUrl = ServiceUrls.getInstance().getStbTuneUrl();
	private final String updateNameUrl = ServiceUrls.getInstance().getStbUpdateNameUrl();
	private final String flickUrlTemplate = ServiceUrls.getInstance().getFlickToStreamUrl();
	private StbRoot stbRoot;
	private Stb defaultStb;

	public StbRoot fetchStbRoot(boolean forceRefresh) throws IOException, IllegalAccessException, InstantiationException  {
		// A cached root is returned without a request unless forceRefresh is set.
		if (stbRoot == null || forceRefresh) {
			stbRoot = new StbRoot(com.braranex.android.service.http.HttpRequest.getJsonWithBody(stbInfoUrl, StbInfo.class,
                com.braranex.android.service.analytics.AnalyticsEnums.ServiceRequest.STB));
			// stbRoot is assigned before this check, so after the throw a later unforced call
			// returns the empty root without throwing again.
			if (stbRoot.getStbInfo().getSetTopBoxes().isEmpty()) {
                defaultStb = null;
				throw new IllegalStateException("Not set-top boxes");
			} else {
				// The first box is the default unless loadDefaultStbMac finds a box with the saved
				// MAC.
				defaultStb = stbRoot.getStbInfo().getSetTopBoxes().get(0);
                loadDefaultStbMac();

				com.braranex.android.util.AppLog.info(tag, stbRoot.toString());
				
				// Loading comes before saving, so the restored names, or the MAC fallbacks, are
				// what gets written back.
				loadStbNames();
				saveStbNames();

                com.braranex.android.service.operatormessage.OperatorMsgService.instance.get().logDeviceFilterValues();
			}
		}
		return stbRoot;
	}

	public StbRoot getStbRoot() {
		return stbRoot;
	}
	public Stb getDefaultStb() {
		return defaultStb;
	}
	
	/**
	 * Needs a loaded root whenever the current default is missing or not a DVR.
	 */
	public void chooseDvrAsDefault() {
		if (defaultStb == null || !defaultStb.isDvr()) {
			// The loop does not stop at the first match, so each DVR is set in turn. The last DVR
			// in list order ends up as default, with one save and one broadcast per DVR.
			for (Stb stb : stbRoot.getStbInfo().getSetTopBoxes()) {
				if (stb.isDvr()) {
					setDefaultStb(stb);
				}
			}
		}
	}
	public void setDefaultStb(Stb stb) {
		defaultStb = stb;
        saveDefaultStbMac();

        Intent intent = new Intent();
		// Receivers registered for the "DefaultStbChanged" action learn of the switch through this
		// app-wide broadcast.
		intent.setAction("DefaultStbChanged");
		com.braranex.android.service.ServiceManager.getAppContext().sendBroadcast(intent);
	}
	
	public UpdateStbNameResponse updateStbName(final Stb stb, final String name) throws IOException, IllegalAccessException, InstantiationException  {
		// The MAC and the name are URL-encoded, so a name such as "Living Room" goes out as
		// name=Living+Room.
		String actionUrl = updateNameUrl + "?mac=" + stb.getUrlEncodedMacAddress() + "&name="
				+ (name != null ? URLEncoder.encode(name, "UTF-8") : name);
		// The local name is set before the request is posted, whatever the request's outcome.
		stb.setName(name);

        return com.braranex.android.service.http.HttpRequest.postJsonWithCookie(actionUrl,UpdateStbNameResponse.class,
            com.braranex.android.service.analytics.AnalyticsEnums.ServiceRequest.UpdateStbName);
	}
	
	public TuneStbResponse tuneToChannel(final Stb stb, final int channelNumber) throws IOException, IllegalAccessException, InstantiationException  {
		// For channel 5, the query ends in &channel=5.
		String actionUrl = tuneUrl + "?mac=" + stb.getUrlEncodedMacAddress() + "&channel=" + channelNumber;
		return com.braranex.android.service.http.HttpRequest.postJsonWithCookie(actionUrl, TuneStbResponse.class,
            com.braranex.android.service.analytics.AnalyticsEnums.ServiceRequest.TuneStbToChannel);
	}
	
	public FlickToSTBResponse flickToStream(final Stb stb, final long assetId, final long offsetInSeconds) throws IOException, IllegalAccessException, InstantiationException  {
		// Fills the {ASSETID} and {MACADDRESS} placeholders of the template, then appends the
		// offset, for example offsetInSeconds=90, as a query parameter.
		String url =  flickUrlTemplate.replace("{ASSETID}", String.valueOf(assetId)).replace("{MACADDRESS}", stb.getMacAddress());
		url = com.braranex.android.util.UrlUtils.appendQuery(url, "offsetInSeconds=" + String.valueOf(offsetInSeconds));
		return com.braranex.android.service.http.HttpRequest.postJsonWithCookie(url, FlickToSTBResponse.class, 
            com.braranex.android.service.analytics.AnalyticsEnums.ServiceRequest.FlickToStream);
	}

	public boolean saveStbNames() {
        ArrayList<String> stbNames = new ArrayList<String>();
        for (com.braranex.android.service.stb.Stb stb : stbRoot.getStbInfo().getSetTopBoxes()) {
        	// Each entry is stored as mac=name, the form that loadStbNames splits apart.
        	stbNames.add(stb.getMacAddress() + "=" + stb.getName());
        }
        
        return com.braranex.android.service.storage.StringListStorage.instance.get().saveStringList("StbNames", stbNames);
	}

    private void loadStbNames() {
        if (stbRoot != null)
        {
            ArrayList<String> stbNames = com.braranex.android.service.storage.StringListStorage.instance.get().loadStringList("StbNames");
            HashMap<String, String> stbMap = new HashMap<String, String>();
            for (String item : stbNames) {
                // An entry whose name contains '=' splits into more than two parts and is skipped,
                // so that box falls back to its MAC.
                String[] split = item.split("=");
                if (split.length == 2) {
                    stbMap.put(split[0], split[1]);
                }
            }

            for (Stb stb : stbRoot.getStbInfo().getSetTopBoxes()) {
                // Only boxes without a real name are touched, so a name from the server wins over
                // a stored one.
                if (isNameUnset(stb)) {
                    if (stbMap.containsKey(stb.getMacAddress())) {
                        stb.setName(stbMap.get(stb.getMacAddress()));
                    } else {
                        stb.setName(stb.getMacAddress());
                    }
                }
            }
        }
    }

    private boolean isNameUnset(Stb stb) {
        // A name equal to the MAC counts as unset, because the MAC is what loadStbNames uses as a
        // fallback name.
        return stb.getName() == null || stb.getName().length() == 0 || stb.getName().equals(stb.getMacAddress());
    }

    private void saveDefaultStbMac() {
        com.braranex.android.service.storage.StringListStorage.instance.get().saveString("DefaultStbMac", defaultStb.getMacAddress());
    }

    private void loadDefaultStbMac() {
        // Reads the first entry stored under DefaultStbMac; if there is none, the default chosen
        // by the caller stays.
        ArrayList<String> loadedMacAddresses = com.braranex.android.service.storage.StringListStorage.instance.get().loadStringList("DefaultStbMac");
        if (loadedMacAddresses != null && loadedMacAddresses.size() > 0) {
            String defaultMac = loadedMacAddresses.get(0);

            // Iterate the STBs currently in the STB root to find the one specified by the saved default MAC address.
            // Update the default STB for the STB Manager with that one.
            for (Stb stb : stbRoot.getStbInfo().getSetTopBoxes()) {
                // If no box matches the saved MAC, the first box stays as default.
                if (stb.getMacAddress().equals(defaultMac)) {
                    defaultStb = stb;
                }
            }
        }
    }

	public boolean hasDvr() {
		// A missing root, info or list yields false instead of an exception.
		if (stbRoot != null && stbRoot.getStbInfo() != null && stbRoot.getStbInfo().getSetTopBoxes() != null) {
			for (Stb stb : stbRoot.getStbInfo().getSetTopBoxes()) {
				if (stb.isDvr()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public int getGuideDaysAvailable2() {
		// Without a root, the guide spans seven days. With a root, the default box's own value
		// takes precedence over the account-level value.
		if (stbRoot == null) {
			return 7;
		} else {
			if (defaultStb == null) {
				return stbRoot.getStbInfo().getGuideDaysAvailable();
			} else {
				return defaultStb.getGuideDaysAvailable();
			}
		}
	}
}
