/*
 * Records how much of an ad's width is on screen, together with its focus, audible and muted
 * flags. Instances are built through create, which derives the visible width, ratio and remainder,
 * and two states are compared by value over five of the seven fields.
 */
package ad.overlay;

// An immutable viewport state.
public final class ViewportState {
    public final int visibleSize;
    public final int totalSize;
    public final int remainingSize;
    public final float visibleRatio;
    public final boolean isFocused;
    public final boolean isAudible;
    public final boolean isMuted;

    public ViewportState(
            int visibleSize,
            int totalSize,
            int remainingSize,
            float visibleRatio,
            boolean isFocused,
            boolean isAudible,
            boolean isMuted
    ) {
        this.visibleSize = visibleSize;
        this.totalSize = totalSize;
        this.remainingSize = remainingSize;
        this.visibleRatio = visibleRatio;
        this.isFocused = isFocused;
        this.isAudible = isAudible;
        this.isMuted = isMuted;
    }

    // The visible width is capped by the total width; the ratio lies between 0 and 1.
    public static ViewportState create(
            int viewportWidth, int totalWidth, boolean hasFocus, boolean audible, boolean muted) {
        // When focused, the whole width counts as visible.
        final float visibleRatio;
        final int visibleWidth;

        // Example: a viewport of 300 and a total of 400, unfocused, gives visible 300, ratio 0.75
        // and remaining 100. Focused gives 400, 1.0 and 0. A total of zero or less while unfocused
        // gives 0 and 0.0, so there is no division by zero.
        if (hasFocus) {
            visibleRatio = 1.0f;
            visibleWidth = totalWidth;
        } else if (totalWidth <= 0) {
            visibleWidth = 0;
            visibleRatio = 0.0f;
        } else {
            visibleWidth = Math.min(viewportWidth, totalWidth);
            visibleRatio = (float)visibleWidth / totalWidth;
        }

        final int remainingWidth = totalWidth - visibleWidth;

        return new ViewportState(
                visibleWidth,
                totalWidth,
                remainingWidth,
                visibleRatio,
                hasFocus,
                audible,
                muted
        );
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ViewportState)) return false;

        final ViewportState o = (ViewportState)other;
        return this.visibleSize == o.visibleSize
            && this.totalSize == o.totalSize
            && this.isFocused == o.isFocused
            && this.isAudible == o.isAudible
            && this.isMuted == o.isMuted;
    }

    @Override
    public final int hashCode() {
        int hash = this.visibleSize;
        hash = hash * 13 + this.totalSize;
        hash = hash * 13 + ((Boolean)isFocused).hashCode();
        hash = hash * 13 + ((Boolean)isAudible).hashCode();
        hash = hash * 13 + ((Boolean)isMuted).hashCode();
        return hash;
    }
}
