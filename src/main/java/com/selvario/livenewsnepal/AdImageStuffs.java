/*
 * Holds one ad entry as plain data: the image address, the category it belongs to, a version
 * number and the link a tap opens.
 */
package com.selvario.livenewsnepal;

/**
 * One ad from the server's list: its image, category, version and the link it opens.
 */
public class AdImageStuffs {
	private String adLink, adCategory, linkToNavigate;
	private int adVersion;

	/**
	 * The argument order differs from the field order: the version comes third and the navigate
	 * link comes last.
	 */
	public AdImageStuffs(String adLink, String adCategory, int adVersion, String linkToNavigate) {
		this.adLink = adLink;
		this.adCategory = adCategory;
		this.adVersion = adVersion;
		this.linkToNavigate = linkToNavigate;
	}

	public String getAdLink() { return adLink; }
	public String getAdCategory() { return adCategory; }
	public int getAdVersion() { return adVersion; }
	public String getLinkToNavigate() { return linkToNavigate; }
}
