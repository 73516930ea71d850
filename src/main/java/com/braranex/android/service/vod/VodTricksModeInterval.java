/*
 * One interval from the list, with integer start and end values that default to 0 when absent.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.GsonMappedWithToString;

import java.io.Serializable;

public class VodTricksModeInterval extends GsonMappedWithToString implements Serializable {

    private static final long serialVersionUID = 1L;

    private int start;
    private int end;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

}
