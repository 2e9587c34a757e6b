/*
 * Maps each work kind to a one-letter code. Some codes repeat; for example, DELETE,
 * IUDACK_DIRECTORY and DEVICE_UNREGISTER all give "D".
 */
package com.skt.tcloud.lib.network.protocol.data;

public enum WorkType {

	NEW("C"), MODIFY("U"), DELETE("D"), PLAYTIME_SAVE("U"), PLAYTIME_SEARCH("R"), IUDACK_DIRECTORY("D"), IUDACK_FILE(
			"F"), DEVICE_REGISTER("I"), DEVICE_UNREGISTER("D");

	private String type = null;

	private WorkType(String type) {
		this.type = type;
	}

	public String getWorkType() {
		return type;
	}
}
