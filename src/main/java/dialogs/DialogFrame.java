/*
 * Turns a background image into a dialog layout: the dialog keeps the image's aspect ratio at a
 * given height. The close button, items strip, body, title box and font sizes are then set as
 * fixed percentages of that dialog size or of the screen height. The other constructors only
 * gather screen dimensions, from a screen or a Vector2, plus a default height of 56% of screen
 * height, and call the first one.
 */
package dialogs;

import dialog.DialogStyle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.scroll.BaseScreen;

public class DialogFrame extends DialogStyle {

	public DialogFrame(int sw, int sh, TextureRegion image, int h) {
		// For example, an image 800 wide and 600 high with h=432 gives a width of 576.
		int w = (int)(image.getRegionWidth()*(h/(float)image.getRegionHeight()));
		dialogBounds.set(0, 0, w, h);

		// The button is a square of 10% of screen height placed near the top-right corner;
		// d*55/100 is integer division. With sh=720 and a 576x432 dialog: d=72,
		// bx=(int)(564.48-39)=525, by=(int)(414.72-36)=378.
		int d = sh*10/100;
		int bx = (int)(getDialogBounds().getWidth()*98/100f - d*55/100);
		int by = (int)(getDialogBounds().getHeight()*96/100f - d*50/100);
		buttonBounds.set(bx, by, d, d);

		w = (int)getDialogBounds().getWidth();
		h = (int)(sh*6.8f/100);
		int y = h*60/100;

		itemsBounds.set(0, y, w, h);

		int textOffsetX = (int)(getDialogBounds().getWidth()*5/100f);
		int textOffsetY = (int)(getDialogBounds().getHeight()*22/100f);
		w = (int)(getDialogBounds().getWidth() - getDialogBounds().getWidth()*10/100f);
		h = (int)(getDialogBounds().getHeight()*54/100f);
		bodyBounds.set(textOffsetX, textOffsetY, w, h);

		y = (int)(getDialogBounds().getHeight()*94/100f);
		w = (int)getDialogBounds().getWidth();
		h = (int)(getDialogBounds().getHeight()*6.5f/100f);
		titleBounds.set(0, y, w, h);

		textColor = titleColor = com.badlogic.gdx.graphics.Color.WHITE;

		titleSize = (int)(sh*8/100f);
		// The floor of 10 keeps body text from shrinking further on short screens, where sh=200
		// would give 7.
		textSize = Math.max(10, (int)(sh*3.5f/100f));
	}


	public DialogFrame(lobby.BaseScreen stage, TextureRegion image) {
		this(stage, image, stage.getScreenHeight()*56/100);
	}

	public DialogFrame(lobby.BaseScreen stage, TextureRegion image, int h) {
		this(stage.getScreenWidth()
				, stage.getScreenHeight(), image, h);
	}
	
	public DialogFrame(Vector2 p, TextureRegion image, int h) {
		this((int)p.x, (int)p.y, image, h);
	}


	public DialogFrame(BaseScreen stage, TextureRegion image) {
		this(stage, image, stage.getScreenHeight()*56/100);
	}

	public DialogFrame(BaseScreen stage, TextureRegion image, int h) {
		this(stage.getLongerSide(), stage.getScreenHeight(), image, h);
	}
}
