/*
 * Answers whether a content provider is carried, entitled, unentitled or parentally restricted by
 * matching it against three provider lists that Gson fills from the entitlements response. Every
 * query ends in listHasNetworkWithProductProvider, which compares each network's product_provider
 * with the given name, ignoring case. Single-name methods test one provider. The isNetwork...
 * variants take several names and return true on the first one that matches. No method changes the
 * lists once they are deserialized.
 */
package com.braranex.android.service.entitlements;

import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class EntitlementNetworkLists extends GsonMappedWithToString implements Serializable {
    private static final String TAG = EntitlementNetworkLists.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    @SerializedName("self_uri")
    private String selfUri;
    @SerializedName("entitled_unlocked")
    private ArrayList<EntitlementNetwork> entitledUnLocked; // not parentally restricted
    @SerializedName("unentitled")
    private ArrayList<EntitlementNetwork> unEntitled;
    @SerializedName("entitled_locked")
    private ArrayList<EntitlementNetwork> entitledLocked; // entitled but parentally restricted

    /**
     * True when the provider appears in any of the three lists, whatever its entitlement; for
     * example, a provider present only in entitled_locked still counts as carried.
     */
    public boolean isVodEventCarriedByBHTV(String provider) {
        return isEntiteledUnlock(provider) || isUnEntitled(provider) || isParentalRestricted(provider);
    }

    public boolean isNetworkCarriedByBHTV(ArrayList<String> providers) {
        return isNetworkEntitledUnlock(providers) || isNetworkUnEntitled(providers) || isNetworkParentalRestricted(providers);
    }

    /**
     * A provider listed in both unentitled and entitled_unlocked is not entitled, because the
     * unentitled list wins, and a provider found only in entitled_locked is not entitled either.
     * When the unentitled list is absent from the response, membership in entitled_unlocked alone
     * decides.
     */
    public boolean isEntitled(String productProvider) {
        if (unEntitled == null) {
            return listHasNetworkWithProductProvider(entitledUnLocked, productProvider);
        } else {
            return !listHasNetworkWithProductProvider(unEntitled, productProvider) && listHasNetworkWithProductProvider(entitledUnLocked, productProvider);
        }
    }

    /**
     * Returns true as soon as one name passes the same test as isEntitled; an empty name list
     * returns false.
     */
    public boolean isNetworkEntitled(ArrayList<String> productProvidors) {
        if (unEntitled == null) {
            for (String pp : productProvidors) {
                if (listHasNetworkWithProductProvider(entitledUnLocked, pp)) {
                    return true;
                }
            }
        } else {
            // true if any provider is entitled and not unentitled
            for (String pp : productProvidors) {
                if (!listHasNetworkWithProductProvider(unEntitled, pp) && listHasNetworkWithProductProvider(entitledUnLocked, pp)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like the other list-specific checks, returns false when its list is absent from the
     * response, and stops at the first matching name.
     */
    public boolean isNetworkParentalRestricted(ArrayList<String> providers) {
        boolean b = false;
        if (entitledLocked != null) {
            for (String pp : providers) {
                if (listHasNetworkWithProductProvider(entitledLocked, pp)) {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    private boolean isNetworkEntitledUnlock(ArrayList<String> providers) {
        boolean b = false;
        if (entitledUnLocked != null) {
            for (String pp : providers) {
                if (listHasNetworkWithProductProvider(entitledUnLocked, pp)) {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    private boolean isNetworkUnEntitled(ArrayList<String> providers) {
        boolean b = false;
        if (unEntitled != null) {
            for (String pp : providers) {
                if (listHasNetworkWithProductProvider(unEntitled, pp)) {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    private boolean isEntiteledUnlock(String productProvider) {
        if (entitledUnLocked == null) {
            return false;
        } else {
            return listHasNetworkWithProductProvider(entitledUnLocked, productProvider);
        }
    }

    public boolean isUnEntitled(String productProvider) {
        if (unEntitled == null) {
            return false;
        } else {
            return listHasNetworkWithProductProvider(unEntitled, productProvider);
        }
    }

    public boolean isParentalRestricted(String productProvider) {
        if (entitledLocked == null) {
            return false;
        } else {
            return listHasNetworkWithProductProvider(entitledLocked, productProvider);
        }
    }

    /**
     * Linear scan with equalsIgnoreCase, so "ABC" matches a network whose product_provider is
     * "abc"; a null productProvider never matches.
     */
    private boolean listHasNetworkWithProductProvider(ArrayList<EntitlementNetwork> list, String productProvider) {
        for (EntitlementNetwork network : list) {
            if (network.product_provider.equalsIgnoreCase(productProvider)) {
                return true;
            }
        }
        return false;
    }

    public String getSelfUri() {
        return selfUri;
    }

    // used in GsonMapped
    @SuppressWarnings("unused")
    private static class EntitlementNetwork extends GsonMappedWithToString implements Serializable {
        String name = null;
        String product_provider = null;
        String callsign = null;
        String image_uri = null;
    }
}
