/*
 * Holds the header names, server addresses, port suffixes and a result holder for an HTTP client
 * to a DRM rights server, but its methods as written do no network work. The constructor only
 * logs; SetDRMInfo returns 0, GetHTML and inputStreamToString return null, and disconnectHTML does
 * nothing. DRM_SERVER and DRM_SERVER_PORT form parallel tables indexed by server number.
 */
package com.almero.app.music.drm;

import com.almero.app.music.utils.MLog;

import java.io.IOException;
import java.io.InputStream;

public final class LGUDRMClient {

    private static final String TAG = "LGU+DRMClient";

    private static final int DEF_PORT = 80;
    private static final int TEST_PORT = 6708;

    // http connection
    private static final String USER_AGENT = "EXAMPLE-PHONE V1.0";
    private static final String ACCEPT_STR = "Accept";
    private static final String ACCEPT_LANGUAGE_STR = "Accept-Language";
    private static final String USER_AGENT_STR = "User-Agent";
    private static final String HOST_STR = "Host";
    private static final String CONNECTION_STR = "Connection";
    private static final String CONNECTION_TYPE_STR = "Content-Type";
    private static final String DEVICEURI_STR = "deviceURI";
    private static final String DEVICEID_STR = "deviceID";
    private static final String OFFERID_STR = "offerId";
    private static final String PHONENUMBER_STR = "phoneNumber";
    private static final String REGISTER_STR = "isRegistered";
    private static final String PROXY_STR = "proxy";
    private static final String DCID_STR = "dcid";
    private static final String NEXTURL_STR = "nextURL";
    private static final String CMD_STR = "CMD";

    private static final String HTTP_STR = "http://";
    private static final String DEFAULT_PORT = ":80";
    private static final String TEST_SERVER_PORT = ":6708";

    // drm server
    private static final String MUSICON_SERVER = "203.0.113.1";
    private static final String TEST_SERVER = "203.0.113.2";
    private static final String TALLY_SERVER = "203.0.113.3";
    private static final String NGB_BROWSER = "/musicon/ngb.NgbRo.web";

    /**
     * Entry i here pairs with entry i of DRM_SERVER_PORT, so server 0 gets no port suffix, server
     * 1 gets ":6708" and server 2 gets ":80"; the three entries match the 0 to 2 range that
     * LGUDRMHiddenActivity stores.
     */
    private static final String[] DRM_SERVER = {
        MUSICON_SERVER, TEST_SERVER, TALLY_SERVER
    };

    private static final String[] DRM_SERVER_PORT = {
        "", TEST_SERVER_PORT, DEFAULT_PORT
    };

    /**
     * Matches the position of TEST_SERVER in DRM_SERVER.
     */
    private static final int TEST_SERVER_IDX = 1;

    /**
     * Plain mutable holder for a response body, an ETag and a status; none of the methods here
     * read or write its fields.
     */
    public static final class Operation {
        public InputStream outBody;
        public String inOutEtag;
        public int outStatus;
    }

    public LGUDRMClient() {
        MLog.i(TAG, "[LGT_DRM] start.....LGTDRMClient");
    }

    /**
     * Returns 0 for any server index.
     */
    public int SetDRMInfo(int DrmServer) {

        return 0;
    }

    /**
     * Returns null whatever the arguments and leaves operation untouched, so callers must cope
     * with a null result.
     */
    public String GetHTML(int DrmServer, Operation operation, String min, String cid, String deviceId,
            String roId) throws IOException {

        return null;
    }

    public static String inputStreamToString(InputStream in) {

        return null;
    }

    public void disconnectHTML() {

    }
}
