// Stand-in for the LikeButton library (not served here): a heart toggle whose two states are two
// plain placeholder shapes, a solid red disc when liked and a grey one when not.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LikeButton extends ImageView {

    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLiked(false);
        // a click flips the state and tells the listener
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state flips at once, with no animation; the library's button plays its burst
                // animation when liked.
                setLiked(!liked);
                if (onLikeListener != null) {
                    if (liked) {
                        onLikeListener.liked(LikeButton.this);
                    } else {
                        onLikeListener.unLiked(LikeButton.this);
                    }
                }
            }
        });
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        ShapeDrawable heart = new ShapeDrawable(new OvalShape());
        heart.getPaint().setColor(liked ? Color.rgb(229, 57, 53) : Color.rgb(189, 189, 189));
        setImageDrawable(heart);
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }
}
