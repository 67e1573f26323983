package com.belrerel.music;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sites.SitesServer;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Filled in arrival order and never emptied by run, so a test that runs two parsers must clear
	 * it between them.
	 */
	private final List<Bundle> messages = new ArrayList<Bundle>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.getData());
		}
	};

	/** Runs a parser's task as the app runs its tasks and waits for its report. */
	private Bundle run(AsyncTask<String, Integer, String> parser, String url) throws Exception {
		parser.execute(url);
		// If nothing comes within 30 s, get(0) throws IndexOutOfBoundsException and the test
		// fails.
		Launcher.idleUntil(() -> !messages.isEmpty());
		return messages.get(0);
	}

	private static void assertRow(KingDatiMusic row, int id, String title, String singer, String size, String link) {
		// The cast unboxes the Integer, so a row with no id fails with NullPointerException.
		assertEquals(id, (int) row.getId());
		assertEquals(title, row.getTitolo());
		assertEquals(singer, row.getCantante());
		assertEquals(size, row.getSize());
		assertEquals(link, row.getLink());
	}

	@Test
	public void mp3SkullParserListsThePageLinksWithSizeTitleAndSinger() throws Exception {
		HttpServer server = SitesServer.start();
		try {
			Kingmp3SkullParser parser = new Kingmp3SkullParser("Ada Marlowe", handler);
			assertEquals("stop", run(parser, "http://mp3skull.com/mp3/Ada+Marlowe.html").getString("attesa_ricerca"));

			assertEquals(2, parser.getListaBrani().size());
			// Sizes follow from the catalog: 320 kbps for 4:00 is 40000 B/s × 240 s = 9600000
			// bytes, or 9.16 mb. The title keeps the space after "Artist -" and its " mp3" ending.
			assertRow(parser.getListaBrani().get(0), 1, " Glass River mp3", "Ada Marlowe", "320 kbps\n4:00\n9.16 mb",
					"http://mp3skull.com/files/4.mp3");
			assertRow(parser.getListaBrani().get(1), 2, " Night Market mp3", "Ada Marlowe", "128 kbps\n1:36\n1.46 mb",
					"http://mp3skull.com/files/5.mp3");
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void mp3SkullParserFallsBackToTheSearchTextAndMarksMissingSizes() throws Exception {
		File page = File.createTempFile("page", ".html");
		// Expected: the lone size div sizes only the first row, and the second row gets "---". The
		// blank title div gives the search text as the title and no singer. 2.MP3, with its
		// upper-case ending, becomes no row and uses up no id.
		Files.writeString(page.toPath(), "<div class=\"left\">\n128 kbps 1:02:03 2.82 mb</div>"
				+ "<div style=\"font-size:15px;\"> </div>"
				+ "<a href=\"http://x/1.mp3\">1</a><a href=\"http://x/2.MP3\">2</a><a href=\"http://x/3.mp3\">3</a>");
		Kingmp3SkullParser parser = new Kingmp3SkullParser("night", handler);
		assertEquals("stop", run(parser, page.toURI().toString()).getString("attesa_ricerca"));

		assertEquals(2, parser.getListaBrani().size());
		assertRow(parser.getListaBrani().get(0), 1, "night", "", "128 kbps\n1:02:03\n2.82 mb", "http://x/1.mp3");
		assertRow(parser.getListaBrani().get(1), 2, "night", "", "---", "http://x/3.mp3");
	}

	@Test
	public void mp3SkullParserReportsABadUrlAsE1AndAnUnreadablePageAsE2() throws Exception {
		assertEquals("E1", run(new Kingmp3SkullParser("night", handler), "no url").getString("ErrHtmlParser"));
		// Needed because run reads only the first message.
		messages.clear();
		assertEquals("E2", run(new Kingmp3SkullParser("night", handler), "file:///no/such/page.html")
				.getString("ErrHtmlParser"));
	}

	@Test
	public void jsoupParserSplitsSingerFromTitleAndSkipsMusicBazaarLinks() throws Exception {
		// Expected: the last " - " splits singer from title, so "A - B - C" gives singer "A - B".
		// The music-bazaar link is skipped but still uses up id 2. A title with no dash gets no
		// leading space and no size. Upper-case endings are kept, and the .ogg link gives no row.
		Document page = Jsoup.parse("<div class=\"left\">128 kbps</div><div class=\"mp3_title\">Artist - Song mp3</div>"
				+ "<a href=\"http://x/1.mp3\">1</a>"
				+ "<div class=\"left\">64 kbps</div><div class=\"mp3_title\">Other - Tune mp3</div>"
				+ "<a href=\"http://music-bazaar.com/2.mp3\">2</a>"
				+ "<div class=\"left\">32 kbps</div><div class=\"mp3_title\">A - B - C mp3</div>"
				+ "<a href=\"http://x/3.MP3\">3</a>"
				+ "<div class=\"mp3_title\">Alone mp3</div><a href=\"http://x/4.Mp3\">4</a><a href=\"http://x/5.ogg\">5</a>");
		KingjsoupParser parser = new KingjsoupParser("song", handler);
		Method determina = KingjsoupParser.class.getDeclaredMethod("determinaListaBrani", Document.class);
		determina.setAccessible(true);
		determina.invoke(parser, page);

		List<KingDatiMusic> rows = parser.getListaBrani();
		assertEquals(3, rows.size());
		assertRow(rows.get(0), 1, " Song", "Artist", "128 kbps", "http://x/1.mp3");
		assertRow(rows.get(1), 3, " C", "A - B", "32 kbps", "http://x/3.MP3");
		assertRow(rows.get(2), 4, "Alone", "", "", "http://x/4.Mp3");
	}

	@Test
	public void soundCloudParserDropsTracksWithoutStreamAndShowsMinutesAndSeconds() throws Exception {
		KingSoundCloudParser parser = new KingSoundCloudParser("song", handler);
		Method determina = KingSoundCloudParser.class.getDeclaredMethod("determinaListaBrani", String.class);
		determina.setAccessible(true);
		// The track with no stream_url is dropped without using up an id. 245000 ms is 245 s,
		// shown as "4 : 05". A missing duration or user gives "0 : 00" and an empty singer. Each
		// link gets a client_id query.
		determina.invoke(parser, "[{\"title\":\"One\",\"duration\":245000,\"user\":{\"username\":\"U1\"},"
				+ "\"stream_url\":\"http://s/1/stream\"},"
				+ "{\"title\":\"No stream\",\"duration\":1000,\"user\":{\"username\":\"U2\"}},"
				+ "{\"title\":\"Two\",\"stream_url\":\"http://s/2/stream\"}]");

		List<KingDatiMusic> rows = parser.getListaBrani();
		assertEquals(2, rows.size());
		assertRow(rows.get(0), 1, "One", "U1", "4 : 05", "http://s/1/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");
		assertRow(rows.get(1), 2, "Two", "", "0 : 00", "http://s/2/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");
	}
}
