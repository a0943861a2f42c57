package app.form.validation;

import android.widget.EditText;

/** A check on the text of a field, with the message shown when the check fails. */
public abstract class FormFieldValidator {

    private final String errorMessage;

    public FormFieldValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public abstract boolean isValid(EditText editText);

    public String getErrorMessage() {
        return errorMessage;
    }
}
