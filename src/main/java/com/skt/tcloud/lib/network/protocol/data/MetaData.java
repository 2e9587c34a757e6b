/*
 * Holds the metadata of one stored file or tree entry as strings, filled once from the nested
 * Builder and then read through getters. Callers chain Builder setters, call build(), and the
 * public constructor copies every Builder field into the matching private field. The class has no
 * setters of its own. Several getters rewrite values on the way out: "0" becomes "" for tree
 * level, parent tree id and tree id; an empty folder name becomes "ROOT"; and some null strings
 * become "". workType and mediaType are enums read through their code getters, so both must be
 * non-null when those getters are called.
 */
package com.skt.tcloud.lib.network.protocol.data;

public class MetaData {

	/**
	 * Set from the Builder, whose default is NEW. It stays non-null unless setWorkType(null) is
	 * called, and getWorkType dereferences it.
	 */
	private WorkType workType = null;

	private String memberNumber = null;

	/**
	 * The Builder default is "0", which getTreeLevel reports as "". A null here makes getTreeLevel
	 * throw.
	 */
	private String treeLevel = null;

	private String upTreeId = null;
	
	/**
	 * Filled by Builder.setTreeName. An empty value is reported as "ROOT" by getTreeName.
	 */
	private String treeFolderName = null;

	private String treeId = null;

	private String contentsId = null;

	/**
	 * The Builder default is null, so setMediaType must be called before getMediaType is used, or
	 * it throws NullPointerException.
	 */
	private MediaMetaType mediaType = null;

	private String fileName = null;

	private String filePath = null;

	private String orgnFilePath = null;

	private String originalFileSize = null;

	private String documentKind = null;

	private String title = null;

	private String genre = null;

	private String audioCodec = null;

	private String duration = null;

	private String productYear = null;

	private String albumName = null;

	private String audioQuality = null;

	private String singer = null;

	private String trackNumber = null;

	private String videoCodec = null;

	private String subtitles = null;

	private String location = null;

	private String resolution = null;

	private String gradeCode = null;

	private String thumbnailYn = null;

	private String bitRate = null;

	private String objectID = null;

	private String deviceID = null;

	private String deviceType = null;

	private String originalFileName = null;

	private String registryDate = null;

	private String modifiedDate = null;

	private String deletedYn = null;

	private String channelType = null;

	/**
	 * Filled by Builder.setViewCount and read back through getCiewCount.
	 */
	private String ciewCount = null;

	private String sharedCount = null;

	private String playDate = null;

	private String playTime = null;

	private String thumbnailPath = null;

	private String tag1name = null;

	private String tag2name = null;

	/**
	 * Filled by Builder.setFrequency and read back through getFrequency.
	 */
	private String sndqty = null;

	private String chnlMode = null;

	private String cntsExecYn = null;

	private String songCount = null;

	private String regDt = null;

	private String modDt = null;

	private String lvl = null;

	private String tempUpTrId = null;

	private String resltn = null;

	public String getMemberNumber() {
		return memberNumber;
	}

	/**
	 * Maps the level "0" to "". With the Builder default "0", an unset level reads "", while
	 * setTreeLevel("2") reads "2". Calls equals on the field, so a null level throws.
	 */
	public String getTreeLevel() {
		return (treeLevel.equals("0") == true) ? "" : treeLevel;
	}
	
	/**
	 * The Builder default is "", so an unset folder name reads "ROOT". Any non-empty name is
	 * returned unchanged. A null name throws.
	 */
	public String getTreeName() {
		return (treeFolderName.equals("")== true) ? "ROOT" : treeFolderName;
	}

	/**
	 * "0" becomes "" and anything else is returned as is, so the default "" also reads "". A null
	 * value throws, because equals is called on it.
	 */
	public String getUpTreeId() {
		return (upTreeId.equals("0") == true) ? "" : upTreeId;
	}

	/**
	 * The setter can store null, so null is mapped to "" here and in getTag2Name.
	 */
	public String getTag1Name() {
		return (tag1name == null) ? "" : tag1name;
	}

	public String getTag2Name() {
		return (tag2name == null) ? "" : tag2name;
	}

	/**
	 * Returns the enum's one-letter code; for example, the default NEW gives "C".
	 */
	public String getWorkType() {
		return workType.getWorkType();
	}

	/**
	 * Null and "0" both become "". For example, "0" gives "" and "15" gives "15". Unlike
	 * getUpTreeId, this getter tolerates null.
	 */
	public String getTreeId() {
		return (treeId == null) ? "" : ((treeId.equals("0") == true ? "" : treeId));
	}

	public String getContentsId() {
		return (contentsId == null) ? "" : contentsId;
	}

	/**
	 * Returns the protocol string of the stored constant, for example "3" for PHOTO or "0" for
	 * META_PHOTO. It throws if mediaType was never set.
	 */
	public String getMediaType() {
		return mediaType.getMediaType();
	}

	public String getFileName() {
		return (fileName == null) ? "" : fileName;
	}

	/**
	 * Returned without substitution, so a null passed to setFilePath comes back as null, unlike
	 * getFileName.
	 */
	public String getFilePath() {
		return filePath;
	}

	public String getOriginalFilePath() {
		return orgnFilePath;
	}

	public String getOriginalFileSize() {
		return originalFileSize;
	}

	public String getDocumentKind() {
		return (documentKind == null) ? "" : documentKind;
	}

	public String getTitle() {
		return title;
	}

	public String getGenre() {
		return genre;
	}

	public String getAudioCodec() {
		return audioCodec;
	}

	public String getDuration() {
		return duration;
	}

	public String getProductYear() {
		return productYear;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getAudioQuality() {
		return audioQuality;
	}

	public String getSinger() {
		return singer;
	}

	public String getTrackNumber() {
		return trackNumber;
	}

	public String getVideoCodec() {
		return videoCodec;
	}

	public String getSubtitles() {
		return subtitles;
	}

	public String getLocation() {
		return location;
	}

	public String getResolution() {
		return (resolution == null) ? "" : resolution;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public String getThumbnailYn() {
		return thumbnailYn;
	}

	public String getBitRate() {
		return bitRate;
	}

	public String getObjectID() {
		return objectID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public String getRegistryDate() {
		return registryDate;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public String getDeletedYn() {
		return deletedYn;
	}

	public String getChannelType() {
		return channelType;
	}

	/**
	 * Returns the value stored by Builder.setViewCount.
	 */
	public String getCiewCount() {
		return ciewCount;
	}

	public String getSharedCount() {
		return sharedCount;
	}

	public String getPlayDate() {
		return playDate;
	}

	public String getPlayTime() {
		return playTime;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public String getSongCount() {
		return songCount;
	}

	/**
	 * Returns sndqty, the value stored by Builder.setFrequency.
	 */
	public String getFrequency() {
		return sndqty;
	}

	public String getChannelMode() {
		return chnlMode;
	}

	/**
	 * Null becomes "" here, as it does in getRegDt and getModDt.
	 */
	public String getCntsExecYn() {
		return (cntsExecYn == null) ? "" : cntsExecYn;
	}

	public String getRegDt() {
		return (regDt == null) ? "" : regDt;
	}

	public String getModDt() {
		return (modDt == null) ? "" : modDt;
	}

	public String getLvl() {
		return lvl;
	}

	public String getTempUpTrId() {
		return tempUpTrId;
	}

	public String getResltn() {
		return resltn;
	}
	
	/**
	 * Fluent builder for MetaData: each setter stores its argument and returns this, so calls
	 * chain. Every string defaults to "" except treeLevel ("0"), so fields never set read as ""
	 * rather than null. build() does not reset the builder, so it can be called again, and each
	 * call produces a new MetaData from the current values.
	 */
	public static final class Builder {

		/**
		 * The default of NEW lets getWorkType work even when no work type is given.
		 */
		private WorkType workType = WorkType.NEW;

		private String treeId = "";

		private String contentsId = "";

		/**
		 * The only field without a non-null default. Leaving it unset makes MetaData.getMediaType
		 * throw.
		 */
		private MediaMetaType mediaType = null;

		private String fileName = "";

		private String filePath = "";

		private String orgnFilePath = "";

		private String originalFileSize = "";

		private String documentKind = "";

		private String title = "";

		private String genre = "";

		private String audioCodec = "";

		private String duration = "";

		private String productYear = "";

		private String albumName = "";

		private String audioQuality = "";

		private String singer = "";

		private String trackNumber = "";

		private String videoCodec = "";

		private String subtitles = "";

		private String location = "";

		private String resolution = "";

		private String gradeCode = "";

		private String thumbnailYn = "";

		private String bitRate = "";

		private String objectID = "";

		private String thumbnailPath = "";

		private String deviceID = "";

		private String deviceType = "";

		private String originalFileName = "";

		private String registryDate = "";

		private String modifiedDate = "";

		private String deletedYn = "";

		private String channelType = "";

		private String ciewCount = "";

		private String sharedCount = "";

		private String playDate = "";

		private String playTime = "";

		private String memberNumber = "";

		private String tag1name = "";

		private String tag2name = "";

		private String upTreeId = "";

		private String treeFolderName = "";
		
		/**
		 * The one string default that is not empty. getTreeLevel turns it into "", so an unset
		 * level and an explicit "0" read the same.
		 */
		private String treeLevel = "0";

		private String cntsExecYn = "";

		private String songCount = "";

		private String sndqty = "";

		private String chnlMode = "";

		private String regDt = "";

		private String modDt = "";

		private String lvl = "";

		private String tempUpTrId = "";

		private String resltn = "";


		public Builder() {
		}
		
		/**
		 * Sets only the work type, file name, file path and original size; every other field keeps
		 * its default. A null workType here makes getWorkType throw later.
		 */
		public Builder(WorkType workType, String filename, String filePath,String oriFileSize) {
			this.workType = workType;
			this.fileName = filename;
			this.filePath = filePath;
			this.originalFileSize = oriFileSize;
		}


		public Builder setWorkType(WorkType workType) {
			this.workType = workType;
			return this;
		}

		public Builder setMemberNumber (String memberNumber) {
			this.memberNumber = memberNumber;
			return this;
		}

		public Builder setFileName (String fileName) {
			this.fileName = fileName;
			return this;
		}

		public Builder setUpTreeId(String upTreeId) {
			this.upTreeId = upTreeId;
			return this;
		}

		public Builder setTreeLevel(String treeLevel) {
			this.treeLevel = treeLevel;
			return this;
		}

		public Builder setTag1Name(String tag1name) {
			this.tag1name = tag1name;
			return this;
		}

		public Builder setTreeName(String treeName) {
			this.treeFolderName = treeName;
			return this;
		}
		
		public Builder setTag2Name(String tag2name) {
			this.tag2name = tag2name;
			return this;
		}

		public Builder setFilePath(String filePath) {
			this.filePath = filePath;
			return this;
		}

		public Builder setOriginalFilePath(String orgnFilePath) {
			this.orgnFilePath = orgnFilePath;
			return this;
		}

		public Builder setOriginalFileSize(String originalFileSize) {
			this.originalFileSize = originalFileSize;
			return this;
		}

		public Builder setDeviceID(String deviceID) {
			this.deviceID = deviceID;
			return this;
		}

		public Builder setDeviceType(String deviceType) {
			this.deviceType = deviceType;
			return this;
		}

		public Builder setOriginalFileName(String originalFileName) {
			this.originalFileName = originalFileName;
			return this;
		}

		public Builder setRegistryDate(String registryDate) {
			this.registryDate = registryDate;
			return this;
		}

		public Builder setModifiedDate(String modifiedDate) {
			this.modifiedDate = modifiedDate;
			return this;
		}

		public Builder setDeletedYn(String deletedYn) {
			this.deletedYn = deletedYn;
			return this;
		}

		public Builder setChannelType(String channelType) {
			this.channelType = channelType;
			return this;
		}

		/**
		 * Stores into ciewCount, which MetaData exposes through getCiewCount.
		 */
		public Builder setViewCount(String ciewCount) {
			this.ciewCount = ciewCount;
			return this;
		}

		public Builder setSharedCount(String sharedCount) {
			this.sharedCount = sharedCount;
			return this;
		}

		public Builder setPlayDate(String playDate) {
			this.playDate = playDate;
			return this;
		}

		public Builder setPlayTime(String playTime) {
			this.playTime = playTime;
			return this;
		}

		public Builder setTreeId(String treeId) {
			this.treeId = treeId;
			return this;
		}

		public Builder setContentsId(String contentsId) {
			this.contentsId = contentsId;
			return this;
		}

		public Builder setMediaType(MediaMetaType mediaType) {
			this.mediaType = mediaType;
			return this;
		}

		public Builder setDocumentKind(String documentKind) {
			this.documentKind = documentKind;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setGenre(String genre) {
			this.genre = genre;
			return this;
		}

		public Builder setAudioCodec(String audioCodec) {
			this.audioCodec = audioCodec;
			return this;
		}

		public Builder setDuration(String duration) {
			this.duration = duration;
			return this;
		}

		public Builder setProductYear(String productYear) {
			this.productYear = productYear;
			return this;
		}

		/**
		 * The only setter that replaces null with "". Together with the "" default, this means
		 * getAlbumName never returns null.
		 */
		public Builder setAlbumName(String albumName) {
			this.albumName = (albumName == null) ? "" : albumName;
			return this;
		}

		public Builder setAudioQuality(String audioQuality) {
			this.audioQuality = audioQuality;
			return this;
		}

		public Builder setSinger(String singer) {
			this.singer = singer;
			return this;
		}

		public Builder setTrackNumber(String trackNumber) {
			this.trackNumber = trackNumber;
			return this;
		}

		public Builder setVideoCodec(String videoCodec) {
			this.videoCodec = videoCodec;
			return this;
		}

		public Builder setSubtitles(String subtitles) {
			this.subtitles = subtitles;
			return this;
		}

		public Builder setLocation(String location) {
			this.location = location;
			return this;
		}

		public Builder setResolution(String resolution) {
			this.resolution = resolution;
			return this;
		}

		public Builder setGradeCode(String gradeCode) {
			this.gradeCode = gradeCode;
			return this;
		}

		/**
		 * Pairs with getThumbnailYn despite the different spelling; both use thumbnailYn.
		 */
		public Builder setThumnailYn(String thumbnailYn) {
			this.thumbnailYn = thumbnailYn;
			return this;
		}

		public Builder setBitRate(String bitRate) {
			this.bitRate = bitRate;
			return this;
		}

		public Builder setObjectID(String objectID) {
			this.objectID = objectID;
			return this;
		}

		public Builder setThumbnailPath(String thumbnailPath) {
			this.thumbnailPath = thumbnailPath;
			return this;
		}

		public Builder setCntsExecYn(String cntsExecYn) {
			this.cntsExecYn = cntsExecYn;
			return this;
		}

		public Builder setSongCount(String songCount) {
			this.songCount = songCount;
			return this;
		}

		/**
		 * Stores into sndqty, which MetaData exposes through getFrequency.
		 */
		public Builder setFrequency(String sndqty) {
			this.sndqty = sndqty;
			return this;
		}

		public Builder setChannelMode(String chnlMode) {
			this.chnlMode = chnlMode;
			return this;
		}

		public Builder setRegDt(String regDt) {
			this.regDt = regDt;
			return this;
		}

		public Builder setModDt(String modDt) {
			this.modDt = modDt;
			return this;
		}

		public Builder setLvl(String lvl) {
			this.lvl = lvl;
			return this;
		}

		public Builder setTempUpTrId(String tempUpTrId) {
			this.tempUpTrId = tempUpTrId;
			return this;
		}

		public Builder setResltn(String resltn) {
			this.resltn = resltn;
			return this;
		}


		/**
		 * Copies the current values into a new MetaData. Later setter calls on this builder do not
		 * change objects already built, because each field is copied by reference to a String or
		 * enum.
		 */
		public MetaData build() {
			return new MetaData(this);
		}

	}

	/**
	 * Public, so a MetaData can also be built directly from a Builder. A null builder throws
	 * NullPointerException. A field added to the Builder must also be copied here, or it keeps its
	 * null initializer.
	 */
	public MetaData(Builder builder) {
		workType = builder.workType;
		treeId = builder.treeId;
		contentsId = builder.contentsId;
		mediaType = builder.mediaType;
		fileName = builder.fileName;
		filePath = builder.filePath;
		orgnFilePath = builder.orgnFilePath;
		originalFileSize = builder.originalFileSize;
		documentKind = builder.documentKind;
		title = builder.title;
		genre = builder.genre;
		audioCodec = builder.audioCodec;
		duration = builder.duration;
		productYear = builder.productYear;
		albumName = builder.albumName;
		audioQuality = builder.audioQuality;
		singer = builder.singer;
		trackNumber = builder.trackNumber;
		videoCodec = builder.videoCodec;
		subtitles = builder.subtitles;
		location = builder.location;
		resolution = builder.resolution;
		gradeCode = builder.gradeCode;
		thumbnailYn = builder.thumbnailYn;
		bitRate = builder.bitRate;
		objectID = builder.objectID;
		deviceID = builder.deviceID;
		deviceType = builder.deviceType;
		originalFileName = builder.originalFileName;
		registryDate = builder.registryDate;
		modifiedDate = builder.modifiedDate;
		deletedYn = builder.deletedYn;
		channelType = builder.channelType;
		ciewCount = builder.ciewCount;
		sharedCount = builder.sharedCount;
		playDate = builder.playDate;
		playTime = builder.playTime;
		memberNumber = builder.memberNumber;
		thumbnailPath = builder.thumbnailPath;
		tag1name = builder.tag1name;
		tag2name = builder.tag2name;
		treeLevel = builder.treeLevel;
		upTreeId = builder.upTreeId;
		treeFolderName = builder.treeFolderName;
		sndqty = builder.sndqty;
		chnlMode = builder.chnlMode;
		cntsExecYn = builder.cntsExecYn;
		songCount = builder.songCount;
		regDt = builder.regDt;
		modDt = builder.modDt;
		lvl = builder.lvl;
		tempUpTrId = builder.tempUpTrId;
		resltn = builder.resltn;
	}
}
