/*
 * Genre list parsed from JSON. Reading the genres key marks each genre selected when its name is
 * among the favorite genres, and builds a map from genre name to subgenres that
 * filterChannelsByGenre uses.
 */
package com.braranex.android.service.livestreaming;

import com.braranex.android.util.JsonArrayUtil;
import com.braranex.android.util.Timestamped;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class StreamingGenresList extends Timestamped {

	private ArrayList<StreamingGenre> genres;
	private StringListHolder favoriteGenres;
	private HashMap<String, ArrayList<String>> subgenresByGenre;
	 
	@Override
	protected boolean readField(String name, JsonReader reader) throws IOException, IllegalAccessException, InstantiationException {
		if (name == "genres") {
			genres = JsonArrayUtil.readList(StreamingGenre.class, reader);
			// The map is rebuilt each time the key is read; when two genres share a name, the
			// later one's subgenres win.
			subgenresByGenre = new HashMap<String, ArrayList<String>>();
			for(StreamingGenre g : genres) {
				// favoriteGenres must already be filled in when the genres key is parsed.
				g.setSelected(favoriteGenres.getItems().contains(g.getName()));
				subgenresByGenre.put(g.getName(), g.getSubgenres());
			}
		} else {
			return false;
		}
		return true;
	}

	public ArrayList<StreamingGenre> getGenres() {
		return genres;
	}
	
	

	public HashMap<String, ArrayList<String>> getSubgenresByGenre() {
		return subgenresByGenre;
	}

	@Override
	public String toString() {
		return "StreamingChannelGenresList [genreList=" + genres + "]";
	} 
}
