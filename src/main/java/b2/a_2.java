package b2;

import com.badlogic.gdx.graphics.g3d.particles.ParticleControllerComponent;

public abstract class a_2<D, T extends com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch<D>> extends ParticleControllerComponent {

    protected T l;

    protected a_2() {
    }

    public abstract boolean k(com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch<?> aListedItem);

    /**
     * Stores anItem in l only when k accepts it. The cast is unchecked, so k must reject anything
     * that is not a T.
     */
    public boolean o(com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch<?> anItem) {
        if (k(anItem)) {
            l = (T) anItem;
            return true;
        }
        return false;
    }

}
