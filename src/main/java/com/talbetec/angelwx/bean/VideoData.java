/*
 * One downloaded chapter record. Its fields are package-private, so VideoDaoImpl fills them
 * directly from the cursor.
 */
package com.talbetec.angelwx.bean;

/**
 * 本地记录的一个下载章节：videoName为课程名，videoId为章节ID
 */
public class VideoData {
	String videoName;
	String videoUrl;
	String videoId;
	String chapterName;
	String videoType;
	String videoImg;

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	/**
	 * videoUrl and videoType have setters only; inside this package, VideoDaoImpl reads and writes
	 * the fields directly.
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getVideoImg() {
		return videoImg;
	}
}
