/*
 * Stand-in for the audio recognition device SDK (com.sobey.IAudioDNA), which no registry serves:
 * the callback through which the recogniser reports what it heard.
 */
package com.sobey.IAudioDNA;

public interface ICallBack {
    /** A recognition result; type 1 carries a JSON array of matches. */
    void OnResult(String strCpID, int nMsgType);

    void OnGetLastErr(String err);

    void OnAudioStream(short[] data);
}
