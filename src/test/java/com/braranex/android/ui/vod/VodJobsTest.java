package com.braranex.android.ui.vod;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.braranex.android.ui.vod.major.VodMajorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {

    @Test
    public void homeShowsPods() throws Exception {
        ShadowLog.stream = System.out;
        VodMajorActivity home = openVod();
        LinearLayout pods = (LinearLayout) home.findViewById(R.id.vodMajorPodsLinearLayout);
        AppHost.pump(() -> pods.getChildCount() > 0, 20000);
        for (int k = 0; k < pods.getChildCount(); k++) {
            TextView t = (TextView) pods.getChildAt(k).findViewById(R.id.vodPodCategoryText);
            TwoWayView tw = (TwoWayView) pods.getChildAt(k).findViewById(R.id.podContainerView);
            System.out.println("POD " + t.getText() + " cards=" + tw.getChildCount() + " adapter=" + (tw.getAdapter() == null ? -1 : tw.getAdapter().getCount()) + " viewAll=" + pods.getChildAt(k).findViewById(R.id.vodPodViewAll).getVisibility());
        }
    }

    /** Signs in, then taps On Demand on the home screen's navigation bar. */
    static VodMajorActivity openVod() throws Exception {
        AppHost.server();
        Activity activity = AppHost.launch();
        activity = AppHost.next(20000);
        if (activity.findViewById(R.id.loginUsername) != null) {
            AppHost.typeSignIn(activity, "demo", "demo1234");
        }
        for (int i = 0; i < 4 && activity.findViewById(R.id.navigationBarVODButton) == null; i++) {
            activity = AppHost.next(20000);
        }
        activity.findViewById(R.id.navigationBarVODButton).performClick();
        Activity vod = AppHost.next(20000);
        assertTrue(vod.toString(), vod instanceof VodMajorActivity);
        return (VodMajorActivity) vod;
    }
}
