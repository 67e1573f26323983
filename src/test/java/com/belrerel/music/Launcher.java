package com.belrerel.music;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sites.SitesServer;

/**
 * The start: runs the stand-in sites and opens Main under Robolectric as Android's launcher would,
 * with the "key" and "Path" given on the command line; once both searches have reported it prints
 * each listed row (id, title, singer, size), and ends. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		HttpServer server = SitesServer.start();
		try {
			String key = System.getProperty("key", "");
			Main main = launch(key, System.getProperty("Path", ""));
			ListView list = main.findViewById(R.id.listView1);
			if (!key.equals(""))
				idleUntil(() -> list.getAdapter() != null || ShadowToast.getLatestToast() != null);
			if (ShadowToast.getLatestToast() != null)
				System.out.println(ShadowToast.getTextOfLatestToast());
			ListAdapter rows = list.getAdapter();
			System.out.println((rows == null ? 0 : rows.getCount()) + " rows");
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				KingDatiMusic row = (KingDatiMusic) rows.getItem(i);
				System.out.println(row.getId() + " | " + row.getTitolo() + " | " + row.getCantante() + " | "
						+ row.getSize().replace('\n', ' '));
			}
		} finally {
			server.stop(0);
		}
	}

	/** Starts Main with the Intent that the launcher sends, carrying the search text and folder. */
	static Main launch(String key, String path) {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra("key", key).putExtra("Path", path);
		return Robolectric.buildActivity(Main.class, intent).setup().get();
	}

	/** Whether the screen lock that Utilis keeps is held. */
	static boolean screenLockHeld() throws Exception {
		Field lock = Utilis.class.getDeclaredField("mWakeLock");
		lock.setAccessible(true);
		return ((PowerManager.WakeLock) lock.get(null)).isHeld();
	}

	/** Runs the main looper, as the phone would, until done holds or 30 s have passed. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
