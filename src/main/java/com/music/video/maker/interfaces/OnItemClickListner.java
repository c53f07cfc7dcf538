/*
 * Callback that receives the position of a clicked item.
 */
package com.music.video.maker.interfaces;

public interface OnItemClickListner {


    public void onItemClick(int position);


}
