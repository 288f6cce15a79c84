/*
 * Shows the eight cover pictures in a four-column grid. Tapping one stores position + 1 as the
 * cover of the album path given through setClickAlbumPath, resets the selection manager's book
 * change icon to -1, redraws the album grid and closes the dialog. The path has to be set before
 * the tap; without it only the reset, the redraw and the close happen.
 */
package com.teltario.ephoto.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.AlbumSetView;
import com.teltario.ephoto.ui.SelectionManager;

/**
 * Picks one of the eight book covers for a tag album; the choice is stored as the album's cover
 * id (1..8), which the grid and the book animation draw.
 */
public class ChangeBookStyleDialog extends Dialog {
    /**
     * Order matters: the picture at index i is stored as cover id i + 1.
     */
    private static final int[] BOOK_COVERS = {
            R.drawable.asus_cover_001, R.drawable.asus_cover_002, R.drawable.asus_cover_003,
            R.drawable.asus_cover_004, R.drawable.asus_cover_005, R.drawable.asus_cover_006,
            R.drawable.asus_cover_007, R.drawable.asus_cover_008
    };

    private final AbstractEPhotoActivity mActivity;
    private final AlbumSetView mAlbumSetView;
    private final SelectionManager mSelectionManager;
    private Path mClickAlbumPath;
    private int mClickAlbumSlotIndex = -1;

    public ChangeBookStyleDialog(Context context, AlbumSetView albumSetView,
            SelectionManager selectionManager) {
        super(context);
        // The context must be an AbstractEPhotoActivity; the cast fails otherwise, and chooseStyle
        // reaches the stamp manager through it.
        mActivity = (AbstractEPhotoActivity) context;
        mAlbumSetView = albumSetView;
        mSelectionManager = selectionManager;
    }

    public void setClickAlbumPath(Path path) {
        mClickAlbumPath = path;
    }

    public void setClickAlbumSlotIndex(int index) {
        mClickAlbumSlotIndex = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.book_style_dialog_title);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(4);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return BOOK_COVERS.length;
            }

            @Override
            public Object getItem(int position) {
                return BOOK_COVERS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when the grid offers one, so scrolling does not
                // create a view per cell.
                ImageView view = convertView instanceof ImageView
                        ? (ImageView) convertView : new ImageView(getContext());
                view.setImageResource(BOOK_COVERS[position]);
                view.setAdjustViewBounds(true);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions 0..7 become cover ids 1..8.
                chooseStyle(position + 1);
            }
        });
        setContentView(grid);
    }

    /** Stores the cover id (1..8) for the clicked album and closes. */
    void chooseStyle(int coverId) {
        if (mClickAlbumPath != null) {
            mActivity.getEPhotoApplication().getEPhotoStampManager()
                    .setAlbumCover(mClickAlbumPath, coverId);
        }
        // Runs whether or not a path was set, so every choice resets the icon and redraws the
        // grid.
        mSelectionManager.setBookChangeIcon(-1);
        mAlbumSetView.invalidate();
        dismiss();
    }
}
