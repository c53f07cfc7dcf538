// Stand-in for QuadFlask colorpicker's OnColorChangedListener: called with the colour picked.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
