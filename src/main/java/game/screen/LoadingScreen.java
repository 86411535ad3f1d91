/*
 * Shows a background, a logo, a progress bar and a percentage label while game assets load, then
 * sets up the app's managers and switches to the main menu. On the first show, loadTextures resets
 * the asset singleton and sets its path prefixes. createLoadingWidgets then lays out the widgets
 * from the screen size and queues the remaining atlases, textures and fonts through loadAtlases.
 * Each update checks GameAssets: while loading it rewrites the label with the percentage, and once
 * loaded it runs initManagers and changes screen.
 */
package game.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import app.widget.SpriteButton;
import text.Label;
import ui.scroll.RenderSettings;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import app.game.MainGame;
import app.game3.AvatarFactory;
import app.game3.AvatarManager;
import app.game3.BanManager;
import app.game3.ConnectionManager;
import app.game3.LoginManager;
import app.game3.NotificationBanner;
import app.game3.TrophyTracker;
import cards.CardRainScene;

public class LoadingScreen extends BaseScreen {

	private TextureRegion backgroundTexture;
	private TextureRegion logoTexture;
	
	private SpriteButton backgroundImage;
	private SpriteButton logoImage;
	private Label loadingLabel;
	private Rectangle progressBar;
	
	private String loadingText;
	private BitmapFont font;
	private boolean initialized = false;
	
	public LoadingScreen(Game game, Batch batcher, ShapeRenderer shapeRenderer) {
		super(game, batcher, shapeRenderer);
	}


	
	@Override
	protected void onHide() {}
	@Override
	protected void onShow() {
		// Widgets and the asset queue are built once, and later shows reuse them.
		if(!initialized){
			// Must come before createLoadingWidgets, which draws with the textures and font set
			// here and queues names under the prefixes configured here.
			loadTextures();
			createLoadingWidgets();
			initialized = true;	
		}
	}
	
	@Override
	public void renderOverlay(Batch batcher, ShapeRenderer shapeRenderer, float alpha) {
		backgroundImage.render(batcher, shapeRenderer, alpha);
		logoImage.render(batcher, shapeRenderer, alpha);
		loadingLabel.render(batcher, shapeRenderer, alpha);
		
		// The bar uses the shape renderer, so the batch is ended first and restarted afterwards
		// for whatever the caller draws next.
		batcher.end();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(Color.WHITE);
		// The filled width scales with load progress, so at 0.4 on a 1280-wide bar the filled part
		// is 512 px.
		shapeRenderer.rect(progressBar.x, progressBar.y, progressBar.width * GameAssets.getInstance().getProgress(), progressBar.height);
		shapeRenderer.end();
		batcher.begin();
	}
	
	@Override
	protected void onUpdate(float delta) {
		if(GameAssets.getInstance().isLoaded()){
			initManagers();
			getGame().setScreen(ScreenId.MAIN_MENU);
		}else{
			// loadingText holds an integer placeholder. Progress 0.457 shows 45, because the cast
			// truncates.
			loadingLabel.setText(String.format(loadingText, (int)(GameAssets.getInstance().getProgress() * 100)));
		}
	}
	
	private void loadAtlases(){
		long startTime = System.currentTimeMillis();
		GameAssets assets = GameAssets.getInstance();
		
		assets.queueTextureAtlas("gui.atlas");
		assets.queueTextureAtlas("buttons.atlas");
		assets.queueTextureAtlas("avatars.atlas");
		assets.queueTextureAtlas("trophies.atlas");
		assets.queueTextureAtlas("bastos.atlas");
		assets.queueTextureAtlas("oros.atlas");
		assets.queueTextureAtlas("copas.atlas");
		assets.queueTextureAtlas("espadas.atlas");
		assets.queueTextureAtlas("otros.atlas");
		assets.queueTextureAtlas("tournament.atlas");

		assets.queueTexture("dialog_body.png");
		assets.queueTexture("dialog_change_suit.png");
		assets.queueTexture("gamechat_body.png");
		assets.queueTexture("list_room_body.png");
		assets.queueTexture("notification_body.png");
		
		assets.queuePixmap("mask_fb.png");
		
		assets.queueFont("Oswald_FT_16.fnt");
		assets.queueFont("Oswald_FT_32.fnt");
		assets.queueFont("Oswald_FT_48.fnt");
		assets.queueFont("Oswald_FT_64.fnt");
		assets.queueFont("Oswald_FT_bold_16.fnt");
		assets.queueFont("Oswald_FT_bold_32.fnt");
		assets.queueFont("Oswald_FT_bold_48.fnt");
		assets.queueFont("Oswald_FT_bold_64.fnt");
		assets.queueFont("text_special_numbers.fnt");
		
		MainGame.log("Screen Loading", "Add to list resouces: " + (System.currentTimeMillis() - startTime) + "ms.");
	}
	
	/**
	 * Each shared singleton is renewed with the force flag. ConnectionManager.mainGame is assigned
	 * last, after its instance is renewed.
	 */
	private void initManagers(){
		RenderSettings.configure();
		CardRainScene.resetInstance();
		NotificationBanner.getInstance(true);
		TrophyTracker.getInstanceOrRenew(true);

		LoginManager.getInstance(game, true);
		AvatarManager.getInstanceOrRenew(true);
		ConnectionManager.getInstanceOrRenew(true);
		BanManager.getInstanceOrReset(true);
		
		ConnectionManager.mainGame = getGame();
	}
	
	private void loadTextures() {
		long startTime = System.currentTimeMillis();
		
		GameAssets assets = GameAssets.resetInstance(true);
		TextureLoader.TextureParameter textureParams = new TextureLoader.TextureParameter();
		// Both filters are set to linear, so scaled textures are smoothed rather than pixelated.
		textureParams.magFilter = textureParams.minFilter = Texture.TextureFilter.Linear;		
		assets.setLinearTextureParams(textureParams);
		// Texture paths include the resolution folder that GameAssets reports, so the same names
		// resolve per device.
		assets.setTexturePrefix("gfx/" + assets.getResolution() +"/");
		assets.setFontPrefix("fnt/");
		assets.setSoundPrefix("sounds/");
		assets.setAtlasPrefix("");
		
		backgroundTexture = assets.getImage("background.jpg");
		logoTexture = assets.getImage("logo.png");
		// Font size is 3% of the shorter side, so a 720 px side asks for size 21.
		font = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int)(getShorterSide() * 0.03f));

		MainGame.log("Screen Loading", "Loading resouces: " + (System.currentTimeMillis() - startTime) + "ms.");		
	}
	
	protected void createLoadingWidgets() {
		long startTime = System.currentTimeMillis();
		
		int bgWidth = getLongerSide();
		int bgHeight = getShorterSide();
		backgroundImage = new SpriteButton(backgroundTexture, 0, 0, bgWidth, bgHeight);

		int logoHeight = (int)(getShorterSide() * 0.35f);
		// The logo is 35% of the shorter side tall, and its width keeps the region's aspect ratio.
		// With a 720 px side the height is 252, and a 400x200 region becomes 504 wide and is
		// centred horizontally.
		int logoWidth = (int)(logoTexture.getRegionWidth() * (logoHeight/(float)logoTexture.getRegionHeight()));
		int logoX = (getLongerSide() - logoWidth) / 2;
		int logoY = (int)(getShorterSide() * 0.37f);
		logoImage = new SpriteButton(logoTexture, logoX, logoY, logoWidth, logoHeight);

		int progressW = getLongerSide();
		// At least 1 px tall, because 0.5% of a side under 200 px truncates to 0.
		int progressH = Math.max(1, (int)(getShorterSide()*0.005f));
		int progressX = 0;
		int progressY = (int)(getShorterSide()*0.06f);
		progressBar = new Rectangle(progressX, progressY, progressW, progressH);

		// The game's language is assigned before LanguageManager is reset and before the loading
		// text is looked up.
		LanguageManager.language = getGame().getLanguage();
		LanguageManager.resetInstance(true);
		loadingText = LanguageManager.getString("loading_text");
		
		int labelWidth = getLongerSide();
		// The label size has a floor of 10, while the font was built from 3% of the shorter side
		// without that floor.
		int fontSize = (int)Math.max(10, (getShorterSide()*0.03f));
		int labelX = 0;
		// The label sits above the bar. With a 720 px side the bar is at y 43 and 3 px high, and
		// the font size is 21, so 43+3+21+10.5 truncates to 77.
		int labelY = (int)(progressY + progressBar.getHeight() + fontSize + fontSize / 2.0f);
		loadingLabel = new Label(font, String.format(loadingText, 0), labelX, labelY, fontSize, labelWidth, 1, true);
		loadingLabel.setColor(Color.WHITE);
		
		// Fills the asset queue whose progress the bar and label report.
		loadAtlases();
		
		MainGame.log("Screen Loading", "Loading objects: " + (System.currentTimeMillis() - startTime) + "ms.");
	}
	
	

}
