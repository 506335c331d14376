// Stand-in for Auto Image Slider's page transformations (com.smarteist.autoimageslider, not served by
// Maven Central). SIMPLETRANSFORMATION slides the pages side by side.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
