/*
 * Searches two sources for songs that match the "key" extra of the launching Intent, merges the
 * results into one list and lets the user download or stream each entry. setUpViews reads the
 * extras and starts both search parsers, and each of them posts an "attesa_ricerca" stop message
 * to MyHandler, which builds the list only after counting two. Download and play tasks are started
 * through executeTaskConcurrently and report back through the same handler with bundle keys.
 * KingDatiMusic items hold each row's visibility and progress state, so recycled rows redraw
 * correctly. A screen lock is taken when work starts and released only when numFileDownload is at
 * or below zero and no player is playing.
 */
package com.belrerel.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Main extends Activity {

	/**
	 * Merged result list behind the ListView, rebuilt each time both searches have reported.
	 */
	private List<KingDatiMusic> listaSong;
	/**
	 * Created with the Looper of the thread that constructs the Activity, which is the main
	 * thread, so handleMessage may touch views; every background task in this class gets this same
	 * instance.
	 */
	private Handler handler = new MyHandler();
	/**
	 * Shared by the mp3 search and, after a Play click, by the wait for the song to load, so
	 * whichever message comes next dismisses the current use.
	 */
	private ProgressDialog progressDialogRicerca ;
	/**
	 * Dialog for the SoundCloud search, dismissed once both searches are counted or when a parser
	 * reports an error.
	 */
	private ProgressDialog progressDialogRicercaSC;
	/**
	 * Panel for the song being streamed; hidden at start and made visible by a Play click.
	 */
	private View layoutOperazCorr;
	/**
	 * Looked up lazily in setOperazioneCorrente; the handler's play branches use it, so they
	 * expect a Play click to have run first.
	 */
	private ProgressBar progressPlayCorr = null;
	private ProgressBar progressNetStatusCorr = null;
	private KingPlayFile kingPlayFile = null;
	private TextView titoloInEsecuzione;
	private TextView cantanteInEsecuzione;
	private TextView idInEsecuzione;
	private TextView durataBrano;
	private TextView lblNetStatusCorr;
	private TextView lblPlayEnd;
	private TextView lblPlayErr;
	/**
	 * Downloads in flight: incremented on each accepted Download click and decremented on cancel,
	 * on ErrorDownload and on EndDownload; the lock is released only when it is at or below zero.
	 */
	private int numFileDownload = 0 ;
	/**
	 * Loaded in inizializzaMessaggi; the attesa_play branch compares the label text with this
	 * string to tell a finished song from a stopped one.
	 */
	private String msgMusicEnd = "";
	private String msgMusicStop = "";
	private String msgMusicProgress = "";
	private String msgMin = "";
	private String msgDownloadOk = "";
	private String msgSearchSong = "";
	private String msgDownloadProgress ="";
	private String msgStopDownload = "";
	private String msgLoadSong = "";
	private String msgErrorConnection = "";
	private String msgErrorFileNotFound = "";
	private String msgErrorPlay = "";
	/**
	 * True while this activity holds the screen lock, so Utilis.setScreenLock is called only once
	 * to take it and once to release it.
	 */
	private Boolean isWakeLook = false; 
	/**
	 * Row models keyed by zero-based position (the shown id minus one); the handler reads them
	 * when the row is not on screen.
	 */
	private HashMap<Integer,KingDatiMusic> datiSongMap;
	private StartAppAd startAppAd = new StartAppAd(this);
	private KingSoundCloudParser hpSound = null;
	
	public AutoCompleteTextView autoComplete;
	public ArrayAdapter<String> aAdapter;
	public List<String> suggest;
	private String infoRicerca;
	
	private String pathMusicale = "";
	
	public String data;
	/**
	 * Last parent passed to getView; getViewCorrente scans its children to find the row for a
	 * position.
	 */
	protected ViewGroup parentGlobal; //parent ListView
	/**
	 * Counts finished searches; at 2 the list is built and the count goes back to 0.
	 */
	private int contRicerca = 0;

	private KingjsoupParser hpj = null;
	
	/**
	 * Sent as client_id in the SoundCloud query; the limit and offset below fix the first page at
	 * 100 results.
	 */
	private static String CLIENT_ID = "YOUR_SOUNDCLOUD_CLIENT_ID";
	//search Soundcloud parameter  ---------------
	private static String SEARCH_LIMIT = "100";
	private static String SEARCH_OFFSET = "0";
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Permissions are requested and messages loaded before setUpViews, because setUpViews
        // starts the searches, and their dialogs show msgSearchSong.
        try {
	        super.onCreate(savedInstanceState);
	        Utilis.verifyStoragePermissions(this);
	        inizializzaMessaggi();
	        setUpViews();
		} catch (Exception e) {
			// A null message from the exception would throw here; this call is not guarded.
			Toast.makeText(getApplicationContext(),e.getMessage().toString(), Toast.LENGTH_SHORT).show();
		}
    }
    
    
    /**
     * Fills every message field from string resources; it must run before any dialog or label uses
     * them, or they show the empty default.
     */
    private void inizializzaMessaggi() {
    	msgDownloadOk = getResources().getString(R.string.download_ok);
    	msgDownloadProgress = getResources().getString(R.string.download_progress);
    	msgErrorConnection = getResources().getString(R.string.errore_connessione);
    	msgErrorFileNotFound = getResources().getString(R.string.errore_MusicaNonTrovata);
    	msgLoadSong = getResources().getString(R.string.load_music);
    	msgMin = getResources().getString(R.string.minuti);
    	msgMusicEnd = getResources().getString(R.string.music_end);
    	msgMusicProgress = getResources().getString(R.string.riproduzione_musicale_incorso);
    	msgMusicStop = getResources().getString(R.string.music_stop);
    	msgSearchSong = getResources().getString(R.string.ricerca_musicale);
    	msgStopDownload = getResources().getString(R.string.stop_download);
    	msgErrorPlay = getResources().getString(R.string.errore_riproduzione);
	}
    
    
    @Override
    public void onConfigurationChanged( final Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
    }
    
    

    /**
     * Inflates the layout, reads the search text and save path from the Intent, starts both
     * searches and wires the Stop and Exit buttons of the playing panel.
     */
    private void setUpViews() {
        try {
        	// The ad SDK is initialised before the content view is set.
        	StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        	setContentView(R.layout.mp3lista);	
	        layoutOperazCorr = findViewById (R.id.linearLayout4);
	        layoutOperazCorr.setVisibility(View.GONE);
	        try {
	        	// With no "key" extra, infoRicerca is null; the mp3 search swallows its own
	        	// exception, but the SoundCloud search throws a NullPointerException that lands in
	        	// the catch below and sets the text to empty.
	        	Intent intent = getIntent();
	        	infoRicerca = intent.getStringExtra("key");
	        	pathMusicale = intent.getStringExtra("Path");
	        	esecuzioneRicerca();
			} catch (NullPointerException e) {
				infoRicerca = "";
			}
	
	        TextView stopMusicPlayCorr = (TextView)this.findViewById(R.id.btnDeleteCorr);
			stopMusicPlayCorr.setOnClickListener(new View.OnClickListener()  {
				@Override
				public void onClick(View v) {
					try {
						// While a song is playing, Stop only halts it and the panel stays up to
						// show the stop status from the handler; a second press, with nothing
						// playing, hides the panel.
						if(kingPlayFile != null && kingPlayFile.isPlaying()){   //sto riproducendo un brano
							kingPlayFile.stop();
						}else{
							layoutOperazCorr.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			TextView ExitMusicPlayCorr = (TextView)this.findViewById(R.id.btnExitPlay);
			ExitMusicPlayCorr.setOnClickListener(new View.OnClickListener()  {
				@Override
				public void onClick(View v) {
					try {
						// Exit halts any playing song and always hides the panel.
						if(kingPlayFile != null && kingPlayFile.isPlaying()){   //sto riproducendo un brano
							kingPlayFile.stop();
						}
						layoutOperazCorr.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    

    
	private void esecuzioneRicerca() {
		// Both searches start at once; each shows its own dialog, and the results are merged only
		// after both report through MyHandler.
		esecuzioneRicercaSkull();
		determinaListaBraniSoundCloud();
	}


	/**
	 * Builds the search page URL from the URL-encoded text, shows the search dialog, takes the
	 * screen lock and starts the parser; empty text does nothing.
	 */
	private void esecuzioneRicercaSkull() {
		try {
			 String searchText = this.infoRicerca;
			
			if(!searchText.equals("")){	
				String url = "http://mp3skull.com/mp3/" + URLEncoder.encode(searchText, "UTF-8") + ".html";   
				progressDialogRicerca = ProgressDialog.show(Main.this, "", msgSearchSong);
			    if(!isWakeLook){
				   Utilis.setScreenLock(true,getApplication().getApplicationContext());
				   isWakeLook = true;
			    }
			    determinaListaBrani(url);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Joins the space-separated words with "_" (or "%20" when soundCloud is true) and then
     * replaces "&" with "%26". For example "rock & roll" with soundCloud false gives
     * "rock_%26_roll". Repeated spaces leave empty parts, so "a  b" becomes "a__b". Any exception
     * returns "".
     */
    private String getSuffisso(String testo,boolean soundCloud) {
		try {
			String finale = "";
			String delimitatore = " ";
			String[] parti = testo.split(delimitatore);
			
			for (int i = 0; i < parti.length; i++) 
	        {
	          if(finale.equals("")){
	        	  finale += parti[i];
	          }else{
	        	  if(!soundCloud)
	        		finale += "_" + parti[i];
	        	  else
		        	finale += "%20" + parti[i];	
	          }   
	        }
			
			finale = finale.replaceAll("&", "%26");
			return finale;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    
	private void valorizzaListaView(List<KingDatiMusic> listaSongFinal) { 
    	// The adapter is built on the UI thread, because this method is reached from MyHandler and
    	// may be called again for a new list.
    	runOnUiThread(new Runnable(){
    		 @Override
    		 public void run(){
    			try {  
    				 ArrayAdapter<KingDatiMusic> adapter = new ArrayAdapter<KingDatiMusic>(getApplication(),R.layout.mp3dati,R.id.tvTitle,listaSongFinal){ 
        				@Override 
        				public View getView(final int position, View convertView, ViewGroup parent){ 
        					// A recycled convertView still shows an earlier row, which is why
        					// every label and visibility below is reset from the item's stored
        					// state.
        					if(convertView==null)convertView=LayoutInflater.from(Main.this).inflate(R.layout.mp3dati, null); 
        					 final View vCorr = convertView; 
        					// Kept for getViewCorrente, so the handler can reach on-screen rows.
        					parentGlobal = parent;
        					TextView tvSize = (TextView)convertView.findViewById(R.id.tvSize);
        					TextView tvAlbum = (TextView)convertView.findViewById(R.id.tvAlbum);
        					TextView lblDownloaded = (TextView)convertView.findViewById(R.id.lblDownloaded);
        					TextView lblFailed = (TextView)convertView.findViewById(R.id.lblFailed);
        					final ProgressBar progressWorking = (ProgressBar)convertView.findViewById(R.id.progressWorking);
        					final ProgressBar progressNetStatus = (ProgressBar)convertView.findViewById(R.id.progressNetStatus);
        					final TextView lblNetStatus = (TextView)convertView.findViewById(R.id.lblNetStatus);
        					final TextView id = (TextView)convertView.findViewById(R.id.tvIdx);
        					final TextView titolo = (TextView)convertView.findViewById(R.id.tvTitle);
        					TextView album = (TextView)convertView.findViewById(R.id.tvAlbum);
        					final TextView cantante = (TextView)convertView.findViewById(R.id.tvSinger);
        					
        					final KingDatiMusic kingDatiMusic = getItem(position);
        					// Position is stored on the item each time the row is drawn, so it
        					// follows the current list order.
        					kingDatiMusic.setPosizione(position);
        					//visualizza i dati nella view
        					id.setText(kingDatiMusic.getId().toString());
        					tvSize.setText(kingDatiMusic.getSize());
        					titolo.setText(kingDatiMusic.getTitolo());
        					album.setText(kingDatiMusic.getAlbum());
        					cantante.setText(kingDatiMusic.getCantante());
        					
        					//Visibility 
        					tvAlbum.setVisibility(kingDatiMusic.getTvAlbumVisib());
        					// These visibilities come from the model, not the view, so a row
        					// scrolled away and back shows its download state again.
        					lblDownloaded.setVisibility(kingDatiMusic.getLblDownloadedVisib());
        					lblFailed.setVisibility(kingDatiMusic.getLblFailedVisib());
        					progressWorking.setVisibility(kingDatiMusic.getProgressWorkVisib());
        					progressNetStatus.setVisibility(kingDatiMusic.getProgressNetStatusVisib());
        					
        	                try {
        	                	//valorizza lo stato completamento del download quando sono stati catturati i dati dal to web
        	                	progressNetStatus.setProgress(kingDatiMusic.getValueProgressDownload());
								progressNetStatus.refreshDrawableState();
							} catch (Exception e) {
								e.printStackTrace();
							}
        					lblNetStatus.setVisibility(kingDatiMusic.getLblNetStatusVisib());
        					lblNetStatus.setText(kingDatiMusic.getLblNetStatus());

        					// The tag links the view to its model; Delete and the handler's
        					// download branches read it back from here.
        					convertView.setTag(kingDatiMusic);

    					    final Button bDownl = (Button)convertView.findViewById (R.id.btnDownload);
    					    // The song link rides on the button tag and is read back by both the
    					    // Download and Play listeners.
    					    bDownl.setTag(kingDatiMusic.getLink());
    						bDownl.setOnClickListener(new View.OnClickListener()  {
								@Override
								public void onClick(View v) {
									try {
										// An item already downloading ignores further clicks, so
										// numFileDownload counts each download once.
										if(!kingDatiMusic.isDownloadInCorso()){
											// The view and the model are both updated so the state
											// survives row recycling.
											numFileDownload++;
		        							progressWorking.setVisibility(View.VISIBLE); 
		        							kingDatiMusic.setProgressWorkVisib(View.VISIBLE);
		        							kingDatiMusic.setProgressNetStatusVisib(View.VISIBLE);
		        							progressNetStatus.setVisibility(View.VISIBLE);
		        							lblNetStatus.setVisibility(View.VISIBLE);
		        							lblNetStatus.setText(msgDownloadProgress);
		        							kingDatiMusic.setLblNetStatusVisib(View.VISIBLE);
		        							kingDatiMusic.setLblNetStatus(msgDownloadProgress);
		        							kingDatiMusic.setDownloadInCorso(true);
											if(!isWakeLook){
										      Utilis.setScreenLock(true,getApplication().getApplicationContext());
											  isWakeLook = true;
		        							}
											// The shown id is one-based: a row showing "5" gives
											// posItem 4, the task reports position 4, and
											// getViewCorrente adds one to find the row again.
											int posItem = Integer.parseInt(id.getText().toString());
											posItem = posItem - 1;
											KingScaricaMusica downloadfile = new KingScaricaMusica(posItem,handler);
											kingDatiMusic.setDownloadFile(downloadfile);	
											
			        		           	    // Any earlier model at this position is replaced, so
			        		           	    // the handler always updates the item of the latest
			        		           	    // download.
			        		           	    if(datiSongMap == null){
					        		           	datiSongMap = new HashMap<Integer, KingDatiMusic>();
					        		        }
			        		           	    if(datiSongMap.containsKey(posItem)){
	        		        		           	datiSongMap.remove(posItem);
	        		        		        }
	        		        		    datiSongMap.put(posItem,kingDatiMusic);     
		        		           	    // Parameters are the link, title, singer and save folder,
		        		           	    // and the task runs on the thread pool alongside other
		        		           	    // downloads.
		        		           	    executeTaskConcurrently(downloadfile,bDownl.getTag().toString(),titolo.getText().toString(),cantante.getText().toString(),pathMusicale);	
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
    						
    						Button btnPlay = (Button)convertView.findViewById (R.id.btnPlay);
    						btnPlay.setOnClickListener(new View.OnClickListener()  {
								@Override
								public void onClick(View v) {
									try {
										// Shows the playing panel, closes a search dialog that may
										// still be up, and reuses the same field for a loading
										// dialog that the "attesa_musica" stop or "ErrorPlay"
										// message dismisses.
										layoutOperazCorr.setVisibility(View.VISIBLE);
										if(!isWakeLook){
									    Utilis.setScreenLock(true,getApplication().getApplicationContext());
										isWakeLook = true;
	    								}
										if(progressDialogRicerca.isShowing()){
	    									//progressDialog per la ricerca delle canzoni fermata ora la visualizzo per caricare la canzone da ascoltare
											progressDialogRicerca.dismiss();
	    								}
										progressDialogRicerca = ProgressDialog.show(Main.this, "", msgLoadSong);
										// Any earlier player is stopped and dropped first, so only
										// one song streams at a time.
										if(kingPlayFile != null){
											kingPlayFile.stop();
											kingPlayFile = null; 
										}
										// A player starts only for a non-empty link; the panel
										// text is set either way.
										if (!bDownl.getTag().toString().trim().equals("")) {	
											kingPlayFile = new KingPlayFile(handler);
											executeTaskConcurrently(kingPlayFile,bDownl.getTag().toString());
										}
										
										setOperazioneCorrente(0,titolo.getText().toString(),1,cantante.getText().toString(),msgMusicProgress,id.getText().toString());
										
		        					    } catch (Exception e) {
									     e.printStackTrace();
										}
									}
								});
    						
    						Button btnDelete = (Button)convertView.findViewById (R.id.btnDelete);
    						btnDelete.setOnClickListener(new View.OnClickListener()  {
								@Override
								public void onClick(View v) {
									try {
										// The model is read from the row's tag, so the button acts
										// on whatever item the row shows now.
										KingDatiMusic dt = (KingDatiMusic)vCorr.getTag();
										KingScaricaMusica downF = dt.getDownloadFile();
										if(downF != null){
	        								// The count is decremented only when a running or
	        								// pending task is actually cancelled, matching the
	        								// single increment made at click time.
	        								if(dt.isDownloadInCorso() && (downF.getStatus() == AsyncTask.Status.RUNNING || downF.getStatus() == AsyncTask.Status.PENDING)){
												downF.cancel(true);	
												numFileDownload--;
												lblNetStatus.setText(msgStopDownload);
												dt.setLblNetStatusVisib(View.VISIBLE);
			        							dt.setLblNetStatus(msgStopDownload);
	        								}	
										}
										//Gestione rimozione icone sullo stato del file musicale in download
										progressWorking.setVisibility(View.GONE); 
										dt.setProgressWorkVisib(View.GONE); 
										//nessuna icona di fine download 
										lblDownloaded.setVisibility(View.GONE);
										lblFailed.setVisibility(View.GONE);
										dt.setLblDownloadedVisib(View.GONE);
										dt.setLblFailedVisib(View.GONE);
										dt.setDownloadInCorso(false);
										
										// The screen lock is released only if no download is
										// counted and no player is playing.
										if(numFileDownload <= 0 && (kingPlayFile == null || !kingPlayFile.isPlaying())){
										   if(isWakeLook){
	    				 					Utilis.setScreenLock(false,getApplication().getApplicationContext());
	    				 					isWakeLook = false;
	    				 				   }
	        							}
	                					 
									} catch (Exception e) {
										e.printStackTrace();
		        					}
								}
							});
	
							return convertView; 
						} 					 
    				 };
                	 
            	     try {
            	    	 // Each call sets a fresh adapter, so the list shows only the latest
            	    	 // merged results.
            	    	 ListView listView = (ListView) findViewById(R.id.listView1);
                		 listView.setAdapter(adapter); 
            	    	 adapter.notifyDataSetChanged();
            	     } catch (Exception e) { 
            	    	e.printStackTrace();
            	     } 
            		 
    			} catch (Exception e) { 
    				e.printStackTrace();
       			}
    		 }
    	});
	}
	
	
	/**
	 * Runs on the main thread and dispatches on the bundle keys of each message. Each key is
	 * checked separately, so one message may drive several branches; most branches have their own
	 * try, so one failure does not stop the rest.
	 */
	private class MyHandler extends Handler {
        
		@Override
        public void handleMessage(Message msg) {
        	try {
        		Bundle bundle = msg.getData();
        		
	        	// Each search parser sends this stop. Whichever comes first closes
	        	// progressDialogRicerca and bumps the count to 1; the second makes it 2, closes
	        	// the SoundCloud dialog, merges both lists and resets the count.
	        	if(bundle.containsKey("attesa_ricerca")){
	        	    String value = bundle.getString("attesa_ricerca");
	        	    if(value.equals("stop")){
	        	    	if(progressDialogRicerca.isShowing()){
	        	    		progressDialogRicerca.dismiss();
	        	    	}
	                    if(numFileDownload <= 0 && (kingPlayFile == null || !kingPlayFile.isPlaying())){
	                	   if(isWakeLook){
 			 					Utilis.setScreenLock(false,getApplication().getApplicationContext());
 			 					isWakeLook = false;
 			 				}
	        	    	}
	                    
	                    try {
						    contRicerca++;
							
						    if(contRicerca == 2){
						    	//valorizzo l'elenco delle canzoni sia delle ricerca da Mp3Skull che da SoundCloud adesso posso chiudere la ProgressBar
						    	if(progressDialogRicercaSC.isShowing()){
		        	    			progressDialogRicercaSC.dismiss();
		        	 	        }
						    	listaSong = getListaSong();
						    	valorizzaListaView(listaSong);
						    	contRicerca = 0;
						    }
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	        	    }
	        	}
	        	
	        	if(bundle.containsKey("attesa_play")){
	        	    try {
	        	    	String value = bundle.getString("attesa_play");
	        	    	// For "endPlay" the stop handling runs first and the label is then
	        	    	// overwritten with the end message below. The label check keeps a finished
	        	    	// song from being relabelled as stopped by a later "stop".
	        	    	if(value.equals("stop") || value.equals("endPlay")){
		        	    	if(!kingPlayFile.isPlaying()){
		        	    		progressPlayCorr.setVisibility(View.GONE); 
		        	    		if(!lblNetStatusCorr.getText().equals(msgMusicEnd)){
		        	    		  lblNetStatusCorr.setText(msgMusicStop);
		        	    		  progressPlayCorr.setVisibility(View.GONE); 
		        	    		  // Here the player is already known not to be playing, so only
		        	    		  // pending downloads can keep the lock.
		        	    		  if(numFileDownload <= 0){
		        	    		     if(isWakeLook){
		     				 					Utilis.setScreenLock(false,getApplication().getApplicationContext());
		     				 					isWakeLook = false;
		     				 		 }
		        	    		  }
		        	    		}
		        	    	
		        	    	}
		        	    	if(value.equals("endPlay")){
		        	    		lblPlayEnd.setVisibility(View.VISIBLE);
		        	    		lblPlayErr.setVisibility(View.GONE);
		        	    		lblNetStatusCorr.setText(msgMusicEnd);
		        	    		progressPlayCorr.setVisibility(View.GONE); 
		        	    	}
	        	    	}
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}

	        	// Sent when playback really starts: closes the loading dialog, shows the length
	        	// and shows the playing spinner.
	        	if(bundle.containsKey("attesa_musica")){     //inizializzato a video quando inizia veramente la riproduzione
	        	    try {
	        	    	String value = bundle.getString("attesa_musica");
                        if(value.equals("stop")){
							if(progressDialogRicerca.isShowing()){
								//chiusura del dialog quando si sta caricando la canzone da riprodurre ora inizia la riproduzione
								progressDialogRicerca.dismiss();
							}
	        	    		if(durataBrano == null){
	        	    		   durataBrano = (TextView)findViewById(R.id.tvSizeCorr);
		    	    		}
		        	    	// Example: 225000 ms gives 3.75 minutes; if arrotondamento leaves that
		        	    	// value unchanged, minuti is 3, the fraction 0.75 times 60 gives 45,
		        	    	// and the label reads "3.45" followed by msgMin, meaning minutes and
		        	    	// seconds. The seconds are not zero-padded.
		        	    	int durationMs = kingPlayFile.getDuration();   //durata canzone da suonare in millisecondi
		        	    	
		        	    	Float durata = (durationMs / 1000f) / 60f;
		        	    	durata = (float)Utilis.arrotondamento(durata);
		        	    	Integer minuti =  durata.intValue();
		        	    	Float secondi = (durata - minuti);
		        	    	secondi = (secondi * 60);
		        	    	Integer secondi_I = (int) Math.floor(secondi);
		        	    	String durataMusica = new StringBuilder().append(minuti.toString()).append(".").append(secondi_I).toString();   
		        	    	durataBrano.setText(new StringBuilder().append(durataMusica).append(" ").append(msgMin));
		        	    	lblNetStatusCorr.setText(msgMusicProgress);
		    	    	    lblPlayEnd.setVisibility(View.GONE);
		    	    	    lblPlayErr.setVisibility(View.GONE);
                        	progressPlayCorr.setVisibility(View.VISIBLE);
                         }
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	        	
	        	
	        	// The value is a percentage string for the streamed song; a value that does not
	        	// parse is caught and the bar keeps its last value.
	        	if(bundle.containsKey("progressNetStatusCorr")){  //aggiornamento della % del progressBar per il file musicale da riprodurre
	        	    try {
	        	    	String value = bundle.getString("progressNetStatusCorr");
	        	    	Integer valueProg = Integer.parseInt(value);
	        	    	progressNetStatusCorr.setProgress(valueProg);
	        	    	progressNetStatusCorr.refreshDrawableState();
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	        	
	        	
	        	if(bundle.containsKey("progressPlay")){
	        	    try {
	        	    	String value = bundle.getString("progressPlay");
	        	    	// Only "visualizza" acts; any other value is ignored.
	        	    	if(value.equals("visualizza")){
	        	    		progressPlayCorr.setVisibility(View.VISIBLE); 
	        	    		lblNetStatusCorr.setText(msgMusicProgress);
		        	    	lblPlayEnd.setVisibility(View.GONE);
		        	    	lblPlayErr.setVisibility(View.GONE);
	        	    	}
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	        	
	        	// An error from either search parser closes both search dialogs, so the list is
	        	// not built for this search.
	        	if(bundle.containsKey("ErrHtmlParser")){
	        	    try {
						if(progressDialogRicerca.isShowing()){
	        	    		progressDialogRicerca.dismiss();
	        	    	}
						if(progressDialogRicercaSC.isShowing()){
	        	    		progressDialogRicercaSC.dismiss();
	        	    	}
						Toast.makeText(getApplicationContext(), "Connection Error.", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
	        	}
	        	// Marks the playing panel as failed and closes the loading dialog if it is still
	        	// up.
	        	if(bundle.containsKey("ErrorPlay")){
	        	    lblPlayEnd.setVisibility(View.GONE);
	        	    lblPlayErr.setVisibility(View.VISIBLE);
        	    	lblNetStatusCorr.setText(msgErrorPlay);
        	    	progressPlayCorr.setVisibility(View.GONE); 
	        	    try {
						if(progressDialogRicerca.isShowing()){
	        	    		progressDialogRicerca.dismiss();
	        	    	}
					} catch (Exception e) {
					}
	        	}
	    	 
	        	// The value is "position@code", e.g. "3@E1" marks the row showing id 4 as failed
	        	// with the connection message, and E2 gives the not-found message; any other code
	        	// leaves the text empty. The count drops before parsing, so it drops even if
	        	// parsing fails.
	        	if(bundle.containsKey("ErrorDownload")){
	        	    String value = bundle.getString("ErrorDownload");
	        	    numFileDownload--;
	        	    String[] parti = value.split("@");
	        	    if(parti.length > 0){
	        	       
	        	       Integer posizione =  Integer.parseInt(parti[0]);
	        	       String codMessErr = parti[1];
	        	       String messaggioErr = "";
	        	       if(codMessErr.equals("E1")){
	        	    	  messaggioErr = msgErrorConnection;
	        	       }
	        	       if(codMessErr.equals("E2")){
		        	      messaggioErr = msgErrorFileNotFound;
		        	   }	        	    		   
	        		   KingDatiMusic dt;
	        		   // A visible row is updated directly and its model taken from its tag; an
	        		   // off-screen row has only its model in datiSongMap updated, for getView to
	        		   // apply later.
	        		   View viewCorr = getViewCorrente(posizione);
       		           if(viewCorr != null){
                   	   ProgressBar pbNextStatus = (ProgressBar)viewCorr.findViewById(R.id.progressNetStatus);
       			       ProgressBar pbProgressWorking = (ProgressBar)viewCorr.findViewById(R.id.progressWorking);
         			   TextView lblNetStatus = (TextView)viewCorr.findViewById(R.id.lblNetStatus);
         			   TextView lblFailed = (TextView)viewCorr.findViewById(R.id.lblFailed);
         			   TextView lblDownloaded = (TextView)viewCorr.findViewById(R.id.lblDownloaded);
        			
	                   lblFailed.setVisibility(View.VISIBLE);
        			   lblDownloaded.setVisibility(View.GONE);
        			   lblNetStatus.setText(messaggioErr);
        			   pbNextStatus.setVisibility(View.GONE); 
        			   pbProgressWorking.setVisibility(View.GONE); 
        			   dt = (KingDatiMusic)viewCorr.getTag();
        			 }else{
        				dt = getDatiSongCorrente(posizione);
        			 }
        		   if(dt != null){
        			   dt.setLblNetStatusVisib(View.VISIBLE);
        			   dt.setLblNetStatus(messaggioErr);
        			   dt.setDownloadInCorso(false);
        			   dt.setProgressWorkVisib(View.GONE);
        			   dt.setLblDownloadedVisib(View.GONE);
        			   dt.setLblFailedVisib(View.VISIBLE);
        		   }
	        	    }
					// The lock is released only after the last download ends and no song is
					// playing.
					if(numFileDownload <= 0 && (kingPlayFile == null || !kingPlayFile.isPlaying())){
               	      if(isWakeLook){
	 			 					Utilis.setScreenLock(false,getApplication().getApplicationContext());
	 			 					isWakeLook = false;
	 				}	    
     			   }
	        	}
	        	
	        	// The value is "position@percent@marker" and must have three parts, since parti[2]
	        	// is always read. A marker of "EndDownload" completes the download; any other
	        	// marker is a progress update, where e.g. "4@57@…" sets the bar of the row showing
	        	// id 5 to 57.
	        	if(bundle.containsKey("ProgressDownload")){
	        	    String value = bundle.getString("ProgressDownload");
	        	    String[] parti = value.split("@");
	        	    if(parti.length > 0){   
	        	       Integer posizione =  Integer.parseInt(parti[0]);	        	    		   
	        		   KingDatiMusic dt;
	        		   View viewCorr = getViewCorrente(posizione);
	        		   if(parti[2].equals("EndDownload")){
	        		     if(viewCorr != null){
	        		     ProgressBar pbNextStatus = (ProgressBar)viewCorr.findViewById(R.id.progressNetStatus);
           			     ProgressBar pbProgressWorking = (ProgressBar)viewCorr.findViewById(R.id.progressWorking);
	        			 TextView lblNetStatus = (TextView)viewCorr.findViewById(R.id.lblNetStatus);
	        			 TextView lblDownload = (TextView)viewCorr.findViewById(R.id.lblDownloaded);
	        			 TextView lblFailed = (TextView)viewCorr.findViewById(R.id.lblFailed);
	        			 lblDownload.setVisibility(View.VISIBLE);
	        			 lblFailed.setVisibility(View.GONE);
	        			 pbNextStatus.setVisibility(View.GONE); 
	        			 pbProgressWorking.setVisibility(View.GONE);
	        			 lblNetStatus.setVisibility(View.VISIBLE);
	        			 lblNetStatus.setText(msgDownloadOk);
	        			 dt = (KingDatiMusic)viewCorr.getTag();
	        		     }else{
	        		     dt = getDatiSongCorrente(posizione);
	        		     }
	        		     if(dt != null){
	        			 dt.setLblDownloadedVisib(View.VISIBLE);
	        			 dt.setLblFailedVisib(View.GONE);
	        			 dt.setLblNetStatusVisib(View.VISIBLE);
		       			 dt.setLblNetStatus(msgDownloadOk);
	        			 dt.setProgressNetStatusVisib(View.GONE);
	        			 dt.setProgressWorkVisib(View.GONE);
	        			 dt.setDownloadInCorso(false);
	        		     }
		            // Completion is the only path here that decrements the count; progress updates
		            // leave it alone.
		            numFileDownload--;
		            if(numFileDownload <= 0 && (kingPlayFile == null || !kingPlayFile.isPlaying())){
	                  if(isWakeLook){
		 					Utilis.setScreenLock(false,getApplication().getApplicationContext());
		 					isWakeLook = false;
		 				 }
		        	}
	        	   try {
        			   //rinfresca la libreria audio di android
	        	      sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        		   } catch (Exception e) {
        				e.printStackTrace();
        		   }
	        	  }else{
	        		   // The percentage is kept on the model as well, so the bar is restored when
	        		   // an off-screen row is drawn again.
	        		   Integer valueProgress = Integer.parseInt(parti[1]);
 		               if(viewCorr != null){
	        			    ProgressBar pbNextStatus = (ProgressBar)viewCorr.findViewById(R.id.progressNetStatus);
	        		        pbNextStatus.setProgress(valueProgress);
	        		        pbNextStatus.refreshDrawableState(); 
	        		        dt = (KingDatiMusic)viewCorr.getTag();
		        	   }else{
		        		    dt = getDatiSongCorrente(posizione);
		        	   }
	        		   if(dt != null){
		        		   dt.setValueProgressDownload(valueProgress);
	        		   } 
 		          }
	        	  
	        	  
	        	  
	             } 
	        	}

        	}catch (Exception e) {
        		e.printStackTrace();
        	}
        }
		
        
        
        /**
         * Returns the model saved at Download time for a position, or null if none was saved; it
         * is used when the row is not on screen.
         */
        private KingDatiMusic getDatiSongCorrente(Integer posizione) {
			try {
				if(datiSongMap != null && datiSongMap.containsKey(posizione)){
					return datiSongMap.get(posizione);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		

		/**
		 * Scans only the rows currently attached to the list and matches their tvIdx text with
		 * position plus one. For example, position 4 finds the row showing "5". It returns null
		 * when the row is scrolled off or no row has been drawn yet.
		 */
		private View getViewCorrente(Integer posizione) {
			try {
			 	Integer posiz = posizione;
	        	posiz++;
		        Integer count = parentGlobal.getChildCount();
				for (int i = 0; i < count; i++) {
					final View viewCorr = parentGlobal.getChildAt(i);
			    	TextView id = (TextView)viewCorr.findViewById(R.id.tvIdx);
			    	if(id.getText().equals(posiz.toString())){
			    		return viewCorr;
			    	}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

        
    }

	
	/**
	 * Puts the mp3 results first and then the SoundCloud results, with each SoundCloud id shifted
	 * by the mp3 count. With 20 mp3 results, a SoundCloud item with id 1 becomes 21, so ids stay
	 * unique across the merged list.
	 */
	private List<KingDatiMusic> getListaSong() {
		try {
			 List<KingDatiMusic> listbraniSkull = hpj.getListaBrani();
			 List<KingDatiMusic> listbrani = new ArrayList<KingDatiMusic>();
			 List<KingDatiMusic> listbraniSound = hpSound.getListaBrani();
			 Integer numElem = listbraniSkull.size(); 
			 if(listbraniSkull.size() != 0){
				for (KingDatiMusic dati : listbraniSkull) {
					listbrani.add(dati);	
				}
			 }
			 if(listbraniSound != null && listbraniSound.size() != 0){
				for (KingDatiMusic dati : listbraniSound) {
					dati.setId(dati.getId() + numElem);	 
					listbrani.add(dati);	
				}
			}
			return listbrani;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the SoundCloud results alone, or null if reading them throws.
	 */
	private List<KingDatiMusic> getListaSongSoundCloud() {
		try {
			 List<KingDatiMusic> listbraniSound = hpSound.getListaBrani();
			 return listbraniSound;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * The parser gets the shared handler and reports its stop or ErrHtmlParser through it.
	 */
	private void determinaListaBrani(String url) {
		try {
			String searchText = this.infoRicerca;
			hpj = new KingjsoupParser(searchText,handler);
			hpj.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void determinaListaBraniSoundCloud() {
			 // Unlike the mp3 search, this body has no outer try, so a null search text throws out
			 // to setUpViews.
			 String searchText = this.infoRicerca;

			 if(!searchText.equals("")){
				 String url = "";
				 try { 
				     // The query asks for downloadable tracks ordered by hotness; if encoding
				     // fails, the URL stays empty and the parser still starts.
				     url = "http://api.soundcloud.com/tracks.json?order=hotness&" +
				    		"filter=downloadable&client_id="+CLIENT_ID+"&limit=" + SEARCH_LIMIT + "&offset=" + SEARCH_OFFSET + 
				     		"&q=" + URLEncoder.encode(searchText, "UTF-8"); 
				 } catch (UnsupportedEncodingException e) {
				     e.printStackTrace(); 
				 }
				 
				 progressDialogRicercaSC = ProgressDialog.show(Main.this, "", msgSearchSong);
				 if(!isWakeLook){
					 Utilis.setScreenLock(true,getApplication().getApplicationContext());
					 isWakeLook = true;	
				 }
				 hpSound = new KingSoundCloudParser(searchText,handler);
				 hpSound.execute(url); 	 
			 }
	}
	
	@SuppressLint("NewApi")
	public void executeTaskConcurrently(AsyncTask task,String... params) {
	    try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1){
				task.execute(params);
			}	
			else{  
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Looks up the playing-panel views on first use and caches them in fields that the handler's
	 * play branches rely on, then fills in the title, id, singer and status. visProgressCirc and
	 * dimensioneBrano are not read here.
	 */
	private void setOperazioneCorrente(Integer visProgressCirc,String titoloBrano,Integer dimensioneBrano,String cantante,String operazioneInCorso,String id) {
		try {
			
			if(progressPlayCorr == null){
			   progressPlayCorr = (ProgressBar)findViewById(R.id.progressPlayingCorr);
		    }
			if(titoloInEsecuzione == null){
		       titoloInEsecuzione = ((TextView)findViewById (R.id.textMusic));
			}
			if(idInEsecuzione == null){
			   idInEsecuzione = (TextView) findViewById(R.id.tvIdxCorr);
			}
		    if(cantanteInEsecuzione == null){
		       cantanteInEsecuzione = ((TextView)findViewById(R.id.tvSingerCorr));   
		    }
		    if(progressNetStatusCorr == null){
		       progressNetStatusCorr = (ProgressBar)findViewById(R.id.progressNetStatusCorr);
		    }
		    if(lblNetStatusCorr == null){
			   lblNetStatusCorr = (TextView)findViewById(R.id.lblNetStatusCorr);
	        }
		    if(lblPlayEnd == null){
		    	lblPlayEnd = (TextView)findViewById(R.id.lblPlayEnd);
		    }
		    if(lblPlayErr == null){
		    	lblPlayErr = (TextView)findViewById(R.id.lblPlayErr);
		    }

			progressPlayCorr.setVisibility(View.VISIBLE); 
			// Tints the indeterminate spinner red by multiplying its drawable.
			progressPlayCorr.getIndeterminateDrawable().setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
			titoloInEsecuzione.setText(titoloBrano);
			idInEsecuzione.setText(id);
			cantanteInEsecuzione.setText(cantante);
       	    lblPlayEnd.setVisibility(View.GONE);
       	    lblPlayErr.setVisibility(View.GONE);
        	lblNetStatusCorr.setText(operazioneInCorso);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
    
    

	@Override
	public void onBackPressed(){

	   // The ad SDK gets the back press before the default handling finishes the activity.
	   startAppAd.onBackPressed();
	   super.onBackPressed();
	}
	
	
	@Override
	  public void onResume() {
	    super.onResume();
	    // The ad SDK is told about resume and pause after the superclass calls.
	    startAppAd.onResume();
	  }

	  @Override
	  public void onPause() {
	    super.onPause();
	    startAppAd.onPause();
	  }

	  @Override
	  public void onDestroy() {
	    // Nothing can stop the player once the screen is gone, so it stops here with the lock.
	    if(kingPlayFile != null){
	      kingPlayFile.stop();
	    }
	    // The screen lock is released even if downloads are still counted, so it cannot outlive
	    // the activity.
	    if(isWakeLook){
	      Utilis.setScreenLock(false,getApplication().getApplicationContext());
	      isWakeLook = false;
	    }
	    super.onDestroy();
	  }
	  
	 
	  
}
