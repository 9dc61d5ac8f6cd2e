/*
 * Callback receiving an ElasticityScrollView along with its new and previous x and y scroll
 * offsets.
 */
package com.belsatix.myinterface;

import com.belsatix.utils.ElasticityScrollView;

/**
* @使用说明：自定义ScrollView的滚动监听
*/
public interface ScrollViewListener {
    void onScrollChanged(ElasticityScrollView elasticityScrollView, int x, int y, int oldx, int oldy);
}
