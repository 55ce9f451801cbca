package com.pelvador.playersdk.player.text;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses one subtitle format into a {@link Subtitle}.
 */
public interface SubtitleParser {

    /** Whether this parser reads the given MIME type. */
    boolean canParse(String mimeType);

    /** Reads a whole subtitle from the stream. */
    Subtitle parse(InputStream inputStream) throws IOException;
}
