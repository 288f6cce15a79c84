package com.teltario.ephoto.ui;

import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.MediaItem;

/**
 * Sliding window over an AlbumView model: the display items of the slots around the visible ones,
 * their thumbnails (loaded on the thread pool) and favourite/tag marks. It works as the face
 * select grid's window does; the model is handed to it as a FaceSelectView.Model.
 */
public class AlbumSlidingWindow extends FaceSelectSlidingWindow {

    public AlbumSlidingWindow(AbstractEPhotoActivity activity, AlbumView.Model source,
            int cacheSize, int cacheThumbSize) {
        super(activity, new ModelAdapter(source), cacheSize, cacheThumbSize);
    }

    private static class ModelAdapter implements FaceSelectView.Model {
        private final AlbumView.Model mModel;

        ModelAdapter(AlbumView.Model model) {
            mModel = model;
        }

        @Override
        public int size() {
            return mModel.size();
        }

        @Override
        public MediaItem get(int index) {
            return mModel.get(index);
        }

        @Override
        public void setActiveWindow(int start, int end) {
            mModel.setActiveWindow(start, end);
        }

        @Override
        public void setModelListener(AlbumView.ModelListener listener) {
            mModel.setModelListener(listener);
        }
    }
}
