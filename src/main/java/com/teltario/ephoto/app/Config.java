/*
 * Builds page layout settings from dimension resources and caches one instance per page kind. Each
 * nested class keeps a static instance that its synchronized get creates on the first call from
 * that call's Context, so later calls get the same object whatever Context they pass. The friends
 * and web album-set pages take their specs from AlbumSetPage.get, so all three share the same spec
 * objects. BurstPage alone can drop its instance so that its sizes are read again.
 */
package com.teltario.ephoto.app;

import android.content.Context;
import android.content.res.Resources;

import com.teltario.ephoto.R;
import com.teltario.ephoto.ui.AlbumSetView;
import com.teltario.ephoto.ui.PeopleAlbumSetView;
import com.teltario.ephoto.ui.SlotViewForPeopleCluster;
import com.teltario.ephoto.ui.SlotViewForTimeCluster;
import com.teltario.ephoto.ui.SlotViewforFaceSelectView;
import com.teltario.ephoto.ui.TimesAlbumSetView;
import com.teltario.ephoto.ui.SlotView;
import com.teltario.ephoto.ui.SlotViewforAlbumView;
import com.teltario.ephoto.ui.SlotViewforMultipleView;

/**
 * Per-page layout settings read from resources, one lazily built instance per page kind.
 */
final class Config {

    private Config() {
    }

    /**
     * Builds the album-set label sizes; the count text takes the title's size, so both read
     * albumset_title_font_size.
     */
    private static AlbumSetView.LabelSpec newLabelSpec(Resources r) {
        AlbumSetView.LabelSpec spec = new AlbumSetView.LabelSpec();
        spec.labelBackgroundHeight = r.getDimensionPixelSize(
                R.dimen.album_cluster_label_background_height);
        spec.titleFontSize = r.getDimensionPixelSize(R.dimen.albumset_title_font_size);
        spec.countFontSize = spec.titleFontSize;
        spec.leftMargin = r.getDimensionPixelSize(R.dimen.albumset_text_padding_folder);
        return spec;
    }

    /**
     * Builds an album-set grid spec whose slot size is the same for every caller and whose gap
     * comes from gapRes; the portrait gap is set to the same value, so both orientations use one
     * gap.
     */
    private static SlotView.Spec newAlbumSetSpec(Resources r, int gapRes) {
        SlotView.Spec spec = new SlotView.Spec();
        spec.slotWidth = r.getDimensionPixelSize(R.dimen.album_cluster_photos_width);
        spec.slotHeight = r.getDimensionPixelSize(R.dimen.album_cluster_photos_height);
        spec.slotGap = r.getDimensionPixelSize(gapRes);
        spec.slotGap_port = spec.slotGap;
        return spec;
    }

    public static class AlbumSetPage {
        /**
         * Created on the first get and kept for the life of the process; its specs are public and
         * mutable, so a change made through one caller is seen by every other caller.
         */
        private static AlbumSetPage sInstance;

        public SlotView.Spec slotViewSpec;
        public SlotView.Spec slotViewSpec_albumcluster;
        public AlbumSetView.LabelSpec labelSpec;
        // The time and people pages lay their slots out themselves; their labels take these sizes.
        public SlotViewForTimeCluster.Spec slotViewSpecForTimeCluster;
        public TimesAlbumSetView.LabelSpec labelSpecForTimeCluster;
        public SlotViewForPeopleCluster.Spec slotViewSpecForPeopleCluster;
        public PeopleAlbumSetView.LabelSpec labelSpecForPeopleCluster;

        /**
         * Synchronized on the class, so two threads making their first call cannot build two
         * instances; the context is read only on that first call.
         */
        public static synchronized AlbumSetPage get(Context context) {
            if (sInstance == null) {
                sInstance = new AlbumSetPage(context);
            }
            return sInstance;
        }

        private AlbumSetPage(Context context) {
            Resources r = context.getResources();
            // Both grid specs share the cluster photo width and height and differ only in their
            // gap resource.
            slotViewSpec = newAlbumSetSpec(r, R.dimen.slot_gap);
            slotViewSpec_albumcluster = newAlbumSetSpec(r, R.dimen.album_cluster_photos_gap);
            labelSpec = newLabelSpec(r);
            slotViewSpecForTimeCluster = new SlotViewForTimeCluster.Spec();
            slotViewSpecForTimeCluster.slotGap = r.getDimensionPixelSize(
                    R.dimen.album_cluster_photos_gap);
            // Only the font sizes and left margin are copied from labelSpec; labelBackgroundHeight
            // is not set on this spec.
            labelSpecForTimeCluster = new TimesAlbumSetView.LabelSpec();
            labelSpecForTimeCluster.titleFontSize = labelSpec.titleFontSize;
            labelSpecForTimeCluster.countFontSize = labelSpec.countFontSize;
            labelSpecForTimeCluster.leftMargin = labelSpec.leftMargin;
            slotViewSpecForPeopleCluster = new SlotViewForPeopleCluster.Spec();
            // Copied from the time-cluster spec, so both cluster kinds end up with the
            // album_cluster_photos_gap size.
            slotViewSpecForPeopleCluster.slotGap = slotViewSpecForTimeCluster.slotGap;
            labelSpecForPeopleCluster = new PeopleAlbumSetView.LabelSpec();
            labelSpecForPeopleCluster.titleFontSize = labelSpec.titleFontSize;
            labelSpecForPeopleCluster.countFontSize = labelSpec.countFontSize;
            labelSpecForPeopleCluster.leftMargin = labelSpec.leftMargin;
        }
    }

    /**
     * Holds no sizes of its own: each field points at the AlbumSetPage object of the same name.
     */
    public static class FriendsAlbumSetPage {
        private static FriendsAlbumSetPage sInstance;

        public SlotView.Spec slotViewSpec;
        public SlotView.Spec slotViewSpec_albumcluster;
        public AlbumSetView.LabelSpec labelSpec;

        public static synchronized FriendsAlbumSetPage get(Context context) {
            if (sInstance == null) {
                sInstance = new FriendsAlbumSetPage(context);
            }
            return sInstance;
        }

        /**
         * Calls AlbumSetPage.get, which builds that page's specs first if needed; the fields get
         * the same objects, not copies, so editing one also edits the album-set page.
         */
        private FriendsAlbumSetPage(Context context) {
            AlbumSetPage base = AlbumSetPage.get(context);
            slotViewSpec = base.slotViewSpec;
            slotViewSpec_albumcluster = base.slotViewSpec_albumcluster;
            labelSpec = base.labelSpec;
        }
    }

    /**
     * Set up like FriendsAlbumSetPage: every field is a reference to the matching AlbumSetPage
     * spec.
     */
    public static class WebAlbumSetPage {
        private static WebAlbumSetPage sInstance;

        public SlotView.Spec slotViewSpec;
        public SlotView.Spec slotViewSpec_albumcluster;
        public AlbumSetView.LabelSpec labelSpec;

        public static synchronized WebAlbumSetPage get(Context context) {
            if (sInstance == null) {
                sInstance = new WebAlbumSetPage(context);
            }
            return sInstance;
        }

        /**
         * Gets AlbumSetPage first so its specs exist, then shares them by reference.
         */
        private WebAlbumSetPage(Context context) {
            AlbumSetPage base = AlbumSetPage.get(context);
            slotViewSpec = base.slotViewSpec;
            slotViewSpec_albumcluster = base.slotViewSpec_albumcluster;
            labelSpec = base.labelSpec;
        }
    }

    public static class AlbumPage {
        private static AlbumPage sInstance;

        public SlotViewforAlbumView.Spec slotViewSpec;

        public static synchronized AlbumPage get(Context context) {
            if (sInstance == null) {
                sInstance = new AlbumPage(context);
            }
            return sInstance;
        }

        /**
         * Row counts are fixed in code, 3 in landscape and 4 in portrait; only the gap comes from
         * resources.
         */
        private AlbumPage(Context context) {
            Resources r = context.getResources();
            slotViewSpec = new SlotViewforAlbumView.Spec();
            slotViewSpec.rowsLand = 3;
            slotViewSpec.rowsPort = 4;
            slotViewSpec.slotGap = r.getDimensionPixelSize(R.dimen.asus_album_port_layout_slot_gap);
        }
    }

    public static class FaceSelectPage {
        private static FaceSelectPage sInstance;

        public SlotViewforFaceSelectView.Spec slotViewSpec;

        public static synchronized FaceSelectPage get(Context context) {
            if (sInstance == null) {
                sInstance = new FaceSelectPage(context);
            }
            return sInstance;
        }

        /**
         * Uses the same fixed row counts and the same gap resource as the album page, but in its
         * own spec object.
         */
        private FaceSelectPage(Context context) {
            Resources r = context.getResources();
            slotViewSpec = new SlotViewforFaceSelectView.Spec();
            slotViewSpec.rowsLand = 3;
            slotViewSpec.rowsPort = 4;
            slotViewSpec.slotGap = r.getDimensionPixelSize(R.dimen.asus_album_port_layout_slot_gap);
        }
    }

    public static class MultipleSelectPage {
        private static MultipleSelectPage sInstance;

        public SlotViewforMultipleView.Spec slotViewSpec;

        public static synchronized MultipleSelectPage get(Context context) {
            if (sInstance == null) {
                sInstance = new MultipleSelectPage(context);
            }
            return sInstance;
        }

        /**
         * Only the gap is set here; the other fields of the spec keep their defaults.
         */
        private MultipleSelectPage(Context context) {
            Resources r = context.getResources();
            slotViewSpec = new SlotViewforMultipleView.Spec();
            slotViewSpec.slotGap = r.getDimensionPixelSize(R.dimen.multiple_view_slot_gap);
        }
    }

    /**
     * Has no fields, so get only hands back one shared empty instance and never reads the context.
     */
    public static class PhotoPage {
        private static PhotoPage sInstance;

        public static synchronized PhotoPage get(Context context) {
            if (sInstance == null) {
                sInstance = new PhotoPage();
            }
            return sInstance;
        }
    }

    public static class BurstPage {
        private static BurstPage sInstance;

        public int filmstripTopMargin;
        public int filmstripMidMargin;
        public int filmstripBottomMargin;
        public int filmstripContentSize;
        public int filmstripThumbSize;
        public int filmstripBarSize;
        public int filmstripGripSize;
        public int filmstripGripWidth;

        /**
         * Reads the filmstrip sizes on the first call after start or after clearBurstPage; until
         * then later calls get the old values.
         */
        public static synchronized BurstPage get(Context context) {
            if (sInstance == null) {
                sInstance = new BurstPage(context);
            }
            return sInstance;
        }

        /** Drops the sizes so the next burst page reads them again (e.g. after a rotation). */
        public static synchronized void clearBurstPage() {
            // Holds the same class lock as get, so no other thread can read or build an instance
            // while it is being dropped.
            sInstance = null;
        }

        /**
         * getDimensionPixelSize turns each dimension into whole pixels for the current
         * configuration, so the values stay tied to the configuration in force when this ran.
         */
        private BurstPage(Context context) {
            Resources r = context.getResources();
            filmstripTopMargin = r.getDimensionPixelSize(R.dimen.filmstrip_top_margin);
            filmstripMidMargin = r.getDimensionPixelSize(R.dimen.filmstrip_mid_margin);
            filmstripBottomMargin = r.getDimensionPixelSize(R.dimen.filmstrip_bottom_margin);
            filmstripContentSize = r.getDimensionPixelSize(R.dimen.filmstrip_content_size);
            filmstripThumbSize = r.getDimensionPixelSize(R.dimen.filmstrip_thumb_size);
            filmstripBarSize = r.getDimensionPixelSize(R.dimen.filmstrip_bar_size);
            filmstripGripSize = r.getDimensionPixelSize(R.dimen.filmstrip_grip_size);
            filmstripGripWidth = r.getDimensionPixelSize(R.dimen.filmstrip_grip_width);
        }
    }
}
