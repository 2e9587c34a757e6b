/*
 * Provides a TcloudMessageAPI, created through newInstance, with two messageUpload overloads: one
 * takes a list of content Uris and one takes a single Uri.
 */
package com.skt.tcloud.lib.message;

import android.content.Context;
import android.net.Uri;

import com.skt.tcloud.lib.TCloudResultCode;
import com.skt.tcloud.lib.TcloudMessageAPI;

import java.util.List;

public class TcloudMessage implements TcloudMessageAPI {

	public static TcloudMessageAPI newInstance() {
		return new TcloudMessage();
	}
	@Override
	public TCloudResultCode messageUpload(Context context, List<Uri> selectUriList) {

		return null;
	}

		@Override
	public TCloudResultCode messageUpload(Context context, Uri selectUri) {

		return null;
	}


}
