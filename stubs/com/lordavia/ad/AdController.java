/*
 * Stand-in for the maker's ad SDK (not rebuilt here): the controller of one ad slot. It loads
 * and shows no ad; its life-cycle calls do nothing.
 */
package com.lordavia.ad;

import android.os.Bundle;
import android.view.ViewGroup;

public class AdController {

    public void setConfig(Bundle config) {
    }

    public void attach(ViewGroup container) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
