package com.lanrinex.videoglancer.callback;

import com.lanrinex.videoglancer.persistence.Mark;

/**
 * Receives bookmark additions and removals, passing the affected Mark.
 */
public interface BookmarkListener {
    void onAdded(Mark mark);
    void onRemoved(Mark mark);
}
