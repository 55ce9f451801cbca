package com.pelvador.playersdk.player.text;

import java.util.List;

/**
 * A parsed subtitle: the cues to show at a given time.
 */
public interface Subtitle {

    /** The cues shown at the time (microseconds). */
    List<Cue> getCues(long timeUs);
}
