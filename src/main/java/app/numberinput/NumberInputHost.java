package app.numberinput;

/**
 * An activity that hosts a NumberInputDialogFragment without a target fragment (the reminder type
 * screen's interval input); the dialog checks its activity against it when it is dismissed.
 */
public interface NumberInputHost {
}
