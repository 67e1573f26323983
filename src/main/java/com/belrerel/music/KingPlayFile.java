package com.belrerel.music;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Streams one track with the MediaPlayer and reports to the handler under "attesa_musica" (playback
 * started), "progressNetStatusCorr" (buffering percent), "progressPlay" (playing again after
 * buffering), "attesa_play" ("endPlay" or "stop") and "ErrorPlay". The argument is the URL.
 */
public class KingPlayFile extends AsyncTask<String, String, String> implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private Handler handler = null;
	private MediaPlayer mediaPlayer = null;

	public KingPlayFile(Handler handler)
	{
		this.handler=handler;
	}

	@Override
	protected String doInBackground(String... aurl) {

		try
		{
			MediaPlayer player = new MediaPlayer();
			mediaPlayer = player;
			player.setOnBufferingUpdateListener(this);
			player.setOnInfoListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setDataSource(aurl[0]);
			player.prepare();

			// stop() may have come while the stream was being prepared.
			if(!isCancelled())
			{
				player.start();
				notifyMessage("attesa_musica", "stop");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(!isCancelled())
				notifyMessage("ErrorPlay", "E1");
		}

		return null;
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * Duration of the track in milliseconds.
	 */
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	public void stop() {
		cancel(true);
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		notifyMessage("attesa_play", "stop");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		notifyMessage("progressNetStatusCorr", "" + percent);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
			notifyMessage("progressPlay", "visualizza");
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		notifyMessage("attesa_play", "endPlay");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		notifyMessage("ErrorPlay", what + "@" + extra);
		return true;
	}

	private void notifyMessage(String key, String str) {

		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString(key, str);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
