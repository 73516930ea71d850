/*
 * Gson-mapped reply to a feedback post. Success is a string that defaults to "false", and the
 * message defaults to empty, until the parsed reply fills them in.
 */
package com.braranex.android.service.feedback;

import com.braranex.android.util.GsonMappedWithToString;

public class FeedbackResponse extends GsonMappedWithToString {

    private String success;
    private String message;

    public FeedbackResponse() {
        this.success = "false";
        this.message = "";
    }

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
