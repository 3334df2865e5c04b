/*
 * Carries one 3D album entry: a cover picture, music, title and intro, plus six face images
 * (front, back, left, right, top, bottom). parse fills every field from the JSON key of the same
 * lower-case name. toString prints all fields for logging. The class is Serializable so instances
 * can be written out through Java serialization.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 3D相册的序列化类
 * 
 */
public class Photo3D implements Serializable {

	/**
	 * A fixed id of 1; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String title;
	private String intro;
	private String keyword;
	private String time;
	private String picurl;
	private String music;
	private String backpic;
	private String leftpic;
	private String toppic;
	private String bottompic;
	private String rightpic;
	private String frontpic;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public String getBackpic() {
		return backpic;
	}

	public void setBackpic(String backpic) {
		this.backpic = backpic;
	}

	public String getLeftpic() {
		return leftpic;
	}

	public void setLeftpic(String leftpic) {
		this.leftpic = leftpic;
	}

	public String getToppic() {
		return toppic;
	}

	public void setToppic(String toppic) {
		this.toppic = toppic;
	}

	public String getBottompic() {
		return bottompic;
	}

	public void setBottompic(String bottompic) {
		this.bottompic = bottompic;
	}

	public String getRightpic() {
		return rightpic;
	}

	public void setRightpic(String rightpic) {
		this.rightpic = rightpic;
	}

	public String getFrontpic() {
		return frontpic;
	}

	public void setFrontpic(String frontpic) {
		this.frontpic = frontpic;
	}

	/**
	 * Returns null only for a null object. Otherwise it returns a Photo3D in which missing string
	 * keys are empty strings and a missing id is 0.
	 */
	public static Photo3D parse(JSONObject json) {
		Photo3D photo = null;
		if (json == null)
			return null;
		// Any exception is printed and the object built so far is still returned, so a caller may
		// receive one with later fields unset.
		try{
			
		photo = new Photo3D();
		// optInt also converts a numeric string such as "12" to 12; other text gives 0.
		photo.setId(json.optInt("id"));
		photo.setName(json.optString("name"));
		photo.setTime(json.optString("time"));
		photo.setIntro(json.optString("intro"));
		photo.setBackpic(json.optString("backpic"));
		photo.setBottompic(json.optString("bottompic"));
		photo.setFrontpic(json.optString("frontpic"));
		photo.setKeyword(json.optString("keyword"));
		photo.setLeftpic(json.optString("leftpic"));
		photo.setMusic(json.optString("music"));
		photo.setPicurl(json.optString("picurl"));
		photo.setRightpic(json.optString("rightpic"));
		photo.setTitle(json.optString("title"));
		photo.setToppic(json.optString("toppic"));
		} catch(Exception e){
			e.printStackTrace();
		}
		return photo;
	}

	@Override
	public String toString() {
		// One-line dump of every field; fields never set print as the word null.
		return "Photo3D [id=" + id + ", name=" + name + ", title=" + title
				+ ", intro=" + intro + ", keyword=" + keyword + ", time="
				+ time + ", picurl=" + picurl + ", music=" + music
				+ ", backpic=" + backpic + ", leftpic=" + leftpic + ", toppic="
				+ toppic + ", bottompic=" + bottompic + ", rightpic="
				+ rightpic + ", frontpic=" + frontpic + "]";
	}
}
