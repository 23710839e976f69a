/*
 * Wraps an EditText and a clear button, inflated from a layout, into one horizontal row. init
 * reads hint and inputType from XML. A TextWatcher shows the clear button only while the text is
 * non-empty and forwards each change to the optional text listener. Tapping clear captures the old
 * text, empties the field and passes the old text to the optional delete listener.
 */
package cn.rentetix.lawyer.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;

/**
 * 带清除按钮的输入框。XML 中可写 android:hint、android:inputType。
 * 有文字时显示"×"，点它清空输入并回调 OnDeleteListener。
 */
public class InputEditTextView extends LinearLayout implements View.OnClickListener {

    // 升序排列，obtainStyledAttributes 要求
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private EditText editText;
    private TextView clearView;

    private OnTextChangedListener textChangedListener;
    private OnDeleteListener deleteListener;

    public InputEditTextView(Context context) {
        this(context, null);
    }

    public InputEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Attaches the layout to this view, so the two ids below are found among its own
        // descendants.
        inflate(context, R.layout.view_input_edit_text, this);
        editText = (EditText) findViewById(R.id.input_edit_text);
        clearView = (TextView) findViewById(R.id.input_clear);
        clearView.setOnClickListener(this);

        if (attrs != null) {
            // Indices 0 and 1 of the returned array follow the order of ATTRS: hint first, then
            // inputType.
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            editText.setHint(a.getText(0));
            // The input type is set only when XML declares it, so otherwise the layout's own
            // setting stays. A missing hint simply sets null.
            if (a.hasValue(1)) {
                editText.setInputType(a.getInt(1, 0));
            }
            a.recycle();
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility changes only on edits, so the clear button keeps its layout state
                // until the first text change.
                clearView.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                if (textChangedListener != null) {
                    textChangedListener.afterTextChanged(s);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_clear) {
            // Read before clearing, because setText fires afterTextChanged first. That hides the
            // button and notifies the text listener with empty text before onDelete runs.
            String removed = getContent();
            editText.setText("");
            if (deleteListener != null) {
                deleteListener.onDelete(editText, removed);
            }
        }
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * 输入的文字，不会为 null
     */
    public String getContent() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public void setAfterTextChangedListener(OnTextChangedListener listener) {
        this.textChangedListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface OnTextChangedListener {
        void afterTextChanged(Editable s);
    }

    public interface OnDeleteListener {
        /**
         * @param existsText 被清除的文字
         */
        void onDelete(EditText editText, String existsText);
    }
}
