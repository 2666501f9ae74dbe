package colorpicker;

/**
 * Marks the host of the cup colour picker (CupActivity); the picker calls its host by its own
 * type, so nothing is called through this one.
 */
public interface ColorPickerCallbacks {
}
