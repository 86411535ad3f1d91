/*
 * A dialog whose inherited message label stays hidden: a spinning image on the left and a second
 * wrapping label on the right show the loading text, and setMessage is overridden to write that
 * label.
 */
package ui.dialog;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.game3.AvatarFactory;
import dialogs.DialogFrame;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Color;
import game.manager.LanguageManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import widgets.TextLabel;

public class LoadingDialog extends BaseDialog {
	private Image spinner;
	private float messageY;
	private TextLabel messageLabel2;

	public LoadingDialog(Vector2 size, Theme theme, TextureRegion spinnerTex) {
		super(size, theme);
		
		messageLabel.setVisible(false);
		
		setEnabled(false);
		int titleSize = (int) (size.y * 0.4f);
		DialogFrame dframe = new DialogFrame(size, theme.panel, titleSize);
		// Overrides the frame's title size with 8% of the dialog height.
		dframe.titleSize = getHeight()*8/100f;
		applyLayout(dframe);

		titleLabel.setText(LanguageManager.getString("dialog_loading_title"));
		
		// The spinner is 40% of the panel high, keeps its texture's aspect ratio, and is centred
		// vertically on 44% of the panel height.
		titleSize = (int) (panel.getHeight()*40/100f);
		int spinnerSh = (int)(titleSize);
		int spinnerW = (int)(spinnerTex.getRegionWidth() * ((float) spinnerSh/spinnerTex.getRegionHeight()));
		int spinnerX = (int) (panel.getWidth()*0.13f);
		int spinnerY = (int) (panel.getHeight() * 0.44f - titleSize/2);
		
		spinner = new Image(spinnerTex);
		spinner.setBounds(spinnerX, spinnerY, spinnerW, spinnerSh);
		spinner.setOrigin(1);
		// Turns forever, one full turn per second, about the centre origin set above.
		spinner.addAction(Actions.repeat(-1, Actions.rotateBy(360, 1)));
		panel.addActor(spinner);
		
		
		
		int mlabelSize = (int) (panel.getHeight() * 0.08f);
		mlabelSize = Math.max(10, mlabelSize);
		int mlabelX = (int) (panel.getWidth() * 0.4f);
		messageY = (int) (panel.getHeight() * 0.38f);
		
		messageLabel2 = new TextLabel(AvatarFactory.createSprite("Oswald_FT_%d.fnt", mlabelSize));
		messageLabel2.setFontSize(mlabelSize);
		messageLabel2.setMaxWidth(panel.getWidth() * 0.52f);
		messageLabel2.setAlignment(1);
		messageLabel2.setWrapping(true);
		messageLabel2.setColor(Color.WHITE);
		messageLabel2.setX(mlabelX);
		// messageLabel2 must exist before this call, since the override writes to it.
		setMessage(LanguageManager.getString("dialog_loading_msj"));
		panel.addActor(messageLabel2);
	}
	
	@Override
	public void setMessage(String msj) {
		messageLabel2.setText(msj);
		// Sets y to messageY plus half the label height: with messageY 380 and a label 60 high, y
		// is 410.
		messageLabel2.setY(messageY + messageLabel2.getHeight() - messageLabel2.getHeight()/2);
	}
}
