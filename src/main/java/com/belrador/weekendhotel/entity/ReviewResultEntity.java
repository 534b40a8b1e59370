/*
 * Holds one review with its channel, score, text, author, times and feedback. Every field is a
 * String, including Score and both times.
 */
package com.belrador.weekendhotel.entity;

public class ReviewResultEntity {
	public String ChannelID;
	public String ChannelName;
	public String Id;
	public String Score;
	public String Title;
	
	public String Content;
	public String Text;
	public String Author;
	public String Time;
	public String FeedbackTime;
	
	public String FeedbackText;
	public String OTAAccessUrl;
	public String ScoreDetail;
}
