package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Posted to the main thread; kind 8 shows a fetched bitmap if the view still waits for url. */
public final class ShowBitmapTask implements Runnable {
    public final String url;
    public final ImageView imageView;
    public final Bitmap bitmap;
    public final int kind;

    public ShowBitmapTask(String url, ImageView imageView, Bitmap bitmap, int kind) {
        this.url = url;
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 8 && url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
