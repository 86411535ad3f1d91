/*
 * Builds a room setup dialog with three option rows, each an icon, a label and a TabBar, for point
 * limit, number of opponents and penalty on or off, plus one create button. The layout is applied
 * before the button is added, as ButtonDialog requires, and adding the button then locks it. The
 * getters return selected tab indices, not the values the tabs show, and setOptions writes the
 * same indices back.
 */
package ui.dialog;

import dialogs.DialogFrame;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Color;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import widgets.TabBar;
import widgets.TextButton;
import widgets.TextLabel;

public class CreateRoomDialog extends ButtonDialog {
	
	
	private TextButton createButton;
	private TabBar pointsSelector;
	private TabBar opponentsSelector;
	private TabBar penaltySelector;


	public CreateRoomDialog(Vector2 size, Theme theme) {
		super(size, theme);
		
		int titleSize = (int) (size.y * 0.65f);
		// The frame gets a title size of 65% of the dialog height; the button row is then made 10%
		// taller and raised to 7.5% of that size.
		DialogFrame dframe = new DialogFrame(size, theme.panel, titleSize);
		dframe.itemsBounds.height*=1.1f;
		dframe.itemsBounds.y = titleSize * 0.075f;
		applyLayout(dframe);
		
		// The body text is hidden because the option rows fill the body.
		messageLabel.setVisible(false);
		
		setTitle(LanguageManager.getString("dialog_createroom_title"));

		TextureAtlas atlas = GameAssets.getInstance().getTextureAtlas("gui.atlas");
		TextureAtlas.AtlasRegion tabBarTex = atlas.findRegion("room_config_selector");
		
		TextureRegion pointsIconTex, oponentsIconTex,  penalizationIconTex;
    	float optionIconSize=0;
    	Actor optionIcon;
  
    	float labelSize;
    	float leftMargin;
    	float optionHeight;
    	float optionSpace;
    	float optionMargin;
    	TextLabel optionLabel;
    	float optionY, tabBarWidth, tabBarX;
    	
    	// All rows share these measures: icons start 9% of the panel width from the left, labels a
    	// further 10% right, and each row is 10% of the panel height. With a panel 1000 high, rows
    	// sit at y 620, 450 and 280, each step down being 1.7 times the row height.
    	leftMargin = panel.getWidth()*0.09f;
		optionY = panel.getHeight()*0.62f;
    	optionHeight =  panel.getHeight() * 0.1f;
    	optionSpace = optionHeight * 1.7f;
    	optionMargin = panel.getWidth()*0.1f;
 
    	pointsIconTex = atlas.findRegion("icon_points");
    	optionIconSize = optionHeight;
    	// The icon is as high as the row, and its width keeps the region's aspect ratio.
    	optionIconSize = pointsIconTex.getRegionWidth()*(optionIconSize/pointsIconTex.getRegionHeight());
    	optionIcon = new Image(pointsIconTex);
    	optionIcon.setBounds(leftMargin, optionY, optionIconSize, optionHeight);
    	panel.addActor(optionIcon);

    	labelSize = 0.65f* optionHeight;
    	optionLabel = new TextLabel(theme.messageFont);
    	optionLabel.setText(LanguageManager.getString("dialog_createroom_option_limitpoints"));
    	optionLabel.setAlignment(8);
    	optionLabel.setFontSize(labelSize);
    	optionLabel.setColor(Color.WHITE);
    	optionLabel.setPosition(leftMargin + optionMargin, optionY + (optionHeight-optionLabel.getHeight())/2);
    	panel.addActor(optionLabel);
		
    	
    	tabBarWidth = panel.getWidth()*0.3f;
    	// Each bar is centred at 78% of the panel width: with a 1000-wide panel, a 300-wide bar
    	// spans x 630 to 930, and the 200-wide penalty bar spans 680 to 880.
    	tabBarX = panel.getWidth()*0.78f - tabBarWidth/2;
     	pointsSelector = new TabBar(tabBarTex, theme.messageFont, 
    			new Rectangle(tabBarX, optionY, tabBarWidth, optionHeight), 
    			new String[] { "50", "100", "200" });

     	panel.addActor(pointsSelector);
     	
     	
     	optionY -= optionSpace;
    	
     	
     	oponentsIconTex = atlas.findRegion("icon_oponents");
    	optionIconSize = optionHeight;
    	optionIconSize = oponentsIconTex.getRegionWidth()*(optionIconSize/oponentsIconTex.getRegionHeight());
    	optionIcon = new Image(oponentsIconTex);
    	optionIcon.setBounds(leftMargin, optionY, optionIconSize, optionHeight);
    	panel.addActor(optionIcon);

    	optionLabel = new TextLabel(theme.messageFont);
    	optionLabel.setText(LanguageManager.getString("dialog_createroom_option_totalopponents"));
    	optionLabel.setAlignment(8);
    	optionLabel.setFontSize(labelSize);
    	optionLabel.setColor(Color.WHITE);
    	optionLabel.setPosition(leftMargin + optionMargin, optionY + (optionHeight-optionLabel.getHeight())/2);
    	panel.addActor(optionLabel);
		
    	
    	tabBarWidth = panel.getWidth()*0.3f;
    	tabBarX = panel.getWidth()*0.78f - tabBarWidth/2;
     	opponentsSelector = new TabBar(tabBarTex, theme.messageFont, 
    			new Rectangle(tabBarX, optionY, tabBarWidth, optionHeight), 
    			new String[] { "1", "2", "3" });
     	panel.addActor(opponentsSelector);
   	
     	
     	optionY -= optionSpace;
	     	
	 	
	 	penalizationIconTex = atlas.findRegion("icon_penalization");
		optionIconSize = optionHeight;
		optionIconSize = penalizationIconTex.getRegionWidth()*(optionIconSize/penalizationIconTex.getRegionHeight());
		optionIcon = new Image(penalizationIconTex);
		optionIcon.setBounds(leftMargin, optionY, optionIconSize, optionHeight);
		panel.addActor(optionIcon);
	
		labelSize = 0.65f * optionHeight;
		optionLabel = new TextLabel(theme.messageFont);
		optionLabel.setText(LanguageManager.getString("dialog_createroom_option_penalization"));
		optionLabel.setAlignment(8);
		optionLabel.setFontSize(labelSize);
		optionLabel.setColor(Color.WHITE);
		optionLabel.setPosition(leftMargin + optionMargin, optionY + (optionHeight-optionLabel.getHeight())/2);
		panel.addActor(optionLabel);
		
		
		tabBarWidth = panel.getWidth()*0.2f;
		tabBarX = panel.getWidth()*0.78f - tabBarWidth/2;
		penaltySelector = new TabBar(tabBarTex, theme.messageFont, 
				new Rectangle(tabBarX, optionY, tabBarWidth, optionHeight), 
				new String[] { "SI", "NO" });

		panel.addActor(penaltySelector);

		
		createButton = addButton(LanguageManager.getString("dialog_createroom_button_create") );
	}

	public TextButton getCreateButton() {
		return createButton;
	}

	public int getPointsIndex() {
		// An index into 50, 100 and 200, not the point value itself.
		return pointsSelector.getSelectedIndex();
	}
	
	public boolean isPenaltyEnabled() {
		// The first tab means penalty on.
		return penaltySelector.getSelectedIndex() == 0;
	}
	
	
	
	public int getOpponentsIndex() {
		return opponentsSelector.getSelectedIndex();
	}


	public void setOptions(int mvalue, int ovalue, boolean penal) {
		pointsSelector.setSelectedIndex(mvalue);
		opponentsSelector.setSelectedIndex(ovalue);
		// Maps true to tab 0 and false to tab 1, matching isPenaltyEnabled.
		penaltySelector.setSelectedIndex( penal == true ? 0:1);
	}


}
