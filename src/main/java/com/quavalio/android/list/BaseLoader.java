package com.quavalio.android.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quavalio.android.R;

/**
 * 
 * Loading 관련 기본 기능을 보유한 클래스이다.
 * 
 *
 * @param <E> 사용자 지정 타입
 */
public abstract class BaseLoader<E> {
	/**
	 * Subclasses must set this before retryConfirm is called, which walks getParent from here.
	 */
	protected Activity mActivity;
	
	/** 
	 * retry confirm 기능 여부 
	 */
	protected boolean mRetryConfirm = true;
	
	/**
	 * retry confirm의 Cancel 이후에 Activity finish 기능 여부 
	 */
	protected boolean mRetryCancelAfterFinish = false;
	
	/** 로딩이 시작되기 전에 사용될 View */
	protected View mEmptyView;
	
	/** Loading 이 완료되기 전 사용될 View */
	protected View mLoadingView;
	
	/** point to set data list */
	protected int mAddType = ADD_TYPE_APPEND;
	
	/** overwrite list data */
	public static final int ADD_TYPE_OVERWRITE = 0;
	/** append list data */
	public static final int ADD_TYPE_APPEND = 1;
	/** insert list data */
	public static final int ADD_TYPE_INSERT = 2;
	
	/** Listener */
	protected BaseLoaderListener<E> mLoaderListener;
	
	/**
	 * Called within the UI thread. Sets the confirm mechinism enabled.<br>
	 * 에러 발생시 재시도에 대한 confirm dialog 사용 여부를 결정한다 (기본값 : true)
	 * 
	 * @param isConfirm
	 */
	public void setRetryConfirm(boolean isConfirm) {
		mRetryConfirm = isConfirm;
	}
	
	/**
	 * Called within the UI thread. retry confirm의 cancel 실행 후에 activity finish 여부를 설정한다. (기본값 : false)<br>
	 * 
	 * @param isFinish
	 */
	public void setRetryCancelAfterFinish(boolean isFinish) {
		mRetryCancelAfterFinish = isFinish;
	}
	
	/**
	 * Called within the UI thread. List에 데이터 셋팅방식을 지정한다.(기본값 : ADD_TYPE_APPEND)<br>
	 * ADD_TYPE_OVERWRITE, ADD_TYPE_APPEND, ADD_TYPE_INSERT
	 * 
	 * @param addType
	 */
	public void setAddType(int addType) {
		mAddType = addType;
	}
	
	/**
	 * UI Thread에서 리스너를 등록한다.
	 * @param l onLoadComplete, onLoadReady 리스너
	 */
	public void setLoaderListener(BaseLoaderListener<E> l) {
		mLoaderListener = l;
	}
	
	/**
	 * Set empty view in loader. ImageList Loader
	 *  
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
	}

	/**
	 * 배치 로딩 도중 에러 발생시 재시도 컨펌 메세지를 표출하고 positive 버튼 클릭 유무에 따라서 Loading을 재시작한다.
	 */
	protected void retryConfirm(final DialogInterface.OnClickListener positiveListener) {
		retryConfirm(positiveListener, null);
	}

	/**
	 * 로딩(이미지) 도중 에러 발생시 재시도 컨펌 메세지를 표출하고 positive 버튼 클릭 유무에 따라서 Loading을 재시작한다.
	 */
	protected void retryConfirm(final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
		Activity activity = mActivity;
		// 최상위 부모 액티비티를 구한다.
		while(activity.getParent() != null) {
			activity = activity.getParent();
		}
		
		final Activity rootActivity = activity;
		// No dialog while the root activity is finishing, so the retry prompt is dropped.
		if(rootActivity.isFinishing()) return;
		
		try {
			// Not cancelable, so the user must press OK (positiveListener) or Cancel.
			new AlertDialog.Builder(rootActivity)
			.setMessage(R.string.retry_confirm)
			.setTitle(R.string.loading_failed)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, positiveListener)
			.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(mRetryCancelAfterFinish) rootActivity.finish();
					if(negativeListener != null) negativeListener.onClick(dialog, whichButton);
				}
			}).show();
		} catch(WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 자식 뷰를 포함한 뷰의 visible 을 설정한다. (AsyncLoader, PageLoader 의 Visible 제어에 쓰임)
	 * 
	 * @param view visible을 set 할 대상 view
	 * @param visible visible의 상태값(VISIBLE, GONE, INVISIBLE)
	 */
	protected void setVisibleWithChild(View view, int visible) {
		// A null view is ignored. Only direct children get the same visibility; grandchildren keep
		// their own.
		if(view != null) {
			view.setVisibility(visible);
			if(view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for(int i=0;i < group.getChildCount(); i++) {
					group.getChildAt(i).setVisibility(visible);
				}
			}
		}
	}
}
