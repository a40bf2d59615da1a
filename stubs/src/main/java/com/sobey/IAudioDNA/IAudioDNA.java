/*
 * Stand-in for the audio recognition device SDK (com.sobey.IAudioDNA), which no registry serves.
 * It opens neither the microphone nor the search server: what it "hears" is handed to it with
 * hear(json), from a test or the start, and goes to OnResult of every recogniser that is working,
 * as the SDK reports its matches. failStart makes StartWork fail, as the SDK does without a
 * microphone.
 */
package com.sobey.IAudioDNA;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IAudioDNA {
    /** When true, StartWork fails (returns false) and reports the error. */
    public static boolean failStart = false;

    private static final List<IAudioDNA> working = new ArrayList<IAudioDNA>();

    private ICallBack callBack;

    public void SetCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    /** Starts listening; false when the recogniser cannot start. */
    public boolean StartWork(String searchUrl, String vodCpId, String liveCpId, boolean debug, Context context) {
        if (failStart) {
            if (callBack != null) {
                callBack.OnGetLastErr("audio record start failed");
            }
            return false;
        }
        synchronized (working) {
            if (!working.contains(this)) {
                working.add(this);
            }
        }
        return true;
    }

    public void StopWork() {
        synchronized (working) {
            working.remove(this);
        }
    }

    /**
     * The recognisers that are working hear a programme: json is the match list the search server
     * gives, e.g. [{"type":1,"cpid":"…"}] for a live channel or [{"type":2,"cpid":"…","md5":"…"}]
     * for a recorded one. Returns how many recognisers reported it.
     */
    public static int hear(String json) {
        List<IAudioDNA> now;
        synchronized (working) {
            now = new ArrayList<IAudioDNA>(working);
        }
        int count = 0;
        for (IAudioDNA dna : now) {
            if (dna.callBack != null) {
                dna.callBack.OnResult(json, 1);
                count++;
            }
        }
        return count;
    }
}
