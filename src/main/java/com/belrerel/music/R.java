package com.belrerel.music;

public final class R {

    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }

    public static final class drawable {
        public static final int king_colore1 = 2130837504;
        public static final int king_directory_path = 2130837505;
        public static final int king_directory_up = 2130837506;
        public static final int king_esito_negativo = 2130837507;
        public static final int king_esito_positivo = 2130837508;
        public static final int king_icon_commercial_use = 2130837509;
        public static final int king_icona_principale = 2130837510;
        public static final int king_icona_secondaria = 2130837511;
        public static final int king_playmusic = 2130837512;
        public static final int king_ricerca = 2130837513;
        public static final int king_ritorna_su_lista = 2130837514;
        public static final int king_scarica = 2130837515;
        public static final int king_stop_muisic = 2130837516;
        public static final int king_stop_music = 2130837517;
        public static final int king_stop_scarica = 2130837518;
    }

    public static final class id {
        public static final int LinearLayout03 = 2131230740;
        public static final int TextView06 = 2131230760;
        public static final int TextView09 = 2131230763;
        public static final int autoCompleteTextView1 = 2131230758;
        public static final int btnDelete = 2131230731;
        public static final int btnDeleteCorr = 2131230749;
        public static final int btnDownload = 2131230728;
        public static final int btnExitPlay = 2131230751;
        public static final int btnPlay = 2131230727;
        public static final int container = 2131230720;
        public static final int download = 2131230723;
        public static final int lblDownloaded = 2131230738;
        public static final int lblFailed = 2131230737;
        public static final int lblNetStatus = 2131230742;
        public static final int lblNetStatusCorr = 2131230755;
        public static final int lblPlayEnd = 2131230753;
        public static final int lblPlayErr = 2131230752;
        public static final int linearLayout0 = 2131230721;
        public static final int linearLayout1 = 2131230725;
        public static final int linearLayout2 = 2131230732;
        public static final int linearLayout3 = 2131230735;
        public static final int linearLayout4 = 2131230744;
        public static final int linearLayout6 = 2131230736;
        public static final int listView1 = 2131230756;
        public static final int menu_settings = 2131230764;
        public static final int percorso = 2131230761;
        public static final int play = 2131230722;
        public static final int progressNetStatus = 2131230741;
        public static final int progressNetStatusCorr = 2131230754;
        public static final int progressPlayingCorr = 2131230746;
        public static final int progressWorking = 2131230739;
        public static final int ricerca = 2131230759;
        public static final int ricercaPercorso = 2131230762;
        public static final int startAppBanner = 2131230743;
        public static final int stop = 2131230724;
        public static final int textMusic = 2131230750;
        public static final int textview1 = 2131230757;
        public static final int tvAlbum = 2131230734;
        public static final int tvIdx = 2131230726;
        public static final int tvIdxCorr = 2131230745;
        public static final int tvSinger = 2131230730;
        public static final int tvSingerCorr = 2131230748;
        public static final int tvSize = 2131230729;
        public static final int tvSizeCorr = 2131230747;
        public static final int tvTitle = 2131230733;
    }

    public static final class layout {
        public static final int mp3dati = 2130903040;
        public static final int mp3lista = 2130903041;
        public static final int mp3ricerca = 2130903042;
        public static final int mp3suggerimento = 2130903043;
    }

    public static final class menu {
        public static final int activity_main = 2131165184;
    }

    public static final class string {
        public static final int accettazionicondizioni_eula = 2131034116;
        public static final int download_ok = 2131034123;
        public static final int download_progress = 2131034125;
        public static final int errore_MusicaNonTrovata = 2131034129;
        public static final int errore_connessione = 2131034128;
        public static final int errore_riproduzione = 2131034130;
        public static final int folder_downl = 2131034131;
        public static final int lbl_ricerca = 2131034115;
        public static final int load_music = 2131034127;
        public static final int menu_sett = 2131034114;
        public static final int minuti = 2131034122;
        public static final int music_end = 2131034119;
        public static final int music_stop = 2131034120;
        public static final int nome_app = 2131034112;
        public static final int ricerca_musicale = 2131034124;
        public static final int rifiutocondizioni_eula = 2131034117;
        public static final int riproduzione_musicale_incorso = 2131034121;
        public static final int stop_download = 2131034126;
        public static final int subpath = 2131034118;
        public static final int suggerimento = 2131034132;
        public static final int titolo_condiz_eula = 2131034113;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }
}
