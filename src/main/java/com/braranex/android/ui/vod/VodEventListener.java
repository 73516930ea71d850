/*
 * Callback for a VOD event picked at a list position.
 */
package com.braranex.android.ui.vod;

import com.braranex.android.service.vod.VodEvent;

public interface VodEventListener {
        public void onEventSelected(VodEvent event, int position);       
}
