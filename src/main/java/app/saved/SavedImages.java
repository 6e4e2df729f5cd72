package app.saved;

import java.util.ArrayList;

import app.memory.ImageSizeUtils;

/**
 * The saved images shared by My Creations and the share screens.
 */
public final class SavedImages {
    /**
     * Paths of the images listed in My Creations.
     */
    public static final ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Folder under external storage that the editor saves into.
     */
    public static String folderName = ImageSizeUtils.appFolder;
    /**
     * Both fields are read from ImageSizeUtils once, when this class is first loaded.
     */
    public static String shareMessage = ImageSizeUtils.appName;
}
