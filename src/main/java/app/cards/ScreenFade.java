/*
 * Draws a translucent black band that, once start is called, slides in from the right edge while
 * darkening to 30% alpha. update must run every frame, and isFinished turns true once both the
 * slide and the darkening have ended. The band spans the full screen width, is 26% of the screen
 * height, and is raised by 8% from centre.
 */
package app.cards;

import com.badlogic.gdx.graphics.GL30;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

public class ScreenFade {

    private boolean started = false;
    private boolean finished = false;
    private Game game;
    private float x, y;
    private float width, height;
    private Color color ;
    private static float fillSpeed;   // remplissage du carré
    private static float revealSpeed; // vitesse de découverte

    public ScreenFade(Game game) {
        this.game = game;
        this.width = game.getScreenWidth();
        this.height = game.getScreenHeight() * 26/100;
        this.x = game.getScreenWidth();
        this.y = (game.getScreenHeight() - this.height) / 2 + game.getScreenHeight()*8/100 ;
        this.color= new Color(0,0,0,0);

        // remplissage rapide
        fillSpeed = 1.0f;

        // Révéler le rectangle en 0.3 seconde
        float revealDuration = 0.3f;
        // Both changes take 0.3 s: the slide covers the width in 0.3 s, and at fillSpeed 1 alpha
        // reaches 0.3 in 0.3 s.
        revealSpeed = width / revealDuration;

    }


    public boolean isFinished() {
        return finished;
    }

    public void draw(Batch batch, ShapeRenderer shape) {
        if (started) {

            batch.end();
            Gdx.gl20.glEnable(GL30.GL_BLEND);
            Gdx.gl20.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);
            shape.begin(ShapeRenderer.ShapeType.Filled);
            shape.setColor(this.color );
            shape.rect(x, y, width, height);
            shape.end();
            Gdx.gl20.glDisable(GL30.GL_BLEND);
            batch.begin();

        }
    }

    public void update(float deltaTime) {

        if (!started) return;
        if (finished) return;

        color.a += fillSpeed * deltaTime;
        color.a = Math.min(color.a, 0.3f);

        if (x > 0f) {
            x -= revealSpeed * deltaTime;
            x = Math.max(0, x);
        }

        // Exact comparisons hold because both values are clamped to exactly these bounds.
        if (x == 0 && color.a == 0.3f) {
            finished = true;
        }
    }

    public void start() {
      started = true;
    }
}
