/*
 * Declares no fields, so a bookmark reply keeps nothing beyond its base class.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithToString;

public class VodBookmarkResponse extends GsonMappedWithToString {

}
