package com.belrerel.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sites.SitesServer;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private static HttpServer server;
	private Main main;
	private View row;
	private DataSource stream;

	@BeforeClass
	public static void startSites() throws Exception {
		server = SitesServer.start();
	}

	@AfterClass
	public static void stopSites() {
		server.stop(0);
	}

	@Before
	public void searchAndTakeTheSoundCloudRow() throws Exception {
		main = Launcher.launch("Northern Lights", "");
		ListView list = main.findViewById(R.id.listView1);
		Launcher.idleUntil(() -> list.getChildCount() > 0);
		// Row 1 is the SoundCloud row. The panel later shows index 2 and its title with no leading
		// space, which mp3skull titles have.
		row = list.getChildAt(1);
		stream = DataSource.toDataSource(((KingDatiMusic) row.getTag()).getLink());
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return main.findViewById(id).getVisibility();
	}

	/** Presses Play and waits until the loading dialog closes: the play has started or failed. */
	private void play() throws Exception {
		row.findViewById(R.id.btnPlay).performClick();
		// idleUntil tests its condition before the first idle, so Play must open the dialog during
		// the click itself.
		Launcher.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void playShowsTheTrackItsDurationAndTheEnd() throws Exception {
		ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(185000, 0));
		play();

		assertEquals(View.VISIBLE, visibility(R.id.linearLayout4));
		assertEquals("Northern Lights", text(R.id.textMusic));
		assertEquals("Lake Harbor", text(R.id.tvSingerCorr));
		assertEquals("2", text(R.id.tvIdxCorr));
		assertEquals("3.4 min", text(R.id.tvSizeCorr));
		assertEquals("Playing", text(R.id.lblNetStatusCorr));

		// Advancing the looper clock by the track's 185000 ms lets the shadow player reach its end
		// and report it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(185000));
		assertEquals(View.VISIBLE, visibility(R.id.lblPlayEnd));
		assertEquals("Music ended", text(R.id.lblNetStatusCorr));
	}

	@Test
	public void stopKeepsThePanelTillPressedAgainAndExitStopsAndHides() throws Exception {
		ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(185000, 0));
		play();
		main.findViewById(R.id.btnDeleteCorr).performClick();
		// KingPlayFile.stop sends its report through the Handler, so the status changes only once
		// the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Music stopped", text(R.id.lblNetStatusCorr));
		assertEquals(View.VISIBLE, visibility(R.id.linearLayout4));
		main.findViewById(R.id.btnDeleteCorr).performClick();
		assertEquals(View.GONE, visibility(R.id.linearLayout4));

		play();
		assertEquals("Playing", text(R.id.lblNetStatusCorr));
		main.findViewById(R.id.btnExitPlay).performClick();
		// Idling past the track's length shows that the exited player never reports an end, so
		// lblPlayEnd stays hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(185000));
		assertEquals(View.GONE, visibility(R.id.linearLayout4));
		assertEquals("Music stopped", text(R.id.lblNetStatusCorr));
		assertEquals(View.GONE, visibility(R.id.lblPlayEnd));
	}

	@Test
	public void linkThatThePlayerCannotOpenShowsPlaybackError() throws Exception {
		// The shadow player throws this exception once it is given the link. The play task catches
		// it and reports an error instead of starting.
		ShadowMediaPlayer.addException(stream, new IOException("unreadable stream"));
		play();

		assertEquals(View.VISIBLE, visibility(R.id.lblPlayErr));
		assertEquals("Playback error", text(R.id.lblNetStatusCorr));
	}
}
