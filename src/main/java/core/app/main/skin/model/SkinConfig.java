package core.app.main.skin.model;

/**
 * The chat skin, saved as JSON in the "float_res_mmap_id" store under "type_skin_res_json": the
 * picture or video (link or path), its opacity, whether it shows, animates and plays sound.
 */
public class SkinConfig {

    private String res;
    private float alpha = 1f;
    private boolean enabled;
    private boolean animated;
    private boolean sound;

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isSound() {
        return sound;
    }
}
