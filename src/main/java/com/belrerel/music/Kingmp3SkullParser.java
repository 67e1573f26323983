/*
 * Fetches a results page through URLConnection, cleans it with HtmlCleaner into a TagNode tree and
 * builds KingDatiMusic entries from it. Div elements are scanned first to collect, in document
 * order, size texts from class "left" divs and "artist - title" texts from divs styled exactly
 * "font-size:15px;". Each anchor whose href ends in ".mp3" then becomes an entry that takes the
 * items at its own position in both lists. Success sends "stop" under "attesa_ricerca"; failures
 * send "E1" for a malformed URL, "E2" for I/O and "E3" otherwise, under "ErrHtmlParser".
 */
package com.belrerel.music;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class Kingmp3SkullParser  extends AsyncTask<String, Integer, String> {
    /**
     * Set by doInBackground and read by determinaListaBrani, so cleaning must finish before the
     * list is built.
     */
    private TagNode rootNode;
    private String url_str=null;
    /**
     * Fallback title for entries whose text gives no title.
     */
    private String text_ricerca = "";
    private List<KingDatiMusic> listaBrani = null; 
    

    private Handler handler;    

	public Kingmp3SkullParser(String text_ricerca,Handler handler)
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

    	HtmlCleaner cleaner = new HtmlCleaner();
    	CleanerProperties props = cleaner.getProperties();
    	props.setAllowHtmlInsideAttributes(true);
    	props.setAllowMultiWordAttributes(true);
    	props.setRecognizeUnicodeChars(true);
    	props.setOmitComments(true);
    	
        try
        {
        	URL url = new URL(url_str);	   		  
    		URLConnection conn = url.openConnection();
    		conn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13");
    		conn.setConnectTimeout(30000);
    		      
        	// The reader, and with it the connection's stream, is closed even if cleaning throws.
        	try (InputStreamReader reader = new InputStreamReader(conn.getInputStream()))
        	{
        		rootNode = cleaner.clean(reader);
        	}
        	determinaListaBrani();
			 notifyMessage("stop");
        
        } 
        catch (MalformedURLException e1) 
        {
			 // MalformedURLException extends IOException, so this clause must come first for a bad
			 // URL to be reported as E1 rather than E2.
			 notifyMessageError("E1");
        } 
        catch (IOException e1) 
        {
			 notifyMessageError("E2");
        }
        catch (Exception ex) 
        {
        	 notifyMessageError("E3");
        }

		
		return null;
		
	}
	
		
	  /**
     * Informo della pagina trovata (Primo parser)
     */
     private void notifyMessage(String str) {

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
	
	

     private void determinaListaBrani()
     {
    	String elementName = "a";
    	listaBrani = new ArrayList<KingDatiMusic>();
    	TagNode[] elements = rootNode.getElementsByName(elementName, true);	
    	String href = "";
    	TagNode[] elementsDivInfoBrani;
    	KingDatiMusic kingDatiMusic = null;
    	List<String> sizeBrano = new ArrayList<String>();
    	List<String> info_Titolo_Autore = new ArrayList<String>();
    	String infoTempi,infoTitAut;
    	String infoCorrente = "";
    	
    	
    	elementsDivInfoBrani = rootNode.getElementsByName("div", true);
    	
    	String valClass ="";
    	StringBuffer valTrov = null;
    	String valStyle = "";
    	StringBuffer valTrovTitAut = null;
    	
    	for(int k=0;elementsDivInfoBrani!=null && k <elementsDivInfoBrani.length;k++)
    	{
    		valClass = elementsDivInfoBrani[k].getAttributeByName("class");

    		//left
    		if(valClass!=null && valClass.equals("left"))
    		{
    			// getText gathers the text of the div and its children. A size that reshapes to ""
    			// is stored as "---", so this list stays aligned with the links.
    			valTrov = elementsDivInfoBrani[k].getText();
             	infoTempi = getInfoDimensioni(valTrov.toString());
             	if(!infoTempi.equals(""))
             		sizeBrano.add(infoTempi);
             	else
             		sizeBrano.add("---");
    		}

    		
    		valStyle = elementsDivInfoBrani[k].getAttributeByName("style");
    		//                         style="font-size:15px;"
    		if(valStyle!=null && valStyle.equals("font-size:15px;"))
    		{
    			valTrovTitAut = elementsDivInfoBrani[k].getText();
             	infoTitAut = valTrovTitAut.toString();
             	info_Titolo_Autore.add(infoTitAut);
    		}
    		
    	}
    
    	// id counts only .mp3 links, so id - 1 is the position in both lists.
    	Integer id = 0;
    	for(int i=0;elements!=null && i <elements.length;i++)
    	{
    		href= elements[i].getAttributeByName("href");
    		// endsWith is case-sensitive, so ".MP3" links are skipped.
    		if(href!=null && (href.endsWith(".mp3")))
    		{
    				kingDatiMusic = new KingDatiMusic();
    				kingDatiMusic.setId(++id);
    				kingDatiMusic.setAlbum("");
    				kingDatiMusic.setLink(href);
    				kingDatiMusic.setCantante("");
    				kingDatiMusic.setTitolo("");
    				kingDatiMusic.setProgressPlay(0);
    				if((id-1)<sizeBrano.size())
    				{
    					kingDatiMusic.setSize(sizeBrano.get(id-1));
    				}
    				else
    				{
    					kingDatiMusic.setSize("---");
    				}
    				
    				if((id-1)<info_Titolo_Autore.size())
    				{
    					String titolo = "";
    					String cantante = "";
    					infoCorrente = info_Titolo_Autore.get(id-1);
    					if(!infoCorrente.equals(""))
    					{
    						// Searching from index 1 keeps a leading dash from acting as the
    						// separator. Example: "Artist - Song" gives singer "Artist" and title
    						// " Song"; "Artist -" gives a blank title, which the search text
    						// replaces below.
    						int p = infoCorrente.indexOf("-",1);
    						if(p!=-1)
    						{
    							cantante = infoCorrente.substring(0,p).trim();
    							titolo = infoCorrente.substring(p+1);
    						}
    						else
    						{
    							titolo = infoCorrente;
    						}
    						    							
    					}
    					
    					if(titolo.trim().equals(""))
    					{
    						titolo = text_ricerca;
    					}
    					
    					kingDatiMusic.setTitolo(titolo);
    					kingDatiMusic.setCantante(cantante);
    				}
    				else
    				{
    					// Without a title text, the search text becomes the title and the singer
    					// stays "".
    					kingDatiMusic.setTitolo(text_ricerca);
    				}

    				listaBrani.add(kingDatiMusic);
    		} 		
    	}
     }
     
   
     /**
      * Example: "128 kbps 3:45 4.5 mb" gives parte1 "128 kbps". Then j = 2 in " 3:45 4.5 mb", so
      * the time is substring(0, 5), " 3:45", and the size is " 4.5 mb"; the parts are joined as
      * "128 kbps\n3:45\n4.5 mb".
      */
     private String getInfoDimensioni(String info)
     {
    	 String s = "";
    	 String parte1 = "";
    	 String parteTempo = "";
    	 String parteDimensione = "";
    	 try
    	 {
    		 info = info.replaceAll("\n", "");
    		 info = info.trim();
    		 int i = info.indexOf("kbps");

    		 if(i>0)
    		 {
    			 parte1 = info.substring(0, i+4);
    			 info = info.substring(i+4);
    		 }
    		 
    		 int j = info.indexOf(":");
                 		 
    		 if(j>0)
    		 {
    			 // Two characters are taken after each colon. With "1:02:30 5 mb", j = 1 and p =
    			 // 4, so the time becomes "1:02" plus ":30" and the size " 5 mb". If fewer than
    			 // two characters follow a colon, substring throws and the catch returns "".
    			 parteTempo = info.substring(0,j + 3);
    			 
    			 int p = info.indexOf(":",j + 1);
    			 
    			 if(p>0)
    			 {
    				 parteTempo += info.substring(j + 3,p + 3);
    				 parteDimensione = info.substring(p + 3);
    			 }
    			 else
    			 {
    				 parteDimensione = info.substring(j + 3);
    			 }
    		 }
    		 else
    		 {
    			 parteDimensione = info;
    		 }
    		 
    		 s = parte1.trim();
    		 if(!parteTempo.trim().equals(""))
    		 {
    			 if(!s.trim().equals(""))
    				 s = s + "\n" + parteTempo.trim(); 
    			 else
    				 s = parteTempo.trim();
    		 }
    		 	
    		 if(!parteDimensione.trim().equals(""))
    		 {
    			 if(!s.trim().equals(""))
    				 s = s + "\n" + parteDimensione.trim(); 
    			 else
    				 s = parteDimensione.trim();
    		 }
    	 }
    	 catch(Exception ex)
    	 {
    		 s = "";
    	 }
    	 
    	 return s;
    	 
     }

}
