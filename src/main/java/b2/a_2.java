package b2;

import com.badlogic.gdx.graphics.g3d.particles.ParticleControllerComponent;

public abstract class a_2<D, T extends com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch<D>> extends ParticleControllerComponent {

    protected T batch;

    protected a_2() {
    }

    public abstract boolean isCompatible(com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch<?> batch);

    /**
     * Keeps batch only when isCompatible accepts it. The cast is unchecked, so isCompatible must reject anything
     * that is not a T.
     */
    public boolean setBatch(com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch<?> batch) {
        if (isCompatible(batch)) {
            this.batch = (T) batch;
            return true;
        }
        return false;
    }

}
