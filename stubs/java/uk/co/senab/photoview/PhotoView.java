// Replacement of the modified photoview library the app was written against (not served): an ImageView zoomed and dragged by a PhotoViewAttacher.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike the library's PhotoView, this stub gives no way to reach its attacher.
 */
public class PhotoView extends ImageView {

    // Holds the attacher that zooms this view.
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }
}
