/*
 * Converts between image Paths of the form /local/image/item/<id> and numeric ids, and builds the
 * comma-separated value lists that other provider classes wrap in IN (...) selections. The two
 * getSQLSelect methods combine those lists into grouped queries on tagged_map that find images
 * carrying every given tag, or tags shared by every given image.
 */
package com.teltario.ephoto.provider;

import com.teltario.ephoto.data.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Transforms paths to ids and back, and builds the sql selection conditions.
 */
public class StampUtils {

    private final String TAG = StampUtils.class.getSimpleName();

    private static final String PREFIX_IMAGE_PATH = "/local/image/item/";
    private static final String PREFIX_VIDEO_PATH = "/local/video/item/";

    /**
     * Returns -1 for a null path or a secure path.
     */
    public static long getIdFromPath(Path path) {
        // The "secure" test matches anywhere in the path string. Otherwise getSuffix is parsed
        // with Long.parseLong, which throws NumberFormatException for a non-numeric suffix.
        if (path == null || path.toString().contains("secure")) {
            return -1;
        } else {
            return Long.parseLong(path.getSuffix());
        }
    }

    public static Path getImagePathFromId(long path_id) {
        // Id 42 becomes "/local/image/item/42".
        return Path.fromString(PREFIX_IMAGE_PATH + path_id);
    }

    public static List<Long> getIdListFromPathList(List<Path> pathList) {
        List<Long> imageIdList = new ArrayList<Long>();
        for (Path strPath : pathList) {
            // -1 results stay in place, so the id list always has the same length and order as
            // pathList.
            imageIdList.add(getIdFromPath(strPath));
        }
        return imageIdList;
    }

    public static List<Path> getPathListFromImageIdList(List<Long> imageIdList) {
        List<Path> pathList = new ArrayList<Path>();
        for (long image_id : imageIdList) {
            pathList.add(getImagePathFromId(image_id));
        }
        return pathList;
    }

    /**
     * [3, 7, 9] gives "3,7,9", and an empty list gives "".
     */
    public static String getImageIdSelection(List<Long> items) {
        String selection = "";
        int size = items.size();
        for (int index = 0; index < size; index++) {
            if (index > 0) {
                selection += ",";
            }
            selection += items.get(index);
        }
        return selection;
    }

    public static String getImagePathSelection(List<String> pathList, List<Path> pathList2) {
        String selection = "";
        // pathList is used when it is non-null, otherwise the toString values of pathList2. A
        // leading quote is always added, and items are separated by a quote, comma and quote.
        if (pathList != null) {
            selection += "\"";
            int size = pathList.size();
            for (int index = 0; index < size; index++) {
                if (index > 0) {
                    selection += "\",\"";
                }
                selection += pathList.get(index);
            }
        } else {
            selection += "\"";
            int size = pathList2.size();
            for (int index = 0; index < size; index++) {
                if (index > 0) {
                    selection += "\",\"";
                }
                selection += pathList2.get(index).toString();
            }
        }
        return selection;
    }

    public static String getTagIdSelection(long[] tagIdArray) {
        String selection = "";
        for (int i = 0, length = tagIdArray.length; i < length; i++) {
            if (i > 0) {
                selection += ",";
            }
            selection += tagIdArray[i];
        }
        return selection;
    }

    /**
     * Each name is wrapped in double quotes, so the names a"b and c give "a""b","c". A null
     * element becomes "null" inside quotes through string concatenation.
     */
    public static String getTagNameSelection(String[] tagNameArray) {
        String selection = "";
        for (int i = 0, length = tagNameArray.length; i < length; i++) {
            if (i > 0) {
                selection += ",";
            }
            // Double any quote inside the name so it stays one quoted value
            String tagName = tagNameArray[i] == null ? null : tagNameArray[i].replace("\"", "\"\"");
            selection += "\"" + tagName + "\"";
        }
        return selection;
    }

    public static String getSQLSelectImagesByTags(long[] tagIdArray) {
        // multi-tags selection
        int tagCount = tagIdArray.length;
        String whereTagId = " WHERE " + "tag_id" + " IN (";
        whereTagId += getTagIdSelection(tagIdArray);
        whereTagId += ") ";
        String whereTagCount = " WHERE " + "count=" + tagCount;
        // For tags {2, 5}, the inner query counts each image's rows with tag 2 or 5. An image with
        // both gets count 2, which equals tagCount, so it is kept; an image with one tag is
        // dropped. This relies on one tagged_map row per image and tag pair.
        String SqlMultiTagSelect =
                "SELECT " + "image_id" + " FROM " +
                        "(SELECT " + "image_id" + ", " +
                        "count(*) AS count " +
                        "FROM " + "tagged_map" +
                        whereTagId +
                        "GROUP BY " + "image_id" + ")" +
                        whereTagCount;

        return SqlMultiTagSelect;
    }

    public static String getSQLSelectTagsByImages(List<Long> imageIdList) {
        // multi-img selection
        int imageCount = imageIdList.size();
        String whereImageId = " WHERE " + "image_id" + " IN (";
        whereImageId += getImageIdSelection(imageIdList);
        whereImageId += ") ";
        String whereImageCount = " WHERE " + "count=" + imageCount;
        // The same grouping with images and tags swapped: for three images, a tag is kept only
        // when its count is 3, meaning it appears on every listed image.
        String SqlMultiTagSelect =
                "SELECT " + "tag_id" + " FROM " +
                        "(SELECT " + "tag_id" + ", " +
                        "count(*) AS count " +
                        "FROM " + "tagged_map" +
                        whereImageId +
                        "GROUP BY " + "tag_id" + ")" +
                        whereImageCount;

        return SqlMultiTagSelect;
    }
}
