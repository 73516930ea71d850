package com.braranex.android.service.analytics;

import com.braranex.android.util.GsonMappedWithToString;

/**
 * The event gateway's answer to a batch; nothing in it is read.
 */
public class EventGatewayResponse extends GsonMappedWithToString {
}
