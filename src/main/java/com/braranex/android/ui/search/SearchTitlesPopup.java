/*
 * Popup of genres used to filter the search titles list. Only the constructor that takes the
 * activity inflates the layout, sizes the popup for tablet or phone, and wires the genre list and
 * back button. A tapped genre is tracked, passed to the activity's applySortOption, and then the
 * popup closes. The other two constructors do none of this and leave the activity null.
 */
package com.braranex.android.ui.search;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.ui.utils.DeviceUtils;

public class SearchTitlesPopup extends PopupWindow
{
    private ListView genreList;
    private GenreAdapter genreAdapter;

    /**
     * Set only by the activity constructor. The genre list needs it both to build its adapter and
     * to read the current genre.
     */
    private SearchTitlesActivity activity;

    public SearchTitlesPopup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SearchTitlesPopup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchTitlesPopup(SearchTitlesActivity activity)
    {
        super(View.inflate(activity, R.layout.search_titles_popup, null));
        this.activity = activity;
        // Tablets get a popup sized to its content. Phones get one that fills the screen.
        if (DeviceUtils.isTablet(activity))
        {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else
        {
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // PopupWindow needs a background drawable to handle outside touches and the back key on
        // older platform versions. Here the drawable is empty.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // A touch outside the popup closes it and is consumed. Every other touch is passed on to
        // the popup's views.
        setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    dismissPopup();
                    return true;
                }
                return false;
            }
        });

        // This runs after the activity field is set, because setting up the genre list reads it.
        setUpGenreList();
        setUpBackButton();
    }

    private void setUpBackButton()
    {
        View backButton = getContentView().findViewById(R.id.phoneHeaderBackButton);
        if (backButton != null)
        {
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissPopup();
                }
            });
        }
    }

    private void setUpGenreList()
    {
        genreList = (ListView) getContentView().findViewById(R.id.searchTitlesPopupGenreList);
        genreAdapter = new GenreAdapter(activity);
        genreList.setAdapter(genreAdapter);

        genreList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String item = (String) genreAdapter.getItem(position);
                Analytics.holder.get().getSearchTracker().trackFilterSelected(item);
                activity.applySortOption(item);
                // The list is refreshed before closing so the genre adapter redraws after the
                // choice.
                genreAdapter.notifyDataSetChanged();
                dismissPopup();
            }
        });

        // Opens with the list scrolled to the genre currently applied in the activity's adapter.
        genreList.setSelection(genreAdapter.getPositionOfGenre(activity.getAdapter().getGenre()));
    }

    private void dismissPopup()
    {
        dismiss();
    }
}
