/*
 * Checks that Tx3gParser turns one tx3g sample into a single cue that holds at any time. It also
 * checks that, of the two MIME types tried, only the tx3g one is accepted.
 */
package com.pelvador.playersdk.player.text.tx3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvador.playersdk.player.text.Cue;
import com.pelvador.playersdk.player.text.Subtitle;
import com.talbetec.angelwx.AppTestBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.List;

import org.junit.Test;

public class Tx3gParserTest extends AppTestBase {

	@Test
	public void aSamplesTextIsOneCueForTheWholeTime() throws Exception {
		ByteArrayOutputStream sample = new ByteArrayOutputStream();
		// writeUTF writes a 2-byte big-endian length followed by the text's bytes, which is the
		// layout of a tx3g sample.
		new DataOutputStream(sample).writeUTF("第一课：你好");
		Tx3gParser parser = new Tx3gParser();
		Subtitle subtitle = parser.parse(new ByteArrayInputStream(sample.toByteArray()));

		List<Cue> cues = subtitle.getCues(0);
		assertEquals(1, cues.size());
		assertEquals("第一课：你好", cues.get(0).text);
		assertEquals(cues, subtitle.getCues(90000000L));
		assertTrue(parser.canParse("application/x-quicktime-tx3g"));
		assertFalse(parser.canParse("application/x-subrip"));
	}
}
