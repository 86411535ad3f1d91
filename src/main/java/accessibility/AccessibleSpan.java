/*
 * Makes a clickable text span. On a click it asks a stored accessibility node to perform a stored
 * action, and passes this span's id in the action arguments under a fixed key.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibleSpan extends ClickableSpan {

    private final int spanId;

    private final AccessibilityNodeInfoCompat nodeInfo;

    private final int actionId;

    public AccessibleSpan(int spanId, AccessibilityNodeInfoCompat nodeInfo, int actionId) {
        this.spanId = spanId;
        this.nodeInfo = nodeInfo;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View widget) {
        // A fresh Bundle is built on each click, so no arguments carry over between clicks.
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        nodeInfo.performAction(actionId, arguments);
    }
}
