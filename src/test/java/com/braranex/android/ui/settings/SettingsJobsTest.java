/*
 * Runs each settings job under Robolectric the way a user would: sign in, tap Settings on the
 * navigation bar and, on a phone, open each menu item as its own ContentsActivity, picked up
 * through AppHost.next. Effects are checked in app-wide singletons (ChannelService.SERVICE,
 * StbManager.holder, CaptionPreferences.instance, Preferences.holder) and in what AppHost.server()
 * recorded. Server data lasts past a single test, so tests that change it also change it back.
 * Confirmation dialogs are answered through AppHost.answerDialog, and intents meant for other apps
 * are read from the application shadow by nextExternal.
 */
package com.braranex.android.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BHTV.AppHost;
import com.BHTV.R;
import com.braranex.android.service.Preferences;
import com.braranex.android.service.captions.CaptionPreferences;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.guide.GuideActivity;
import com.braranex.android.ui.login.LoginActivity;
import com.braranex.android.ui.utils.DeviceUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCaptioningManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings jobs and sign-out, each run from the home screen's Settings button as a person
 * would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Test
    public void signOutAsksFirstThenReturnsToSignInAndANewSignInWorks() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.signOutButton).performClick();
        // The negative button cancels sign-out, so the settings screen stays open.
        AppHost.answerDialog(DialogInterface.BUTTON_NEGATIVE, 2000);
        assertFalse("cancel keeps the user signed in", settings.isFinishing());

        settings.findViewById(R.id.signOutButton).performClick();
        // The positive button confirms sign-out, which opens LoginActivity and finishes settings.
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 2000);
        Activity login = AppHost.next(20000);
        assertTrue(login instanceof LoginActivity);
        assertTrue(settings.isFinishing());

        AppHost.typeSignIn(login, "demo", "demo1234");
        Activity next = AppHost.next(20000);
        // Up to three screens may come before the home screen; an agreement screen is accepted and
        // its result is handed back to the login activity before the next screen is awaited.
        for (int i = 0; i < 3 && next.findViewById(R.id.navigationBarSettingsButton) == null; i++) {
            if (next.findViewById(R.id.agreeButton) != null) {
                next.findViewById(R.id.agreeButton).performClick();
                AppHost.returnResult(next, login);
            }
            next = AppHost.next(20000);
        }
        assertNotNull("signed in again: the home screen", next.findViewById(R.id.navigationBarSettingsButton));
    }

    @Test
    public void aFavouriteToggledInSettingsIsCountedAndShowsInTheGuidesFavorites() throws Exception {
        SettingsActivity settings = openSettings();
        Activity page = openPage(settings, R.id.settingMenuItemFavorites);
        ListView list = (ListView) page.findViewById(R.id.favListView);
        // Waits for more than two rows so that position 2 exists.
        assertTrue(AppHost.pump(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 20000));
        int before = ChannelService.SERVICE.get().getFavoriteCount();
        TvChannel chosen = (TvChannel) list.getAdapter().getItem(2);
        // The channel must not be a favourite yet; otherwise the tap would remove it and the
        // counts below would be off.
        assertFalse(ChannelService.SERVICE.get().isFavorite(chosen));

        // A freshly built row is passed to the click so that the click updates that same row's
        // star.
        View row = list.getAdapter().getView(2, null, list);
        list.performItemClick(row, 2, 2);
        assertTrue(ChannelService.SERVICE.get().isFavorite(chosen));
        // The star image is identified by the resource id it was created from.
        assertEquals(R.drawable.favorite_star_on, shadowOf(((ImageView) row.findViewById(R.id.favoritesRowStar)).getDrawable()).getCreatedFromResId());
        // A newly built row also shows the star as on, so the state is read from the service, not
        // from the tapped row.
        assertEquals(R.drawable.favorite_star_on, star(list, 2));

        // Back on the menu, the guide's Favorites filter shows the channel, and the menu counts it.
        page.finish();
        settings.findViewById(R.id.navigationBarGuideButton).performClick();
        GuideActivity guide = (GuideActivity) AppHost.next(20000);
        guide.findViewById(R.id.guidePhoneFilterButton).performClick();
        // The filter dialog is an AlertDialog list, and the entry is chosen by its label
        // "Favorites".
        ListView filters = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            if ("Favorites".equals(filters.getAdapter().getItem(i))) {
                filters.performItemClick(null, i, i);
            }
        }
        assertEquals(ChannelService.ChannelFilter.Favorites, guide.getFilter());
        List<TvChannel> shown = ChannelService.SERVICE.get().getChannels2(guide.getFilter());
        // The Favorites filter lists one channel more than before; with 3 favourites before, it
        // shows 4.
        assertEquals(before + 1, shown.size());
        assertTrue(shown.stream().anyMatch(c -> c.getChannelNumber() == chosen.getChannelNumber()));
        guide.findViewById(R.id.navigationBarSettingsButton).performClick();
        settings = (SettingsActivity) AppHost.next(20000);
        // The menu item's detail reads "<n> favorite channels", for example "4 favorite channels"
        // after going from 3.
        assertEquals((before + 1) + " favorite channels", detail(settings, R.id.settingMenuItemFavorites));

        // Kept: the page shows it starred; toggled again, it is no longer a favourite.
        ListView again = (ListView) openPage(settings, R.id.settingMenuItemFavorites).findViewById(R.id.favListView);
        assertTrue(AppHost.pump(() -> again.getAdapter() != null && again.getAdapter().getCount() > 2, 20000));
        assertEquals(R.drawable.favorite_star_on, star(again, 2));
        // Toggling again restores the shared favourites so that other tests start from the same
        // list.
        again.performItemClick(again.getAdapter().getView(2, null, again), 2, 2);
        assertFalse(ChannelService.SERVICE.get().isFavorite(chosen));
    }

    @Test
    public void setTopBoxesListTheBoxesPickTheDefaultAndRenameOne() throws Exception {
        SettingsActivity settings = openSettings();
        Activity page = openPage(settings, R.id.settingMenuItemDevices);
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.stbListView);
        // The boxes come from StbManager's data, and the page must show one row per box.
        List<Stb> boxes = StbManager.holder.get().getStbRoot().getStbInfo().getSetTopBoxes();
        assertTrue(AppHost.pump(() -> rows.getChildCount() == boxes.size(), 10000));
        // At least two boxes are needed so that a second one can become the default.
        assertTrue(boxes.size() > 1);

        // The second box's radio makes it the default.
        Stb second = boxes.get(1);
        rows.getChildAt(1).findViewById(R.id.connectButton).performClick();
        // Boxes are compared by MAC address, since the default is read back as another object.
        assertEquals(second.getMacAddress(), StbManager.holder.get().getDefaultStb().getMacAddress());

        // The DVR fullness shows as a percentage or N/A.
        assertTrue(AppHost.pump(() -> ((TextView) rows.getChildAt(0).findViewById(R.id.percentFullText)).getText().toString().matches("\\d+%|N/A"), 10000));

        // An empty name is refused with its message; a new name is kept here and on the server.
        TextView name = (TextView) rows.getChildAt(1).findViewById(R.id.deviceNameTextView);
        String original = second.getName();
        // An empty name is refused with a dialog and is not sent.
        renameTo(name, "");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertTrue(texts(refused).contains(page.getString(R.string.settingsInvalidDeviceNameMessage)));
        refused.dismiss();
        renameTo(name, "Den");
        assertEquals("Den", name.getText().toString());
        // Waits until the server reports the new name for that MAC address.
        assertTrue(AppHost.pump(() -> "Den".equals(serverName(second.getMacAddress())), 10000));
        // The renamed box is the default one set above, so the new name also shows there.
        assertEquals("Den", StbManager.holder.get().getDefaultStb().getName());

        // The server's data is shared by every test: the box gets its name back the same way.
        renameTo(name, original);
        assertTrue(AppHost.pump(() -> original.equals(serverName(second.getMacAddress())), 10000));
    }

    @Test
    public void feedbackReachesTheServerWithTheSignedInUserAndItsAnswerIsShown() throws Exception {
        SettingsActivity settings = openSettings();
        Activity page = openPage(settings, R.id.settingMenuItemFeedback);
        // The count taken before submitting lets the new body be found as the last one received.
        int before = AppHost.server().getFeedback().size();
        ((android.widget.RatingBar) page.findViewById(R.id.rtbGuide)).setRating(4);
        page.findViewById(R.id.submitFeedbackButton).performClick();
        // The page finishes once the submission succeeds.
        assertTrue(AppHost.pump(() -> page.isFinishing(), 10000));

        List<String> received = AppHost.server().getFeedback();
        assertEquals(before + 1, received.size());
        // The newest body is parsed as JSON to check its fields.
        JsonObject body = JsonParser.parseString(received.get(received.size() - 1)).getAsJsonObject();
        assertEquals("demo", body.get("userId").getAsString());
        assertEquals(4, body.get("opinion_guide").getAsInt());
        // The device field names the phone form factor, because the test runs with the phone
        // layout.
        assertEquals("Android Phone", body.get("device").getAsString());
        // The toast confirms the server's answer to the user.
        assertEquals("Feedback submitted. Thanks!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelBlockingAndPrivacyConfirmThenOpenTheExternalPage() throws Exception {
        SettingsActivity settings = openSettings();
        Activity blocking = openPage(settings, R.id.settingMenuItemParental);
        blocking.findViewById(R.id.blockChannelsButton).performClick();
        // Confirming lets the app leave for the external blocking page.
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 2000);
        Intent opened = nextExternal();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://account.provider.example/app/ChannelBlocking.aspx", opened.getDataString());

        Activity privacy = openPage(settings, R.id.settingMenuItemPrivacyLegal);
        // The legal web view starts hidden.
        assertEquals(View.GONE, privacy.findViewById(R.id.legalWebView).getVisibility());
        privacy.findViewById(R.id.legalButton).performClick();
        // Declining the legal prompt starts no intent, so the next intent read belongs to the
        // privacy policy.
        AppHost.answerDialog(DialogInterface.BUTTON_NEGATIVE, 2000);
        privacy.findViewById(R.id.privacyPolicyButton).performClick();
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 2000);
        opened = nextExternal();
        assertEquals("http://cable-provider.example/policies/policies/online-services-privacy-policy.html", opened.getDataString());
    }

    @Test
    public void captionsAboutSecureWifiAndOnDemandPages() throws Exception {
        SettingsActivity settings = openSettings();
        // Captions: at this API level the item opens the system's caption settings.
        settings.findViewById(R.id.settingMenuItemClosedCaptioning).performClick();
        assertEquals(Settings.ACTION_CAPTIONING_SETTINGS, nextExternal().getAction());

        // About (a debug build): the signed-in user and the network.
        Activity about = openPage(settings, R.id.settingMenuItemAbout);
        // The About page shows the signed-in user, here "demo".
        assertTrue(((TextView) about.findViewById(R.id.usernameTextView)).getText().toString().contains("demo"));
        // The network line starts with its type name, WIFI on the test host.
        assertTrue(((TextView) about.findViewById(R.id.networkTextView)).getText().toString().startsWith("Network Type: WIFI"));

        // Secure Wi-Fi: its choice is the one the start-up prompt reads.
        Activity wifi = openPage(settings, R.id.settingMenuItemSecureWifi);
        CheckBox dontShow = (CheckBox) wifi.findViewById(R.id.secureWifiDontShowCheckBox);
        assertFalse(dontShow.isChecked());
        // The tap toggles the choice, and it must survive reopening the page.
        dontShow.performClick();
        wifi.finish();
        assertTrue(((CheckBox) openPage(settings, R.id.settingMenuItemSecureWifi).findViewById(R.id.secureWifiDontShowCheckBox)).isChecked());

        // On Demand: clearing the watch history hides it on the server and confirms.
        com.BHTV.stub.VodHandler vod = AppHost.server().vod();
        // The baseline count of hide requests lets the new request be detected.
        int hides = vod.getHideRequests().size();
        Activity onDemand = openPage(settings, R.id.settingMenuItemOnDemand);
        onDemand.findViewById(R.id.clearHistoryButton).performClick();
        String title = onDemand.getString(R.string.settingsOnDemandClearHistoryConfirmationTitle);
        // Waits for a showing dialog whose text contains the confirmation title.
        assertTrue(AppHost.pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog()).contains(title), 10000));
        // Clearing the history sends at least one hide request to the server.
        assertTrue(AppHost.pump(() -> vod.getHideRequests().size() > hides, 10000));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletShowsTheMenuAndThePageSideBySideAndReopensTheLastPage() throws Exception {
        SettingsActivity settings = openSettings();
        // On a large landscape screen a page fills the detail container without any tap.
        assertTrue("a page opens beside the menu", AppHost.pump(() -> page(settings) != null, 5000));
        settings.findViewById(R.id.settingMenuItemFeedback).performClick();
        // The pump's result is ignored; the assertion on the next line reports a failure.
        AppHost.pump(() -> page(settings) instanceof FeedbackFragment, 2000);
        assertTrue(page(settings) instanceof FeedbackFragment);
        // The menu stays on screen beside the page.
        assertNotNull(settings.findViewById(R.id.settingMenuItemFavorites));

        // A new SettingsActivity reopens the last page that was shown, here Feedback.
        SettingsActivity reopened = (SettingsActivity) AppHost.start(new Intent(settings, SettingsActivity.class));
        assertTrue(AppHost.pump(() -> page(reopened) instanceof FeedbackFragment, 5000));
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    public void captionChoicesRestyleTheSampleAreSavedAndThePlayersReadTheSystemsBack() throws Exception {
        // Signing in sets the user whose name prefixes the caption keys checked below.
        openSettings();
        // The in-app page that the menu opens below API 19, on its own screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentsActivity.class)
                .putExtra("fragment", CaptionSettingsFragment.class.getName());
        // setup() runs the activity through create, start and resume, so its views are ready.
        ActivityController<ContentsActivity> controller = Robolectric.buildActivity(ContentsActivity.class, intent).setup();
        Activity page = controller.get();
        CaptionPreferences captions = CaptionPreferences.instance.get();
        TextView sample = (TextView) page.findViewById(R.id.closedCaptionSampleText);
        // The sample's starting text size is the baseline for the size change.
        float before = sample.getTextSize();

        // Tapping the on/off row turns captions on.
        page.findViewById(R.id.ccOnOffRow).performClick();
        pick(page, R.id.closedCaptionTextSizePicker, CCSizeItem.class, "Large");
        pick(page, R.id.closedCaptionTextEdgePicker, CCTextEdgeItem.class, "Drop Shadow");
        assertTrue(captions.isEnabled());
        assertEquals(CaptionPreferences.TextSize.Large, captions.getRawTextSize());
        assertTrue("the sample grows", sample.getTextSize() > before);
        assertTrue("the sample gets its shadow", sample.getShadowRadius() > 0);

        // Pausing and stopping is what writes the caption choices to Preferences.
        controller.pause().stop();
        Preferences saved = Preferences.holder.get();
        assertTrue(saved.getBooleanOrDefault("demo_cc_on_key", false));
        assertEquals("Large", saved.getString("demo_cc_text_size"));
        // The stored edge value "DropShadow" differs from the shown label "Drop Shadow".
        assertEquals("DropShadow", saved.getString("demo_cc_text_edge_style"));

        // From API 19 the players read the system's caption settings back through refresh().
        ShadowCaptioningManager system = shadowOf((CaptioningManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAPTIONING_SERVICE));
        system.setEnabled(false);
        // A font scale of 0.5 is read back as the Small text size.
        system.setFontScale(0.5f);
        // refresh() returns the preferences object itself, so the call can be chained.
        assertFalse(captions.refresh().isEnabled());
        assertEquals(CaptionPreferences.TextSize.Small, captions.getTextSize());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Opens the caption row that shows that picker, then taps the picker's choice with that name. */
    private static void pick(Activity page, int pickerId, Class<? extends View> itemType, String name) {
        View picker = page.findViewById(pickerId);
        // Taps each caption row in turn until the wanted picker becomes visible.
        for (CCItem row : DeviceUtils.findChildren(page.getWindow().getDecorView(), CCItem.class)) {
            row.performClick();
            if (picker.getVisibility() == View.VISIBLE) {
                break;
            }
        }
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Looks through the picker's items of the given type for one showing the wanted label.
        for (View item : DeviceUtils.findChildren(picker, itemType)) {
            for (TextView text : DeviceUtils.findChildren(item, TextView.class)) {
                if (name.equals(text.getText().toString())) {
                    item.performClick();
                    assertEquals("a choice closes its row", View.GONE, picker.getVisibility());
                    return;
                }
            }
        }
        // Reached only when no item showed that label.
        throw new AssertionError("no caption choice " + name);
    }

    /** Signs in and taps Settings on the first screen's navigation bar. */
    private static SettingsActivity openSettings() throws Exception {
        AppHost.signIn().findViewById(R.id.navigationBarSettingsButton).performClick();
        Activity settings = AppHost.next(20000);
        assertTrue(settings instanceof SettingsActivity);
        return (SettingsActivity) settings;
    }

    /** Taps a menu item; on a phone its page opens on its own screen. */
    private static Activity openPage(SettingsActivity settings, int itemId) {
        View item = settings.findViewById(itemId);
        // The item must be visible, since some items are hidden depending on the device.
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        // On a phone a tapped item opens a ContentsActivity rather than a fragment.
        Activity page = AppHost.next(5000);
        assertTrue(page instanceof ContentsActivity);
        return page;
    }

    private static Fragment page(SettingsActivity settings) {
        // Null when no fragment sits in the detail container, as on a phone.
        return settings.getSupportFragmentManager().findFragmentById(R.id.settingsDetailContainer);
    }

    private static String detail(SettingsActivity settings, int itemId) {
        return ((TextView) settings.findViewById(itemId).findViewById(R.id.settingsMenuItemDetail)).getText().toString();
    }

    private static int star(ListView list, int position) {
        // A new row is built so the star reflects the service's current state, not an old view.
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.favoritesRowStar)).getDrawable()).getCreatedFromResId();
    }

    private static void renameTo(TextView name, String newName) {
        // Tapping the name opens the rename dialog, and its first EditText receives the new name.
        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DeviceUtils.findChildren(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(newName);
        AppHost.answerDialog(DialogInterface.BUTTON_POSITIVE, 2000);
    }

    private static String serverName(String mac) {
        // Checked exceptions are wrapped so that the call can be used inside pump conditions.
        try {
            return AppHost.server().liveGuide().getStbName(mac);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> texts(Dialog dialog) {
        List<String> out = new java.util.ArrayList<String>();
        // Gathers every TextView in the dialog, so a message can be found without knowing its id.
        for (TextView t : DeviceUtils.findChildren(dialog.getWindow().getDecorView(), TextView.class)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    /** The host's Wi-Fi network with its type name, as a device reports it (the host's has none). */

    /** The next intent the app starts for another app (a browser, the system settings). */
    private static Intent nextExternal() {
        // A one-element array lets the lambda keep the intent it found.
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the first intent that is not null;
        // getNextStartedActivity takes each intent off the queue as it is read.
        AppHost.pump(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        assertNotNull("an outside page opens", started[0]);
        return started[0];
    }
}
