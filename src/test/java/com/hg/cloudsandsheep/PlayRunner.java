package com.hg.cloudsandsheep;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hg.framework.NewsPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The launcher: plays the game from the start under Robolectric, following the script given as
 * -Dscript="command; command; ...", and prints the screen at each dump. Not named like a test, so
 * `mvn test` leaves it out; run it with
 * mvn -q test -Dtest=PlayRunner -Dsurefire.rerunFailingTestsCount=0 -Dscript="wait 5; dump; tap 240 160; wait 2; dump"
 *
 * Commands (coordinates in screen pixels, origin top-left, as the dump prints them):
 * wait S | tap X Y | tap NAME (the centre of the first node showing that frame name or label text)
 * | drag X1 Y1 X2 Y2 [S] | path S X1 Y1 X2 Y2 X3 Y3 ... (one touch through the points, S seconds a leg)
 * | key BACK|MENU | menu ITEM (options menu item by title)
 * | dialog positive|negative|neutral | type TEXT (into the dialog's field, or its slider's value)
 * | restart (the activity ends and a new one starts; files stay) | dump
 * | news URL [LINK] (the host opens the news page, which is handed LINK, then closed by its page)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class PlayRunner {

	private final GameDriver mDriver = new GameDriver();

	@Test
	public void run() {
		String script = System.getProperty("script", "wait 3; dump");
		mDriver.start();
		int step = 0;
		for (String raw : script.split(";")) {
			String command = raw.trim();
			if (command.isEmpty()) {
				continue;
			}
			step++;
			System.out.println("> " + command);
			run(command);
			if (command.equals("dump")) {
				System.out.print(mDriver.dump());
			}
		}
		System.out.println("# " + step + " commands");
	}

	private void run(String command) {
		String[] w = command.split("\\s+");
		String rest = command.substring(w[0].length()).trim();
		switch (w[0]) {
		case "wait":
			mDriver.waitSeconds(Float.parseFloat(w[1]));
			break;
		case "tap":
			if (w.length == 3 && isNumber(w[1]) && isNumber(w[2])) {
				mDriver.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			} else {
				mDriver.tap(rest);
			}
			break;
		case "drag":
			float seconds = (w.length > 5) ? Float.parseFloat(w[5]) : 0.5f;
			mDriver.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]),
					Float.parseFloat(w[4]), seconds);
			break;
		case "path":
			float[] xy = new float[w.length - 2];
			for (int i = 2; i < w.length; i++) {
				xy[i - 2] = Float.parseFloat(w[i]);
			}
			mDriver.dragPath(Float.parseFloat(w[1]), xy);
			break;
		case "key":
			mDriver.key("MENU".equalsIgnoreCase(w[1]) ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK);
			break;
		case "menu":
			mDriver.menu(rest);
			break;
		case "dialog":
			mDriver.dialogButton(w[1]);
			break;
		case "type":
			mDriver.type(rest);
			break;
		case "restart":
			mDriver.restart();
			break;
		case "news":
			news(w[1], w.length > 2 ? w[2] : null);
			break;
		case "dump":
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + command);
		}
	}

	/** Opens the news page as the host does, hands it a link (if given), then closes it by its page's close link. */
	private void news(String url, String link) {
		NewsPageActivity page = mDriver.startNewsPage(url).get();
		WebView web = findWebView((ViewGroup) page.findViewById(android.R.id.content));
		WebViewClient client = shadowOf(web).getWebViewClient();
		System.out.println("news page: " + shadowOf(web).getLastLoadedUrl());
		if (link != null) {
			System.out.println("link " + link + (client.shouldOverrideUrlLoading(web, link) ? ": handed on" : ": shown in the page"));
		}
		client.shouldOverrideUrlLoading(web, "action://close");
		System.out.println("news page " + (page.isFinishing() ? "closed" : "still open"));
	}

	private static WebView findWebView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof WebView) {
				return (WebView) child;
			}
			WebView inside = (child instanceof ViewGroup) ? findWebView((ViewGroup) child) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	private static boolean isNumber(String s) {
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@After
	public void end() {
		mDriver.stop();
	}
}
