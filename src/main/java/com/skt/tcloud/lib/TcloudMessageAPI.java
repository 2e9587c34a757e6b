/*
 * Declares two messageUpload overloads, taking a list of contact Uris or a single one, each
 * returning a result code.
 */
package com.skt.tcloud.lib;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public interface TcloudMessageAPI {
    TCloudResultCode messageUpload(Context context, final List<Uri> contactUris);

    TCloudResultCode messageUpload(Context context, Uri contactUri);
}
