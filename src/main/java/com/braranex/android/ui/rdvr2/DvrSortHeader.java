/*
 * Drives the header bar of the DVR screen. It finds the header views in the hosting Rdvr2Activity
 * and keeps the current Section. On each real section change it restyles buttons, toggles
 * visibility, aligns the sort row and the percent-full views, then reports the change to analytics
 * and to a SectionChangeListener. Section buttons go through requestSection, which may ask for
 * confirmation first, while the sort buttons and EditButtonClickListener call changeSection
 * directly. The constructor sets no section, so selectDefaultSection or changeSection must run
 * before setEditMode, the sort buttons or a non-zero setConflictCount, because each of these
 * switches on the field, and a switch on a null enum throws NullPointerException.
 */
package com.braranex.android.ui.rdvr2;

import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.stb.PercentFullTask;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.dialogs.OkAlertDialog;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.FontManager;

public class DvrSortHeader
{
    private Rdvr2Activity activity;
    private StbDeviceTray stbDeviceTray;

    private Button dateRecordedButton;
    private Button aToZButton;

    private Button myRecordingsButton;
    private Button scheduledButton;
    private Button seriesPriorityButton;
    private Button editButton;

    private ProgressBar percentFullBar;
    private TextView percentFullText;
	/**
	 * Shown in COMPLETED, SCHEDULED, SERIES_PRIORITY and SERIES_PRIORITY_EDIT, and hidden in every
	 * sorted or edit-by-sort section.
	 */
	private View scheduledLayout;
	private LinearLayout sortLayout;
	
    private TextView conflictCountText;
    private TextView dvrNameView;
    /**
     * Default box captured by loadPercentFull and read by refreshPercentFull; it stays null until
     * loadPercentFull has run once.
     */
    private Stb stb;
    /**
     * When false, setEditButtonText makes the edit button INVISIBLE in every section; when true,
     * it shows the button with the section's Edit or Cancel label.
     */
    private boolean editMode;

    private SectionChangeListener listener;

    /**
     * Current section, package-private so EditButtonClickListener can branch on it; null until the
     * first effective changeSection, which is the only place it is assigned.
     */
    Section section;
    /**
     * Last value given to setConflictCount; zero hides the conflict text in every section.
     */
    private int conflictCount;

    /**
     * Looks up every header view by id in the activity, so the activity's content view must
     * already be set. The six buttons are used without null checks, so the layout must contain
     * them.
     */
    public DvrSortHeader(Rdvr2Activity activity, StbDeviceTray stbDeviceTray)
    {
        this.activity = activity;
        this.stbDeviceTray = stbDeviceTray;

        // The name comes from the default box at construction time and is not refreshed by later
        // section changes.
        dvrNameView = findTextView(R.id.dvrName);
        if (dvrNameView != null)
            dvrNameView.setText(StbManager.holder.get().getDefaultStb().getNameOrMac());
        dateRecordedButton = findButton(R.id.dateRecorded);
        aToZButton = findButton(R.id.aToZ);
        myRecordingsButton = findButton(R.id.myRecordings);
        scheduledLayout=activity.findViewById(R.id.scheduledLayout);
        scheduledButton = findButton(R.id.scheduled);
        seriesPriorityButton = findButton(R.id.seriesPriority);
        editButton = findButton(R.id.editButton);
        percentFullBar = (ProgressBar)activity.findViewById(R.id.percentFull);
        percentFullText = findTextView(R.id.percentFullText);

        conflictCountText = findTextView(R.id.conflictCount);
        sortLayout = (LinearLayout)activity.findViewById(R.id.dvrSortLayout);

        aToZButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onAToZSortClicked();
            }
        });
        dateRecordedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onDateSortClicked();
            }
        });

        // Section buttons route through requestSection with notifyListener false, so leaving
        // series-priority editing with unsaved changes asks for confirmation first.
        bindSectionButton(myRecordingsButton, Section.COMPLETED);
        bindSectionButton(scheduledButton, Section.SCHEDULED);
        bindSectionButton(seriesPriorityButton, Section.SERIES_PRIORITY);

        // Only the five sort and section buttons get the book typeface; the edit button and the
        // text views keep their layout fonts.
        if (DeviceUtils.supportsCustomFonts(activity))
        {
            Typeface bookTf = FontManager.getBookTypeface(activity);
            dateRecordedButton.setTypeface(bookTf);
            aToZButton.setTypeface(bookTf);
            myRecordingsButton.setTypeface(bookTf);
            scheduledButton.setTypeface(bookTf);
            seriesPriorityButton.setTypeface(bookTf);


        }

        // The edit button's transitions live in EditButtonClickListener, which reads this header's
        // section and calls back into changeSection.
        editButton.setOnClickListener(new EditButtonClickListener(this));
    }

    public void setListener(SectionChangeListener listener)
    {
        this.listener = listener;
    }


    private void bindSectionButton(Button button, final Section section)
    {
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requestSection(section, false);
            }
        });
    }

    private Button findButton(int id)
    {
        return (Button)activity.findViewById(id);
    }
    private TextView findTextView(int id)
    {
        return (TextView)activity.findViewById(id);
    }

    private int resolveColor(int resId)
    {
        return activity.getResources().getColor(resId);
    }
    private void show(View v)
    {
        if (v != null)
            v.setVisibility(View.VISIBLE);
    }

    /**
     * Visibility follows the default box's RDVR version 2 flag at call time: VISIBLE when set,
     * GONE otherwise; showIfNotRdvrVersion2 is the exact inverse.
     */
    private void showIfRdvrVersion2(View v)
    {
        if (v != null)
            v.setVisibility(isRdvrVersion22() ? View.VISIBLE : View.GONE);
    }

    private void showIfNotRdvrVersion2(View v)
    {
        if (v != null)
            v.setVisibility(!isRdvrVersion22() ? View.VISIBLE : View.GONE);
    }

    private void hide(View v)
    {
        if (v != null)
            v.setVisibility(View.GONE);
    }

    /**
     * Applies the selected text and background colors and forces the view VISIBLE, since a
     * previous section may have hidden it.
     */
    private void selectHeaderButton(TextView button)
    {
        if (button != null)
        {
            button.setVisibility(View.VISIBLE);
            button.setTextColor(resolveColor(R.color.rdvr2HeaderButtonTextColorSelected));
            button.setBackgroundColor(activity.getResources().getColor(R.color.rdvr2HeaderButtonBgDrawableSelected));
        }
    }
    /**
     * Applies the unselected look and forces the view visible; changeSection also applies it to
     * the DVR name text view.
     */
    private void styleHeaderButton(TextView button)
    {
        if (button != null)
        {
            int color = R.color.rdvr2HeaderButtonTextColor;
            // A button for a feature the default box lacks keeps its visibility and click listener
            // and only gets the disabled text color; changeSection is what refuses those sections
            // with a dialog.
            if (button==myRecordingsButton && !canShowCompleted())
                color=R.color.rdvr2HeaderButtonTextColorDisabled;
            if (button==seriesPriorityButton && !canShowSeriesPriority())
                color=R.color.rdvr2HeaderButtonTextColorDisabled;


            button.setVisibility(View.VISIBLE);
            button.setTextColor(resolveColor(color));

            button.setBackgroundColor(activity.getResources().getColor(R.color.rdvr2HeaderButtonBgDrawable));
        }
    }
    /**
     * Stores the count and writes it as text, so 3 becomes "3", then reapplies visibility for the
     * current section.
     */
    public void setConflictCount(final int count)
    {
        this.conflictCount = count;
        conflictCountText.setText("" + count);
        refreshConflictVisibility();
    }

    /**
     * The count text is hidden when the count is 0 or when the section is one of the four
     * edit-by-sort sections; every other section, SERIES_PRIORITY_EDIT included, shows it. For
     * example, a count of 3 is visible in SCHEDULED but hidden in COMPLETED_EDIT_BY_DATE.
     */
    public void refreshConflictVisibility()
    {
        if (conflictCount == 0)
        {
            hide(conflictCountText);
        }
        else
        {
            switch (this.section)
            {
                case COMPLETED_EDIT_BY_DATE:
                case COMPLETED_EDIT_BY_A_TO_Z:
                case SCHEDULED_EDIT_BY_DATE:
                case SCHEDULED_EDIT_BY_A_TO_Z:
                    hide(conflictCountText); break;

                default: show(conflictCountText); break;
            }

        }
    }

    /**
     * Every Section constant has a case here, so the label is always reapplied: view sections get
     * "Edit" and edit sections get "Cancel", and setEditButtonText then decides visibility from
     * the new flag.
     */
    public void setEditMode(final boolean editMode)
    {
        this.editMode = editMode;
        switch (section)
        {
            case COMPLETED:
            case SCHEDULED:
            case SCHEDULED_BY_DATE:
            case SCHEDULED_BY_A_TO_Z:
            case SERIES_PRIORITY:
                setEditButtonText("Edit");
                break;
            case COMPLETED_EDIT_BY_DATE:
            case COMPLETED_EDIT_BY_A_TO_Z:
            case SCHEDULED_EDIT_BY_DATE:
            case SCHEDULED_EDIT_BY_A_TO_Z:
            case SERIES_PRIORITY_EDIT:
                setEditButtonText("Cancel");
                break;

        }
    }

    public Section getSection()
    {
        return section;
    }

    /**
     * Guards only one exit: leaving SERIES_PRIORITY_EDIT while the current list fragment reports
     * unsaved changes. In that case the switch happens only from the dialog's positive callback,
     * and declining leaves the section unchanged; every other case switches at once.
     */
    public void requestSection(final Section newSection, final boolean notifyListener)
    {
        if (this.section == Section.SERIES_PRIORITY_EDIT && activity.getCurrentListFragment().hasUnsavedChanges())
        {
            new ConfirmAlertDialog(activity)
            {
                @Override
                public void onPositive()
                {
                    changeSection(newSection, notifyListener);
                }
            }
                    .setTitle("You are in Edit Mode")
                    .setMessage("Are you sure you want to leave this section without saving any changes?")
                    .show();
        }
        else
        {
            changeSection(newSection, notifyListener);
        }
    }

    /**
     * Moves a sortable section to its by-date form. SCHEDULED becomes SCHEDULED_BY_DATE, and each
     * A-to-Z variant becomes its date counterpart. Sections already sorted by date and those with
     * no sort are left alone.
     */
    private void onDateSortClicked()
    {
        switch (section)
        {
            case SCHEDULED: changeSection(Section.SCHEDULED_BY_DATE, false); break;
            case COMPLETED_EDIT_BY_A_TO_Z: changeSection(Section.COMPLETED_EDIT_BY_DATE, false); break;
            case SCHEDULED_BY_A_TO_Z: changeSection(Section.SCHEDULED_BY_DATE, false); break;
            case SCHEDULED_EDIT_BY_A_TO_Z: changeSection(Section.SCHEDULED_EDIT_BY_DATE, false); break;
        }
    }

    /**
     * Mirror of onDateSortClicked toward A-to-Z. For example, SCHEDULED and SCHEDULED_BY_DATE both
     * become SCHEDULED_BY_A_TO_Z, while COMPLETED and the series-priority sections are ignored.
     */
    private void onAToZSortClicked()
    {
        switch (section)
        {
            case SCHEDULED_BY_DATE: changeSection(Section.SCHEDULED_BY_A_TO_Z, false); break;
            case COMPLETED_EDIT_BY_DATE: changeSection(Section.COMPLETED_EDIT_BY_A_TO_Z, false); break;
            case SCHEDULED: changeSection(Section.SCHEDULED_BY_A_TO_Z, false); break;
            case SCHEDULED_EDIT_BY_DATE: changeSection(Section.SCHEDULED_EDIT_BY_A_TO_Z, false); break;
        }
    }

    /**
     * Validates the target, records the closed and opened views in analytics, restyles the header,
     * and finally notifies the listener, passing notifyListener through as its shouldReload flag.
     */
    public void changeSection(final Section newSection, final boolean notifyListener)
    {
        // The device tray is hidden even when the request is then refused or turns out to be a
        // no-op.
        stbDeviceTray.hideTray();

        // Unsupported targets show a dialog and return before anything changes, so the section,
        // analytics and listener are untouched.
        if (newSection == Section.COMPLETED && !canShowCompleted())
        {
            showNotSupported("My Recordings");
            return;
        }
        if (newSection == Section.SERIES_PRIORITY && !canShowSeriesPriority())
        {
            showNotSupported("Series Manager");
            return;
        }

        // Without a DVR, SCHEDULED is replaced by SCHEDULED_BY_DATE before the comparison, so
        // requesting SCHEDULED while already in SCHEDULED_BY_DATE does nothing.
        Section physicalSection = newSection;
        if (!isScheduleSupported() && newSection == Section.SCHEDULED)
            physicalSection = Section.SCHEDULED_BY_DATE;

        // Re-selecting the current section returns here, so no analytics fire and the listener is
        // not called, even with notifyListener true.
        if (section == physicalSection)
            return;

        // Skipped on the first change, while section is still null, so only viewShown is recorded
        // then.
        if (section != null)
            Analytics.holder.get().getDvrEventTracker()
                .viewClosed(
                    AnalyticsEnums.CloseReason.userViewInteraction,
                        pageFor(section)
                )
            ;

        // Assigned before the switch because refreshConflictVisibility, the analytics call and the
        // listener all read the new value.
        section = physicalSection;

        // Each case sets every view it cares about explicitly instead of relying on the prior
        // section's state. Plain and series-priority sections show the three section buttons and
        // hide the sort buttons and percent views. Sorted and edit-by-sort sections do the reverse
        // and relabel the date button for recorded or scheduled items.
        switch (physicalSection)
        {
            case COMPLETED:
                styleHeaderButton(dvrNameView);
                hide(dateRecordedButton);
                hide(aToZButton);
                selectHeaderButton(myRecordingsButton);
                styleHeaderButton(scheduledButton);
                show(scheduledLayout);
                styleHeaderButton(seriesPriorityButton);
                setEditButtonText("Edit");
                hide(percentFullBar);
                hide(percentFullText);
                break;

            // Completed-edit sections hide the DVR name, always show and load the percent-full
            // views, and left-align the sort row.
            case COMPLETED_EDIT_BY_DATE:
                hide(dvrNameView);
                dateRecordedButton.setText("Date Recorded");
                selectHeaderButton(dateRecordedButton);
                styleHeaderButton(aToZButton);
                hide(myRecordingsButton);
                hide(scheduledButton);
                hide(scheduledLayout);
                hide(seriesPriorityButton);
                setEditButtonText("Cancel");
                show(percentFullBar);
                show(percentFullText);
                loadPercentFull();
                alignSortLayoutLeft();
                break;

            case COMPLETED_EDIT_BY_A_TO_Z:
                hide(dvrNameView);
                dateRecordedButton.setText("Date Recorded");
                styleHeaderButton(dateRecordedButton);
                selectHeaderButton(aToZButton);
                hide(myRecordingsButton);
                hide(scheduledButton);
                hide(scheduledLayout);
                hide(seriesPriorityButton);
                // setEditButtonText on the next line sets the button's final visibility from
                // editMode.
                show(editButton);
                setEditButtonText("Cancel");
                show(percentFullBar);
                show(percentFullText);
                loadPercentFull();
                alignSortLayoutLeft();
                break;

            case SCHEDULED:
                styleHeaderButton(dvrNameView);
                hide(dateRecordedButton);
                hide(aToZButton);
                styleHeaderButton(myRecordingsButton);
                selectHeaderButton(scheduledButton);
                show(scheduledLayout);
                styleHeaderButton(seriesPriorityButton);
                setEditButtonText("Edit");
                hide(percentFullBar);
                hide(percentFullText);
                break;

            // Scheduled view sections show the percent views only on RDVR version 2 boxes and
            // center the sort row; no percent value is loaded here.
            case SCHEDULED_BY_DATE:
                dateRecordedButton.setText("Date Scheduled");
                styleHeaderButton(dvrNameView);
                selectHeaderButton(dateRecordedButton);
                styleHeaderButton(aToZButton);
                hide(myRecordingsButton);
                hide(scheduledButton);
                hide(scheduledLayout);
                hide(seriesPriorityButton);
                setEditButtonText("Edit");
                showIfRdvrVersion2(percentFullBar);
                showIfRdvrVersion2(percentFullText);
                centerSortLayout();
                break;

            case SCHEDULED_BY_A_TO_Z:
                dateRecordedButton.setText("Date Scheduled");
                styleHeaderButton(dvrNameView);
                styleHeaderButton(dateRecordedButton);
                selectHeaderButton(aToZButton);
                hide(myRecordingsButton);
                hide(scheduledButton);
                hide(scheduledLayout);
                hide(seriesPriorityButton);
                setEditButtonText("Edit");
                showIfRdvrVersion2(percentFullBar);
                showIfRdvrVersion2(percentFullText);
                centerSortLayout();
                break;

            case SCHEDULED_EDIT_BY_DATE:
                // In scheduled edit sections, the DVR name shows only on boxes without version 2,
                // and the percent views only on version 2 boxes. alignHeaderLayout picks the
                // alignment from the same flag.
                showIfNotRdvrVersion2(dvrNameView);
                dateRecordedButton.setText("Date Scheduled");
                selectHeaderButton(dateRecordedButton);
                styleHeaderButton(aToZButton);
                hide(myRecordingsButton);
                hide(scheduledButton);
                hide(scheduledLayout);
                hide(seriesPriorityButton);
                setEditButtonText("Cancel");
                showIfRdvrVersion2(percentFullBar);
                showIfRdvrVersion2(percentFullText);
                loadPercentFull();
                alignHeaderLayout();
                break;

            case SCHEDULED_EDIT_BY_A_TO_Z:
                showIfNotRdvrVersion2(dvrNameView);
                dateRecordedButton.setText("Date Scheduled");
                styleHeaderButton(dateRecordedButton);
                selectHeaderButton(aToZButton);
                hide(myRecordingsButton);
                hide(scheduledButton);
                hide(scheduledLayout);
                hide(seriesPriorityButton);
                show(editButton);
                setEditButtonText("Cancel");
                showIfRdvrVersion2(percentFullBar);
                showIfRdvrVersion2(percentFullText);
                loadPercentFull();
                alignHeaderLayout();
                break;

            case SERIES_PRIORITY:
                styleHeaderButton(dvrNameView);
                hide(dateRecordedButton);
                hide(aToZButton);
                styleHeaderButton(myRecordingsButton);
                styleHeaderButton(scheduledButton);
                show(scheduledLayout);
                selectHeaderButton(seriesPriorityButton);
                setEditButtonText("Edit");
                hide(percentFullBar);
                hide(percentFullText);
                break;

            case SERIES_PRIORITY_EDIT:
                styleHeaderButton(dvrNameView);
                hide(dateRecordedButton);
                hide(aToZButton);
                styleHeaderButton(myRecordingsButton);
                styleHeaderButton(scheduledButton);
                show(scheduledLayout);
                selectHeaderButton(seriesPriorityButton);
                setEditButtonText("Cancel");
                hide(percentFullBar);
                hide(percentFullText);
                break;
        }
        if (section != null)
            Analytics.holder.get().getDvrEventTracker()
                .viewShown(
                        pageFor(section),
                        AnalyticsEnums.PresentationType.page,
                        AnalyticsEnums.DisplayType.list
                );


        // Conflict visibility depends on the section, so it is recomputed after every effective
        // change.
        refreshConflictVisibility();

        // Called last, after the header is fully restyled, so the listener sees the final section;
        // a null listener is skipped.
        if (listener != null)
            listener.onSectionChanged(section, notifyListener);
    }

    public AnalyticsEnums.ViewName getPage()
    {
        return pageFor(section);
    }

    /**
     * Each of the ten Section constants has its own case, so main is only the fallback. A null
     * section throws NullPointerException in the switch, which also applies to getPage before any
     * section is set.
     */
    private AnalyticsEnums.ViewName pageFor(Section section)
    {
        AnalyticsEnums.ViewName page = AnalyticsEnums.ViewName.main;

        switch (section)
        {
            case SCHEDULED:
                page = AnalyticsEnums.ViewName.scheduled;
                break;
            case COMPLETED:
                page = AnalyticsEnums.ViewName.myRecordings;
                break;
             case COMPLETED_EDIT_BY_DATE:
                 page = AnalyticsEnums.ViewName.myRecordingsEditDate;
                 break;
             case COMPLETED_EDIT_BY_A_TO_Z:
                 page = AnalyticsEnums.ViewName.myRecordingsEditAZ;
                 break;
             case SCHEDULED_BY_DATE:
                 page = AnalyticsEnums.ViewName.scheduledDate;
                 break;
             case SCHEDULED_BY_A_TO_Z:
                 page = AnalyticsEnums.ViewName.scheduledAZ;
                 break;
             case SCHEDULED_EDIT_BY_DATE:
                 page = AnalyticsEnums.ViewName.scheduledEditDate;
                 break;
             case SCHEDULED_EDIT_BY_A_TO_Z:
                 page = AnalyticsEnums.ViewName.scheduledEditAZ;
                 break;
             case SERIES_PRIORITY:
                 page = AnalyticsEnums.ViewName.seriesPriority;
                 break;
            case SERIES_PRIORITY_EDIT:
                page = AnalyticsEnums.ViewName.seriesPriorityEdit;
                break;
        }
        return page;
    }
    /**
     * With editMode false, the button becomes INVISIBLE, keeping its layout space, and the text is
     * ignored; with editMode true, it is shown with the given label.
     */
    private void setEditButtonText(final String text)
    {
        if (!editMode)
        {
            editButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            show(editButton);
            editButton.setText(text);
        }
    }

    private void showNotSupported(final String section)
    {
        new OkAlertDialog(activity)
                .setTitle("Not Supported")
                .setMessage("This DVR does not support the \"" + section + "\" feature")
                .show();
    }

    /**
     * Capability checks query StbManager's default box on every call, so a change of default box
     * changes the answers without rebuilding the header.
     */
    private boolean canShowCompleted()
    {
        return StbManager.holder.get().getDefaultStb().canShowCompletedRecordings();
    }

    private boolean canShowSeriesPriority()
    {
        return StbManager.holder.get().getDefaultStb().canShowSerieRecordingPriority();
    }

    private boolean isRdvrVersion22()
    {
        return StbManager.holder.get().getDefaultStb().isRdvrVersion2();
    }

    /**
     * No DVR gives SCHEDULED_BY_DATE; otherwise COMPLETED when the box supports it, else
     * SCHEDULED. Each passes notifyListener false.
     */
    public void selectDefaultSection()
    {
        if (!isScheduleSupported())
            changeSection(Section.SCHEDULED_BY_DATE, false);
        else if (canShowCompleted())
            changeSection(Section.COMPLETED, false);
        else
            changeSection(Section.SCHEDULED, false);
    }

    /**
     * Package-private so EditButtonClickListener can choose where leaving scheduled edit mode
     * goes.
     */
    final boolean isScheduleSupported()
    {
        return StbManager.holder.get().hasDvr();
    }

    /**
     * Nothing happens unless both percent views exist. The default box is captured into stb and
     * the bar is drawn at once from its cached value. A PercentFullTask is then created whose
     * deliverResult callback calls refreshPercentFull again.
     */
    private void loadPercentFull()
    {
        if (percentFullBar == null || percentFullText == null)
            return;

        stb = StbManager.holder.get().getDefaultStb();
        refreshPercentFull();
        new PercentFullTask(stb, true)
        {
            @Override
            protected void deliverResult(Integer percentFull, Throwable ex, boolean wasCached)
            {
                refreshPercentFull();
            }
        };
    }

    /**
     * Draws only from the box's cached value and ignores the task's arguments. It needs stb set by
     * loadPercentFull and the bar already VISIBLE. If the box is not a DVR, cannot report percent
     * full, or the section hid the bar, both views become GONE.
     */
    private void refreshPercentFull()
    {
        if (stb.isDvr() && stb.canShowDvrPercentFull() && percentFullBar.getVisibility() == View.VISIBLE)
        {
            // A missing cached value gives progress 0, text "N/A" and a 0.3 alpha bar; a cached 42
            // gives progress 42, text "42%" and full alpha.
            percentFullBar.setProgress(stb.getCachedPercentFull() == null ? 0 : stb.getCachedPercentFull());
            String pctText = "N/A";
            // View.setAlpha exists only from API level 11, so older devices skip the dimming.
            if (Build.VERSION.SDK_INT >= 11)
                percentFullBar.setAlpha(.3f);
            if (stb.getCachedPercentFull() != null)
            {
                pctText = stb.getCachedPercentFull() + "%";
                if (Build.VERSION.SDK_INT >= 11)
                    percentFullBar.setAlpha(1f);
            }

            percentFullText.setText(pctText);
        }
        else
        {
            percentFullBar.setVisibility(View.GONE);
            percentFullText.setVisibility(View.GONE);
        }
    }
	
    /**
     * Version 2 boxes get a left-aligned sort row; all others get a centered one.
     */
    private void alignHeaderLayout()
    {
        if (isRdvrVersion22())
        {
            alignSortLayoutLeft();
        }
        else
        {
            centerSortLayout();
        }
    }
	
	/**
	 * Replaces the sort layout's params with fresh wrap-content RelativeLayout params, so any
	 * earlier rule such as ALIGN_PARENT_LEFT is dropped.
	 */
	private void centerSortLayout()
    {
        if (sortLayout != null)
        {
            RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            sortLayout.setLayoutParams(params);
        }
    }

    /**
     * Same as centerSortLayout, but with ALIGN_PARENT_LEFT as the only rule.
     */
    private void alignSortLayoutLeft()
    {
        if (sortLayout != null)
        {
            RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            sortLayout.setLayoutParams(params);
        }
    }

    /**
     * COMPLETED has no sorted view variants, only sorted edit ones. SCHEDULED has both, and
     * SERIES_PRIORITY has a single edit variant.
     */
    public static enum Section
    {
        COMPLETED,
        COMPLETED_EDIT_BY_DATE,
        COMPLETED_EDIT_BY_A_TO_Z,
        SCHEDULED,
        SCHEDULED_BY_DATE,
        SCHEDULED_BY_A_TO_Z,
        SCHEDULED_EDIT_BY_DATE,
        SCHEDULED_EDIT_BY_A_TO_Z,
        SERIES_PRIORITY,
        SERIES_PRIORITY_EDIT,
    }


    /**
     * Receives each effective section change after the header is updated; shouldReload carries
     * changeSection's notifyListener flag, which the edit button sets true when leaving edit mode.
     */
    public static interface SectionChangeListener
    {
        public void onSectionChanged(Section section, boolean shouldReload);
    }
}
