// Stand-in for Auto Image Slider's indicator animation types (com.smarteist.autoimageslider, not served by
// Maven Central). THIN_WORM draws the selected indicator dot as a wide pill.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    THIN_WORM
}
