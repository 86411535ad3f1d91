/*
 * Shows a loading dialog that ignores input and cannot be closed, framed at 40% of the shorter
 * screen side, with a spinning icon on the left and a wrapped message on the right. update turns
 * the spinner by the frame time before the base update. drawContent paints the spinner and then
 * the message, and only then hands over to the base dialog's content drawing.
 */
package dialogs;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import dialog.BaseDialog;
import dialog.DialogStyle;
import com.badlogic.gdx.math.Rectangle;
import app.widget.Skin;
import cards.SpinningIcon;
import game.manager.LanguageManager;
import text.Label;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.scroll.BaseScreen;

public class LoadingDialog extends BaseDialog {


	private SpinningIcon spinner;
	private Label message;


	public LoadingDialog(BaseScreen screen, Skin skin, TextureRegion bodyImage, TextureRegion spinnerImage) {
		super(screen, skin);

		int h = screen.getShorterSide()*40/100;
		DialogStyle style = new DialogFrame(screen, bodyImage, h);
		style.titleSize = getHeight()*9/100f;
		applyStyle(style);

		// The title box starts 17% in and spans 66% of the width at 94% of the dialog height, with
		// zero height.
		setTitleBounds(new Rectangle(getWidth()*17/100f, h*94/100, getWidth()*66/100f, 0));

		setAcceptingInput(false);
		setCloseable(false);
		setTitle(LanguageManager.getString("dialog_loading_title"));


		int d = (int)(getHeight()*40/100f);
		int vx = (int)(getX() + getWidth()*13/100f);
		int vy = (int)(getY() + getHeight()*37/100f - d/2);


		spinner = new SpinningIcon(spinnerImage, vx, vy, d);
		
		int fontSize = Math.max(10, (int)getHeight()*8/100);
		vx = (int)(getX() + getWidth()*38/100f);
		vy = (int)(getY() + getHeight()*43/100f);

		message = new Label(skin.smallFont, LanguageManager.getString("dialog_loading_msj"),
				vx, vy, fontSize, getWidth()*52/100, 1, true);
		message.setColor(com.badlogic.gdx.graphics.Color.WHITE);
	
		// The label is moved up by half its measured height after construction, since that height
		// is read from the built label.
		message.setPosition(vx, (int)(vy+message.getHeight()/2f));
	}
	
	
	public void setMessage(String txt) {
		message.setText(txt);
		
		// The new text is placed around 40% of the dialog height rather than the constructor's
		// 43%, and the current x is kept.
		int vy = (int)(getY() + getHeight()*40/100f);
		vy += message.getHeight()/2f;
		message.setPosition((int)message.getX(), vy);
	}


	@Override
	public void update(float deltaTime) {
		spinner.rotate(deltaTime);
		super.update(deltaTime);
	}
	
	
	@Override
	protected void drawContent(Batch batch,
			ShapeRenderer camera, float offsetX, float offsetY, 
			float parentAlpha) {
		
		spinner.draw(batch, camera, offsetX, offsetY, parentAlpha);
		message.draw(batch, camera, offsetX, offsetY, parentAlpha);
		
		super.drawContent(batch, camera, offsetX, offsetY, parentAlpha);
	}
}
