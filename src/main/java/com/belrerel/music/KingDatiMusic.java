/*
 * Holds, for one found track, both what a parser read (id, title, singer, album, link, size text)
 * and the state its list row shows: download progress, status text, whether a download runs, the
 * running download task and the visibility of six views. The tests read it back as a row view's
 * tag and as the adapter's items. Each accessor only reads or stores its field, with no checks.
 */
package com.belrerel.music;

import android.view.View;

/**
 * One row of the result list: the track found by a parser and the state that its row shows. A new
 * row shows no progress, status text or labels.
 */
public class KingDatiMusic {

	/**
	 * Number shown in the row's index column. In the tests the mp3skull rows take 1 and 2 and the
	 * SoundCloud rows go on with 3 and 4. Being an Integer, it stays null until it is set.
	 */
	private Integer id;
	private Integer posizione;
	private String titolo;
	private String cantante;
	private String album;
	private String link;
	/**
	 * Display text rather than a number. mp3skull rows hold kbps, length and megabytes on three
	 * lines and SoundCloud rows hold "m : ss". The parser tests expect "---" or an empty string
	 * when no size is found.
	 */
	private String size;
	private Integer progressPlay;
	private Integer valueProgressDownload = 0;
	private String lblNetStatus = "";
	private boolean downloadInCorso = false;
	/**
	 * The row's running download, set when Download is pressed; the clear test takes it from here
	 * to check that it was cancelled.
	 */
	private KingScaricaMusica downloadFile = null;
	/**
	 * Each visibility holds a View constant for setVisibility and starts as GONE, and the setters
	 * accept any int. tvAlbumVisib has no setter, so it stays GONE.
	 */
	private int tvAlbumVisib = View.GONE;
	private int lblDownloadedVisib = View.GONE;
	private int lblFailedVisib = View.GONE;
	private int progressWorkVisib = View.GONE;
	private int progressNetStatusVisib = View.GONE;
	private int lblNetStatusVisib = View.GONE;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setPosizione(Integer posizione) {
		this.posizione = posizione;
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getCantante() {
		return cantante;
	}

	public void setCantante(String cantante) {
		this.cantante = cantante;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setProgressPlay(Integer progressPlay) {
		this.progressPlay = progressPlay;
	}

	public Integer getValueProgressDownload() {
		return valueProgressDownload;
	}

	public void setValueProgressDownload(Integer valueProgressDownload) {
		this.valueProgressDownload = valueProgressDownload;
	}

	public String getLblNetStatus() {
		return lblNetStatus;
	}

	public void setLblNetStatus(String lblNetStatus) {
		this.lblNetStatus = lblNetStatus;
	}

	public boolean isDownloadInCorso() {
		return downloadInCorso;
	}

	public void setDownloadInCorso(boolean downloadInCorso) {
		this.downloadInCorso = downloadInCorso;
	}

	public KingScaricaMusica getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(KingScaricaMusica downloadFile) {
		this.downloadFile = downloadFile;
	}

	public int getTvAlbumVisib() {
		return tvAlbumVisib;
	}

	public int getLblDownloadedVisib() {
		return lblDownloadedVisib;
	}

	public void setLblDownloadedVisib(int lblDownloadedVisib) {
		this.lblDownloadedVisib = lblDownloadedVisib;
	}

	public int getLblFailedVisib() {
		return lblFailedVisib;
	}

	public void setLblFailedVisib(int lblFailedVisib) {
		this.lblFailedVisib = lblFailedVisib;
	}

	public int getProgressWorkVisib() {
		return progressWorkVisib;
	}

	public void setProgressWorkVisib(int progressWorkVisib) {
		this.progressWorkVisib = progressWorkVisib;
	}

	public int getProgressNetStatusVisib() {
		return progressNetStatusVisib;
	}

	public void setProgressNetStatusVisib(int progressNetStatusVisib) {
		this.progressNetStatusVisib = progressNetStatusVisib;
	}

	public int getLblNetStatusVisib() {
		return lblNetStatusVisib;
	}

	public void setLblNetStatusVisib(int lblNetStatusVisib) {
		this.lblNetStatusVisib = lblNetStatusVisib;
	}
}
