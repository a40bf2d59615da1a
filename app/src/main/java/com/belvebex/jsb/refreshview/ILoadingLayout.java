package com.belvebex.jsb.refreshview;

/**
 * interface of loading layout
 */
public interface ILoadingLayout
{
    /**
     * States of a pull-to-refresh layout. NONE has no documented meaning here, and LOADING is
     * deprecated, so new code should not set it.
     */
    public enum State
    {
        NONE,
        /**
         * reset
         */
        RESET,
        /**
         * pull to refresh
         */
        PULL_TO_REFRESH,
        /**
         * release to refresh
         */
        RELEASE_TO_REFRESH,
        /**
         * refreshing
         */
        REFRESHING,
        /**
         * loading data
         */
        @Deprecated
        LOADING,
        /**
         * no more data
         */
        NO_MORE_DATA
    }

    /**
     * get state of content view
     *
     * @return
     */
    State getState();

    /**
     * set state of layout
     *
     * @param state
     */
    void setState(State state);

    /**
     * pulling
     *
     * @param fraction
     */
    void onPull(float fraction);

    /**
     * return size of layout which can pull
     *
     * @return
     */
    int getContentSize();
}
