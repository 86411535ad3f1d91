/*
 * Runs a scripted tutorial match on top of the card game base class. initWidgets fills queues of
 * steps that advanceTutorial pops one at a time, storing the step type in step and placing the
 * pointer and the panel. The overridden actions (drawCardFor, tryPutCard, tryPass, chooseSuit) let
 * opponents through but accept a human move only when step and the target card allow it. Turn
 * changes, last-card calls, menu openings and human wins then take the next step. Two prepared
 * decks load one per shuffle, and the second call to nextRound ends the tutorial with a dialog.
 */
package app.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Queue;

import app.game.GameEvent;
import app.game.MainGame;

import app.cards.GameButton;
import app.cards.Card;
import app.cards.CardDeck;
import app.cards.Game;
import app.cards.Hand;

import game.screen.BaseScreen;
import game.manager.GameAssets;

import controls.Actor;

public class TutorialController extends Game {

    /**
     * Prepared decks, one per round: onMixStart removes the head and passes it to deck.loadOnline,
     * so the first shuffle gets the first deck and the second shuffle gets the second.
     */
    private Queue<JsonValue> decks;
    /**
     * step holds the current step type and gates the human: deck draw only at 0, card put only at
     * 1, tryPass only at 3, next button only at 5, suit choice only at 6. The initial 4
     * matches none of these, so nothing is allowed before the first step.
     */
    private int step = 4, targetRank, targetSuit;
    /**
     * Indicator moved by advanceTutorial to the deck, a card or a button, and hidden once the
     * human's move is accepted.
     */
    private Pointer pointer;
    /**
     * One text per step, popped together with stepTypes; if messages runs out first, remove()
     * throws.
     */
    private Queue<String> messages;
    private Color dimOverlay;
    private Queue<Integer> stepTypes;
    /**
     * Holds only the arguments of type-1 steps, in script order, because only case 1 removes from
     * it.
     */
    private Queue<String> stepArgs;
    /**
     * While true, advanceTutorial drops requests instead of queuing them; update clears it and
     * takes a step once canInteract allows.
     */
    private boolean waitingToStart = true;
    private boolean paused = false;
    /**
     * Set only by a type-5 step and cleared at the start of every step; drawOverlay reads it.
     */
    private boolean dimmed = false;
    private TutorialPanel tutorialPanel;
    /**
     * Counts nextRound calls: 1 starts the one-on-one round, anything later ends the tutorial.
     */
    private int enterCount = 0;

    /**
     * <p>Constructor de la clase.</p>
     *
     * @param screen Screen Padre.
     */
    public TutorialController(BaseScreen screen) {
        super(screen, 3);
        // TUTORIAL_COMPLETE is reported in nextRound, pairing with this start event.
        screen.getGame().reportEvent(GameEvent.TUTORIAL_BEGIN, null);
    }

    /**
     * <p>Avanza en el tutorial al siguiente paso. Los pasos pueden ser de distinto
     * tipo, los cuales pueden ser:</p>
     * <p>* Mensaje imformativo. Se muestra solo el panel con el cual se puede avanzar.</p>
     * <p>* Botón sobre el que hay que presionar.</p>
     * <p>* Carta sobre el que hay que tirar.</p>
     */
    private void advanceTutorial() {
        // A step requested before update clears the flag is lost, not deferred.
        if (waitingToStart)
            return;
        // An empty stepTypes means the script is used up; the call only logs.
        if (stepTypes.size() == 0) {
            MainGame.log("GameControllerTutorial", "Error! No actions in list!");
            return;
        } else {
            // Type and message are always popped as a pair, so both queues must hold one entry per
            // step.
            int stepType = stepTypes.remove();
            String currentMsg = messages.remove();
            MainGame.log("NewOrder", currentMsg);
            // Reset so dimming never outlives its info step.
            dimmed = false;
            step = stepType;
            tutorialPanel.setText(currentMsg);
            // Only type 6 leaves this false, so the panel keeps whatever enabled state the
            // previous accepted move gave it.
            boolean showPanel = false;
            switch (stepType) {
                case 0: {
                    // Centers the pointer over the first deck pile at half the card height; with
                    // deck x 300, card 100x140, pointer 60 wide and origin y 400, it lands at
                    // (320, 470).
                    pointer.setPosition(deck.getDeckX(0) + deck.getCardWidth() / 2 - pointer.getWidth() / 2,
                            deck.getOriginY() + deck.getCardHeight() / 2);
                    pointer.show();
                    showPanel = true;
                    break;
                }
                case 1: {
                    String argument = stepArgs.remove();
                    // The argument is "rank,suit"; "8,0" gives targetRank 8 and targetSuit 0,
                    // which tryPutCard checks later.
                    String[] tokens = argument.split(",");
                    targetRank = Integer.parseInt(tokens[0]);
                    targetSuit = Integer.parseInt(tokens[1]);
                    Card target = null;
                    // target stays null if the human does not hold that exact card.
                    for (Card card : humanPlayer.getCards()) {
                        if (card.getRank() == targetRank && card.getSuit() == targetSuit) {
                            target = card;
                            break;
                        }
                    }
                    pointer.pointAt(target);
                    pointer.show();
                    showPanel = true;
                    break;
                }
                case 2: {
                    // Centers the pointer on the button and puts it one pointer height above the
                    // button's top; bounds (100, 50, 200x80) and a 60x90 pointer give (170, 220).
                    pointer.setPosition((int) (lastCardButton.getBounds().getX() + lastCardButton.getBounds().getWidth() / 2.0F -
                                    pointer.getWidth() / 2),
                            (int) (lastCardButton.getBounds().getY() + lastCardButton.getBounds().getHeight() +
                                    pointer.getHeight()));
                    pointer.show();
                    showPanel = true;
                    break;
                }
                case 3: {
                    pointer.setPosition((int) (passButton.getBounds().getX() + passButton.getBounds().getWidth() / 2.0F -
                                    pointer.getWidth() / 2),
                            (int) (passButton.getBounds().getY() + passButton.getBounds().getHeight() +
                                    pointer.getHeight()));
                    pointer.show();
                    showPanel = true;
                    break;
                }
                // An info step dims the screen and makes the next button live; the panel
                // listener's step == 5 check is what moves on.
                case 5: {
                    dimmed = true;
                    tutorialPanel.show();
                    showPanel = true;
                    break;
                }
                // The pointer sits on gameMenu; chooseSuit is what ends this step.
                case 6: {
                    pointer.setPosition(gameMenu.getX() - pointer.getWidth() / 2,
                            gameMenu.getY() + pointer.getHeight());
                    pointer.show();
                    break;
                }
                default: {
                    showPanel = true;
                    break;
                }
            }
            if (showPanel)
                tutorialPanel.enable();
        }
    }

    /**
     * Empty override: button activation does nothing in the tutorial.
     */
    @Override
    protected void activateButton(GameButton button, boolean instantly) {
    }

    @Override
    protected void openGameMenu() {
        // In the script the 10 (step 11) is followed by the type-6 suit step, whose pointer is
        // placed at gameMenu.
        super.openGameMenu();
        advanceTutorial();
    }

    @Override
    public boolean canInteract() {
        // update uses this to decide when a round's first step may run.
        return super.canInteract() && !paused;
    }

    @Override
    public void chooseSuit(Hand chooser, int chosen) {
        // Opponents choose freely; the human's choice gets through only in a type-6 step and only
        // for suit 3, the suit of the script's "de oro" cards (4,3, 5,3, 7,3, 3,3). Any other
        // choice is ignored.
        if (humanPlayer != chooser || (step == 6 && chosen == 3)) {
            pointer.hide();
            tutorialPanel.disable();
            super.chooseSuit(chooser, chosen);
        }
    }

    @Override
    public void drawOverlay(Batch batch, ShapeRenderer shapeRenderer) {
        if(dimmed) {
            // A batch and a shape renderer cannot draw at once, so the batch is ended around the
            // rectangle; blending lets the 0.3 alpha darken the scene rather than paint it black.
            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(dimOverlay);
            shapeRenderer.rect(0, 0, getScreenWidth(),
                    getScreenHeight());
            shapeRenderer.end();
            batch.begin();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
        // Drawn after the dim rectangle so pointer and panel are not darkened.
        pointer.draw(batch, shapeRenderer);
        tutorialPanel.draw(batch, shapeRenderer);
    }

    @Override
    public boolean onTouchDown(int x, int y, int pointer, int button) {
        // The panel sees each touch first so its next button can react; the event still reaches
        // the game either way.
        tutorialPanel.touchDown(x, y, pointer, button);
        return super.onTouchDown(x, y, pointer, button);
    }

    @Override
    public boolean onTouchDragged(int x, int y, int pointer) {
        tutorialPanel.touchDragged(x, y, pointer);
        return super.onTouchDragged(x, y, pointer);
    }

    @Override
    public boolean onTouchUp(int x, int y, int pointer, int button) {
        tutorialPanel.touchUp(x, y, pointer, button);
        return super.onTouchUp(x, y, pointer, button);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // Panel and pointer are updated after the base so they follow the same frame.
        tutorialPanel.update(deltaTime);
        pointer.update(deltaTime);
        // Runs on the first frame with interaction allowed; nextRound sets the flag again so the
        // second round waits the same way.
        if (waitingToStart && canInteract()) {
            waitingToStart = false;
            advanceTutorial();
        }
    }

    @Override
    protected void onScoreboardPressed() {
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        String message;
        // PREPARO LOS PASOS DEL TUTORIAL
        messages = new LinkedList<>();
        stepTypes = new LinkedList<>();
        stepArgs = new LinkedList<>();
        // PASO 0
        message = "¡Bienvenido! En este rápido tutorial aprenderas como jugar al Jodete.";
        messages.add(message);
        stepTypes.add(5);
        // PASO 1
        message = "El objetivo del juego es quedarse [RED]sin cartas en la mano[]. Para lograr esto debes tirar " +
                "una carta del [RED]mismo palo o valor[] de la carta que esta en la mesa.";
        messages.add(message);
        stepTypes.add(5);
        // PASO 2
        message = "¡Prueba tirando el [RED]8 de bastos[]!";
        messages.add(message);
        stepTypes.add(1);
        // Rank 8, suit 0, matching the message's 8 de bastos.
        stepArgs.add(String.format(java.util.Locale.getDefault(), "%d,%d", 8, 0));
        // PASO 3
        message = "Parece que no tienes ninguna carta que puedas tirar en la mano. Cuando " +
                "ocurre esto estas obligado a agarrar una carta del mazo. " +
                "[RED]Toca el mazo para agarrar una carta[].";
        messages.add(message);
        // Only during this step does a deck tap draw for the human; drawCardFor then moves to the
        // pass step.
        stepTypes.add(0);
        // PASO 4
        message = "Si la carta agarra es del mismo palo o valor que el de la mesa " +
                "podrias tirarla. En este caso no fue asi, tendras que pasar el turno. " +
                "[RED]Pulsa en el boton de \"PASAR\"[].";
        messages.add(message);
        // The human's tryPass gets through only here.
        stepTypes.add(3);
        // PASO 5
        message = "Existen cartas especiales que hacen el juego mucho mas divertido.";
        messages.add(message);
        stepTypes.add(5);
        // PASO 6
        message = "Una de estas cartas es el 4 que saltea al proximo jugador, por lo que pierde" +
                " su turno. ¡Prueba tirando el [RED]4 de copas[]!";
        messages.add(message);
        stepTypes.add(1);
        stepArgs.add(String.format(java.util.Locale.getDefault(), "%d,%d", 4, 1));
        // PASO 7
        message = "Te acaban de tirar un 2. Esta carta obliga al proximo jugar a levantar 2 cartas del " +
                "mazo si no tiene un 2 o comodin para responder.";
        messages.add(message);
        stepTypes.add(5);
        // PASO 8
        message = "Si se responde con un 2 o comodin, se acumulan 2 o 5 cartas respectivamente." +
                " Por ejemplo, si un jugador tira un 2 y el siguiente un comodin, el proximo " +
                "jugador, si no tiene para responder, tendria que levantar 7 cartas del mazo.";
        messages.add(message);
        stepTypes.add(5);
        // PASO 9
        message = "¡Prueba tirando el [RED]2 de espadas[]!";
        messages.add(message);
        stepTypes.add(1);
        stepArgs.add(String.format(java.util.Locale.getDefault(), "%d,%d", 2, 2));
        // PASO 10
        message = "Parece que uno de los jugadores tiro un 12, ¡que hace cambiar el sentido de la ronda!" +
                " Como estabas del lado opuesto de quien lo tiro, vuelve a ser tu turno.";
        messages.add(message);
        stepTypes.add(5);
        // PASO 11
        message = "El [RED]10 []te permite [RED]cambiar a cualquier palo.[] ¡Pruebalo!";
        messages.add(message);
        stepTypes.add(1);
        stepArgs.add(String.format(java.util.Locale.getDefault(), "%d,%d", 10, 2));
        // PASO 12
        message = "Viendo que toda tu mano esta compuesta de cartas de oro, elije el palo de oro.";
        messages.add(message);
        // The only type-6 step; chooseSuit accepts suit 3 here.
        stepTypes.add(6);
        // PASO 13
        message = "Antes de que te quedes con solo una carta tienes que decir \"Ultima carta\" " +
                "pulsando en el boton señalado. Si no lo haces, al quedarte sin cartas, " +
                "seras penalizado con 2 cartas del mazo.";
        messages.add(message);
        // The last-card button step is taken forward by playLastCard, not by the panel.
        stepTypes.add(2);
        // PASO 14
        message = "El 7 te permite tirar otra carta en el mismo turno, ¡Vamos a probarlo!";
        messages.add(message);
        // After this 7 lands, tryPutCard takes the next step itself because a 7 keeps the turn.
        stepTypes.add(1);
        stepArgs.add(String.format(java.util.Locale.getDefault(), "%d,%d", 7, 3));
        // PASO 15
        message = "¡Ahora tira tu ultima carta para ganar la ronda!";
        messages.add(message);
        stepTypes.add(1);
        stepArgs.add(String.format(java.util.Locale.getDefault(), "%d,%d", 3, 3));
        // PASO 16
        message = "Al final de cada ronda se le suma a cada jugador puntos dependiendo las cartas " +
                "que le quedaron en la mano. Cada carta vale en puntos lo que dice su numero. " +
                "Excepto el 2 y comodin, que valen 20 y 50 puntos respectivamente.";
        messages.add(message);
        stepTypes.add(5);
        // PASO 17
        message = "Por ejemplo: un jugador se queda en la mano con un 2, 5 y 12 de cualquier palo. " +
                "Se sumaria 20+5+12 lo que le daria un total de 37 puntos, ya que el 2 vale " +
                "20 puntos." +
                "En todas las partidas existe un limite de puntos variable, por lo general suele ser " +
                "a 100 puntos. Todo jugador que alcance el limite es eliminado de la partida.";
        messages.add(message);
        stepTypes.add(5);
        // PASO 18
        message = "Como este es un tutorial rápido se van a eliminar a dos de los oponentes.";
        messages.add(message);
        // nextRound carries this out by eliminating the players at positions 1 and 3.
        stepTypes.add(5);
        // PASO 19
        message = "La partida se convirtio en un uno contra uno! Como el efecto del 4 es " +
                "saltear al proximo jugador, cuando hay un solo oponente es como si repitieras" +
                " el turno. [RED]Tira el 4 de oro.";
        messages.add(message);
        stepTypes.add(1);
        // First played step of the second round, which loads the second deck.
        stepArgs.add(String.format(java.util.Locale.getDefault(), "%d,%d", 4, 3));
        // PASO 20
        message = "¡Muy bien! Sigue aprovechando tu turno tirando el [RED]7 de oro[].";
        messages.add(message);
        stepTypes.add(1);
        stepArgs.add(String.format(java.util.Locale.getDefault(), "%d,%d", 7, 3));
        // PASO 21
        message = "¡Ahora el [RED]5 de oro[]!";
        messages.add(message);
        stepTypes.add(1);
        stepArgs.add(String.format(java.util.Locale.getDefault(), "%d,%d", 5, 3));
        // PASO 22
        message = "¡No te olvides de decir ultima carta o no podras ganar!";
        messages.add(message);
        stepTypes.add(2);
        // PASO 23
        message = "El efecto del 12 es cambiar el sentido de la ronda. Sin embargo, como esto es " +
                "un uno contra uno, no importa si va para la izquierda o derecha, siempre le tocara " +
                "al oponente. Se podria decir que el 12 no tiene efectos en un uno contra uno. " +
                "[RED]Tira el 12 de espadas.";
        messages.add(message);
        stepTypes.add(1);
        stepArgs.add(String.format(java.util.Locale.getDefault(), "%d,%d", 12, 2));
        // PASO 24
        message = "Tu ultima carta es un comodin, esta carta puede tirarse sin importar el palo o " +
                "numero de la mesa. Obliga al siguiente jugador a levantar 5 cartas a no ser que " +
                "pueda responder con un 2 " +
                "(de cualquier palo) o comodin. ¡Tira el comodin!";
        messages.add(message);
        stepTypes.add(1);
        stepArgs.add(String.format(java.util.Locale.getDefault(), "%d,%d", 1, 4));
        // FIN DEL CREADOR DE LOS PASOS DEL TUTORIAL
        // Creo la clase del panel
        TextureRegion panelRegion = GameAssets.getInstance()
                .getImage2("tutorial_body.png");
        // Panel height is 20% of the screen height and its width keeps the image's aspect ratio:
        // screen 1080 high and a 400x100 image give height 216 and width 864.
        int height = (getScreenHeight() * 20) / 100;
        int panelWidth = (int)(panelRegion.getRegionWidth() * ((float) height /
                panelRegion.getRegionHeight()));
        // The compound *= on an int truncates back to int: 864 * 1.5 = 1296.
        panelWidth *= 1.5F;
        int x = (getScreenWidth() - panelWidth) / 2;
        // Puts the panel's top edge at 97% of the screen height: 1047 - 216 = 831 for a 1080
        // screen.
        int y = (getScreenHeight() * 97) / 100 - height;
        Rectangle panelSpace = new Rectangle(x, y, panelWidth, height);
        TextureRegion buttonRegion = GameAssets.getInstance().getTextureAtlas2("gui.atlas")
                .findRegion("button_body");
        tutorialPanel = new TutorialPanel(app, panelRegion, buttonRegion, panelSpace);
        tutorialPanel.setListener(new TutorialPanel.TutorialPanelListener() {
            @Override
            public void onPressed() {
                // The button is honored only in an info step, so a stray press during another step
                // does nothing.
                if (step == 5)
                    advanceTutorial();
            }
        });
        // Creo la clase del puntero indicador
        TextureRegion indicatorRegion = GameAssets.getInstance().getImage2("tutorial_indicator.png");
        // The pointer is 10% of the screen height, with width kept to the image's aspect ratio.
        height = (getScreenHeight() * 10) / 100;
        int width = (int)(indicatorRegion.getRegionWidth() * ((float) height /
                indicatorRegion.getRegionHeight()));
        // Starts at the origin; advanceTutorial moves it before it is shown.
        pointer = new Pointer(indicatorRegion, new Rectangle(0, 0, width, height));
        // Al salir del tutorial
        quitDialog.setText("¿Salir del tutorial? Puedes volver a jugarlo cuando quieras" +
                " desde la pantalla de reglas.");
        // Mazos del tutorial
        decks = new LinkedList<>();
        // Primer mazo
        try {
            // Each entry is two comma-separated numbers ending in a semicolon, the same shape as
            // the step arguments; the order fixes what the tutorial round deals.
            StringWriter sw = new StringWriter();
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    4, 1));
            sw.append("1,0;5,0;9,0;");
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    3, 3));
            sw.append("6,0;6,1;8,1;");
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    10, 2));
            sw.append("0,10;6,1;2,1;");
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    8, 0));
            sw.append("12,2;0,10;0,10;");
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    2, 2));
            sw.append("0,10;0,10;0,10;");
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    3, 0));
            sw.append("7,3;");
            sw.append("0,10;0,10;0,10;0,10;0,10;0,10;0,10;0,10;0,10;0,10;0" +
                    ",10;0,10;0,10;0,10;0,10;0,10;0,10;0,10;");
            // Wraps the string as the "cards" member of a one-field JSON object and parses it
            // back, giving the JsonValue that deck.loadOnline takes.
            StringWriter writer = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(writer);
            jsonWriter.object().set("cards", sw.toString()).pop();
            jsonWriter.close();
            JsonReader jsonParser = new JsonReader();
            JsonValue map = jsonParser.parse(writer.toString());
            decks.add(map);
            sw.close();
            // Segundo mazo
            sw = new StringWriter();
            // Second deck, used for the one-on-one round.
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    5, 3));
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    4, 1));
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    12, 2));
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    4, 1));
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    7, 3))
            ;
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    4, 1));
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    1, 4));
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    5, 2));
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    4, 3));
            sw.append(String.format(java.util.Locale.getDefault(), "%d,%d;",
                                    4, 1));
            sw.append("0,10;0,10;0,10;0,10;0,10;0,10;0,10;0,10;0,10;0,10;" +
                    "0,10;0,10;0,10;0,10;0,10;0,10;0,10;0,10;");
            writer = new StringWriter();
            JsonWriter jsonWriterNew = new JsonWriter(writer);
            jsonWriterNew.object().set("cards", sw.toString()).pop();
            jsonWriterNew.close();
            jsonParser = new JsonReader();
            map = jsonParser.parse(writer.toString());
            decks.add(map);
            sw.close();
        } catch (Exception e) {
            MainGame.log("GameControllerTutorial", "Exception in " +
                    "createObjects(): " + e.getMessage());
        }
        deck.setListener(new CardDeck.DeckListener() {
            @Override
            public void onJoinStart() {
            }

            @Override
            public void onMixStart() {
                // Each shuffle takes the next prepared deck; with none left the deck is not
                // reloaded.
                if (decks.size() > 0) {
                    JsonValue map = decks.remove();
                    deck.loadOnline(map);
                } else
                    MainGame.log("GameControllerTutorial", "Imposible state: no decks in list.");
            }

            @Override
            public void onMixEmpty() {
            }

            @Override
            public void onPulseZero() {
                // A round starts when the deck's countdown reaches zero.
                handleRoundStart();
            }

            @Override
            public void onDeckTapped() {
                // Taps go through drawCardFor, so they draw for the human only during a type-0
                // step.
                drawCardFor(humanPlayer);
            }

            @Override
            public void onJoinEnd() {
                // Dealing starts once the join finishes.
                startDealing();
            }
        });
        // Capa de atenuamiento
        dimOverlay = new Color(0, 0, 0, 0.3F);
    }

    @Override
    public void tryPass(Hand player) {
        if (humanPlayer == player) {
            // The human's tryPass gets through only during a type-3 step, the one pointing at
            // the pass button. Pointer and panel are hidden before the base call.
            if (step != 3)
                return;
            pointer.hide();
            tutorialPanel.disable();
        }
        super.tryPass(player);
    }

    @Override
    protected void onPickPressed() {
        if (step != 7)
            return;
        super.onPickPressed();
    }

    @Override
    protected Card drawCardFor(Hand player) {
        // Opponents always draw; the human draws only during the deck step.
        if (player != humanPlayer || step == 0) {
            if (player == humanPlayer)
                advanceTutorial();
            return super.drawCardFor(player);
        }
        return null;
    }

    @Override
    public void saveIfAllowed() {
    }

    @Override
    public boolean tryPutCard(Hand player, Card card) {
        // Opponents play through; the human may only play the exact card named by the current
        // type-1 step.
        if (humanPlayer != player || (step == 1 && card.getRank() == targetRank &&
                card.getSuit() == targetSuit)) {
            boolean valid = super.tryPutCard(player, card);
            // The pointer and panel are hidden only when the base accepts the play; a refused play
            // leaves them up.
            if (valid && player == humanPlayer) {
                pointer.hide();
                tutorialPanel.disable();
                // Other ranks wait for changeTurn, playLastCard or onWinnerSet to take the next
                // step.
                if (card.getRank() == 7)
                    advanceTutorial();
            }
            return valid;
        }
        return false;
    }

    @Override
    protected void changeTurn(int offset, boolean checkWinner) {
        // roundFinished, set by finishRound, stops steps from being taken after the round is over.
        super.changeTurn(offset, checkWinner);
        // A turn that comes round to the human takes the next step. A 7 keeps the turn without
        // moving it (offset 0), so tryPutCard takes that step.
        if (offset != 0 && !roundFinished && findPlayerById(getCurrentTurn()) == humanPlayer)
            advanceTutorial();
    }

    @Override
    protected void finishGame(boolean winner) {
    }

    @Override
    protected void nextRound() {
        // The first call follows the opening round, and any later call follows the one-on-one
        // round.
        ++enterCount;
        if (enterCount == 1) {
            // Blocks steps until update sees interaction allowed again, so the advance inside
            // onWinnerSet below returns at once.
            waitingToStart = true;
            onWinnerSet(lastWinnerId);
            for (Hand player : players) {
                // Positions 1 and 3 are eliminated on the scoreboard: the two opponents the script
                // says are eliminated.
                if (player.getPosition() == 1 || player.getPosition() == 3) {
                    scoreboard.eliminate(player.getPlayerId());
                }
            }
            scoreboard.setOpenInstantly(false, false);
        } else {
            // Second round over: report completion, show the closing dialog and leave for the menu
            // when its button is pressed.
            app.getGame().reportEvent(GameEvent.TUTORIAL_COMPLETE, null);
            scoreboard.setOpenInstantly(false, true);
            corruptDialog.setTitle("Tutorial completado");
            corruptDialog.setText("Has completado el tutorial. Puedes " +
                    "leer reglas más detalladas o rejugar este tutorial las veces que quieras " +
                    "desde la pantalla de reglas. ¡Mucha suerte!");
            corruptDialog.show();
            corruptDialog.addItem("ENTENDIDO").setClickListener(new Actor.ClickListener() {
                @Override
                public void onClick(Actor actor) {
                    app.exitToMenu();
                }
            });
            showDialog(corruptDialog);
        }
    }

    @Override
    protected void finishRound() {
        // Only sets the flag; the base round-finishing code does not run in the tutorial.
        roundFinished = true;
    }

    @Override
    public boolean playLastCard(Hand player) {
        // The human's last-card call takes the next step before the base handles it, whatever step
        // type is current.
        if (player == humanPlayer)
            advanceTutorial();
        return super.playLastCard(player);
    }

    @Override
    protected void onWinnerSet(int lastWinnerId) {
        super.onWinnerSet(lastWinnerId);
        // A human round win takes the next step, except while waitingToStart is set.
        if (lastWinnerId == humanPlayer.getPlayerId())
            advanceTutorial();
    }
}
