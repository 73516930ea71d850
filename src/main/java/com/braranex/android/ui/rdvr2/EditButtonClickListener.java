/*
 * Toggles edit mode from the header's edit button. View sections enter their edit counterpart with
 * shouldReload false, and edit sections return to a view section with shouldReload true. It calls
 * changeSection directly, so no unsaved-changes confirmation is shown here.
 */
package com.braranex.android.ui.rdvr2;

import android.view.View;

import com.braranex.android.ui.rdvr2.DvrSortHeader.Section;

class EditButtonClickListener implements View.OnClickListener
{
    final DvrSortHeader header;

    EditButtonClickListener(DvrSortHeader header)
    {
        this.header = header;
    }

    @Override
    public void onClick(View view)
    {
        // Entering edit keeps A-to-Z only from SCHEDULED_BY_A_TO_Z. Leaving scheduled edit goes to
        // SCHEDULED when a DVR exists, otherwise to the view matching the edit's sort.
        switch (header.section)
        {
            case COMPLETED:
                header.changeSection(Section.COMPLETED_EDIT_BY_DATE, false); break;

            case SCHEDULED_BY_DATE:
            case SCHEDULED:
                header.changeSection(Section.SCHEDULED_EDIT_BY_DATE, false); break;

            case SCHEDULED_BY_A_TO_Z:
                header.changeSection(Section.SCHEDULED_EDIT_BY_A_TO_Z, false); break;

            case SERIES_PRIORITY: header.changeSection(Section.SERIES_PRIORITY_EDIT, false); break;

            case SERIES_PRIORITY_EDIT: header.changeSection(Section.SERIES_PRIORITY, true); break;

            case SCHEDULED_EDIT_BY_DATE:
                if (!header.isScheduleSupported())
                {
                    header.changeSection(Section.SCHEDULED_BY_DATE, true);
                    break;
                }
                header.changeSection(Section.SCHEDULED, true);
                break;

            case SCHEDULED_EDIT_BY_A_TO_Z:
                if (!header.isScheduleSupported())
                {
                    header.changeSection(Section.SCHEDULED_BY_A_TO_Z, true);
                    break;
                }
                header.changeSection(Section.SCHEDULED, true);
                break;

            case COMPLETED_EDIT_BY_DATE:
                header.changeSection(Section.COMPLETED, true); break;
            case COMPLETED_EDIT_BY_A_TO_Z:
                header.changeSection(Section.COMPLETED, true); break;
        }
    }
}
