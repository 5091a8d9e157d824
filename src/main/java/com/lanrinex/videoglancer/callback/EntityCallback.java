/*
 * One-method callback that hands a single ExtractedVideo to whoever implements it.
 */
package com.lanrinex.videoglancer.callback;

import com.lanrinex.videoglancer.persistence.ExtractedVideo;

public interface EntityCallback {
    void onEntity(ExtractedVideo entity);
}
