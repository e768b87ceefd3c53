package unnamed;

/** Set on ColorPickerView; the picker reaches its ColorChangeHandler through it. */
public interface ColorChangeListener {
}
