package app.platform;

public class RenderObjectFactory implements core.RenderObjectFactory {
    final AndroidApplication owner;
    render.RenderCache cache;

    public RenderObjectFactory(AndroidApplication owner, AndroidApplicationConfiguration config) {
        this.owner = owner;
        // The cache size comes from the configuration once, at construction.
        this.cache = new render.RenderCache(config.textureCacheSize);
    }

    @Override
    public render.RenderObject create(core.RenderObjectFactory.ObjectOwner owner, String atlas, int resId, render.RenderParams p) {
        return new render.RenderObjectImpl(owner,atlas,resId,p);
    }
}
