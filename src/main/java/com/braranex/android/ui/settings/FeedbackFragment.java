/*
 * Runs a feedback form. onCreateView binds the rating bars, radio groups and spinners and
 * pre-checks the radio for the current device type. submitFeedback copies every answer into a
 * FeedbackRequest, shows progress on the host activity and starts a FeedbackCallTask with this
 * fragment as its callback. onResult hides that progress and, when the host is ContentsActivity
 * rather than SettingsActivity, closes it whether sending worked or failed. A support button asks
 * for confirmation before opening a support page in a browser.
 */
package com.braranex.android.ui.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums.CloseReason;
import com.braranex.android.service.analytics.AnalyticsEnums.DisplayType;
import com.braranex.android.service.analytics.AnalyticsEnums.PresentationType;
import com.braranex.android.service.analytics.AnalyticsEnums.ViewName;
import com.braranex.android.service.feedback.FeedbackCallTask;
import com.braranex.android.service.feedback.FeedbackCallTask.FeedbackCallback;
import com.braranex.android.service.feedback.FeedbackRequest;
import com.braranex.android.service.feedback.FeedbackResponse;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.util.AppLog;

public class FeedbackFragment extends Fragment implements FeedbackCallback {
    /**
     * Log tag used by AppLog in onResult.
     */
    private static final String TAG = FeedbackFragment.class.getSimpleName();

    /**
     * Star ratings for each feature; submitFeedback rounds each one to a whole number.
     */
    private RatingBar liveTvRating;
    private RatingBar vodRating;
    private RatingBar guideRating;
    private RatingBar dvrRating;
    private RatingBar channelBlockRating;
    private RatingBar favoritesRating;
    private RatingBar deviceRating;

    /**
     * Yes/no answers, each sent as 1 or 0.
     */
    private RadioGroup recommendRadio;
    private Spinner ageSpinner;
    private RadioGroup iPhoneRadio;
    private RadioGroup iPadRadio;
    private RadioGroup androidPhoneRadio;
    private RadioGroup androidTabletRadio;
    private RadioGroup kindleRadio;

    /**
     * Use-location answers, sent as the selected position index rather than the item text.
     */
    private Spinner liveTvSpinner;
    private Spinner vodSpinner;
    private Spinner guideSpinner;
    private Spinner dvrSpinner;
    private Spinner channelBlockSpinner;
    private Spinner favoritesSpinner;
    private Spinner deviceSpinner;

    private Button submitButton;
    private Button contactSupportButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_feedbak_fragment, null);

        // If services are not ready, every widget stays null and the submit button is never wired,
        // so submitFeedback can only run on a fully bound form.
        if (ServiceManager.isReady()) {
            liveTvRating = (RatingBar)v.findViewById(R.id.rtbLiveTv);
            vodRating = (RatingBar)v.findViewById(R.id.rtbVOD);
            guideRating = (RatingBar)v.findViewById(R.id.rtbGuide);
            dvrRating = (RatingBar)v.findViewById(R.id.rtbDVRManager);
            channelBlockRating = (RatingBar)v.findViewById(R.id.rtbChannelBlocking);
            favoritesRating = (RatingBar)v.findViewById(R.id.rtbFavorites);
            deviceRating = (RatingBar)v.findViewById(R.id.rtbDeviceManagement);

            recommendRadio = (RadioGroup)v.findViewById(R.id.radioRecommend);
            iPhoneRadio = (RadioGroup)v.findViewById(R.id.radioiPhone);
            iPadRadio = (RadioGroup)v.findViewById(R.id.radioiPad);
            androidPhoneRadio = (RadioGroup)v.findViewById(R.id.radioAndroidPhone);
            androidTabletRadio = (RadioGroup)v.findViewById(R.id.radioAndroidTablet);
            kindleRadio = (RadioGroup)v.findViewById(R.id.radioAmazonKindle);

            // Needs the device radio groups found just above, so it must stay after them.
            checkDeviceRadio();

            ageSpinner = (Spinner)v.findViewById(R.id.spinnerAge);
            liveTvSpinner = (Spinner)v.findViewById(R.id.spinnerLiveTV);
            vodSpinner = (Spinner)v.findViewById(R.id.spinnerVOD);
            guideSpinner = (Spinner)v.findViewById(R.id.spinnerGuide);
            dvrSpinner = (Spinner)v.findViewById(R.id.spinnerDVRManager);
            channelBlockSpinner = (Spinner)v.findViewById(R.id.spinnerChannelBlocking);
            favoritesSpinner = (Spinner)v.findViewById(R.id.spinnerFavorites);
            deviceSpinner = (Spinner)v.findViewById(R.id.spinnerDeviceManagement);

            submitButton = (Button)v.findViewById(R.id.submitFeedbackButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitFeedback(v);
                }
            });

            contactSupportButton = (Button)v.findViewById(R.id.contactCustomerSupportButton);
            contactSupportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSupportDialog(getString(R.string.contactCustomerSupport));
                }
            });
        }

        return v;
    }

    /**
     * Pre-checks one "yes" answer based on the device. An Amazon manufacturer is checked first, so
     * an Amazon tablet counts as Kindle; next comes a tablet per DeviceUtils, and otherwise a
     * phone.
     */
    private void checkDeviceRadio(){
        if (android.os.Build.MANUFACTURER.equals("Amazon")) {
            // Kindle
            kindleRadio.check(R.id.radioAmazonKindleYes);
        } else if (DeviceUtils.isTablet(getActivity())) {
            // Tablet
            androidTabletRadio.check(R.id.radioAndroidTabletYes);
        } else if (!DeviceUtils.isTablet(getActivity()) && !android.os.Build.MANUFACTURER.equals("Amazon")) {
            // Phone
            androidPhoneRadio.check(R.id.radioAndroidPhoneYes);
        }
    }

    /**
     * Uses the same order of checks as checkDeviceRadio, so the label sent with the request agrees
     * with the radio that was pre-checked.
     */
    private String getDeviceType(){
        String deviceType = "";

        if (android.os.Build.MANUFACTURER.equals("Amazon")) {
            // Kindle
            deviceType = "Amazon Kindle";
        }
        else if (DeviceUtils.isTablet(getActivity())) {
            // tablet
            deviceType = "Android Tablet";
        }
        else if (!DeviceUtils.isTablet(getActivity()) && !android.os.Build.MANUFACTURER.equals("Amazon")) {
            // phone
            deviceType = "Android Phone";
        }

        return deviceType;
    }

    /**
     * Reads versionName from the package manager. When the package lookup fails it returns "Not
     * Found", which then appears in the user agent.
     */
    private String getAppVersion(){
        try {
            String packageName = getActivity().getPackageName();
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Not Found";
        }
    }

    @Override
    public void onResume() {
        if (ServiceManager.isReady()) {
            Analytics.holder.get().getSettingsReporter().sendViewShown(ViewName.feedback, PresentationType.page, DisplayType.plain);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        Analytics.holder.get().getSettingsReporter().sendViewClosed(CloseReason.userViewInteraction);
        super.onStop();
    }

    protected void submitFeedback(View v){

        FeedbackRequest fbreq = new FeedbackRequest();

        // Math.round on a float rating returns an int; for example, 3.5 stars becomes 4 and 2.4
        // becomes 2.
        fbreq.setLiveTV(Math.round(liveTvRating.getRating()));
        fbreq.setVideoOnDemand(Math.round(vodRating.getRating()));
        fbreq.setGuide(Math.round(guideRating.getRating()));
        fbreq.setDvr(Math.round(dvrRating.getRating()));
        fbreq.setChannelBlock(Math.round(channelBlockRating.getRating()));
        fbreq.setDeviceManagement(Math.round(deviceRating.getRating()));
        fbreq.setFavorites(Math.round(favoritesRating.getRating()));

        // Any answer other than Yes, including no choice at all, is sent as 0.
        fbreq.setRecomend(recommendRadio.getCheckedRadioButtonId() == R.id.radioRecYes ? 1 : 0);
        // Sends the text of the selected age entry, not its position.
        fbreq.setAge(ageSpinner.getSelectedItem().toString());

        fbreq.setTriediPhone(iPhoneRadio.getCheckedRadioButtonId() == R.id.radioiPhoneYes ? 1 : 0);
        fbreq.setTriediPad(iPadRadio.getCheckedRadioButtonId() == R.id.radioiPadYes ? 1 : 0);
        fbreq.setTriedAndroidPhone(androidPhoneRadio.getCheckedRadioButtonId() == R.id.radioAndroidPhoneYes ? 1 : 0);
        fbreq.setTriedAndroidTablet(androidTabletRadio.getCheckedRadioButtonId() == R.id.radioAndroidTabletYes ? 1 : 0);
        fbreq.setTriedAmazonKindle(kindleRadio.getCheckedRadioButtonId() == R.id.radioAmazonKindleYes ? 1 : 0);

        // Positions count from 0, starting at the first spinner entry.
        fbreq.setLiveTvUseLoc(liveTvSpinner.getSelectedItemPosition());
        fbreq.setVodUseLoc(vodSpinner.getSelectedItemPosition());
        fbreq.setGuideUseLoc(guideSpinner.getSelectedItemPosition());
        fbreq.setDvrMgrUseloc(dvrSpinner.getSelectedItemPosition());
        fbreq.setChannelBlockUseLoc(channelBlockSpinner.getSelectedItemPosition());
        fbreq.setFavoritesUseLoc(favoritesSpinner.getSelectedItemPosition());
        fbreq.setDevMgmtUseLoc(deviceSpinner.getSelectedItemPosition());

        fbreq.setUserId();
        fbreq.setVersion("3.0");

        fbreq.setDevice(getDeviceType());

        fbreq.setUserAgent(getUserAgent());

        // The host is one of two activities. Which one it is decides the cast used to show
        // progress, and onResult makes the same check to hide it.
        if (DeviceUtils.isSettingsActivity(getActivity())) {
            ((SettingsActivity)getActivity()).showProgress("Submitting...");
        }
        else {
            ((ContentsActivity)getActivity()).showProgress("Submitting...");
        }

        // The task object is not stored; its result comes back through onResult on this fragment.
        new FeedbackCallTask(this, fbreq);
    }

    /**
     * Builds one line of the form "<app>/<version> Android| VERSION.RELEASE {…}| BOARD {…}",
     * followed in the same way by brand, device, fingerprint, host and build id.
     */
    private String getUserAgent() {
        StringBuffer sb = new StringBuffer();
        sb.append("BHTV/" + getAppVersion() + " Android");
        sb.append("| VERSION.RELEASE {" + Build.VERSION.RELEASE + "}");
        sb.append("| BOARD {" + Build.BOARD + "}");
        sb.append("| BRAND {" + Build.BRAND + "}");
        sb.append("| DEVICE {" + Build.DEVICE + "}");
        sb.append("| FINGERPRINT {" + Build.FINGERPRINT + "}");
        sb.append("| HOST {" + Build.HOST + "}");
        sb.append("| ID {" + Build.ID + "}");
        return sb.toString();
    }

    @Override
    public void onResult(FeedbackResponse result, Throwable error, boolean pending) {
        // A null error means success, and result is read only on this branch.
        if (null == error) {
            AppLog.debug(TAG, "Success: " + result.getSuccess());
            Toast.makeText(getActivity(), "Feedback submitted. Thanks!", Toast.LENGTH_LONG).show();

            // When hosted in ContentsActivity, the screen closes after progress is hidden; in
            // SettingsActivity it stays open.
            if (!DeviceUtils.isSettingsActivity(getActivity())) {
                ((ContentsActivity)getActivity()).hideProgress();
                finishContents();
            }
            else {
                ((SettingsActivity)getActivity()).hideProgress();
            }
        }
        else {
            AppLog.error(TAG, error);
            Toast.makeText(getActivity(), "Unsuccessful, please try again later.", Toast.LENGTH_LONG).show();

            // Failure is handled the same way as success, apart from the error log and the toast
            // text.
            if (!DeviceUtils.isSettingsActivity(getActivity())) {
                ((ContentsActivity)getActivity()).hideProgress();
                finishContents();
            }
            else {
                ((SettingsActivity)getActivity()).hideProgress();
            }
        }
    }

    private void finishContents() {
        ((ContentsActivity)getActivity()).finish();
    }

    /**
     * The dialog title is passed on to openSupportUrl, which picks the page by comparing it with
     * the contact string.
     */
    private void showSupportDialog(final String title) {
        new ConfirmAlertDialog(getActivity()) {
            @Override
            public void onPositive() {
                openSupportUrl(title);
            }
        }
        .setTitle(title)
        .setMessage(R.string.privacyLegalMessage)
        .show();
    }

    public void openSupportUrl(String title) {
        String url = null;
        Intent i = new Intent(Intent.ACTION_VIEW);

        // A case-insensitive match against the same string resource that was used to open the
        // dialog.
        if (title.equalsIgnoreCase(getString(R.string.contactCustomerSupport))) {
            url = "http://www.cableco.example/corporate/support/contact ";
            i.setData(Uri.parse(url));
        }

        startActivity(i);
    }
}
