/*
 * Wraps one libGDX AssetManager behind a lazily created shared instance and uses it to load fonts,
 * textures, pixmaps, atlases and sounds. One path queues assets with the queue methods, then polls
 * isLoaded and getProgress until loading finishes. The other path calls a getter, which returns
 * the asset if already loaded and otherwise loads just that asset and blocks until it is ready.
 * Prefix fields are prepended to names in the methods that use them, so they must be set before
 * queuing or fetching. Failures are logged rather than thrown, and getters then return a fallback
 * font or texture, or null.
 */
package game.manager;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class GameAssets {
    /**
     * Created by getInstance on first use and cleared by dispose.
     */
    private static GameAssets instance;

    /**
     * These four parameter objects are public and shared by every load that passes them, so
     * changing one of their fields affects all later loads that use it.
     */
    public BitmapFontLoader.BitmapFontParameter mipmapParams;
    public TextureLoader.TextureParameter linearTextureParams;
    public TextureLoader.TextureParameter nearestTextureParams;
    public TextureAtlasLoader.TextureAtlasParameter atlasParams;


    /**
     * With the default empty prefixes, names are used exactly as given.
     */
    private String texturePrefix = "";
    private String soundPrefix = "";
    private String atlasPrefix = "";
    private String fontPrefix = "";

    /**
     * Cache for getResolution; it stays empty until the first call computes it.
     */
    private String resolutionName = "";
    private AssetManager assetManager;

    public GameAssets() {
        assetManager = new AssetManager();

        // Linear filtering is the default for queueTexture and getImage; the nearest variant
        // applies only when it is passed explicitly to a WithParams method.
        linearTextureParams = new TextureLoader.TextureParameter();
        linearTextureParams.minFilter = Texture.TextureFilter.Linear;
        linearTextureParams.magFilter = Texture.TextureFilter.Linear;

        nearestTextureParams = new TextureLoader.TextureParameter();
        nearestTextureParams.minFilter = Texture.TextureFilter.Nearest;
        nearestTextureParams.magFilter = Texture.TextureFilter.Nearest;

        // Font textures get generated mipmaps, minified with MipMapLinearNearest and magnified
        // linearly.
        mipmapParams = new BitmapFontLoader.BitmapFontParameter();
        mipmapParams.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        mipmapParams.magFilter = Texture.TextureFilter.Linear;
        mipmapParams.genMipMaps = true;

        atlasParams = new TextureAtlasLoader.TextureAtlasParameter();
    }

    // SINGLETON
    public static GameAssets getInstance() {
        if (instance == null)
            instance = new GameAssets();

        return instance;
    }

    /**
     * With dispose false, or with no instance yet, this returns the current instance or a new one.
     * Only dispose true forces a fresh instance, because dispose clears instance.
     */
    public static GameAssets resetInstance(boolean dispose) {
        if (dispose && instance != null)
            instance.dispose();
        return getInstance();
    }

    /**
     * Only queues the font; the actual loading happens during later isLoaded calls. Exceptions
     * from load are logged and swallowed, so callers cannot tell that queuing failed.
     */
    public void queueFont(String name) {
        try {
            assetManager.load(fontPrefix+name, BitmapFont.class, mipmapParams);
        } catch (Exception e) {
            Gdx.app.log("Assets", "Error in addToLoadListFont(" + name + "): " + e.getMessage());
        }
    }

    public void queuePixmap(String name) {
        try {
            assetManager.load(texturePrefix+name, Pixmap.class);
        } catch (Exception e) {
            Gdx.app.log("Assets", "Error in addToLoadListPixmap(" + name + "): " + e.getMessage());
        }
    }

    public void queueTexture(String name) {
        // Queues with linearTextureParams as that object stands at call time.
        queueTextureWithParams(name, linearTextureParams);
    }

    public void queueTextureWithParams(String name, TextureLoader.TextureParameter f) {
        try {
            assetManager.load(texturePrefix+name, Texture.class, f);
        } catch (Exception e) {
            Gdx.app.log("Assets", "Error in addToLoadListTexture(" + name + "): " + e.getMessage());
        }
    }

    public void queueTextureAtlas(String name) {
        try {
            assetManager.load(texturePrefix+name, TextureAtlas.class, atlasParams);
        } catch (Exception e) {
            Gdx.app.log("Assets", "Error in addToLoadListTextureAtlas(" + name + "): " + e.getMessage());
        }
    }

    //region Dispose
    public void dispose() {
        // AssetManager.dispose releases what it loaded. The finally block nulls both the manager
        // and the shared instance even if that call throws, so the next getInstance builds a new
        // instance with a new AssetManager.
        try {
            assetManager.dispose();
        } catch (Exception e) {
            Gdx.app.log("Assets", "Error in dispose(): " + e.getMessage());
        } finally {
            assetManager = null;
            instance = null;
        }
    }
    //endregion

    //region Getters
    public BitmapFont getFont(String name) {
        // Returns the font if it is already loaded; otherwise loads that one font immediately,
        // blocking in finishLoadingAsset. On any failure the caller gets a new default BitmapFont,
        // which is not tracked by assetManager.
        try {
            name = fontPrefix + name;
            if (assetManager.isLoaded(name)) {
                return assetManager.get(name, BitmapFont.class);
            }

            assetManager.load(name, BitmapFont.class, mipmapParams);
            // Loading counts as successful only if isLoaded reports the name after this call.
            assetManager.finishLoadingAsset(name);

            if (assetManager.isLoaded(name)) {
                return assetManager.get(name, BitmapFont.class);
            }
        } catch (Exception e) {
            Gdx.app.log("Assets", "Error in getFont(" + name + "): " + e.getMessage());
        }

        return new BitmapFont();
    }

    // Picks the size class whose reference height is closest to the screen height.
    public String getResolution() {
        // Computed once, then cached in the field.
        if (!resolutionName.equals(""))
            return resolutionName;

        String resolutionName = "";
        // Compares the window height with 320, 480 and 800, preferring high and then med on ties.
        // For a height of 600 the differences are 280, 120 and 200, so med wins. For 1080 they are
        // 760, 600 and 280, which gives high.
        float windowHeight = Gdx.graphics.getHeight();
        float defaultWidth = 320;
        float defaultHeight = 480;
        float hdWidth = 800;

        float diffDefaultWidth = Math.abs(defaultWidth - windowHeight);
        float diffDefaultHeight = Math.abs(defaultHeight - windowHeight);
        float diffHdWidth = Math.abs(hdWidth - windowHeight);

        if (diffHdWidth <= diffDefaultHeight && diffHdWidth <= diffDefaultWidth) {
            resolutionName = "high";
        } else if (diffDefaultHeight <= diffDefaultWidth) {
            resolutionName = "med";
        } else {
            resolutionName = "low";
        }

        this.resolutionName = resolutionName;

        return resolutionName;
    }

    public TextureRegion getImage(String fileName) {
        return getImageWithParams(fileName, linearTextureParams);
    }

    /**
     * Each call wraps the whole texture in a new TextureRegion. On failure, a blank 64 by 64
     * RGB888 texture is created instead; it is not loaded through assetManager, so assetManager's
     * dispose does not free it.
     */
    public TextureRegion getImageWithParams(String fileName, TextureLoader.TextureParameter f) {
        TextureRegion tr;
        try {
            fileName = texturePrefix + fileName;

            if (assetManager.isLoaded(fileName)) {
                tr = new TextureRegion(assetManager.get(fileName, Texture.class));
                return tr;
            }

            // The parameters f take effect only here; a texture that is already loaded returns
            // earlier with whatever parameters it was first loaded with.
            assetManager.load(fileName, Texture.class, f);
            assetManager.finishLoadingAsset(fileName);

            if (assetManager.isLoaded(fileName)) {
                tr = new TextureRegion(assetManager.get(fileName, Texture.class));
                return tr;
            }

        } catch (Exception e) {
            Gdx.app.log("Assets", "Error in getImage(" + fileName + "): " + e.getMessage());
        }

        tr = new TextureRegion(new Texture(64, 64, Pixmap.Format.RGB888));
        return tr;
    }

    /**
     * Unlike the other getters, fileName gets no prefix, and a failed load returns null, so
     * callers must check the result.
     */
    public Pixmap getPixmap(String fileName) {
        try {
            if (assetManager.isLoaded(fileName)) {
                return assetManager.get(fileName, Pixmap.class);
            }

            assetManager.load(fileName, Pixmap.class);
            assetManager.finishLoadingAsset(fileName);

            if (assetManager.isLoaded(fileName)) {
                return assetManager.get(fileName, Pixmap.class);
            }

        } catch (Exception e) {
            Gdx.app.log("Assets", "Error in getPixmap(" + fileName + "): " + e.getMessage());
        }

        return null;
    }

    public float getProgress() {
        // The fraction, from 0 to 1, of queued assets that AssetManager has finished loading.
        return assetManager.getProgress();
    }

    /**
     * Sound names use soundPrefix, and a failed load returns null rather than a fallback.
     */
    public Sound getSound(String fileName) {
        try {
            fileName = soundPrefix + fileName;
            if (assetManager.isLoaded(fileName)) {
                return assetManager.get(fileName, Sound.class);
            }

            assetManager.load(fileName, Sound.class);
            assetManager.finishLoadingAsset(fileName);

            if (assetManager.isLoaded(fileName)) {
                return assetManager.get(fileName, Sound.class);
            }
        } catch (Exception e) {
            Gdx.app.log("Assets", "Error in getSound(" + fileName + "): " + e.getMessage());
        }
        return null;
    }

    /**
     * Atlases are named with texturePrefix and loaded with atlasParams; the result is null on
     * failure.
     */
    public TextureAtlas getTextureAtlas(String fileName) {
        try {
            fileName = texturePrefix + fileName;
            if (assetManager.isLoaded(fileName)) {
                return assetManager.get(fileName, TextureAtlas.class);
            }

            assetManager.load(fileName, TextureAtlas.class, atlasParams);
            assetManager.finishLoadingAsset(fileName);

            if (assetManager.isLoaded(fileName)) {
                return assetManager.get(fileName, TextureAtlas.class);
            }

        } catch (Exception e) {
            Gdx.app.log("Assets", "Error in getTextureAtlas(" + fileName + "): " + e.getMessage());
        }

        return null;
    }

    /**
     * These aliases forward unchanged to getTextureAtlas, getImage and getSound.
     */
    public TextureAtlas getTextureAtlas2(String fileName) { return getTextureAtlas(fileName); }
    public TextureAtlas getAtlas(String fileName) { return getTextureAtlas(fileName); }
    public TextureRegion getImage2(String fileName) { return getImage(fileName); }
    public TextureRegion getTexture(String fileName) { return getImage(fileName); }
    public TextureRegion getRegion(String fileName) { return getImage(fileName); }
    public Sound getSound2(String fileName) { return getSound(fileName); }
    //endregion

    //region Setters

    public void setFontPrefix(String prefix) {
        // Affects only names built after this call; assets already loaded keep the names they were
        // loaded under.
        fontPrefix = prefix;
    }

    public void setTexturePrefix(String prefix) {
        texturePrefix = prefix;
    }

    public void setAtlasPrefix(String prefix) {
        atlasPrefix = prefix;
    }

    public void setSoundPrefix(String prefix) {
        soundPrefix = prefix;
    }

    /**
     * Replaces the shared object and affects only texture loads queued after this call.
     */
    public void setLinearTextureParams(TextureLoader.TextureParameter linearTextureParams) {
        this.linearTextureParams = linearTextureParams;
    }
    //endregion

    public boolean isLoaded() {
        // Each call lets AssetManager advance queued loading by one step and returns true once
        // every queued asset is loaded. It therefore has to be polled, for example once per frame,
        // rather than called once.
        return assetManager.update();
    }
}
