/*
 * Maps one video record from JSON with Gson: the annotated fields take their values from keys such
 * as video_m3u8 or video_name, while the unannotated fields hold local state such as selection,
 * like and dislike flags, offline copy details and intro or outro markers. Gson still matches
 * fields without the annotation under their own field names. Because the class is Serializable,
 * whole instances can be passed around as serialized objects. The transient thumb and jsonObject
 * are skipped by both Java serialization and Gson's defaults, so they come back null after either
 * round trip.
 */
package com.app.models;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoModels implements Serializable {

	@SerializedName("video_m3u8")
	public String videoUrl;

	@SerializedName("video_m3u8_2")
	public String videoLandUrl;

	@SerializedName("video_share_url")
	public String videoShareUrl;

	@SerializedName("partner_thumbnail_logo")
	public String partnerThumbnailLogo;

	@SerializedName("video_name")
	public String videoName;

	@SerializedName("video_description")
	public String videoDescription;

	@SerializedName("video_id")
	public String videoId;

	@SerializedName("video_version_id")
	public String videoVersionID;

	@SerializedName("video_rendition_thumbnail")
	public String videoThumbnailUrl;

	/**
	 * A primitive field, so it stays 0 when the JSON carries no duration key.
	 */
	@SerializedName("duration")
	public int duration;

	// Defines whether the video selected or not
	boolean selected;

	// Defines whether video has been commented or not
	boolean comment;

	// Defines whether video liked or not
	boolean liked;

	// Defines whether video disliked or not
	boolean dislike;

	// Defines whether this video is cached or not
	boolean offline;

	// Defines whether this video has been provided from the player
	boolean fromPlayer;

	// Defines MP3 path for audio
    String mp3Path;

    // Defines whether this video has been added recently
    boolean newAdded = false;

    // Defines that the video has been renamed or not
    boolean renamed = false;
    
	// Defines whether this video is intro or not
	boolean isIntro;

	// Defines whether this video is outro or not
	boolean isOutro;
	
    @SerializedName("video_type")
    public String videoType;
	
	/**
	 * Unlike thumb, this path is neither annotated nor transient, so it survives serialization
	 * with the rest of the local state.
	 */
	String offlinePath;
	/**
	 * Holds an in-memory image only; after deserialization it is null and must be set again before
	 * use.
	 */
	transient Bitmap thumb;

	transient JSONObject jsonObject;

	/**
	 * TextUtils.isEmpty treats null and "" alike, and the fallback is written back into the field,
	 * so even a read changes state. For example, a record with no video_type key holds null until
	 * this getter runs, and then holds "", which Gson would then write out as an empty string
	 * instead of leaving the key out.
	 */
	public String getVideoType() {
		// never hand out a null type
		if (TextUtils.isEmpty(videoType)) {
			videoType = "";
		}
		
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}
	
	/**
	 * Gson calls a no-argument constructor when one exists, so these assignments also run for
	 * records built from JSON; they only restate Java's default of false.
	 */
	public VideoModels(){
		selected = false;
		comment = false;
		newAdded = false;
	}

    public String getPartnerThumbnailLogo() {
		return partnerThumbnailLogo;
	}

	public void setPartnerThumbnailLogo(String partnerThumbnailLogo) {
		this.partnerThumbnailLogo = partnerThumbnailLogo;
	}

    public String getVideoShareUrl() {
		return videoShareUrl;
	}

	public void setVideoShareUrl(String videoShareUrl) {
		this.videoShareUrl = videoShareUrl;
	}

    public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoDescription() {
		return videoDescription;
	}

	public void setVideoDescription(String videoDescription) {
		this.videoDescription = videoDescription;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoThumbnailUrl() {
		return videoThumbnailUrl;
	}

	public void setVideoThumbnailUrl(String videoThumbnailUrl) {
		this.videoThumbnailUrl = videoThumbnailUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

    public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

    public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public String getVideoVersionID() {
		return videoVersionID;
	}

	public void setVideoVersionID(String videoVersionID) {
		this.videoVersionID = videoVersionID;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isDislike() {
		return dislike;
	}

	public void setDislike(boolean dislike) {
		this.dislike = dislike;
	}

    /**
     * A null is mapped to "" for the caller, but unlike getVideoType the field itself stays null,
     * so serializing the object still leaves video_m3u8_2 absent.
     */
    public String getVideoLandUrl() {
		if (videoLandUrl == null) {
			return "";
		}

		return videoLandUrl;
	}

	public void setVideoLandUrl(String videoLandUrl) {
		this.videoLandUrl = videoLandUrl;
	}

    public String getOfflinePath() {
		return offlinePath;
	}

	public void setOfflinePath(String offlinePath) {
		this.offlinePath = offlinePath;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public boolean isFromPlayer() {
		return fromPlayer;
	}

	public void setFromPlayer(boolean fromPlayer) {
		this.fromPlayer = fromPlayer;
	}

	public String getMp3Path() {
		return mp3Path;
	}

	public void setMp3Path(String mp3Path) {
		this.mp3Path = mp3Path;
	}

	public boolean isNewAdded() {
		return newAdded;
	}

	public void setNewAdded(boolean newAdded) {
		this.newAdded = newAdded;
	}

	public boolean isRenamed() {
		return renamed;
	}

	public void setRenamed(boolean renamed) {
		this.renamed = renamed;
	}
	
	/**
	 * Returns the stored reference itself, so callers that modify the returned object also modify
	 * the one held here.
	 */
	public JSONObject getJsonObject() {
    	return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
    	this.jsonObject = jsonObject;
    }
    
    public Bitmap getThumb() {
		return thumb;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	public boolean isIntro() {
		return isIntro;
	}

	public void setIntro(boolean isIntro) {
		this.isIntro = isIntro;
	}
	
	public boolean isOutro() {
		return isOutro;
	}

	public void setOutro(boolean isOutro) {
		this.isOutro = isOutro;
	}

}
