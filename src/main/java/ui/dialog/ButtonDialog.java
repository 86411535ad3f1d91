/*
 * A dialog with a centred row of equal-sized buttons. applyLayout must run first, because
 * addButton reads the button size and row position it stores; after the first button, the layout
 * is locked.
 */
package ui.dialog;

import dialogs.DialogFrame;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import widgets.TextButton;

import java.util.ArrayList;

public class ButtonDialog extends BaseDialog {
	private boolean configurable = true;
	private Rectangle buttonsBounds;
	private ArrayList<TextButton> buttons = new ArrayList<TextButton>();
	private Group buttonGroup = new Group();
	private Vector2 buttonSize = new Vector2();
	

	public ButtonDialog(Vector2 size, Theme theme) {
		super(size, theme);
		panel.addActor(buttonGroup);
	}
	
	@Override
	public void applyLayout(DialogFrame dframe) {
		// Once any button has been added, a new layout throws, even after clearButtons.
		if (!configurable)
			throw new RuntimeException("No pueden cambiarse los parametros del dialogo una vez utilizado.");
		super.applyLayout(dframe);
		
		buttonsBounds = new Rectangle(dframe.itemsBounds);
		
		float height = buttonsBounds.height;
		float width = theme.buttonNormal.getRegionWidth()*(height/theme.buttonNormal.getRegionHeight());
		buttonSize.set(width, height);
	}

	public TextButton addButton(String caption) {
		configurable = false;
		float width = buttonSize.x;
		float height = buttonSize.y;
		float space = 0.1f * width;
		// Buttons sit side by side with gaps of 10% of their width. With width 100, the third
		// starts at 2*100 + 2*10 = 220; three buttons span 320, so a 500-wide panel puts the group
		// at x 90.
		float x = width*buttons.size() + space*buttons.size();
		TextButton button = new TextButton(theme.buttonNormal, theme.buttonPressed, theme.messageFont, caption, new Rectangle(x, 0, width, height));
		button.setLabelColor(Color.WHITE);
		button.setFontSize((int) (height*0.5f));
		buttons.add(button);
		
		// Keep the row of buttons centred in the panel
		buttonGroup.addActor(button);
		float totalWidth = width * buttons.size() + space * (buttons.size()-1);
		float ax = (panel.getWidth()-totalWidth)/2;
		float ay = buttonsBounds.y; 
		buttonGroup.setPosition(ax, ay);
		
		return button;
	}
	
	public void clearButtons() {
		for (TextButton button : buttons) {
			button.remove();
		}
		buttons.clear();
	}
}
