// Stand-in for TakePhoto's TResult (not served here): the pictures of one pick.
package com.pelrinor.takephoto.model;

import java.util.ArrayList;

public class TResult {
    private final ArrayList<TImage> images;
    private final TImage image;

    private TResult(ArrayList<TImage> images, TImage image) {
        this.images = images;
        this.image = image;
    }

    /**
     * getImages is null here; TakePhoto wraps the single image in a one-item list.
     */
    public static TResult of(TImage image) {
        return new TResult(null, image);
    }

    public static TResult of(ArrayList<TImage> images) {
        return new TResult(images, images.isEmpty() ? null : images.get(0));
    }

    public ArrayList<TImage> getImages() {
        return images;
    }

    public TImage getImage() {
        return image;
    }
}
