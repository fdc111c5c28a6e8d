package com.allevio.findjob.imageviewer;

import android.widget.ImageView;

/**
 * Zoom and tap handling for an ImageView, from the PhotoView library (1.2.4). Its nested
 * OnPhotoTapListener, setOnPhotoTapListener and cleanup are the library's own.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
