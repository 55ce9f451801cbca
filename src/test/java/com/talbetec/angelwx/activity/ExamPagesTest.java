/*
 * Checks that MyExamActivity and MyPracticeActivity load the server's page for the logged-in
 * reader, with the session key as token. It also checks that the page's login link sends the user
 * to LoginActivity1. Robolectric's WebView only records the URL it is given. The helper therefore
 * fetches the page itself, resolves the first link and plays the client's callbacks by hand.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExamPagesTest extends AppTestBase {

	/**
	 * Opens the screen, which loads the page the server names; then follows the page's login link as
	 * the WebView would (asking its client, then finishing the page), which must open LoginActivity1.
	 */
	private void loadsTheServersPageAndItsLoginLinkOpensLogin(Class<? extends Activity> screen, String path,
			String heading) throws Exception {
		loginAs("reader");
		String token = prefs().getString("sessionkey", "");
		Activity a = Robolectric.buildActivity(screen).setup().get();
		WebView web = a.findViewById(R.id.webview);
		waitUntil("the page address", () -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.url() + path + "?token=" + token, url);

		String html;
		try (InputStream in = URI.create(url).toURL().openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The page text is the failure message, so a mismatch prints the whole page.
		assertTrue(html, html.contains(heading) && html.contains("赵文"));
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\"").matcher(html);
		assertTrue(html, link.find());
		// The href may be relative, so it is resolved against the page's own URL.
		String login = URI.create(url).resolve(link.group(1)).toString();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// true means the client takes the link over instead of letting the WebView load it.
		assertTrue(client.shouldOverrideUrlLoading(web, login));
		client.onPageFinished(web, login);
		assertEquals(LoginActivity1.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening login also finishes the exam screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void myExamsLoadTheServersPageAndItsLoginLinkOpensLogin() throws Exception {
		loadsTheServersPageAndItsLoginLinkOpensLogin(MyExamActivity.class, "/app/exam/myExam", "我的考试");
	}

	@Test
	public void myPracticeLoadsTheServersPageAndItsLoginLinkOpensLogin() throws Exception {
		loadsTheServersPageAndItsLoginLinkOpensLogin(MyPracticeActivity.class, "/app/exam/myPractice", "我的练习");
	}
}
