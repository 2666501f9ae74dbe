/*
 * Applies a row picked in DisplaySettingsFragment's theme dialogs, with kind 0 for the app theme
 * and kind 1 for the widget theme. The row maps to a value that is applied only when it differs
 * from current, and the dialog is then dismissed. Any other kind finishes EmailLinkCatcherActivity
 * with current as its code.
 */
package app.prefs;

import android.content.DialogInterface;

import com.firebase.ui.auth.ui.email.EmailLinkCatcherActivity;

public final class ThemeChoiceListener implements DialogInterface.OnClickListener{
	public final int kind;
	public final Object owner;
	public final int current;

	public ThemeChoiceListener(int currentThemeId, int kind, Object owner){
		this.kind=kind;
		this.owner=owner;
		this.current=currentThemeId;
	}

	@Override
	public void onClick(DialogInterface di, int which){
		switch(kind){
			case 0:{
				// dialog position to theme value: light 1, dark 2, device 3
				int newTheme=which==0 ? 1 : which==1 ? 2 : 3;
				DisplaySettingsFragment owner=(DisplaySettingsFragment)this.owner;

				// Re-picking the current row only dismisses.
				if(newTheme!=current){
					owner.applyAppTheme(newTheme);
				}

				di.dismiss();

				break;
			}
			case 1:{
				int newTheme=which==0 ? 1 : which==1 ? 2 : 3;

				DisplaySettingsFragment owner=(DisplaySettingsFragment)this.owner;

				if(newTheme!=current){
					owner.applyWidgetTheme(newTheme);
				}

				di.dismiss();

				break;
			}
			default:{
				EmailLinkCatcherActivity owner=(EmailLinkCatcherActivity)this.owner;

				owner.finish(current, null);

				break;
			}
		}
	}
}
