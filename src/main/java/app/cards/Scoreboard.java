/*
 * Keeps one score row per player (name, last addition, running total, eliminated flag) and draws
 * them as a panel over a darkened screen. setOpen starts a fade that updateAnimation advances each
 * frame. render reads fadeAlpha to dim the backdrop and scale the panel about the screen centre,
 * then puts back the transforms it saved. While open, touches are consumed, and a press followed
 * by a release closes the panel and calls the CloseListener. Rows round-trip through save and
 * loadEntries using the same JSON keys under a "scoreboard" array.
 */
package app.cards;

import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.math.Matrix4;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import game.manager.LanguageManager;
import com.badlogic.gdx.Gdx;
import app.game3.AvatarFactory;
import text.Label;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Scoreboard {
    public interface CloseListener { void onClose(); }

    /**
     * One row. Its labels sit at fixed fractions of entryWidth: the name at 0, the addition at 50%
     * and the total at 87%. With entryWidth 400, for example, they sit at 0, 200 and 348.
     */
    public class Entry {
        private int id;
        private String name;
        private int total;
        private int lastAddition;
        private boolean eliminated = false;
        private Label nameLabel;
        private Label additionLabel;
        private Label totalLabel;
        private Scoreboard owner;
        private int barWidth;   // barre d'une entrée éliminée
        private int barHeight;
        private int barOffsetY;
        public Entry(Scoreboard owner, int id, String name, int entryWidth) {
            this.owner = owner;
            this.id = id;
            this.name = name;
            Color white = Color.WHITE;
            nameLabel = new Label(owner.font, name, 0, 0, owner.getRowHeight(), 0, 8, false);
            nameLabel.setColor(white);
            additionLabel = new Label(owner.font, "+0", entryWidth * 50 / 100, 0, owner.getRowHeight(), 0, 8, false);
            additionLabel.setColor(white);
            totalLabel = new Label(owner.font, "0", entryWidth * 87 / 100, 0, owner.getRowHeight(), 0, 8, false);
            totalLabel.setColor(white);
            barWidth = entryWidth * 95 / 100;
            // The strike bar is a third of the label height, and the offset places it below y. For
            // a label height of 30, barHeight is 10 and barOffsetY is -(30+10)/2 = -20, so the bar
            // covers y-20 to y-10.
            barHeight = (int)(nameLabel.getHeight() / 3);
            barOffsetY = -(int)(nameLabel.getHeight() + barHeight) / 2;
        }

        private void refreshLabels() {
            additionLabel.setText("+" + lastAddition);
            totalLabel.setText("" + total);
        }


        /**
         * Replaces lastAddition rather than accumulating it. The row is flagged and true is
         * returned once total reaches the target: with target 100, total 95 and delta 10, the
         * total becomes 105 and the row is eliminated. Nothing here clears the flag again.
         */
        public boolean addScore(int delta) {
            lastAddition = delta;
            total += delta;
            additionLabel.setText("+" + lastAddition);
            totalLabel.setText("" + total);
            if (total >= owner.getTargetScore()) {
                eliminated = true;
                return true;
            }
            return false;
        }

        public void draw(Batch batch, ShapeRenderer camera, float dt, int x, int y) {
            nameLabel.draw(batch, camera, dt, x, y);
            additionLabel.draw(batch, camera, dt, x, y);
            totalLabel.draw(batch, camera, dt, x, y);

            // The bar only appears once the panel is more than 20% faded in. The batch is ended
            // because ShapeRenderer cannot draw while the batch is active, then restarted for the
            // next row.
            if (eliminated && Scoreboard.this.fadeAlpha > 0.2f) {
                batch.end();
                camera.begin(ShapeRenderer.ShapeType.Filled);
                camera.setColor(Color.WHITE);
                camera.rect(x, y + barOffsetY, barWidth, barHeight);
                camera.end();
                batch.begin();
            }
        }

        public boolean isEliminated() { return eliminated; }
        public int getId() { return id; }
        public String getName() { return name; }
        public int getTotal() { return total; }
        public int getLastAddition() { return lastAddition; }
        /**
         * Restores saved values without checking them against the target score, then rewrites the
         * addition and total label texts.
         */
        public void load(int lastAdd, int total, boolean eliminated) { this.lastAddition = lastAdd; this.total = total; this.eliminated = eliminated; refreshLabels(); }
        public void setEliminated(boolean eliminated) { this.eliminated = eliminated; }
    }

    private Game game;
    private List<Entry> entries;
    private int targetScore = 100;
    private boolean open = false;
    private int screenWidth, screenHeight;

    private CloseListener closeListener;

    public BitmapFont font;
    private Sprite panel;

    private int rowHeight = 0;
    private int rowSpacing = 0;
    private int rowPadding = 0;
    private int listX = 0;
    private int listY = 0;
    private int listHeight;
    private int entryWidth;
    private boolean pressed= false;
    private Label titleLabel;
    private Label nameLabel;
    private Label additionLabel;
    private Label totalLabel;


    /**
     * Set to 6.25 in the constructor, so a full fade takes 1/6.25 = 0.16 s.
     */
    private float fadeSpeed = 0f;
    /**
     * Runs from 0 (closed) to 1 (open). It serves both as the overlay alpha factor and as the
     * panel scale.
     */
    private float fadeAlpha = 0f;
    // ── Animation ─────────────────────────────────────
    protected boolean animating = false;
    /**
     * Captured only on the first render, then reused every frame as the baseline the per-frame
     * scale is undone to.
     */
    private Matrix4 savedTransform;
    private Matrix4 savedOverlayTransform;
    /**
     * cpy keeps the saved copies separate from the live matrices, which render translates and
     * scales in place.
     */
    protected void captureTransforms(Batch batch, ShapeRenderer camera) {
        if (savedTransform == null) savedTransform = batch.getTransformMatrix().cpy();
        if (savedOverlayTransform == null) savedOverlayTransform = camera.getTransformMatrix().cpy();
    }
    /**
     * Ending the batch flushes sprites still queued under the scaled matrix before the baseline is
     * set back.
     */
    protected void restoreTransforms(Batch batch, ShapeRenderer camera) {
        if (savedTransform != null) {
            batch.end();
            batch.setTransformMatrix(savedTransform);
            batch.begin();
        }
        if (savedOverlayTransform != null) camera.setTransformMatrix(savedOverlayTransform);
    }

    /**
     * Returns a new list in entry order.
     */
    public List<Integer> getEliminatedIds() {
        List<Integer> ids = new ArrayList<>();
        for (Entry e : entries)
            if (e.isEliminated()) ids.add(e.getId());
        return ids;
    }
    /**
     * Rebuilds the rows through addEntry so row spacing is recomputed for the new count. Each
     * element is read with the keys save writes.
     */
    public void loadEntries(JsonValue scoreboard) {
        entries.clear();
        for (int i = 0; i <= scoreboard.size-1; i++) {
            JsonValue node = scoreboard.get(i);
            int id = node.getInt("id");
            String name = node.getString("name");
            int lastAdd = node.getInt("last_add");
            int total = node.getInt("total");
            boolean eliminated = node.getBoolean("eliminated");
            Scoreboard.Entry entry = addEntry(id, name);
            entry.load(lastAdd, total, eliminated);
        }
    }

    public int countRemaining() {
        int count = 0;
        for (Scoreboard.Entry entry : entries) {
            if (!entry.isEliminated()) count++;
        }
        return count;
    }
    /**
     * The panel is 70% of the screen height, with its width scaled to keep the texture's aspect
     * ratio, and it is centred. On a screen 1000 high, a 400x800 texture gives a 350x700 panel.
     */
    public Scoreboard(Game game, TextureRegion panelTex, BitmapFont font) {
        // Prendre les dimensions depuis le Game
        this.screenWidth = game.getApp().getScreenWidth();
        this.screenHeight = game.getApp().getScreenHeight();
        this.entries = new ArrayList<>();
        this.game = game;
        this.font = font;

        int panelH = game.getApp().getScreenHeight() * 70 / 100;
        int panelW = (int)(panelTex.getRegionWidth() * ((float)panelH / panelTex.getRegionHeight()));
        panel = new Sprite(panelTex);
        panel.setSize(panelW, panelH);
        panel.setPosition((game.getApp().getScreenWidth() - panelW) / 2, (game.getApp().getScreenHeight() - panelH) / 2);

        rowHeight = (int)(game.getApp().getScreenHeight() * 4.5f / 100);
        // With panelH 700: list area 507, top band 193, list top at panel top minus 193, padding
        // 52. The usable list height is then 455.
        listHeight  = (int)(this.panel.getHeight() * 0.725f);
        int bandeauHauteur = (int)(this.panel.getHeight() - listHeight);
        int padding = (int)(this.panel.getHeight() * 0.075f);
        // The left padding is 8% of the panel width, and entries span the width minus that padding
        // on both sides.
        int PaddingLeft = (int)(this.panel.getWidth() * 8 / 100);
        this.listX = (int)(this.panel.getX() + PaddingLeft);
        this.listY = (int)(this.panel.getY() + this.panel.getHeight() - bandeauHauteur);
        this.listHeight = listHeight - padding;
        this.entryWidth = (int)(this.panel.getWidth() - PaddingLeft * 2);

        this.fadeSpeed = 6.25f;

        // The title is placed at the panel's horizontal centre at 95% of its height, sized to 10%
        // of the panel height.
        titleLabel = new Label(font, LanguageManager.getString("game_scoreboard_title"),
            (int)(this.panel.getX() + panelW / 2),
            (int)(this.panel.getY() + 0.95f * panelH),
            panelH * 0.1f, 0, 1, false);

        Color white = Color.WHITE;
        // Column headers sit at 78% of the panel height, at 23%, 53% and 80% of its width. Their
        // size is 4% of the panel height.
        int headerY = (int)(this.panel.getY() + this.panel.getHeight() * 0.78f);
        int rolFontSize = (int)(panelH * 0.04f);
        int nameX = (int)(this.panel.getX() + this.panel.getWidth() * 23 / 100);
        nameLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", rolFontSize),
            LanguageManager.getString("game_scoreboard_text_name"), nameX, headerY, rolFontSize, 0, 1, false);
        nameLabel.setColor(white);
        int additionX = (int)(this.panel.getX() + this.panel.getWidth() * 53 / 100);
        additionLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", rolFontSize),
            LanguageManager.getString("game_scoreboard_text_addition"), additionX, headerY, rolFontSize, 0, 1, false);
        additionLabel.setColor(white);
        int totalX = (int)(this.panel.getX() + this.panel.getWidth() * 80 / 100);
        totalLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", rolFontSize),
            LanguageManager.getString("game_scoreboard_text_total"), totalX, headerY, rolFontSize, 0, 1, false);
        totalLabel.setColor(white);
    }
    /**
     * Divides the list height evenly among all rows and centres rowHeight inside each slot. For
     * 455 high with 5 rows, spacing is 91 and padding is (91-45)/2 = 23. render reads these shared
     * fields, so earlier rows follow the new layout.
     */
    public Entry addEntry(int id, String name) {
        Scoreboard.Entry entry = new Scoreboard.Entry(this, id, name,  entryWidth);
        entries.add(entry);

        this.rowSpacing = this.listHeight / entries.size();
        int unusedSpace = this.rowSpacing - this.getRowHeight();
        this.rowPadding = unusedSpace / 2;

        return entry;
    }

    /**
     * Updates only the first row with a matching id, and an unknown id is ignored. The eliminated
     * result from Entry.addScore is not passed on.
     */
    public void addScore(long id, int delta) {
        for (Entry e : entries) {
            if (e.getId() == id) { e.addScore(delta); break; }
        }
    }

    public int getTargetScore() { return targetScore; }
    public int getRowHeight() { return rowHeight; }
    public boolean isOpen() { return open; }
    /**
     * Sets the flag directly, leaving the total unchanged.
     */
    public void eliminate(int id) {
        for (Entry e : entries) {
            if (e.getId() == id) { e.setEliminated(true); break; }
        }
    }

    public void render(Batch batch, ShapeRenderer camera, float deltaTime) {
        // Drawing continues while closed and animating, so the panel visibly shrinks away.
        if (!open && !animating) return;

        captureTransforms(batch, camera);

        // Overlay
        batch.end();
        Gdx.gl.glEnable(GL30.GL_BLEND);
        camera.begin(ShapeRenderer.ShapeType.Filled);
        camera.setColor(0, 0, 0, 0.5f * fadeAlpha);
        camera.rect(0, 0, screenWidth, screenHeight);
        camera.end();
        Gdx.gl.glDisable(GL30.GL_BLEND);

        // Animation config
        Matrix4 batchMatrix = batch.getTransformMatrix();
        // Translating by (W - W*a)/2 and then scaling by a keeps the centre fixed. With W 800 and
        // a 0.5, x 0 maps to 200 and x 800 maps to 600.
        batchMatrix.translate(
            (screenWidth  - screenWidth  * fadeAlpha) / 2f,
            (screenHeight - screenHeight * fadeAlpha) / 2f, 0);
        batchMatrix.scale(fadeAlpha, fadeAlpha, 1f);

        Matrix4 camMatrix = camera.getTransformMatrix();
        camMatrix.translate(
            (screenWidth  - screenWidth  * fadeAlpha) / 2f,
            (screenHeight - screenHeight * fadeAlpha) / 2f, 0);
        camMatrix.scale(fadeAlpha, fadeAlpha, 1f);
        // Gives the shape renderer the batch's projection so the strike bars line up with the
        // text.
        camera.setProjectionMatrix(batch.getProjectionMatrix());
        batch.begin();

        panel.draw(batch);
        this.titleLabel.render(batch, camera, deltaTime);
        this.nameLabel.render(batch, camera, deltaTime);
        this.additionLabel.render(batch, camera, deltaTime);
        this.totalLabel.render(batch, camera, deltaTime);
        // Rows go downward from listY, with row i lowered by rowPadding plus i slots.
        for (int i = 0; i <= this.entries.size() - 1; i++) {

            Entry entry = this.entries.get(i);
            entry.draw(batch, camera, deltaTime, this.listX, this.listY - this.rowPadding - this.rowSpacing * i );
        }
        // Without this, the in-place translate and scale would compound from one frame to the
        // next.
        restoreTransforms(batch, camera);
    }
    /**
     * While open, every touch is consumed and a press is recorded, so the matching release closes
     * the panel.
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        if (!this.isOpen()) {
            return false;
        }
        pressed = true;
        return true;
    }


    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (!this.isOpen()) {
            return false;
        }
        return true;
    }


    /**
     * Closes only after a recorded press. setOpen calls the listener at once, before the fade-out
     * runs.
     */
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (!this.isOpen()) {
            return false;
        }
        if (pressed) {
            pressed = false;
            this.setOpen(false);  // ferme le panneau
        }

        return true;
    }
    /**
     * Moves fadeAlpha toward 1 or 0 and clamps it, stopping the animation at the end. At dt 0.016
     * each step is 0.1, so it finishes in about 10 frames.
     */
    public void updateAnimation(float deltaTime) {
        if (!animating) return;
        if (open) {
            if (fadeAlpha < 1f) fadeAlpha += fadeSpeed * deltaTime;
            if (fadeAlpha >= 1f) { fadeAlpha = 1f; animating = false; }
        } else {
            if (fadeAlpha > 0f) fadeAlpha -= fadeSpeed * deltaTime;
            if (fadeAlpha <= 0f) { fadeAlpha = 0f; animating = false; }
        }
    }

    public void setTargetScore(int score) { this.targetScore = score; }
    public void setCloseListener(CloseListener listener) { this.closeListener = listener; }

    /**
     * Each call restarts the fade from its starting value. On close the listener fires before the
     * fade-out.
     */
    public void setOpen(boolean open) {
        this.open = open;
        if (!open && closeListener != null) closeListener.onClose();
        animating = true;
        fadeAlpha = open ? 0f : 1f;
    }

    /**
     * Jumps straight to the end state. silent suppresses the close callback.
     */
    public void setOpenInstantly(boolean open, boolean silent) {
        this.open = open;
        this.animating = false;
        this.fadeAlpha = open ? 1f : 0f;
        if (!silent && !open && closeListener != null) closeListener.onClose();
    }

    /**
     * Writes an array named "scoreboard" with one object per row, using the keys loadEntries
     * reads. The two pops close the object and then the array.
     */
    public void save(JsonWriter writer) {
        try {
            writer.array("scoreboard");
            for (Entry entry : entries) {
                writer.object();
                writer.set("id", entry.getId());
                writer.set("name", entry.getName());
                writer.set("last_add", entry.getLastAddition());
                writer.set("total", entry.getTotal());
                writer.set("eliminated", entry.isEliminated());
                writer.pop();
            }
            writer.pop();
        } catch (IOException e) {}
    }

}
