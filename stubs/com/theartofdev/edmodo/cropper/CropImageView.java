// Stand-in for android-image-cropper's CropImageView: only its crop shape and guidelines settings are used.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        RECTANGLE
    }

    public enum Guidelines {
        ON
    }
}
