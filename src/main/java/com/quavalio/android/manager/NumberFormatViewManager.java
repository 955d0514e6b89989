/*
 * Keeps a comma-grouped number in an EditText. On every change, a watcher reformats the text
 * through Util.getNumberFormat and restores the last accepted text when the reformatted digits
 * differ from the typed ones. It then moves the cursor by the change in length. getText returns
 * the text with commas removed.
 */
package com.quavalio.android.manager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quavalio.android.Util;

/**
 * 숫자(아이디, 패스워드 제외)를 입력받는 editText에 콤마(,)를 자동으로 추가한다
 * private EditText mNumberView;
 * private NumberFormatViewManager mNumberManager;
 * <p/>
 * mNumberView = (EditText) v.findViewById(R.id.view_number);
 * mNumberFormatViewManager = new NumberFormatViewManager(mNumberView);
 * <p/>
 * view_number (EditText)
 * android:digits="0123456789,"
 * android:inputType="number"
 */
public class NumberFormatViewManager {

    private EditText mNumberView;

    private NumberChangeWatcher mWatcher = new NumberChangeWatcher();

    public NumberFormatViewManager(EditText numberView) {
        mNumberView = numberView;
        mNumberView.addTextChangedListener(mWatcher);
    }

    public String getText() {
        return mNumberView.getText().toString().replace(",", "");
    }

    private class NumberChangeWatcher implements TextWatcher {
        String prevNumber = "";

        public NumberChangeWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String inputNumber = mNumberView.getText().toString();

            // An empty field is left alone and prevNumber is kept, so the next rejected input
            // falls back to the text from before the field was cleared.
            if (!inputNumber.equals("")) {
                String rawNumber = inputNumber.replaceAll(",", "");
                String newNumber = Util.getNumberFormat(rawNumber);

                // 10진수가 아닌 경우 등. 콤마 추출하는 숫자가 원래 숫자랑 같아야함.
                if (!rawNumber.equals(newNumber.replaceAll(",", ""))) {
                    newNumber = prevNumber;
                }

                // 동적으로 바뀌는 커서 위치
                int pos = mNumberView.getSelectionStart() + newNumber.length() - inputNumber.length();

                // The cursor shifts by the length difference: cursor 4 in "1234" with a
                // 5-character result gives 4 + 5 - 4 = 5. The watcher is removed around setText
                // because setText would otherwise call onTextChanged again and recurse.
                mNumberView.removeTextChangedListener(mWatcher);
                mNumberView.setText(newNumber);
                mNumberView.setSelection(pos > 0 ? pos : 0);
                mNumberView.addTextChangedListener(mWatcher);

                prevNumber = newNumber;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
