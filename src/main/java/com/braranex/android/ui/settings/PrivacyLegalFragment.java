/*
 * Shows the privacy and legal settings page, where two link buttons each open a confirmation
 * dialog. Confirming launches an ACTION_VIEW intent for the matching policy page, to be handled by
 * another app. The dialog title string is passed on to openPrivacyPolicy or openUserAgreement,
 * which set the intent's address only when that title equals the expected resource string. Views
 * are looked up and handlers attached only when ServiceManager is ready. showLinkButtons puts the
 * page in its button view at creation and again on the back button. View-shown analytics are sent
 * on resume and view-closed analytics on stop.
 */
package com.braranex.android.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.util.WebViewSetup;

public class PrivacyLegalFragment extends Fragment {
    /**
     * These view fields stay null unless onCreateView ran while the service was ready, and
     * showLinkButtons and the click handlers depend on them.
     */
    private Button privacyPolicyButton;
    private Button legalButton;
    private Button legalBackButton;
    private RelativeLayout termsAndConditionHeader;
    private WebView legalWebView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_privacy_legal_fragment, null);
        
        if(ServiceManager.isReady()){
            privacyPolicyButton = (Button)v.findViewById(R.id.privacyPolicyButton);
            legalButton = (Button)v.findViewById(R.id.legalButton);
            termsAndConditionHeader = (RelativeLayout)v.findViewById(R.id.termsAndConditionHeader);
            legalBackButton = (Button)v.findViewById(R.id.legalBackButton);
            legalWebView = (WebView)v.findViewById(R.id.legalWebView);
            WebViewSetup.configure(legalWebView);
            
            // The page starts in the button state, with the header and web view hidden and both
            // link buttons visible.
            showLinkButtons();
                
            privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    showPrivacyPolicyDialog(getString(R.string.privacyPolicy));
                }
            });
            
            legalButton.setOnClickListener(new View.OnClickListener() {
                            
                @Override
                public void onClick(View v) {
                    showUserAgreementDialog(getString(R.string.userAgreement));
                }
            });
            
            // Back returns to the button state through the same reset used at creation.
            legalBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLinkButtons();
                }
            });
        }
        
        return v;
    }
    
    public void onResume(){
        super.onResume();
        
        if(ServiceManager.isReady()){
            Analytics.holder.get().getSettingsReporter().sendViewShown(
                    AnalyticsEnums.ViewName.privacyLegal,
                    AnalyticsEnums.PresentationType.page,
                    AnalyticsEnums.DisplayType.plain);
        }
    }
    
    @Override
    public void onStop(){
        // Unlike onResume, this sends the close event without checking whether ServiceManager is
        // ready.
        Analytics.holder.get().getSettingsReporter().sendViewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
        super.onStop();
    }
    
    private void showLinkButtons(){
        termsAndConditionHeader.setVisibility(View.GONE);
        legalWebView.setVisibility(View.GONE);
        privacyPolicyButton.setVisibility(View.VISIBLE);
        legalButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * The title is captured so that onPositive can hand it to openPrivacyPolicy, which matches it
     * against the privacyPolicy string.
     */
    private void showPrivacyPolicyDialog(final String title){
        new ConfirmAlertDialog(getActivity()){
            
            @Override
            public void onPositive(){
                openPrivacyPolicy(title);
            }
            
        }.setTitle(title)
         .setMessage(R.string.privacyLegalMessage)
         .show();
    }
    
    private void showUserAgreementDialog(final String title){
        new ConfirmAlertDialog(getActivity()){
            
            @Override
            public void onPositive(){
                openUserAgreement(title);
            }
            
        }.setTitle(title)
         .setMessage(R.string.privacyLegalMessage)
         .show();
    }

    /**
     * When titleStr does not match the privacyPolicy string, ignoring case, the intent is started
     * with no data set.
     */
    public void openPrivacyPolicy(String titleStr)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(titleStr.equalsIgnoreCase(this.getString(R.string.privacyPolicy))) {
        	intent.setData(Uri.parse("http://cable-provider.example/policies/policies/online-services-privacy-policy.html"));
        }
        startActivity(intent);
    }
    
    /**
     * Uses the same matching as openPrivacyPolicy, but against the userAgreement string.
     */
    public void openUserAgreement(String titleStr)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(titleStr.equalsIgnoreCase(this.getString(R.string.userAgreement))){
        	intent.setData(Uri.parse("http://cable-provider.example/policies/policies/online-services-user-agreement.html"));
        }
        startActivity(intent);
    }
}
