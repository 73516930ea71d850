/*
 * Draws ad-break markers over a seek bar's track. initData supplies the breaks and the total
 * duration in seconds. onDraw first draws the normal bar, then maps each break's start and length
 * to a proportional span of the padded width and fills a rectangle there, and finally redraws the
 * thumb on top. Nothing extra is drawn until a positive duration and a non-empty list are set.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.BHTV.R;
import com.braranex.android.service.vod.VodAdBreak;

import java.util.ArrayList;

public class SeekBarWithAds extends SeekBar {
	private Drawable thumb; 
	private ArrayList<VodAdBreak> adBreakList;
	private int durationSecs;
	
	public SeekBarWithAds(Context context) {
		super(context);
	}
	
	public SeekBarWithAds(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public SeekBarWithAds (Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public void setThumb(Drawable th){
		super.setThumb(th);
		// Kept so onDraw can repaint the thumb above the markers.
		thumb = th;
	}
	
	public Drawable getSeekBarThumb(){
		return thumb;
	}
	
	public void initData(ArrayList<VodAdBreak> adBreaklist, int durationSec){
		adBreakList = adBreaklist;
		durationSecs = durationSec;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (durationSecs > 0 && adBreakList != null && adBreakList.size() > 0) {
			Paint paint = new Paint();
			paint.setColor(this.getResources().getColor(R.color.TWCSteelDark));
			
			int pgbarWidth = this.getWidth() - this.getPaddingLeft()
					- this.getPaddingRight();
			int pgbarHeight = this.getHeight() - this.getPaddingTop()
					- this.getPaddingBottom();
			int startline = this.getPaddingLeft();

			int seekBarheight =  getContext().getResources().getDimensionPixelSize(R.dimen.seekbarHeight);
			// Centres a band seekbarHeight pixels tall within the padded height; for example, a
			// height of 40 with a band of 4 gives top 18 and bottom 22.
			int rectangleTop = (pgbarHeight/2 - seekBarheight/2);
			int rectangleBottom = rectangleTop + seekBarheight;
			
			for (int i=0; i<adBreakList.size(); i++) {
				VodAdBreak adBreak = adBreakList.get(i);
				int adBreakDuration = (int) adBreak.getDurationSec();
				int adBreakStTime = (int) adBreak.getStartTimeSec();

				// For example, a 30 s break starting at 600 s in a 1200 s video, on a 400 px track
				// with 10 px left padding, spans x 210 to 220.
				float breakLength = (float) adBreakDuration / durationSecs
						* pgbarWidth;
				float breakStart = (float) adBreakStTime / durationSecs
						* pgbarWidth + startline;
				Rect rect = new Rect((int) breakStart, rectangleTop,
						(int) (breakStart + breakLength), rectangleBottom);

				canvas.drawRect(rect, paint);
			}
			this.getSeekBarThumb().draw(canvas);
		}
	}
}
