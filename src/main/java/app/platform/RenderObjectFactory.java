package app.platform;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class RenderObjectFactory implements com.badlogic.gdx.Net {
    final AndroidApplication owner;
    com.badlogic.gdx.net.NetJavaImpl cache;

    public RenderObjectFactory(AndroidApplication owner, AndroidApplicationConfiguration config) {
        this.owner = owner;
        // The thread count comes from the configuration once, at construction.
        this.cache = new com.badlogic.gdx.net.NetJavaImpl(config.maxNetThreads);
    }

    @Override
    public com.badlogic.gdx.net.Socket newClientSocket(com.badlogic.gdx.Net.Protocol owner, String atlas, int resId, com.badlogic.gdx.net.SocketHints p) {
        return new com.badlogic.gdx.net.NetJavaSocketImpl(owner,atlas,resId,p);
    }
}
