/*
 * Picture click callback, overloaded to pass either a folder path, a count as text and a position,
 * or a holder, an int and a picture list.
 */
package com.music.video.maker.interfaces;

import com.music.video.maker.utils.PicHolder;
import com.music.video.maker.utils.pictureFacer;

import java.util.ArrayList;

public interface itemClickListener {

    public void onPicClicked(String folderPath, String pictureCount, int position);

    public void  onPicClicked(PicHolder holder, int data, ArrayList<pictureFacer> pictureFacer);


}
