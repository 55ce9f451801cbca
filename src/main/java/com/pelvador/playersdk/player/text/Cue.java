package com.pelvador.playersdk.player.text;

/**
 * One piece of subtitle text.
 */
public class Cue {

    public final String text;

    /**
     * Text is stored exactly as given, null included.
     */
    public Cue(String text) {
        this.text = text;
    }
}
