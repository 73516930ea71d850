/*
 * Fills list views for a single Recording: bindRecordingText builds one styled line for the title
 * view and sets the separate season/episode view, and bindShowArt loads sized artwork. Recordings
 * whose episode TMS id starts with "MV" get a rating icon, release year and actors line. All
 * others get a bold episode title and a season/episode label.
 */
package com.braranex.android.ui.rdvr2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.RatingIcons;
import com.braranex.android.ui.utils.UrlImageView;

public  class RecordingViewBinder
{
    public static final Class dvrActivityClass = Rdvr2Activity.class;

    /**
     * True for Rdvr2Activity and its subclasses, and false for null.
     */
    public static boolean isDvrActivity(Object o)
    {
        return dvrActivityClass.isInstance(o);
    }

    public static void bindRecordingText(
            Context context,
            Recording recording,
            TextView title,
            TextView seasonAndEpisode)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Hidden first so a view bound earlier does not keep a stale label; only a positive
        // episode number shows it again.
        seasonAndEpisode.setVisibility(View.GONE);

        // getEpisodeTmsId must not return null, since startsWith is called on it directly.
        if (!recording.getEpisodeTmsId().startsWith("MV"))
        {
            if (recording.getEpisodeTitle()!=null && !recording.getEpisodeTitle().trim().isEmpty()) {
                int start=builder.length();
                builder.append(recording.getEpisodeTitle());
                int end = builder.length();

                builder.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(R.color.TWCSky)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
            }
            if (recording.getEpisodeNumber() > 0)
            {
                String seasonEpisodeText = recording.getSeasonAndEpisodeInFormat_Sd_Ed(isLargeScreen(context));
                seasonAndEpisode.setText(seasonEpisodeText);
                seasonAndEpisode.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (recording.getRating() != null)
            {
                Bitmap bitmap = RatingIcons.getRatingBitmap(context, recording.getRating(), title);
            
                if (bitmap != null)
                {
                    // placeholder text that the rating image span is drawn over
                    builder.append("rating ");
                    // The image covers characters 0 to 6, the word "rating" without its trailing
                    // space. Starting at 0 works because this is the first text appended in this
                    // branch.
                    builder.setSpan(
                            new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE), 0, 6,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
             }
             if (recording.getReleaseYearInt() != 0)
             {
                 int start = builder.length();
                 builder.append(Integer.valueOf(recording.getReleaseYear()).toString());
                 int end = builder.length();
                 builder.setSpan(
                         new ForegroundColorSpan(context.getResources().getColor(R.color.TWCSky)),
                         start,
                         end,
                         Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                 builder.append(" ");
             }
             builder.append(recording.getCommaSeparatedActors(2));
        }

        title.setText(builder, TextView.BufferType.SPANNABLE);
        // An empty builder, for example from a recording without the "MV" prefix whose episode
        // title is blank, leaves the title view GONE.
        title.setVisibility(builder.length() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Masks the size bits of screenLayout and returns true only above SCREENLAYOUT_SIZE_LARGE, so
     * LARGE screens give false and only XLARGE ones give true.
     */
    private static boolean isLargeScreen(Context context)
    {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize > Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void bindShowArt(UrlImageView showArt, Recording recording)
    {
        if (showArt == null)
            return;

        // A null art URI clears any previous image so the view shows no stale art; otherwise the
        // URL is built for the size ImageSize.forView picks for this view.
        String imageFileName = recording.getRecordingShowArtUri();
        if (imageFileName == null)
            showArt.setImageDrawable(null);
        else
        {
            String imageUrl = ImageSize.buildImageUrl(
                    imageFileName,
                    ImageSize.forView(showArt)
            );
            showArt.setUrl(imageUrl);
        }
    }
}
