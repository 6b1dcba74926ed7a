/*
 * Holds one news item without change: the constructor sets every value and the getters only read
 * them. AppEssentials.convertJSONObjectToNewsObject builds it from a server item.
 */
package com.selvario.livenewsnepal;

/**
 * One news item as the database and the screens keep it.
 */
public class News {
	private String newsId, title, date, newsBody, address, category, thumbnail, image;
	private int numShares, numRates;
	private double avgRating;

	/**
	 * The argument order matters: eight strings, then shares, rating count and average. When built
	 * from JSON, image holds the item's "detail" value and thumbnail holds its "thumb" value.
	 */
	public News(String newsId, String title, String date, String newsBody, String address,
			String category, String thumbnail, String image, int numShares, int numRates,
			double avgRating) {
		this.newsId = newsId;
		this.title = title;
		this.date = date;
		this.newsBody = newsBody;
		this.address = address;
		this.category = category;
		this.thumbnail = thumbnail;
		this.image = image;
		this.numShares = numShares;
		this.numRates = numRates;
		this.avgRating = avgRating;
	}

	public String getNewsId() { return newsId; }
	public String getTitle() { return title; }
	public String getDate() { return date; }
	public String getNewsBody() { return newsBody; }
	public String getAddress() { return address; }
	public String getCategory() { return category; }
	public String getThumbnail() { return thumbnail; }
	public String getImage() { return image; }
	public int getNumShares() { return numShares; }
	public int getNumRates() { return numRates; }
	public double getAvgRating() { return avgRating; }
}
