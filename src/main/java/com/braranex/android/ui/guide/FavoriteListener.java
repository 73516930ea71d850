/*
 * Callback a ChannelDialog host gets after the user removes a channel from favorites.
 */
package com.braranex.android.ui.guide;

public interface FavoriteListener {
    void onFavoriteCleared();
}
