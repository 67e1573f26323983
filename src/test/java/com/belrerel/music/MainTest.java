/*
 * Launches Main with no search and with a search that cannot connect, and checks the first screen,
 * the storage permission request and the error toast.
 */
package com.belrerel.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void emptyKeyOpensWithPanelHiddenAndListEmptyAfterAskingForStorage() {
		Main main = Launcher.launch("", "");

		assertEquals(View.GONE, main.findViewById(R.id.linearLayout4).getVisibility());
		assertNull(((ListView) main.findViewById(R.id.listView1)).getAdapter());
		// Only the last permission request is read, and the check passes if write storage is among
		// the permissions asked in it.
		assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
	}

	@Test
	public void searchOnASiteThatFailsShowsConnectionError() throws Exception {
		// No stand-in sites run in this class: mp3skull.com refuses the connection.
		Main main = Launcher.launch("Lake Harbor", "");
		// The toast is awaited for at most 30 s. The list must then still have no adapter, meaning
		// no rows were set.
		Launcher.idleUntil(() -> ShadowToast.getLatestToast() != null);

		assertEquals("Connection Error.", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) main.findViewById(R.id.listView1)).getAdapter());
	}
}
