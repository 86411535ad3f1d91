package game.manager;

import i1.Gdx;

import j1.AssetManager;

import k1.BitmapFontLoader;
import k1.TextureAtlasLoader;
import k1.TextureLoader;

import resource.types.b_2;

import q1.Pixmap;
import q1.Texture;

import r1.BitmapFont;
import r1.TextureAtlas;
import r1.TextureRegion;

/**
 * Singleton wrapper around one AssetManager. Every name is prefixed before lookup, and the getters
 * load synchronously on a miss.
 */
public class GameAssets {
    private static GameAssets instance;

    /**
     * These parameter objects are shared by every queue and get call, so changing a field affects
     * all later loads that use them.
     */
    public BitmapFontLoader.BitmapFontParameter mipmapParams;
    public TextureLoader.TextureParameter linearTextureParams;
    public TextureLoader.TextureParameter nearestTextureParams;
    public TextureAtlasLoader.TextureAtlasParameter atlasParams;


    private String texturePrefix = "";
    private String soundPrefix = "";
    private String atlasPrefix = "";
    private String fontPrefix = "";

    private String resolutionName = "";
    private AssetManager assetManager;

    public GameAssets() {
        assetManager = new AssetManager();

        linearTextureParams = new TextureLoader.TextureParameter();
        linearTextureParams.f = Texture.TextureFilter.Linear;
        linearTextureParams.g = Texture.TextureFilter.Linear;

        nearestTextureParams = new TextureLoader.TextureParameter();
        nearestTextureParams.f = Texture.TextureFilter.Nearest;
        nearestTextureParams.g = Texture.TextureFilter.Nearest;

        mipmapParams = new BitmapFontLoader.BitmapFontParameter();
        mipmapParams.d = Texture.TextureFilter.MipMapLinearNearest;
        mipmapParams.e = Texture.TextureFilter.Linear;
        mipmapParams.c = true;

        atlasParams = new TextureAtlasLoader.TextureAtlasParameter();
    }

    // SINGLETON
    public static GameAssets getInstance() {
        // Lazily created without synchronisation, so the first call must not race with another
        // thread.
        if (instance == null)
            instance = new GameAssets();

        return instance;
    }

    /**
     * With false, an existing instance is returned unchanged. With true, dispose() clears the
     * field so a fresh instance is built.
     */
    public static GameAssets resetInstance(boolean dispose) {
        if (dispose && instance != null)
            instance.dispose();
        return getInstance();
    }

    public void queueFont(String name) {
        try {
            // Failures are only logged, and the caller gets no signal that nothing was queued.
            assetManager.b0(fontPrefix+name, BitmapFont.class, mipmapParams);
        } catch (Exception e) {
            Gdx.a.b("Assets", "Error in addToLoadListFont(" + name + "): " + e.getMessage());
        }
    }

    public void queuePixmap(String name) {
        try {
            // Pixmaps use texturePrefix and carry no loader parameters.
            assetManager.a0(texturePrefix+name, Pixmap.class);
        } catch (Exception e) {
            Gdx.a.b("Assets", "Error in addToLoadListPixmap(" + name + "): " + e.getMessage());
        }
    }

    public void queueTexture(String name) {
        queueTextureWithParams(name, linearTextureParams);
    }

    public void queueTextureWithParams(String name, TextureLoader.TextureParameter f) {
        try {
            assetManager.b0(texturePrefix+name, Texture.class, f);
        } catch (Exception e) {
            Gdx.a.b("Assets", "Error in addToLoadListTexture(" + name + "): " + e.getMessage());
        }
    }

    public void queueTextureAtlas(String name) {
        try {
            assetManager.b0(texturePrefix+name, TextureAtlas.class, atlasParams);
        } catch (Exception e) {
            Gdx.a.b("Assets", "Error in addToLoadListTextureAtlas(" + name + "): " + e.getMessage());
        }
    }

    //region Dispose
    public void dispose() {
        try {
            // The finally block nulls both fields even when unloading throws. Afterwards
            // getProgress and isLoaded on this object throw NullPointerException, and the getters
            // reach only their fallbacks.
            assetManager.k();
        } catch (Exception e) {
            Gdx.a.b("Assets", "Error in dispose(): " + e.getMessage());
        } finally {
            assetManager = null;
            instance = null;
        }
    }
    //endregion

    //region Getters
    public BitmapFont getFont(String name) {
        try {
            // The name is reassigned so that later calls and the log message use the prefixed
            // name.
            name = fontPrefix + name;
            if (assetManager.Z(name)) {
                return assetManager.t(name, BitmapFont.class);
            }

            assetManager.b0(name, BitmapFont.class, mipmapParams);
            // Loading counts as successful only if Z reports the name after this call.
            assetManager.p(name);

            if (assetManager.Z(name)) {
                return assetManager.t(name, BitmapFont.class);
            }
        } catch (Exception e) {
            Gdx.a.b("Assets", "Error in getFont(" + name + "): " + e.getMessage());
        }

        // Never returns null. On any failure a new default BitmapFont is returned.
        return new BitmapFont();
    }

    // Picks the size class whose reference height is closest to the screen height.
    public String getResolution() {
        // The result is computed once and cached. An empty string means it has not been computed
        // yet.
        if (!resolutionName.equals(""))
            return resolutionName;

        // This local shadows the field, and the field is written only once the choice is made.
        String resolutionName = "";
        float windowHeight = Gdx.b.getHeight();
        float defaultWidth = 320;
        float defaultHeight = 480;
        float hdWidth = 800;

        float diffDefaultWidth = Math.abs(defaultWidth - windowHeight);
        float diffDefaultHeight = Math.abs(defaultHeight - windowHeight);
        float diffHdWidth = Math.abs(hdWidth - windowHeight);

        // Reference values are 320, 480 and 800, and ties go to the larger class. Height 600 gives
        // diffs 280/120/200, so "med". Height 640 ties 160/160 between 480 and 800, so "high".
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

    public TextureRegion getImageWithParams(String fileName, TextureLoader.TextureParameter f) {
        TextureRegion tr;
        try {
            fileName = texturePrefix + fileName;

            // The wrapper is a new TextureRegion on every call, while the Texture inside is the
            // one the asset manager holds.
            if (assetManager.Z(fileName)) {
                tr = new TextureRegion(assetManager.t(fileName, Texture.class));
                return tr;
            }

            assetManager.b0(fileName, Texture.class, f);
            assetManager.p(fileName);

            if (assetManager.Z(fileName)) {
                tr = new TextureRegion(assetManager.t(fileName, Texture.class));
                return tr;
            }

        } catch (Exception e) {
            Gdx.a.b("Assets", "Error in getImage(" + fileName + "): " + e.getMessage());
        }

        // The fallback is a new 64x64 RGB888 texture built on every failure and never registered
        // with the asset manager.
        tr = new TextureRegion(new Texture(64, 64, Pixmap.Format.RGB888));
        return tr;
    }

    /**
     * Unlike queuePixmap, no prefix is added here, so the full name must be passed.
     */
    public Pixmap getPixmap(String fileName) {
        try {
            if (assetManager.Z(fileName)) {
                return assetManager.t(fileName, Pixmap.class);
            }

            assetManager.a0(fileName, Pixmap.class);
            assetManager.p(fileName);

            if (assetManager.Z(fileName)) {
                return assetManager.t(fileName, Pixmap.class);
            }

        } catch (Exception e) {
            Gdx.a.b("Assets", "Error in getPixmap(" + fileName + "): " + e.getMessage());
        }

        // Returns null on failure, and callers must check.
        return null;
    }

    public float getProgress() {
        return assetManager.T();
    }

    public b_2 getSound(String fileName) {
        try {
            fileName = soundPrefix + fileName;
            if (assetManager.Z(fileName)) {
                return assetManager.t(fileName, b_2.class);
            }

            assetManager.a0(fileName, b_2.class);
            assetManager.p(fileName);

            if (assetManager.Z(fileName)) {
                return assetManager.t(fileName, b_2.class);
            }
        } catch (Exception e) {
            Gdx.a.b("Assets", "Error in getSound(" + fileName + "): " + e.getMessage());
        }
        // Returns null on failure, and callers must check.
        return null;
    }

    public TextureAtlas getTextureAtlas(String fileName) {
        try {
            fileName = texturePrefix + fileName;
            if (assetManager.Z(fileName)) {
                return assetManager.t(fileName, TextureAtlas.class);
            }

            // Atlases are looked up under texturePrefix.
            assetManager.b0(fileName, TextureAtlas.class, atlasParams);
            assetManager.p(fileName);

            if (assetManager.Z(fileName)) {
                return assetManager.t(fileName, TextureAtlas.class);
            }

        } catch (Exception e) {
            Gdx.a.b("Assets", "Error in getTextureAtlas(" + fileName + "): " + e.getMessage());
        }

        return null;
    }
    //endregion

    //region Setters

    public void setFontPrefix(String prefix) {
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
     * Replaces the shared object and affects only font loads queued after this call.
     */
    public void setMipmapParams(BitmapFontLoader.BitmapFontParameter mipmapParams) {
        this.mipmapParams = mipmapParams;
    }
    //endregion

    public boolean isLoaded() {
        return assetManager.i0();
    }
}
