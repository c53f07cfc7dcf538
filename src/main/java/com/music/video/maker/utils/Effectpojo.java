package com.music.video.maker.utils;

/**
 * One entry of the theme-preview listing: its id, title, animated GIF and still image addresses.
 */
public class Effectpojo {

    private String id;
    private String name;
    private String gif;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
