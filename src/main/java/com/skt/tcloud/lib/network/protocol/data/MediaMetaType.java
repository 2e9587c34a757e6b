/*
 * Maps media, metadata and tag kinds to protocol code strings. The three groups reuse the same
 * codes, so MUSIC, META_MUSIC and TAG_MUSIC all give "1".
 */
package com.skt.tcloud.lib.network.protocol.data;

public enum MediaMetaType {

	MUSIC("1"), VIDEO("2"), PHOTO("3"), ETC("4"),

	META_PHOTO("0"), META_MUSIC("1"), META_VIDEO("2"), META_DOCUMENT("3"), META_SUBTITLE("4"),

	TAG_PHOTO("0"), TAG_MUSIC("1"), TAG_VIDEO("2"), TAG_DOCUMENT("3");

	private String type = null;

	private MediaMetaType(String type) {
		this.type = type;
	}

	public String getMediaType() {
		return type;
	}

	/**
	 * Only MUSIC, VIDEO, PHOTO and ETC are compared, in that order. So "1" yields MUSIC, while "0"
	 * or any unknown string yields null. A null argument throws NullPointerException.
	 */
	public static MediaMetaType valueOfProtocolString(String protocolString) {
		MediaMetaType mediaType = null;
		if (protocolString.equals(MUSIC.getMediaType())) {
			mediaType = MUSIC;
		} else if (protocolString.equals(VIDEO.getMediaType())) {
			mediaType = VIDEO;
		} else if (protocolString.equals(PHOTO.getMediaType()))  {
			mediaType = PHOTO;
		} else if (protocolString.equals(ETC.getMediaType()))  {
			mediaType = ETC;
		}
		return mediaType;
	}

}
