package cn.calnotra.dialog.custom;

/**
 * Buttons of a NiftyDialogBuilder: button 2 confirms, button 1 cancels.
 */
public interface IDialogListener {

	void onConfirm();

	void onCancel();
}
