/*
 * A FrameLayout that inflates input_field and wraps an EditText with an optional icon, an error
 * message and an exclamation mark. All constructors go through init, which copies hint,
 * drawableLeft, inputType, imeOptions and maxLength from XML onto the inner views. Static helpers
 * find InputFields under a root view to show or hide errors and clear text. State saving nests the
 * children's state under this view's own id, so several InputFields on one screen, whose inner
 * views share ids, do not overwrite each other's text.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.utils.ViewChildIterator;
import com.quavitor.player.utils.ViewUtils;

import java.util.Arrays;

import static com.quavitor.player.utils.ArraysUtils.strictIndexOff;

public class InputField extends FrameLayout implements ViewUtils.TextField {

    /**
     * obtainStyledAttributes needs a sorted attribute array, so the static block sorts it. Sorting
     * changes the declared order, so each index is looked up by value through strictIndexOff.
     */
    private static final int[] ATTRIBUTES_SET = {
            android.R.attr.hint,
            android.R.attr.drawableLeft,
            android.R.attr.inputType,
            android.R.attr.imeOptions,
            android.R.attr.maxLength
    };

    static {
        Arrays.sort(ATTRIBUTES_SET);
    }

    private EditText inputField;
    private TextView errorMessage;


    private View exclamationMark;

    public InputField(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public InputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public InputField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public InputField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Passing this as the root attaches the inflated views as children of this FrameLayout, so
        // the findViewById calls below find them.
        inflate(context, R.layout.input_field, this);
        setSaveEnabled(true);
        inputField = (EditText) findViewById(R.id.text);
        exclamationMark = findViewById(R.id.exclamation);
        errorMessage = (TextView) findViewById(R.id.error_message);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ATTRIBUTES_SET, defStyleAttr, defStyleRes);
        try {
            Drawable icon = a.getDrawable(strictIndexOff(android.R.attr.drawableLeft, ATTRIBUTES_SET));
            if (icon != null) {
                ((ImageView) findViewById(R.id.icon)).setImageDrawable(icon);
            } else {
                // Without drawableLeft the whole icon container is removed from layout, not just
                // left empty.
                findViewById(R.id.icon_container).setVisibility(GONE);
            }
            CharSequence hint = a.getText(strictIndexOff(android.R.attr.hint, ATTRIBUTES_SET));
            if (hint != null) {
                inputField.setHint(hint.toString().toUpperCase());
            }
            // setInputType can replace the typeface (password types switch to monospace), so the
            // typeface in effect beforehand is reapplied afterwards.
            Typeface originalTypeface = inputField.getTypeface();
            int originalInputOptions = inputField.getImeOptions();
            // A missing attribute falls back to the EditText's current value, so the layout's own
            // defaults stay.
            int inputOptions = a.getInt(strictIndexOff(android.R.attr.imeOptions, ATTRIBUTES_SET), originalInputOptions);
            inputField.setImeOptions(inputOptions);
            int originalInputType = inputField.getInputType();
            int inputType = a.getInt(strictIndexOff(android.R.attr.inputType, ATTRIBUTES_SET), originalInputType);
            inputField.setInputType(inputType);
            inputField.setTypeface(originalTypeface);

            // -1 means maxLength was not set. Any value of 0 or more replaces all filters with a
            // single length filter: maxLength 10 cuts input at 10 characters, and 0 blocks all
            // input.
            int maxLenInteger = a.getInt(strictIndexOff(android.R.attr.maxLength, ATTRIBUTES_SET), -1);
            if (maxLenInteger >= 0) {
                inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenInteger)});
            }
        } finally {
            a.recycle();
        }
    }

    public void setText(String text){
        inputField.setText(text);
    }

    @Override
    public void setText(CharSequence text) {
        inputField.setText(text);
    }

    @Override
    public void setText(int resid) {
        inputField.setText(resid);
    }

    @Override
    public CharSequence getText() {
        return inputField.getText();
    }

    /**
     * A non-null listener disables the EditText and makes it non-clickable, so taps go to this
     * FrameLayout's listener; passing null enables editing again.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        boolean clickable = l == null;
        inputField.setEnabled(clickable);
        inputField.setClickable(clickable);
        inputField.setLongClickable(clickable);
        super.setOnClickListener(l);
    }

    /**
     * hideError uses INVISIBLE rather than GONE, so showing or hiding an error does not shift the
     * layout.
     */
    public void displayError(CharSequence text) {
        exclamationMark.setVisibility(VISIBLE);
        errorMessage.setVisibility(VISIBLE);
        errorMessage.setText(text);
    }

    public void displayError(int errorRes) {
        displayError(getContext().getString(errorRes));
    }

    public void hideError() {
        errorMessage.setText(null);
        errorMessage.setVisibility(INVISIBLE);
        exclamationMark.setVisibility(INVISIBLE);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        inputField.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * The root must contain a view with this id, and that view must be an InputField, or the cast
     * fails.
     */
    public static void displayError(View root, int inputFieldId, int errorRes) {
        ((InputField) root.findViewById(inputFieldId)).displayError(errorRes);
    }

    public static void displayError(View root, int inputFieldId, String error) {
        ((InputField) root.findViewById(inputFieldId)).displayError(error);
    }

    /**
     * Hides the error on each view that ViewChildIterator reports under root and that is an
     * InputField; other views are skipped.
     */
    public static void hideErrors(View root) {
        ViewChildIterator.iterate(root, new ViewChildIterator.Handler() {
            @Override
            public void onNextChild(View child) {
                if (child instanceof InputField) {
                    InputField inputField = (InputField) child;
                    inputField.hideError();
                }
            }
        });
    }

    public static void clear(View root) {
        ViewChildIterator.iterate(root, new ViewChildIterator.Handler() {
            @Override
            public void onNextChild(View child) {
                if (child instanceof InputField) {
                    InputField inputField = (InputField) child;
                    // null resolves to the String overload, which passes null to the EditText and
                    // empties it.
                    inputField.setText(null);
                }
            }
        });
    }

    /**
     * When this view has an id, the state of its children is saved into a container of its own,
     * stored under this view's id, instead of the shared container.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Example: two fields with ids email and password both contain an inner R.id.text; in a
        // shared container the second entry would replace the first under that id.
        int thisId = getId();

        if (thisId != NO_ID) {
            InputFieldSavedState restoredSavedState = cacheSuperStateAndKeepContainerForChildState();
            container.put(thisId, restoredSavedState);
            super.dispatchSaveInstanceState(restoredSavedState.childStateContainer);
        } else {
            super.dispatchSaveInstanceState(container);
        }
    }

    /**
     * Captures this view's own state through View.onSaveInstanceState and wraps it with an empty
     * map that the children then fill.
     */
    private InputFieldSavedState cacheSuperStateAndKeepContainerForChildState() {
        Parcelable superState = super.onSaveInstanceState();
        InputFieldSavedState container = new InputFieldSavedState(superState);
        container.childStateContainer = new SparseArray<Parcelable>();
        return container;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        int thisId = getId();

        if (thisId != NO_ID) {
            // Assumes the saved container holds an InputFieldSavedState under this id, as
            // dispatchSaveInstanceState stores it, and hands only the nested map to the children.
            Parcelable savedState = container.get(thisId);
            final SparseArray childrenState = ((InputFieldSavedState) savedState).childStateContainer;
            super.dispatchRestoreInstanceState(childrenState);
        } else {
            super.dispatchRestoreInstanceState(container);
        }
    }

    /**
     * A Parcelable holding the parent state plus the children's map; the framework uses CREATOR to
     * rebuild it from a Parcel.
     */
    private static class InputFieldSavedState extends BaseSavedState {
        public static final Creator<InputFieldSavedState> CREATOR = new Creator<InputFieldSavedState>() {
            @Override
            public InputFieldSavedState createFromParcel(Parcel source) {
                return new InputFieldSavedState(source);
            }

            @Override
            public InputFieldSavedState[] newArray(int size) {
                return new InputFieldSavedState[size];
            }
        };

        SparseArray childStateContainer = new SparseArray<Parcelable>();

        private InputFieldSavedState(Parcel in) {
            super(in);
            // Uses this class's loader so the children's Parcelables in the map can be
            // unmarshalled.
            this.childStateContainer = in.readSparseArray(getClass().getClassLoader());
        }

        InputFieldSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the super fields, and read back in the same order by the Parcel
            // constructor.
            out.writeSparseArray(childStateContainer);
        }
    }
}
