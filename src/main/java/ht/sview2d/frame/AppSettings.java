/*
 * Keeps a few viewer settings in memory and moves them to and from the SharedPreferences file
 * named by AppConstants.PREFS_NAME. attach clears the in-memory state, then load reads
 * showPreview, the launch count, the version code and the OpenGL ES version, each defaulting to
 * the value already held. save writes back only the launch count and version code, so the other
 * fields do not persist through it.
 */
package ht.sview2d.frame;

import android.content.SharedPreferences;

import ht.sv2dbase.views.SView2D;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class AppSettings {
    
    int curVersionCode = 0;
    public Set<String> historyPaths;
    public boolean showPreview;
    private SharedPreferences preferences;
    private SView2D view = null;
    /**
     * Starts at 2 and is kept when the stored preference is absent, because load passes the
     * current value as the default.
     */
    private int openGLESVersion = 2;
    int launchCount = 0;
    
    public AppSettings() {
        this.historyPaths = new TreeSet<String>();
        reset();
    }
    
    /**
     * save needs load or attach to have run first, since it edits the preferences object captured
     * there.
     */
    public void attach(SView2D model) {
        if (model != null) {
            this.view = model;
            reset();
            load(model.getContext()
                    .getSharedPreferences(AppConstants.PREFS_NAME, 0));
        }
    }
    
    public int getCurVersionCode() {
        return curVersionCode;
    }
    
    public void setCurVersionCode(int curVersionCode) {
        this.curVersionCode = curVersionCode;
        
    }
    
    /**
     * Null, empty and already present names are ignored. Once the set holds seven entries, the
     * first in sorted order (not the oldest) is dropped before adding, so with seven paths, size 7
     * > 6 removes one and the add brings the size back to 7.
     */
    public void addHistory(String fileName) {
        if (fileName != null && fileName.length() != 0
                && !historyPaths.contains(fileName)) {
            if (historyPaths.size() > 6) {
                Iterator<String> it = historyPaths.iterator();
                historyPaths.remove(it.next());
            }
            historyPaths.add(fileName);
        }
    }
    
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void load(SharedPreferences preferences) {
        this.preferences = preferences;

        showPreview = preferences.getBoolean(AppConstants.KEY_SHOW_PREVIEW,
                true);

        setLaunchCount(preferences.getInt(AppConstants.KEY_LAUNCH_COUNT,
                getLaunchCount()));

        setCurVersionCode(preferences.getInt(AppConstants.KEY_CUR_VERSION_CODE,
                getCurVersionCode()));

        openGLESVersion = preferences.getInt(AppConstants.KEY_OPENGLES_VERSION, openGLESVersion);

    }
    
    public void save() {
        writePreferences();
    }
    
    public void reset() {
        historyPaths.clear();
        showPreview = true;
    }
    
    /**
     * Joins the sorted paths with semicolons, so paths a and b give "a;b".
     */
    private String joinHistory() {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iter = historyPaths.iterator();
        while (iter.hasNext()) {
            String fileName = (String) iter.next();
            if (builder.length() > 0)
                builder.append(";" + fileName);
            else
                builder.append(fileName);
        }
        
        return builder.toString();
    }
    
    private void writePreferences() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(AppConstants.KEY_LAUNCH_COUNT, getLaunchCount());
        editor.putInt(AppConstants.KEY_CUR_VERSION_CODE, getCurVersionCode());

        // commit writes the values to storage before returning.
        editor.commit();
    }

    public int getOpenGLESVersion() {
        return openGLESVersion;
    }

    public void setOpenGLESVersion(int openGLESVersion) {
        this.openGLESVersion = openGLESVersion;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

}
