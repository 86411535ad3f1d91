/*
 * Holds a picture that may arrive later. start either reads a local file at once or sends an HTTP
 * GET, and both paths end in finish, which builds the texture and sets picture or failed. HTTP
 * results and failures are sent to the render thread with postRunnable before finish runs, so
 * textures are made and the listener is called there. getRegion picks the picture first, then the
 * error region after a failure, and otherwise the loading region. dispose frees the texture and
 * stops any later fetch from making one.
 */
package cards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * An image that is either a fixed region (no path) or a picture fetched from a URL or a local
 * file. Until the picture is there the loading region is shown, and after a failure the error
 * region. The load listener is told when a fetch ends, whether it worked or not.
 */
public class SlotImage
{
    public interface LoadListener
    {
        void onLoaded(SlotImage image);
    }

    private final String path;
    private TextureRegion loadingRegion;
    private final TextureRegion errorRegion;
    private TextureRegion picture;
    private Texture texture;
    private LoadListener loadListener;
    /**
     * Stays true from start until finish, which blocks a second fetch while one is running.
     */
    private volatile boolean loading;
    private boolean failed;
    private boolean disposed;

    public SlotImage(String path, TextureRegion loadingRegion, TextureRegion errorRegion)
    {
        this(path, loadingRegion, errorRegion, true);
    }

    /**
     * @param startNow whether the fetch starts here; otherwise load() or start() starts it.
     */
    public SlotImage(String path, TextureRegion loadingRegion, TextureRegion errorRegion, boolean startNow)
    {
        this.path = path;
        this.loadingRegion = loadingRegion;
        this.errorRegion = errorRegion;
        if (startNow)
            start();
    }

    public void setLoadListener(LoadListener listener)
    {
        loadListener = listener;
    }

    /**
     * Starts the fetch at once, for pictures that are waited for.
     */
    public void load()
    {
        start();
    }

    /**
     * Starts the fetch unless it is running or the picture is already there.
     */
    public void start()
    {
        // A null path means a fixed region, so nothing is fetched.
        if (path == null || loading || picture != null || disposed)
            return;
        loading = true;
        failed = false;

        // A path without an http or https scheme is read as a local file without waiting on a
        // thread, so finish runs inside start.
        if (!path.startsWith("http://") && !path.startsWith("https://"))
        {
            FileHandle file = Gdx.files.local(path);
            if (file.exists())
                finish(file.readBytes());
            else
                finish(null);
            return;
        }

        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(path);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener()
        {
            @Override
            public void handleHttpResponse(Net.HttpResponse response)
            {
                int status = response.getStatus().getStatusCode();
                // Example: a 404 gives null bytes, so finish marks the image failed and getRegion
                // returns the error region.
                final byte[] bytes = (status >= 200 && status < 300) ? response.getResult() : null;
                Gdx.app.postRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish(bytes);
                    }
                });
            }

            @Override
            public void failed(Throwable t)
            {
                Gdx.app.postRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish(null);
                    }
                });
            }

            @Override
            public void cancelled()
            {
                // A cancelled request is handled like a network failure: it posts finish(null).
                failed(null);
            }
        });
    }

    // Runs on the render thread, where textures may be made.
    private void finish(byte[] bytes)
    {
        // Missing or empty bytes, or a disposed image, skip decoding; picture stays null and the
        // image counts as failed.
        if (bytes != null && bytes.length > 0 && !disposed)
        {
            try
            {
                // Bytes that can't be decoded as an image throw here, which leaves picture null.
                Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
                texture = new Texture(pixmap);
                // The pixmap is needed only to build the texture, so it is freed right away.
                pixmap.dispose();
                picture = new TextureRegion(texture);
            }
            catch (Exception e)
            {
                picture = null;
            }
        }
        failed = picture == null;
        loading = false;
        // The listener is called on success and on failure alike, and also when finish runs after
        // dispose.
        if (loadListener != null)
            loadListener.onLoaded(this);
    }

    /**
     * After a failed fetch, shows the loading region again so that start() tries once more.
     */
    public void refresh()
    {
        if (failed && !loading)
            failed = false;
    }

    public boolean isLoaded()
    {
        // With no path the image always counts as loaded, since its fixed loading region is all it
        // shows.
        return path == null || picture != null;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public boolean isEmpty()
    {
        // True when nothing can be drawn, for example when the loading region is null while a
        // fetch runs.
        return getRegion() == null;
    }

    public void setLoadingRegion(TextureRegion region)
    {
        loadingRegion = region;
    }

    public TextureRegion getRegion()
    {
        if (picture != null)
            return picture;
        if (failed && errorRegion != null)
            return errorRegion;
        return loadingRegion;
    }

    public void dispose()
    {
        // Marking disposed first stops a pending finish from making a new texture afterwards.
        disposed = true;
        picture = null;
        if (texture != null)
        {
            texture.dispose();
            texture = null;
        }
    }
}
