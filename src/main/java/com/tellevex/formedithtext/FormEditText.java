package com.tellevex.formedithtext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import app.form.validation.FormFieldValidator;

/** An EditText that checks its text with the validators added to it. */
public class FormEditText extends AppCompatEditText {

    private final List<FormFieldValidator> validators = new ArrayList<>();

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addValidator(FormFieldValidator validator) {
        validators.add(validator);
    }

    /**
     * Runs the validators in the order they were added. The first that fails shows its message as
     * the field's error and makes this return false; when all pass the error is cleared.
     */
    public boolean validate() {
        for (FormFieldValidator validator : validators) {
            if (!validator.isValid(this)) {
                setError(validator.getErrorMessage());
                return false;
            }
        }
        setError(null);
        return true;
    }
}
