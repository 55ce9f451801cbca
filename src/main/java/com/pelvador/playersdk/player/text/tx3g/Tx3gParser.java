/*
 * Turns a QuickTime tx3g text sample into a subtitle holding one cue, and accepts only that MIME
 * type.
 */
package com.pelvador.playersdk.player.text.tx3g;

import com.pelvador.playersdk.player.text.Cue;
import com.pelvador.playersdk.player.text.Subtitle;
import com.pelvador.playersdk.player.text.SubtitleParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Tx3gParser implements SubtitleParser{

    @Override
    public Subtitle parse(InputStream inputStream) throws IOException {
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        // readUTF takes a two-byte big-endian length and then that many bytes of modified UTF-8.
        // It throws EOFException if the stream is shorter.
        return new Tx3gSubtitle(new Cue(dataInputStream.readUTF()));
    }

    @Override
    public boolean canParse(String mimeType) {
        if ("application/x-quicktime-tx3g".equals(mimeType)) {
            return true;
        }
        return false;
    }
}
