/*
 * Masks an EditText as a six-character code. On each change it strips spaces and dashes, keeps at
 * most six characters, pads the rest with dashes and rewrites the field. Once six characters are
 * present and a dispatcher was given, it submits a save request built from the dispatcher's form
 * screen.
 */
package widget;

import diary.DiaryPageFactory;

import commands.Commands;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import app.dispatch3.TaskDispatcher;

import form.FormDispatcher;
import form.FormScreen;
import form.SaveRequest;

import java.util.Collections;

public final class DashMaskWatcher implements TextWatcher {
    public final EditText editText;
    public final String[] padding;
    public final TaskDispatcher formListener;
    public final String separator;

    public DashMaskWatcher(EditText editText, TaskDispatcher taskDispatcher) {
        this.editText = editText;
        // padding[n] holds n dashes, used to fill the unentered positions of the 6-character code
        String[] strArr = new String[7];
        // Inclusive bound gives seven entries, from zero dashes to six.
        for (int count = 0; count <= 6; count++) {
            strArr[count] = TextUtils.join("", Collections.nCopies(count, "-"));
        }
        this.padding = strArr;
        this.formListener = taskDispatcher;
        this.separator = "-";
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String text = charSequence.toString();
        String separator = this.separator;
        // Removing dashes also drops the padding written by the previous rewrite, so only real
        // characters count toward the six.
        String replaceAll = text.replaceAll(" ", "").replaceAll(separator, "");
        int min = Math.min(replaceAll.length(), 6);
        String substring = replaceAll.substring(0, min);
        String[] strArr = this.padding;
        // Example: the field holds "ab----" and the user types "c", giving "abc----". Stripping
        // leaves "abc", min is 3, and padding[3] produces "abc---".
        String concat = substring.concat(strArr[6 - min]);
        EditText editText2 = this.editText;
        // The watcher is detached around setText; otherwise the rewrite would call onTextChanged
        // again and recurse.
        editText2.removeTextChangedListener(this);
        editText2.setText(concat);
        // Cursor goes right after the last real character, before the dashes.
        editText2.setSelection(min);
        editText2.addTextChangedListener(this);
        if (min == 6) {
            TaskDispatcher taskDispatcher = this.formListener;
            if (taskDispatcher != null) {
                // The dispatcher's target must be a FormScreen, otherwise the cast throws.
                FormScreen formScreen = (FormScreen) taskDispatcher.target;
                FormDispatcher formDispatcher = formScreen.dispatcher;
                String formId = formScreen.formId;
                // The submitted code is read from the form's input field, not from the masked text
                // built above.
                String code = formScreen.inputField.getUnspacedText().toString();
                String accountId = formDispatcher.accountId;
                formDispatcher.submit(Commands.of(new SaveRequest(formId, new DiaryPageFactory(accountId, code, null, null, true), false)));
            }
        }
    }
}
