/*
 * Builds a read-only page of diagnostic text: device build fields, the app version name and code,
 * the signed-in user name, and the network type, Wi-Fi SSID and status. onCreateView inflates the
 * layout and, once the service layer reports ready, fills four text views with one helper each.
 * The helpers read the platform Build constants, the package manager, and the login and
 * network-status services.
 */
package com.braranex.android.ui.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.service.networkstatus.NetworkStatusService;

public class AboutFragment
        extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        view = inflater.inflate(R.layout.settings_about_fragment, null);

        // The fields are filled only when services are ready, because three of the helpers read
        // service singletons. Otherwise the bare layout is returned with its default text.
        if (!ServiceManager.isReady()) {
            return view;
        }

        TextView deviceInfoTextView = (TextView) view.findViewById(R.id.deviceInfoTextView);
        deviceInfoTextView.setText(getDeviceInfo());

        TextView appVersionTextView = (TextView) view.findViewById(R.id.appVersionTextView);
        appVersionTextView.setText(getAppVersion());

        TextView usernameTextView = (TextView) view.findViewById(R.id.usernameTextView);
        usernameTextView.setText(getUsername());

        TextView networkTextView = (TextView) view.findViewById(R.id.networkTextView);
        networkTextView.setText(getNetworkInfo());

        return view;
    }

    /**
     * Each field goes on its own labelled line, and the first line joins the API level and the
     * release, for example "OS VERSION: API 19 - Android 4.4".
     */
    private String getDeviceInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("OS VERSION: API ").append(Build.VERSION.SDK_INT)
                .append(" - Android ").append(Build.VERSION.RELEASE);
        stringBuffer.append("\nMANUFACTURER: ").append(Build.MANUFACTURER);
        stringBuffer.append("\nBRAND: ").append(Build.BRAND);
        stringBuffer.append("\nMODEL: ").append(Build.MODEL);
        stringBuffer.append("\nDEVICE: ").append(Build.DEVICE);

        return stringBuffer.toString();
    }

    /**
     * Combines the package version name with the version code from getBuildNumber. For example,
     * name 3.1 and code 42 give a label ending in " 3.1", followed by the line "Build Number: 42".
     * If this package cannot be found, the whole result is "Not Found".
     */
    private String getAppVersion() {
        StringBuffer stringBuffer = new StringBuffer();
        String version;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
            stringBuffer.append("Example Player ").append(version);
            stringBuffer.append("\nBuild Number: ").append(String.valueOf(getBuildNumber()));
            version = stringBuffer.toString();

        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
            version = "Not Found";
        }

        return version;
    }

    /**
     * Repeats the package lookup on its own and yields 0 when the package is not found.
     */
    private int getBuildNumber() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    private String getUsername() {
        return BhtvLoginService.SINGLETON.get().getUsername();
    }

    /**
     * The SSID line is added only when the active network type name equals WIFI, ignoring case.
     * The status is always appended as the last line.
     */
    private String getNetworkInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Network Type: ").append(NetworkStatusService.instance.get().getActiveNetworkTypeName());
        if (NetworkStatusService.instance.get().getActiveNetworkTypeName().equalsIgnoreCase("WIFI")) {
            stringBuffer.append("\nSSID: ").append(NetworkStatusService.instance.get().getWifiSsid());
        }
        stringBuffer.append("\n").append(NetworkStatusService.instance.get().getStatus());

        return stringBuffer.toString();
    }
}
