/*
 * Animated background of playing cards falling and spinning down the screen. One shared instance
 * is built on the first getInstance call, using the screen's sides. It loads 50 card faces from
 * five atlases and scatters 13 cards over the view. Each update moves every card, and a card that
 * has dropped fully below y = 0 goes back to respawn for a new face, position, angle and speeds
 * above the top. draw ignores its offsets and alpha and draws each card sprite into the given
 * batch.
 */
package cards;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.Random;

import game.manager.GameAssets;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.scroll.BaseScreen;
import ui.scroll.Widget;

public class CardRainScene extends Widget
{
    /**
     * Shared instance; it lives until resetInstance, so later getInstance calls reuse its sizes
     * whatever screen they pass.
     */
    private static CardRainScene instance;

    private int       viewWidth;
    private int       viewHeight;
    private float     spreadX;
    private float     startX;
    private float     startY;
    private float     spreadY;
    private float     jitter;
    private Random random;
    private FallingCard[] fallingCards;
    private TextureRegion[] cardRegions;

    private CardRainScene(BaseScreen sc)
    {
        // Width is the screen's longer side and height the shorter.
        viewWidth = sc.getLongerSide();
        viewHeight = sc.getShorterSide();

        // Load the card atlases
        GameAssets assets = GameAssets.getInstance();
        TextureAtlas bastos = assets.getTextureAtlas2("bastos.atlas");
        TextureAtlas oros = assets.getTextureAtlas2("oros.atlas");
        TextureAtlas copas = assets.getTextureAtlas2("copas.atlas");
        TextureAtlas espadas = assets.getTextureAtlas2("espadas.atlas");
        TextureAtlas otros = assets.getTextureAtlas2("otros.atlas");

        // LOAD REGIONS TO USE
        cardRegions = new TextureRegion[50];  // 48 cards and two jokers

        for (int i = 0; i < 12; i++)
        {
            cardRegions[i] = bastos.findRegion("bastos", i + 1);
            cardRegions[i + 12] = oros.findRegion("oros", i + 1);
            cardRegions[i + 24] = copas.findRegion("copas", i + 1);
            cardRegions[i + 36] = espadas.findRegion("espadas", i + 1);
        }

        cardRegions[48] = otros.findRegion("joker", 1);
        cardRegions[49] = otros.findRegion("joker", 2);

        // image stuff
        int actualImageHeight = (viewHeight * 30) / 100; // how tall each card is
        // Every card uses region 0's aspect ratio at 30% of the view height: a 720 px view gives
        // 216 px tall cards.
        float ratio = actualImageHeight / (float) cardRegions[0].getRegionHeight(); // scale of the original image
        int actualImageFinalWidth = (int) (cardRegions[0].getRegionWidth() * ratio); // card width keeping the aspect ratio

        // startX/spreadX bound the fall speed and startY/spreadY the spin speed, since setSpeeds
        // takes fall speed first. With viewHeight 720: fall 518..805 px/s, spin 25..124 degrees/s,
        // respawn jitter 0..179 px. nextInt needs a positive bound, so viewHeight must be at least
        // 4.
        startX = (viewHeight * 72) / 100;
        startY = 25;
        spreadX = (viewHeight * 40) / 100;
        spreadY = 100;
        jitter = (viewHeight * 25) / 100;
        random = new Random();
        fallingCards = new FallingCard[13];

        for (int i = 0; i < 13; i++)
        {

            // Initial cards may start anywhere on screen, horizontally from half a card past the
            // left edge.
            float xpos = -1 * (actualImageFinalWidth / 2) + random.nextInt(viewWidth);
            float ypos = random.nextInt(viewHeight);
            float angle = random.nextInt(360);
            float xspeed = startX + random.nextInt((int) spreadX);
            float yspeed = startY + random.nextInt((int) spreadY);
            int imageSrc = random.nextInt(cardRegions.length);

            FallingCard c = new FallingCard(this, cardRegions[imageSrc], xpos, ypos, actualImageFinalWidth, actualImageHeight);
            c.setSpeeds(xspeed, yspeed);
            c.setRotation(angle);
            fallingCards[i] = c;

        }
    }

    public static void resetInstance()
    {
        instance = null;
    }

    public static CardRainScene getInstance(BaseScreen s)
    {
        if (instance == null)
            instance = new CardRainScene(s);

        return instance;
    }

    class FallingCard
    {

        /**
         * Pixels per second the card moves down.
         */
        private float fallSpeed;
        /**
         * Degrees per second added to the rotation.
         */
        private float spinSpeed;
        private Sprite sprite;
        private CardRainScene owner;

        public FallingCard(CardRainScene tools, TextureRegion tr,
                           float xpos, float ypos, float width, float height)
        {
            owner = tools;

            sprite = new Sprite(tr);

            sprite.setSize(width, height);

            sprite.setPosition(xpos, ypos);
            // The origin is centred after sizing so the card rotates about its middle; this call
            // must follow setSize.
            sprite.setOriginCenter();   // So we can rotate
        }

        public float getHeight()
        {
            return sprite.getHeight();
        }

        public float getWidth()
        {
            return sprite.getWidth();
        }

        public void update(float dt)
        {
            // update stuff
            setRotation((sprite.getRotation() + spinSpeed * dt) % 360);
            // Falling means y decreases.
            sprite.setY(sprite.getY() - fallSpeed * dt);

            // Respawns only once the top edge is at or below 0, so the card is fully off the
            // bottom.
            if (sprite.getY() + sprite.getHeight() <= 0)
            {
                // Respawn 
                owner.respawn(this);
            }
        }

        public void draw(Batch sb)
        {
            sprite.draw(sb);
        }

        public void setRotation(float angle)
        {
            sprite.setRotation(angle);
        }

        public void setSpeeds(float s1, float s2)
        {
            fallSpeed = s1;
            spinSpeed = s2;
        }

        public void setRegion(TextureRegion r)
        {
            sprite.setRegion(r);
        }

        public void setX(float x)
        {
            sprite.setX(x);
        }

        public void setY(float y)
        {
            sprite.setY(y);
        }
    }


    @Override
    public void draw(Batch batch, ShapeRenderer viewport, float parentAlpha, float offsetX, float offsetY)
    {
        drawCards(batch);
    }

    @Override
    public void update(float dt)
    {
        for (FallingCard c : fallingCards)
        {
            c.update(dt);
        }

    }

    public void respawn(FallingCard fallingCard)
    {
        // Respawn reuses the same FallingCard and sprite instead of allocating a new one.
        float xpos = -fallingCard.getWidth() / 2.0f + random.nextInt(viewWidth);
        float angle = random.nextInt(360);
        float xspeed = startX + random.nextInt((int) spreadX);
        float yspeed = startY + random.nextInt((int) spreadY);
        float jump = random.nextInt((int) jitter);
        int imageSrc = random.nextInt(cardRegions.length);

        fallingCard.setRegion(cardRegions[imageSrc]);
        // The card's bottom is placed one card height above the top edge plus up to jitter more,
        // so cards re-enter at staggered times.
        fallingCard.setY(viewHeight + fallingCard.getHeight() + jump);
        fallingCard.setX(xpos);
        fallingCard.setRotation(angle);
        fallingCard.setSpeeds(xspeed, yspeed);

    }

    /**
     * Cards are drawn in array order, so later cards overlap earlier ones.
     */
    public void drawCards(Batch sb)
    {
        for (FallingCard c : fallingCards)
        {
            c.draw(sb);
        }

    }

}
