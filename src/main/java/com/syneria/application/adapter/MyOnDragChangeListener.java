/*
 * Fades a catalog icon while the drag layout opens and restores it when the layout closes.
 */
package com.syneria.application.adapter;

import android.widget.ImageView;

import com.syneria.application.ui.DragLayout;
import com.nineoldandroids.view.ViewHelper;

public class MyOnDragChangeListener implements DragLayout.OnDragChangeListener {
    private ImageView iv_my_catalog;

    public MyOnDragChangeListener(ImageView iv_my_catalog) {
        this.iv_my_catalog = iv_my_catalog;
    }

    public void onOpen() {
    }

    public void onDraging(float percent) {
        // Alpha is the inverse of the drag fraction: percent 0.25 gives alpha 0.75, and fully open
        // (1) hides the icon.
        ViewHelper.setAlpha(iv_my_catalog, 1 - percent);
    }

    public void onClose() {
        // Closing sets full opacity directly instead of relying on the last drag value.
        ViewHelper.setAlpha(iv_my_catalog, 1);
    }
}
