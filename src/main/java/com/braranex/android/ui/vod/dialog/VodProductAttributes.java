/*
 * Fills the attribute rows of the VOD product dialog from an event's details. Each value's text
 * view sits inside its own row, and visibility is toggled on that parent. Rows start hidden
 * through hideAllRows, and each setter reveals its row only when it has a value. So rows stay
 * hidden for null or empty strings and zero timestamps, and no setter ever hides a row again.
 */
package com.braranex.android.ui.vod.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.ui.utils.TimeFormatTextView;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.util.Strings;

import java.util.ArrayList;

public class VodProductAttributes {

	private ViewGroup container;
	private TextView actorsView;
	private TextView directorView;
	private TextView genreView;
	private TimeTextView releaseDateView;
	private TimeFormatTextView runTimeView;
	private TimeTextView expiresView;
	
	public VodProductAttributes(ViewGroup container) {
		super();
		this.container = container;
		// Views are looked up once here, so the container must already hold the attribute layout.
		bindViews();
		
	}
	
	private void bindViews() {
		actorsView = (TextView) container.findViewById(R.id.vodProductDialogActors);
		directorView = (TextView) container.findViewById(R.id.vodProductDialogDirector);
		genreView = (TextView) container.findViewById(R.id.vodProductDialogGenre);
		releaseDateView = (TimeTextView) container.findViewById(R.id.vodProductDialogReleaseDate);
		runTimeView = (TimeFormatTextView) container.findViewById(R.id.vodProductDialogRunTime);
		expiresView = (TimeTextView) container.findViewById(R.id.vodProductDialogExpires);
	}
	
	
	private void hideRow(View view) {
		// Relies on the view's direct parent being the whole row, label included.
		View parent = (View) view.getParent();
		parent.setVisibility(View.GONE);
	}

	private void showRow(View view) {
		View parent = (View) view.getParent();
		parent.setVisibility(View.VISIBLE);
	}
	
	public void hideAllRows() {
		hideRow(actorsView);
		hideRow(directorView);
		hideRow(genreView);
		hideRow(releaseDateView);
		hideRow(runTimeView);
		hideRow(expiresView);
	}
	
	private void setRowText(TextView view, String text) {
		// Null or empty text leaves both the row's visibility and its previous text unchanged.
		if ((text != null) && (text.length() > 0)) {
			showRow(view);
			view.setText(text);
		}
	}
	
	public void setActorList(ArrayList<String> actors) {
		
		// Strings.join turns the list into one string, and an empty result keeps the row hidden.
		setActors(Strings.join(actors, 4));
	}

	public void setActors(String actors) {
		setRowText(actorsView, actors);
	}
	
	public void setDirector(String director) {
		setRowText(directorView, director);
	}
	
	public void setGenreList(ArrayList<String> genres) {
		setGenre(Strings.join(genres, 5));
	}

	public void setGenre(String genre) {
		setRowText(genreView, genre);
	}
	
	public void setReleaseDate(long utcSec) {
		// Zero means no date, and the row keeps its previous visibility.
		if(utcSec != 0){
			showRow(releaseDateView);
			releaseDateView.setUtcSec(utcSec);
		}
	}
	
	public void setRunTime(String runTime) {
		if ((runTime != null) && (runTime.length() > 0)) {
			showRow(runTimeView);
			runTimeView.setTimeString(runTime);
		}
	}
	
	public void setExpires(long utcSec) {
		if(utcSec != 0){
			showRow(expiresView);
			expiresView.setUtcSec(utcSec);
		}
	}
	
	/**
	 * Dereferences getDetails for each field. Every value goes through its setter, so empty ones
	 * stay hidden.
	 */
	public void bindEvent(VodEvent event) {
		setActorList(event.getDetails().getActors());
		setDirector(event.getDetails().getDirector());
		setGenreList(event.getDetails().getGenreStrings());
		setReleaseDate(event.getDetails().getOriginalAirDateUtcSec());
		setRunTime(event.getDetails().getDisplayRunTime());
		setExpires(event.getDetails().getExpirationDateUtcSec());
	}
	
	
}
