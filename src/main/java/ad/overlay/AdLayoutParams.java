/*
 * Copies the playback flag, the mute-control spec, the layout configs and the images out of either
 * of two builder types into one immutable holder. Layout code then reads the same fields whichever
 * builder produced them, and null landscape values are resolved once here.
 */
package ad.overlay;

import asset.ImageRef;

import layoutconfig.LayoutConfig;

import overlayconfig.LayoutSpecBlock;
import overlayconfig.LayoutSpecBuilder;
import overlayconfig.LayoutSpecBuilderAlt;

// Parameters used by ad layout classes; the landscape values fall back to the portrait ones.
public final class AdLayoutParams {
    public final Boolean autoPlay;
    public final LayoutSpecBlock mute;
    public final LayoutConfig portraitConfig;
    public final LayoutConfig landscapeConfig;
    public final ImageRef portraitImage;
    public final ImageRef landscapeImage;

    /**
     * Only the two landscape fields are derived. The other four are copied as they are, so a null
     * in the builder stays null here.
     */
    public AdLayoutParams(LayoutSpecBuilderAlt builder) {
        this.autoPlay = builder.autoPlay;
        this.mute = builder.mute;
        this.portraitConfig = builder.portraitConfig;
        this.landscapeConfig = builder.landscapeConfig != null ? builder.landscapeConfig : builder.portraitConfig;
        this.portraitImage = builder.portraitImage;
        this.landscapeImage = builder.landscapeImage != null ? builder.landscapeImage : builder.portraitImage;
    }

    /**
     * Uses the same field mapping as the other constructor, so any change to one must be repeated
     * in the other to keep both builders equivalent.
     */
    public AdLayoutParams(LayoutSpecBuilder builder) {
        this.autoPlay = builder.autoPlay;
        this.mute = builder.mute;
        this.portraitConfig = builder.portraitConfig;
        this.landscapeConfig = builder.landscapeConfig != null ? builder.landscapeConfig : builder.portraitConfig;
        this.portraitImage = builder.portraitImage;
        this.landscapeImage = builder.landscapeImage != null ? builder.landscapeImage : builder.portraitImage;
    }
}
