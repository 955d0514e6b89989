/*
 * Wraps either a CheckBox or a CheckedTextView, depending on the constructor, and passes each user
 * toggle to an OnChangeListener together with an int id. While the manager is holding or running,
 * a toggle is reverted instead; running also shows a toast. Ids set during a run are parked and
 * take effect when setRunning(false) is called.
 */
package com.quavalio.android.manager;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.quavalio.android.R;

public class CheckToggleManager implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Context mContext;
    private OnChangeListener mOnChangeListener;
    /**
     * While true, every toggle is silently reverted.
     */
    private boolean mIsHolding;
    private boolean mIsRunning = false;
    private int mId;
    /**
     * Holds the id parked by setId() during a run; setRunning(false) copies it into mId.
     */
    private int mTmpId;
    private CheckBox mCheckBox;
    private CheckedTextView mCheckedTextView;
    
    public CheckToggleManager(Context context, CheckBox checkBox) {
    	mContext = context;
    	mCheckBox = checkBox;
    	
    	mCheckBox.setOnCheckedChangeListener(this);
    }
    
    public CheckToggleManager(Context context, CheckedTextView checkedTextView) {
    	mContext = context;
    	mCheckedTextView = checkedTextView;
    	
    	mCheckedTextView.setOnClickListener(this);
    }
    
    public void setId(int id) {
    	if(!mIsRunning) {
    		mId = id;
		} else {
			mTmpId = id;
		}
    }
    
    /**
     * Changes only the display. The CheckBox listener is detached around the change so onChange
     * never runs; a CheckedTextView reports only clicks, so setChecked() does not reach onChange.
     */
    public void setUIChecked(boolean checked) {
    	if(mCheckBox != null) {
    		mCheckBox.setOnCheckedChangeListener(null);
    		mCheckBox.setChecked(checked);
    		mCheckBox.setOnCheckedChangeListener(this);
    	} else if(mCheckedTextView != null) {
    		mCheckedTextView.setChecked(checked);
    	}
    }

    /**
     * Takes the same path as a user toggle, so holding or running reverts it and the listener sees
     * it otherwise.
     */
    public void setChecked(boolean checked) {
    	if(mCheckBox != null) {
    		mCheckBox.setChecked(checked);
    	} else if(mCheckedTextView != null) {
    		mCheckedTextView.setChecked(checked);
    		onChange(mCheckedTextView);
    	}
    }
    
    public void setHolding(boolean isHolding) {
    	mIsHolding = isHolding;
    }

    /**
     * For example, with mId 5, setRunning(true) parks 5 and setId(7) parks 7 instead;
     * setRunning(false) then sets mId to 7 and the parked id back to 0. Without setId() during the
     * run, mId returns to 5.
     */
    public void setRunning(boolean isRunning) {
    	if(!mIsRunning) {
    		// Parks the current id, so a run without setId keeps it.
    		mTmpId = mId;
    	}
    	mIsRunning = isRunning;
    	if(!isRunning) {
    		// Takes the id parked by setId during the run, or the id held before it.
    		mId = mTmpId;
    		mTmpId = 0;
    	}
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		onChange(buttonView);
	}
	
	@Override
	public void onClick(View v) {
		CheckedTextView buttonView = (CheckedTextView) v;
		// A CheckedTextView does not change its checked state on click by itself, so the click
		// toggles it here.
		buttonView.toggle();
		onChange(buttonView);
	}
	
	private void onChange(Checkable buttonView) {
		if(mIsHolding) {
			// Toggling back undoes the change the user just made.
			buttonView.toggle();
		} else if(mIsRunning) {
			buttonView.toggle();
			Toast.makeText(mContext, R.string.running_msg, Toast.LENGTH_SHORT).show();
		} else {
			if(mOnChangeListener != null) {
				mOnChangeListener.onChange(this, buttonView, mId);
			}
		}
	}
	
	public void setOnChangeListener(OnChangeListener onChangeListerner) {
		mOnChangeListener = onChangeListerner;
	}

	public interface OnChangeListener {
		public void onChange(CheckToggleManager cbManager, Checkable buttonView, int id);
	}
}
