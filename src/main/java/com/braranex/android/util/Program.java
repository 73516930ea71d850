/*
 * Holds a program's listing details alongside an unrelated service-error record in the same bean.
 * Every member is a plain accessor with no validation or conversion. Several error getters have
 * names that differ from their setters, so pair them by field rather than by name.
 */
package com.braranex.android.util;

@SuppressWarnings("unused")
public class Program {

	private int number;
	private String title;
	private String description;
	private String subtitle;
	private String imageUrl;
	private String genre;
	private String rating;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	// Service-error record (HttpRequest fills it, AnalyticsReporter reads it)
	private String authFailure;
	private String failureReason;
	/**
	 * Stays 0 until setStatusCode is called, because int fields default to zero.
	 */
	private int statusCode;
	private String statusMessage;
	private String host;
	private String path;
	private String query;

	public void setAuthFailure(String authFailure) {
		this.authFailure = authFailure;
	}

	/**
	 * Returns the value stored by setAuthFailure.
	 */
	public String getPiAuthFailure() {
		return authFailure;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Returns the value stored by setStatusCode.
	 */
	public int getErrorCode() {
		return statusCode;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns only the path set by setPath; the host and query are kept separately and are not
	 * joined in.
	 */
	public String getUrl() {
		return path;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Returns the query string stored by setQuery.
	 */
	public String getRequestParam() {
		return query;
	}
}
