package com.belrerel.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sites.SitesServer;

@RunWith(RobolectricTestRunner.class)
public class SearchDownloadTest {

	private static HttpServer server;
	private File musicKing;
	private ListView list;

	@BeforeClass
	public static void startSites() throws Exception {
		server = SitesServer.start();
	}

	@AfterClass
	public static void stopSites() {
		server.stop(0);
	}

	/** Searches from Main and waits until its rows show. */
	private void search(String key) throws Exception {
		File path = Files.createTempDirectory("music").toFile();
		musicKing = new File(path, "MUSIC_KING");
		musicKing.mkdir();
		Main main = Launcher.launch(key, path + "/");
		list = main.findViewById(R.id.listView1);
		Launcher.idleUntil(() -> list.getChildCount() > 0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void searchListsMp3skullRowsThenSoundCloudRowsWithIdsGoingOn() throws Exception {
		search("Lake Harbor");
		// Sizes come from the catalog: 128 kbps is 16000 B/s, and × 185 s gives 2960000 bytes =
		// 2.82 mb. 192 kbps for 212 s gives 5088000 bytes = 4.85 mb. mp3skull titles keep a
		// leading space; SoundCloud titles do not.
		String[][] shown = {
				{"1", " Northern Lights", "Lake Harbor", "128 kbps 3:05 2.82 mb"},
				{"2", " Paper Boats", "Lake Harbor", "192 kbps 3:32 4.85 mb"},
				{"3", "Northern Lights", "Lake Harbor", "3 : 05"},
				{"4", "Paper Boats", "Lake Harbor", "3 : 32"}};
		for (int i = 0; i < shown.length; i++) {
			// getView with no recycled view builds each row fresh, so all four rows are checked
			// even if fewer are laid out.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(shown[i][0], text(row, R.id.tvIdx));
			assertEquals(shown[i][1], text(row, R.id.tvTitle));
			assertEquals(shown[i][2], text(row, R.id.tvSinger));
			assertEquals(shown[i][3], text(row, R.id.tvSize));
		}
		assertEquals("http://mp3skull.com/files/1.mp3", ((KingDatiMusic) list.getItemAtPosition(0)).getLink());
		assertFalse(Launcher.screenLockHeld());
	}

	@Test
	public void searchListsTheMp3skullRowsWhenSoundCloudDoesNotAnswer() throws Exception {
		// A longer context path wins over "/", so this context takes the SoundCloud search and
		// closes it unanswered. It is removed in finally because the server is shared.
		server.createContext("/tracks.json", exchange -> exchange.close());
		try {
			search("Lake Harbor");
		} finally {
			server.removeContext("/tracks.json");
		}
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("http://mp3skull.com/files/2.mp3", ((KingDatiMusic) list.getItemAtPosition(1)).getLink());
	}

	@Test
	public void downloadWritesTheServedFileAndShowsItDownloaded() throws Exception {
		search("Northern Lights");
		View row = list.getChildAt(1);
		row.findViewById(R.id.btnDownload).performClick();
		Launcher.idleUntil(() -> row.findViewById(R.id.lblDownloaded).getVisibility() == View.VISIBLE);

		assertEquals(185 * 128 * 1000 / 8, new File(musicKing, "Northern Lights [Lake Harbor].mp3").length());
		assertEquals("Downloaded", text(row, R.id.lblNetStatus));
		assertEquals(View.GONE, row.findViewById(R.id.lblFailed).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.progressWorking).getVisibility());
		assertFalse(Launcher.screenLockHeld());
	}

	@Test
	public void downloadOfALinkTheSiteLacksShowsItFailed() throws Exception {
		search("Northern Lights");
		View row = list.getChildAt(0);
		// The button carries its link in its tag. This one points at track 99, which the server
		// answers with 404.
		row.findViewById(R.id.btnDownload).setTag("http://mp3skull.com/files/99.mp3");
		row.findViewById(R.id.btnDownload).performClick();
		Launcher.idleUntil(() -> row.findViewById(R.id.lblFailed).getVisibility() == View.VISIBLE);

		assertEquals(View.VISIBLE, row.findViewById(R.id.lblFailed).getVisibility());
		assertEquals("Music not found", text(row, R.id.lblNetStatus));
		assertEquals(View.GONE, row.findViewById(R.id.lblDownloaded).getVisibility());
		assertFalse(Launcher.screenLockHeld());
	}

	@Test
	public void clearCancelsARunningDownloadAndClearsTheRow() throws Exception {
		search("Northern Lights");
		View row = list.getChildAt(0);
		row.findViewById(R.id.btnDownload).performClick();
		KingScaricaMusica download = ((KingDatiMusic) row.getTag()).getDownloadFile();
		// Clear comes right after Download, with no idling between them. The lock must be released
		// at once, while the cancelled task reaches FINISHED only after its onCancelled has run on
		// the main looper.
		row.findViewById(R.id.btnDelete).performClick();
		assertFalse(Launcher.screenLockHeld());
		Launcher.idleUntil(() -> download.getStatus() == AsyncTask.Status.FINISHED);

		assertTrue(download.isCancelled());
		assertEquals("Download stopped", text(row, R.id.lblNetStatus));
		assertEquals(View.GONE, row.findViewById(R.id.progressWorking).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.lblDownloaded).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.lblFailed).getVisibility());
	}
}
