package com.pelvador.playersdk.player.text.tx3g;

import com.pelvador.playersdk.player.text.Cue;
import com.pelvador.playersdk.player.text.Subtitle;

import java.util.Collections;
import java.util.List;

/**
 * A TX3G sample: one cue, shown for the whole time.
 */
public final class Tx3gSubtitle implements Subtitle {

    private final List<Cue> cues;

    public Tx3gSubtitle(Cue cue) {
        // An immutable one-element list, so callers cannot alter the cues.
        cues = Collections.singletonList(cue);
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        // timeUs is ignored: the single cue applies for the whole sample.
        return cues;
    }
}
