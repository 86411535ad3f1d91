/*
 * A modal dialog for a scene2d stage: a full-size backdrop image behind a centred panel group that
 * holds a frame image, a title label, a message label and an optional corner icon. applyLayout
 * sizes and places these from a DialogFrame, and setTitle and setMessage then fit text into that
 * layout. show and hide animate the panel's scale and the backdrop's alpha over 0.22 seconds. The
 * shown and showing flags decide whether a call is ignored, restarts from zero or continues from
 * the current scale. A finished hide detaches the dialog from its parent.
 */
package ui.dialog;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import dialogs.DialogFrame;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import widgets.TextLabel;

public class BaseDialog extends Group {
	
	public static class Theme {
		public Texture  background;
		public TextureRegion panel;
		public BitmapFont titleFont;
		public BitmapFont messageFont;
		public TextureRegion buttonNormal;
		public TextureRegion buttonPressed;
		public TextureRegion icon;
	}
	
	/**
	 * False from the moment show() runs until a hide animation finishes; resetState also sets it
	 * back to true.
	 */
	protected boolean accepting = true;
	protected Theme theme;
	protected Image backdrop;
	protected Group panel;
	protected Image panelFrame;
	/**
	 * With showing, tracks the animation phase: both true while opening, shown false and showing
	 * true once open, shown true and showing false while closing, both false when closed or reset.
	 */
	protected boolean shown = false;
	private Image icon;
	protected boolean enabled = true;
	protected boolean showing = false;
	
	protected TextLabel titleLabel;
	protected TextLabel messageLabel;
	private Rectangle contentRect = new Rectangle();
	private float titleSize;
	
	
	public BaseDialog(Vector2 size, Theme theme) {
		setBounds(0, 0, size.x, size.y);
		
		this.theme = theme;
		
		// The backdrop starts fully transparent; show() fades it to half alpha and hide() fades
		// it back to zero.
		backdrop = new Image(theme.background);
		backdrop.setBounds(0, 0, getWidth(), getHeight());
		backdrop.setColor(0, 0, 0, 0);
		addActor(backdrop);
		
		// The panel takes 60% of the dialog height and a width that keeps the panel texture's
		// aspect ratio, then is centred; applyLayout later replaces these bounds.
		float height = size.y * 0.6f;
		float width = theme.panel.getRegionWidth() * (height/theme.panel.getRegionHeight());
		float x = (getWidth() - width)/2;
		float y = (getHeight() - height)/2;
		
		panel = new Group();
		panel.setBounds(x, y, width, height);
		// Alignment 1 puts the origin at the centre, so the scale animations grow and shrink the
		// panel about its middle.
		panel.setOrigin(1);
		addActor(panel);
		
		panelFrame = new Image(theme.panel);
		panelFrame.setBounds(0, 0, panel.getWidth(), panel.getHeight());
		panel.addActor(panelFrame);
		
		
		float panelWidth = panel.getWidth();

		float titleTop = panel.getHeight() * 0.94f;
		titleSize = panel.getHeight() * 0.13f;
		titleLabel = new TextLabel(theme.titleFont);
		titleLabel.setText("Title");
		titleLabel.setColor(Color.WHITE);
		titleLabel.setFontSize(titleSize);
		titleLabel.setAlignment(1);
		titleLabel.setMaxWidth(panelWidth);
		titleLabel.setPosition(0, titleTop-titleLabel.getHeight());

		panel.addActor(titleLabel);
		
		float mlabelWidth = panel.getWidth() * 0.9f;
		float mlabelSize = panel.getHeight() * 0.055f;
		
		float mlabelX = (panel.getWidth() - mlabelWidth) / 2;
		
		messageLabel = new TextLabel(theme.messageFont);
		messageLabel.setText("Message");
		messageLabel.setColor(Color.WHITE);
		messageLabel.setFontSize(mlabelSize);
		messageLabel.setAlignment(1);
		messageLabel.setMaxWidth(mlabelWidth);
		messageLabel.setWrapping(true);
		messageLabel.setPosition(mlabelX, (panel.getHeight()-messageLabel.getHeight())/2);
		panel.addActor(messageLabel);
	}
	
	private void layoutMessage() {
		// Uses contentRect, which only applyLayout fills and which is all zero before that.
		// Example: rect y 100 and height 200 with a label 50 high gives 100 + 50 + 150 / 2.7,
		// about 205.6.
		messageLabel.setY(contentRect.y + messageLabel.getHeight() + (contentRect.height-messageLabel.getHeight()) / 2.7f);
	}
	
	public void onIconClicked() {
		hide();
	}
	
	public void hide() {
		// Ignored while a close is already running; in any other phase, mid-open included, it
		// starts closing from the current scale.
		if (shown && !showing)
			return;
		
		shown = true;
		showing = false;
		
		panel.clearActions();
		// clearActions cancels a pending open, so its end step cannot set shown back after the
		// close has begun.
		panel.addAction(Actions.sequence(
				Actions.scaleTo(0, 0, 0.22f), 
				Actions.run(new Runnable() { @Override public void run() { shown = false; remove(); accepting = true; }})
				));
				
		backdrop.clearActions();
		backdrop.addAction(Actions.color(new Color(0,0,0,0), 0.22f));
	}

	/**
	 * Returns the dialog to its hidden start state (no running animation, panel at scale 0, clear
	 * backdrop), so the next show() plays the whole grow animation.
	 */
	public void resetState() {
		panel.clearActions();
		backdrop.clearActions();
		panel.setScale(0);
		backdrop.setColor(0, 0, 0, 0);
		shown = false;
		showing = false;
		accepting = true;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isAccepting() {
		return accepting;
	}
	
	public void setIconVisible(boolean visible) {
		if (icon!= null) icon.setVisible(visible);
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void applyLayout(DialogFrame frame) {
		Rectangle r = frame.dialogBounds;
		
		float x = (getWidth() - r.width)/2;
		float y = (getHeight() - r.height)/2;
		panel.setBounds(x, y, r.width, r.height);
		
		panelFrame.setBounds(0, 0, panel.getWidth(), panel.getHeight());
		
		r = frame.titleBounds;
		titleLabel.setColor(frame.titleColor);
		// Kept as the size setTitle starts from.
		titleSize = frame.titleSize;
		titleLabel.setFontSize(frame.titleSize);
		titleLabel.setMaxWidth(r.width);
		titleLabel.setPosition(r.x, r.y - titleLabel.getHeight());
		
		r = frame.bodyBounds;
		contentRect.set(r);
		messageLabel.setColor(frame.textColor);
		messageLabel.setFontSize(frame.textSize);
		messageLabel.setMaxWidth(r.width);
		messageLabel.setX(r.x);
		layoutMessage();
		
		if (theme.icon != null) {
			// The previous icon is removed first, so repeated layouts do not stack icons.
			if (icon != null) icon.remove();

			icon = new Image(theme.icon);
			// Height is 11.5% of the whole dialog, not the panel. Because x and y are set back by
			// only 70% of the icon's size, 30% of it hangs past the frame's top-right corner.
			float iconHeight = getHeight() * 0.115f;
			float iconWidth = theme.icon.getRegionWidth() * (iconHeight / theme.icon.getRegionHeight());
			float iconX = panelFrame.getX() + panelFrame.getWidth() - iconWidth*(0.7f);
			float iconY = panelFrame.getY() + panelFrame.getHeight() - iconHeight*(0.7f);
			icon.setBounds(iconX, iconY, iconWidth, iconHeight);
			icon.setVisible(false);
			icon.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent ta, float x, float y) {
					onIconClicked();
				}
			});
			icon.addListener(new InputListener() {
				@Override public void enter(InputEvent ta, float x, float y, int pointer, Actor button) { icon.setColor(Color.LIGHT_GRAY); }
				@Override public void exit(InputEvent ta, float x, float y, int pointer, Actor button) { icon.setColor(Color.WHITE); }
			});
			panel.addActor(icon);
		}
		
		Actor tmp = new Group();
		tmp.setBounds(r.x, r.y, r.width, r.height);
		panel.addActor(tmp);
		
		// setOrigin(1) works from the current size, so it runs again after the resize; otherwise
		// the scale animations would pivot on the old centre.
		panel.setOrigin(1);
	}
	
	public void setMessage(String msj) {
		messageLabel.setText(msj);
		layoutMessage();
	}
	
	public void setTitle(String title) {
		// Each call starts from the layout's title size, so a short title after a long one is not
		// left at the shrunk size.
		titleLabel.setFontSize(titleSize);
		titleLabel.setText(title);

		// Shrink the font when the title is wider than the panel allows
		float maxWidth = panelFrame.getWidth()*0.85f;
		if (titleLabel.getWidth() > maxWidth) {
			// Example: maxWidth 340 and a label 400 wide at size 50 give 50 * 340 / 400 = 42.5.
			float size = titleLabel.getFontSize() * maxWidth / titleLabel.getWidth();
			titleLabel.setFontSize(size);
		}
	}
	
	/**
	 * Grows the panel to full scale and darkens the backdrop. When the dialog is not shown, the
	 * scale is reset to 0 first; during an open animation it grows from the current scale. When
	 * done, shown is false but showing stays true, so a later call replays the animation from
	 * zero.
	 */
	public void show() {
		if (shown && showing)
			return;
		
		accepting = false;
		if (!shown) panel.setScale(0);
		
		shown = true;
		showing = true;
		
		panel.clearActions();
		panel.addAction(Actions.sequence(
				Actions.scaleTo(1, 1, 0.22f), 
				Actions.run(new Runnable() { @Override public void run() { shown = false; }})
				));
				
		backdrop.clearActions();
		backdrop.addAction(Actions.color(new Color(0,0,0,0.5f), 0.22f));
	}
}
