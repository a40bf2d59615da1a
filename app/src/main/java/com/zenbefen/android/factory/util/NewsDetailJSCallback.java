/*
 * Methods the article page calls; the string arguments come from the page, such as the picture or
 * video index as text that buildBody writes into onclick.
 */
package com.zenbefen.android.factory.util;

/** What the detail page (newspage.html) calls through window.news. */
public interface NewsDetailJSCallback {
    void goToLink(String url);

    void goToShare(String platName);

    void goToCommentList();

    void openVideoUrl(String column);

    void openImageUrl(String url);

    void openImageUrls(String column);

    void goToMoreNews();

    boolean openApp(String packageName, String mainActivity, String params);
}
