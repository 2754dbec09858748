// Stand-in for the LikeButton library (not served here): what the heart toggle reports.
package com.like;

public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
