/*
 * Downloads one audio file on a background thread into a "MUSIC_KING/" folder and reports to the
 * Handler given to the constructor. doInBackground takes the URL, title, singer and base folder,
 * in that order, and copies the stream in 8 KB reads; when the URL holds spaces, a %20-encoded
 * copy is the fallback. Progress and success reach the Handler under "ProgressDownload" as
 * "position@percent@ProgressDownload" and "position@0@EndDownload". Failures go under
 * "ErrorDownload" as "position@E1" or "position@E2" and set errorDownload, which suppresses the
 * completion message.
 */
package com.belrerel.music;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class KingScaricaMusica extends AsyncTask<String, String, String> {

	private int positionView;
	public static final String OPT_DEFAULT_OUTPUT_PATH = Environment.getExternalStorageDirectory()+"/music/";	
	private Handler handler = null;
	private boolean errorDownload = false;
	private String path = "";
	BaseAdapter mAdapter;
	View mDialog;
	
    /**
     * positionView prefixes every message, so several downloads sharing one Handler can be told
     * apart. The Handler must be non-null, since each notification calls it directly.
     */
    public KingScaricaMusica(int positionView,Handler handler)
    {
    	this.positionView=positionView;
    	this.handler=handler;
    	
    }
    
	@Override
	public String doInBackground(String... aurl) {

		try
		{
			URL url = new URL(aurl[0]);			
			String titolo = aurl[1];
			String cantante = aurl[2];
			path = aurl[3];

			String[] parti = aurl[0].split(".");
			String typeFile = "";
			if(parti.length>0)
			{
				typeFile = parti[parti.length-1];
				if(typeFile.trim().equals(""))
					typeFile = "mp3";
			}
			else
				typeFile = "mp3";

			URLConnection conexion2 = null;
			URL url2 = null;

			// URL alternativo con gli spazi codificati
			String url2Str = aurl[0].trim();
			if(url2Str.indexOf(" ")>0)
			{
				url2Str = url2Str.replaceAll(" ", "%20");

				url2 = new URL(url2Str);

				conexion2 = url2.openConnection();

				conexion2.setConnectTimeout(30000);
				conexion2.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13");
				conexion2.connect();
			}


			URLConnection conexion = url.openConnection();
			conexion.setConnectTimeout(30000);
			conexion.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13");
			conexion.connect();

			// getContentLength gives -1 when the server sends no length. The percentage below
			// divides by this value, so only a positive length lets the copy start.
			int lenghtOfFile = conexion.getContentLength();
			
			InputStream input = null;


			if(lenghtOfFile>0)
			{
				try
				{
					input = new BufferedInputStream(url.openStream());
				}
				catch(Exception ex)
				{
					// If opening the original stream failed, the encoded URL is tried and its
					// length replaces the first one. Without an encoded URL the same open is
					// retried once, and a second failure reaches the outer catch as E2.
					if(url2!=null)
					{
						input = new BufferedInputStream(url2.openStream());
						lenghtOfFile = conexion2.getContentLength();
					}
					else
					{
						input = new BufferedInputStream(url.openStream()); 

					}
				}
			}
			else
			{
				// With no positive length from the original URL, only the encoded URL can supply
				// data. Without it, input stays null and the check below reports E1.
				if(url2!=null)
				{
					input = new BufferedInputStream(url2.openStream());
					lenghtOfFile = conexion2.getContentLength();
				}
			}


			if(lenghtOfFile>0)
			{
				String strPath = path + "MUSIC_KING/";
				
				// The caller's folder is used only if "MUSIC_KING/" already exists under it.
				// Otherwise the default root is chosen and mkdirs creates the folder there.
				if(!isDirectory(strPath))
				{
					strPath = OPT_DEFAULT_OUTPUT_PATH + "MUSIC_KING/";
				}
				
				File musicDirectory = new File(strPath);

				musicDirectory.mkdirs();
				
				String filename = getfileName(titolo,cantante,typeFile);

				File outputFile = new File(musicDirectory, filename);

				FileOutputStream output = new FileOutputStream(outputFile);

				try
				{
					byte data[] = new byte[8192];
					long total = 0;
					int count = 0;

					while ((count = input.read(data)) != -1)
					{
						total += count;

						// Example: after 409600 of 1024000 bytes, (409600*100)/1024000 gives 40.
						// total is a long, so total*100 cannot overflow on large files; a server
						// that sends more bytes than announced pushes the value past 100.
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));

						output.write(data, 0, count);
					}

					output.flush();
				}
				finally
				{
					output.close();			       
					input.close();
				}
			}
			else
			{
				if(input!=null)
					input.close();
				errorDownload=true;				
				notifyMessageErrorDownload("E1");
			}

		}
		catch (Exception e)
		{
			// Any exception, such as a malformed URL or a failed write, marks the download failed,
			// so onPostExecute sends no completion message.
			e.printStackTrace();
			errorDownload=true;
			notifyMessageErrorDownload("E2");
		}

		return null;
	}


	private boolean isDirectory(String path) {
		if(new File(path).isDirectory())
			  return true;
		
		return false;
	}
	
	/**
     * Called when the background computation is finished. This is called on the UI thread.
     * <p/>
     *
     * @param result The result returned by {@link #doInBackground}
     */
	@Override
    protected void onPostExecute(String result)
    {    
		if(!errorDownload)
			notifyMessage(positionView + "@0@" + "EndDownload");		
    }

	
	/**
     * Invoked on the UI thread when {@link #publishProgress} is called.
     *
     * @param values The values indicating progress.
     * @see android.os.AsyncTask#onProgressUpdate(Object[])
     */
    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);
        	notifyMessage(positionView + "@" + values[0] + "@" + "ProgressDownload");              
    }
    

    private void notifyMessage(String str) {

    	Message msg = handler.obtainMessage();
    	Bundle b = new Bundle();
    	b.putString("ProgressDownload", str);
    	msg.setData(b);
    	handler.sendMessage(msg);
    }
    
    private void notifyMessageErrorDownload(String str) {

    	Message msg = handler.obtainMessage();
    	Bundle b = new Bundle();
    	b.putString("ErrorDownload", positionView + "@" + str);
    	msg.setData(b);
    	handler.sendMessage(msg);
    }
    
    
    
    /**
     * Removes every backslash, slash, question mark, double and single quote, percent sign,
     * asterisk, colon, pipe and angle bracket. Example: "AC/DC: Back?" becomes "ACDC Back".
     */
    private String getSostituzCarSpec(String nomefile)
 	{
    	nomefile = nomefile.replaceAll("\\\\", "");
    	nomefile = nomefile.replaceAll("/", "");
    	nomefile = nomefile.replaceAll("\\?", "");
    	nomefile = nomefile.replaceAll("\"", "");
    	nomefile = nomefile.replaceAll("\'", "");
    	nomefile = nomefile.replaceAll("%", "");
    	nomefile = nomefile.replaceAll("\\*", "");
    	nomefile = nomefile.replaceAll(":", "");
    	nomefile = nomefile.replaceAll("\\|", "");
    	nomefile = nomefile.replaceAll("<", "");
    	nomefile = nomefile.replaceAll(">", "");

     return nomefile;
 }
    
    
    public String getfileName(String titolo,String cantante, String typefile)
 	{
 	 
 	 // Example: title "Song", singer "Artist" and "mp3" give "Song [Artist].mp3". The cleaning
 	 // pass covers the whole name, but it keeps brackets and the dot.
 	 String filename =titolo + " [" +cantante+"]" +  "."+typefile; 
 	 
 	 filename = getSostituzCarSpec(filename);
 
 	 return filename; 
 	}


}
