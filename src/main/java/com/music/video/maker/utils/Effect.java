package com.music.video.maker.utils;

import java.util.Objects;

/**
 * One GIF effect of the effects server. Two effects are equal when their numbers are, so a probe
 * holding only the number finds the entry through contains/indexOf.
 */
public class Effect {

    private String effect_img;
    private String effect_number;
    private String effect_name;

    public String getEffect_img() {
        return effect_img;
    }

    public void setEffect_img(String effect_img) {
        this.effect_img = effect_img;
    }

    public String getEffect_number() {
        return effect_number;
    }

    public void setEffect_number(String effect_number) {
        this.effect_number = effect_number;
    }

    public String getEffect_name() {
        return effect_name;
    }

    public void setEffect_name(String effect_name) {
        this.effect_name = effect_name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Effect && Objects.equals(effect_number, ((Effect) o).effect_number);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(effect_number);
    }
}
