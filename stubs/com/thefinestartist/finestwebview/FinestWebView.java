// Stand-in for FinestWebView (com.thefinestartist.finestwebview, not served here): the builder
// opens FinestWebViewActivity, a plain WebView screen showing the page.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FinestWebView {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SHOW_ICON_MENU = "showIconMenu";

    public static class Builder {
        private final Context mContext;
        private boolean mShowIconMenu = true;

        public Builder(Activity activity) {
            mContext = activity;
        }

        public Builder showIconMenu(boolean showIconMenu) {
            mShowIconMenu = showIconMenu;
            return this;
        }

        /**
         * Only the address and icon-menu flag reach this screen; the real builder also sends many
         * style settings.
         */
        public void show(String url) {
            Intent intent = new Intent(mContext, FinestWebViewActivity.class);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_SHOW_ICON_MENU, mShowIconMenu);
            mContext.startActivity(intent);
        }
    }
}
