/*
 * Genre with a name used for matching and display, and a channel count that the filter manager
 * sets.
 */
package com.braranex.android.service.livestreaming.filter;

/**
 * Model channel genre data. 
 */
public class Genre {
	
	private String name;
	private int count = 0;

	public Genre(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	
	public void setCount(int count) { this.count = count;}
	

	@Override
	public String toString() {
		return "StreamingChannelGenresResponse [genre=" + name + "]";
	}
	
}
