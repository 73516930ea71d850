/*
 * Holds the header map that image requests send. The map is stored and returned by reference, so
 * changes made through getRequestOptions reach every later user of this Configuration.
 */
package com.app.core.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the image loader: the headers sent with every image request.
 */
public class Configuration {

	private final Map<String, String> requestOptions;

	public Configuration() {
		this(new HashMap<String, String>());
	}

	public Configuration(Map<String, String> requestOptions) {
		this.requestOptions = requestOptions;
	}

	public Map<String, String> getRequestOptions() {
		return requestOptions;
	}
}
