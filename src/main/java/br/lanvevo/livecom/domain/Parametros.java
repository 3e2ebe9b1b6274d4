/*
 * Holds one named parameter as id, nome and valor, together with constant key strings for app
 * switches such as the news menu, mural, login, posting and logout.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

public class Parametros implements Serializable {

    /**
     * Each constant is a dotted key string; none is compared against nome in this class.
     */
    public static final String WHATS_NEW_MENU_ON = "app.show.whats.news";

    public static final String MURAL_ON = "app.mural.on";

    public static final String MURAL_MENU_OVERFLOW_ON = "app.mural_menu_overflow.on";

    public static final String MURAL_OFFLINE = "app.mural.offline.default";

    public static final String CATEGORIA_COM_STATUS_ON = "app.codigos_categoria_com_status";

    public static final String BY_PASS_LOGIN_ON = "app.by.pass.login";

    public static final String AUTO_LOGIN_ON = "app.login.automatico";

    public static final String PODE_POSTAR_ON = "app.pode.postar";

    public  static final String MENU_CATEGORIA_ON = "app.menu.categoria";

    public  static final String AUDIENCIA_POST_ON = "app.show.audiencia.post";

    public static final String LOGIN_OFFLINE_ON = "app.login.offline";

    public  static final String LOGOUT_ON = "app.permite.logout";

    public Long id;
    public String nome;
    /**
     * Kept as a string; nothing here converts it to a boolean or a number.
     */
    public String valor;
}
