/*
 * Fixed list of eighteen genres in alphabetical order, plus a factory that builds a channel
 * matcher for a genre.
 */
package com.braranex.android.service.livestreaming.filter;

import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.util.Filter;

import java.util.ArrayList;

/**
 * Channel genre list.
 */
public class GenreList {

	private ArrayList<Genre> genres = new ArrayList<Genre>();
	
	public GenreList() {
		genres.add(new Genre("Action"));
		genres.add(new Genre("Children"));
		genres.add(new Genre("Comedy"));
		genres.add(new Genre("Crime"));
		genres.add(new Genre("Documentary"));
		genres.add(new Genre("Drama"));
		genres.add(new Genre("Entertainment"));
		genres.add(new Genre("Music"));
		genres.add(new Genre("News"));
		genres.add(new Genre("Reality"));
		genres.add(new Genre("Romance"));
		genres.add(new Genre("Shopping"));
		genres.add(new Genre("Sitcom"));
		genres.add(new Genre("Spanish"));
		genres.add(new Genre("Special"));
		genres.add(new Genre("Sport"));
		genres.add(new Genre("Suspense"));
		genres.add(new Genre("Talk"));
	}
	
	/**
	 * Returns the held list itself, so changes a caller makes show up in every later getFilters
	 * call.
	 */
	public ArrayList<Genre> getGenres() { return genres; }
	
	@Override
	public String toString() {
		return "StreamingChannelGenresList [genreList=" + genres + "]";
	}
	
	/**
	 * Matches by case-insensitive substring: a channel passes if any of its genre strings contains
	 * the genre name. Example: "Sports News" matches both Sport and News, while "Sitcom" does not
	 * match Comedy. A channel with a null genre list never matches.
	 */
	public Filter<StreamingChannel> createGenreMatcher(final Genre genre) {
		return new Filter<StreamingChannel>() {
			@Override
			public boolean accept(StreamingChannel o) {
				ArrayList<String> channelGenres = o.getGenres(); 
				if (channelGenres != null) {
					for (int i = 0; i < channelGenres.size(); i++) {
						if (channelGenres.get(i).toUpperCase().contains(genre.getName().toUpperCase())) {
							return true;
						}
					}
				}
				return false;
			}
		};
	}
	
}
