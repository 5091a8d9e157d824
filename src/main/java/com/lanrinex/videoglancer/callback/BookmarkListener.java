package com.lanrinex.videoglancer.callback;

import com.lanrinex.videoglancer.persistence.Mark;

/**
 * Receives taps and long presses on a listed mark, passing that Mark.
 */
public interface BookmarkListener {
    void onMarkClick(Mark mark);
    void onMarkLongClick(Mark mark);
}
