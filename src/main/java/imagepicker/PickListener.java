package imagepicker;

/**
 * Told by ImagePicker once imagePath is set.
 */
public interface PickListener {
    /**
     * Read the path from the picker's imagePath field.
     */
    void onPicked();
}
