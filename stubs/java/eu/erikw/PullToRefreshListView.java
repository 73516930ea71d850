// Stand-in for eu.erikw.PullToRefreshListView (the PullToRefresh-ListView library, in the fork
// this app used; the library ships as an Android archive with its own resources and can't be had
// here). A ListView with one header row showing the pull text and the last-updated text; pulling
// the list down from its top past the header's threshold and letting go starts a refresh.
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private LinearLayout header;
    private TextView headerText;
    private TextView lastUpdatedTextView;
    private String pullToRefreshText = "Pull to refresh";
    private String refreshingText = "Loading...";
    private boolean showLastUpdatedText;
    private boolean refreshing;
    /** Set by the cache policy (polled); independent of pullDisabled. */
    private boolean refreshDisabled;
    /** Set by the screens while editing. */
    private boolean pullDisabled;
    private float downY = -1;
    private int pullThresholdPx;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        pullThresholdPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        headerText = new TextView(context);
        lastUpdatedTextView = new TextView(context);
        header.addView(headerText);
        header.addView(lastUpdatedTextView);
        addHeaderView(header, null, false);
        refreshIfIdle();
        updateLastUpdatedText();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing state; the caller does the loading itself. */
    public void setRefreshing() {
        refreshing = true;
        headerText.setText(refreshingText);
        headerText.setVisibility(VISIBLE);
        setSelection(0);
    }

    public void onRefreshComplete() {
        refreshing = false;
        refreshIfIdle();
        updateLastUpdatedText();
    }

    public void setShowLastUpdatedText(boolean showLastUpdatedText) {
        this.showLastUpdatedText = showLastUpdatedText;
        updateLastUpdatedText();
    }

    public void setTextPullToRefresh(String text) {
        this.pullToRefreshText = text;
    }

    public void setRefreshDisabled(boolean refreshDisabled) {
        this.refreshDisabled = refreshDisabled;
    }

    public void setPullDisabled(boolean pullDisabled) {
        this.pullDisabled = pullDisabled;
        refreshIfIdle();
    }

    /** When no refresh is running, shows the header for the current pull state. */
    public void refreshIfIdle() {
        if (!refreshing) {
            headerText.setText(pullToRefreshText);
            headerText.setVisibility(pullDisabled ? GONE : VISIBLE);
        }
    }

    public void updateLastUpdatedText() {
        String text = getLastUpdateText();
        boolean show = showLastUpdatedText && !pullDisabled && text != null && text.length() > 0;
        lastUpdatedTextView.setText(text);
        lastUpdatedTextView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Always empty in this stub, so updateLastUpdatedText keeps the row hidden unless a subclass
     * overrides this; the library shows the time of the last completed refresh instead.
     */
    protected String getLastUpdateText() {
        return "";
    }

    private boolean canPull() {
        return !refreshing && !refreshDisabled && !pullDisabled && getFirstVisiblePosition() == 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = canPull() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Only the distance between press and release is checked here, and the header
                // never moves with the finger; the library instead drags the header down while
                // pulling and switches it to a release text once past the threshold.
                if (downY >= 0 && canPull() && event.getY() - downY >= pullThresholdPx) {
                    setRefreshing();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
