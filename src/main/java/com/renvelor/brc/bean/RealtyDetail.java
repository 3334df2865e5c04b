/*
 * Holds the detail page of a real-estate project: text blocks, coordinates, and picture, video,
 * news, album and progress URLs. parse maps the server's snake_case keys onto camelCase fields and
 * turns missing keys into empty strings. toString renders the fields for logging. All values stay
 * as strings, including lat and lgt, so map code must convert them itself.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 地产详情
 * 
 */
public class RealtyDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title; //标题
	private String keyWord; //关键字
	private String showPic; //地产logo
	private String propertyHeaderUrl; //项目负责人照片
	private String householdHeaderUrl; //产调负责人照片
	private String overallViewUrl; //全景地址
	private String newsUrl; //项目动态地址
	private String videoUrl; //视频地址
	private String album_url; //相册地址
	private String address;
	/**
	 * Longitude as text, read from the lgt key and paired with lat.
	 */
	private String lgt;
	/**
	 * Latitude as text; an absent key gives an empty string, so a numeric conversion needs a check
	 * first.
	 */
	private String lat;
	private String introduction; //首页详细内容
	private String projectIntroduction; //项目负责人介绍
	private String transportFacilities; //周边配套
	private String progressUrl; //项目进度地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getShowPic() {
		return showPic;
	}

	public void setShowPic(String showPic) {
		this.showPic = showPic;
	}

	public String getPropertyHeaderUrl() {
		return propertyHeaderUrl;
	}

	public void setPropertyHeaderUrl(String propertyHeaderUrl) {
		this.propertyHeaderUrl = propertyHeaderUrl;
	}

	public String getHouseholdHeaderUrl() {
		return householdHeaderUrl;
	}

	public void setHouseholdHeaderUrl(String householdHeaderUrl) {
		this.householdHeaderUrl = householdHeaderUrl;
	}

	public String getOverallViewUrl() {
		return overallViewUrl;
	}

	public void setOverallViewUrl(String overallViewUrl) {
		this.overallViewUrl = overallViewUrl;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLgt() {
		return lgt;
	}

	public void setLgt(String lgt) {
		this.lgt = lgt;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getProjectIntroduction() {
		return projectIntroduction;
	}

	public void setProjectIntroduction(String projectIntroduction) {
		this.projectIntroduction = projectIntroduction;
	}

	public String getTransportFacilities() {
		return transportFacilities;
	}

	public void setTransportFacilities(String transportFacilities) {
		this.transportFacilities = transportFacilities;
	}

	public String getProgressUrl() {
		return progressUrl;
	}

	public void setProgressUrl(String progressUrl) {
		this.progressUrl = progressUrl;
	}

	/**
	 * Returns null only when json is null. Key names differ from field names: household_header_url
	 * feeds householdHeaderUrl and showpic feeds showPic. A change to a server key must therefore
	 * be made in these strings, not in the field names.
	 */
	public static RealtyDetail parse(JSONObject json) {
		RealtyDetail property = null;
		if (json == null)
			return null;
		// Exceptions are printed and the partly filled object is returned instead of null.
		try {
				property = new RealtyDetail();
				property.setAddress(json.optString("address"));					
				property.setHouseholdHeaderUrl(json.optString("household_header_url")) ;		
				property.setIntroduction(json.optString("introduction")) ;		
				property.setKeyWord(json.optString("keyword")) ;		
				property.setLat(json.optString("lat")) ;			
				property.setLgt(json.optString("lgt")) ;		
				property.setNewsUrl(json.optString("news_url")) ;		
				property.setOverallViewUrl(json.optString("overall_view_url")) ;		
				property.setProjectIntroduction(json.optString("project_introduction")) ;		
				property.setPropertyHeaderUrl(json.optString("property_header_url")) ;	
				property.setShowPic(json.optString("showpic")) ;		
				property.setTitle(json.optString("title")) ;		
				property.setTransportFacilities(json.optString("transport_facilities")) ;		
				property.setVideoUrl(json.optString("video_url")) ;		
				// album_url keeps the underscore in its field and accessor names, unlike the other
				// URL fields.
				property.setAlbum_url(json.optString("album_url"));
				property.setProgressUrl(json.optString("progress_url"));
			}catch(Exception e){
				e.printStackTrace();
			}
		return property;
	}

	public String getAlbum_url() {
		return album_url;
	}

	public void setAlbum_url(String album_url) {
		this.album_url = album_url;
	}

	@Override
	public String toString() {
		// Concatenates the fields into one line for logging; null fields appear as the word null.
		return "RealtyDetail [title=" + title + ", keyWord=" + keyWord
				+ ", showPic=" + showPic + ", propertyHeaderUrl="
				+ propertyHeaderUrl + ", householdHeaderUrl="
				+ householdHeaderUrl + ", overallViewUrl=" + overallViewUrl
				+ ", newsUrl=" + newsUrl + ", videoUrl=" + videoUrl
				+ ", address=" + address + ", lgt=" + lgt + ", lat=" + lat
				+ ", introduction=" + introduction
				+ ", projectIntroduction=" + projectIntroduction
				+ ", transportFacilities=" + transportFacilities
				+ ", album_url=" + album_url + "]";
	}

}
