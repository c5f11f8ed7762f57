/*
 * Pairs a Tracks.Group with the index of one track inside it, plus a support flag and a label, all
 * public fields set by the constructor.
 */
package tv.usa.megatv.models;

import com.google.android.exoplayer2.Tracks;

public class TrackInfo {

    public Tracks.Group trackGroup;
    public int trackIndex;
    public boolean isSupported;
    public String label;

    public TrackInfo(Tracks.Group trackGroup, int trackIndex, boolean isSupported, String label) {
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.isSupported = isSupported;
        this.label = label;
    }
}
