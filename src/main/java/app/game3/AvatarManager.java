/*
 * Turns avatar strings into SlotImage objects. "jdt_<sex>_<n>" maps to a region of the avatars
 * atlas, and "fb_<id>" with an optional size part maps to a remote picture that is cached by key.
 * At most 10 remote downloads run at once; extra requests wait in a FIFO queue, and each finished
 * download's listener starts the next queued one. The lock guards the two maps and the key list,
 * while loadingCount tracks started downloads that have not yet reported completion. Any failure
 * ends in the clean placeholder image.
 */
package app.game3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import cards.SlotImage;
import game.manager.GameAssets;
import app.game.MainGame;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class AvatarManager {
    /**
     * Guards loadedAvatars, queuedAvatars and queueKeys; every read or write of those three goes
     * through it.
     */
    private final Object lock = new Object();
    /**
     * The single image from loadTemporary, kept apart from the caches and disposed when replaced
     * or cleared.
     */
    private SlotImage tempAvatar = null;
    /**
     * Avatars whose download has been started, finished or not, keyed by "fb_" plus id plus
     * suffix; entries stay until clearCaches drops them.
     */
    private final HashMap<String, SlotImage> loadedAvatars = new HashMap<>();
    /**
     * Requests beyond the download limit. The map holds the images and queueKeys keeps their
     * arrival order, which HashMap does not, so the oldest request is started first.
     */
    private final HashMap<String, SlotImage> queuedAvatars = new HashMap<>();
    private final ArrayList<String> queueKeys = new ArrayList<>();

    /**
     * Downloads started but not yet reported by the load listener; raised on every start and
     * lowered in oneAvatarLoaded.
     */
    private final AtomicInteger loadingCount = new AtomicInteger(0);

    /**
     * Both regions are handed to every remote SlotImage, and cleanAvatar is also the fallback for
     * any string that cannot be resolved.
     */
    private TextureRegion loadingAvatar = GameAssets.getInstance().getTextureAtlas2("avatars.atlas").findRegion("avatar_loading");
    private TextureRegion cleanAvatar = GameAssets.getInstance().getTextureAtlas2("avatars.atlas").findRegion("avatar_clean");

    private void incrementLoading() {
        loadingCount.incrementAndGet();
    }


    private static AvatarManager instance;

    public static AvatarManager getInstance() {
        return getInstanceOrRenew(false);
    }

    /**
     * A renewed instance starts with empty caches and a zero count; the old instance's images are
     * not disposed here.
     */
    public static AvatarManager getInstanceOrRenew(boolean forceRenew) {
        if (forceRenew || instance == null) {
            instance = new AvatarManager();
        }
        return instance;
    }

    public enum AvatarSize {
        NORMAL,
        BIG("_big");

        public final String suffix;

        AvatarSize() {
            this("");
        }

        AvatarSize(String sufix) {
            this.suffix = sufix;
        }

        /**
         * Matches the suffix with an underscore added, so "big" gives BIG, while null, "" or any
         * unknown text gives NORMAL.
         */
        public static AvatarSize fromSuffix(String suffix) {
            if (suffix == null) return NORMAL;
            String toCompare = "_" + suffix;

            for (AvatarSize size : values()) {
                if (size.suffix.equals(toCompare)) {
                    return size;
                }
            }

            return NORMAL;
        }
    }

    /**
     * Started downloads are checked before queued ones; the result is null when the key is in
     * neither.
     */
    private SlotImage findCached(String key) {
        synchronized (lock) {
            if (loadedAvatars.containsKey(key)) {
                return loadedAvatars.get(key);
            } else if (queuedAvatars.containsKey(key)) {
                return queuedAvatars.get(key);
            }
            return null;
        }
    }

    /**
     * Requests the picture at 512 by 512 for BIG and 128 by 128 otherwise. It is cached as "fb_"
     * plus key plus suffix, which is the same string getAvatar looks up, e.g. "fb_123_big".
     */
    private SlotImage loadFacebookAvatar(String key, AvatarSize size) {
        final boolean isBig = size == AvatarSize.BIG;

        int width = isBig ? 512 : 128;
        int height = isBig ? 512 : 128;
        String Url = String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d&access_token=APP_ID|APP_SECRET", key, width, height);


        String fkey = key + size.suffix;

        SlotImage avatar = new SlotImage(Url, loadingAvatar, cleanAvatar, false);
        if (isBig) {
            avatar.load();
        }

        // The listener is attached before start, so every started download reports back and frees
        // its slot.
        avatar.setLoadListener(new SlotImage.LoadListener() {
            @Override
            public void onLoaded(SlotImage slotImage) {
                oneAvatarLoaded();
            }
        });

        String loadKey = "fb_" + fkey;


        // At most 10 downloads run at once; the rest wait in the queue
        synchronized (lock) {
            if (getLoadingCount() < 10) {
                incrementLoading();
                avatar.start();

                loadedAvatars.put(loadKey, avatar);
            } else {
                queuedAvatars.put(loadKey, avatar);
                queueKeys.add(loadKey);
            }
        }

        return avatar;
    }

    /**
     * Runs from each download's listener. It frees one slot, then takes the oldest queued request
     * (index 0 of queueKeys), counts it, starts it and moves it to loadedAvatars. Exceptions are
     * only logged, so the callback never throws.
     */
    private void oneAvatarLoaded() {
        try {
            synchronized (lock) {
                decrementLoading();

                if (queuedAvatars.size() > 0) {
                    String lastKey = queueKeys.get(0);
                    SlotImage avatar = queuedAvatars.get(lastKey);
                    queueKeys.remove(0);
                    queuedAvatars.remove(lastKey);
                    incrementLoading();

                    avatar.start();
                    loadedAvatars.put(lastKey, avatar);
                }
            }
        } catch (Exception e) {
            MainGame.log("oneAvatarLoaded", "Exception: " + e.getMessage());
        }
    }

    private void decrementLoading() {
        loadingCount.decrementAndGet();
    }

    public void clear() {
        clearCaches(false);
    }

    /**
     * The temporary avatar and every queued request are always disposed and forgotten. Started
     * downloads stay cached unless everything is true or more than 80 are held; for example, 81
     * entries are all disposed even on a plain clear().
     */
    public void clearCaches(boolean everything) {
        if (tempAvatar != null) {
            tempAvatar.dispose();
            tempAvatar = null;
        }
        synchronized (lock) {
            for (SlotImage toRemove : queuedAvatars.values()) {
                toRemove.dispose();
            }
            queuedAvatars.clear();
            queueKeys.clear();

            // Loaded avatars are only dropped when asked to or when the cache grows too large
            if (everything || loadedAvatars.size() > 80) {
                for (SlotImage toRemove : loadedAvatars.values()) {
                    toRemove.dispose();
                }
                loadedAvatars.clear();
            }
        }
    }


    /**
     * Loads one 512 by 512 picture outside the cache and outside the download limit. The previous
     * temporary image is disposed first, so callers must stop using it once this runs.
     */
    public SlotImage loadTemporary(String key) {
        if (tempAvatar != null) {
            tempAvatar.dispose();
            tempAvatar = null;
        }

        String Url = String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d&access_token=APP_ID|APP_SECRET", key, 512, 512);
        tempAvatar = new SlotImage(Url, loadingAvatar, cleanAvatar, false);
        tempAvatar.load();
        tempAvatar.start();

        return tempAvatar;
    }


    public int getLoadingCount() {
        return loadingCount.get();
    }

    /**
     * Resolves an avatar string. The local form needs an index of 1 to 4, so "jdt_woman_3" gives
     * region "avatar_woman" at index 3, while "jdt_man_5" is logged and, not being an "fb" string,
     * ends in the clean image. Local images are wrapped in a new SlotImage on each call.
     */
    public SlotImage getAvatar(String avatarString) {
        try {
            // Null is treated as empty, which matches neither form and so yields the clean image.
            if (avatarString == null) avatarString = "";
            String[] split = avatarString.split("_");
            TextureAtlas.AtlasRegion avatar = null;

            if (split.length >= 3 && split[0].equals("jdt")) {
                String sex = split[1];
                if ((sex.equals("man") || sex.equals("woman"))) {
                    try {
                        int num = Integer.parseInt(split[2]);
                        if (num <= 0 || num > 4) {
                            throw new Exception("Invalid avatar index.");
                        }
                        avatar = GameAssets.getInstance().getTextureAtlas2("avatars.atlas").findRegion("avatar_" + sex, num);
                    } catch (Exception e) {
                        MainGame.log("AvatarManager", "Invalid local avatar: " + avatarString);

                    }
                }
            }
            if (avatar == null) {
                if (split.length >= 2 && split[0].equals("fb")) {


                    String avatarKey = split[1];
                    String size = null;

                    if (split.length >= 3) {
                        size = split[2];
                    }

                    // The whole string is the cache key, so "fb_123" and "fb_123_big" are cached
                    // separately.
                    SlotImage loadedAvatar = findCached(avatarString);
                    if (loadedAvatar != null) {
                        loadedAvatar.refresh();

                        boolean queued;
                        synchronized (lock) {
                            queued = queuedAvatars.containsKey(avatarString);
                        }
                        // A queued avatar is started when it leaves the queue.
                        if (!loadedAvatar.isLoaded() && !loadedAvatar.isLoading() && !queued) {
                            incrementLoading();
                            loadedAvatar.start();
                        }

                        return loadedAvatar;
                    }

                    return loadFacebookAvatar(avatarKey, AvatarSize.fromSuffix(size));
                }

                // Reached when neither form matched; the outer catch turns this into the clean
                // image.
                throw new Exception("Unknown avatar error");
            }

            return new SlotImage(null, avatar, null, false);
        } catch (Exception e) {
            // Any failure, including a parse error, gives a fresh image of the clean region rather
            // than null.
            return new SlotImage(null, cleanAvatar, null, false);
        }
    }
}
