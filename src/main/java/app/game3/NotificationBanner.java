/*
 * Shows one message banner at a time that slides down from the top edge of the screen, waits two
 * seconds, slides back up, and after a 0.2 second gap shows the next queued message. Each frame,
 * render calls update, which moves through the phases using the visible, sliding, holding and
 * pending flags and changes slideOffset. applyPositions then shifts the banner, icon and labels by
 * that offset from the resting positions that show stores. show lays out the icon, title and body
 * and shrinks the body font until it fits. While a banner is up or a gap is running, show queues
 * the message instead.
 */
package app.game3;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import game.manager.GameAssets;
import text.Label;

public class NotificationBanner {

    /**
     * The shared banner returned by getInstance; passing renew as true replaces it, which drops
     * the old object's queue and phase.
     */
    private static NotificationBanner instance;

    private Sprite bannerSprite;
    private Sprite iconSprite;
    private Label titleLabel;
    private Label bodyLabel;

    /**
     * visible lasts from show until the slide-out passes the banner height; sliding marks the
     * slide-in, holding the slide-out after the two-second wait, and pending the gap after a hide
     * during which show queues.
     */
    private boolean visible = false;
    private boolean hasIcon = false;
    private boolean hasTitle = false;
    private boolean sliding = false;
    private boolean holding = false;
    private boolean pending = false;

    private int bannerY;

    /**
     * Resting Y of title, body and icon and the shared X of both labels, stored at the end of
     * show; applyPositions adds slideOffset to the Ys.
     */
    private int titleY;
    private int bodyY;
    private int iconY;
    private int labelX;

    private int iconSize;
    private int titleFontSize;
    private int subtitleFontSize;
    private int bodyFontSize;

    /**
     * slideOffset runs from the banner height, just above the top edge, down to 0 when entering
     * and back up when leaving; elapsedTime times first the two-second wait, then the gap.
     */
    private float slideOffset;
    private float slideSpeed;
    private float elapsedTime;

    /**
     * First in, first out; show skips a text that is already waiting here.
     */
    private ArrayList<PendingNotification> queue = new ArrayList<>();


    public NotificationBanner() {
        this.createViews();
    }

    private void createViews(){
        if (this.bannerSprite == null) {
            TextureRegion region = GameAssets.getInstance().getImage2("notification_body.png");

            // Height is 20% of the screen height and width keeps the region's aspect ratio,
            // centred against the top edge: a 1280x720 screen and a 600x150 region give height
            // 144, width 576, x 352, y 576.
            int height = (int) (Gdx.graphics.getHeight() * 20 / 100f);

            int width = (int) (region.getRegionWidth() * ((float) height/region.getRegionHeight()));

            int x = (Gdx.graphics.getWidth() - width) / 2;
            int y = Gdx.graphics.getHeight() - height;

            this.bannerSprite = new Sprite(region);
            this.bannerSprite.setSize(width, height);
            this.bannerSprite.setPosition(x, y);

            this.bannerY = (int) bannerSprite.getY();

            // With a banner height of 144 these truncate to icon 30, title 28, subtitle 25 and
            // body 28; they serve as font size caps in show.
            this.iconSize = (int) (bannerSprite.getHeight() * 21f / 100f);
            this.titleFontSize = (int) (bannerSprite.getHeight() * 20f / 100f);
            this.subtitleFontSize = (int) (bannerSprite.getHeight() * 18f / 100f);
            this.bodyFontSize = (int) (bannerSprite.getHeight() * 20f / 100f);
        }

        if (this.iconSprite == null) {
            this.iconSprite = new Sprite();
        }

        if (this.titleLabel == null) {
            this.titleLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", bodyFontSize), "", 0, 0, bodyFontSize, 0, Align.left, false);
            this.titleLabel.setColor(Color.valueOf("ffea74"));
        }

        if (this.bodyLabel == null) {
            this.bodyLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", iconSize), "", 0, 0, iconSize, 0, Align.center, true);
        }

        // Each slide covers the banner height in 0.28 s, about 514 px per second for a height of
        // 144.
        this.slideSpeed = this.bannerSprite.getHeight()/0.28f;
    }

    public static NotificationBanner getInstance(){
        return NotificationBanner.getInstance(false);
    }

    public static NotificationBanner getInstance(boolean renew){
        if (instance == null || renew){
            instance = new NotificationBanner();
        }

        return instance;
    }

    // Avanza las fases de entrada, espera y salida del banner.
    private void update(float delta){
        if (this.visible) {
            // Realizar el movimiento del banner.
            // Ambos efectos (entrada y salida) tienen la misma velocidad. (Misma distancia y tiempo)

            if (sliding) {
                //Aparecer
                this.slideOffset -= this.slideSpeed * delta;

                // Clamping to 0 keeps a large delta from pushing the banner below its resting
                // position.
                if (this.slideOffset <= 0){
                    //Cuando termino de aparecer
                    this.slideOffset = 0;
                    this.sliding = false;
                }

            } else if (!holding) {
                //Wait 2 seconds and send to holding mode
                this.elapsedTime+=delta;

                // The next frame starts the slide-out; returning here skips applyPositions because
                // nothing moved this frame.
                if (this.elapsedTime >= 2) {
                    //Start holding
                    this.holding = true;
                }

                return;
            } else {
                //Esconder
                this.slideOffset += this.slideSpeed * delta;

                // Past the banner height the banner is fully off-screen; elapsedTime is reused for
                // the gap, and pending is set even when the queue is empty, in which case
                // showNextPending does nothing.
                if (this.slideOffset > this.bannerSprite.getHeight()) {
                    this.holding = false;
                    this.visible = false;
                    this.elapsedTime = 0;
                    this.pending = true;
                }
            }

            this.applyPositions();
        } else {
            if (pending){
                this.elapsedTime+=delta;

                // pending is cleared before showNextPending so that show displays the message
                // instead of queueing it again.
                if (this.elapsedTime >= 0.20f) {
                    pending = false;
                    this.showNextPending();
                }
            }
        }
    }

    private void showNextPending(){
        // Takes the oldest entry, and removal by that same object drops exactly that entry.
        if (!this.queue.isEmpty()){
            PendingNotification notification = this.queue.get(0);
            this.queue.remove(notification);
            this.show(notification.getIcon(), notification.getTitle(), notification.getText());
        }
    }

    /**
     * Only Y moves; the X positions stay as createViews and show set them.
     */
    private void applyPositions(){
        this.bannerSprite.setY(this.bannerY + this.slideOffset);

        this.iconSprite.setY(this.iconY + this.slideOffset);

        this.titleLabel.setPosition(this.labelX, (int) (this.titleY + this.slideOffset));
        this.bodyLabel.setPosition(this.labelX, (int) (this.bodyY + this.slideOffset));
    }

    public boolean isVisible(){
        return this.visible;
    }

    public void render(Batch batch, ShapeRenderer camera, float delta) {

        // update runs before the visibility check so that the gap timer advances, and a queued
        // message can appear, on frames when nothing is drawn.
        this.update(delta);

        if (!this.visible) return;

        this.bannerSprite.draw(batch);

        if (this.hasIcon) {
            this.iconSprite.draw(batch);
        }

        if (this.hasTitle) {
            this.titleLabel.render(batch, camera, 0);
        }

        this.bodyLabel.render(batch, camera, 0);

    }

    public void show(TextureRegion icon, String title, String text) {

        // A null text shows the word "null" instead of failing in the comparisons below.
        if (text == null) text = "null";

        // Duplicates are dropped by text alone, checked against the current or last shown body and
        // every queued entry; title and icon are not compared.
        if (this.visible || this.pending) {

            if (this.bodyLabel.getText().equals(text)) {
                return;
            } else {
                for (PendingNotification p: queue) {
                    if (p.text.equals(text)){
                        return;
                    }
                }
            }

            this.queue.add(new PendingNotification(icon, title, text));
            return;
        }

        this.elapsedTime = 0;

        int voffset;

        int fontSize = this.iconSize;

        this.visible = true;
        this.sliding = true;
        this.hasTitle = false;
        this.hasIcon = false;
        // The previous hide left the sprite a full height above its resting place, and all layout
        // below reads getY, so it is reset first.
        this.bannerSprite.setY(this.bannerY);
        this.bodyLabel.setAlignment(1);
        this.titleLabel.setAlignment(1);



        this.bodyLabel.setText("");
        // A starting offset of one full height puts the banner just above the top edge, and update
        // slides it down from there.
        this.slideOffset = this.bannerSprite.getHeight();
        voffset = 0;

        // Without an icon, text spans 88% of the width from a 6% left margin, and 76% of the
        // height is free for text.
        int maxTextWidth = (int) (this.bannerSprite.getWidth() * 88f/100f);
        int maxTextHeight = (int) (this.bannerSprite.getHeight() * 76f/100f);
        int textX = (int) (this.bannerSprite.getX() + this.bannerSprite.getWidth() * 6f/100f);

        if (icon != null) {
            this.hasIcon = true;

            // Icon is 60% of the banner height, vertically centred, at the 6% margin: for a
            // 576x144 banner at (352,576) and a 64x64 icon it is 86x86 at (386,605), text starts
            // at 506 and may be 387 wide.
            int iconHeight = (int) (this.bannerSprite.getHeight() * 60f/100f);
            int iconWidth = (int) (icon.getRegionWidth() * ((float) iconHeight / icon.getRegionHeight()));
            int iconX = (int) (this.bannerSprite.getX() + this.bannerSprite.getWidth() * 6f/100f);
            int iconY = (int) (this.bannerSprite.getY() + (this.bannerSprite.getHeight() - iconHeight)/2f);

            this.iconSprite.setRegion(icon);
            this.iconSprite.setSize(iconWidth, iconHeight);
            this.iconSprite.setPosition(iconX, iconY);

            textX=(int) (iconX + iconWidth + this.bannerSprite.getWidth() * 6f/100f);
            maxTextWidth = (int) ((this.bannerSprite.getX() + this.bannerSprite.getWidth()) - (this.bannerSprite.getWidth() * 6f/100f) - textX);

            // An icon caps the body font at the title size.
            fontSize = Math.min(fontSize, this.titleFontSize);
        }

        if (title != null) {

            //Si va aparecer titulo:
            this.hasTitle = true;

            // Top of the title block is 10% of the height below the banner top: 576 + 144 - 14.4
            // truncates to 705.
            voffset = (int) (this.bannerSprite.getY() + this.bannerSprite.getHeight() - this.bannerSprite.getHeight() * 10f/100f);

            this.titleY = voffset;

            this.titleLabel.setWidth(maxTextWidth);
            this.titleLabel.setTextSize(this.bodyFontSize);
            this.titleLabel.setText(title);
            this.titleLabel.setPosition(textX, voffset);

            // 76% of the banner height is the space available for text.
            maxTextHeight = (int) (maxTextHeight - this.titleLabel.getTextHeight() * 1.5f);

            // With a title, the body font is capped at the subtitle size, 25 for a 144-high
            // banner.
            fontSize = Math.min(fontSize, this.subtitleFontSize);

            if (icon != null){
                // 8 and 1 match libGDX Align.left and Align.center: beside an icon both labels are
                // left-aligned, otherwise centred.
                this.titleLabel.setAlignment(8);
                this.bodyLabel.setAlignment(8);
            } else {
                this.titleLabel.setAlignment(1);
                this.bodyLabel.setAlignment(1);
            }
        }

        this.bodyLabel.setTextSize(fontSize);
        this.bodyLabel.setWidth(maxTextWidth);
        this.bodyLabel.setText(text);

        // Shrinks the body one size at a time until its height fits; the pre-decrement ends the
        // loop before size 0 is applied, so the smallest size used is 1.
        while (this.bodyLabel.getTextHeight() > maxTextHeight && --fontSize > 0) {
            this.bodyLabel.setTextSize(fontSize);
        }

        if (title != null) {
            // Centres the title and body block in the full 76%: a title height of 20 and a body
            // height of 40 give 70 of 109, so the block drops 19, the title sits at 686 and the
            // body 30 lower at 656.
            maxTextHeight = (int) (this.bannerSprite.getHeight() * 76f/100f);

            int realHeight = (int) (this.titleLabel.getTextHeight() * 1.5f + this.bodyLabel.getTextHeight());

            voffset = voffset - (maxTextHeight - realHeight)/2;

            this.titleY = voffset;

            this.titleLabel.setPosition(textX, voffset);

            voffset = (int) (voffset - this.titleLabel.getTextHeight() * 1.5f);

        } else {
            // Without a title the body alone is centred in the 76% below the same top line: a body
            // height of 50 puts it near 676.
            voffset = (int) ((this.bannerSprite.getY() + this.bannerSprite.getHeight()
                    - this.bannerSprite.getHeight() * 10f/100f) - (maxTextHeight - this.bodyLabel.getTextHeight())/2);
        }

        this.bodyLabel.setPosition(textX, voffset);

        // Read while the sprites are at rest; with no icon this is the sprite's previous Y and
        // goes unused because hasIcon is false.
        this.iconY = (int) this.iconSprite.getY();

        this.labelX = (int) this.bodyLabel.getX();

        this.bodyY = voffset;

        // Raises everything by the full height at once, so the first drawn frame starts above the
        // screen.
        this.applyPositions();
    }


    /**
     * Keeps the arguments of show until the banner is free again.
     */
    private class PendingNotification {

        private TextureRegion icon;
        private String title;
        private String text;

        public PendingNotification(TextureRegion icon, String title, String text) {
            this.icon = icon;
            this.title = title;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public TextureRegion getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }
}
