/*
 * Hidden settings screen that picks one DRM server from the drmserverlist array through a spinner.
 * The choice is kept as an int under DrmServerIndex in the private DrmServerPreference file.
 * onCreate restores it as the spinner selection, clamped to 0..2. The listener writes every new
 * selection back and shows the chosen server name in a toast.
 */
package com.almero.app.music.drm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.utils.Log;

public class LGUDRMHiddenActivity extends Activity {

    /**
     * Public so that other code can open the same preference file and key.
     */
    public static final String DRM_PREFERENCE = "DrmServerPreference";
    public static final String DRM_SERVER_IDX = "DrmServerIndex";

    private SharedPreferences sharedPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lg_drm_hidden);

        Spinner serverlist = (Spinner)findViewById(R.id.DrmServerSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.drmserverlist, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverlist.setAdapter(adapter);
        serverlist.setOnItemSelectedListener(drmspinner_listerner);

        sharedPref = getSharedPreferences(DRM_PREFERENCE, MODE_PRIVATE);
        int server_idx = sharedPref.getInt(DRM_SERVER_IDX, 0);
        // Any saved value outside 0..2 falls back to 0; for example, a stored 5 selects entry 0.
        if (server_idx < 0)
            server_idx = 0;
        else if (server_idx > 2)
            server_idx = 0;

        serverlist.setSelection(server_idx);
    }

    private AdapterView.OnItemSelectedListener drmspinner_listerner = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView parent, View v, int pos, long id) {
            SharedPreferences.Editor cur_server;

            sharedPref = getSharedPreferences(DRM_PREFERENCE, MODE_PRIVATE);
            cur_server = sharedPref.edit();
            // Same clamp as in onCreate; server_str[pos] below still needs the array resource to
            // have at least pos+1 entries.
            if (pos < 0)
                pos = 0;
            else if (pos > 2)
                pos = 0;

            cur_server.putInt(DRM_SERVER_IDX, pos);
            // commit writes synchronously, so the new index is stored before the toast appears.
            cur_server.commit();
            Log.d("DRM_SERVER", "Change DRM_SERVER : " + pos);

            String[] server_str = getResources().getStringArray(R.array.drmserverlist);
            // The title and the entry are joined with no separator added here.
            String msg = getResources().getString(R.string.DrmServerTitle) + server_str[pos];
            MusicUtils.showToast(LGUDRMHiddenActivity.this, msg);
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    };

}
