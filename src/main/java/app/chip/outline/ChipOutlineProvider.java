/*
 * Supplies a Chip's view outline from the outline of its chip drawable, falling back to a
 * transparent outline when the chip has no drawable.
 */
package app.chip.outline;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public class ChipOutlineProvider extends ViewOutlineProvider {

    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void getOutline(View view, Outline outline) {
        // The cast throws ClassCastException if the chip's drawable is some other Drawable type.
        ChipDrawable delegate = (ChipDrawable) chip.getChipDrawable();
        if (delegate != null) {
            delegate.getOutline(outline);
        } else {
            // With no drawable, a fully transparent outline is reported, so no shadow is cast.
            outline.setAlpha(0.0f);
        }
    }
}
