/*
 * Holds a music control message as three ints, play or pause, next or previous, and voice, filled
 * through the three-argument constructor or the setters.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

import java.io.Serializable;

public class ZFMusicResponse implements Serializable {
    private int playOrPause;
    private int nextOrPrevious;
    private int voice;

    public ZFMusicResponse() {
    }

    /**
     * No values are checked. The no-arg form leaves all three at 0, which cannot be told apart
     * from an explicit 0 passed here.
     */
    public ZFMusicResponse(int playOrPause, int nextOrPrevious, int voice) {
        this.playOrPause = playOrPause;
        this.nextOrPrevious = nextOrPrevious;
        this.voice = voice;
    }

    public int getNextOrPrevious() {
        return nextOrPrevious;
    }

    public int getPlayOrPause() {
        return playOrPause;
    }

    public int getVoice() {
        return voice;
    }

    public void setNextOrPrevious(int nextOrPrevious) {
        this.nextOrPrevious = nextOrPrevious;
    }

    public void setPlayOrPause(int playOrPause) {
        this.playOrPause = playOrPause;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    @Override
    public String toString() {
        return "ZFMusicResponse{" +
                "playOrPause=" + playOrPause +
                ", nextOrPrevious=" + nextOrPrevious +
                ", voice=" + voice +
                '}';
    }
}
