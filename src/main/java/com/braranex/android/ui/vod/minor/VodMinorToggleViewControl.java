/*
 * A grid/list switch for the subcategory screen, inflated from its own layout. On large screens it
 * shows two segmented icons, and a click anywhere on their container toggles. On other screens it
 * shows one button bearing the icon of the view it would switch to. isGridView is the only state:
 * each click flips it, refreshes the icons and, if a listener is set, reports the new type. The
 * single-argument constructor neither inflates the layout nor wires any buttons.
 */
package com.braranex.android.ui.vod.minor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BHTV.R;
import com.braranex.android.ui.utils.DeviceUtils;

public class VodMinorToggleViewControl extends LinearLayout implements View.OnClickListener {

    private ImageView gridButton;
    private ImageView listButton;
    private ImageButton toggleGridListButton;
    private ViewChangeListener listener;
    private boolean isLargeDevice;
    private LinearLayout vodMinorToggleLayout;
    /**
     * true means grid. The control starts in grid mode.
     */
    boolean isGridView = true;

    public static interface ViewChangeListener {
        public void onViewTypeChanged(ViewType newType);
    }

    public static enum ViewType {
        GRID_VIEW, LIST_VIEW
    }

    public VodMinorToggleViewControl(Context context) {
        super(context);
    }

    public VodMinorToggleViewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vod_minor_toggle_view, this);
        loadUIElements(context);
    }

    public VodMinorToggleViewControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vod_minor_toggle_view, this);
        loadUIElements(context);
    }

    private void loadUIElements(Context context) {
        isLargeDevice = DeviceUtils.isLargeScreen(context);
        if (isLargeDevice) {
            loadViewsTablet();
        } else {
            isGridView = true;
            loadViewsPhone();
        }
    }

    public void setListener(ViewChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void loadViewsPhone() {
        toggleGridListButton = (ImageButton) findViewById(R.id.vodMinorToggleGridListButton);
        toggleGridListButton.setOnClickListener(this);
    }

    private void loadViewsTablet() {
        gridButton = (ImageView) findViewById(R.id.vodMinorGridButton);
        listButton = (ImageView) findViewById(R.id.vodMinorListButton);
        // At creation only the icon of the initial state is made active. The other icon keeps the
        // image set in the layout.
        if (isGridView) {
            gridButton.setImageResource(R.drawable.vod_grid_icon_active);
        } else {
            listButton.setImageResource(R.drawable.vod_list_icon_active);
        }
        vodMinorToggleLayout = (LinearLayout) findViewById(R.id.vodMinorToggleLayout);
        vodMinorToggleLayout.setOnClickListener(this);
    }

    private void updateToggleButton() {
        if (isGridView) {
            // In grid mode the phone button shows the list icon, because it always shows the mode
            // it switches to.
            toggleGridListButton.setImageResource(R.drawable.vod_list_icon);
        } else {
            toggleGridListButton.setImageResource(R.drawable.vod_grid_icon);
        }
    }

    private void updateSegmentedButtons() {
        if (isGridView) {
            gridButton.setImageResource(R.drawable.vod_grid_icon_active);
            listButton.setImageResource(R.drawable.vod_list_icon);
        } else {
            gridButton.setImageResource(R.drawable.vod_grid_icon);
            listButton.setImageResource(R.drawable.vod_list_icon_active);
        }
    }

    @Override
    public void onClick(View view) {
        // Flips the state before updating the icons and notifying, so the listener receives the
        // new type.
        isGridView = !isGridView;
        updateButton();
        if (listener != null)
            listener.onViewTypeChanged(getCurrentViewType());
    }

    private void updateButton() {
        // toggleGridListButton is assigned only on small screens. On large screens it stays null,
        // so its null check picks between the phone button and the segmented buttons.
        if (toggleGridListButton != null) {
            updateToggleButton();
        } else {
            updateSegmentedButtons();
        }
    }

    /**
     * Changes only the state and icons. The listener is not notified, and setListViewDefault below
     * behaves the same way.
     */
    public void setCurrentViewType(ViewType type) {
        isGridView = (type == ViewType.GRID_VIEW);
        updateButton();
    }

    public ViewType getCurrentViewType() {
        return isGridView ? ViewType.GRID_VIEW : ViewType.LIST_VIEW;
    }

    public void setListViewDefault() {
        isGridView = false;
        updateButton();
    }

}
