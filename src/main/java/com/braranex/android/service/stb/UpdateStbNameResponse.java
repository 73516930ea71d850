/*
 * Maps the rename reply without reading any of its fields.
 */
package com.braranex.android.service.stb;

public class UpdateStbNameResponse extends com.braranex.android.util.GsonMappedWithToString {
}
