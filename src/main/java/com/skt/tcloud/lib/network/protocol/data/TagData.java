/*
 * Holds one tag record, filled from the nested Builder and read through getters, and groups the
 * code enums used for tag searches and sorting. Every Builder field starts as null, so getters
 * return null for anything never set. The exceptions are getWorkType and getMediaType, which
 * dereference their enums and throw when those were not set. Two Builder constructors preset
 * common field groups, and the public constructor copies all Builder fields across. SearchType,
 * OrderTypes and OrderValues each map their constants to code strings and are not referenced
 * elsewhere in this class.
 */
package com.skt.tcloud.lib.network.protocol.data;

public class TagData {

	private WorkType workType = null;

	private String groupTagID = null;

	private MediaMetaType mediaType = null;

	private String contentsID = null;

	private String deviceType = null;

	private String deviceID = null;

	private String tagType = null;

	private String tagID = null;

	private String tagName = null;

	private String regDate = null;

	private String modifyDate = null;

	private String searchDate = null;

	private String tagRegCount = null;

	private String channelType = null;

	private String tagThumbnailID = null;

	private String tagThumbnailPath = null;

	private String chosung = null;

	public String getChosung() {
		return chosung;
	}

	public String getRegDate() {
		return regDate;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public String getSearchDate() {
		return searchDate;
	}

	public String getTagRegCount() {
		return tagRegCount;
	}

	public String getChannelType() {
		return channelType;
	}

	public String getTagThumbnailID() {
		return tagThumbnailID;
	}

	public String getTagThumbnailPath() {
		return tagThumbnailPath;
	}

	/**
	 * Throws NullPointerException when the no-argument Builder was used and setWorkType was never
	 * called, because the Builder default is null.
	 */
	public String getWorkType() {
		return workType.getWorkType();
	}

	/**
	 * Returns the MediaMetaType code string, for example "0" for TAG_PHOTO. It throws if mediaType
	 * was left null.
	 */
	public String getMediaType() {
		return mediaType.getMediaType();
	}

	public String getTagType() {
		return tagType;
	}

	public String getTagID() {
		return tagID;
	}

	public String getTagName() {
		return tagName;
	}

	public String getGroupTagID() {
		return groupTagID;
	}

	public String getContentsID() {
		return contentsID;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceID() {
		return deviceID;
	}

	/**
	 * Search modes coded "0" to "2" in declared order.
	 */
	public enum SearchType {
		ALL("0"), CHOSUNG("1"), TAG_NAME("2");

		private String value;

		private SearchType(String value) {
			this.value = value;
		}

		public String getSearchType() {
			return value;
		}
	}

	/**
	 * The codes overlap: ASC and CLOUD_VIEW_FREQUENCY both give "1", and DESC and CLOUD__VIEW_REG
	 * both give "2". A code alone therefore does not identify the constant.
	 */
	public enum OrderTypes {
		ASC("1"), DESC("2"), CLOUD_VIEW_CHOSUNG("0"), CLOUD_VIEW_FREQUENCY("1"), CLOUD__VIEW_REG("2");

		private String orderType;

		private OrderTypes(String type) {
			this.orderType = type;
		}

		public String getOrderType() {
			return orderType;
		}
	}

	/**
	 * Sort keys coded "0" through "9" in declared order, from FILENAME to EXTENSION.
	 */
	public enum OrderValues {
		FILENAME("0"), REGDATE("1"), RESOLUTION("2"), SIZE("3"), MODIFY_DATE("4"), PLAY_TIME("5")
		, ARTIST("6"), ALBUM_NAME("7"), GENRE("8"), EXTENSION("9");

		private String orderValue;

		private OrderValues(String value) {
			this.orderValue = value;
		}

		public String getOrderValue() {
			return orderValue;
		}
	}

	/**
	 * Fluent builder whose setters return this for chaining. Unlike MetaData.Builder, every
	 * default here is null, so work type and media type must be supplied before the matching
	 * TagData getters are used.
	 */
	public static final class Builder {

		private WorkType workType = null;

		private String groupTagID = null;

		private MediaMetaType mediaType = null;

		private String tagID = null;

		private String tagName = null;

		private String tagType = null;

		private String contentsID = null;

		private String deviceType = null;

		private String deviceID = null;

		private String regDate = null;

		private String modifyDate = null;

		private String searchDate = null;

		private String tagRegCount = null;

		private String channelType = null;

		private String tagThumbnailID = null;

		private String tagThumbnailPath = null;

		private String chosung = null;

		public Builder() {

		}

		/**
		 * Presets the work type, media type and tag type; the other fields stay null.
		 */
		public Builder(WorkType workType, MediaMetaType mediaType, String tagType) {
			this.workType = workType;
			this.tagType = tagType;
			this.mediaType = mediaType;
		}

		/**
		 * Presets the work type, media type, content id, device id and device type; the tag id,
		 * tag name and tag type stay null.
		 */
		public Builder(WorkType workType, MediaMetaType mediaType, String contentsID ,String deviceID,String deviceType) {
			this.workType = workType;
			this.deviceID = deviceID;
			this.mediaType = mediaType;
			this.contentsID = contentsID;
			this.deviceType = deviceType;
		}

		public Builder setWorkType(WorkType workType) {
			this.workType = workType;
			return this;
		}

		public Builder setMediaType(MediaMetaType mediaType) {
			this.mediaType = mediaType;
			return this;
		}

		public Builder setTagType(String tagType) {
			this.tagType = tagType;
			return this;
		}

		public Builder setTagID(String tagID) {
			this.tagID = tagID;
			return this;
		}

		public Builder setTagName(String tagName) {
			this.tagName = tagName;
			return this;
		}

		public Builder setGroupTagID(String groupTagID) {
			this.groupTagID = groupTagID;
			return this;
		}

		public Builder setContentsID(String contentsID) {
			this.contentsID = contentsID;
			return this;
		}

		public Builder setDeviceType(String deviceType) {
			this.deviceType = deviceType;
			return this;
		}

		public Builder setDeviceID(String deviceID) {
			this.deviceID = deviceID;
			return this;
		}

		public Builder setRegDate(String regDate) {
			this.regDate = regDate;
			return this;
		}

		public Builder setModifyDate(String modifyDate) {
			this.modifyDate = modifyDate;
			return this;
		}

		public Builder setSearchDate(String searchDate) {
			this.searchDate = searchDate;
			return this;
		}

		public Builder setTagRegCount(String tagRegCount) {
			this.tagRegCount = tagRegCount;
			return this;
		}

		public Builder setChannelType(String channelType) {
			this.channelType = channelType;
			return this;
		}

		public Builder setTagThumbnailID(String tagThumbnailID) {
			this.tagThumbnailID = tagThumbnailID;
			return this;
		}

		public Builder setTagThumbnailPath(String tagThumbnailPath) {
			this.tagThumbnailPath = tagThumbnailPath;
			return this;
		}

		public Builder setChosung(String chosung) {
			this.chosung = chosung;
			return this;
		}

		/**
		 * Returns a new TagData on each call, and the builder keeps its values for reuse.
		 */
		public TagData build() {
			return new TagData(this);
		}
	}

	/**
	 * Copies all seventeen Builder fields one by one. A null builder throws NullPointerException.
	 */
	public TagData(Builder builder) {
		workType = builder.workType;
		groupTagID = builder.groupTagID;
		mediaType = builder.mediaType;
		tagID = builder.tagID;
		tagName = builder.tagName;
		tagType = builder.tagType;
		contentsID = builder.contentsID;
		deviceType = builder.deviceType;
		deviceID = builder.deviceID;
		regDate = builder.regDate;
		modifyDate = builder.modifyDate;
		searchDate = builder.searchDate;
		tagRegCount = builder.tagRegCount;
		channelType = builder.channelType;
		tagThumbnailID = builder.tagThumbnailID;
		tagThumbnailPath = builder.tagThumbnailPath;
		chosung = builder.chosung;
	}

}
