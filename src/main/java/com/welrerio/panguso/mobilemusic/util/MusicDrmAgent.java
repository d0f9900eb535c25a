/*
 * Extends DrmAgent with a per-instance cache from absolute file path to DrmRights, so repeated
 * drQuery calls can skip super.drQuery. drDelete and put keep the cache in step, and
 * isDrmRightsValid tests rights for a 0x1 constraint.
 */
package com.welrerio.panguso.mobilemusic.util;

import android.drm.mobile1.DrmConstraintInfo;
import android.drm.mobile1.DrmRights;

import com.ixdara.drmagent1.DrmAgent;

import java.io.File;
import java.util.HashMap;

/**
 * drmAgent
 *
 */
public class MusicDrmAgent extends DrmAgent {
    private static final MyLogger logger = MyLogger.getLogger("MusicDrmAgent");
    /**
     * Raw, unsynchronized map; keys are absolute paths.
     */
    private HashMap buffer = new HashMap();
    /**
     * Returns whether the rights carry a constraint of type 0x1
     */
    public static boolean isDrmRightsValid(DrmRights rights) {
        boolean flag = false;
        try {
            // Null rights or any exception give false.
            if (rights == null) return flag;
            return rights.getConstraint(0x1) != null;
        }
        catch (Exception e)
        {
            flag = false;
        }
		return flag;
     
    }

    /**
     * Clear Cache
     */
    public void clearBuffer() {
        this.buffer.clear();
    }

    /**
     * Deletes the rights and drops them from the cache
     */
    @Override
    public void drDelete(DrmRights rights) {
        super.drDelete(rights);
        // values().remove drops a single entry mapped to these rights.
        if (this.buffer.containsValue(rights))
            this.buffer.values().remove(rights);
    }

    /**
     * Queries the rights of a file, using the cache when possible
     */
    @Override
    public DrmRights drQuery(File file) {
    	
        String path = file.getAbsolutePath();
        // A cache hit is returned without re-checking its constraint.
        if (this.buffer.containsKey(path)) {
            DrmRights cached = (DrmRights) this.buffer.get(path);
            return cached;
        }
            // Null rights or a missing 0x1 constraint give null, and nothing is cached.
            DrmRights rights = super.drQuery(file);
            if (rights == null)
            return null;
            DrmConstraintInfo constraint = rights
                    .getConstraint(0x1);
            if (constraint == null) {
                return null;
            }
            // Rights are cached only when count is -1, interval is -1 or there is no end date;
            // others are queried again on each call.
            if ((constraint.getCount() == -1)
                    || (constraint.getInterval() == -1L)
                    || (constraint.getEndDate() == null))
                this.buffer.put(file.getAbsolutePath(), rights);
        
        return rights;
    }

    /**
     * Caches rights under the given path
     */
    public void put(String path, DrmRights rights) {
        // Stores without any constraint check and replaces an existing entry.
        this.buffer.put(path, rights);
    }
}
