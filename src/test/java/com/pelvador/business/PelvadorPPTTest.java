/*
 * Checks how PelvadorPPT turns a playback time into a slide image URL, and how page flips from a
 * message server reach its callback. ppt fills a WebinarInfo whose document URL is on the test
 * server. The socket test connects a second client with the same token, emits flashMsg events and
 * reads the callback's list. It also covers a flip that is still queued on the main looper when
 * destory runs.
 */
package com.pelvador.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.pelvador.business.data.WebinarInfo;
import com.talbetec.angelwx.AppTestBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import stubserver.MessageServer;

public class PelvadorPPTTest extends AppTestBase {

	private PelvadorPPT ppt(String msgServer) {
		WebinarInfo w = new WebinarInfo();
		w.host = "http://doc.example/ppt";
		w.docurl = server.url() + "/webinar/messages?id=1";
		w.msg_server = msgServer;
		w.msg_token = "w1token";
		PelvadorPPT ppt = new PelvadorPPT();
		ppt.setWebinarInfo(w);
		return ppt;
	}

	@Test
	public void slidesLoadFromDocurlAndFollowTheTime() {
		PelvadorPPT ppt = ppt(null);
		ppt.initPPT();
		// getPPT stays null until the list arrives. The asserts then show that 50 falls before the
		// first slide, 100 to 199 give page 1, 200 gives page 2 and 300 onward gives page 3.
		waitUntil("the slide list", () -> ppt.getPPT(1000) != null);
		assertNull(ppt.getPPT(50));
		assertEquals("http://doc.example/ppt/d1/1.jpg", ppt.getPPT(100));
		assertEquals("http://doc.example/ppt/d1/1.jpg", ppt.getPPT(150));
		assertEquals("http://doc.example/ppt/d1/2.jpg", ppt.getPPT(200));
		assertEquals("http://doc.example/ppt/d1/3.jpg", ppt.getPPT(300));
		assertEquals("http://doc.example/ppt/d1/3.jpg", ppt.getPPT(1000));
	}

	@Test
	public void aFlashMsgSentToTheMessageServerReachesTheListenerOnce() throws Exception {
		try (MessageServer msg = MessageServer.start()) {
			PelvadorPPT ppt = ppt(msg.url());
			List<String> slides = new CopyOnWriteArrayList<>();
			ppt.setCallback(slides::add);
			// 连接中再次连接：先前的连接须关闭，不再收到翻页
			ppt.connected();
			ppt.connected();
			IO.Options o = new IO.Options();
			o.query = "token=w1token";
			o.forceNew = true;
			Socket teacher = IO.socket(msg.url(), o).connect();
			try {
				waitUntil("both clients", () -> msg.clients("w1token") >= 2);
				teacher.emit("flashMsg", "{\"doc\":\"d2\",\"page\":5}");
				waitUntil("the slide change", () -> !slides.isEmpty());
				teacher.emit("flashMsg", "{\"doc\":\"d2\",\"page\":6}");
				waitUntil("the next slide change", () -> slides.size() >= 2);
				// If the first connection had stayed open, each flip would be added twice and the
				// list would start 5, 5 instead of 5, 6.
				assertEquals(List.of("http://doc.example/ppt/d2/5.jpg", "http://doc.example/ppt/d2/6.jpg"), slides);

				// 翻页已排队、尚未送出时退出：不再送出，也不崩溃
				teacher.emit("flashMsg", "{\"doc\":\"d2\",\"page\":7}");
				// Sleeps in 10 ms steps, up to 1500 of them, until the main looper has work
				// waiting, which is the queued page-7 flip.
				for (int i = 0; i < 1500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
					Thread.sleep(10);
				}
				ppt.destory();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(2, slides.size());
			} finally {
				teacher.disconnect();
				ppt.destory();
			}
		}
	}
}
