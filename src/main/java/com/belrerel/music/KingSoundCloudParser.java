/*
 * Posts a search URL in the background, parses the JSON array it returns and keeps each track that
 * has a stream link as a KingDatiMusic entry. doInBackground runs getJSon and then
 * determinaListaBrani, and finally sends "stop" under "attesa_ricerca"; any exception sends "E3"
 * under "ErrHtmlParser" instead. getListaBrani returns null before parsing and a list still being
 * filled during it, so the list is complete only once "stop" arrives. An empty reply also ends
 * with "stop" but leaves the list null.
 */
package com.belrerel.music;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KingSoundCloudParser extends AsyncTask<String, Integer, String> {
    private String url_str=null;
    private List<KingDatiMusic> listaBrani = null; 

    private String CLIENT_ID = "YOUR_SOUNDCLOUD_CLIENT_ID";  
    
    private Handler handler;    

	public KingSoundCloudParser(String text_ricerca,Handler handler)
	{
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
			// getJSon prints network errors and returns "", so a failed request ends in "stop"
			// with a null list rather than in E3.
			String strJon =  getJSon(url_str);
			
			if(!strJon.equals(""))
				determinaListaBrani(strJon);
			
			notifyMessage("stop");
		}
		catch(Exception ex)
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
	

      private void determinaListaBrani(String strJon) throws JSONException
      {
    	
    	  // Each call replaces the previous list.
    	  listaBrani = new ArrayList<KingDatiMusic>();
    	  
    	  int id = 0;
    	  
    	  // An answer that is not an array, such as an error object, is reported as E3.
    	  JSONArray jArray=new JSONArray(strJon);
    	  // A JSONException inside the loop, such as an element that is not an object, is only
    	  // printed. Tracks added before it stay in the list.
    	  try
    	  {
    		  for(int i=0;i<jArray.length();i++) 
    		  {
    			  
    			KingDatiMusic kingDatiMusic = null;
    			
    			JSONObject c=jArray.getJSONObject(i);
    			String title = "";
    			// Each field is read on its own, so a missing key leaves "" instead of dropping
    			// the track.
    			try
    			{
    				title = c.getString("title");
    			}
    			catch(Exception ex)
    			{}
    			
	            String stream_url = "";
	            try
	            {
	            	stream_url = c.getString("stream_url");
	            }
    			catch(Exception ex)
    			{}
	            
	            String duration = "";
	            try
	            {
	            	duration = c.getString("duration");
	            }
    			catch(Exception ex)
    			{}
    			
	            JSONObject user = null;
	            String username="";
	            try
	            {
	            	// The singer name sits inside a nested "user" object; if either the object or
	            	// the name is missing, the name stays "".
	            	user = c.getJSONObject("user");
	            	username = user.getString("username");
	            }
    			catch(Exception ex)
    			{}
	            
	            // Tracks without stream_url are skipped, and id advances only for kept ones, so
	            // ids run 1, 2, 3 without gaps. The link gets "?client_id=" plus CLIENT_ID
	            // appended.
	            if(!stream_url.equals(""))
	            {
	            	kingDatiMusic = new KingDatiMusic();
	            	kingDatiMusic.setId(++id);
	            	kingDatiMusic.setAlbum("");
	            	kingDatiMusic.setLink(stream_url+ "?client_id=" + CLIENT_ID);
	            	kingDatiMusic.setCantante(username);
	            	kingDatiMusic.setTitolo(title);
	            	kingDatiMusic.setProgressPlay(0);
	            	// duration is treated as milliseconds by getInfoDimensioni.
	            	String info_dimensioni = getInfoDimensioni(duration);
	            	kingDatiMusic.setSize(info_dimensioni);
	            	listaBrani.add(kingDatiMusic);            	
	            }    		  
    			   		  
    		  }

    	  }
    	  catch(JSONException ex)
    	  {
    		   ex.printStackTrace();
    	  }
 
      }
    
      
      /**
       * Example: "215000" gives 3 minutes and 215 % 60 = 35 seconds, so "3 : 35"; "65000" gives "1
       * : 05". Text that strToInt turns into 0 gives "0 : 00", and null gives "".
       */
      private String getInfoDimensioni(String str_duration)
      {
    	  String info = "";
    	  
    	  if(str_duration==null)
    		  return info;
    	  
    	  try
    	  {
    		  int millisecondi = Utilis.strToInt(str_duration, 0);
    		  int minuti = millisecondi / 60000;
    		  int secondi = (millisecondi / 1000) % 60;
    		  
        	  info = String.format("%d : %02d", minuti, secondi);
    	  }
    	  catch(Exception ex)
    	  {
    		  ex.printStackTrace();
    	  }
    	  
    	  return info;
      }
      
      private String getJSon(String url_Str)
      {
  
    	  String strJson = "";
    	  
    	  HttpClient myClient = new DefaultHttpClient();
		  
    	  //parametri per la connessione HttpPost
    	  myClient.getParams().setParameter("client_id", CLIENT_ID);
		  
    	  HttpPost myConnection = new HttpPost(url_Str);  	  
    	  myConnection.setParams(myClient.getParams());
    	  
    	  try
    	  {
    		  //execute
    		  HttpResponse response = myClient.execute(myConnection);
    		  //leggo la risposta
    		  strJson = EntityUtils.toString(response.getEntity(), "UTF-8");
    	  } 
    	  catch (ClientProtocolException e) 
    	  {
			// Protocol and I/O errors are printed and leave the result "".
			e.printStackTrace();
    	  } 
    	  catch (IOException e) 
    	  {
    		  e.printStackTrace();
    	  }
    	  
    	  return strJson;
    	  
      }
      
      
      /**
       * Reads the reply line by line and joins the lines with CRLF; any exception returns "".
       */
      private String getJSonUrlConnection(String url_Str)
      {
    	  try
    	  {
    		  URL url = new URL(url_str);	   		  
    		  URLConnection conn = url.openConnection();
    		  conn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13");
    		  conn.setConnectTimeout(30000);
    		  InputStream stream = conn.getInputStream();
    		  BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
    		  StringBuilder sb = new StringBuilder();
    		  String line = null;	      
    		  while ((line = reader.readLine()) != null)
    		  {
    			  sb.append(line + "\r\n");
    		  }

    		  return sb.toString();
    	  } 
    	  catch (Exception ex)
    	  {
    		ex.printStackTrace();
    		System.out.println(ex.getMessage());
    	    return "";
    	  }
    	  
      }
}
