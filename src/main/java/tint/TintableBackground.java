/*
 * Declares getters and setters for a background tint list and a PorterDuff blend mode that
 * implementing views expose.
 */
package tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface TintableBackground {
	public void setSupportBackgroundTintList(ColorStateList tintList);

	public void setSupportBackgroundTintMode(PorterDuff.Mode mode);

	public ColorStateList getSupportBackgroundTintList();

	public PorterDuff.Mode getSupportBackgroundTintMode();
}
