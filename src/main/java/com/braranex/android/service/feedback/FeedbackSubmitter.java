/*
 * Serializes a FeedbackRequest to JSON, posts it to the feedback URL and returns the parsed
 * FeedbackResponse. The URL is read once, when the submitter is constructed. One shared instance
 * is held in a ServiceSingleton registered with preloginEvents, and FeedbackCallTask reuses it for
 * each submission.
 */
package com.braranex.android.service.feedback;

import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;

public class FeedbackSubmitter {

    private static final String logTag = FeedbackSubmitter.class.getSimpleName();

    private final String url;

    public FeedbackSubmitter() {
        url = ServiceUrls.getInstance().getFeedbackUrl();
    }


    /**
     * Serialization and HTTP errors propagate to the caller, FeedbackCallTask's background task.
     * Both debug logs run only after a response has been returned.
     */
    public FeedbackResponse submitFeedback(FeedbackRequest feedbackRequest) throws IOException, IllegalAccessException, InstantiationException{
        String jsonFeedbackRequest = HttpRequest.getGson().toJson(feedbackRequest);
        FeedbackResponse feedbackResponse = HttpRequest.postJsonWithUserAgent(url, jsonFeedbackRequest
                , feedbackRequest.getUserAgent(), FeedbackResponse.class, AnalyticsEnums.ServiceRequest.Feedback);

        AppLog.debug(logTag, "submitFeedback is being called and feedback is being sent to feedbackUrl: ", url);
        AppLog.debug(logTag, "feedback in JSON format is: ", jsonFeedbackRequest);
        return feedbackResponse;
    }

    public static final ServiceSingleton<FeedbackSubmitter> instance = new ServiceSingleton<FeedbackSubmitter>(FeedbackSubmitter.class,
            ServiceSingleton.preloginEvents);
}
