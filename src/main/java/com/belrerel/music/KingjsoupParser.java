/*
 * Downloads a results page with Jsoup and builds KingDatiMusic entries by pairing three lists
 * taken from it by position. The lists hold durations from class "left" elements, title texts from
 * class "mp3_title" elements, and links whose href mentions .mp3. The nth link takes the nth title
 * and duration; links containing "music-bazaar" are dropped but still use up their position. As in
 * the other parsers, success sends "stop" under "attesa_ricerca" and any failure sends "E3" under
 * "ErrHtmlParser".
 */
package com.belrerel.music;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KingjsoupParser extends AsyncTask<String, Integer, String> {
	
    private String url_str=null;
    private String text_ricerca = "";
    private List<KingDatiMusic> listaBrani = null;      

    private Handler handler;    

	public KingjsoupParser(String text_ricerca,Handler handler)
	{
		this.text_ricerca=text_ricerca;
		this.handler=handler;
	}
	

	
	public List<KingDatiMusic> getListaBrani()
	{
		return listaBrani;
		
	}
	
	@Override
	protected String doInBackground(String... params) {

		
		url_str = params[0];
		
		try
		{
			// Jsoup throws on timeouts and on a non-success HTTP status, and either case reaches
			// the catch as E3.
			Document doc = Jsoup.connect(url_str)
					.userAgent("Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13")
					.timeout(30000).get();
			determinaListaBrani(doc);
			notifyMessage("stop");			
		}
		catch(Exception ex)
		{
			notifyMessageError("E3");
		}
		
		return null;
		
	}
	
	private void determinaListaBrani(Document doc)
	{
		
		listaBrani = new ArrayList<KingDatiMusic>();

		// The attribute value must match as a whole, so an element whose class is "left x" is not
		// collected.
		Elements tempi = doc.getElementsByAttributeValue("class", "left");		
		List<String> listaTempi = new ArrayList<String>();
		for (Element tempo :tempi)
			listaTempi.add(tempo.text());
		
		Elements info = doc.getElementsByAttributeValue("class", "mp3_title");
		List<String> listaTitoli = new ArrayList<String>();
		for (Element infox :info)
			listaTitoli.add(infox.text());
		
		// ~= applies the regex with find, so "song.mp3?dl=1" matches as well as a link ending in
		// .mp3. Case variants other than the three listed, such as "mP3", do not match.
		Elements links = doc.select("[href~=.*\\.(mp3|MP3|Mp3)]");	
		List<String> listaLink = new ArrayList<String>();
		List<Boolean> braniCheck = new ArrayList<Boolean>();
		
		for (Element link : links)
		{
			String linkValue = link.attr("href");
		    listaLink.add(linkValue);

		    if(linkValue.indexOf("music-bazaar")>0)
		    	braniCheck.add(false);
		    else
		    	braniCheck.add(true);
		}  			
		
		Boolean check = true;
		String title = ""; 
		String cantante = "";
		String duration = "";
		KingDatiMusic kingDatiMusic = null;
		int id = 0;
		
		for(String link:listaLink)
		{
			title = "";
			cantante = "";
			duration = "";
			check = true;
			kingDatiMusic = new KingDatiMusic();

			try
			{
				// Singer and title both come from the same mp3_title text, split at its dashes.
				title = listaTitoli.get(id);
				title = getTitle(title);
			}
			catch(Exception ex)
			{
				title = "";
			}

			try
			{
				cantante = listaTitoli.get(id);
				cantante = getCantante(cantante);

			}
			catch(Exception ex)
			{
				cantante = "";
			}

			// Missing list entries leave the empty defaults, and the check flag falls back to
			// false.
			try
			{
				duration = listaTempi.get(id);
			}
			catch(Exception ex)
			{}
			
			try
			{
				check = braniCheck.get(id);
			}
			catch(Exception ex)
			{
				check = false;
			}

			// id grows for every link, dropped ones included, so kept entries can show gaps such
			// as 1, 3.
			id ++;

			
			if(check)
			{
				kingDatiMusic.setId(id);
				kingDatiMusic.setAlbum("");
				kingDatiMusic.setLink(link);
				kingDatiMusic.setCantante(cantante);
				kingDatiMusic.setTitolo(title);
				kingDatiMusic.setProgressPlay(0);

				kingDatiMusic.setSize(duration);

				listaBrani.add(kingDatiMusic);
			}

		}
		
	}
	
	/**
	 * Example: "Artist - Song mp3" gives "Artist". With two dashes, "A - B - C" gives "A - B". The
	 * trim drops the space before the dash.
	 */
	private String getCantante(String title)
	{
		String cantante = "";
		
		// Every lowercase "mp3" is removed wherever it appears, and a text without a dash gives
		// "".
		String info =  title.replaceAll("mp3", "");    	
		info = info.trim();

		int j = info.indexOf("-");

		if(j==-1)
		{}
		else
		{
			int k = info.indexOf("-",j+1);
			
			if(k==-1)
			{
				cantante = info.substring(0, j).trim();
			}
			else
			{
				cantante = info.substring(0,k).trim();
			}
		}

		return cantante;
		
	}
	
	/**
	 * Example: "Artist - Song mp3" gives " Song" with its leading space, since the part after the
	 * dash is not trimmed. "A - B - C" gives " C", and text without a dash is returned whole.
	 */
	private String getTitle(String title)
	{
		String soloTitolo = "";
		
		String info =  title.replaceAll("mp3", "");    	
		info = info.trim();

		int j = info.indexOf("-");

		if(j==-1)
		{
			soloTitolo = info;
		}
		else
		{
			int k = info.indexOf("-",j+1);
			
			if(k==-1)
			{
				soloTitolo = info.substring(j + 1);
			}
			else
			{
				soloTitolo = info.substring(k + 1);
			}
		}

		return soloTitolo;
		
	}

	  /**
     * Informo della pagina trovata (Primo parser)
     */
     private void notifyMessage(String str) 
 	{
 	 	  Message msg = handler.obtainMessage();
 	 	  Bundle b = new Bundle();
 	 	  b.putString("attesa_ricerca", str);
 	 	  msg.setData(b);
 	 	  handler.sendMessage(msg);
 	}
     
     
     /**
      * Informo dell'errore del parser durante l'estrazione dell'html
      */
      private void notifyMessageError(String str) 
  	{
  	 	  Message msg = handler.obtainMessage();
  	 	  Bundle b = new Bundle();
  	 	  b.putString("ErrHtmlParser", str);
  	 	  msg.setData(b);
  	 	  handler.sendMessage(msg);
  	}	

}
