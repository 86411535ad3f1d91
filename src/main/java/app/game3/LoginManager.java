/*
 * Drives two login flows started from a LoginDialog. The anonymous flow sends a LOGIN request
 * straight to the server. The Facebook flow first logs in on the platform, reads its profile JSON,
 * then sends a fuller LOGIN request. Both requests share one ResponseListener: its onSuccess
 * parses the reply, saves the session and unlocks the reported trophies before onLoginResult picks
 * a message. Transport and platform failures go instead to onLoginError with a numeric code. init
 * must run before a login, so that the dialogs exist and the dialog's buttons are wired.
 */
package app.game3;

import java.io.StringWriter;

import app.game.MainGame;
import app.game.ResultCallback;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import dialog.ChoiceDialog;
import dialogs.LoadingDialog;
import dialogs.LoginDialog;
import game.manager.LanguageManager;
import game.manager.TrophyManager;

/**
 * Singleton that runs the anonymous and Facebook login flows, shows the loading and message
 * dialogs, and reports each outcome to one listener.
 */
public class LoginManager {

    // Login types
    private static final int LOGIN_TYPE_ANONYMOUS = 0;
    /**
     * startLogin switches on these two values and hands the one in use to saveSession, so the
     * stored session records which flow logged in.
     */
    private static final int LOGIN_TYPE_FACEBOOK = 1;

    /**
     * Shared by every getInstance call; the dialogs and listener live on this object, so replacing
     * it drops them until init and setListener run again.
     */
    private static LoginManager instance;
    /**
     * Read for the country, platform name and language sent with each request, and for its
     * platform object, which runs the Facebook login.
     */
    private MainGame app;
    /**
     * Told after any dialog for the outcome has been set up; when null, nobody is told.
     */
    private LoginListener listener;

    /**
     * Both dialog fields are set only by init and held as given; hideLoading and the two show
     * methods check them for null before use.
     */
    private LoadingDialog loadingDialog;
    private ChoiceDialog messageDialog;


    // Listener interface for login results
    public interface LoginListener {
        /**
         * Called when a login procedure successfully is completed.
         */
        void onLoginSuccess();
        /**
         * Called when a login procedure fails.
         */
        void onLoginFailure();
    }


    /**
     * The cast throws ClassCastException if the game passed in is not a MainGame.
     */
    private LoginManager(Game game){
        this.app = (MainGame) game;
    }


    /**
     * loadingDialog stays null until init supplies one, so hiding is a no-op before that.
     */
    private void hideLoading(){
        // Called at the start of both onLoginResult and onLoginError, so the loading dialog is
        // dismissed whether or not it was ever shown.
        if (loadingDialog != null){
            loadingDialog.dismiss(true);
        }
    }

    /**
     * Reuses the existing instance; the game argument matters only when none has been made yet.
     */
    public static LoginManager getInstance(Game game){
        return LoginManager.getInstance(game, false);
    }

    /**
     * With renew set, a fresh instance replaces the old one even when one exists; the new one has
     * no dialogs or listener yet.
     */
    public static LoginManager getInstance(Game game, boolean renew){
        if (renew){
            LoginManager.instance = null;
        }

        // The game is read only when an instance is created here, so a later call with another
        // game still returns the one built for the first.
        if (LoginManager.instance == null){
            instance = new LoginManager(game);
        }

        return instance;
    }


    /**
     * Permite verificar el estado de la sesion del usuario.
     * @return  El valor Verdadero indica que el usuario se encuentra logeado, caso contrario se retorna Falso.
     */
    public boolean isLoggedIn(){
        // Delegates to the session state kept in UserPrefs, which saveSession writes after an OK
        // reply.
        return UserPrefs.isLogged();
    }

    /**
     * Turns a parsed reply into one dialog and one listener call. Only the OK branch sets
     * localError to 0. The server-error and connection branches leave it at 1, so the decision at
     * the end sends onLoginFailure for both without a separate flag.
     */
    private void onLoginResult(JsonValue result){

        // Detener cualquier efecto local de espera (loading).
        hideLoading();

        // Variable auxiliar.
        int localError = 1;

        // Revisar el resultado del login.
        if (result != null){
            // The has check keeps a reply without "status" from throwing. A reply without "status"
            // includes the LOCAL_ERROR object built in onSuccess, and it falls to the server-error
            // branch.
            if(result.has("status") && (result.getString("status").equals("OK"))){

                    // Notificar login exitoso.
                    String message_title;
                    String message_body;

                    // Obtener el tipo de respuesta.
                    String type = result.getString("type", "?");

                    // Procesar el tipo de respuesta.
                    if (type.equals("CREATE")){
                        // type was read with a fallback of "?", so a reply without it reaches the
                        // last branch and still counts as success. All four branches share the
                        // login_ok_title key; only the body key changes.
                        message_title = LanguageManager.getString("login_ok_title");
                        message_body = LanguageManager.getString("login_ok_create");
                    }
                    else if (type.equals("RECOVER")){
                        message_title = LanguageManager.getString("login_ok_title");
                        message_body = LanguageManager.getString("login_ok_recover");
                    }
                    else if (type.equals("LINK")){
                        message_title = LanguageManager.getString("login_ok_title");
                        message_body = LanguageManager.getString("login_ok_link");
                    }
                    else {
                        message_title = LanguageManager.getString("login_ok_title");
                        message_body = LanguageManager.getString("login_ok_unknown");
                    }

                    // The message dialog opens before the listener is told, so a listener reacting
                    // to success sees the dialog already shown.
                    this.showMessageDialog(message_title, message_body);

                    // Indicar operacion exitosa.
                    localError = 0;
            }
            else{
                // Any parsed reply whose status is not "OK" ends here and counts as a failure for
                // the listener.
                MainGame.log("onLoginFinished", "Error server: " + result.toString());
                // The server-error dialog uses fixed text keys; nothing from the reply reaches the
                // user, only the log.
                this.showMessageDialog(LanguageManager.getString("login_error_server_title"), LanguageManager.getString("login_error_server_text"));
            }
        }
        else {
            // Indicar error de tipo "CONEXION".
            this.showMessageDialog(LanguageManager.getString("login_error_connection_title"), LanguageManager.getString("login_error_connection_text"));
        }

        // Notificar al listener.
        if (localError != 0) {
            // Fallo en la operacion.
            if (this.listener != null) this.listener.onLoginFailure();
        }
        else {
            // Exito en la operacion.
            if (this.listener != null) this.listener.onLoginSuccess();
        }
    }

    /**
     * onLoginFinishedError
     * El proceso de login no pudo retornar el resultado esperado, se cancelo con el respectivo mensaje de ERROR.
     * @param code      EC
     * @param message   Descripcion del error.
     */
    private void onLoginError(int code, String message){
        // Save log entry
        MainGame.log("onLoginFinishedError", "(CODE " + code + ") " + message);

        // Hide loading effect
        this.hideLoading();


        // Processing error code.
        String message_title;
        String message_body;

        // 10 means connection and 20 means data; 30 is a user cancel and 40 an unknown login type.
        // Anything else, such as the 50 from startLogin, gets the generic message. Every code
        // reaches onLoginFailure below.
        switch (code){
            // Code 10 comes from the response listener's onError and from a platform login that
            // failed without the CANCEL data. Both show the same connection text that a null reply
            // shows in onLoginResult.
            case 10:    // Internet connection error
                // Warning the connection error.
                message_title = LanguageManager.getString("login_error_connection_title");
                message_body = LanguageManager.getString("login_error_connection_text");

                this.showMessageDialog(message_title, message_body);

                break;
            // Code 20 comes only from the Facebook branch, when the profile data is null, cannot
            // be parsed, or lacks its required fields.
            case 20:    // Data error
                // Warning the data error
                message_title = LanguageManager.getString("login_error_data_title");
                message_body = LanguageManager.getString("login_error_data_text");

                this.showMessageDialog(message_title, message_body);

                break;
            // A user cancel shows no dialog, but the listener is still told of failure.
            case 30:    // Login canceled by the user
                break;
            case 40:    // Login type does not exist
                // Warning the login type doesn't exist (INTERNAL ERROR)
                message_title = LanguageManager.getString("login_error_method_title");
                message_body = LanguageManager.getString("login_error_method_text");

                this.showMessageDialog(message_title, message_body);

                break;
            default:
                // Alert unknown error with the login.
                message_title = LanguageManager.getString("login_error_unknown_title");
                message_body = LanguageManager.getString("login_error_unknown_text");

                this.showMessageDialog(message_title, message_body);

                break;
        }

        // Notify the failure to de call-back.
        if (this.listener != null) this.listener.onLoginFailure();
    }

    /**
     * showLoadingState
     * Configura y muestra un dialogo tipo CARGANDO para bloquear la interaccion del jugador temporalmente.
     */
    private void showLoadingState(){
        // Create the loading dialog for user.
        String title = LanguageManager.getString("login_loading_title");
        // Both login types show the same loading title and text.
        String body = LanguageManager.getString("login_loading_text");

        // Proceed to show the loading dialog.
        this.showLoadingDialog(title, body);
    }

    /**
     * showLoadingDialog
     * Configura y muestra el disalogo de espera (centro de atencion).
     * @param title     Titulo para el dialogo.
     * @param body      Mensaje contenido en cuerpo del dialogo.
     */
    private void showLoadingDialog(String title, String body){
        // Without init this shows nothing, yet the login request still goes out.
        if (loadingDialog != null) {
            // The one loading dialog is reused, so title and message are set again before each
            // show.
            loadingDialog.setTitle(title);
            loadingDialog.setMessage(body);
            loadingDialog.show();
        }
    }

    /**
     * showMessageDialog
     * Configura y muestra el dialogo para mostrar los mensajes determinados por el juego.
     * @param title     Titulo del mensaje (identificar que ocurrio).
     * @param body      Descripcion o parrafo que explica lo ocurrido.
     */
    private void showMessageDialog(String title, String body){
        // Without init the outcome reaches only the listener.
        if (messageDialog != null) {
            // The message dialog is reused as well; each call overwrites the title and text left
            // by the previous message.
            messageDialog.setTitle(title);
            messageDialog.setText(body);
            messageDialog.show();
        }
    }

    /**
     * The loading dialog opens first. Every path below must end in onLoginResult or onLoginError,
     * because both of those hide it again.
     */
    private void startLogin(final int loginType){

        // showLoadingState runs inside this try, so an exception while showing the dialog also
        // ends as code 50 and reaches the listener as a failure.
        try {

            // Activar un efecto de espera visible para el usuario (loading).
            this.showLoadingState();

            // Crear el call-back para SUCCESS y FAILURE.
            TcpMessenger.ResponseListener loginCallback = new TcpMessenger.ResponseListener() {
                // Whatever happens inside, onLoginResult is called exactly once with the parsed
                // map, a LOCAL_ERROR object, or null.
                @Override
                public void onSuccess(String response) {
                    // Check received data.
                    JsonValue map = null;

                    // A null response leaves map null, which onLoginResult shows as a connection
                    // error.
                    if (response != null) {
                        try {
                           JsonReader parser = new JsonReader();
                           // A parsed reply whose status is not OK skips the session save and the
                           // trophies, yet map is still handed on, so onLoginResult shows the
                           // server error for it.
                           map = parser.parse(response);
                           // getString throws when "status" is absent. The catch then replaces
                           // map, so the login counts as failed.
                           final String status = map.getString("status");

                           // Verificar el estado del resultado.
                           if (status.equals("OK")) {

                               // Obtener el mapa de datos asociado al usuario
                               JsonValue userData = map.get("data");

                               // id, code and nick are required and their absence throws. The
                               // session save and trophy unlocks run only after all four reads. A
                               // failure inside the trophy loop comes after the session is already
                               // saved, yet the result is still reported as a failure.
                               final int id = userData.getInt("id");
                               // code and nick go to saveSession as read, together with the login
                               // type this attempt started with, captured from the final loginType
                               // parameter.
                               final String code = userData.getString("code");
                               final String nick = userData.getString("nick");
                               // The avatar is optional and is stored as null when absent.
                               final String avatar = userData.getString("avatar", null);

                               // Guardar que el usuario se encuentra logeado.
                               UserPrefs.saveSession(id, code, nick, avatar, loginType);


                               // Procesar logros (trofeos) obtenidos durante la sesion.
                               if (userData.has("trophies")) {

                                   // Obtener el mapa de los logros obtenidos.
                                   final JsonValue trophyArray = userData.get("trophies");

                                   // Recorrer cada uno de los logros obtenidos.
                                   for (int i=0; i<=trophyArray.size-1; i++) {

                                       // Identificador del logro.
                                       final int trophyId = trophyArray.get(i).getInt("id");
                                       // Fecha en el cual fue obtenido.
                                       final String trophyDate = trophyArray.get(i).getString("date");

                                       // Proceder a registrar los logros dentro del sistema local.
                                       TrophyManager.getInstance().unlockAchievement(trophyId, trophyDate, true);
                                   }

                               }
                           }

                        }
                        catch (Exception e1) {
                            // Wrap the raw response and the exception text in an object with no
                            // "status", so onLoginResult takes the server-error path and logs
                            // both.
                            MainGame.log("LoginManager LOCAL_EXCEPTION E1", e1.getMessage());
                            try {
                                // The raw response is stored as a plain string member, so text
                                // that failed to parse is carried along unchanged for the log.
                                StringWriter outJson = new StringWriter();
                                JsonWriter writer = new JsonWriter(outJson);
                                // pop closes the object before outJson is read, so the wrapper
                                // text is a complete JSON object.
                                writer.object()
                                        .set("LOCAL_ERROR", response)
                                        .set("EXCEPTION", e1.getMessage())
                                        .pop();

                                // Parsed back into a JsonValue because onLoginResult takes that
                                // type, not text.
                                JsonReader parser = new JsonReader();
                                map = parser.parse(outJson.toString());
                            } catch (Exception e2){
                                // If building the wrapper also fails, map keeps whatever the first
                                // parse produced. That is null when the parse itself threw.
                                MainGame.log("LoginManager LOCAL_EXCEPTION E2", e2.getMessage());
                            }
                        }
                    }

                    // Proceed to the call-back!
                    onLoginResult(map);
                }

                // Transport failures all map to the connection error code.
                @Override
                public void onError(String message) {
                    // Proceed to the call-back!
                    onLoginError(10, message);
                }
            };

            // Proceder a realizar el logeo respectivo.
            switch (loginType){

                // The anonymous login sends one LOGIN request carrying the stored avatar key and
                // the three app values under the keys shown.
                case LOGIN_TYPE_ANONYMOUS: {
                    // Proceder a realiza el logueo "Anonimo" (usuario normal).
                    StringWriter outJson = new StringWriter();
                    // The request is written into a StringWriter, so it goes out as one finished
                    // JSON text.
                    JsonWriter writer = new JsonWriter(outJson);

                    // The avatar key is read from UserPrefs each time a request is built, so a
                    // change made before the login goes out with it.
                    String avatar = UserPrefs.getAvatarKey();

                    // This request carries no stored id or code, unlike the Facebook request; it
                    // has only the avatar and the app's country, platform name and language.
                    writer.object()
                                .set("action", "LOGIN")
                                .set("avatar", avatar)
                                .set("u_country", this.app.getCountry())
                                .set("u_so", this.app.getPlatformName())
                                .set("u_lang", this.app.getLanguage())
                            .pop();

                    // Enviar la informacion.
                    TcpMessenger request1 = new TcpMessenger();
                    // Each request gets its own TcpMessenger, while the reply goes to the shared
                    // loginCallback, which treats both login types alike.
                    request1.sendTcpMessage(outJson.toString(), loginCallback);

                    break;
                }
                // The server request is sent only after the platform login reports success and its
                // data can be read.
                case LOGIN_TYPE_FACEBOOK: {


                    // Realizar el login con la plataforma de FACEBOOK.
                    this.app.platform.loginFacebook(new ResultCallback() {
                        // The platform reports back here. login tells success, token is forwarded
                        // to the server unchanged, and data holds the profile JSON on success or a
                        // reason text on failure.
                        @Override
                        public void onResult(boolean login, String token, String data) {

                            // data is parsed as JSON only when login is true; on false it is only
                            // compared with the CANCEL text.
                            if (login) {
                                // Login exitoso.
                                try {
                                    // Turning null data into an exception routes it through the
                                    // same catch as malformed JSON, which gives code 20.
                                    if (data == null){
                                        throw new Exception("The String is NULL.");
                                    }

                                    JsonReader parser = new JsonReader();
                                    JsonValue map = parser.parse(data);
                                    // "graphObject" and its numeric "id" are required; if either
                                    // is missing, the result is code 20.
                                    JsonValue map2 = map.get("graphObject");

                                    // Read as a long, so ids beyond the int range are kept whole
                                    // and sent as a number under id_fb.
                                    long user_facebook_id = map2.getLong("id");
                                    // Optional profile fields fall back to "?" or, for the
                                    // birthday, to an empty string.
                                    String u_email = map2.getString("email", "?");
                                    String u_gender = map2.getString("gender", "?");
                                    String u_birthday = map2.getString("birthday", "");
                                    // Only ASCII letters, digits and spaces are kept, so
                                    // "José-Luis" becomes "JosLuis".
                                    String u_name = map2.getString("name", "?").replaceAll("[^A-Za-z0-9 ]", "");

                                    // Avatar asignado al usuario.
                                    String avatar = UserPrefs.getAvatarKey();
                                    // The stored id is sent only when it is 0 or more; an id of 57
                                    // goes as "57", a negative id as "".
                                    String user_id = "";
                                    // The stored code is sent as it is, with no check, unlike the
                                    // id beside it.
                                    String user_code = UserPrefs.getUserCode();

                                    if (UserPrefs.getUserId() >= 0)
                                        user_id = String.valueOf(UserPrefs.getUserId());

                                    StringWriter outJson = new StringWriter();
                                    JsonWriter writer = new JsonWriter(outJson);

                                    // On top of what the anonymous request sends, this one adds
                                    // the stored id and code, the Facebook id and token, and the
                                    // four profile fields read above.
                                    writer.object()
                                        .set("action", "LOGIN")
                                        .set("id", user_id)
                                        .set("code", user_code)
                                        .set("id_fb", user_facebook_id)
                                        .set("token", token)
                                        .set("avatar", avatar)
                                        .set("u_email", u_email)
                                        .set("u_gender", u_gender)
                                        .set("u_birthday", u_birthday)
                                        .set("u_name", u_name)
                                        .set("u_country", LoginManager.this.app.getCountry())
                                        .set("u_so", LoginManager.this.app.getPlatformName())
                                        .set("u_lang", LoginManager.this.app.getLanguage())
                                    .pop();

                                    // Enviar la informacion.
                                    TcpMessenger request2 = new TcpMessenger();
                                    // An exception while sending is caught just below and reported
                                    // as code 20, not as the code 50 of the outer catch.
                                    request2.sendTcpMessage(outJson.toString(), loginCallback);

                                } catch (Exception e){
                                    // The same text is logged here and again by onLoginError,
                                    // which adds the code to it.
                                    MainGame.log("LoginManager", "Reading facebook JSON exception: " + e.getMessage());
                                    onLoginError(20, "Reading facebook JSON exception: " + e.getMessage());
                                }
                            }
                            else {
                                // Login incompleto.
                                if (data != null && data.equals("CANCEL")){
                                    // Only the exact data "CANCEL" counts as a user cancel (code
                                    // 30, no dialog). Any other failure, including null data, is
                                    // reported as a connection error.
                                    MainGame.log("LoginManager", "Login status is false! (Canceled by user)");
                                    onLoginError(30, "Login status is false!");
                                }else{
                                    MainGame.log("LoginManager", "Login status is false! (Canceled by error)");
                                    onLoginError(10, "Login status is false!");
                                }
                            }
                        }
                    });

                    // This break follows a call that only starts the platform login; the outcome
                    // comes back through the callback above, which does all further reporting.
                    break;
                }
                // Any value other than the two constants ends here with code 40, which also hides
                // the loading dialog.
                default:
                    // Tipo de login no existe.
                    MainGame.log("LoginManager", "Login seleccionado no existe entre las posibilidades.");
                    this.onLoginError(40, "Tipo de login incorrecto.");
            }

        } catch (Exception ex1){
            // Any exception while building or sending the request becomes code 50, shown as the
            // unknown error.
            MainGame.log("LoginManager", "Exception 01: " + ex1.getMessage());

            // Indicar error local.
            this.onLoginError(50, "Exception: " + ex1.getMessage());
        }
    }



    /**
     * setListener
     * Establece el "receptor" de los resultados del proceso de login.
     * @param listener  Objeto implementado con los cambios necesarios despues del proceso de login.
     */
    public void setListener(LoginListener listener){
        // Replaces the previous listener; null is allowed, and results then reach only the
        // dialogs.
        this.listener = listener;
    }

    /**
     * init
     * Prepara la funcionalidad del LoginManager escuchando el evento (response) del dialogo de login.
     * @param dialog        Dialogo con botones de interaccion relacionados al inicio de sesion.
     * @param loadingDialog Dialogo que indica espera hasta una respuesta del servidor.
     * @param messageDialog Dialogo simple de mensajes con un texto corto de aviso hacie el usuario.
     */
    public void init(final LoginDialog dialog, LoadingDialog loadingDialog, ChoiceDialog messageDialog){
        // Both dialogs may be null; the show methods then skip them.
        this.loadingDialog = loadingDialog;
        this.messageDialog = messageDialog;

        // Escuchar las interacciones del usuario con el dialogo de login.
        if (dialog != null) {
            // The handlers look up the current instance rather than using this one. After a renew,
            // the new instance runs the login with whatever dialogs it was given.
            dialog.setListener(new LoginDialog.LoginListener() {
                @Override
                public void onAnonymousLogin() {
                    LoginManager manager = LoginManager.getInstance(app);

                    // startLogin is private, yet callable here because the anonymous class is
                    // nested inside LoginManager.
                    manager.startLogin(LOGIN_TYPE_ANONYMOUS);
                }

                @Override
                public void onFacebookLogin() {
                    LoginManager manager = LoginManager.getInstance(app);

                    manager.startLogin(LOGIN_TYPE_FACEBOOK);
                }
            });
        }
    }
}
