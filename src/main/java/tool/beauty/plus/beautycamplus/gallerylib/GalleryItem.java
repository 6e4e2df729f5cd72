package tool.beauty.plus.beautycamplus.gallerylib;

/**
 * One cell of the gallery grid: a folder (with a path and its photo count) or a photo (with its
 * MediaStore id, orientation, thumbnail kind and selection count).
 */
public class GalleryItem {
    /**
     * These public fields have no constructor: each starts as null or 0 until it is set.
     */
    public String path;
    public int photoCount;
    public int selectedCount;
    public long imageId;
    public int orientation;
    public int kind;

    public String getPath() {
        return this.path;
    }
}
